package rs.evvinor.db;

/**
 * Stand-in for the host's PzEntityFilter: tells a table which columns to show for its entities
 * (getColumnNames) and the row values of one entity (getValues), in the same order.
 */
public abstract class PzEntityFilter
{
	public abstract Object[] getValues(PzEntity entity);

	public abstract String[] getColumnNames();
}
