package rs.evvinor.swing;

/**
 * Stand-in for the host's PzTable: a table of entities over the caller's own list (a new row is
 * added to that list and a removed one taken out of it). Columns come from a PzEntityFilter (set
 * by setId for the layouts TABLE_FISKALNI_IZVESTAJ and TABLE_SLIKA_M_RACUNA) or, without one, from
 * the entity's fields. Rows are added, changed and removed either inside the
 * caller's EntityManager transaction (the row changes on screen only with commitInsert,
 * commitUpdate, commitRemove after the caller committed), or, in the (entity, true) forms, in a
 * transaction of the table's own; with false only the screen changes. An optional check-box
 * column marks rows; expression fields sum columns over all rows.
 */
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.table.TableColumnExt;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.FiskalniIzvestaj;
import rs.evvinor.swing.data.models.PzTableModel;
import rs.evvinor.swing.event.PzTableCheckboxListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzTable extends PzAbstractTable
{
	private static final long serialVersionUID = 1L;

	private final PzTableModel model = new PzTableModel();
	private final List<PzCalculatedField> poljaIzraza = new ArrayList<PzCalculatedField>();

	/** Changes done in the caller's transaction, shown once the caller commits. */
	private PzEntity zaUnos;
	private PzEntity zaIzmenu;
	private int zaIzmenuRed = -1;
	private PzEntity zaBrisanje;

	public PzTable()
	{
		super();
		setModel(model);
	}

	public PzTable(List<? extends PzEntity> data, Class<? extends PzEntity> klasa)
	{
		this();
		setData(data, klasa);
	}

	// data

	/** Shows the given list itself (not a copy): rows added or removed here change that list. */
	public void setData(List<? extends PzEntity> data, Class<? extends PzEntity> klasa)
	{
		model.setData(data, klasa);
	}

	public void setFilter(PzEntityFilter filter)
	{
		model.setFilter(filter);
	}

	/** Names the table's layout; the host's layouts the module reads by column number set the columns. */
	@Override
	public void setId(String id)
	{
		super.setId(id);
		if ("TABLE_FISKALNI_IZVESTAJ".equals(id))
			setFilter(new PzEntityFilter()
			{
				public String[] getColumnNames()
				{
					return new String[] { "Broj", "Datum", "RJ", "Gotovina", "\u010cekovi", "Kartice", "Fakture", "Ukupno", "Proknji\u017een", "IdDok" };
				}

				public Object[] getValues(PzEntity e)
				{
					FiskalniIzvestaj f = (FiskalniIzvestaj) e;
					return new Object[] { f.getOznDokumenta(), f.getDatum(), f.getRjUlaz(), f.getGotovina(), f.getCekovi(), f.getPlatneKartice(),
							f.getFakture(), f.getUkupno(), f.getProknjizen(), f.getIdDok() };
				}
			});
		else if ("TABLE_SLIKA_M_RACUNA".equals(id))
			setFilter(new PzEntityFilter()
			{
				public String[] getColumnNames()
				{
					return new String[] { "Broj", "Datum", "Iznos" };
				}

				public Object[] getValues(PzEntity e)
				{
					PzDokument d = (PzDokument) e;
					return new Object[] { d.getOznDokumenta(), d.getDatum(), d.getIznos() };
				}
			});
	}

	/** Reads all rows again from the list, keeping the selected row. */
	public void refreshData()
	{
		int izabran = getSelectedRow();
		model.refresh();
		if (izabran >= 0 && izabran < getRowCount())
			setRowSelectionInterval(izabran, izabran);
	}

	/** Empties the table; the list it showed is left as it was. */
	public void clear()
	{
		model.setData(null, null);
	}

	public int getDataSize()
	{
		return model.getRowCount();
	}

	/** The entity of the given (view) row. */
	@SuppressWarnings("unchecked")
	public <T extends PzEntity> T getEntity(int red)
	{
		return (T) model.getEntity(convertRowIndexToModel(red));
	}

	/** The entity of the selected row, or null. */
	@SuppressWarnings("unchecked")
	public <T extends PzEntity> T getSelectedEntity()
	{
		int red = getSelectedRow();
		if (red < 0 || red >= getRowCount())
			return null;
		return (T) model.getEntity(convertRowIndexToModel(red));
	}

	/** All entities, in the order of the list. */
	@SuppressWarnings("unchecked")
	public <T extends PzEntity> List<T> getAllEntities()
	{
		return (List<T>) model.getAllEntities();
	}

	/** The value of the cell as text ("" for none); the row is a view row, the column a model column. */
	public String getStringAt(int red, int kolona)
	{
		Object v = model.getValueAt(convertRowIndexToModel(red), kolona);
		return v == null ? "" : v.toString();
	}

	// columns

	/** The column with this header (case ignored), or null. */
	public TableColumn getColumnByName(String naziv)
	{
		for (TableColumn c : getColumns(true))
		{
			Object zaglavlje = c.getHeaderValue();
			if (zaglavlje != null && zaglavlje.toString().equalsIgnoreCase(naziv))
				return c;
		}
		return null;
	}

	/** Hides the column with this header; its values stay in the model. */
	public void hideColumnByName(String naziv)
	{
		TableColumn c = getColumnByName(naziv);
		if (c instanceof TableColumnExt)
			((TableColumnExt) c).setVisible(false);
	}

	/** A field that shows the expression (e.g. "$2$+$3$", model columns from 0) summed over all rows. */
	public PzCalculatedField createExpresionField(String izraz)
	{
		PzCalculatedField polje = new PzCalculatedField(this, izraz);
		poljaIzraza.add(polje);
		return polje;
	}

	/** Recomputes the expression fields. */
	public void calculateFields()
	{
		for (PzCalculatedField polje : poljaIzraza)
			polje.izracunaj();
	}

	// insert

	/** Persists the entity in the caller's transaction; the row appears with commitInsert. */
	public boolean insert(PzEntity entitet, EntityManager em)
	{
		snimi(entitet, em, true);
		zaUnos = entitet;
		return true;
	}

	public void commitInsert()
	{
		if (zaUnos != null)
		{
			insertGUI(zaUnos);
			zaUnos = null;
		}
	}

	/** With true the entity is stored in a transaction of its own first; the row is added and selected. */
	public boolean insert(PzEntity entitet, boolean snimi)
	{
		if (snimi)
		{
			EntityManager em = PzEntityManager.getEm();
			try
			{
				em.getTransaction().begin();
				insert(entitet, em);
				em.getTransaction().commit();
			}
			catch (Exception e)
			{
				zaUnos = null;
				if (em.getTransaction().isActive())
					em.getTransaction().rollback();
				PzMysqlExceptionHandler.handle(this, e);
				return false;
			}
			finally
			{
				em.close();
			}
			zaUnos = null;
		}
		insertGUI(entitet);
		return true;
	}

	/** Adds the row on screen only (and to the list). */
	public void insertGUI(PzEntity entitet)
	{
		model.addEntity(entitet);
		izaberiModelRed(model.getRowCount() - 1);
	}

	/**
	 * Stores the entity in the EntityManager: a document through PzDokumentManager (which gives a
	 * new one its id and keeps its Dokument row in step), any other entity by persist or merge.
	 */
	private static void snimi(PzEntity entitet, EntityManager em, boolean nov)
	{
		// A row removed and flushed earlier in this transaction may come back with the changed
		// entity (an item put back on its document); the merge then starts from the flushed state.
		if (!nov && imaObrisanihPosleFlush(em))
		{
			em.flush();
			em.clear();
		}
		if (entitet instanceof PzDokument)
		{
			try
			{
				PzDokumentManager.getInstance().snimiDokument((PzDokument) entitet, true, null, em);
			}
			catch (RuntimeException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new PersistenceException(e.getMessage(), e);
			}
		}
		else if (nov)
			em.persist(entitet);
		else
			em.merge(entitet);
	}

	/** True when rows were removed and already flushed in the EntityManager's transaction. */
	private static boolean imaObrisanihPosleFlush(EntityManager em)
	{
		try
		{
			java.lang.reflect.Field f = org.eclipse.persistence.internal.sessions.UnitOfWorkImpl.class
					.getDeclaredField("unregisteredDeletedObjectsCloneToBackupAndOriginal");
			f.setAccessible(true);
			java.util.Map<?, ?> obrisani = (java.util.Map<?, ?>) f.get(em.unwrap(org.eclipse.persistence.sessions.UnitOfWork.class));
			return obrisani != null && !obrisani.isEmpty();
		}
		catch (ReflectiveOperationException | RuntimeException e)
		{
			return false;
		}
	}

	// update

	/**
	 * Stores the changed entity in the caller's transaction; with commitUpdate its row shows it
	 * (the entity's own row when it is in the table, otherwise the row selected now).
	 */
	public boolean updateSelectedEntity(PzEntity entitet, EntityManager em)
	{
		snimi(entitet, em, false);
		zaIzmenu = entitet;
		zaIzmenuRed = getSelectedRow() >= 0 ? convertRowIndexToModel(getSelectedRow()) : -1;
		return true;
	}

	public void commitUpdate()
	{
		if (zaIzmenu != null)
		{
			prikaziIzmenu(zaIzmenu, zaIzmenuRed);
			zaIzmenu = null;
		}
	}

	/** With true the entity is stored in a transaction of its own first; then its row shows it. */
	public boolean updateSelectedEntity(PzEntity entitet, boolean snimi)
	{
		if (snimi)
		{
			EntityManager em = PzEntityManager.getEm();
			try
			{
				em.getTransaction().begin();
				snimi(entitet, em, false);
				em.getTransaction().commit();
			}
			catch (Exception e)
			{
				if (em.getTransaction().isActive())
					em.getTransaction().rollback();
				PzMysqlExceptionHandler.handle(this, e);
				return false;
			}
			finally
			{
				em.close();
			}
		}
		else
		{
			// a later commitUpdate shows the row again after the caller's own commit
			zaIzmenu = entitet;
			zaIzmenuRed = getSelectedRow() >= 0 ? convertRowIndexToModel(getSelectedRow()) : -1;
		}
		updateSelectedEntityGUI(entitet);
		return true;
	}

	/** Shows the changed entity on screen only: in its own row, or in place of the selected row. */
	public void updateSelectedEntityGUI(PzEntity entitet)
	{
		prikaziIzmenu(entitet, getSelectedRow() >= 0 ? convertRowIndexToModel(getSelectedRow()) : -1);
	}

	private void prikaziIzmenu(PzEntity entitet, int modelRed)
	{
		int red = model.indexOf(entitet);
		if (red < 0)
			red = modelRed;
		if (red < 0 || red >= model.getRowCount())
			return;
		int izabran = getSelectedRow();
		model.setEntity(red, entitet);
		if (izabran >= 0 && izabran < getRowCount())
			setRowSelectionInterval(izabran, izabran);
	}

	// remove

	/**
	 * Removes the selected entity in the caller's transaction, after asking the user when pitaj
	 * is true; the row goes away with commitRemove. False when nothing is selected or the user
	 * declined.
	 */
	public boolean removeSelectedEntity(boolean pitaj, EntityManager em)
	{
		PzEntity entitet = getSelectedEntity();
		if (entitet == null || (pitaj && !potvrdiBrisanje()))
			return false;
		ukloni(entitet, em);
		zaBrisanje = entitet;
		return true;
	}

	public void commitRemove()
	{
		if (zaBrisanje != null)
		{
			int modelRed = model.indexOf(zaBrisanje);
			zaBrisanje = null;
			if (modelRed >= 0)
				ukloniRed(modelRed);
		}
	}

	/** With snimi true the entity is deleted in a transaction of its own; the row goes away. */
	public boolean removeSelectedEntity(boolean pitaj, boolean snimi)
	{
		PzEntity entitet = getSelectedEntity();
		if (entitet == null || (pitaj && !potvrdiBrisanje()))
			return false;
		if (snimi)
		{
			EntityManager em = PzEntityManager.getEm();
			try
			{
				em.getTransaction().begin();
				ukloni(entitet, em);
				em.getTransaction().commit();
			}
			catch (Exception e)
			{
				if (em.getTransaction().isActive())
					em.getTransaction().rollback();
				PzMysqlExceptionHandler.handle(this, e);
				return false;
			}
			finally
			{
				em.close();
			}
		}
		removeSelectedEntityGUI();
		return true;
	}

	/** Removes the selected row on screen only (and from the list). */
	public void removeSelectedEntityGUI()
	{
		int red = getSelectedRow();
		if (red >= 0)
			ukloniRed(convertRowIndexToModel(red));
	}

	private void ukloni(PzEntity entitet, EntityManager em)
	{
		if (entitet instanceof PzDokument)
		{
			try
			{
				PzDokumentManager.getInstance().deleteDokument((PzDokument) entitet, null, em);
			}
			catch (RuntimeException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				throw new PersistenceException(e.getMessage(), e);
			}
			return;
		}
		if (em.contains(entitet))
		{
			em.remove(entitet);
			return;
		}
		Object id = em.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entitet);
		Object sacuvan = id != null ? em.find(entitet.getClass(), id) : null;
		if (sacuvan != null)
			em.remove(sacuvan);
	}

	private void ukloniRed(int modelRed)
	{
		int viewRed = convertRowIndexToView(modelRed);
		model.removeEntity(modelRed);
		int n = getRowCount();
		if (n > 0)
		{
			int novi = Math.min(Math.max(viewRed, 0), n - 1);
			setRowSelectionInterval(novi, novi);
		}
	}

	private boolean potvrdiBrisanje()
	{
		return PzSwingUtility.daNeDijalog(this, "Da li ste sigurni da želite da obrišete odabrani red?", "Brisanje", null, false) == 0;
	}

	private void izaberiModelRed(int modelRed)
	{
		if (modelRed < 0 || modelRed >= model.getRowCount())
			return;
		int red = convertRowIndexToView(modelRed);
		if (red >= 0)
		{
			setRowSelectionInterval(red, red);
			scrollRowToVisible(red);
		}
	}

	// check boxes

	/** Adds a check-box column at the given model position. */
	public void setCheckboxColumn(int kolona)
	{
		model.setCheckboxColumn(kolona);
	}

	/** As setCheckboxColumn(int); the key switches the selected row's check box. */
	public void setCheckboxColumn(int kolona, KeyStroke switchKey)
	{
		setCheckboxColumn(kolona);
		vezi(switchKey, "pzSwitch", new Runnable()
		{
			public void run()
			{
				switchIt();
			}
		});
	}

	/** As setCheckboxColumn(int); the keys switch the selected row, check all, uncheck all and invert. */
	public void setCheckboxColumn(int kolona, KeyStroke switchKey, KeyStroke checkAllKey, KeyStroke unCheckAllKey,
			KeyStroke inverseKey)
	{
		setCheckboxColumn(kolona, switchKey);
		vezi(checkAllKey, "pzCheckAll", new Runnable()
		{
			public void run()
			{
				checkAll();
			}
		});
		vezi(unCheckAllKey, "pzUnCheckAll", new Runnable()
		{
			public void run()
			{
				unCheckAll();
			}
		});
		vezi(inverseKey, "pzInverseCheck", new Runnable()
		{
			public void run()
			{
				inverseCheck();
			}
		});
	}

	private void vezi(KeyStroke ks, String naziv, final Runnable posao)
	{
		if (ks == null)
			return;
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks, naziv);
		getActionMap().put(naziv, new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (PzTable.this.isEnabled())
					posao.run();
			}
		});
	}

	public void addCheckboxListener(PzTableCheckboxListener listener)
	{
		model.addCheckboxListener(listener);
	}

	/** Checks or unchecks the row (a model row). */
	public void setRowChecked(int red, boolean cekiran)
	{
		model.setRowChecked(red, cekiran);
	}

	public void checkAll()
	{
		for (int i = 0; i < model.getRowCount(); i++)
			model.setRowChecked(i, true);
	}

	public void unCheckAll()
	{
		for (int i = 0; i < model.getRowCount(); i++)
			model.setRowChecked(i, false);
	}

	public void inverseCheck()
	{
		for (int i = 0; i < model.getRowCount(); i++)
			model.setRowChecked(i, !model.isRowChecked(i));
	}

	/** Switches the check box of the selected row. */
	public void switchIt()
	{
		int red = getSelectedRow();
		if (red < 0)
			return;
		int modelRed = convertRowIndexToModel(red);
		model.setRowChecked(modelRed, !model.isRowChecked(modelRed));
	}

	/** The checked entities, in the order of the list. */
	@SuppressWarnings("unchecked")
	public <T extends PzEntity> List<T> getCheckedEntities()
	{
		return (List<T>) model.getCheckedEntities();
	}
}
