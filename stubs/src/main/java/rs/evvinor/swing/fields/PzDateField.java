package rs.evvinor.swing.fields;

/**
 * Stand-in for the host's PzDateField: a date field in the form dd.MM.yyyy; getVal() is a
 * java.sql.Date (null when empty or not a date). A partly typed date is completed from today when
 * the focus leaves ("5" is the 5th of this month, "5.3" the 5th of March this year, "5.3.24" 2024);
 * an empty one then shows the default date, if it has one.
 */
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PzDateField extends PzFieldImpl
{
	private static final long serialVersionUID = 1L;

	private static final String FORMAT = "dd.MM.yyyy";

	/** The date the field shows when it is left empty. */
	private java.util.Date podrazumevaniDatum;

	public PzDateField()
	{
		super();
		setColumns(8);
		addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				if (isEditable() && jePrazno() && podrazumevaniDatum != null)
				{
					setVal(podrazumevaniDatum);
				}
				else if (isEditable() && !jePrazno())
				{
					java.util.Date datum = procitaj(getText());
					if (datum != null)
					{
						String tekst = new SimpleDateFormat(FORMAT).format(datum);
						if (!tekst.equals(getText()))
						{
							setText(tekst);
						}
					}
				}
			}
		});
	}

	/** The date shown now if the field is empty, and again whenever it is left empty. */
	public void setDefaultDate(java.util.Date datum)
	{
		this.podrazumevaniDatum = datum;
		if (datum != null && jePrazno())
		{
			setVal(datum);
		}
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
			else if (c == '.' || c == '/' || c == '-' || c == ',')
			{
				sb.append('.');
			}
		}
		return sb.toString();
	}

	/** The date in the text (day, day.month or day.month.year), or null. */
	private static java.util.Date procitaj(String tekst)
	{
		String t = tekst.trim();
		if (t.endsWith("."))
		{
			t = t.substring(0, t.length() - 1);
		}
		String[] delovi = t.split("\\.");
		if (delovi.length == 0 || delovi.length > 3)
		{
			return null;
		}
		try
		{
			Calendar danas = Calendar.getInstance();
			int dan = Integer.parseInt(delovi[0]);
			int mesec = delovi.length > 1 ? Integer.parseInt(delovi[1]) : danas.get(Calendar.MONTH) + 1;
			int godina = danas.get(Calendar.YEAR);
			if (delovi.length > 2)
			{
				godina = Integer.parseInt(delovi[2]);
				if (delovi[2].length() <= 2)
				{
					godina += 2000;
				}
			}
			Calendar c = Calendar.getInstance();
			c.clear();
			c.setLenient(false);
			c.set(godina, mesec - 1, dan);
			return c.getTime();
		} catch (RuntimeException e)
		{
			// not a number, or no such day
			return null;
		}
	}

	@Override
	protected boolean ispravanFormat()
	{
		return jePrazno() || procitaj(getText()) != null;
	}

	@Override
	protected String uTekst(Object val)
	{
		if (val instanceof java.util.Date)
		{
			return new SimpleDateFormat(FORMAT).format((java.util.Date) val);
		}
		return super.uTekst(val);
	}

	@Override
	public java.sql.Date getVal()
	{
		java.util.Date datum = jePrazno() ? null : procitaj(getText());
		return datum == null ? null : new java.sql.Date(datum.getTime());
	}

	/** The year of the date, 0 when there is none. */
	public int getYear()
	{
		java.sql.Date datum = getVal();
		if (datum == null)
		{
			return 0;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(datum);
		return c.get(Calendar.YEAR);
	}
}
