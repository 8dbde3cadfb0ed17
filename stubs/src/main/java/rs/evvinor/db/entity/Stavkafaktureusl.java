package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Stavkafaktureusl: a service item of a service invoice (table
 * stavkafaktureusl, key idDok + rBroj) with the service, name, price, quantity and its tax rows
 * (Sfutaksa).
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
import javax.persistence.PostLoad;
import javax.persistence.Table;

import rs.evvinor.db.PzArtikalDokument;

@Entity
@Table(name = "stavkafaktureusl")
public class Stavkafaktureusl extends PzArtikalDokument
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private StavkafaktureuslPK id = new StavkafaktureuslPK();

	@ManyToOne
	@JoinColumn(name = "idDok", referencedColumnName = "idDok", insertable = false, updatable = false)
	private Fakturausluga fakturausluga;

	@ManyToOne
	@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod")
	private Usluga usluga;

	@Column(name = "naziv", length = 1000)
	private String naziv;

	@Column(name = "cena")
	private double cena;

	@Column(name = "kolicina")
	private double kolicina = 1;

	@OneToMany(mappedBy = "stavkafaktureusl", cascade = CascadeType.ALL)
	private List<Sfutaksa> sfutaksas = new Vector<Sfutaksa>();

	public Stavkafaktureusl()
	{
	}

	/** Fills a new item of the service on the invoice: next ordinal, name, one tax row per tariff group. */
	public void init(Usluga u, Fakturausluga fu)
	{
		this.fakturausluga = fu;
		setId(fu.getIdDok(), fu.getNextRBrojUsluge());
		setUsluga(u);
		this.naziv = u.getNaziv();
		if (fu.getSaPorezom() == 1 && u.getTarifnagrupas() != null)
			for (Tarifnagrupa tg : u.getTarifnagrupas())
				addTaksa(tg);
	}

	/** Adds a tax row of the tariff group (its kind and rate) to the item. */
	public void addTaksa(Tarifnagrupa tg)
	{
		if (sfutaksas == null)
			sfutaksas = new Vector<Sfutaksa>();
		Sfutaksa t = new Sfutaksa(this, tg);
		if (t.getOznVrstaTG() == null)
			t.setOznVrstaTG("PDV");
		sfutaksas.add(t);
	}

	public void setId(int idDok, int rBroj)
	{
		setId(new StavkafaktureuslPK(idDok, rBroj));
	}

	/** Sets the document id in the key and in the tax rows' keys. */
	public void setIdDok(Integer idDok)
	{
		id.setIdDok(idDok);
		if (sfutaksas != null)
			for (Sfutaksa t : sfutaksas)
				t.getId().setIdDok(idDok);
	}

	@PostLoad
	private void postLoad()
	{
		if (usluga != null)
			id.setSfrProizvod(usluga.getSfrProizvod());
	}

	/** Price x quantity. */
	public BigDecimal getVrednost()
	{
		return BigDecimal.valueOf(cena).multiply(BigDecimal.valueOf(kolicina));
	}

	/** Sum of the item's taxes on its value. */
	public BigDecimal getIznosTaksi()
	{
		BigDecimal suma = BigDecimal.ZERO;
		if (sfutaksas != null)
			for (Sfutaksa t : sfutaksas)
				suma = suma.add(getVrednost().multiply(BigDecimal.valueOf(t.getStopa()).movePointLeft(2)));
		return suma;
	}

	/** The tariff group of the item's tax of that kind (e.g. "PDV"), or null. */
	public Tarifnagrupa getTaksa(String vrsta)
	{
		return getTarifnagrupa(vrsta);
	}

	// ---------------------------------------------------------------- PzArtikalDokument

	@Override
	public BigDecimal getOsnovica()
	{
		return getVrednost().setScale(2, RoundingMode.HALF_UP);
	}

	/** The tariff group of the item's tax row of that kind; null when it carries none. */
	@Override
	public Tarifnagrupa getTarifnagrupa(String vrsta)
	{
		if (sfutaksas != null)
			for (Sfutaksa t : sfutaksas)
				if (vrsta.equals(t.getOznVrstaTG()))
					return t.getTarifnagrupa();
		return null;
	}

	// ---------------------------------------------------------------- plain accessors

	@Override
	public StavkafaktureuslPK getId()
	{
		return id;
	}

	public void setId(StavkafaktureuslPK id)
	{
		this.id = id;
		if (id != null && usluga != null)
			id.setSfrProizvod(usluga.getSfrProizvod());
	}

	public Fakturausluga getFakturausluga()
	{
		return fakturausluga;
	}

	public void setFakturausluga(Fakturausluga fakturausluga)
	{
		this.fakturausluga = fakturausluga;
	}

	public Usluga getUsluga()
	{
		return usluga;
	}

	public void setUsluga(Usluga usluga)
	{
		this.usluga = usluga;
		if (usluga != null)
			id.setSfrProizvod(usluga.getSfrProizvod());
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

	public List<Sfutaksa> getSfutaksas()
	{
		return sfutaksas;
	}

	public void setSfutaksas(List<Sfutaksa> sfutaksas)
	{
		this.sfutaksas = sfutaksas;
	}
}
