package rs.evvinor.db;

/**
 * Stand-in for the host's PzEntityManagerFactory: one EntityManagerFactory for the persistence unit
 * "prodaja", made on first use. The connection comes from the system properties prodaja.db.url,
 * prodaja.db.user and prodaja.db.password (defaults: local MariaDB database prodaja).
 */

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class PzEntityManagerFactory
{
	public static final String PERSISTENCE_UNIT = "prodaja";

	private static PzEntityManagerFactory instance;

	private final EntityManagerFactory emf;

	private PzEntityManagerFactory()
	{
		Map<String, Object> svojstva = new HashMap<String, Object>();
		svojstva.put("javax.persistence.jdbc.url", System.getProperty("prodaja.db.url", "jdbc:mariadb://localhost:3306/prodaja"));
		svojstva.put("javax.persistence.jdbc.user", System.getProperty("prodaja.db.user", "prodaja"));
		svojstva.put("javax.persistence.jdbc.password", System.getProperty("prodaja.db.password", "prodaja"));
		svojstva.put("javax.persistence.jdbc.driver", "org.mariadb.jdbc.Driver");
		svojstva.put("eclipselink.ddl-generation", "create-or-extend-tables");
		svojstva.put("eclipselink.weaving", "false");
		emf = Persistence.createEntityManagerFactory(PERSISTENCE_UNIT, svojstva);
		// Without weaving the entities cannot be fetched in part: a query's fetch group (the
		// eclipselink.fetch-group hint) is dropped, so the whole rows are read.
		org.eclipse.persistence.jpa.JpaHelper.getServerSession(emf).getEventManager().addListener(new org.eclipse.persistence.sessions.SessionEventAdapter()
		{
			@Override
			public void preExecuteQuery(org.eclipse.persistence.sessions.SessionEvent e)
			{
				if (e.getQuery() instanceof org.eclipse.persistence.queries.ObjectLevelReadQuery)
					((org.eclipse.persistence.queries.ObjectLevelReadQuery) e.getQuery()).setFetchGroup(null);
			}
		});
	}

	public static synchronized PzEntityManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new PzEntityManagerFactory();
		}
		return instance;
	}

	/** A new EntityManager; the caller closes it. */
	public EntityManager createEm()
	{
		return emf.createEntityManager();
	}

	public EntityManagerFactory getEmf()
	{
		return emf;
	}
}
