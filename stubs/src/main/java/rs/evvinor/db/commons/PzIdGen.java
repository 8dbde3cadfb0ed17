package rs.evvinor.db.commons;

/**
 * Stand-in for the host's PzIdGen: named id counters in table id_gen. getNextId raises the
 * counter by the step and returns its row, whose idVal is the new id (a missing counter starts at
 * 0, so the first id equals the step).
 */

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Id_gen;

public class PzIdGen
{
	public static Id_gen getNextId(String ime, int korak)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			Id_gen rez = getNextId(ime, korak, em);
			em.getTransaction().commit();
			return rez;
		}
		finally
		{
			if (em.getTransaction().isActive())
			{
				em.getTransaction().rollback();
			}
			em.close();
		}
	}

	public static Id_gen getNextId(String ime, int korak, EntityManager em)
	{
		Id_gen brojac = em.find(Id_gen.class, ime);
		if (brojac == null)
		{
			brojac = new Id_gen(ime, korak);
			em.persist(brojac);
		}
		else
		{
			brojac.setIdVal(brojac.getIdVal() + korak);
		}
		return brojac;
	}
}
