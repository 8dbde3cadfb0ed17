package rs.evvinor.swing.fields;

/** Stand-in for the host's PzIntegerField: a whole-number field; getVal() is an Integer, 0 when empty. */
public class PzIntegerField extends PzFieldImpl
{
	private static final long serialVersionUID = 1L;

	public PzIntegerField()
	{
		super();
		setHorizontalAlignment(RIGHT);
	}

	@Override
	protected String filtriraj(String unos)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : unos.toCharArray())
		{
			if (Character.isDigit(c) || c == '-')
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	protected boolean ispravanFormat()
	{
		String tekst = getText().trim();
		if (tekst.length() == 0)
		{
			return true;
		}
		try
		{
			Integer.parseInt(tekst);
			return true;
		} catch (NumberFormatException e)
		{
			return false;
		}
	}

	@Override
	protected String uTekst(Object val)
	{
		if (val instanceof Number)
		{
			return String.valueOf(((Number) val).longValue());
		}
		return super.uTekst(val);
	}

	@Override
	public Integer getVal()
	{
		String tekst = getText().trim();
		if (tekst.length() == 0)
		{
			return 0;
		}
		try
		{
			return Integer.valueOf(tekst);
		} catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
