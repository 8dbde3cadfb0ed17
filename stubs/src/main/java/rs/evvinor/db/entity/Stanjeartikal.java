package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Stanjeartikal: a read-only view of one stock row joined to its article, so
 * the article browsers and item dialogs get the stock quantities, prices and the article's master
 * data in one object. It is mapped onto the same table as Stanje (stanje) and never written; stock is
 * changed only through Stanje. rabat and konsKolicina are working values of the dialogs and are not
 * stored.
 */
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.annotations.ReadOnly;
import org.eclipse.persistence.config.CacheIsolationType;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "stanje")
@ReadOnly
@Cache(isolation = CacheIsolationType.ISOLATED)
public class Stanjeartikal extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private StanjePK id;

	@Column(name = "kolicina")
	private double kolicina;

	@Column(name = "alocKolicina")
	private double alocKolicina;

	@Column(name = "prodCena")
	private double prodCena;

	@Column(name = "prosNabCena", precision = 19, scale = 4)
	private BigDecimal prosNabCena;

	@Column(name = "zadNabCena")
	private double zadNabCena;

	@ManyToOne
	@JoinColumns({
		@JoinColumn(name = "oznOgranak", referencedColumnName = "oznOgranak", insertable = false, updatable = false),
		@JoinColumn(name = "oznRj", referencedColumnName = "oznRj", insertable = false, updatable = false) })
	private Radnajedinica radnajedinica;

	@ManyToOne
	@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod", insertable = false, updatable = false)
	private Artikal artikal;

	/** Discount proposed for the article by the discount policies, in percent. */
	@Transient
	private BigDecimal rabat;

	/** Free quantity in the branch's consignment units, once a dialog has adjusted it. */
	@Transient
	private Double konsKolicina;

	public StanjePK getId()
	{
		return id;
	}

	public double getKolicina()
	{
		return kolicina;
	}

	public double getAlocKolicina()
	{
		return alocKolicina;
	}

	/** Changes the reserved quantity shown by this view; the stored value changes through Stanje. */
	public void setAlocKolicina(double alocKolicina)
	{
		this.alocKolicina = alocKolicina;
	}

	/** Free stock: kolicina less alocKolicina. */
	public double getRaspKolicina()
	{
		return kolicina - alocKolicina;
	}

	public double getProdCena()
	{
		return prodCena;
	}

	public BigDecimal getProsNabCena()
	{
		return prosNabCena;
	}

	public double getZadNabCena()
	{
		return zadNabCena;
	}

	public Radnajedinica getRadnajedinica()
	{
		return radnajedinica;
	}

	public Artikal getArtikal()
	{
		return artikal;
	}

	public String getNaziv()
	{
		return artikal == null ? null : artikal.getNaziv();
	}

	public String getJedMere()
	{
		return artikal == null ? null : artikal.getJedMere();
	}

	public String getDobSifra()
	{
		return artikal == null ? null : artikal.getDobSifra();
	}

	public String getOznRobGr()
	{
		return artikal == null ? null : artikal.getOznRobGr();
	}

	public double getStandPak()
	{
		return artikal == null ? 0 : artikal.getStandPak();
	}

	public double getTezina()
	{
		return artikal == null ? 0 : artikal.getTezina();
	}

	public Proizvodjac getProizvodjac()
	{
		return artikal == null ? null : artikal.getProizvodjac();
	}

	public String getSfrProizvodjac()
	{
		return artikal == null ? null : artikal.getSfrProizvodjac();
	}

	public double getCenaPlanska()
	{
		return artikal == null ? 0 : artikal.getCenaPlanska();
	}

	public BigDecimal getRabat()
	{
		return rabat;
	}

	public void setRabat(BigDecimal rabat)
	{
		this.rabat = rabat;
	}

	/**
	 * Free quantity of this article in the consignment units (gTip "T") of the same branch, summed
	 * from the article's stock rows, or the value a dialog last set after taking some of it.
	 */
	public double getKonsKolicina()
	{
		if (konsKolicina != null)
			return konsKolicina;
		double ukupno = 0;
		if (artikal != null && artikal.getStanjes() != null && id != null)
			for (Stanje s : artikal.getStanjes())
			{
				Radnajedinica rj = s.getRadnajedinica();
				if (rj != null && "T".equals(rj.getgTip())
					&& id.getOznOgranak() != null && id.getOznOgranak().equals(s.getId().getOznOgranak()))
					ukupno += Math.max(s.getRaspolozivaKolicina(), 0);
			}
		return ukupno;
	}

	public void setKonsKolicina(double konsKolicina)
	{
		this.konsKolicina = konsKolicina;
	}

	@Override
	public String toString()
	{
		return String.valueOf(id);
	}
}
