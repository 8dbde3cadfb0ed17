package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Artikalopstidokument: an article row of a general document (fiscal
 * report, internal order), key idDok + sfrProizvod + rBroj, with retail price and quantity.
 */

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzArtikalDokument;

@Entity
@Table(name = "artikalopstidokument")
public class Artikalopstidokument extends PzArtikalDokument
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ArtikalopstidokumentPK id = new ArtikalopstidokumentPK();

	@ManyToOne
	@JoinColumn(name = "idDok", referencedColumnName = "idDok", insertable = false, updatable = false)
	private Opstidokument opstidokument;

	@ManyToOne
	@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod", insertable = false, updatable = false)
	private Artikal artikal;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "kolicina")
	private double kolicina;

	/** Retail price of the article (with tax). */
	@Column(name = "cenaBezPoreza")
	private double cenaBezPoreza;

	@Column(name = "prodCena", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal prodCena = BigDecimal.ZERO;

	@Column(name = "prosNabCena", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal prosNabCena = BigDecimal.ZERO;

	@Column(name = "nabCena")
	private double nabCena;

	@Column(name = "dobSifra")
	private String dobSifra;

	public Artikalopstidokument()
	{
	}

	/** Fills a new row for the stock record's article on the document, with the next ordinal. */
	public void init(Stanjeartikal sa, Opstidokument d)
	{
		this.opstidokument = d;
		this.artikal = sa.getArtikal();
		int rBroj = 0;
		for (Artikalopstidokument a : d.getArtikalopstidokuments())
			rBroj = Math.max(rBroj, a.getId().getrBroj());
		this.id = new ArtikalopstidokumentPK(d.getIdDok(), artikal.getSfrProizvod(), rBroj + 1);
		this.naziv = artikal.getNaziv();
		this.prodCena = BigDecimal.valueOf(sa.getProdCena()).setScale(2, RoundingMode.HALF_UP);
		this.cenaBezPoreza = sa.getProdCena();
		if (sa.getProsNabCena() != null)
			this.prosNabCena = sa.getProsNabCena();
		this.dobSifra = sa.getDobSifra();
	}

	/** The article code. */
	public String getSifra()
	{
		return id.getSfrProizvod();
	}

	/** The price the row is sold at (with tax). */
	@Override
	public double getCena()
	{
		return prodCena == null ? cenaBezPoreza : prodCena.doubleValue();
	}

	private BigDecimal getStopaPdv()
	{
		Tarifnagrupa tg = getTarifnagrupa("PDV");
		return tg == null ? BigDecimal.ZERO : BigDecimal.valueOf(tg.getStopa()).movePointLeft(2);
	}

	/** Value without tax: retail value with the PDV taken out. */
	@Override
	public BigDecimal getOsnovica()
	{
		return BigDecimal.valueOf(getCena()).multiply(BigDecimal.valueOf(kolicina))
				.divide(BigDecimal.ONE.add(getStopaPdv()), 2, RoundingMode.HALF_UP);
	}

	@Override
	public Tarifnagrupa getTarifnagrupa(String vrsta)
	{
		return artikal == null ? null : artikal.getTarifnaGrupa(vrsta);
	}

	@Override
	public ArtikalopstidokumentPK getId()
	{
		return id;
	}

	public void setId(ArtikalopstidokumentPK id)
	{
		this.id = id;
	}

	public Opstidokument getOpstidokument()
	{
		return opstidokument;
	}

	public void setOpstidokument(Opstidokument opstidokument)
	{
		this.opstidokument = opstidokument;
		if (opstidokument != null)
			id.setIdDok(opstidokument.getIdDok());
	}

	public Artikal getArtikal()
	{
		return artikal;
	}

	public void setArtikal(Artikal artikal)
	{
		this.artikal = artikal;
	}

	@Override
	public String getNaziv()
	{
		return naziv;
	}

	public void setNaziv(String naziv)
	{
		this.naziv = naziv;
	}

	@Override
	public double getKolicina()
	{
		return kolicina;
	}

	public void setKolicina(double kolicina)
	{
		this.kolicina = kolicina;
	}

	public double getCenaBezPoreza()
	{
		return cenaBezPoreza;
	}

	public void setCenaBezPoreza(double cenaBezPoreza)
	{
		this.cenaBezPoreza = cenaBezPoreza;
	}

	public BigDecimal getProdCena()
	{
		return prodCena;
	}

	public void setProdCena(BigDecimal prodCena)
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

	public double getNabCena()
	{
		return nabCena;
	}

	public void setNabCena(double nabCena)
	{
		this.nabCena = nabCena;
	}

	public String getDobSifra()
	{
		return dobSifra;
	}

	public void setDobSifra(String dobSifra)
	{
		this.dobSifra = dobSifra;
	}
}
