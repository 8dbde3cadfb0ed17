package rs.evvinor.util;

/**
 * Stand-in for the host's UserLockUtility: named locks shared by every computer through the
 * database table userlock (objekat, korisnik, vreme). A lock is the pair (owner, object), e.g. the
 * "fup" screen of user "pera"; it is held by the logged user who took it. Taking a lock that
 * another user holds throws UserLockException; the holder may take it again.
 */

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntityManager;

public class UserLockUtility
{
	/** Thrown when the lock is held by another user. */
	public static class UserLockException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public UserLockException(String poruka)
		{
			super(poruka);
		}
	}

	private static boolean tabelaPostoji = false;

	private static String getKorisnik()
	{
		if (PzApplication.getApplication() != null && PzApplication.getApplication().getSession().getLoggedUser() != null)
		{
			return PzApplication.getApplication().getSession().getLoggedUser().getPzusername();
		}
		return System.getProperty("user.name");
	}

	private static String kljuc(String vlasnik, String objekat)
	{
		return objekat + ":" + vlasnik;
	}

	private static synchronized void kreirajTabelu(EntityManager em)
	{
		if (tabelaPostoji)
		{
			return;
		}
		em.getTransaction().begin();
		em.createNativeQuery("CREATE TABLE IF NOT EXISTS userlock (objekat VARCHAR(255) NOT NULL PRIMARY KEY, "
				+ "korisnik VARCHAR(100) NOT NULL, vreme TIMESTAMP DEFAULT CURRENT_TIMESTAMP)").executeUpdate();
		em.getTransaction().commit();
		tabelaPostoji = true;
	}

	/**
	 * Takes the lock on objekat of user vlasnik for the logged user. Throws UserLockException when
	 * another user holds it.
	 */
	@SuppressWarnings("unchecked")
	public static void lockObject(String vlasnik, String objekat) throws Exception
	{
		String kljuc = kljuc(vlasnik, objekat);
		String korisnik = getKorisnik();
		EntityManager em = PzEntityManager.getEm();
		try
		{
			kreirajTabelu(em);
			em.getTransaction().begin();
			List<Object> drzi = em.createNativeQuery("SELECT korisnik FROM userlock WHERE objekat = ?1 FOR UPDATE")
					.setParameter(1, kljuc).getResultList();
			if (!drzi.isEmpty() && !korisnik.equals(drzi.get(0)))
			{
				em.getTransaction().rollback();
				throw new UserLockException("Objekat " + objekat + " korisnika " + vlasnik + " je zaključao korisnik " + drzi.get(0) + "!");
			}
			try
			{
				if (drzi.isEmpty())
				{
					em.createNativeQuery("INSERT INTO userlock (objekat, korisnik, vreme) VALUES (?1, ?2, CURRENT_TIMESTAMP)")
							.setParameter(1, kljuc).setParameter(2, korisnik).executeUpdate();
				}
				else
				{
					em.createNativeQuery("UPDATE userlock SET vreme = CURRENT_TIMESTAMP WHERE objekat = ?1")
							.setParameter(1, kljuc).executeUpdate();
				}
				em.getTransaction().commit();
			}
			catch (PersistenceException e)
			{
				// Another computer inserted the same lock at the same moment.
				throw new UserLockException("Objekat " + objekat + " korisnika " + vlasnik + " je upravo zaključan!");
			}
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

	/** Releases the lock on objekat of user vlasnik if the logged user holds it. */
	public static void unLockObject(String vlasnik, String objekat) throws Exception
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			kreirajTabelu(em);
			em.getTransaction().begin();
			em.createNativeQuery("DELETE FROM userlock WHERE objekat = ?1 AND korisnik = ?2")
					.setParameter(1, kljuc(vlasnik, objekat)).setParameter(2, getKorisnik()).executeUpdate();
			em.getTransaction().commit();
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
}
