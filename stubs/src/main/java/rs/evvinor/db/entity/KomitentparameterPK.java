package rs.evvinor.db.entity;

/** Stand-in for the host's KomitentparameterPK: key of a partner's parameter, the partner code plus the parameter name. */
import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class KomitentparameterPK implements Serializable
{
	private static final long serialVersionUID = 1L;

	@Column(name = "sfrKomitent", length = 20)
	private String sfrKomitent;

	@Column(name = "idParameter", length = 50)
	private String idParameter;

	public KomitentparameterPK()
	{
	}

	public KomitentparameterPK(String sfrKomitent, String idParameter)
	{
		this.sfrKomitent = sfrKomitent;
		this.idParameter = idParameter;
	}

	public String getSfrKomitent()
	{
		return sfrKomitent;
	}

	public void setSfrKomitent(String sfrKomitent)
	{
		this.sfrKomitent = sfrKomitent;
	}

	public String getIdParameter()
	{
		return idParameter;
	}

	public void setIdParameter(String idParameter)
	{
		this.idParameter = idParameter;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof KomitentparameterPK))
			return false;
		KomitentparameterPK pk = (KomitentparameterPK) o;
		return java.util.Objects.equals(sfrKomitent, pk.sfrKomitent) && java.util.Objects.equals(idParameter, pk.idParameter);
	}

	@Override
	public int hashCode()
	{
		return java.util.Objects.hash(sfrKomitent, idParameter);
	}
}
