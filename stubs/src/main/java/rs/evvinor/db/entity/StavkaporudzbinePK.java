package rs.evvinor.db.entity;

/** Stand-in for the host's StavkaporudzbinePK: key of an order line, the invoice it was taken into (idDok, 0 while unsaved) and the line number. */
import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class StavkaporudzbinePK implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Column(name = "idDok")
	private Integer idDok;

	@Column(name = "rBroj")
	private int rBroj;

	public StavkaporudzbinePK()
	{
	}

	public StavkaporudzbinePK(Integer idDok, int rBroj)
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

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof StavkaporudzbinePK))
			return false;
		StavkaporudzbinePK pk = (StavkaporudzbinePK) o;
		return java.util.Objects.equals(idDok, pk.idDok) && rBroj == pk.rBroj;
	}

	@Override
	public int hashCode()
	{
		return java.util.Objects.hash(idDok, rBroj);
	}
}
