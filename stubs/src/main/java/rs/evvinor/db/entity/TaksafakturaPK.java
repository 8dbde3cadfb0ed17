package rs.evvinor.db.entity;

/** Stand-in for the host's TaksafakturaPK: the key of a tax row (document, tariff group, kind); also used by Dtaksa. */

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class TaksafakturaPK implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Column(name = "idDok")
	private Integer idDok;

	@Column(name = "oznTarGr")
	private String oznTarGr;

	@Column(name = "tip")
	private String tip;

	public TaksafakturaPK()
	{
	}

	public TaksafakturaPK(Integer idDok, String oznTarGr, String tip)
	{
		this.idDok = idDok;
		this.oznTarGr = oznTarGr;
		this.tip = tip;
	}

	public Integer getIdDok()
	{
		return idDok;
	}

	public void setIdDok(Integer idDok)
	{
		this.idDok = idDok;
	}

	public String getOznTarGr()
	{
		return oznTarGr;
	}

	public void setOznTarGr(String oznTarGr)
	{
		this.oznTarGr = oznTarGr;
	}

	public String getTip()
	{
		return tip;
	}

	public void setTip(String tip)
	{
		this.tip = tip;
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof TaksafakturaPK))
			return false;
		TaksafakturaPK o = (TaksafakturaPK) other;
		return Objects.equals(idDok, o.idDok) && Objects.equals(oznTarGr, o.oznTarGr) && Objects.equals(tip, o.tip);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(idDok, oznTarGr, tip);
	}

	@Override
	public String toString()
	{
		return idDok + "/" + oznTarGr + "/" + tip;
	}
}
