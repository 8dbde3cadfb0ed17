package rs.evvinor.swing;

/**
 * Stand-in for the host's PzButtonPanel: a panel of the framework that holds a group of buttons
 * (e.g. radio buttons laid out by the caller).
 */
public class PzButtonPanel extends PzPanel
{
	private static final long serialVersionUID = 1L;

	public PzButtonPanel()
	{
		super();
	}
}
