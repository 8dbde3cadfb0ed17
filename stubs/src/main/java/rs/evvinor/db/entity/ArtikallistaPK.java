package rs.evvinor.db.entity;

/** Stand-in for the host's ArtikallistaPK: the key of a list item (list, article). */

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ArtikallistaPK implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Column(name = "idLista")
	private Integer idLista;

	@Column(name = "sfrProizvod")
	private String sfrProizvod;

	public ArtikallistaPK()
	{
	}

	public ArtikallistaPK(Integer idLista, String sfrProizvod)
	{
		this.idLista = idLista;
		this.sfrProizvod = sfrProizvod;
	}

	public Integer getIdLista()
	{
		return idLista;
	}

	public void setIdLista(Integer idLista)
	{
		this.idLista = idLista;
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
		if (!(other instanceof ArtikallistaPK))
			return false;
		ArtikallistaPK o = (ArtikallistaPK) other;
		return Objects.equals(idLista, o.idLista) && Objects.equals(sfrProizvod, o.sfrProizvod);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(idLista, sfrProizvod);
	}

	@Override
	public String toString()
	{
		return idLista + "/" + sfrProizvod;
	}
}
