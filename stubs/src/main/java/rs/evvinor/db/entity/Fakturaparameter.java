package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Fakturaparameter: a named value stored with an invoice (table
 * fakturaparameter, key idDok + name), e.g. NAPOMENA or the DOD_TROS_* extra cost.
 */

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "fakturaparameter")
public class Fakturaparameter extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private FakturaparameterPK id = new FakturaparameterPK();

	@ManyToOne
	@JoinColumn(name = "idDok", referencedColumnName = "idDok", insertable = false, updatable = false)
	private Faktura faktura;

	@Column(name = "value", length = 4000)
	private String value;

	@Column(name = "opis")
	private String opis;

	public Fakturaparameter()
	{
	}

	public Fakturaparameter(Integer idDok, String name, String value, String opis)
	{
		this.id = new FakturaparameterPK(idDok, name);
		this.value = value;
		this.opis = opis;
	}

	public FakturaparameterPK getId()
	{
		return id;
	}

	public void setId(FakturaparameterPK id)
	{
		this.id = id;
	}

	public Faktura getFaktura()
	{
		return faktura;
	}

	public void setFaktura(Faktura faktura)
	{
		this.faktura = faktura;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	/** The parameter's description (same as opis). */
	public void setDescription(String description)
	{
		this.opis = description;
	}

	public String getOpis()
	{
		return opis;
	}

	public void setOpis(String opis)
	{
		this.opis = opis;
	}
}
