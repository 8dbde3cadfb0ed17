package rs.evvinor.db.entity;

/** Stand-in for the host's SfutaksaPK: key of a tax of a service invoice item, the item (idDok, rBroj) plus the tariff group (oznTarGr). */
import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class SfutaksaPK implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Column(name = "idDok")
	private Integer idDok;

	@Column(name = "rBroj")
	private int rBroj;

	@Column(name = "oznTarGr", length = 10)
	private String oznTarGr;

	public SfutaksaPK()
	{
	}

	public SfutaksaPK(Integer idDok, int rBroj, String oznTarGr)
	{
		this.idDok = idDok;
		this.rBroj = rBroj;
		this.oznTarGr = oznTarGr;
	}

	public Integer getIdDok()
	{
		return idDok;
	}

	public void setIdDok(Integer idDok)
	{
		this.idDok = idDok;
	}

	public int getrBroj()
	{
		return rBroj;
	}

	public void setrBroj(int rBroj)
	{
		this.rBroj = rBroj;
	}

	public String getOznTarGr()
	{
		return oznTarGr;
	}

	public void setOznTarGr(String oznTarGr)
	{
		this.oznTarGr = oznTarGr;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof SfutaksaPK))
			return false;
		SfutaksaPK pk = (SfutaksaPK) o;
		return java.util.Objects.equals(idDok, pk.idDok) && rBroj == pk.rBroj && java.util.Objects.equals(oznTarGr, pk.oznTarGr);
	}

	@Override
	public int hashCode()
	{
		return java.util.Objects.hash(idDok, rBroj, oznTarGr);
	}
}
