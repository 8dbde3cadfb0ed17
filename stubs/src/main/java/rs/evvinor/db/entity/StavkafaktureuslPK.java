package rs.evvinor.db.entity;

/** Stand-in for the host's StavkafaktureuslPK: the key of a service invoice item (document, ordinal); also used by Uslugafaktura. */

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class StavkafaktureuslPK implements Serializable, rs.evvinor.db.PzArtikalDokument.Kljuc
{
	private static final long serialVersionUID = 1L;

	@Column(name = "idDok")
	private Integer idDok;

	@Column(name = "rBroj")
	private int rBroj;

	/** Code of the item's service; not part of the key, set by Stavkafaktureusl.setUsluga. */
	@javax.persistence.Transient
	private String sfrProizvod;

	public StavkafaktureuslPK()
	{
	}

	public StavkafaktureuslPK(Integer idDok, int rBroj)
	{
		this.idDok = idDok;
		this.rBroj = rBroj;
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

	public String getSfrProizvod()
	{
		return sfrProizvod;
	}

	public void setSfrProizvod(String sfrProizvod)
	{
		this.sfrProizvod = sfrProizvod;
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof StavkafaktureuslPK))
			return false;
		StavkafaktureuslPK o = (StavkafaktureuslPK) other;
		return Objects.equals(idDok, o.idDok) && rBroj == o.rBroj;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(idDok, rBroj);
	}

	@Override
	public String toString()
	{
		return idDok + "/" + rBroj;
	}
}
