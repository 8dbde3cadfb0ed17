package rs.evvinor.db.entity;

/** Stand-in for the host's StanjePK: key of a stock row (Stanje), the article code plus the working unit (oznOgranak, oznRj). */

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Transient;

@Embeddable
public class StanjePK implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Column(name = "sfrProizvod", length = 30)
	private String sfrProizvod;

	@Column(name = "oznOgranak", length = 10)
	private String oznOgranak;

	@Column(name = "oznRj", length = 10)
	private String oznRj;

	/** The unit the key was built from, if any; lets a new row carry its unit before it is read back. */
	@Transient
	private transient Radnajedinica radnajedinica;

	public StanjePK()
	{
	}

	public StanjePK(String sfrProizvod, String oznOgranak, String oznRj)
	{
		this.sfrProizvod = sfrProizvod;
		this.oznOgranak = oznOgranak;
		this.oznRj = oznRj;
	}

	/** Key of the article in the given unit; a null unit gives a key that finds nothing. */
	public StanjePK(String sfrProizvod, Radnajedinica rj)
	{
		this.sfrProizvod = sfrProizvod;
		if (rj != null && rj.getId() != null)
		{
			this.oznOgranak = rj.getId().getOznOgranak();
			this.oznRj = rj.getId().getOznRj();
			this.radnajedinica = rj;
		}
	}

	public String getSfrProizvod()
	{
		return sfrProizvod;
	}

	public void setSfrProizvod(String sfrProizvod)
	{
		this.sfrProizvod = sfrProizvod;
	}

	public String getOznOgranak()
	{
		return oznOgranak;
	}

	public void setOznOgranak(String oznOgranak)
	{
		this.oznOgranak = oznOgranak;
	}

	public String getOznRj()
	{
		return oznRj;
	}

	public void setOznRj(String oznRj)
	{
		this.oznRj = oznRj;
	}

	Radnajedinica getRadnajedinica()
	{
		return radnajedinica;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof StanjePK))
			return false;
		StanjePK pk = (StanjePK) o;
		return java.util.Objects.equals(sfrProizvod, pk.sfrProizvod) && java.util.Objects.equals(oznOgranak, pk.oznOgranak)
			&& java.util.Objects.equals(oznRj, pk.oznRj);
	}

	@Override
	public int hashCode()
	{
		return java.util.Objects.hash(sfrProizvod, oznOgranak, oznRj);
	}

	@Override
	public String toString()
	{
		return sfrProizvod + "@" + oznOgranak + "/" + oznRj;
	}
}
