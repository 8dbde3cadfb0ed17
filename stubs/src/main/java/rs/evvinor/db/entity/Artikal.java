package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Artikal: an article (table artikal, key sfrProizvod) with its master data,
 * its tariff groups (join table artikal_tarifnagrupa: sfrProizvod, oznTarGr; one group per tax kind,
 * e.g. one PDV and optionally one AKC) and its stock rows per working unit (Stanje).
 */
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "artikal")
public class Artikal extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "sfrProizvod", length = 30)
	private String sfrProizvod;

	/** The article's sort key (queries order by it): its code, read from the same column. */
	@Column(name = "sfrProizvod", insertable = false, updatable = false)
	private String sfrSort;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "jedMere", length = 10)
	private String jedMere;

	@Column(name = "dobSifra", length = 50)
	private String dobSifra;

	@Column(name = "oznRobGr", length = 20)
	private String oznRobGr;

	@Column(name = "standPak")
	private double standPak;

	@Column(name = "tezina")
	private double tezina;

	@ManyToOne
	@JoinColumn(name = "sfrProizvodjac", referencedColumnName = "sfrProizvodjac")
	private Proizvodjac proizvodjac;

	@Column(name = "cenaPlanska")
	private double cenaPlanska;

	@Column(name = "cenaPoeni")
	private double cenaPoeni;

	@ManyToMany
	@JoinTable(name = "artikal_tarifnagrupa",
		joinColumns = @JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod"),
		inverseJoinColumns = @JoinColumn(name = "oznTarGr", referencedColumnName = "oznTarGr"))
	private List<Tarifnagrupa> tarifnagrupas;

	@OneToMany(mappedBy = "artikal")
	private List<Stanje> stanjes;

	public String getSfrProizvod()
	{
		return sfrProizvod;
	}

	public String getNaziv()
	{
		return naziv;
	}

	public String getJedMere()
	{
		return jedMere;
	}

	public String getDobSifra()
	{
		return dobSifra;
	}

	public String getOznRobGr()
	{
		return oznRobGr;
	}

	public double getStandPak()
	{
		return standPak;
	}

	public double getTezina()
	{
		return tezina;
	}

	public Proizvodjac getProizvodjac()
	{
		return proizvodjac;
	}

	/** Code of the article's manufacturer, null when none is set. */
	public String getSfrProizvodjac()
	{
		return proizvodjac == null ? null : proizvodjac.getSfrProizvodjac();
	}

	public double getCenaPlanska()
	{
		return cenaPlanska;
	}

	public double getCenaPoeni()
	{
		return cenaPoeni;
	}

	/** The article's price in the foreign currency, as last entered for a foreign-currency customer. */
	public void setCenaPoeni(double cenaPoeni)
	{
		this.cenaPoeni = cenaPoeni;
	}

	public List<Tarifnagrupa> getTarifnagrupas()
	{
		return tarifnagrupas;
	}

	/** The article's tariff group of the given tax kind ("PDV", "AKC"), or null when it has none. */
	public Tarifnagrupa getTarifnaGrupa(String vrsta)
	{
		if (tarifnagrupas != null)
			for (Tarifnagrupa tg : tarifnagrupas)
				if (tg.jeVrste(vrsta))
					return tg;
		return null;
	}

	public List<Stanje> getStanjes()
	{
		return stanjes;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Artikal && sfrProizvod != null && sfrProizvod.equals(((Artikal) o).sfrProizvod);
	}

	@Override
	public int hashCode()
	{
		return sfrProizvod == null ? 0 : sfrProizvod.hashCode();
	}

	@Override
	public String toString()
	{
		return naziv;
	}
}
