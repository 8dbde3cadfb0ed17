package rs.evvinor.db.entity;

/** Stand-in for the host's RadnajedinicaPK: key of a working unit, branch (oznOgranak) first, then the unit code (oznRj). */

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class RadnajedinicaPK implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Column(name = "oznOgranak", length = 10)
	private String oznOgranak;

	@Column(name = "oznRj", length = 10)
	private String oznRj;

	public RadnajedinicaPK()
	{
	}

	public RadnajedinicaPK(String oznOgranak, String oznRj)
	{
		this.oznOgranak = oznOgranak;
		this.oznRj = oznRj;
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

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof RadnajedinicaPK))
			return false;
		RadnajedinicaPK pk = (RadnajedinicaPK) o;
		return java.util.Objects.equals(oznOgranak, pk.oznOgranak) && java.util.Objects.equals(oznRj, pk.oznRj);
	}

	@Override
	public int hashCode()
	{
		return java.util.Objects.hash(oznOgranak, oznRj);
	}

	@Override
	public String toString()
	{
		return oznOgranak + "/" + oznRj;
	}
}
