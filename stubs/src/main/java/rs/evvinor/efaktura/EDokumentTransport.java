package rs.evvinor.efaktura;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.entity.EDokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.exceptions.PzInfoException;

/**
 * Stand-in for the transport to the state e-invoice service: "sending" validates the invoice,
 * checks that the buyer can receive e-invoices, builds its XML (EFakturaExporter, or
 * EAvansniRacunExporter for an advance) and writes it into the outbox, efaktura/outbox in the host
 * data folder, as ID_OZNAKA.xml, where ID is the next number the outbox gives. A second invoice
 * with the same label is refused, as the service refuses it. The caller gets the EDokument record
 * (the outbox id, status "Sent", time, the XML) to store with the document.
 */
public class EDokumentTransport
{
	public static final String STATUS_POSLAT = "Sent";

	private final File outbox;

	private EDokumentTransport(File outbox)
	{
		this.outbox = outbox;
	}

	public static EDokumentTransport createTransport()
	{
		return new EDokumentTransport(new File(new File(PzApplication.getApplication().getDataFolder(), "efaktura"), "outbox"));
	}

	/**
	 * Whether the company can receive e-invoices: every domestic legal entity (not a natural
	 * person, komitent tip 2) with a valid PIB and registration number is registered with the
	 * service.
	 */
	public boolean isCompanyRegistered(Komitent k)
	{
		if (k == null)
			return false;
		boolean domaci = k.getDomaciKomitent() != null && k.getDomaciKomitent().intValue() != 0;
		boolean fizickoLice = k.getTip() != null && k.getTip().intValue() == 2;
		return domaci && !fizickoLice && EDokumentValidator.ispravanPib(k.getPib()) && EDokumentValidator.ispravanMatBroj(k.getMatBroj());
	}

	/** Sends an invoice with the advances that close it and its attachments (both may be null). */
	public EDokument uploadInvoice(Faktura f, List<Uplata> uplate, EDokumentAttachments prilozi) throws Exception
	{
		return posalji(f, new EFakturaExporter(f).setAvansi(uplate).setPrilozi(prilozi));
	}

	/** Sends an advance invoice. */
	public EDokument uploadAdvance(Faktura f) throws Exception
	{
		return posalji(f, new EAvansniRacunExporter(f));
	}

	private EDokument posalji(Faktura f, EFakturaExporter exporter) throws Exception
	{
		EDokumentValidator.create(f).validate();
		if (!isCompanyRegistered(f.getKomitent()))
			throw new PzInfoException("Kupac nema registrovan nalog za primanje E-Faktura");
		String xml = exporter.init().toXml();
		String oznaka = (f.getOznDokumenta() != null ? f.getOznDokumenta() : String.valueOf(f.getIdDok())).replaceAll("[^\\p{L}\\p{N}.-]+", "-");
		synchronized (EDokumentTransport.class)
		{
			outbox.mkdirs();
			int sledeci = 1;
			File[] poslati = outbox.listFiles();
			if (poslati != null)
				for (File p : poslati)
				{
					String ime = p.getName();
					int crta = ime.indexOf('_');
					if (crta < 1 || !ime.endsWith(".xml"))
						continue;
					if (ime.substring(crta + 1, ime.length() - 4).equals(oznaka))
						throw new PzInfoException("E-Faktura " + f.getOznDokumenta() + " je ve\u0107 poslata");
					try
					{
						sledeci = Math.max(sledeci, Integer.parseInt(ime.substring(0, crta)) + 1);
					} catch (NumberFormatException e)
					{
						// not an outbox entry
					}
				}
			Files.write(new File(outbox, sledeci + "_" + oznaka + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
			EDokument ed = new EDokument(f);
			ed.setEId(String.valueOf(sledeci));
			ed.setStatus(STATUS_POSLAT);
			ed.setSadrzaj(xml);
			return ed;
		}
	}
}
