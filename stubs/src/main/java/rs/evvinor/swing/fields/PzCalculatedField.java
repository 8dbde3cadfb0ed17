package rs.evvinor.swing.fields;

/**
 * Stand-in for the host's PzCalculatedField: a read-only decimal field that always shows an
 * expression over a table's columns summed over all rows, e.g. "$2$+$3$" (columns counted from 0
 * in the table model; + - * / and parentheses). It is recomputed whenever the table's data change.
 */
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class PzCalculatedField extends PzDoubleField
{
	private static final long serialVersionUID = 1L;

	private final JTable tabela;
	private final String izraz;

	private final TableModelListener slusalac = new TableModelListener()
	{
		public void tableChanged(TableModelEvent e)
		{
			izracunaj();
		}
	};

	public PzCalculatedField(JTable tabela, String izraz)
	{
		super();
		this.tabela = tabela;
		this.izraz = izraz;
		setEditable(false);
		tabela.getModel().addTableModelListener(slusalac);
		tabela.addPropertyChangeListener("model", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (evt.getOldValue() instanceof TableModel)
				{
					((TableModel) evt.getOldValue()).removeTableModelListener(slusalac);
				}
				if (evt.getNewValue() instanceof TableModel)
				{
					((TableModel) evt.getNewValue()).addTableModelListener(slusalac);
				}
				izracunaj();
			}
		});
		izracunaj();
	}

	/** Shows the expression's current sum. */
	public void izracunaj()
	{
		setVal(sumAll(tabela.getModel(), izraz));
	}

	/** The expression evaluated on every row of the model and summed. */
	public static double sumAll(TableModel model, String izraz)
	{
		double suma = 0;
		for (int red = 0; red < model.getRowCount(); red++)
		{
			suma += new Racun(izraz, model, red).izracunaj();
		}
		return suma;
	}

	/** A small recursive-descent evaluator of the expression on one row. */
	private static class Racun
	{
		private final String s;
		private final TableModel model;
		private final int red;
		private int pos;

		Racun(String izraz, TableModel model, int red)
		{
			this.s = izraz.replace(" ", "");
			this.model = model;
			this.red = red;
		}

		double izracunaj()
		{
			double v = zbir();
			if (pos != s.length())
			{
				throw new IllegalArgumentException("Neispravan izraz: " + s);
			}
			return v;
		}

		private double zbir()
		{
			double v = proizvod();
			while (pos < s.length() && (s.charAt(pos) == '+' || s.charAt(pos) == '-'))
			{
				char op = s.charAt(pos++);
				double d = proizvod();
				v = op == '+' ? v + d : v - d;
			}
			return v;
		}

		private double proizvod()
		{
			double v = cinilac();
			while (pos < s.length() && (s.charAt(pos) == '*' || s.charAt(pos) == '/'))
			{
				char op = s.charAt(pos++);
				double d = cinilac();
				v = op == '*' ? v * d : (d == 0 ? 0 : v / d);
			}
			return v;
		}

		private double cinilac()
		{
			if (pos >= s.length())
			{
				throw new IllegalArgumentException("Neispravan izraz: " + s);
			}
			char c = s.charAt(pos);
			if (c == '-')
			{
				pos++;
				return -cinilac();
			}
			if (c == '(')
			{
				pos++;
				double v = zbir();
				pos++; // ')'
				return v;
			}
			if (c == '$')
			{
				int kraj = s.indexOf('$', pos + 1);
				int kolona = Integer.parseInt(s.substring(pos + 1, kraj));
				pos = kraj + 1;
				return broj(model.getValueAt(red, kolona));
			}
			int poc = pos;
			while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.'))
			{
				pos++;
			}
			return Double.parseDouble(s.substring(poc, pos));
		}

		private static double broj(Object o)
		{
			if (o instanceof Number)
			{
				return ((Number) o).doubleValue();
			}
			if (o != null)
			{
				try
				{
					return Double.parseDouble(o.toString().trim().replace(',', '.'));
				} catch (NumberFormatException e)
				{
					return 0;
				}
			}
			return 0;
		}
	}
}
