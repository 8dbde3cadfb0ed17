package rs.evvinor.db.commons;

/** Stand-in for the host's PzFirma: the company that uses the program, the (first) row of table firma. */

import java.util.List;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Firma;

public class PzFirma
{
	/** The company's data, or null when none is entered. */
	public static Firma getFirma()
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			List<Firma> firme = em.createQuery("SELECT f FROM Firma f", Firma.class).setMaxResults(1).getResultList();
			return firme.isEmpty() ? null : firme.get(0);
		}
		finally
		{
			em.close();
		}
	}
}
