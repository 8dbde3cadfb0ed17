/*
 * Equality and hashing compare both the document id and the kind, nulls included, so equal pairs
 * match as map or set keys.
 */
package rs.evvinor.db.entity;

/** Stand-in for the host's DokumentpotvrdaPK: the key of a document confirmation (document, kind of confirmation). */

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class DokumentpotvrdaPK implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Column(name = "idDok")
	private Integer idDok;

	@Column(name = "vrsta")
	private String vrsta;

	public DokumentpotvrdaPK()
	{
	}

	public DokumentpotvrdaPK(Integer idDok, String vrsta)
	{
		this.idDok = idDok;
		this.vrsta = vrsta;
	}

	public Integer getIdDok()
	{
		return idDok;
	}

	public void setIdDok(Integer idDok)
	{
		this.idDok = idDok;
	}

	public String getVrsta()
	{
		return vrsta;
	}

	public void setVrsta(String vrsta)
	{
		this.vrsta = vrsta;
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof DokumentpotvrdaPK))
			return false;
		DokumentpotvrdaPK o = (DokumentpotvrdaPK) other;
		return Objects.equals(idDok, o.idDok) && Objects.equals(vrsta, o.vrsta);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(idDok, vrsta);
	}

	@Override
	public String toString()
	{
		return idDok + "/" + vrsta;
	}
}
