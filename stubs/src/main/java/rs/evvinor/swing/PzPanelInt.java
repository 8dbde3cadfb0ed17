package rs.evvinor.swing;

/**
 * Stand-in for the host's PzPanelInt: a tab of the settings window. It loads its parameters when
 * the window opens and hands them back to be stored.
 */
import java.util.List;

import javax.persistence.EntityManager;

import rs.evvinor.db.entity.Parameter;

public interface PzPanelInt
{
	/** The parameters as set in the tab, to be stored. */
	List<Parameter> getParameters();

	/** The title of the tab. */
	String getTabName();

	/** Shows the stored parameters in the tab. */
	void loadParamaters(EntityManager em);
}
