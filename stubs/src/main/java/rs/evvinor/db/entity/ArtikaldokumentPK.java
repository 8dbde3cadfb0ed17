package rs.evvinor.db.entity;

/** Stand-in key of Artikaldokument: document id, article code and row number. */

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ArtikaldokumentPK implements Serializable, rs.evvinor.db.PzArtikalDokument.Kljuc
{
	private static final long serialVersionUID = 1L;

	@Column(name = "idDok")
	private Integer idDok;

	@Column(name = "sfrProizvod", length = 50)
	private String sfrProizvod;

	@Column(name = "rBroj")
	private int rBroj;

	public ArtikaldokumentPK()
	{
	}

	public ArtikaldokumentPK(Integer idDok, String sfrProizvod, int rBroj)
	{
		this.idDok = idDok;
		this.sfrProizvod = sfrProizvod;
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

	public String getSfrProizvod()
	{
		return sfrProizvod;
	}

	public int getrBroj()
	{
		return rBroj;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof ArtikaldokumentPK))
		{
			return false;
		}
		ArtikaldokumentPK k = (ArtikaldokumentPK) o;
		return Objects.equals(idDok, k.idDok) && Objects.equals(sfrProizvod, k.sfrProizvod) && rBroj == k.rBroj;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(idDok, sfrProizvod, rBroj);
	}
}
