package rs.evvinor.core.format;

/**
 * Stand-in for the host's PzFormatFactory: the display formats of dates (dd.MM.yyyy) and of each
 * kind of number (separators of the default locale, as the number fields use). Each call returns
 * a new format, as formats are not thread safe.
 */

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class PzFormatFactory
{
	private static DecimalFormat format(String obrazac)
	{
		return new DecimalFormat(obrazac);
	}

	/** Dates as dd.MM.yyyy, e.g. 01.03.2026. */
	public static DateFormat getDateFormat()
	{
		return new SimpleDateFormat("dd.MM.yyyy");
	}

	public static DecimalFormat getDefaultDecimalFormat()
	{
		return format("#,##0.00");
	}

	public static DecimalFormat getIznosFormat()
	{
		return format("#,##0.00");
	}

	public static DecimalFormat getIznosValutaFormat()
	{
		return format("#,##0.00");
	}

	public static DecimalFormat getKolicinaFormat()
	{
		return format("#,##0.000");
	}

	public static DecimalFormat getProdCenaFormat()
	{
		return format("#,##0.00");
	}

	public static DecimalFormat getProdCenaValutaFormat()
	{
		return format("#,##0.0000");
	}

	public static DecimalFormat getFakturnaCenaFormat()
	{
		return format("#,##0.0000");
	}

	public static DecimalFormat getPrncFormat()
	{
		return format("#,##0.0000");
	}

	public static DecimalFormat getKursFormat()
	{
		return format("#,##0.0000");
	}

	public static DecimalFormat getProcRabataFormat()
	{
		return format("#0.00");
	}
}
