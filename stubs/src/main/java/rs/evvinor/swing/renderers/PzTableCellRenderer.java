package rs.evvinor.swing.renderers;

/**
 * Stand-in for the host's PzTableCellRenderer: the framework's default cell renderer. Decimal
 * numbers are shown with two decimals and whole numbers as they are, both right-aligned; dates as
 * dd.MM.yyyy; booleans as DA/NE; everything else as text.
 */
import java.awt.Component;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class PzTableCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	private final DecimalFormat formatDecimala = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("sr", "RS")));
	private final SimpleDateFormat formatDatuma = new SimpleDateFormat("dd.MM.yyyy");

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
	{
		Object prikaz = value;
		int poravnanje = SwingConstants.LEFT;
		if (value instanceof Double || value instanceof Float || value instanceof BigDecimal)
		{
			prikaz = formatDecimala.format(value);
			poravnanje = SwingConstants.RIGHT;
		}
		else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof BigInteger)
		{
			poravnanje = SwingConstants.RIGHT;
		}
		else if (value instanceof Date)
		{
			prikaz = formatDatuma.format((Date) value);
		}
		else if (value instanceof Boolean)
		{
			prikaz = ((Boolean) value).booleanValue() ? "DA" : "NE";
		}
		Component c = super.getTableCellRendererComponent(table, prikaz, isSelected, hasFocus, row, column);
		setHorizontalAlignment(poravnanje);
		return c;
	}
}
