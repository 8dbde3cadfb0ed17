package rs.evvinor.swing.fields;

/**
 * Stand-in for the host's PzTextField: a text input field; getVal() is the text ("" when empty).
 * With setToUpperCase(true) typed letters become capitals.
 */
public class PzTextField extends PzFieldImpl
{
	private static final long serialVersionUID = 1L;

	private boolean velikaSlova;

	public PzTextField()
	{
		super();
	}

	public void setToUpperCase(boolean velikaSlova)
	{
		this.velikaSlova = velikaSlova;
	}

	@Override
	protected String filtriraj(String unos)
	{
		return velikaSlova ? unos.toUpperCase() : unos;
	}

	@Override
	public String getVal()
	{
		return getText();
	}
}
