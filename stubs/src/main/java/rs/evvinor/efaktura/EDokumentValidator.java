package rs.evvinor.efaktura;

import java.util.ArrayList;
import java.util.List;

import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.exceptions.PzInfoException;

/**
 * Stand-in for the host's e-invoice validator: checks, before an invoice is archived and sent,
 * the data that the state e-invoice service requires: the seller's and buyer's name, tax id (PIB,
 * 9 digits) and registration number (8 digits), the buyer's address, the dates, and the items
 * (a name, a quantity that is not zero, and not negative except on a storno; a price not below
 * zero) or, without items, a positive amount. All problems are reported together.
 */
public class EDokumentValidator
{
	private final Faktura f;

	private EDokumentValidator(Faktura f)
	{
		this.f = f;
	}

	public static EDokumentValidator create(Faktura f)
	{
		return new EDokumentValidator(f);
	}

	private static boolean prazno(String s)
	{
		return s == null || s.trim().isEmpty();
	}

	static boolean ispravanPib(String pib)
	{
		return pib != null && pib.trim().matches("\\d{9}");
	}

	static boolean ispravanMatBroj(String mb)
	{
		return mb != null && mb.trim().matches("\\d{8}");
	}

	/** Throws a PzInfoException listing every problem; returns normally when the invoice can be sent. */
	public void validate() throws PzInfoException
	{
		List<String> greske = new ArrayList<String>();
		if (f == null)
			throw new PzInfoException("E-Faktura: dokument nije zadat");

		Firma firma = null;
		try
		{
			firma = PzFirma.getFirma();
		} catch (Exception e)
		{
			// reported below
		}
		if (firma == null)
			greske.add("Podaci o firmi nisu uneti");
		else
		{
			if (prazno(firma.getNaziv()))
				greske.add("Naziv firme nije unet");
			if (!ispravanPib(firma.getPib()))
				greske.add("PIB firme mora imati 9 cifara");
			if (!ispravanMatBroj(firma.getMatBroj()))
				greske.add("Mati\u010dni broj firme mora imati 8 cifara");
		}

		Komitent k = f.getKomitent();
		if (k == null)
			greske.add("Kupac nije izabran");
		else
		{
			if (prazno(k.getNaziv()))
				greske.add("Naziv kupca nije unet");
			if (!ispravanPib(k.getPib()))
				greske.add("PIB kupca mora imati 9 cifara");
			if (!ispravanMatBroj(k.getMatBroj()))
				greske.add("Mati\u010dni broj kupca mora imati 8 cifara");
			if (prazno(k.getAdresa()))
				greske.add("Adresa kupca nije uneta");
			if (prazno(k.getGrad()))
				greske.add("Mesto kupca nije uneto");
		}

		if (f.getDatum() == null)
			greske.add("Datum dokumenta nije unet");
		if (f.getDatValute() != null && f.getDatum() != null && f.getDatValute().before(f.getDatum()))
			greske.add("Datum valute je pre datuma dokumenta");

		boolean storno = f.getStorno() == 1;
		int rb = 0;
		boolean imaStavki = false;
		if (f.getArtikalDocuments() != null)
			for (PzArtikalDokument a : f.getArtikalDocuments())
			{
				rb++;
				imaStavki = true;
				String opis = "Stavka " + rb + (a.getId() != null && a.getId().getSfrProizvod() != null ? " (" + a.getId().getSfrProizvod() + ")" : "");
				if (prazno(a.getNaziv()))
					greske.add(opis + ": naziv nije unet");
				if (a.getKolicina() == 0 || (!storno && a.getKolicina() < 0))
					greske.add(opis + ": koli\u010dina mora biti ve\u0107a od nule");
				if (a.getCena() < 0)
					greske.add(opis + ": cena ne sme biti negativna");
			}
		if (!imaStavki && (f.getIznos() == null || f.getIznos().signum() <= 0))
			greske.add("Dokument nema stavki ni iznos");

		if (!greske.isEmpty())
			throw new PzInfoException("E-Faktura nije ispravna:\n" + String.join("\n", greske));
	}
}
