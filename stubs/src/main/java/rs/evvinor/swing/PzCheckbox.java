package rs.evvinor.swing;

/** Stand-in for the host's PzCheckbox: a check box of the framework. */
import javax.swing.JCheckBox;

public class PzCheckbox extends JCheckBox
{
	private static final long serialVersionUID = 1L;

	public PzCheckbox()
	{
		super();
	}
}
