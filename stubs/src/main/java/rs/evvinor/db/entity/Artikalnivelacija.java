package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Artikalnivelacija: one article of a price levelling (table
 * artikalnivelacija, key idDok + sfrProizvod + rBroj) with quantity, old and new price.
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
@Table(name = "artikalnivelacija")
public class Artikalnivelacija extends PzArtikalDokument
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ArtikalopstidokumentPK id = new ArtikalopstidokumentPK();

	@ManyToOne
	@JoinColumn(name = "idDok", referencedColumnName = "idDok", insertable = false, updatable = false)
	private Nivelacija nivelacija;

	@ManyToOne
	@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod", insertable = false, updatable = false)
	private Artikal artikal;

	@Column(name = "naziv")
	private String naziv;

	@Column(name = "kolicina")
	private double kolicina;

	@Column(name = "cenaStara")
	private double cenaStara;

	@Column(name = "cenaNova")
	private double cenaNova;

	public Artikalnivelacija()
	{
	}

	/** A row of the levelling for the article: quantity and old and new price. */
	public Artikalnivelacija(Nivelacija n, Artikal a, int rBroj, double kolicina, double cenaStara, double cenaNova)
	{
		this.id = new ArtikalopstidokumentPK(n.getIdDok(), a.getSfrProizvod(), rBroj);
		this.nivelacija = n;
		this.artikal = a;
		this.naziv = a.getNaziv();
		this.kolicina = kolicina;
		this.cenaStara = cenaStara;
		this.cenaNova = cenaNova;
	}

	/** The new price. */
	@Override
	public double getCena()
	{
		return cenaNova;
	}

	/** The price difference x quantity, without tax. */
	@Override
	public BigDecimal getOsnovica()
	{
		Tarifnagrupa tg = getTarifnagrupa("PDV");
		BigDecimal stopa = tg == null ? BigDecimal.ZERO : BigDecimal.valueOf(tg.getStopa()).movePointLeft(2);
		return BigDecimal.valueOf(cenaNova - cenaStara).multiply(BigDecimal.valueOf(kolicina))
				.divide(BigDecimal.ONE.add(stopa), 2, RoundingMode.HALF_UP);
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

	public Nivelacija getNivelacija()
	{
		return nivelacija;
	}

	public void setNivelacija(Nivelacija nivelacija)
	{
		this.nivelacija = nivelacija;
		if (nivelacija != null)
			id.setIdDok(nivelacija.getIdDok());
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

	public double getCenaStara()
	{
		return cenaStara;
	}

	public void setCenaStara(double cenaStara)
	{
		this.cenaStara = cenaStara;
	}

	public double getCenaNova()
	{
		return cenaNova;
	}

	public void setCenaNova(double cenaNova)
	{
		this.cenaNova = cenaNova;
	}
}
