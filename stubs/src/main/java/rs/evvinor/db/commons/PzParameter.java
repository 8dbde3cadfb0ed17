package rs.evvinor.db.commons;

/**
 * Stand-in for the host's PzParameter: reads and writes the settings kept as Parameter rows
 * (table parameter, one row per name); a missing row gives the default.
 */

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Parameter;

public class PzParameter
{
	/** The stored value, or null when there is no such parameter. */
	public static String getParameterValue(String ime)
	{
		return getParameterValue(ime, null);
	}

	public static String getParameterValue(String ime, String podrazumevano)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			return getParameterValue(ime, podrazumevano, em);
		}
		finally
		{
			em.close();
		}
	}

	public static String getParameterValue(String ime, String podrazumevano, EntityManager em)
	{
		Parameter p = em.find(Parameter.class, ime);
		if (p == null || p.getValue() == null)
		{
			return podrazumevano;
		}
		return p.getValue();
	}

	/** "true" (any case) is true, any other stored value false; a missing parameter gives the default. */
	public static boolean getBoolean(String ime, boolean podrazumevano)
	{
		String v = getParameterValue(ime, null);
		return v == null ? podrazumevano : Boolean.parseBoolean(v.trim());
	}

	public static Boolean getBoolean(String ime, Boolean podrazumevano)
	{
		String v = getParameterValue(ime, null);
		return v == null ? podrazumevano : Boolean.valueOf(v.trim());
	}

	/** Stores the value under the name in the caller's EntityManager, adding the row when it is missing. */
	public static void setParameter(String ime, String vrednost, EntityManager em)
	{
		Parameter p = em.find(Parameter.class, ime);
		if (p == null)
		{
			p = new Parameter();
			p.setName(ime);
			p.setValue(vrednost);
			em.persist(p);
		}
		else
		{
			p.setValue(vrednost);
		}
	}
}
