package rs.evvinor.db.entity;

/**
 * Stand-in helper for the host's document entities: the mapped header fields every document
 * (Faktura family, opsti dokumenti, Nivelacija) keeps in its own table: idDok, number, type,
 * dates, flags, amounts, unit, customer, users and the shared general Dokument row.
 */

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import rs.evvinor.db.PzDokument;

@MappedSuperclass
public abstract class OsnovaDokumenta extends PzDokument
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "idDok")
	protected Integer idDok;

	@Column(name = "oznDokumenta")
	protected String oznDokumenta;

	@Column(name = "tip")
	protected String tip;

	@Column(name = "podTip")
	protected String podTip;

	@Temporal(TemporalType.DATE)
	@Column(name = "datum")
	protected Date datum;

	@Temporal(TemporalType.DATE)
	@Column(name = "datValute")
	protected Date datValute;

	@Temporal(TemporalType.DATE)
	@Column(name = "datArh")
	protected Date datArh;

	@Column(name = "arhiviran")
	protected short arhiviran;

	@Column(name = "proknjizen")
	protected short proknjizen;

	@Column(name = "storno")
	protected int storno;

	@Column(name = "rbrDok")
	protected int rbrDok;

	@Column(name = "iznos", columnDefinition = "DECIMAL(19,4)")
	protected BigDecimal iznos = BigDecimal.ZERO;

	@Column(name = "stornoIznos", columnDefinition = "DECIMAL(19,4)")
	protected BigDecimal stornoIznos = BigDecimal.ZERO;

	@Column(name = "poruka", length = 4000)
	protected String poruka;

	@ManyToOne
	@JoinColumn(name = "sfrKomitent", referencedColumnName = "sfrKomitent")
	protected Komitent komitent;

	@ManyToOne
	@JoinColumns({
		@JoinColumn(name = "oznOgranak", referencedColumnName = "oznOgranak"),
		@JoinColumn(name = "oznRj", referencedColumnName = "oznRj") })
	protected Radnajedinica radnajedinica;

	@ManyToOne
	@JoinColumn(name = "usernamepoc", referencedColumnName = "pzusername")
	protected Pzuser userPoc;

	@ManyToOne
	@JoinColumn(name = "usernamekraj", referencedColumnName = "pzusername")
	protected Pzuser userKraj;

	/** The general header row with the same idDok; written by PzDokumentManager. */
	@OneToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	@JoinColumn(name = "idDok", referencedColumnName = "idDok", insertable = false, updatable = false)
	protected Dokument dokument;

	public Integer getIdDok()
	{
		return idDok;
	}

	/**
	 * Sets the id and carries it into the child rows made in memory before the document had one;
	 * rows read from the database (a lazy list of a read document, also when shared by a copy of
	 * it) keep their key.
	 */
	public void setIdDok(Integer idDok)
	{
		this.idDok = idDok;
		prenesiIdDok();
	}

	/** The date as java.sql.Date (its text is yyyy-mm-dd, as the module's SQL expects). */
	protected static java.sql.Date sqlDatum(Date d)
	{
		if (d == null || d instanceof java.sql.Date)
			return (java.sql.Date) d;
		return new java.sql.Date(d.getTime());
	}

	/** Writes this document's idDok into the keys of its child rows. */
	protected void prenesiIdDok()
	{
	}

	/** True for a list of child rows made in memory (not one read from the database). */
	protected static boolean uMemoriji(java.util.Collection<?> c)
	{
		return c != null && !(c instanceof org.eclipse.persistence.indirection.IndirectCollection);
	}

	public String getOznDokumenta()
	{
		return oznDokumenta;
	}

	public void setOznDokumenta(String oznDokumenta)
	{
		this.oznDokumenta = oznDokumenta;
	}

	public String getTip()
	{
		return tip;
	}

	public void setTip(String tip)
	{
		this.tip = tip;
	}

	public String getPodTip()
	{
		return podTip;
	}

	public void setPodTip(String podTip)
	{
		this.podTip = podTip;
	}

	/** The date; a java.sql.Date, so its text is yyyy-mm-dd. */
	public Date getDatum()
	{
		return sqlDatum(datum);
	}

	public void setDatum(Date datum)
	{
		this.datum = datum;
	}

	public java.sql.Date getDatValute()
	{
		return sqlDatum(datValute);
	}

	public void setDatValute(Date datValute)
	{
		this.datValute = datValute;
	}

	/** The same as setDatValute(Date); matches the getter's type, so datValute is a bean property. */
	public void setDatValute(java.sql.Date datValute)
	{
		this.datValute = datValute;
	}

	/** The date; a java.sql.Date, so its text is yyyy-mm-dd. */
	public Date getDatArh()
	{
		return sqlDatum(datArh);
	}

	public void setDatArh(Date datArh)
	{
		this.datArh = datArh;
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

	public int getStorno()
	{
		return storno;
	}

	public void setStorno(int storno)
	{
		this.storno = storno;
	}

	public int getRbrDok()
	{
		return rbrDok;
	}

	public void setRbrDok(int rbrDok)
	{
		this.rbrDok = rbrDok;
	}

	/** The document's number within its type and unit (column rbrDok). */
	public Integer getrBroj()
	{
		return rbrDok;
	}

	public void setrBroj(Integer rBroj)
	{
		this.rbrDok = rBroj == null ? 0 : rBroj.intValue();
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

	public String getPoruka()
	{
		return poruka;
	}

	public void setPoruka(String poruka)
	{
		this.poruka = poruka;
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

	public Dokument getDokument()
	{
		return dokument;
	}

	public void setDokument(Dokument dokument)
	{
		this.dokument = dokument;
	}
}
