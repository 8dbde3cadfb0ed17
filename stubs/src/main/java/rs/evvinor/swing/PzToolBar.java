package rs.evvinor.swing;

/** Stand-in for the host's PzToolBar: a fixed (not floatable) tool bar. */
public class PzToolBar extends javax.swing.JToolBar
{
	private static final long serialVersionUID = 1L;

	public PzToolBar()
	{
		super();
		setFloatable(false);
	}
}
