package rs.evvinor.db.entity;

/** Stand-in for the host's ArtikalopstidokumentPK: the key of an item row (document, article, ordinal); also used by Artikalfaktura and Artikalnivelacija. */

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ArtikalopstidokumentPK implements Serializable, rs.evvinor.db.PzArtikalDokument.Kljuc
{
	private static final long serialVersionUID = 1L;

	@Column(name = "idDok")
	private Integer idDok;

	@Column(name = "sfrProizvod")
	private String sfrProizvod;

	@Column(name = "rBroj")
	private int rBroj;

	public ArtikalopstidokumentPK()
	{
	}

	public ArtikalopstidokumentPK(Integer idDok, String sfrProizvod, int rBroj)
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
		if (!(other instanceof ArtikalopstidokumentPK))
			return false;
		ArtikalopstidokumentPK o = (ArtikalopstidokumentPK) other;
		return Objects.equals(idDok, o.idDok) && Objects.equals(sfrProizvod, o.sfrProizvod) && rBroj == o.rBroj;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(idDok, sfrProizvod, rBroj);
	}

	@Override
	public String toString()
	{
		return idDok + "/" + sfrProizvod + "/" + rBroj;
	}
}
