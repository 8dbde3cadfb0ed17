package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Nivelacija: a price levelling document of a unit (table nivelacija)
 * listing, per article, the quantity and the old and new selling price.
 */

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Vector;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzTaksaDokument;

@Entity
@Table(name = "nivelacija")
public class Nivelacija extends OsnovaDokumenta
{
	private static final long serialVersionUID = 1L;

	@OneToMany(mappedBy = "nivelacija", cascade = CascadeType.ALL)
	@OrderBy("id.rBroj")
	private List<Artikalnivelacija> artikalnivelacijas = new Vector<Artikalnivelacija>();

	public Nivelacija()
	{
	}

	@Override
	protected void prenesiIdDok()
	{
		if (artikalnivelacijas != null)
			for (Artikalnivelacija a : artikalnivelacijas)
				a.getId().setIdDok(idDok);
	}

	/** Sets the amount to the total price difference (new - old) x quantity of the rows. */
	public void izracunajIznos()
	{
		BigDecimal suma = BigDecimal.ZERO;
		for (Artikalnivelacija a : getArtikalnivelacijas())
			suma = suma.add(BigDecimal.valueOf(a.getCenaNova() - a.getCenaStara()).multiply(BigDecimal.valueOf(a.getKolicina())));
		setIznos(suma.setScale(2, RoundingMode.HALF_UP));
	}

	public List<Artikalnivelacija> getArtikalnivelacijas()
	{
		if (artikalnivelacijas == null)
			artikalnivelacijas = new Vector<Artikalnivelacija>();
		return artikalnivelacijas;
	}

	public void setArtikalnivelacijas(List<Artikalnivelacija> artikalnivelacijas)
	{
		this.artikalnivelacijas = artikalnivelacijas;
	}

	@Override
	public List<? extends PzArtikalDokument> getArtikalDocuments()
	{
		return getArtikalnivelacijas();
	}

	/** A levelling carries no tax rows of its own. */
	@Override
	public List<? extends PzTaksaDokument> getTaksadokuments()
	{
		return new Vector<PzTaksaDokument>();
	}

	@Override
	public PzTaksaDokument createTaksaDokument(Tarifnagrupa tarifnagrupa, String vrsta)
	{
		throw new UnsupportedOperationException("Nivelacija nema poreske stavke");
	}
}
