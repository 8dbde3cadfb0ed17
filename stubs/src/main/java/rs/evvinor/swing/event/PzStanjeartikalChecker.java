package rs.evvinor.swing.event;

/**
 * Stand-in for the host's PzStanjeartikalChecker: the entity checker of an article code field
 * that finds the article's stock row (Stanjeartikal) in the given working unit.
 */
import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.swing.fields.PzField;

public class PzStanjeartikalChecker implements PzEntityChecker
{
	private final PzField poljeSifre;
	private final Radnajedinica radnajedinica;

	public PzStanjeartikalChecker(PzField poljeSifre, Radnajedinica radnajedinica)
	{
		this.poljeSifre = poljeSifre;
		this.radnajedinica = radnajedinica;
	}

	@Override
	public PzEntity getEntity()
	{
		Object sifra = poljeSifre.getVal();
		if (sifra == null || sifra.toString().trim().isEmpty() || radnajedinica == null)
			return null;
		EntityManager em = PzEntityManager.getEm();
		try
		{
			return em.find(Stanjeartikal.class, new StanjeartikalPK(sifra.toString().trim(), radnajedinica));
		}
		finally
		{
			em.close();
		}
	}
}
