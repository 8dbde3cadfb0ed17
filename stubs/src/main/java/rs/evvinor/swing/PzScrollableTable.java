package rs.evvinor.swing;

/**
 * Stand-in for the host's PzScrollableTable: a table showing the rows of a query read through an
 * EclipseLink ScrollableCursor, under the column names it is given.
 */
import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.swing.data.models.PzScrollableTableModel;

public class PzScrollableTable extends PzAbstractTable
{
	private static final long serialVersionUID = 1L;

	private final PzScrollableTableModel model = new PzScrollableTableModel();

	public PzScrollableTable()
	{
		super();
		setModel(model);
	}

	/** Shows all rows of the cursor under the given column names. */
	public void read(ScrollableCursor cursor, String[] naziviKolona)
	{
		model.read(cursor, naziviKolona);
	}
}
