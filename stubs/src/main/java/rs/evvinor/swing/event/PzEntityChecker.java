package rs.evvinor.swing.event;

/**
 * Stand-in for the host's PzEntityChecker: tells a lookup field which entity its typed key
 * stands for (null when there is none).
 */
import rs.evvinor.db.PzEntity;

public interface PzEntityChecker
{
	PzEntity getEntity();
}
