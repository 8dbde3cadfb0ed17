package rs.evvinor.swing;

/** Stand-in for the host's PzStatusBar: the status bar at the bottom of a dialog, holding labels. */
public class PzStatusBar extends org.jdesktop.swingx.JXStatusBar
{
	private static final long serialVersionUID = 1L;
}
