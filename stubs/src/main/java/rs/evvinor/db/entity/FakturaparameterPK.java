package rs.evvinor.db.entity;

/** Stand-in for the host's FakturaparameterPK: the key of an invoice parameter (document, parameter name). */

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class FakturaparameterPK implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Column(name = "idDok")
	private Integer idDok;

	@Column(name = "name")
	private String name;

	public FakturaparameterPK()
	{
	}

	public FakturaparameterPK(Integer idDok, String name)
	{
		this.idDok = idDok;
		this.name = name;
	}

	public Integer getIdDok()
	{
		return idDok;
	}

	public void setIdDok(Integer idDok)
	{
		this.idDok = idDok;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof FakturaparameterPK))
			return false;
		FakturaparameterPK o = (FakturaparameterPK) other;
		return Objects.equals(idDok, o.idDok) && Objects.equals(name, o.name);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(idDok, name);
	}

	@Override
	public String toString()
	{
		return idDok + "/" + name;
	}
}
