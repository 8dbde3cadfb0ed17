package rs.evvinor.db.entity;

/** Stand-in for the host's KoplacaPK: the key of a courier payment row (warehouse order, courier). */

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class KoplacaPK implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Column(name = "oznNalogMagacinu")
	private String oznNalogMagacinu;

	@Column(name = "oznBP")
	private Integer oznBP;

	public KoplacaPK()
	{
	}

	public KoplacaPK(String oznNalogMagacinu, Integer oznBP)
	{
		this.oznNalogMagacinu = oznNalogMagacinu;
		this.oznBP = oznBP;
	}

	public String getOznNalogMagacinu()
	{
		return oznNalogMagacinu;
	}

	public void setOznNalogMagacinu(String oznNalogMagacinu)
	{
		this.oznNalogMagacinu = oznNalogMagacinu;
	}

	public Integer getOznBP()
	{
		return oznBP;
	}

	public void setOznBP(Integer oznBP)
	{
		this.oznBP = oznBP;
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof KoplacaPK))
			return false;
		KoplacaPK o = (KoplacaPK) other;
		return Objects.equals(oznNalogMagacinu, o.oznNalogMagacinu) && Objects.equals(oznBP, o.oznBP);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(oznNalogMagacinu, oznBP);
	}

	@Override
	public String toString()
	{
		return oznNalogMagacinu + "/" + oznBP;
	}
}
