package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Dokument: the general header row of any document (table dokument), with
 * the same idDok as the document entity. It is made by PzDokumentManager.snimiDokument and kept
 * in step with the document through update(); it carries the numbers (rBroj, rbrDok, rbrKepu),
 * the archived and posted flags, and when archived the general item rows (Artikaldokument) and
 * tax rows (Dtaksa).
 */

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.commons.beanutils.PropertyUtils;

import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzTaksaDokument;

@Entity
@Table(name = "dokument")
public class Dokument extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "idDok")
	private Integer idDok;

	@Column(name = "tip")
	private String tip;

	@Column(name = "oznDokumenta")
	private String oznDokumenta;

	@Temporal(TemporalType.DATE)
	@Column(name = "datum")
	private Date datum;

	@Temporal(TemporalType.DATE)
	@Column(name = "datValute")
	private Date datValute;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "datArh")
	private Date datArh;

	@Column(name = "storno")
	private int storno;

	@Column(name = "arhiviran")
	private short arhiviran;

	@Column(name = "proknjizen")
	private short proknjizen;

	@Column(name = "iznos", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal iznos = BigDecimal.ZERO;

	@Column(name = "stornoiznos", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal stornoIznos = BigDecimal.ZERO;

	@Column(name = "vrednostRobe", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal vrednostRobe = BigDecimal.ZERO;

	@Column(name = "vrednostUsluga", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal vrednostUsluga = BigDecimal.ZERO;

	@Column(name = "cvProdajna", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal cvProdajna = BigDecimal.ZERO;

	/** Number within the document's type and unit. */
	@Column(name = "rBroj")
	private Integer rBroj;

	@Column(name = "rbrDok")
	private Integer rbrDok;

	/** Number in the unit's KEPU book, 0 when not in it. */
	@Column(name = "rbrKepu")
	private Integer rbrKepu;

	@Column(name = "opis", length = 4000)
	private String opis;

	@Column(name = "vrsta", length = 20)
	private String vrsta;

	/** Kind of debt for accounting: P sale, PS storno of a sale. */
	@Column(name = "vrstaDuga", length = 10)
	private String vrstaDuga;

	@ManyToOne
	@JoinColumn(name = "sfrKomitent", referencedColumnName = "sfrKomitent")
	private Komitent komitent;

	@ManyToOne
	@JoinColumns({
		@JoinColumn(name = "oznOgranak", referencedColumnName = "oznOgranak"),
		@JoinColumn(name = "oznRj", referencedColumnName = "oznRj") })
	private Radnajedinica radnajedinica;

	@ManyToOne
	@JoinColumn(name = "usernamepoc", referencedColumnName = "pzusername")
	private Pzuser userPoc;

	@ManyToOne
	@JoinColumn(name = "usernamekraj", referencedColumnName = "pzusername")
	private Pzuser userKraj;

	/** The document this one cancels or accompanies. */
	@ManyToOne
	@JoinColumn(name = "idOriginal", referencedColumnName = "idDok")
	private Dokument original;

	@OneToMany(mappedBy = "dokument", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<Artikaldokument> artikaldokuments = new Vector<Artikaldokument>();

	@OneToMany(mappedBy = "dokument", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<Dtaksa> dtaksas = new Vector<Dtaksa>();

	public Dokument()
	{
	}

	/** A header for the document, with its data; saStavkama also writes its item and tax rows. */
	public Dokument(PzDokument d, boolean saStavkama)
	{
		update(d, saStavkama);
	}

	/**
	 * Copies the document's header data (id, type, label, dates, customer, unit, amount, storno
	 * and archived flags, number, users); saStavkama also rewrites the item rows from its items
	 * and the tax rows from its taxes.
	 */
	public void update(PzDokument d, boolean saStavkama)
	{
		idDok = d.getIdDok();
		tip = d.getTip();
		oznDokumenta = d.getOznDokumenta();
		datum = d.getDatum();
		komitent = d.getKomitent();
		radnajedinica = d.getRadnajedinica();
		iznos = d.getIznos() == null ? BigDecimal.ZERO : d.getIznos();
		storno = d.getStorno();
		arhiviran = d.getArhiviran();
		if (d.getrBroj() != null && d.getrBroj().intValue() != 0)
		{
			rBroj = d.getrBroj();
			rbrDok = d.getrBroj();
		}
		if (d.getUserPoc() != null)
		{
			userPoc = d.getUserPoc();
		}
		if (d.getUserKraj() != null)
		{
			userKraj = d.getUserKraj();
		}
		BigDecimal vu = procitaj(d, "vrednostUsluga");
		if (vu != null)
		{
			vrednostUsluga = vu;
			vrednostRobe = iznos.subtract(vu);
		}
		else
		{
			vrednostRobe = iznos;
		}
		Object dv = procitajSvojstvo(d, "datValute");
		if (dv instanceof Date)
		{
			datValute = (Date) dv;
		}
		BigDecimal si = procitaj(d, "stornoIznos");
		if (si != null)
		{
			stornoIznos = si;
		}
		if (saStavkama)
		{
			updateArtikalDokuments(d.getArtikalDocuments());
			updateTaksaDokuments(d.getTaksadokuments());
		}
	}

	/** A BigDecimal property the concrete document may have (e.g. vrednostUsluga), else null. */
	private static BigDecimal procitaj(Object o, String svojstvo)
	{
		Object v = procitajSvojstvo(o, svojstvo);
		return v instanceof BigDecimal ? (BigDecimal) v : null;
	}

	/** A property the concrete entity may have, else null. */
	private static Object procitajSvojstvo(Object o, String svojstvo)
	{
		try
		{
			if (PropertyUtils.isReadable(o, svojstvo))
			{
				return PropertyUtils.getProperty(o, svojstvo);
			}
		}
		catch (Exception e)
		{
			// the entity has no such value
		}
		return null;
	}

	/**
	 * Rewrites the general item rows from the document's items (row number = position): rows with
	 * the same article and number are updated in place, missing ones added, the rest removed.
	 */
	public void updateArtikalDokuments(List<? extends PzArtikalDokument> stavke)
	{
		if (artikaldokuments == null)
		{
			artikaldokuments = new Vector<Artikaldokument>();
		}
		Map<String, Artikaldokument> postojeci = new HashMap<String, Artikaldokument>();
		for (Artikaldokument ad : artikaldokuments)
		{
			postojeci.put(ad.getId().getSfrProizvod() + "/" + ad.getId().getrBroj(), ad);
		}
		List<Artikaldokument> novi = new ArrayList<Artikaldokument>();
		int rBr = 0;
		if (stavke != null)
		{
			for (PzArtikalDokument s : stavke)
			{
				rBr++;
				String sfr = s.getId() == null ? null : s.getId().getSfrProizvod();
				// an item without an article or service (a free-text service line) is kept under ""
				if (sfr == null)
					sfr = "";
				Artikaldokument ad = postojeci.remove(sfr + "/" + rBr);
				if (ad == null)
				{
					ad = new Artikaldokument(this, sfr, rBr);
				}
				ad.setNaziv(s.getNaziv());
				ad.setKolicina(s.getKolicina());
				ad.setCena(BigDecimal.valueOf(s.getCena()));
				novi.add(ad);
			}
		}
		artikaldokuments.retainAll(novi);
		for (Artikaldokument ad : novi)
		{
			if (!artikaldokuments.contains(ad))
			{
				artikaldokuments.add(ad);
			}
		}
	}

	/**
	 * Rewrites the general tax rows from the document's taxes (one per tariff group and tip):
	 * rows are updated in place, missing ones added, the rest removed.
	 */
	public void updateTaksaDokuments(List<? extends PzTaksaDokument> takse)
	{
		if (dtaksas == null)
		{
			dtaksas = new Vector<Dtaksa>();
		}
		Map<String, Dtaksa> postojeci = new HashMap<String, Dtaksa>();
		for (Dtaksa dt : dtaksas)
		{
			postojeci.put(dt.getId().getOznTarGr() + "/" + dt.getId().getTip(), dt);
		}
		List<Dtaksa> novi = new ArrayList<Dtaksa>();
		if (takse != null)
		{
			for (PzTaksaDokument t : takse)
			{
				if (t.getTarifnagrupa() == null)
				{
					continue;
				}
				Object tip = procitajSvojstvo(t, "tip");
				String tipTakse = tip != null ? tip.toString() : (t.getVrsta() != null ? t.getVrsta() : PzTaksaDokument.TIP_UKALKULISANI);
				Dtaksa dt = postojeci.remove(t.getTarifnagrupa().getOznTarGr() + "/" + tipTakse);
				if (dt == null)
				{
					dt = new Dtaksa(this, idDok, t, tipTakse);
				}
				dt.setVrsta(t.getVrsta());
				dt.setOsnovica(t.getOsnovica());
				dt.setIznos(t.getIznos());
				novi.add(dt);
			}
		}
		for (Iterator<Dtaksa> i = dtaksas.iterator(); i.hasNext();)
		{
			if (!novi.contains(i.next()))
			{
				i.remove();
			}
		}
		for (Dtaksa dt : novi)
		{
			if (!dtaksas.contains(dt))
			{
				dtaksas.add(dt);
			}
		}
	}

	public Integer getIdDok()
	{
		return idDok;
	}

	public void setIdDok(Integer idDok)
	{
		this.idDok = idDok;
		if (artikaldokuments != null)
		{
			for (Artikaldokument ad : artikaldokuments)
			{
				ad.getId().setIdDok(idDok);
			}
		}
		if (dtaksas != null)
		{
			for (Dtaksa dt : dtaksas)
			{
				dt.setIdDok(idDok);
			}
		}
	}

	public String getTip()
	{
		return tip;
	}

	public void setTip(String tip)
	{
		this.tip = tip;
	}

	public String getOznDokumenta()
	{
		return oznDokumenta;
	}

	public void setOznDokumenta(String oznDokumenta)
	{
		this.oznDokumenta = oznDokumenta;
	}

	public Date getDatum()
	{
		return datum;
	}

	public void setDatum(Date datum)
	{
		this.datum = datum;
	}

	public Date getDatValute()
	{
		return datValute;
	}

	public void setDatValute(Date datValute)
	{
		this.datValute = datValute;
	}

	public Date getDatArh()
	{
		return datArh;
	}

	public void setDatArh(Date datArh)
	{
		this.datArh = datArh;
	}

	public int getStorno()
	{
		return storno;
	}

	public void setStorno(int storno)
	{
		this.storno = storno;
	}

	public short getArhiviran()
	{
		return arhiviran;
	}

	public void setArhiviran(short arhiviran)
	{
		this.arhiviran = arhiviran;
	}

	public short getProknjizen()
	{
		return proknjizen;
	}

	public void setProknjizen(short proknjizen)
	{
		this.proknjizen = proknjizen;
	}

	public BigDecimal getIznos()
	{
		return iznos;
	}

	public void setIznos(BigDecimal iznos)
	{
		this.iznos = iznos;
	}

	public BigDecimal getStornoIznos()
	{
		return stornoIznos == null ? BigDecimal.ZERO : stornoIznos;
	}

	public void setStornoIznos(BigDecimal stornoIznos)
	{
		this.stornoIznos = stornoIznos;
	}

	public BigDecimal getVrednostRobe()
	{
		return vrednostRobe;
	}

	public void setVrednostRobe(BigDecimal vrednostRobe)
	{
		this.vrednostRobe = vrednostRobe;
	}

	public BigDecimal getVrednostUsluga()
	{
		return vrednostUsluga;
	}

	public void setVrednostUsluga(BigDecimal vrednostUsluga)
	{
		this.vrednostUsluga = vrednostUsluga;
	}

	public BigDecimal getCvProdajna()
	{
		return cvProdajna;
	}

	public void setCvProdajna(BigDecimal cvProdajna)
	{
		this.cvProdajna = cvProdajna;
	}

	public Integer getrBroj()
	{
		return rBroj;
	}

	public void setrBroj(Integer rBroj)
	{
		this.rBroj = rBroj;
	}

	public Integer getRbrDok()
	{
		return rbrDok;
	}

	public void setRbrDok(Integer rbrDok)
	{
		this.rbrDok = rbrDok;
	}

	public Integer getRbrKepu()
	{
		return rbrKepu;
	}

	public void setRbrKepu(Integer rbrKepu)
	{
		this.rbrKepu = rbrKepu;
	}

	public String getOpis()
	{
		return opis;
	}

	public void setOpis(String opis)
	{
		this.opis = opis;
	}

	public String getVrsta()
	{
		return vrsta;
	}

	public void setVrsta(String vrsta)
	{
		this.vrsta = vrsta;
	}

	public String getVrstaDuga()
	{
		return vrstaDuga;
	}

	public void setVrstaDuga(String vrstaDuga)
	{
		this.vrstaDuga = vrstaDuga;
	}

	public Komitent getKomitent()
	{
		return komitent;
	}

	public void setKomitent(Komitent komitent)
	{
		this.komitent = komitent;
	}

	public Radnajedinica getRadnajedinica()
	{
		return radnajedinica;
	}

	public void setRadnajedinica(Radnajedinica radnajedinica)
	{
		this.radnajedinica = radnajedinica;
	}

	public Pzuser getUserPoc()
	{
		return userPoc;
	}

	public void setUserPoc(Pzuser userPoc)
	{
		this.userPoc = userPoc;
	}

	public Pzuser getUserKraj()
	{
		return userKraj;
	}

	public void setUserKraj(Pzuser userKraj)
	{
		this.userKraj = userKraj;
	}

	public Dokument getOriginal()
	{
		return original;
	}

	public void setOriginal(Dokument original)
	{
		this.original = original;
	}

	public List<Artikaldokument> getArtikaldokuments()
	{
		return artikaldokuments;
	}

	public void setArtikaldokuments(List<Artikaldokument> artikaldokuments)
	{
		this.artikaldokuments = artikaldokuments;
	}

	public List<Dtaksa> getDtaksas()
	{
		return dtaksas;
	}

	public void setDtaksas(List<Dtaksa> dtaksas)
	{
		this.dtaksas = dtaksas;
	}
}
