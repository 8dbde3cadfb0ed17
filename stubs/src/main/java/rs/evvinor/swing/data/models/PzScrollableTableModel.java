package rs.evvinor.swing.data.models;

/**
 * Stand-in for the host's PzScrollableTableModel: the model of a PzScrollableTable, the rows of a
 * query result read from an EclipseLink ScrollableCursor under the given column names. The values
 * are returned as the database gave them.
 */
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.eclipse.persistence.queries.ScrollableCursor;

public class PzScrollableTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	private String[] nazivi = new String[0];
	private final List<Object[]> redovi = new ArrayList<Object[]>();

	/** Reads every row of the cursor (from its start) under the given column names. */
	public void read(ScrollableCursor cursor, String[] naziviKolona)
	{
		redovi.clear();
		int brojKolona = naziviKolona != null ? naziviKolona.length : 0;
		if (cursor != null)
		{
			cursor.beforeFirst();
			while (cursor.hasNext())
			{
				Object[] red = uNiz(cursor.next());
				brojKolona = Math.max(brojKolona, red.length);
				redovi.add(red);
			}
		}
		nazivi = new String[brojKolona];
		for (int i = 0; i < brojKolona; i++)
			nazivi[i] = naziviKolona != null && i < naziviKolona.length && naziviKolona[i] != null ? naziviKolona[i] : "";
		fireTableStructureChanged();
	}

	/** A result row is an array, a list, a record (map) of column values or a single value. */
	private static Object[] uNiz(Object red)
	{
		if (red instanceof Object[])
			return (Object[]) red;
		if (red instanceof List)
			return ((List<?>) red).toArray();
		if (red instanceof Map)
			return ((Collection<?>) ((Map<?, ?>) red).values()).toArray();
		return new Object[] { red };
	}

	/** Index of the column with this name (case ignored), or -1. */
	public int getColumnIndexByName(String naziv)
	{
		for (int i = 0; i < nazivi.length; i++)
		{
			if (nazivi[i].equalsIgnoreCase(naziv))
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
		return nazivi.length;
	}

	@Override
	public String getColumnName(int kolona)
	{
		return nazivi[kolona];
	}

	@Override
	public Object getValueAt(int red, int kolona)
	{
		Object[] r = redovi.get(red);
		return kolona < r.length ? r[kolona] : null;
	}
}
