package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Uslugafaktura: a service (work) row of a service workshop invoice
 * (table uslugafaktura, key idDok + rBroj) with the service, name, price and quantity.
 */

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "uslugafaktura")
public class Uslugafaktura extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private StavkafaktureuslPK id = new StavkafaktureuslPK();

	@ManyToOne
	@JoinColumn(name = "idDok", referencedColumnName = "idDok", insertable = false, updatable = false)
	private Fakturaservisa fakturaservisa;

	@Column(name = "sfrProizvod")
	private String sfrProizvod;

	@ManyToOne
	@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod", insertable = false, updatable = false)
	private Usluga usluga;

	@Column(name = "naziv", length = 1000)
	private String naziv;

	@Column(name = "cena")
	private double cena;

	@Column(name = "kolicina")
	private double kolicina;

	public Uslugafaktura()
	{
	}

	/** Fills a new row of the service on the invoice, with the next ordinal and the service's name. */
	public void init(Usluga u, Fakturaservisa f)
	{
		this.fakturaservisa = f;
		this.id = new StavkafaktureuslPK(f.getIdDok(), f.getNextRBrojUsluge());
		this.usluga = u;
		this.sfrProizvod = u.getSfrProizvod();
		this.naziv = u.getNaziv();
	}

	/** Price x quantity. */
	public BigDecimal getVrednost()
	{
		return BigDecimal.valueOf(cena).multiply(BigDecimal.valueOf(kolicina));
	}

	/** The service's PDV rate as a fraction (20% gives 0.20). */
	public BigDecimal getStopaPdv()
	{
		return usluga == null ? BigDecimal.ZERO : BigDecimal.valueOf(usluga.getStopa("PDV")).movePointLeft(2);
	}

	public StavkafaktureuslPK getId()
	{
		return id;
	}

	public void setId(StavkafaktureuslPK id)
	{
		this.id = id;
	}

	public Fakturaservisa getFakturaservisa()
	{
		return fakturaservisa;
	}

	public void setFakturaservisa(Fakturaservisa fakturaservisa)
	{
		this.fakturaservisa = fakturaservisa;
		if (fakturaservisa != null)
			id.setIdDok(fakturaservisa.getIdDok());
	}

	public String getSfrProizvod()
	{
		return sfrProizvod;
	}

	public void setSfrProizvod(String sfrProizvod)
	{
		this.sfrProizvod = sfrProizvod;
	}

	public Usluga getUsluga()
	{
		return usluga;
	}

	public void setUsluga(Usluga usluga)
	{
		this.usluga = usluga;
		if (usluga != null)
			this.sfrProizvod = usluga.getSfrProizvod();
	}

	public String getNaziv()
	{
		return naziv;
	}

	public void setNaziv(String naziv)
	{
		this.naziv = naziv;
	}

	public double getCena()
	{
		return cena;
	}

	public void setCena(double cena)
	{
		this.cena = cena;
	}

	public double getKolicina()
	{
		return kolicina;
	}

	public void setKolicina(double kolicina)
	{
		this.kolicina = kolicina;
	}
}
