package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Nalogmagacinu: an order for the warehouse to issue goods of a document
 * (table nalogmagacinu, key oznNalogMagacinu), with who carries the goods, delivery data, its
 * items and the courier payment rows.
 */

import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "nalogmagacinu")
public class Nalogmagacinu extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "oznNalogMagacinu")
	private String oznNalogMagacinu;

	/** The general header of the document the goods are issued for. */
	@ManyToOne
	@JoinColumn(name = "idDok", referencedColumnName = "idDok")
	private Dokument dokument;

	/** The invoice of that document, read through the same idDok. */
	@ManyToOne
	@JoinColumn(name = "idDok", referencedColumnName = "idDok", insertable = false, updatable = false)
	private Faktura faktura;

	@Temporal(TemporalType.DATE)
	@Column(name = "datum")
	private Date datum;

	@Column(name = "redniBroj")
	private int redniBroj;

	@Column(name = "poslaoUser")
	private String poslaoUser;

	@Column(name = "napomena", length = 4000)
	private String napomena;

	/** 0 the seller carries, 1 courier, 2 the buyer takes the goods. */
	@Column(name = "info")
	private int info;

	@Column(name = "koVozi")
	private String koVozi;

	@Column(name = "adrTel")
	private String adrTel;

	@Column(name = "brTure")
	private int brTure;

	@Column(name = "rbrPalete")
	private int rbrPalete;

	@Column(name = "vremePreuzimanja")
	private String vremePreuzimanja;

	@Column(name = "robuPreuzima")
	private String robuPreuzima;

	@OneToMany(mappedBy = "nalogmagacinu", cascade = CascadeType.ALL)
	private List<Artikalnalog> artikalnalogs = new Vector<Artikalnalog>();

	@OneToMany(mappedBy = "nalogmagacinu", cascade = CascadeType.ALL)
	private List<Koplaca> koplacas = new Vector<Koplaca>();

	public Nalogmagacinu()
	{
	}

	public String getOznNalogMagacinu()
	{
		return oznNalogMagacinu;
	}

	/** Sets the mark, also in the keys of the items and courier rows. */
	public void setOznNalogMagacinu(String oznNalogMagacinu)
	{
		this.oznNalogMagacinu = oznNalogMagacinu;
		if (artikalnalogs != null)
			for (Artikalnalog an : artikalnalogs)
				an.getId().setOznNalogMagacinu(oznNalogMagacinu);
		if (koplacas != null)
			for (Koplaca k : koplacas)
				k.getId().setOznNalogMagacinu(oznNalogMagacinu);
	}

	public Dokument getDokument()
	{
		return dokument;
	}

	public void setDokument(Dokument dokument)
	{
		this.dokument = dokument;
	}

	public Faktura getFaktura()
	{
		return faktura;
	}

	public Date getDatum()
	{
		return datum;
	}

	public void setDatum(Date datum)
	{
		this.datum = datum;
	}

	public int getRedniBroj()
	{
		return redniBroj;
	}

	public void setRedniBroj(int redniBroj)
	{
		this.redniBroj = redniBroj;
	}

	public String getPoslaoUser()
	{
		return poslaoUser;
	}

	public void setPoslaoUser(String poslaoUser)
	{
		this.poslaoUser = poslaoUser;
	}

	public String getNapomena()
	{
		return napomena;
	}

	public void setNapomena(String napomena)
	{
		this.napomena = napomena;
	}

	public int getInfo()
	{
		return info;
	}

	public void setInfo(int info)
	{
		this.info = info;
	}

	public String getKoVozi()
	{
		return koVozi;
	}

	public void setKoVozi(String koVozi)
	{
		this.koVozi = koVozi;
	}

	public String getAdrTel()
	{
		return adrTel;
	}

	public void setAdrTel(String adrTel)
	{
		this.adrTel = adrTel;
	}

	public int getBrTure()
	{
		return brTure;
	}

	public void setBrTure(int brTure)
	{
		this.brTure = brTure;
	}

	public int getRbrPalete()
	{
		return rbrPalete;
	}

	public void setRbrPalete(int rbrPalete)
	{
		this.rbrPalete = rbrPalete;
	}

	public String getVremePreuzimanja()
	{
		return vremePreuzimanja;
	}

	public void setVremePreuzimanja(String vremePreuzimanja)
	{
		this.vremePreuzimanja = vremePreuzimanja;
	}

	public String getRobuPreuzima()
	{
		return robuPreuzima;
	}

	public void setRobuPreuzima(String robuPreuzima)
	{
		this.robuPreuzima = robuPreuzima;
	}

	public List<Artikalnalog> getArtikalnalogs()
	{
		if (artikalnalogs == null)
			artikalnalogs = new Vector<Artikalnalog>();
		return artikalnalogs;
	}

	public void setArtikalnalogs(List<Artikalnalog> artikalnalogs)
	{
		this.artikalnalogs = artikalnalogs;
	}

	public List<Koplaca> getKoplacas()
	{
		return koplacas;
	}

	public void setKoplacas(List<Koplaca> koplacas)
	{
		this.koplacas = koplacas;
	}
}
