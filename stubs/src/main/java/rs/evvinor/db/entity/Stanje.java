package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Stanje: the stock of one article in one working unit (table stanje, key
 * sfrProizvod, oznOgranak, oznRj). kolicina is the physical quantity, alocKolicina the part reserved
 * by documents in preparation, so the free stock is kolicina - alocKolicina. The kum* columns are the
 * running totals in, out and sold. The row is kept out of the shared cache, because the same table is
 * also read as Stanjeartikal and both must always see the current quantities.
 */
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "stanje")
@Cache(isolation = CacheIsolationType.ISOLATED)
public class Stanje extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private StanjePK id;

	@Column(name = "kolicina")
	private double kolicina;

	@Column(name = "alocKolicina")
	private double alocKolicina;

	@Column(name = "kumUlaza")
	private double kumUlaza;

	@Column(name = "kumIzlaza")
	private double kumIzlaza;

	@Column(name = "kumProdaje")
	private double kumProdaje;

	@Column(name = "prodCena")
	private double prodCena;

	@Column(name = "prosNabCena", precision = 19, scale = 4)
	private BigDecimal prosNabCena;

	@Column(name = "zadNabCena")
	private double zadNabCena;

	@Temporal(TemporalType.DATE)
	@Column(name = "datZadIzlaza")
	private Date datZadIzlaza;

	@ManyToOne
	@JoinColumns({
		@JoinColumn(name = "oznOgranak", referencedColumnName = "oznOgranak", insertable = false, updatable = false),
		@JoinColumn(name = "oznRj", referencedColumnName = "oznRj", insertable = false, updatable = false) })
	private Radnajedinica radnajedinica;

	@ManyToOne
	@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod", insertable = false, updatable = false)
	private Artikal artikal;

	public Stanje()
	{
	}

	public StanjePK getId()
	{
		return id;
	}

	/** Sets the key; a key built from a unit also links that unit to this row. */
	public void setId(StanjePK id)
	{
		this.id = id;
		if (id != null && id.getRadnajedinica() != null)
			this.radnajedinica = id.getRadnajedinica();
	}

	public double getKolicina()
	{
		return kolicina;
	}

	public void setKolicina(double kolicina)
	{
		this.kolicina = kolicina;
	}

	public double getAlocKolicina()
	{
		return alocKolicina;
	}

	public void setAlocKolicina(double alocKolicina)
	{
		this.alocKolicina = alocKolicina;
	}

	/** Free stock: the physical quantity less what documents in preparation have reserved. */
	public double getRaspolozivaKolicina()
	{
		return kolicina - alocKolicina;
	}

	public double getKumUlaza()
	{
		return kumUlaza;
	}

	public void setKumUlaza(double kumUlaza)
	{
		this.kumUlaza = kumUlaza;
	}

	public double getKumIzlaza()
	{
		return kumIzlaza;
	}

	public void setKumIzlaza(double kumIzlaza)
	{
		this.kumIzlaza = kumIzlaza;
	}

	public double getKumProdaje()
	{
		return kumProdaje;
	}

	public void setKumProdaje(double kumProdaje)
	{
		this.kumProdaje = kumProdaje;
	}

	public double getProdCena()
	{
		return prodCena;
	}

	public void setProdCena(double prodCena)
	{
		this.prodCena = prodCena;
	}

	public BigDecimal getProsNabCena()
	{
		return prosNabCena;
	}

	public void setProsNabCena(BigDecimal prosNabCena)
	{
		this.prosNabCena = prosNabCena;
	}

	public double getZadNabCena()
	{
		return zadNabCena;
	}

	public void setZadNabCena(double zadNabCena)
	{
		this.zadNabCena = zadNabCena;
	}

	public void setDatZadIzlaza(Date datZadIzlaza)
	{
		this.datZadIzlaza = datZadIzlaza;
	}

	public Radnajedinica getRadnajedinica()
	{
		return radnajedinica;
	}

	public Artikal getArtikal()
	{
		return artikal;
	}

	@Override
	public String toString()
	{
		return String.valueOf(id);
	}
}
