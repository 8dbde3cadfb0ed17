package rs.evvinor.db.entity;

/** Stand-in for the host's ArtikalnalogPK: the key of a warehouse order item (order mark, article, ordinal). */

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ArtikalnalogPK implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Column(name = "oznNalogMagacinu")
	private String oznNalogMagacinu;

	@Column(name = "sfrProizvod")
	private String sfrProizvod;

	@Column(name = "rBroj")
	private int rBroj;

	public ArtikalnalogPK()
	{
	}

	public ArtikalnalogPK(String oznNalogMagacinu, String sfrProizvod, int rBroj)
	{
		this.oznNalogMagacinu = oznNalogMagacinu;
		this.sfrProizvod = sfrProizvod;
		this.rBroj = rBroj;
	}

	public String getOznNalogMagacinu()
	{
		return oznNalogMagacinu;
	}

	public void setOznNalogMagacinu(String oznNalogMagacinu)
	{
		this.oznNalogMagacinu = oznNalogMagacinu;
	}

	public String getSfrProizvod()
	{
		return sfrProizvod;
	}

	public void setSfrProizvod(String sfrProizvod)
	{
		this.sfrProizvod = sfrProizvod;
	}

	public int getrBroj()
	{
		return rBroj;
	}

	public void setrBroj(int rBroj)
	{
		this.rBroj = rBroj;
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof ArtikalnalogPK))
			return false;
		ArtikalnalogPK o = (ArtikalnalogPK) other;
		return Objects.equals(oznNalogMagacinu, o.oznNalogMagacinu) && Objects.equals(sfrProizvod, o.sfrProizvod) && rBroj == o.rBroj;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(oznNalogMagacinu, sfrProizvod, rBroj);
	}

	@Override
	public String toString()
	{
		return oznNalogMagacinu + "/" + sfrProizvod + "/" + rBroj;
	}
}
