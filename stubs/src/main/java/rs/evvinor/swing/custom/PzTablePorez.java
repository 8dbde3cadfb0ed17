package rs.evvinor.swing.custom;

/**
 * Stand-in for the host's PzTablePorez: the tax table of a document, one row per tariff group with
 * its base and tax. Columns (model indexes): 0 tariff group, 1 rate %, 2 base (osnovica), 3 tax
 * (iznos); getValueAt gives the raw values. An editable table starts with a zero row for every tariff
 * group and edits the marked row in the given dialog (double click or Enter).
 */
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;

public class PzTablePorez extends JTable
{
	private static final long serialVersionUID = 1L;

	/** Session keys under which the edit dialog finds the tax row and this table. */
	public static final String PARAM_TAKSA = "taksa";
	public static final String PARAM_TABELA = "table";

	private static final String[] KOLONE = { "Tarifna grupa", "Stopa %", "Osnovica", "Porez" };
	/** Tax kind of the rows the table adds. */
	private static final String VRSTA_PDV = "PDV";

	private final Class<?> klasaTakse;
	private final Class<?> klasaDijaloga;
	private final boolean izmenljiva;
	private final List<PzTaksaDokument> porezi = new ArrayList<PzTaksaDokument>();
	/** The zero rows the table made itself. */
	private final List<PzTaksaDokument> napravljeni = new ArrayList<PzTaksaDokument>();
	private final Model model = new Model();
	private String tip;

	private class Model extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		public int getRowCount()
		{
			return porezi.size();
		}

		public int getColumnCount()
		{
			return KOLONE.length;
		}

		@Override
		public String getColumnName(int kolona)
		{
			return KOLONE[kolona];
		}

		@Override
		public Class<?> getColumnClass(int kolona)
		{
			switch (kolona)
			{
				case 1:
					return Double.class;
				case 2:
				case 3:
					return BigDecimal.class;
				default:
					return String.class;
			}
		}

		public Object getValueAt(int red, int kolona)
		{
			PzTaksaDokument t = porezi.get(red);
			Tarifnagrupa tg = t.getTarifnagrupa();
			switch (kolona)
			{
				case 0:
					return tg == null ? null : tg.getOznTarGr();
				case 1:
					return tg == null ? null : Double.valueOf(tg.getStopa());
				case 2:
					return t.getOsnovica();
				default:
					return t.getIznos();
			}
		}
	}

	/**
	 * @param klasaTakse the tax row class (Taksafaktura, Taksaopstidokument, ...)
	 * @param klasaDijaloga the dialog that edits a row, or null
	 * @param izmenljiva whether the user edits the rows (then every tariff group gets a row)
	 */
	public PzTablePorez(Class<?> klasaTakse, Class<?> klasaDijaloga, boolean izmenljiva)
	{
		super();
		this.klasaTakse = klasaTakse;
		this.klasaDijaloga = klasaDijaloga;
		this.izmenljiva = izmenljiva;
		setModel(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setFillsViewportHeight(true);
		DefaultTableCellRenderer brojevi = new DefaultTableCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void setValue(Object value)
			{
				setText(value instanceof Number ? String.format("%,.2f", ((Number) value).doubleValue()) : value == null ? "" : value.toString());
			}
		};
		brojevi.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		setDefaultRenderer(BigDecimal.class, brojevi);
		setDefaultRenderer(Double.class, brojevi);
		if (izmenljiva && klasaDijaloga != null)
		{
			addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2 && rowAtPoint(e.getPoint()) >= 0)
					{
						izmeniOznaceni();
					}
				}
			});
			getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "izmenaPoreza");
			getActionMap().put("izmenaPoreza", new AbstractAction()
			{
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e)
				{
					izmeniOznaceni();
				}
			});
		}
		if (izmenljiva)
		{
			dopuniTarifneGrupe();
			model.fireTableDataChanged();
		}
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	/** The tip given to the rows the table creates (e.g. "I"; PzTaksaDokument.TIP_UKALKULISANI when not set). */
	public void setTip(String tip)
	{
		this.tip = tip;
		for (PzTaksaDokument t : napravljeni)
		{
			try
			{
				postavi(t, "setTip", String.class, tip);
			} catch (Exception e)
			{
				PzMysqlExceptionHandler.handle(this, e);
			}
		}
	}

	/** Names the table (e.g. for the layout it remembers). */
	public void setId(String id)
	{
		setName(id);
	}

	/**
	 * Shows the given tax rows (the objects themselves, so edits change them).
	 *
	 * @param samoDati true shows exactly these rows; false adds a zero row for each tariff group they
	 *            lack, so every group can be filled in
	 */
	public void setPorezi(List<?> lista, boolean samoDati)
	{
		porezi.clear();
		if (lista != null)
		{
			for (Object o : lista)
			{
				porezi.add((PzTaksaDokument) o);
			}
		}
		if (!samoDati)
		{
			dopuniTarifneGrupe();
		}
		model.fireTableDataChanged();
	}

	/** The rows that hold a base or a tax (zero rows are left out), in a new list. */
	@SuppressWarnings("unchecked")
	public <T> List<T> getPorezi()
	{
		List<T> rezultat = new ArrayList<T>();
		for (PzTaksaDokument t : porezi)
		{
			if (nijeNula(t.getOsnovica()) || nijeNula(t.getIznos()))
			{
				rezultat.add((T) t);
			}
		}
		return rezultat;
	}

	private static boolean nijeNula(BigDecimal b)
	{
		return b != null && b.signum() != 0;
	}

	/** Removes every row. */
	public void clear()
	{
		porezi.clear();
		model.fireTableDataChanged();
	}

	/** Shows the rows again after they were changed (e.g. by the edit dialog). */
	public void refreshData()
	{
		int red = getSelectedRow();
		model.fireTableDataChanged();
		if (red >= 0 && red < getRowCount())
		{
			setRowSelectionInterval(red, red);
		}
	}

	/** A field that always shows the expression (e.g. "$2$+$3$") summed over all rows. */
	public PzCalculatedField createExpresionField(String izraz)
	{
		return new PzCalculatedField(this, izraz);
	}

	/** The expression (e.g. "$3$") summed over all rows. */
	public double sumAll(String izraz)
	{
		return PzCalculatedField.sumAll(model, izraz);
	}

	/** Adds a zero row for every tariff group that has none yet. */
	private void dopuniTarifneGrupe()
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			List<Tarifnagrupa> grupe = em.createQuery("SELECT t FROM Tarifnagrupa t ORDER BY t.oznTarGr", Tarifnagrupa.class).getResultList();
			for (Tarifnagrupa tg : grupe)
			{
				if (tg.getVrstatg() != null && !VRSTA_PDV.equals(tg.getVrstatg().getOznVrstaTG()))
				{
					continue;
				}
				boolean postoji = false;
				for (PzTaksaDokument t : porezi)
				{
					postoji |= t.getTarifnagrupa() != null && tg.getOznTarGr().equals(t.getTarifnagrupa().getOznTarGr());
				}
				if (!postoji)
				{
					porezi.add(noviPorez(tg));
				}
			}
		} catch (Exception e)
		{
			PzMysqlExceptionHandler.handle(this, e);
		} finally
		{
			em.close();
		}
	}

	private PzTaksaDokument noviPorez(Tarifnagrupa tg) throws Exception
	{
		PzTaksaDokument t = (PzTaksaDokument) klasaTakse.getConstructor().newInstance();
		postavi(t, "setTarifnagrupa", Tarifnagrupa.class, tg);
		postavi(t, "setVrsta", String.class, VRSTA_PDV);
		postavi(t, "setTip", String.class, tip != null ? tip : PzTaksaDokument.TIP_UKALKULISANI);
		t.setOsnovica(BigDecimal.ZERO);
		t.setIznos(BigDecimal.ZERO);
		napravljeni.add(t);
		return t;
	}

	private static void postavi(Object o, String metoda, Class<?> tip, Object vrednost) throws Exception
	{
		try
		{
			Method m = o.getClass().getMethod(metoda, tip);
			m.invoke(o, vrednost);
		} catch (NoSuchMethodException e)
		{
			// this tax row class has no such property
		}
	}

	/** Opens the edit dialog for the marked row; the dialog finds the row and the table in the session. */
	private void izmeniOznaceni()
	{
		int red = getSelectedRow();
		if (!isEnabled() || red < 0)
		{
			return;
		}
		Window prozor = SwingUtilities.getWindowAncestor(this);
		if (!(prozor instanceof PzDialog))
		{
			return;
		}
		PzDialog vlasnik = (PzDialog) prozor;
		vlasnik.getSession().putParameter(PARAM_TAKSA, porezi.get(convertRowIndexToModel(red)));
		vlasnik.getSession().putParameter(PARAM_TABELA, this);
		try
		{
			vlasnik.showDialog(klasaDijaloga);
		} finally
		{
			vlasnik.getSession().popParameter(PARAM_TAKSA);
			vlasnik.getSession().popParameter(PARAM_TABELA);
		}
		refreshData();
	}
}
