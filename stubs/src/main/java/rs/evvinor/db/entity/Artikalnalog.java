package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Artikalnalog: an article to issue on a warehouse order (table
 * artikalnalog, key oznNalogMagacinu + sfrProizvod + rBroj) with its quantity.
 */

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "artikalnalog")
public class Artikalnalog extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ArtikalnalogPK id = new ArtikalnalogPK();

	@ManyToOne
	@JoinColumn(name = "oznNalogMagacinu", referencedColumnName = "oznNalogMagacinu", insertable = false, updatable = false)
	private Nalogmagacinu nalogmagacinu;

	@ManyToOne
	@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod", insertable = false, updatable = false)
	private Artikal artikal;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "kolicina")
	private double kolicina;

	@Column(name = "napomena", length = 1000)
	private String napomena;

	public Artikalnalog()
	{
	}

	/** A row of the order for an invoice item: same article, name and quantity. */
	public Artikalnalog(Nalogmagacinu nalog, Artikalfaktura af)
	{
		this.id = new ArtikalnalogPK(nalog.getOznNalogMagacinu(), af.getId().getSfrProizvod(), af.getId().getrBroj());
		this.nalogmagacinu = nalog;
		this.artikal = af.getArtikal();
		this.naziv = af.getNaziv();
		this.kolicina = af.getKolicina();
	}

	public ArtikalnalogPK getId()
	{
		return id;
	}

	public void setId(ArtikalnalogPK id)
	{
		this.id = id;
	}

	public Nalogmagacinu getNalogmagacinu()
	{
		return nalogmagacinu;
	}

	public void setNalogmagacinu(Nalogmagacinu nalogmagacinu)
	{
		this.nalogmagacinu = nalogmagacinu;
	}

	public Artikal getArtikal()
	{
		return artikal;
	}

	public void setArtikal(Artikal artikal)
	{
		this.artikal = artikal;
	}

	public String getNaziv()
	{
		return naziv;
	}

	public void setNaziv(String naziv)
	{
		this.naziv = naziv;
	}

	public double getKolicina()
	{
		return kolicina;
	}

	public void setKolicina(double kolicina)
	{
		this.kolicina = kolicina;
	}

	public String getNapomena()
	{
		return napomena;
	}

	public void setNapomena(String napomena)
	{
		this.napomena = napomena;
	}
}
