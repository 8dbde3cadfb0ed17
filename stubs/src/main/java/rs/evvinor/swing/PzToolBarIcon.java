package rs.evvinor.swing;

/**
 * Stand-in for the host's PzToolBarIcon: a toolbar button (a PzButton) with its icon above its
 * text.
 */
import javax.swing.SwingConstants;

public class PzToolBarIcon extends PzButton
{
	private static final long serialVersionUID = 1L;

	public PzToolBarIcon()
	{
		super();
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
	}
}
