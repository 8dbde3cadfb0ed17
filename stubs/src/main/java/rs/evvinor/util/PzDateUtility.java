package rs.evvinor.util;

/**
 * Stand-in for the host's PzDateUtility: dates as java.sql.Date (day precision), adding and
 * subtracting whole days, and the date of the database server.
 */

import java.sql.Date;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

import javax.persistence.EntityManager;

import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntityManager;

public class PzDateUtility
{
	/** Today's date, without time of day. */
	public static Date getCurrentDate()
	{
		return Date.valueOf(LocalDate.now());
	}

	public static int getCurrentYear()
	{
		return LocalDate.now().getYear();
	}

	public static Date getFirstDayOfCurrentYear()
	{
		return Date.valueOf(LocalDate.now().withDayOfYear(1));
	}

	/** datum + brojDana days, e.g. 1 March + 30 gives 31 March; a negative count goes back. */
	public static Date add(java.util.Date datum, int brojDana)
	{
		return Date.valueOf(toLocalDate(datum).plusDays(brojDana));
	}

	/** Number of days from datum2 to datum1 (datum1 - datum2), e.g. 31 March - 1 March gives 30. */
	public static int subtract(java.util.Date datum1, java.util.Date datum2)
	{
		return (int) ChronoUnit.DAYS.between(toLocalDate(datum2), toLocalDate(datum1));
	}

	private static LocalDate toLocalDate(java.util.Date datum)
	{
		// java.sql.Date has no time part (and no toInstant), other dates are cut to their day.
		return datum instanceof Date ? ((Date) datum).toLocalDate() : new Date(datum.getTime()).toLocalDate();
	}

	/** Date in the common format, dd.MM.yyyy. */
	public static String formatDate(java.util.Date datum)
	{
		return datum == null ? "" : PzFormatFactory.getDateFormat().format(datum);
	}

	/** The current date and time of the database server, or of this computer if it cannot be reached. */
	@SuppressWarnings("unchecked")
	public static java.util.Date getServerDate()
	{
		EntityManager em = null;
		try
		{
			em = PzEntityManager.getEm();
			List<Object> rez = em.createNativeQuery("SELECT CURRENT_TIMESTAMP").getResultList();
			if (!rez.isEmpty() && rez.get(0) instanceof java.util.Date)
			{
				return new java.sql.Timestamp(((java.util.Date) rez.get(0)).getTime());
			}
			if (!rez.isEmpty() && rez.get(0) instanceof java.time.LocalDateTime)
			{
				return java.sql.Timestamp.valueOf((java.time.LocalDateTime) rez.get(0));
			}
		}
		catch (Exception e)
		{
			System.err.println("Datum servera nije dostupan: " + e.getMessage());
		}
		finally
		{
			if (em != null && em.isOpen())
			{
				em.close();
			}
		}
		return new java.sql.Timestamp(System.currentTimeMillis());
	}
}
