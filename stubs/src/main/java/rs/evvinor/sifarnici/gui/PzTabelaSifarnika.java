/*
 * Column list is built once from the row class by reflection, walking superclass fields first and
 * skipping static, transient, synthetic, @Transient, underscore-prefixed and password- or
 * lozinka-named fields, and the model reads each cell through these field paths on every paint.
 * setRedovi copies the given list (null gives an empty one), and it and each filter change mark
 * the first visible row. The filter lowercases the trimmed text and keeps a row when any cell's
 * text contains it. Choosing runs naIzbor only when a row is marked, and vrednosti reuses the same
 * columns for a single object.
 */
package rs.evvinor.sifarnici.gui;

/**
 * Stand-in helper for the host's pickers: a panel with a filter field, a table of entity rows
 * (columns taken from the entity's mapped simple fields, its embedded id, and the naziv of each
 * to-one relation) and OK/Cancel buttons. Double click, Enter or OK choose the marked row. The
 * parts are named Swing components ("filter", "tabela", "btnOk", "btnOdustani").
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

public class PzTabelaSifarnika extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** One column: a field, or a path of fields (embedded id part, relation's naziv). */
	private static class Kolona
	{
		final String naziv;
		final Field[] putanja;

		Kolona(String naziv, Field... putanja)
		{
			this.naziv = naziv;
			this.putanja = putanja;
			for (Field f : putanja)
			{
				f.setAccessible(true);
			}
		}

		Object vrednost(Object red)
		{
			Object o = red;
			try
			{
				for (Field f : putanja)
				{
					if (o == null)
					{
						return null;
					}
					o = f.get(o);
				}
			} catch (IllegalAccessException e)
			{
				return null;
			}
			return o;
		}

		Class<?> tip()
		{
			Class<?> t = putanja[putanja.length - 1].getType();
			if (t.isPrimitive())
			{
				if (t == int.class) return Integer.class;
				if (t == long.class) return Long.class;
				if (t == double.class) return Double.class;
				if (t == float.class) return Float.class;
				if (t == short.class) return Short.class;
				if (t == byte.class) return Byte.class;
				if (t == boolean.class) return Boolean.class;
				if (t == char.class) return Character.class;
			}
			return t;
		}
	}

	private final List<Kolona> kolone;
	private List<?> redovi = Collections.emptyList();
	private final Model model = new Model();
	private final JTextField tfFilter = new JTextField(20);
	private final JTable tabela;
	private final TableRowSorter<Model> sorter;
	private final JButton btnOk = new JButton("U redu");
	private final JButton btnOdustani = new JButton("Odustani");
	private final JPanel plDugmad = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private Runnable naIzbor;
	private Runnable naOdustajanje;

	private class Model extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		public int getRowCount()
		{
			return redovi.size();
		}

		public int getColumnCount()
		{
			return kolone.size();
		}

		@Override
		public String getColumnName(int column)
		{
			return kolone.get(column).naziv;
		}

		@Override
		public Class<?> getColumnClass(int column)
		{
			Class<?> t = kolone.get(column).tip();
			return Comparable.class.isAssignableFrom(t) ? t : Object.class;
		}

		public Object getValueAt(int row, int column)
		{
			return kolone.get(column).vrednost(redovi.get(row));
		}
	}

	/**
	 * @param klasa the class of the rows (an entity, or a plain class whose fields are shown)
	 */
	public PzTabelaSifarnika(Class<?> klasa)
	{
		super(new BorderLayout(4, 4));
		kolone = kolone(klasa);
		tabela = new JTable(model);
		sorter = new TableRowSorter<Model>(model);
		tfFilter.setName("filter");
		tabela.setName("tabela");
		btnOk.setName("btnOk");
		btnOdustani.setName("btnOdustani");
		tabela.setRowSorter(sorter);
		tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tabela.setFillsViewportHeight(true);
		if (kolone.size() > 8)
		{
			tabela.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		if (!kolone.isEmpty())
		{
			sorter.setSortKeys(Collections.singletonList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
		}

		JPanel plFilter = new JPanel(new FlowLayout(FlowLayout.LEFT));
		plFilter.add(new JLabel("Traži:"));
		plFilter.add(tfFilter);
		add(plFilter, BorderLayout.NORTH);
		add(new JScrollPane(tabela), BorderLayout.CENTER);
		plDugmad.add(btnOk);
		plDugmad.add(btnOdustani);
		add(plDugmad, BorderLayout.SOUTH);

		tfFilter.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				filtriraj();
			}

			public void removeUpdate(DocumentEvent e)
			{
				filtriraj();
			}

			public void changedUpdate(DocumentEvent e)
			{
				filtriraj();
			}
		});
		AbstractAction izbor = new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				izaberi();
			}
		};
		AbstractAction odustajanje = new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				if (naOdustajanje != null)
				{
					naOdustajanje.run();
				}
			}
		};
		btnOk.addActionListener(izbor);
		btnOdustani.addActionListener(odustajanje);
		tfFilter.addActionListener(izbor);
		tabela.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "izbor");
		tabela.getActionMap().put("izbor", izbor);
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "odustajanje");
		getActionMap().put("odustajanje", odustajanje);
		tfFilter.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "uTabelu");
		tfFilter.getActionMap().put("uTabelu", new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				tabela.requestFocusInWindow();
			}
		});
		tabela.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2 && tabela.rowAtPoint(e.getPoint()) >= 0)
				{
					izaberi();
				}
			}
		});
	}

	/** What runs when a row is chosen (double click, Enter, OK) and when the user cancels. */
	public void setAkcije(Runnable naIzbor, Runnable naOdustajanje)
	{
		this.naIzbor = naIzbor;
		this.naOdustajanje = naOdustajanje;
	}

	public void setRedovi(List<?> redovi)
	{
		this.redovi = redovi == null ? Collections.emptyList() : new ArrayList<Object>(redovi);
		model.fireTableDataChanged();
		oznaciPrvi();
	}

	/** The row the table marks now, or null. */
	public Object getOznaceni()
	{
		int red = tabela.getSelectedRow();
		if (red < 0)
		{
			return null;
		}
		return redovi.get(tabela.convertRowIndexToModel(red));
	}

	public JTable getTabela()
	{
		return tabela;
	}

	public JTextField getFilter()
	{
		return tfFilter;
	}

	public JButton getBtnOk()
	{
		return btnOk;
	}

	public JButton getBtnOdustani()
	{
		return btnOdustani;
	}

	/** The panel holding OK and Cancel; a picker may add its own buttons to it. */
	public JPanel getPanelDugmadi()
	{
		return plDugmad;
	}

	private void izaberi()
	{
		if (getOznaceni() != null && naIzbor != null)
		{
			naIzbor.run();
		}
	}

	private void filtriraj()
	{
		final String tekst = tfFilter.getText().trim().toLowerCase();
		if (tekst.isEmpty())
		{
			sorter.setRowFilter(null);
		}
		else
		{
			sorter.setRowFilter(new RowFilter<Model, Integer>()
			{
				@Override
				public boolean include(Entry<? extends Model, ? extends Integer> entry)
				{
					for (int i = 0; i < entry.getValueCount(); i++)
					{
						Object o = entry.getValue(i);
						if (o != null && o.toString().toLowerCase().contains(tekst))
						{
							return true;
						}
					}
					return false;
				}
			});
		}
		oznaciPrvi();
	}

	private void oznaciPrvi()
	{
		if (tabela.getRowCount() > 0)
		{
			tabela.setRowSelectionInterval(0, 0);
			tabela.scrollRectToVisible(tabela.getCellRect(0, 0, true));
		}
	}

	/** The values the table would show for this row, by column name, in column order. */
	public static Map<String, Object> vrednosti(Object red)
	{
		Map<String, Object> vrednosti = new LinkedHashMap<String, Object>();
		for (Kolona k : kolone(red.getClass()))
		{
			vrednosti.put(k.naziv, k.vrednost(red));
		}
		return vrednosti;
	}

	private static List<Kolona> kolone(Class<?> klasa)
	{
		List<Kolona> kolone = new ArrayList<Kolona>();
		for (Field f : polja(klasa))
		{
			Class<?> t = f.getType();
			String ime = f.getName().toLowerCase();
			if (ime.contains("password") || ime.contains("lozinka"))
			{
				continue;
			}
			if (f.isAnnotationPresent(EmbeddedId.class) || t.isAnnotationPresent(Embeddable.class))
			{
				for (Field g : polja(t))
				{
					if (jednostavan(g.getType()))
					{
						kolone.add(new Kolona(g.getName(), f, g));
					}
				}
			}
			else if (f.isAnnotationPresent(ManyToOne.class) || f.isAnnotationPresent(OneToOne.class))
			{
				for (Field g : polja(t))
				{
					if (g.getName().equals("naziv"))
					{
						kolone.add(new Kolona(f.getName() + ".naziv", f, g));
					}
				}
			}
			else if (!f.isAnnotationPresent(OneToMany.class) && !f.isAnnotationPresent(ManyToMany.class)
					&& !Collection.class.isAssignableFrom(t) && !Map.class.isAssignableFrom(t) && jednostavan(t))
			{
				kolone.add(new Kolona(f.getName(), f));
			}
		}
		return kolone;
	}

	/** The instance fields of the class and its superclasses, the superclass's first. */
	private static List<Field> polja(Class<?> klasa)
	{
		List<Field> polja = new ArrayList<Field>();
		if (klasa == null || klasa == Object.class)
		{
			return polja;
		}
		polja.addAll(polja(klasa.getSuperclass()));
		for (Field f : klasa.getDeclaredFields())
		{
			int m = f.getModifiers();
			if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && !f.isAnnotationPresent(Transient.class)
					&& !f.getName().startsWith("_"))
			{
				polja.add(f);
			}
		}
		return polja;
	}

	private static boolean jednostavan(Class<?> t)
	{
		return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Character.class
				|| t == Boolean.class || java.util.Date.class.isAssignableFrom(t) || t.isEnum();
	}
}
