package rs.evvinor.db;

/**
 * Stand-in for the host's PzEntityManager: static shortcuts over JPA. getEm() gives a new
 * EntityManager on every call (the caller closes it); the forms without an EntityManager run in
 * their own EntityManager and transaction. Lists come back as Vector.
 */

import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;

public class PzEntityManager
{
	/** Flags for PzDokumentManager.arhivirajStorno: how the storno changes the stock quantity. */
	public static final int KOLICINE_NEPROMENJENE = 0;
	public static final int KOLICINE_UVECANJE = 1;

	/** Flags for PzDokumentManager.arhivirajStorno: which stock quantity is changed. */
	public static final int KOLICINA_UKUPNA = 0;
	public static final int KOLICINA_ALOCIRANA = 1;

	public static EntityManager getEm()
	{
		return PzEntityManagerFactory.getInstance().createEm();
	}

	public static <T> T find(Class<T> klasa, Object id)
	{
		EntityManager em = getEm();
		try
		{
			return find(klasa, id, em);
		}
		finally
		{
			em.close();
		}
	}

	/** Like EntityManager.find, but a key given as text for a numeric id (or the reverse) is converted. */
	public static <T> T find(Class<T> klasa, Object id, EntityManager em)
	{
		Object kljuc = id == null ? null : prilagodiId(klasa, id, em);
		if (kljuc == null)
		{
			return null;
		}
		return em.find(klasa, kljuc);
	}

	public static <T> T findEntity(Class<T> klasa, Object id)
	{
		return find(klasa, id);
	}

	/** Runs a JPQL query and returns its result list. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List getList(String upit)
	{
		EntityManager em = getEm();
		try
		{
			return new Vector(em.createQuery(upit).getResultList());
		}
		finally
		{
			em.close();
		}
	}

	/** Runs a JPQL query that selects entities. */
	@SuppressWarnings("unchecked")
	public static List<PzEntity> select(String upit)
	{
		return getList(upit);
	}

	/** Every row of the entity. */
	@SuppressWarnings("unchecked")
	public static <T> List<T> selectAll(Class<T> klasa)
	{
		EntityManager em = getEm();
		try
		{
			String ime = em.getMetamodel().entity(klasa).getName();
			return new Vector<T>(em.createQuery("SELECT e FROM " + ime + " e").getResultList());
		}
		finally
		{
			em.close();
		}
	}

	/** Persists a new entity in its own transaction. */
	public static <T> T insert(T entitet)
	{
		EntityManager em = getEm();
		try
		{
			em.getTransaction().begin();
			em.persist(entitet);
			em.getTransaction().commit();
			return entitet;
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

	/** Merges the entity in its own transaction and returns the stored state. */
	public static <T> T update(T entitet)
	{
		EntityManager em = getEm();
		try
		{
			em.getTransaction().begin();
			T rez = em.merge(entitet);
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

	/** Merges the entity in the caller's EntityManager (and transaction). */
	public static <T> T update(T entitet, EntityManager em)
	{
		return em.merge(entitet);
	}

	/** Removes the row of the entity with this id in the caller's EntityManager; a missing row is ignored. */
	public static void delete(Class<?> klasa, Object id, EntityManager em)
	{
		Object entitet = find(klasa, id, em);
		if (entitet != null)
		{
			em.remove(entitet);
		}
	}

	/** The id converted to the entity's id type; null when text cannot be a number. */
	private static Object prilagodiId(Class<?> klasa, Object id, EntityManager em)
	{
		try
		{
			Class<?> tip = em.getMetamodel().entity(klasa).getIdType().getJavaType();
			if (tip.isInstance(id))
			{
				return id;
			}
			String tekst = id.toString().trim();
			if (tip == Integer.class || tip == int.class)
			{
				return Integer.valueOf(tekst);
			}
			if (tip == Long.class || tip == long.class)
			{
				return Long.valueOf(tekst);
			}
			if (tip == Short.class || tip == short.class)
			{
				return Short.valueOf(tekst);
			}
			if (tip == String.class)
			{
				return tekst;
			}
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		catch (RuntimeException e)
		{
			// leave the id as given; em.find reports a wrong type itself
		}
		return id;
	}
}
