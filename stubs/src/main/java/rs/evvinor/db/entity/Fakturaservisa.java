package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Fakturaservisa: a service workshop invoice (table fakturaservisa, a
 * kind of Faktura) with the serviced item's data, the parts as articles and the work as
 * services (Uslugafaktura), and the service totals computed from them.
 */

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Vector;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

@Entity
@Table(name = "fakturaservisa")
@DiscriminatorValue("FAKTURA_SERVISA")
public class Fakturaservisa extends Faktura
{
	private static final long serialVersionUID = 1L;

	@OneToMany(mappedBy = "fakturaservisa", cascade = CascadeType.ALL)
	@OrderBy("id.rBroj")
	private List<Uslugafaktura> uslugafakturas = new Vector<Uslugafaktura>();

	@Column(name = "sredstvoNaziv")
	private String sredstvoNaziv;

	@Column(name = "sredstvoKarakteristika", length = 1000)
	private String sredstvoKarakteristika;

	@Column(name = "sredstvoFabrickiBroj")
	private String sredstvoFabrickiBroj;

	public Fakturaservisa()
	{
	}

	@Override
	protected void prenesiIdDok()
	{
		super.prenesiIdDok();
		if (uslugafakturas != null)
			for (Uslugafaktura u : uslugafakturas)
				u.getId().setIdDok(idDok);
	}

	/** The next free ordinal for a service row. */
	public int getNextRBrojUsluge()
	{
		int max = 0;
		if (uslugafakturas != null)
			for (Uslugafaktura u : uslugafakturas)
				max = Math.max(max, u.getId().getrBroj());
		return max + 1;
	}

	/** The first service row of the service, or null. */
	public Uslugafaktura getUsluga(String sfrUsluge)
	{
		if (uslugafakturas != null && sfrUsluge != null)
			for (Uslugafaktura u : uslugafakturas)
				if (sfrUsluge.equals(u.getSfrProizvod()))
					return u;
		return null;
	}

	/** Sum of price x quantity of the services. */
	public BigDecimal getIznosUslugaBezPoreza()
	{
		BigDecimal suma = BigDecimal.ZERO;
		if (uslugafakturas != null)
			for (Uslugafaktura u : uslugafakturas)
				suma = suma.add(u.getVrednost());
		return suma.setScale(2, RoundingMode.HALF_UP);
	}

	/** Sum of the services' values with each service's PDV added. */
	public BigDecimal getIznosUslugaSaPorezom()
	{
		BigDecimal suma = BigDecimal.ZERO;
		if (uslugafakturas != null)
			for (Uslugafaktura u : uslugafakturas)
				suma = suma.add(u.getVrednost().multiply(BigDecimal.ONE.add(u.getStopaPdv())));
		return suma.setScale(2, RoundingMode.HALF_UP);
	}

	/** Parts with tax plus services with tax. */
	@Override
	public BigDecimal getIznosDokumenta()
	{
		BigDecimal delovi = getArtikalfakturas() == null || getArtikalfakturas().isEmpty() ? BigDecimal.ZERO
				: (izMaloprodaje() ? getIznosBezPorezaVeleprodaja(getArtikalfakturas()) : getIznosSaPorezomVeleprodaja(getArtikalfakturas()));
		return delovi.add(getIznosUslugaSaPorezom());
	}

	@Override
	public void adjust()
	{
		if (uslugafakturas != null)
			for (Uslugafaktura u : uslugafakturas)
				u.setFakturaservisa(this);
		super.adjust();
		if (uslugafakturas != null && !uslugafakturas.isEmpty())
		{
			setVrednostUsluga(getIznosUslugaBezPoreza());
			setIznos(getIznosDokumenta());
		}
	}

	/** The PDV rows of the parts, with each service's value and PDV added to its tariff group's row. */
	@Override
	public void addTaksas()
	{
		super.addTaksas();
		if (uslugafakturas != null)
			for (Uslugafaktura u : uslugafakturas)
			{
				Tarifnagrupa tg = u.getUsluga() == null ? null : u.getUsluga().getTarifnaGrupa("PDV");
				if (tg == null)
					continue;
				Taksafaktura t = pdvRed(tg.getOznTarGr(), tg);
				t.setOsnovica(t.getOsnovica().add(u.getVrednost()).setScale(2, RoundingMode.HALF_UP));
				t.setIznos(t.getIznos().add(u.getVrednost().multiply(u.getStopaPdv())).setScale(2, RoundingMode.HALF_UP));
			}
	}

	public List<Uslugafaktura> getUslugafakturas()
	{
		return uslugafakturas;
	}

	public void setUslugafakturas(List<Uslugafaktura> uslugafakturas)
	{
		this.uslugafakturas = uslugafakturas;
	}

	public String getSredstvoNaziv()
	{
		return sredstvoNaziv;
	}

	public void setSredstvoNaziv(String sredstvoNaziv)
	{
		this.sredstvoNaziv = sredstvoNaziv;
	}

	public String getSredstvoKarakteristika()
	{
		return sredstvoKarakteristika;
	}

	public void setSredstvoKarakteristika(String sredstvoKarakteristika)
	{
		this.sredstvoKarakteristika = sredstvoKarakteristika;
	}

	public String getSredstvoFabrickiBroj()
	{
		return sredstvoFabrickiBroj;
	}

	public void setSredstvoFabrickiBroj(String sredstvoFabrickiBroj)
	{
		this.sredstvoFabrickiBroj = sredstvoFabrickiBroj;
	}
}
