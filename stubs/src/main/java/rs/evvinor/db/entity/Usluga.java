package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Usluga: a service that can be invoiced (table usluga, key sfrProizvod) with
 * its price and its tariff groups (join table usluga_tarifnagrupa: sfrProizvod, oznTarGr; one per tax
 * kind).
 */
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "usluga")
public class Usluga extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "sfrProizvod", length = 30)
	private String sfrProizvod;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "cena")
	private double cena;

	@ManyToMany
	@JoinTable(name = "usluga_tarifnagrupa",
		joinColumns = @JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod"),
		inverseJoinColumns = @JoinColumn(name = "oznTarGr", referencedColumnName = "oznTarGr"))
	private List<Tarifnagrupa> tarifnagrupas;

	public String getSfrProizvod()
	{
		return sfrProizvod;
	}

	public String getNaziv()
	{
		return naziv;
	}

	public double getCena()
	{
		return cena;
	}

	public List<Tarifnagrupa> getTarifnagrupas()
	{
		return tarifnagrupas;
	}

	/** The service's tariff group of the given tax kind ("PDV", "AKC"), or null when it has none. */
	public Tarifnagrupa getTarifnaGrupa(String vrsta)
	{
		if (tarifnagrupas != null)
			for (Tarifnagrupa tg : tarifnagrupas)
				if (tg.jeVrste(vrsta))
					return tg;
		return null;
	}

	/** Rate in percent of the service's tariff group of the given kind, 0 when it has none. */
	public double getStopa(String vrsta)
	{
		Tarifnagrupa tg = getTarifnaGrupa(vrsta);
		return tg == null ? 0 : tg.getStopa();
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Usluga && sfrProizvod != null && sfrProizvod.equals(((Usluga) o).sfrProizvod);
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
