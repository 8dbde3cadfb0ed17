package rs.evvinor.reports;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import rs.evvinor.db.PzEntity;

/**
 * Stand-in for the host's table data source: a report over the rows of a table as the user sees
 * them (its visible columns, in view order, after sorting and filtering), with header entities
 * (the firm, the unit, ...) above them.
 */
public class PzTableDataSource extends PzDataSource
{
	private final TableModel redovi;

	public PzTableDataSource(JTable tabela, List<? extends PzEntity> zaglavlje)
	{
		super(zaglavlje, null);
		Vector<Object> kolone = new Vector<Object>();
		for (int c = 0; c < tabela.getColumnCount(); c++)
			kolone.add(tabela.getColumnName(c));
		Vector<Vector<Object>> podaci = new Vector<Vector<Object>>();
		for (int r = 0; r < tabela.getRowCount(); r++)
		{
			Vector<Object> red = new Vector<Object>();
			for (int c = 0; c < tabela.getColumnCount(); c++)
				red.add(tabela.getValueAt(r, c));
			podaci.add(red);
		}
		redovi = new DefaultTableModel(podaci, kolone)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
	}

	/** The table's rows come first, then any detail lists. */
	@Override
	public Map<String, TableModel> getTabele()
	{
		Map<String, TableModel> t = new LinkedHashMap<String, TableModel>();
		t.put("Pregled", redovi);
		t.putAll(super.getTabele());
		return t;
	}
}
