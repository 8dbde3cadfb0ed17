package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Artikalfaktura: an article row of an invoice (table artikalfaktura,
 * key idDok + sfrProizvod + rBroj) with price, quantity, discount, consignment data and its
 * parameters, and the values computed from them.
 */

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Vector;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import rs.evvinor.db.PzArtikalDokument;

@Entity
@Table(name = "artikalfaktura")
public class Artikalfaktura extends PzArtikalDokument
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ArtikalopstidokumentPK id = new ArtikalopstidokumentPK();

	@ManyToOne
	@JoinColumn(name = "idDok", referencedColumnName = "idDok", insertable = false, updatable = false)
	private Faktura faktura;

	@ManyToOne
	@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod", insertable = false, updatable = false)
	private Artikal artikal;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "bliziOpis", length = 1000)
	private String bliziOpis;

	@Column(name = "cena")
	private double cena;

	@Column(name = "kolicina")
	private double kolicina;

	@Column(name = "kolSaKons")
	private double kolSaKons;

	@Column(name = "konsignacija")
	private String konsignacija;

	@Column(name = "procRabata")
	private double procRabata;

	@Column(name = "prodCena", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal prodCena = BigDecimal.ZERO;

	@Column(name = "prosNabCena", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal prosNabCena = BigDecimal.ZERO;

	@Column(name = "nabCena")
	private double nabCena;

	@Column(name = "tezina")
	private double tezina;

	@Column(name = "dobSifra")
	private String dobSifra;

	@Column(name = "indp")
	private short indp;

	/** Mark of the delivery note the row was taken over from, if any. */
	@Column(name = "saOtpremnice")
	private String saOtpremnice;

	@OneToMany(mappedBy = "artikalfaktura", cascade = CascadeType.ALL)
	private List<Artikalfakturaparameter> artikalFakturaParameters = new Vector<Artikalfakturaparameter>();

	public Artikalfaktura()
	{
	}

	/** Fills a new row for the article on the invoice, with the next ordinal and the article's name. */
	public void init(Artikal a, Faktura f)
	{
		this.faktura = f;
		this.artikal = a;
		this.id = new ArtikalopstidokumentPK(f.getIdDok(), a.getSfrProizvod(), f.getNextRBroj());
		this.naziv = a.getNaziv();
	}

	/** Fills a new row from the article's stock record: name, prices and weight as held there. */
	public void init(Stanjeartikal sa, Faktura f)
	{
		init(sa.getArtikal(), f);
		this.cena = sa.getProdCena();
		this.prodCena = BigDecimal.valueOf(sa.getProdCena()).setScale(2, RoundingMode.HALF_UP);
		if (sa.getProsNabCena() != null)
			this.prosNabCena = sa.getProsNabCena();
		this.tezina = sa.getTezina();
		this.dobSifra = sa.getDobSifra();
	}

	/** A copy of this row (with its parameters) for another invoice under the given ordinal. */
	public Artikalfaktura kopiraj(Faktura f, int rBroj)
	{
		Artikalfaktura k = new Artikalfaktura();
		k.id = new ArtikalopstidokumentPK(f.getIdDok(), id.getSfrProizvod(), rBroj);
		k.faktura = f;
		k.artikal = artikal;
		k.naziv = naziv;
		k.bliziOpis = bliziOpis;
		k.cena = cena;
		k.kolicina = kolicina;
		k.kolSaKons = kolSaKons;
		k.konsignacija = konsignacija;
		k.procRabata = procRabata;
		k.prodCena = prodCena;
		k.prosNabCena = prosNabCena;
		k.nabCena = nabCena;
		k.tezina = tezina;
		k.dobSifra = dobSifra;
		k.indp = indp;
		k.saOtpremnice = faktura != null && "OTPREMNICA".equals(faktura.getTip()) ? faktura.getOznDokumenta() : saOtpremnice;
		if (artikalFakturaParameters != null)
			for (Artikalfakturaparameter p : artikalFakturaParameters)
				k.addArtikalFakturaparameter(new Artikalfakturaparameter(k, p.getId().getName(), p.getValue(), p.getOpis()));
		return k;
	}

	/** Sets the row's document id, also in its parameters' keys. */
	public void setIdDok(Integer idDok)
	{
		id.setIdDok(idDok);
		if (artikalFakturaParameters != null)
			for (Artikalfakturaparameter p : artikalFakturaParameters)
				p.getId().setIdDok(idDok);
	}

	/** Value of the row as priced: price x quantity less the discount. */
	public BigDecimal getVrednost()
	{
		return BigDecimal.valueOf(cena).multiply(BigDecimal.valueOf(kolicina))
				.multiply(BigDecimal.ONE.subtract(BigDecimal.valueOf(procRabata).movePointLeft(2)));
	}

	/** Price x quantity before the discount. */
	public BigDecimal naracunajIznosBezRabata()
	{
		return BigDecimal.valueOf(cena).multiply(BigDecimal.valueOf(kolicina)).setScale(2, RoundingMode.HALF_UP);
	}

	/** The discount amount of the row. */
	public BigDecimal getIznosRabata()
	{
		return naracunajIznosBezRabata().subtract(getVrednost());
	}

	/** Average purchase price x quantity. */
	public BigDecimal getNabavnaVrednost()
	{
		return (prosNabCena == null ? BigDecimal.ZERO : prosNabCena).multiply(BigDecimal.valueOf(kolicina));
	}

	/** The PDV rate of the article as a fraction (20% gives 0.20); 0 without a PDV group. */
	public BigDecimal getStopaPdv()
	{
		Tarifnagrupa tg = getTaksa("PDV");
		return tg == null ? BigDecimal.ZERO : BigDecimal.valueOf(tg.getStopa()).movePointLeft(2);
	}

	/** The article's tariff group for the tax kind, e.g. "PDV". */
	public Tarifnagrupa getTaksa(String vrsta)
	{
		return artikal == null ? null : artikal.getTarifnaGrupa(vrsta);
	}

	/**
	 * True when the price less the given discount stays at or above the average purchase price
	 * of the stock record (or there is no record); then the discount is applied to the row.
	 */
	public boolean cekPRNCena(double rabat, Stanjeartikal st)
	{
		if (st != null && st.getProsNabCena() != null
				&& cena * (1 - rabat / 100) < st.getProsNabCena().doubleValue())
			return false;
		procRabata = rabat;
		return true;
	}

	/** The invoice parameter of the given name on this row, or null. */
	public Artikalfakturaparameter getArtikalfakturaparameter(String name)
	{
		if (artikalFakturaParameters != null)
			for (Artikalfakturaparameter p : artikalFakturaParameters)
				if (p.getId().getName().equals(name))
					return p;
		return null;
	}

	public void addArtikalFakturaparameter(Artikalfakturaparameter p)
	{
		if (artikalFakturaParameters == null)
			artikalFakturaParameters = new Vector<Artikalfakturaparameter>();
		Artikalfakturaparameter stari = getArtikalfakturaparameter(p.getId().getName());
		if (stari != null)
			artikalFakturaParameters.remove(stari);
		p.setArtikalfaktura(this);
		artikalFakturaParameters.add(p);
	}

	// ---------------------------------------------------------------- PzArtikalDokument

	@Override
	public BigDecimal getOsnovica()
	{
		BigDecimal v = getVrednost();
		if (faktura != null && faktura.izMaloprodaje())
			v = v.divide(BigDecimal.ONE.add(getStopaPdv()), 10, RoundingMode.HALF_UP);
		return v.setScale(2, RoundingMode.HALF_UP);
	}

	@Override
	public Tarifnagrupa getTarifnagrupa(String vrsta)
	{
		return getTaksa(vrsta);
	}

	/** The invoice the row belongs to. */
	public Faktura getDokument()
	{
		return faktura;
	}

	// ---------------------------------------------------------------- plain accessors

	@Override
	public ArtikalopstidokumentPK getId()
	{
		return id;
	}

	public void setId(ArtikalopstidokumentPK id)
	{
		this.id = id;
	}

	/** The article code. */
	public String getSifra()
	{
		return id.getSfrProizvod();
	}

	public Faktura getFaktura()
	{
		return faktura;
	}

	public void setFaktura(Faktura faktura)
	{
		this.faktura = faktura;
		// a new invoice (no idDok yet) leaves the row's key as it is until the invoice is saved
		if (faktura != null && faktura.getIdDok() != null && faktura.getIdDok().intValue() != 0)
			setIdDok(faktura.getIdDok());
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

	public String getBliziOpis()
	{
		return bliziOpis;
	}

	public void setBliziOpis(String bliziOpis)
	{
		this.bliziOpis = bliziOpis;
	}

	@Override
	public double getCena()
	{
		return cena;
	}

	public void setCena(double cena)
	{
		this.cena = cena;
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

	public double getKolSaKons()
	{
		return kolSaKons;
	}

	public void setKolSaKons(double kolSaKons)
	{
		this.kolSaKons = kolSaKons;
	}

	public String getKonsignacija()
	{
		return konsignacija;
	}

	public void setKonsignacija(String konsignacija)
	{
		this.konsignacija = konsignacija;
	}

	public double getProcRabata()
	{
		return procRabata;
	}

	public void setProcRabata(double procRabata)
	{
		this.procRabata = procRabata;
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

	public double getTezina()
	{
		return tezina;
	}

	public void setTezina(double tezina)
	{
		this.tezina = tezina;
	}

	public String getDobSifra()
	{
		return dobSifra;
	}

	public void setDobSifra(String dobSifra)
	{
		this.dobSifra = dobSifra;
	}

	public short getIndp()
	{
		return indp;
	}

	public void setIndp(short indp)
	{
		this.indp = indp;
	}

	public String getSaOtpremnice()
	{
		return saOtpremnice;
	}

	public void setSaOtpremnice(String saOtpremnice)
	{
		this.saOtpremnice = saOtpremnice;
	}

	public List<Artikalfakturaparameter> getArtikalFakturaParameters()
	{
		return artikalFakturaParameters;
	}

	public void setArtikalFakturaParameters(List<Artikalfakturaparameter> artikalFakturaParameters)
	{
		this.artikalFakturaParameters = artikalFakturaParameters;
	}
}
