package rs.evvinor.db.entity;

/**
 * Stand-in for the host's StanjeartikalPK: key of an article's stock view row (Stanjeartikal). The
 * view row is the stock row, so its key is the stock row's key (StanjePK) under the name the view's
 * callers build it by; Stanjeartikal's embedded id is a StanjePK.
 */

public class StanjeartikalPK extends StanjePK
{
	private static final long serialVersionUID = 1L;

	public StanjeartikalPK()
	{
	}

	public StanjeartikalPK(String sfrProizvod, String oznOgranak, String oznRj)
	{
		super(sfrProizvod, oznOgranak, oznRj);
	}

	/** Key of the article in the given unit; a null unit gives a key that finds nothing. */
	public StanjeartikalPK(String sfrProizvod, Radnajedinica rj)
	{
		super(sfrProizvod, rj);
	}
}
