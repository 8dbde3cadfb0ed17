package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Artikaldokument: the general item row of a Dokument (table
 * artikaldokument), written from the document's items when it is archived; vrstaPromene tells the
 * kind of stock change (e.g. P sale, PS storno of a sale).
 */

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "artikaldokument")
public class Artikaldokument extends rs.evvinor.db.PzEntity
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ArtikaldokumentPK id;

	@ManyToOne
	@JoinColumn(name = "idDok", referencedColumnName = "idDok", insertable = false, updatable = false)
	private Dokument dokument;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "kolicina")
	private double kolicina;

	@Column(name = "cena", columnDefinition = "DECIMAL(19,4)")
	private BigDecimal cena;

	@Column(name = "vrstaPromene", length = 10)
	private String vrstaPromene;

	public Artikaldokument()
	{
	}

	public Artikaldokument(Dokument dokument, String sfrProizvod, int rBroj)
	{
		this.dokument = dokument;
		this.id = new ArtikaldokumentPK(dokument.getIdDok(), sfrProizvod, rBroj);
	}

	public ArtikaldokumentPK getId()
	{
		return id;
	}

	public Dokument getDokument()
	{
		return dokument;
	}

	public String getNaziv()
	{
		return naziv;
	}

	public void setNaziv(String naziv)
	{
		this.naziv = naziv;
	}

	public double getKolicina()
	{
		return kolicina;
	}

	public void setKolicina(double kolicina)
	{
		this.kolicina = kolicina;
	}

	public BigDecimal getCena()
	{
		return cena;
	}

	public void setCena(BigDecimal cena)
	{
		this.cena = cena;
	}

	public String getVrstaPromene()
	{
		return vrstaPromene;
	}

	public void setVrstaPromene(String vrstaPromene)
	{
		this.vrstaPromene = vrstaPromene;
	}
}
