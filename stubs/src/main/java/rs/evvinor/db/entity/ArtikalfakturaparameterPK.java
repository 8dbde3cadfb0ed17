package rs.evvinor.db.entity;

/** Stand-in for the host's ArtikalfakturaparameterPK: the key of an invoice item's parameter: the item's key plus the parameter name. */

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ArtikalfakturaparameterPK implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Column(name = "idDok")
	private Integer idDok;

	@Column(name = "sfrProizvod")
	private String sfrProizvod;

	@Column(name = "rBroj")
	private int rBroj;

	@Column(name = "name")
	private String name;

	public ArtikalfakturaparameterPK()
	{
	}

	public ArtikalfakturaparameterPK(Integer idDok, String sfrProizvod, int rBroj, String name)
	{
		this.idDok = idDok;
		this.sfrProizvod = sfrProizvod;
		this.rBroj = rBroj;
		this.name = name;
	}

	/** The key of parameter name of the given invoice item. */
	public ArtikalfakturaparameterPK(Artikalfaktura af, String name)
	{
		this(af.getId().getIdDok(), af.getId().getSfrProizvod(), af.getId().getrBroj(), name);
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
		if (!(other instanceof ArtikalfakturaparameterPK))
			return false;
		ArtikalfakturaparameterPK o = (ArtikalfakturaparameterPK) other;
		return Objects.equals(idDok, o.idDok) && Objects.equals(sfrProizvod, o.sfrProizvod) && rBroj == o.rBroj && Objects.equals(name, o.name);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(idDok, sfrProizvod, rBroj, name);
	}

	@Override
	public String toString()
	{
		return idDok + "/" + sfrProizvod + "/" + rBroj + "/" + name;
	}
}
