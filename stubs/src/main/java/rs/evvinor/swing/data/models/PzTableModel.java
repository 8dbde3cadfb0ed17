package rs.evvinor.swing.data.models;

/**
 * Stand-in for the host's PzTableModel: the model of a PzTable. Each row is one entity of the
 * caller's own list (adding and removing rows changes that list). The columns and their values
 * come from a PzEntityFilter, or without one from the entity's own simple fields, in declaration
 * order and named after them with a capital first letter. An optional check-box column is
 * inserted at a given position. The values are read when the data are set or refreshed and are
 * returned raw.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.swing.event.PzTableCheckboxListener;

public class PzTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	private List<PzEntity> data = new Vector<PzEntity>();
	private Class<?> klasa;
	private PzEntityFilter filter;
	private int checkboxColumn = -1;

	private String[] nazivi = new String[0];
	private List<Field> polja = new ArrayList<Field>();
	/** For a field of an embedded key: the entity's field that holds the key. */
	private final Map<Field, Field> ugnjezdena = new IdentityHashMap<Field, Field>();
	private final List<Object[]> redovi = new ArrayList<Object[]>();
	private final Set<PzEntity> cekirani = Collections.newSetFromMap(new IdentityHashMap<PzEntity, Boolean>());
	private final List<PzTableCheckboxListener> checkboxListeners = new ArrayList<PzTableCheckboxListener>();

	/** Shows the given list (kept as it is, not copied) of entities of the given class. */
	@SuppressWarnings("unchecked")
	public void setData(List<? extends PzEntity> data, Class<?> klasa)
	{
		this.data = data != null ? (List<PzEntity>) data : new Vector<PzEntity>();
		if (klasa != null)
			this.klasa = klasa;
		zadrziCekirane();
		String[] stari = nazivi;
		napraviKolone();
		procitajRedove();
		// the same columns keep their layout (widths, hidden columns, renderers)
		if (java.util.Arrays.equals(stari, nazivi))
			fireTableDataChanged();
		else
			fireTableStructureChanged();
	}

	public void setFilter(PzEntityFilter filter)
	{
		this.filter = filter;
		napraviKolone();
		procitajRedove();
		fireTableStructureChanged();
	}

	public void setCheckboxColumn(int kolona)
	{
		this.checkboxColumn = kolona;
		fireTableStructureChanged();
	}

	public int getCheckboxColumn()
	{
		return checkboxColumn;
	}

	/** Reads the values of every row again (after the entities or the list changed). */
	public void refresh()
	{
		zadrziCekirane();
		procitajRedove();
		fireTableDataChanged();
	}

	/** Only entities still in the list stay checked. */
	private void zadrziCekirane()
	{
		Set<PzEntity> prisutni = Collections.newSetFromMap(new IdentityHashMap<PzEntity, Boolean>());
		prisutni.addAll(data);
		cekirani.retainAll(prisutni);
	}

	public List<PzEntity> getData()
	{
		return data;
	}

	public PzEntity getEntity(int red)
	{
		return data.get(red);
	}

	public void addEntity(PzEntity entitet)
	{
		data.add(entitet);
		redovi.add(procitajRed(entitet));
		int red = data.size() - 1;
		fireTableRowsInserted(red, red);
	}

	public void setEntity(int red, PzEntity entitet)
	{
		PzEntity stari = data.get(red);
		if (stari != entitet)
		{
			data.set(red, entitet);
			if (cekirani.remove(stari))
				cekirani.add(entitet);
		}
		redovi.set(red, procitajRed(entitet));
		fireTableRowsUpdated(red, red);
	}

	public void removeEntity(int red)
	{
		PzEntity entitet = data.remove(red);
		redovi.remove(red);
		cekirani.remove(entitet);
		fireTableRowsDeleted(red, red);
	}

	/** The model row of the entity (by identity), or -1. */
	public int indexOf(PzEntity entitet)
	{
		for (int i = 0; i < data.size(); i++)
		{
			if (data.get(i) == entitet)
				return i;
		}
		return -1;
	}

	// check boxes

	public boolean isRowChecked(int red)
	{
		return cekirani.contains(data.get(red));
	}

	public void setRowChecked(int red, boolean cekiran)
	{
		PzEntity entitet = data.get(red);
		boolean promena = cekiran ? cekirani.add(entitet) : cekirani.remove(entitet);
		if (promena)
		{
			if (checkboxColumn >= 0)
				fireTableCellUpdated(red, checkboxColumn);
			for (PzTableCheckboxListener l : new ArrayList<PzTableCheckboxListener>(checkboxListeners))
				l.valueChanged(red, entitet, cekiran);
		}
	}

	/** The checked entities in row order. */
	public List<PzEntity> getCheckedEntities()
	{
		List<PzEntity> rez = new ArrayList<PzEntity>();
		for (PzEntity e : data)
		{
			if (cekirani.contains(e))
				rez.add(e);
		}
		return rez;
	}

	public void addCheckboxListener(PzTableCheckboxListener l)
	{
		checkboxListeners.add(l);
	}

	// columns

	/** Index of the model column with this name (case ignored), or -1. */
	public int getColumnIndexByName(String naziv)
	{
		for (int i = 0; i < getColumnCount(); i++)
		{
			if (getColumnName(i).equalsIgnoreCase(naziv))
				return i;
		}
		return -1;
	}

	@Override
	public int getRowCount()
	{
		return redovi.size();
	}

	@Override
	public int getColumnCount()
	{
		return nazivi.length + (checkboxColumn >= 0 ? 1 : 0);
	}

	@Override
	public String getColumnName(int kolona)
	{
		if (kolona == checkboxColumn)
			return " ";
		return nazivi[kolonaPodataka(kolona)];
	}

	@Override
	public Class<?> getColumnClass(int kolona)
	{
		return kolona == checkboxColumn ? Boolean.class : Object.class;
	}

	@Override
	public boolean isCellEditable(int red, int kolona)
	{
		return kolona == checkboxColumn;
	}

	@Override
	public Object getValueAt(int red, int kolona)
	{
		if (kolona == checkboxColumn)
			return Boolean.valueOf(isRowChecked(red));
		Object[] vrednosti = redovi.get(red);
		int k = kolonaPodataka(kolona);
		return k < vrednosti.length ? vrednosti[k] : null;
	}

	@Override
	public void setValueAt(Object vrednost, int red, int kolona)
	{
		if (kolona == checkboxColumn)
			setRowChecked(red, Boolean.TRUE.equals(vrednost));
	}

	private int kolonaPodataka(int kolona)
	{
		return checkboxColumn >= 0 && kolona > checkboxColumn ? kolona - 1 : kolona;
	}

	private void napraviKolone()
	{
		polja = new ArrayList<Field>();
		ugnjezdena.clear();
		if (filter != null)
		{
			String[] n = filter.getColumnNames();
			nazivi = n != null ? n : new String[0];
			return;
		}
		Class<?> k = klasa;
		if (k == null && !data.isEmpty())
			k = data.get(0).getClass();
		List<String> n = new ArrayList<String>();
		if (k != null)
			skupiPolja(k, "", n);
		nazivi = n.toArray(new String[n.size()]);
	}

	/** The simple fields of the class and its superclasses (superclass first); embedded keys are opened. */
	private void skupiPolja(Class<?> k, String prefiks, List<String> n)
	{
		if (k == null || k == Object.class || k == PzEntity.class)
			return;
		skupiPolja(k.getSuperclass(), prefiks, n);
		for (Field f : k.getDeclaredFields())
		{
			int mod = f.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || f.getName().startsWith("_"))
				continue;
			if (f.isAnnotationPresent(javax.persistence.Transient.class))
				continue;
			Class<?> tip = f.getType();
			if (jednostavan(tip))
			{
				f.setAccessible(true);
				polja.add(f);
				n.add(Character.toUpperCase(f.getName().charAt(0)) + f.getName().substring(1));
			}
			else if (f.isAnnotationPresent(javax.persistence.EmbeddedId.class) || f.isAnnotationPresent(javax.persistence.Embedded.class))
			{
				f.setAccessible(true);
				int od = polja.size();
				skupiPolja(tip, prefiks, n);
				// the key's fields are read through the key object
				for (int i = od; i < polja.size(); i++)
					ugnjezdena.put(polja.get(i), f);
			}
		}
	}

	private static boolean jednostavan(Class<?> tip)
	{
		return tip.isPrimitive() || Number.class.isAssignableFrom(tip) || tip == String.class || tip == Boolean.class
				|| tip == Character.class || Date.class.isAssignableFrom(tip) || tip.isEnum();
	}

	private void procitajRedove()
	{
		redovi.clear();
		for (PzEntity e : data)
			redovi.add(procitajRed(e));
	}

	private Object[] procitajRed(PzEntity entitet)
	{
		if (entitet == null)
			return new Object[0];
		if (filter != null)
		{
			Object[] v = filter.getValues(entitet);
			return v != null ? v : new Object[0];
		}
		Object[] v = new Object[polja.size()];
		for (int i = 0; i < polja.size(); i++)
		{
			Field f = polja.get(i);
			try
			{
				Object vlasnik = entitet;
				Field spoljno = ugnjezdena.get(f);
				if (spoljno != null)
				{
					vlasnik = spoljno.getDeclaringClass().isInstance(entitet) ? spoljno.get(entitet) : null;
				}
				if (vlasnik != null && f.getDeclaringClass().isInstance(vlasnik))
					v[i] = f.get(vlasnik);
			}
			catch (IllegalAccessException e)
			{
				v[i] = null;
			}
		}
		return v;
	}

	/** A copy of the entity list, in model order. */
	public List<PzEntity> getAllEntities()
	{
		return new ArrayList<PzEntity>(data);
	}
}
