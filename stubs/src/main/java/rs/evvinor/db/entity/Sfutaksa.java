package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Sfutaksa: a tax on a service invoice item (table sfutaksa: idDok, rBroj,
 * oznTarGr, oznVrstaTG, stopa, opis). The row belongs to the item with the same idDok and rBroj;
 * setting the item copies its key into this row's key.
 */
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

@Entity
@Table(name = "sfutaksa")
public class Sfutaksa extends PzEntity
{
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private SfutaksaPK id;

	@Column(name = "oznVrstaTG", length = 10)
	private String oznVrstaTG;

	@Column(name = "stopa")
	private double stopa;

	@Column(name = "opis")
	private String opis;

	@ManyToOne
	@JoinColumns({
		@JoinColumn(name = "idDok", referencedColumnName = "idDok", insertable = false, updatable = false),
		@JoinColumn(name = "rBroj", referencedColumnName = "rBroj", insertable = false, updatable = false) })
	private Stavkafaktureusl stavkafaktureusl;

	@ManyToOne
	@JoinColumn(name = "oznTarGr", referencedColumnName = "oznTarGr", insertable = false, updatable = false)
	private Tarifnagrupa tarifnagrupa;

	public Sfutaksa()
	{
	}

	/** The tax of the given tariff group on the item: its kind, rate and description come from the group. */
	public Sfutaksa(Stavkafaktureusl stavka, Tarifnagrupa tg)
	{
		this.id = new SfutaksaPK(null, 1, tg.getOznTarGr());
		this.tarifnagrupa = tg;
		this.stopa = tg.getStopa();
		if (tg.getVrstatg() != null)
		{
			this.oznVrstaTG = tg.getVrstatg().getOznVrstaTG();
			this.opis = tg.getVrstatg().getOpis();
		}
		setStavkafaktureusl(stavka);
	}

	public SfutaksaPK getId()
	{
		return id;
	}

	public void setId(SfutaksaPK id)
	{
		this.id = id;
		prenesiKljucStavke();
	}

	public String getOznVrstaTG()
	{
		return oznVrstaTG;
	}

	public void setOznVrstaTG(String oznVrstaTG)
	{
		this.oznVrstaTG = oznVrstaTG;
	}

	public double getStopa()
	{
		return stopa;
	}

	public void setStopa(double stopa)
	{
		this.stopa = stopa;
	}

	public String getOpis()
	{
		return opis;
	}

	public void setOpis(String opis)
	{
		this.opis = opis;
	}

	public Stavkafaktureusl getStavkafaktureusl()
	{
		return stavkafaktureusl;
	}

	/** Links the tax to its item and takes over the item's key (idDok, rBroj). */
	public void setStavkafaktureusl(Stavkafaktureusl stavkafaktureusl)
	{
		this.stavkafaktureusl = stavkafaktureusl;
		prenesiKljucStavke();
	}

	public Tarifnagrupa getTarifnagrupa()
	{
		return tarifnagrupa;
	}

	private void prenesiKljucStavke()
	{
		if (id == null || stavkafaktureusl == null || stavkafaktureusl.getId() == null)
			return;
		if (stavkafaktureusl.getId().getIdDok() != null)
			id.setIdDok(stavkafaktureusl.getId().getIdDok());
		// an item not numbered yet (0) leaves the row's own number
		if (stavkafaktureusl.getId().getrBroj() != 0)
			id.setrBroj(stavkafaktureusl.getId().getrBroj());
	}
}
