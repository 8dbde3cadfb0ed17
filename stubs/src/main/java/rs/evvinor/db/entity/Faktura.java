package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Faktura: the sales invoice and its kinds (otpremnica, profaktura,
 * avansni racun, ...), table faktura (JOINED parent of Fakturausluga and Fakturaservisa), with
 * its items, taxes, parameters and linked delivery notes, and the totals computed from them.
 */

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzTaksaDokument;

@Entity
@Table(name = "faktura")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "vrstaEntiteta", length = 20)
@DiscriminatorValue("FAKTURA")
public class Faktura extends OsnovaDokumenta
{
	private static final long serialVersionUID = 1L;

	@Temporal(TemporalType.DATE)
	@Column(name = "datPrometa")
	private Date datPrometa;

	@Column(name = "rabatUkupno", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal rabatUkupno = BigDecimal.ZERO;

	@Column(name = "nabavnaUkupno", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal nabavnaUkupno = BigDecimal.ZERO;

	@Column(name = "uplata", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal uplata = BigDecimal.ZERO;

	@Column(name = "vrednostUsluga", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal vrednostUsluga = BigDecimal.ZERO;

	@Column(name = "saPorezom")
	private int saPorezom;

	@Column(name = "saPravomNaOdbitak")
	private int saPravomNaOdbitak;

	@Column(name = "zauzeto")
	private String zauzeto;

	@Column(name = "zaOtpremnice")
	private short zaOtpremnice;

	@Column(name = "kurs")
	private double kurs;

	@Column(name = "procRabata")
	private double procRabata;

	@Column(name = "potvrda", length = 4000)
	private String potvrda;

	@Column(name = "minusnaPotvrda", length = 4000)
	private String minusnaPotvrda;

	@Column(name = "licnaKarta")
	private String licnaKarta;

	@Column(name = "robuIzdao")
	private String robuIzdao;

	@Column(name = "robuPrimio")
	private String robuPrimio;

	@Column(name = "nacinOtpreme")
	private String nacinOtpreme;

	@Column(name = "komercijalista")
	private String komercijalista;

	/** Number of the bank account the invoice is paid to. */
	@Column(name = "tekuciRacun")
	private String tekuciRacun;

	/** The amount without tax as stored for the document (null: computed from its taxes). */
	@Column(name = "iznosBezPoreza", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal iznosBezPoreza;

	/** The invoice this delivery note was invoiced on (column faktura). */
	@ManyToOne
	@JoinColumn(name = "faktura", referencedColumnName = "idDok")
	private Faktura fakturaBean;

	/** The delivery notes invoiced on this invoice. */
	@OneToMany(mappedBy = "fakturaBean")
	private List<Faktura> fakturas;

	/** The document this one cancels (storno) or was made from (profaktura). */
	@ManyToOne
	@JoinColumn(name = "idOriginal", referencedColumnName = "idDok")
	private Faktura original;

	@OneToMany(mappedBy = "faktura", cascade = CascadeType.ALL)
	@OrderBy("id.rBroj")
	private List<Artikalfaktura> artikalfakturas = new Vector<Artikalfaktura>();

	@OneToMany(mappedBy = "faktura", cascade = CascadeType.ALL)
	private List<Taksafaktura> taksafakturas = new Vector<Taksafaktura>();

	@OneToMany(mappedBy = "faktura", cascade = CascadeType.ALL)
	private List<Fakturaparameter> fakturaparameters = new Vector<Fakturaparameter>();

	/** The warehouse orders issued for this invoice (written through Nalogmagacinu.dokument). */
	@OneToMany(mappedBy = "faktura")
	private List<Nalogmagacinu> nalogmagacinus = new Vector<Nalogmagacinu>();

	@OneToMany(mappedBy = "faktura", cascade = CascadeType.ALL)
	private List<Stavkaporudzbine> stavkaporudzbines = new Vector<Stavkaporudzbine>();

	@OneToOne(mappedBy = "faktura")
	private Fizickolice fizickolice;

	/** A new invoice is not saved yet: its idDok is 0 until snimiDokument gives it one. */
	public Faktura()
	{
		idDok = Integer.valueOf(0);
	}

	/**
	 * Marks a new, not yet saved invoice with 0 (its items keep their keys until it is saved); any
	 * other value is its idDok.
	 */
	public void setId(int id)
	{
		if (id == 0)
			idDok = Integer.valueOf(0);
		else
			setIdDok(Integer.valueOf(id));
	}

	@Override
	protected void prenesiIdDok()
	{
		if (uMemoriji(artikalfakturas))
			for (Artikalfaktura af : artikalfakturas)
				af.setIdDok(idDok);
		if (uMemoriji(taksafakturas))
			for (Taksafaktura t : taksafakturas)
				t.setIdDok(idDok);
		if (uMemoriji(fakturaparameters))
			for (Fakturaparameter p : fakturaparameters)
				p.getId().setIdDok(idDok);
		if (uMemoriji(stavkaporudzbines))
			for (Stavkaporudzbine sp : stavkaporudzbines)
				if (sp.getId() != null)
					sp.getId().setIdDok(idDok);
	}

	// ---------------------------------------------------------------- computed values

	/** True when the invoice belongs to a retail unit (unit group E): its prices include tax. */
	public boolean izMaloprodaje()
	{
		return radnajedinica != null && "E".equals(radnajedinica.getgTip());
	}

	/** True when the goods on this invoice leave a stock-keeping unit, so a warehouse order is needed. */
	public boolean potrebanNalog()
	{
		if (artikalfakturas == null || artikalfakturas.isEmpty())
			return false;
		if (zaOtpremnice == 1 || "PROFAKTURA".equals(tip) || "AVANSNI_RACUN".equals(tip)
				|| "FAKTURA_TRANZITA".equals(tip) || "PROPUSTENA_PRODAJA".equals(tip))
			return false;
		return !izMaloprodaje();
	}

	private static BigDecimal zaokruzi(BigDecimal b)
	{
		return b.setScale(2, RoundingMode.HALF_UP);
	}

	/** Sum of the items' values as priced (price x quantity less discount). */
	public BigDecimal getIznosBezPorezaVeleprodaja(List<Artikalfaktura> artikli)
	{
		BigDecimal suma = BigDecimal.ZERO;
		if (artikli != null)
			for (Artikalfaktura af : artikli)
				suma = suma.add(af.getVrednost());
		return zaokruzi(suma);
	}

	/** Sum of the items' values with each item's PDV rate added (prices without tax). */
	public BigDecimal getIznosSaPorezomVeleprodaja(List<Artikalfaktura> artikli)
	{
		BigDecimal suma = BigDecimal.ZERO;
		if (artikli != null)
			for (Artikalfaktura af : artikli)
				suma = suma.add(af.getVrednost().multiply(BigDecimal.ONE.add(af.getStopaPdv())));
		return zaokruzi(suma);
	}

	/** Sum of the items' values with each item's PDV taken out (retail prices include tax). */
	public BigDecimal getIznosBezPorezaMaloprodaja(List<Artikalfaktura> artikli)
	{
		BigDecimal suma = BigDecimal.ZERO;
		if (artikli != null)
			for (Artikalfaktura af : artikli)
				suma = suma.add(af.getVrednost().divide(BigDecimal.ONE.add(af.getStopaPdv()), 10, RoundingMode.HALF_UP));
		return zaokruzi(suma);
	}

	/**
	 * The invoice total with tax, computed from its items plus the extra cost kept in the
	 * DOD_TROS_* parameters (retail: the cost with tax; wholesale: the cost plus its tax); the
	 * stored amount when it has no items.
	 */
	public BigDecimal getIznosDokumenta()
	{
		if (artikalfakturas == null || artikalfakturas.isEmpty())
			return getIznos();
		BigDecimal robe = izMaloprodaje() ? getIznosBezPorezaVeleprodaja(artikalfakturas) : getIznosSaPorezomVeleprodaja(artikalfakturas);
		return zaokruzi(robe.add(getDodatniTrosak(true)));
	}

	/** The extra cost from the DOD_TROS_* parameters, with its tax or (saPorezom false) only its tax. */
	private BigDecimal getDodatniTrosak(boolean saPorezom)
	{
		Fakturaparameter iznosTroska = getFakturaparameter(idDok, "DOD_TROS_IZNOS");
		if (iznosTroska == null || getFakturaparameter(idDok, "DOD_TROS_TG") == null)
			return BigDecimal.ZERO;
		BigDecimal trosak = broj(iznosTroska.getValue());
		Fakturaparameter pdvTroska = getFakturaparameter(idDok, "DOD_TROS_TG_IZNOS");
		BigDecimal pdv = pdvTroska == null ? BigDecimal.ZERO : broj(pdvTroska.getValue());
		if (!saPorezom)
			return pdv;
		return izMaloprodaje() ? trosak : trosak.add(pdv);
	}

	private static BigDecimal broj(String s)
	{
		try
		{
			return s == null || s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim());
		}
		catch (NumberFormatException e)
		{
			return BigDecimal.ZERO;
		}
	}

	/** PDV of the invoice: its PDV tax rows, or, before they exist, the PDV of its items. */
	public BigDecimal getUkupanPDV()
	{
		BigDecimal suma = BigDecimal.ZERO;
		boolean imaTaksi = false;
		if (taksafakturas != null)
			for (Taksafaktura t : taksafakturas)
				if (t.getVrsta() == null || t.getVrsta().equals("PDV"))
				{
					imaTaksi = true;
					suma = suma.add(t.getIznos() == null ? BigDecimal.ZERO : t.getIznos());
				}
		if (!imaTaksi && artikalfakturas != null && !artikalfakturas.isEmpty())
		{
			if (izMaloprodaje())
				suma = getIznosBezPorezaVeleprodaja(artikalfakturas).subtract(getIznosBezPorezaMaloprodaja(artikalfakturas));
			else
				suma = getIznosSaPorezomVeleprodaja(artikalfakturas).subtract(getIznosBezPorezaVeleprodaja(artikalfakturas));
			suma = suma.add(getDodatniTrosak(false));
		}
		return zaokruzi(suma);
	}

	/** The amount without tax: as stored for the document, otherwise total less PDV. */
	public BigDecimal getIznosBezPoreza()
	{
		if (iznosBezPoreza != null)
			return iznosBezPoreza;
		return zaokruzi((getIznos() == null ? BigDecimal.ZERO : getIznos()).subtract(getUkupanPDV()));
	}

	public void setIznosBezPoreza(BigDecimal iznosBezPoreza)
	{
		this.iznosBezPoreza = iznosBezPoreza;
	}

	/** The base the tax was computed on: total less PDV. */
	public BigDecimal getObracunatiIznos()
	{
		return zaokruzi((getIznos() == null ? BigDecimal.ZERO : getIznos()).subtract(getUkupanPDV()));
	}

	/** The first item of the article, or null. */
	public Artikalfaktura getArtikal(String sfrProizvod)
	{
		if (artikalfakturas != null && sfrProizvod != null)
			for (Artikalfaktura af : artikalfakturas)
				if (sfrProizvod.equals(af.getId().getSfrProizvod()))
					return af;
		return null;
	}

	/**
	 * Points every item, tax row and parameter at this invoice and, when it has items, recomputes
	 * the total, the discount total and the purchase total from them (the amount without tax is
	 * then computed again from the taxes).
	 */
	public void adjust()
	{
		if (taksafakturas != null)
			for (Taksafaktura t : taksafakturas)
			{
				t.setFaktura(this);
				t.setIdDok(idDok);
			}
		if (fakturaparameters != null)
			for (Fakturaparameter p : fakturaparameters)
			{
				p.setFaktura(this);
				p.getId().setIdDok(idDok);
			}
		if (artikalfakturas != null && !artikalfakturas.isEmpty())
		{
			BigDecimal rabat = BigDecimal.ZERO;
			BigDecimal nabavna = BigDecimal.ZERO;
			for (Artikalfaktura af : artikalfakturas)
			{
				af.setFaktura(this);
				af.setIdDok(idDok);
				rabat = rabat.add(af.getIznosRabata());
				nabavna = nabavna.add(af.getNabavnaVrednost());
			}
			rabatUkupno = zaokruzi(rabat);
			nabavnaUkupno = zaokruzi(nabavna);
			iznosBezPoreza = null;
			setIznos(getIznosDokumenta());
		}
	}

	/** Rebuilds the PDV tax rows from the items: one row per tariff group with base and tax. */
	public void addTaksas()
	{
		if (taksafakturas == null)
			taksafakturas = new Vector<Taksafaktura>();
		taksafakturas.clear();
		if (artikalfakturas != null)
			for (Artikalfaktura af : artikalfakturas)
			{
				Tarifnagrupa tg = af.getTaksa("PDV");
				if (tg == null)
					continue;
				BigDecimal stopa = af.getStopaPdv();
				BigDecimal osnovica = izMaloprodaje()
						? af.getVrednost().divide(BigDecimal.ONE.add(stopa), 10, RoundingMode.HALF_UP)
						: af.getVrednost();
				Taksafaktura t = pdvRed(tg.getOznTarGr(), tg);
				t.setOsnovica(t.getOsnovica().add(osnovica));
				t.setIznos(t.getIznos().add(osnovica.multiply(stopa)));
			}
		for (Taksafaktura t : taksafakturas)
		{
			t.setOsnovica(zaokruzi(t.getOsnovica()));
			t.setIznos(zaokruzi(t.getIznos()));
		}
	}

	/** The PDV row of the tariff group (by its code), added as a zero row when the invoice has none yet. */
	protected Taksafaktura pdvRed(String oznTarGr, Tarifnagrupa tg)
	{
		for (Taksafaktura t : taksafakturas)
			if (t.getId().getOznTarGr().equals(oznTarGr))
				return t;
		Taksafaktura t = new Taksafaktura(this, oznTarGr, "PDV", PzTaksaDokument.TIP_UKALKULISANI);
		t.setTarifnagrupa(tg);
		taksafakturas.add(t);
		return t;
	}

	/**
	 * Copies the items (with their parameters) of another invoice onto this one. With spoji, an
	 * article already on this invoice at the same price gets the quantity added instead of a
	 * new row; otherwise every item becomes a new row with the next ordinal.
	 */
	public void kopirajArtikleSaFakture(Faktura izvor, boolean spoji)
	{
		if (artikalfakturas == null)
			artikalfakturas = new Vector<Artikalfaktura>();
		if (izvor == null || izvor.getArtikalfakturas() == null)
			return;
		for (Artikalfaktura af : izvor.getArtikalfakturas())
		{
			if (spoji)
			{
				Artikalfaktura isti = null;
				for (Artikalfaktura postojeci : artikalfakturas)
					if (postojeci.getId().getSfrProizvod().equals(af.getId().getSfrProizvod())
							&& postojeci.getCena() == af.getCena() && postojeci.getProcRabata() == af.getProcRabata())
						isti = postojeci;
				if (isti != null)
				{
					isti.setKolicina(isti.getKolicina() + af.getKolicina());
					isti.setKolSaKons(isti.getKolSaKons() + af.getKolSaKons());
					continue;
				}
			}
			Artikalfaktura kopija = af.kopiraj(this, getNextRBroj());
			artikalfakturas.add(kopija);
		}
	}

	/** The next free item ordinal on this invoice. */
	public int getNextRBroj()
	{
		int max = 0;
		if (artikalfakturas != null)
			for (Artikalfaktura af : artikalfakturas)
				max = Math.max(max, af.getId().getrBroj());
		return max + 1;
	}

	/** Raises every item's price by the given percentage (courier cost paid by the seller). */
	public void povecajCenu(double procenat, EntityManager em)
	{
		if (artikalfakturas == null)
			return;
		for (Artikalfaktura af : artikalfakturas)
		{
			af.setCena(af.getCena() * (1 + procenat / 100));
			af.setProdCena(BigDecimal.valueOf(af.getCena()).setScale(2, RoundingMode.HALF_UP));
		}
		adjust();
	}

	/**
	 * Writes a log row for this invoice (action code, note, user, now) through em and returns it.
	 */
	public Fakturalog createLog(int akcija, String opis, Pzuser user, EntityManager em)
	{
		Fakturalog log = new Fakturalog(this, akcija, opis, user);
		if (em != null)
			em.persist(log);
		return log;
	}

	/** Brings the general Dokument row in step with this invoice. */
	public void updateDokument(boolean saIznosom)
	{
		if (dokument != null)
			dokument.update(this, saIznosom);
	}

	/** The column names of the archive search rows for this invoice's type (see the search query). */
	public String[] getDokColumnNames()
	{
		boolean prodajna = radnajedinica != null && "PRODAJNA".equals(radnajedinica.getNacinVodjenja());
		List<String> k = new ArrayList<String>();
		String t = tip == null ? "" : tip;
		if (t.equals("FAKTURA"))
		{
			if (izMaloprodaje())
				dodaj(k, "ozndokumenta", "sfrkomitent", "naziv", "datum", "datvalute", "iznos", "pdv");
			else
			{
				dodaj(k, "ozndokumenta", "sfrkomitent", "naziv", "datum", "datvalute", "proknjizen", "iznos", "rabatukupno", "pdv");
				if (!prodajna)
					dodaj(k, "nabavnaukupno", "razlika");
			}
		}
		else if (t.equals("OTPREMNICA"))
			dodaj(k, "ozndokumenta", "sfrkomitent", "naziv", "datum", "iznos", "preostaliiznos", "faktura", "pdv", "zauzeto");
		else if (t.equals("PRENOSNICA_SA_KONSIGNACIJE"))
			dodaj(k, "ozndokumenta", "sfrkomitent", "naziv", "datum", "iznos", "preostaliiznos", "pdv");
		else if (t.equals("PROFAKTURA"))
			dodaj(k, "ozndokumenta", "sfrkomitent", "naziv", "datum", "iznos", "pdv");
		else if (t.equals("AVANSNI_RACUN"))
			dodaj(k, "ozndokumenta", "sfrkomitent", "naziv", "datum", "iznos", "pdv", "uplata");
		else if (t.equals("FAKTURA_INTERNI_RACUN"))
		{
			if (izMaloprodaje())
				dodaj(k, "ozndokumenta", "datum", "osnovica", "pdv", "iznos");
			else
			{
				dodaj(k, "ozndokumenta", "datum", "proknjizen", "osnovica", "pdv", "iznos");
				if (!prodajna)
					dodaj(k, "nabavnaukupno");
			}
		}
		else if (t.equals("FAKTURA_TRANZITA"))
		{
			dodaj(k, "ozndokumenta", "sfrkomitent", "naziv", "datum", "datvalute", "proknjizen", "iznos", "rabatukupno", "pdv");
			if (!prodajna)
				dodaj(k, "nabavnaukupno");
		}
		else if (t.equals("FAKTURA_USLUGA"))
			dodaj(k, "ozndokumenta", "sfrkomitent", "naziv", "datum", "proknjizen", "osnovicasapdv", "pdv", "sapravomnaodbitak", "bezpravanaodbitak", "iznos");
		else
			dodaj(k, "ozndokumenta", "sfrkomitent", "naziv", "datum", "iznos");
		dodaj(k, "usernamekraj", "iddok");
		return k.toArray(new String[k.size()]);
	}

	private static void dodaj(List<String> k, String... imena)
	{
		for (String s : imena)
			k.add(s);
	}

	// ---------------------------------------------------------------- parameters

	public void addFakturaparameter(Fakturaparameter fp)
	{
		if (fakturaparameters == null)
			fakturaparameters = new Vector<Fakturaparameter>();
		Fakturaparameter stari = getFakturaparameter(idDok, fp.getId().getName());
		if (stari != null)
			fakturaparameters.remove(stari);
		fp.setFaktura(this);
		fp.getId().setIdDok(idDok);
		fakturaparameters.add(fp);
	}

	/** The parameter of the given name on this invoice, or null. */
	public Fakturaparameter getFakturaparameter(Integer idDokumenta, String name)
	{
		if (fakturaparameters != null)
			for (Fakturaparameter fp : fakturaparameters)
				if (fp.getId().getName().equals(name))
					return fp;
		return null;
	}

	/** Takes the parameter of the given name off the invoice; returns it, or null when absent. */
	public Fakturaparameter removeFakturaparameter(Integer idDokumenta, String name)
	{
		Fakturaparameter fp = getFakturaparameter(idDokumenta, name);
		if (fp != null)
			fakturaparameters.remove(fp);
		return fp;
	}

	/** The value of the parameter of the given name, or an empty string. */
	public String getFakturaParameterValue(String name)
	{
		Fakturaparameter fp = getFakturaparameter(idDok, name);
		return fp == null || fp.getValue() == null ? "" : fp.getValue();
	}

	// ---------------------------------------------------------------- PzDokument

	@Override
	public List<? extends PzArtikalDokument> getArtikalDocuments()
	{
		return artikalfakturas == null ? new Vector<Artikalfaktura>() : artikalfakturas;
	}

	@Override
	public List<? extends PzTaksaDokument> getTaksadokuments()
	{
		return taksafakturas == null ? new Vector<Taksafaktura>() : taksafakturas;
	}

	@Override
	public PzTaksaDokument createTaksaDokument(Tarifnagrupa tarifnagrupa, String vrsta)
	{
		Taksafaktura t = new Taksafaktura(this, tarifnagrupa, vrsta, PzTaksaDokument.TIP_UKALKULISANI);
		if (taksafakturas == null)
			taksafakturas = new Vector<Taksafaktura>();
		taksafakturas.add(t);
		return t;
	}

	// ---------------------------------------------------------------- plain accessors

	/** The date; a java.sql.Date, so its text is yyyy-mm-dd. */
	public Date getDatPrometa()
	{
		return sqlDatum(datPrometa);
	}

	public void setDatPrometa(Date datPrometa)
	{
		this.datPrometa = datPrometa;
	}

	public BigDecimal getRabatUkupno()
	{
		return rabatUkupno;
	}

	public void setRabatUkupno(BigDecimal rabatUkupno)
	{
		this.rabatUkupno = rabatUkupno;
	}

	public BigDecimal getNabavnaUkupno()
	{
		return nabavnaUkupno;
	}

	public void setNabavnaUkupno(BigDecimal nabavnaUkupno)
	{
		this.nabavnaUkupno = nabavnaUkupno;
	}

	public BigDecimal getUplata()
	{
		return uplata == null ? BigDecimal.ZERO : uplata;
	}

	public void setUplata(BigDecimal uplata)
	{
		this.uplata = uplata;
	}

	public BigDecimal getVrednostUsluga()
	{
		return vrednostUsluga == null ? BigDecimal.ZERO : vrednostUsluga;
	}

	public void setVrednostUsluga(BigDecimal vrednostUsluga)
	{
		this.vrednostUsluga = vrednostUsluga;
	}

	public int getSaPorezom()
	{
		return saPorezom;
	}

	public void setSaPorezom(int saPorezom)
	{
		this.saPorezom = saPorezom;
	}

	public int getSaPravomNaOdbitak()
	{
		return saPravomNaOdbitak;
	}

	public void setSaPravomNaOdbitak(int saPravomNaOdbitak)
	{
		this.saPravomNaOdbitak = saPravomNaOdbitak;
	}

	public String getZauzeto()
	{
		return zauzeto;
	}

	public void setZauzeto(String zauzeto)
	{
		this.zauzeto = zauzeto;
	}

	public short getZaOtpremnice()
	{
		return zaOtpremnice;
	}

	public void setZaOtpremnice(short zaOtpremnice)
	{
		this.zaOtpremnice = zaOtpremnice;
	}

	public double getKurs()
	{
		return kurs;
	}

	public void setKurs(double kurs)
	{
		this.kurs = kurs;
	}

	public double getProcRabata()
	{
		return procRabata;
	}

	public void setProcRabata(double procRabata)
	{
		this.procRabata = procRabata;
	}

	public String getPotvrda()
	{
		return potvrda;
	}

	public void setPotvrda(String potvrda)
	{
		this.potvrda = potvrda;
	}

	public String getMinusnaPotvrda()
	{
		return minusnaPotvrda;
	}

	public void setMinusnaPotvrda(String minusnaPotvrda)
	{
		this.minusnaPotvrda = minusnaPotvrda;
	}

	public String getLicnaKarta()
	{
		return licnaKarta;
	}

	public void setLicnaKarta(String licnaKarta)
	{
		this.licnaKarta = licnaKarta;
	}

	public String getRobuIzdao()
	{
		return robuIzdao;
	}

	public void setRobuIzdao(String robuIzdao)
	{
		this.robuIzdao = robuIzdao;
	}

	public String getRobuPrimio()
	{
		return robuPrimio;
	}

	public void setRobuPrimio(String robuPrimio)
	{
		this.robuPrimio = robuPrimio;
	}

	public String getNacinOtpreme()
	{
		return nacinOtpreme;
	}

	public void setNacinOtpreme(String nacinOtpreme)
	{
		this.nacinOtpreme = nacinOtpreme;
	}

	public String getKomercijalista()
	{
		return komercijalista;
	}

	public void setKomercijalista(String komercijalista)
	{
		this.komercijalista = komercijalista;
	}

	public String getTekuciRacun()
	{
		return tekuciRacun;
	}

	public void setTekuciRacun(String tekuciRacun)
	{
		this.tekuciRacun = tekuciRacun;
	}

	public Faktura getFakturaBean()
	{
		return fakturaBean;
	}

	public void setFakturaBean(Faktura fakturaBean)
	{
		this.fakturaBean = fakturaBean;
	}

	public List<Faktura> getFakturas()
	{
		if (fakturas == null)
			fakturas = new Vector<Faktura>();
		return fakturas;
	}

	public void setFakturas(List<Faktura> fakturas)
	{
		this.fakturas = fakturas;
	}

	public Faktura getOriginal()
	{
		return original;
	}

	public void setOriginal(Faktura original)
	{
		this.original = original;
	}

	public List<Artikalfaktura> getArtikalfakturas()
	{
		return artikalfakturas;
	}

	public void setArtikalfakturas(List<Artikalfaktura> artikalfakturas)
	{
		this.artikalfakturas = artikalfakturas;
	}

	public List<Taksafaktura> getTaksafakturas()
	{
		return taksafakturas;
	}

	public void setTaksafakturas(List<Taksafaktura> taksafakturas)
	{
		this.taksafakturas = taksafakturas;
	}

	public List<Fakturaparameter> getFakturaparameters()
	{
		return fakturaparameters;
	}

	public void setFakturaparameters(List<Fakturaparameter> fakturaparameters)
	{
		this.fakturaparameters = fakturaparameters;
	}

	public List<Nalogmagacinu> getNalogmagacinus()
	{
		return nalogmagacinus;
	}

	public void setNalogmagacinus(List<Nalogmagacinu> nalogmagacinus)
	{
		this.nalogmagacinus = nalogmagacinus;
	}

	public List<Stavkaporudzbine> getStavkaporudzbines()
	{
		return stavkaporudzbines;
	}

	public void setStavkaporudzbines(List<Stavkaporudzbine> stavkaporudzbines)
	{
		this.stavkaporudzbines = stavkaporudzbines;
	}

	public Fizickolice getFizickolice()
	{
		return fizickolice;
	}

	public void setFizickolice(Fizickolice fizickolice)
	{
		this.fizickolice = fizickolice;
	}
}
