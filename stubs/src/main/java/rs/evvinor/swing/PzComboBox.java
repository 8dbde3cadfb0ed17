package rs.evvinor.swing;

/**
 * Stand-in for the host's PzComboBox: a combo box whose items may be PzChoice objects (the label is
 * shown, the value is read with getSelectedValue) or plain values.
 */
import javax.swing.JComboBox;

public class PzComboBox extends JComboBox<Object>
{
	private static final long serialVersionUID = 1L;

	public PzComboBox()
	{
		super();
	}

	/** The selected item as a PzChoice (null when nothing, or a plain value, is selected). */
	public PzChoice getSelectedChoice()
	{
		Object izabran = getSelectedItem();
		return izabran instanceof PzChoice ? (PzChoice) izabran : null;
	}

	/** The value of the selected choice, or the selected item itself when it is a plain value. */
	public Object getSelectedValue()
	{
		Object izabran = getSelectedItem();
		return izabran instanceof PzChoice ? ((PzChoice) izabran).getValue() : izabran;
	}
}
