package rs.evvinor.swing.util;

/** Stand-in for the host's RegexFormatter: a formatter that accepts only text matching a regular expression. */
import java.text.ParseException;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

public class RegexFormatter extends DefaultFormatter
{
	private static final long serialVersionUID = 1L;

	private final Pattern pattern;

	public RegexFormatter(String pattern)
	{
		super();
		this.pattern = Pattern.compile(pattern);
		setOverwriteMode(false);
	}

	@Override
	public Object stringToValue(String text) throws ParseException
	{
		// An empty field is allowed, so the text can be deleted and typed again.
		if (text == null || text.length() == 0 || pattern.matcher(text).matches())
		{
			return text;
		}
		throw new ParseException("Tekst ne odgovara obrascu " + pattern.pattern(), 0);
	}
}
