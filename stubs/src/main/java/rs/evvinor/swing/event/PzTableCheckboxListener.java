package rs.evvinor.swing.event;

/**
 * Stand-in for the host's PzTableCheckboxListener: told when the check box of a table row changes;
 * rowIndex is the model row, entity the row's entity, checked the new state.
 */
import rs.evvinor.db.PzEntity;

public interface PzTableCheckboxListener extends java.util.EventListener
{
	void valueChanged(int rowIndex, PzEntity entity, boolean checked);
}
