package rs.evvinor.core;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManager;

/**
 * Stand-in host's seed data: when the database has no firm yet, the statements of
 * rs/evvinor/core/pocetni-podaci.sql (a firm with its bank account, an ogranak with units of every
 * type, users, customers, articles with stock and tariff groups, EUR with a rate, the counters) are
 * run once, after EclipseLink has made the schema from the entities.
 */
public class PocetniPodaci
{
	public static final String SKRIPTA = "rs/evvinor/core/pocetni-podaci.sql";

	public static void napuniAkoJePrazno()
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			Number firme = (Number) em.createNativeQuery("SELECT COUNT(*) FROM firma").getSingleResult();
			if (firme.intValue() > 0)
				return;
			String sql;
			try (InputStream in = PocetniPodaci.class.getClassLoader().getResourceAsStream(SKRIPTA))
			{
				sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			em.getTransaction().begin();
			for (String naredba : sql.split(";\\s*\\n"))
			{
				String n = naredba.replaceAll("(?m)^--.*$", "").trim();
				if (!n.isEmpty())
					em.createNativeQuery(n).executeUpdate();
			}
			em.getTransaction().commit();
		} catch (Exception e)
		{
			throw new IllegalStateException("Početni podaci nisu upisani", e);
		} finally
		{
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}
}
