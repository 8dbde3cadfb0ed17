package rs.evvinor.db.entity;

/**
 * Stand-in for the host's FiskalniIzvestaj: the daily fiscal report of a retail unit with its
 * payment totals, the goods sold (Artikalopstidokument) and its tax rows.
 */

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "fiskalniizvestaj")
@DiscriminatorValue("FISKALNI_IZVESTAJ")
public class FiskalniIzvestaj extends Opstidokument
{
	private static final long serialVersionUID = 1L;

	@Column(name = "rjUlaz")
	private String rjUlaz;

	@Column(name = "gotovina")
	private double gotovina;

	@Column(name = "cekovi")
	private double cekovi;

	@Column(name = "platneKartice")
	private double platneKartice;

	@Column(name = "fakture")
	private double fakture;

	@Column(name = "ukupno")
	private double ukupno;

	@Column(name = "uslugeBezPdv")
	private double uslugeBezPdv;

	@Column(name = "uslugePdvIznos")
	private double uslugePdvIznos;

	@Column(name = "vrednostRobe", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal vrednostRobe = BigDecimal.ZERO;

	/** idDok of the natural person the report refers to, if any. */
	@Column(name = "fizickoLice")
	private Integer fizickoLice;

	public FiskalniIzvestaj()
	{
	}

	/** Sets vrednostRobe to the retail value of the goods rows (price x quantity). */
	public void izracunajVrednostRobe()
	{
		BigDecimal suma = BigDecimal.ZERO;
		for (Artikalopstidokument a : getArtikalopstidokuments())
			suma = suma.add(BigDecimal.valueOf(a.getCenaBezPoreza()).multiply(BigDecimal.valueOf(a.getKolicina())));
		vrednostRobe = suma.setScale(2, RoundingMode.HALF_UP);
	}

	/** The first goods row of the article on this report (document idDok), or null. */
	public Artikalopstidokument getArtikal(String sfrProizvod, Integer idDokumenta)
	{
		for (Artikalopstidokument a : getArtikalopstidokuments())
			if (a.getId().getSfrProizvod().equals(sfrProizvod)
					&& (idDokumenta == null || a.getId().getIdDok() == null || idDokumenta.equals(a.getId().getIdDok())))
				return a;
		return null;
	}

	/** The report's total with tax is its amount. */
	public void setIznosSaPorezom(BigDecimal iznosSaPorezom)
	{
		setIznos(iznosSaPorezom);
	}

	public BigDecimal getIznosSaPorezom()
	{
		return getIznos();
	}

	public String getRjUlaz()
	{
		return rjUlaz;
	}

	public void setRjUlaz(String rjUlaz)
	{
		this.rjUlaz = rjUlaz;
	}

	public double getGotovina()
	{
		return gotovina;
	}

	public void setGotovina(double gotovina)
	{
		this.gotovina = gotovina;
	}

	public double getCekovi()
	{
		return cekovi;
	}

	public void setCekovi(double cekovi)
	{
		this.cekovi = cekovi;
	}

	public double getPlatneKartice()
	{
		return platneKartice;
	}

	public void setPlatneKartice(double platneKartice)
	{
		this.platneKartice = platneKartice;
	}

	public double getFakture()
	{
		return fakture;
	}

	public void setFakture(double fakture)
	{
		this.fakture = fakture;
	}

	public double getUkupno()
	{
		return ukupno;
	}

	public void setUkupno(double ukupno)
	{
		this.ukupno = ukupno;
	}

	public double getUslugeBezPdv()
	{
		return uslugeBezPdv;
	}

	public void setUslugeBezPdv(double uslugeBezPdv)
	{
		this.uslugeBezPdv = uslugeBezPdv;
	}

	public double getUslugePdvIznos()
	{
		return uslugePdvIznos;
	}

	public void setUslugePdvIznos(double uslugePdvIznos)
	{
		this.uslugePdvIznos = uslugePdvIznos;
	}

	public BigDecimal getVrednostRobe()
	{
		return vrednostRobe == null ? BigDecimal.ZERO : vrednostRobe;
	}

	public void setVrednostRobe(BigDecimal vrednostRobe)
	{
		this.vrednostRobe = vrednostRobe;
	}

	public Integer getFizickoLice()
	{
		return fizickoLice;
	}

	public void setFizickoLice(Integer fizickoLice)
	{
		this.fizickoLice = fizickoLice;
	}
}
