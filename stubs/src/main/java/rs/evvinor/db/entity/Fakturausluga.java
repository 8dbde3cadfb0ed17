package rs.evvinor.db.entity;

/**
 * Stand-in for the host's Fakturausluga: an invoice for services (table fakturausluga, a kind of
 * Faktura): its service items (Stavkafaktureusl), travel costs, the account to pay to, and the
 * service totals and storno remainders computed from them.
 */

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Vector;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import rs.evvinor.globals.TipDokumentConfig;

// Items and travel costs are stored on their own (the dialogs persist a row, then add it to the
// invoice's list in memory), so the invoice is read from the database each time, not from the cache.
@javax.persistence.Cacheable(false)
@Entity
@Table(name = "fakturausluga")
@DiscriminatorValue("FAKTURA_USLUGA")
public class Fakturausluga extends Faktura
{
	private static final long serialVersionUID = 1L;

	@OneToMany(mappedBy = "fakturausluga", cascade = CascadeType.ALL)
	@OrderBy("id.rBroj")
	private List<Stavkafaktureusl> stavkafaktureusls = new Vector<Stavkafaktureusl>();

	@OneToMany(mappedBy = "fakturausluga", cascade = CascadeType.ALL)
	@OrderBy("id.idPutniTrosak")
	private List<PutniTrosak> putnitrosaks = new Vector<PutniTrosak>();

	public Fakturausluga()
	{
	}

	@Override
	protected void prenesiIdDok()
	{
		super.prenesiIdDok();
		if (uMemoriji(stavkafaktureusls))
			for (Stavkafaktureusl s : stavkafaktureusls)
				s.setIdDok(idDok);
		if (uMemoriji(putnitrosaks))
			for (PutniTrosak p : putnitrosaks)
				p.getId().setIddok(idDok);
	}

	/** True for a forwarding (spedicija) invoice, whose items are priced one by one. */
	public boolean jeFakturaSpedicije()
	{
		return podTip != null && podTip.equalsIgnoreCase(TipDokumentConfig.get().PODTIP_FAKTURA_SPEDICIJE);
	}

	/** The next free item ordinal. */
	public int getNextRBrojUsluge()
	{
		int max = 0;
		if (stavkafaktureusls != null)
			for (Stavkafaktureusl s : stavkafaktureusls)
				max = Math.max(max, s.getId().getrBroj());
		return max + 1;
	}

	/** Value of the services: sum of price x quantity of the items. */
	private BigDecimal getVrednostStavki()
	{
		BigDecimal suma = BigDecimal.ZERO;
		if (stavkafaktureusls != null)
			for (Stavkafaktureusl s : stavkafaktureusls)
				suma = suma.add(s.getVrednost());
		return suma.setScale(2, RoundingMode.HALF_UP);
	}

	/** Total of a forwarding invoice: each item's value with its own taxes. */
	public BigDecimal getIznosFaktureSpedicije()
	{
		BigDecimal suma = BigDecimal.ZERO;
		if (stavkafaktureusls != null)
			for (Stavkafaktureusl s : stavkafaktureusls)
				suma = suma.add(s.getVrednost()).add(s.getIznosTaksi());
		return suma.setScale(2, RoundingMode.HALF_UP);
	}

	/** True when an item of the service is on the invoice. */
	public boolean artikalExists(String sfrUsluge)
	{
		return getStavka(sfrUsluge) != null;
	}

	/** The first item of the service, or null. */
	public Stavkafaktureusl getStavka(String sfrUsluge)
	{
		if (stavkafaktureusls != null && sfrUsluge != null)
			for (Stavkafaktureusl s : stavkafaktureusls)
				if (s.getUsluga() != null && sfrUsluge.equals(s.getUsluga().getSfrProizvod()))
					return s;
		return null;
	}

	/** What is still owed: amount less payments and cancelled amount. */
	public BigDecimal getDug()
	{
		return getIznos().subtract(getUplata()).subtract(getStornoIznos());
	}

	/** What may still be cancelled: amount less what is already cancelled. */
	public BigDecimal getPreostaliIznosZaStorniranje()
	{
		return getIznos().subtract(getStornoIznos());
	}

	/**
	 * Points the items, travel costs, taxes and parameters at this invoice and, when it has
	 * items, sets the service value from them and the amount to the service value plus taxes.
	 */
	@Override
	public void adjust()
	{
		super.adjust();
		if (putnitrosaks != null)
			for (PutniTrosak p : putnitrosaks)
				p.setFakturausluga(this);
		if (stavkafaktureusls != null && !stavkafaktureusls.isEmpty())
		{
			for (Stavkafaktureusl s : stavkafaktureusls)
			{
				s.setFakturausluga(this);
				s.setIdDok(idDok);
			}
			if (jeFakturaSpedicije())
			{
				setVrednostUsluga(getVrednostStavki());
				setIznos(getIznosFaktureSpedicije());
			}
			else
			{
				setVrednostUsluga(getVrednostStavki());
				BigDecimal porez = BigDecimal.ZERO;
				if (getSaPorezom() == 1 && getTaksafakturas() != null)
					for (Taksafaktura t : getTaksafakturas())
						porez = porez.add(t.getIznos());
				// before its tax rows exist (a definition), the items' own taxes
				if (getSaPorezom() == 1 && (getTaksafakturas() == null || getTaksafakturas().isEmpty()))
					for (Stavkafaktureusl s : stavkafaktureusls)
						porez = porez.add(s.getIznosTaksi());
				setIznos(getVrednostUsluga().add(porez).setScale(2, RoundingMode.HALF_UP));
			}
		}
	}

	/** Rebuilds the PDV tax rows from the items' taxes: one row per tariff group. */
	@Override
	public void addTaksas()
	{
		if (getTaksafakturas() == null)
			setTaksafakturas(new Vector<Taksafaktura>());
		getTaksafakturas().clear();
		if (stavkafaktureusls == null)
			return;
		for (Stavkafaktureusl s : stavkafaktureusls)
		{
			if (s.getSfutaksas() == null)
				continue;
			for (Sfutaksa st : s.getSfutaksas())
			{
				Taksafaktura t = pdvRed(st.getId().getOznTarGr(), st.getTarifnagrupa());
				BigDecimal osnovica = s.getVrednost();
				t.setOsnovica(t.getOsnovica().add(osnovica).setScale(2, RoundingMode.HALF_UP));
				t.setIznos(t.getIznos().add(osnovica.multiply(BigDecimal.valueOf(st.getStopa()).movePointLeft(2))).setScale(2, RoundingMode.HALF_UP));
			}
		}
	}

	@Override
	public List<? extends rs.evvinor.db.PzArtikalDokument> getArtikalDocuments()
	{
		return stavkafaktureusls == null ? new Vector<Stavkafaktureusl>() : stavkafaktureusls;
	}

	public List<Stavkafaktureusl> getStavkafaktureusls()
	{
		return stavkafaktureusls;
	}

	public void setStavkafaktureusls(List<Stavkafaktureusl> stavkafaktureusls)
	{
		this.stavkafaktureusls = stavkafaktureusls;
	}

	public List<PutniTrosak> getPutnitrosaks()
	{
		return putnitrosaks;
	}

	public void setPutnitrosaks(List<PutniTrosak> putnitrosaks)
	{
		this.putnitrosaks = putnitrosaks;
	}
}
