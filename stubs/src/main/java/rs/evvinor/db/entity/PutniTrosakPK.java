package rs.evvinor.db.entity;

/** Stand-in for the host's PutniTrosakPK: the key of a travel cost row (document, index). */

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class PutniTrosakPK implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Column(name = "iddok")
	private Integer iddok;

	@Column(name = "idPutniTrosak")
	private int idPutniTrosak;

	public PutniTrosakPK()
	{
	}

	public PutniTrosakPK(Integer iddok, int idPutniTrosak)
	{
		this.iddok = iddok;
		this.idPutniTrosak = idPutniTrosak;
	}

	public Integer getIddok()
	{
		return iddok;
	}

	public void setIddok(Integer iddok)
	{
		this.iddok = iddok;
	}

	public int getIdPutniTrosak()
	{
		return idPutniTrosak;
	}

	public void setIdPutniTrosak(int idPutniTrosak)
	{
		this.idPutniTrosak = idPutniTrosak;
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof PutniTrosakPK))
			return false;
		PutniTrosakPK o = (PutniTrosakPK) other;
		return Objects.equals(iddok, o.iddok) && idPutniTrosak == o.idPutniTrosak;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(iddok, idPutniTrosak);
	}

	@Override
	public String toString()
	{
		return iddok + "/" + idPutniTrosak;
	}
}
