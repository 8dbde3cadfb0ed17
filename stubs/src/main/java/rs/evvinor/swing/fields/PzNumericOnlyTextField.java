package rs.evvinor.swing.fields;

/**
 * Stand-in for the host's PzNumericOnlyTextField: a text field that takes digits only (codes such as
 * a customer's number); getVal() is the text, getIntVal() its number (0 when empty).
 */
public class PzNumericOnlyTextField extends PzFieldImpl
{
	private static final long serialVersionUID = 1L;

	public PzNumericOnlyTextField()
	{
		super();
	}

	@Override
	protected String filtriraj(String unos)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : unos.toCharArray())
		{
			if (Character.isDigit(c))
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String getVal()
	{
		return getText().trim();
	}

	public int getIntVal()
	{
		String tekst = getVal();
		if (tekst.length() == 0)
		{
			return 0;
		}
		try
		{
			return Integer.parseInt(tekst);
		} catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
