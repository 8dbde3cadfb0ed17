package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Artikalfakturaparameter: a named value stored with an invoice item
 * (table artikalfakturaparameter, key = the item's key + name), e.g. NAPOMENA or a discount.
 */

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "artikalfakturaparameter")
public class Artikalfakturaparameter extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ArtikalfakturaparameterPK id = new ArtikalfakturaparameterPK();

	@ManyToOne
	@JoinColumns({
		@JoinColumn(name = "idDok", referencedColumnName = "idDok", insertable = false, updatable = false),
		@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod", insertable = false, updatable = false),
		@JoinColumn(name = "rBroj", referencedColumnName = "rBroj", insertable = false, updatable = false) })
	private Artikalfaktura artikalfaktura;

	@Column(name = "value", length = 4000)
	private String value;

	@Column(name = "opis")
	private String opis;

	public Artikalfakturaparameter()
	{
	}

	/** A parameter of the given name for the invoice item. */
	public Artikalfakturaparameter(Artikalfaktura af, String name, String value, String opis)
	{
		this.id = new ArtikalfakturaparameterPK(af, name);
		this.artikalfaktura = af;
		this.value = value;
		this.opis = opis;
	}

	public ArtikalfakturaparameterPK getId()
	{
		return id;
	}

	public void setId(ArtikalfakturaparameterPK id)
	{
		this.id = id;
	}

	public Artikalfaktura getArtikalfaktura()
	{
		return artikalfaktura;
	}

	/** Links the parameter to the item and takes over the item's key. */
	public void setArtikalfaktura(Artikalfaktura af)
	{
		this.artikalfaktura = af;
		if (af != null)
		{
			id.setIdDok(af.getId().getIdDok());
			id.setSfrProizvod(af.getId().getSfrProizvod());
			id.setrBroj(af.getId().getrBroj());
		}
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
