package rs.evvinor.efaktura;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.db.entity.Tekuciracun;
import rs.evvinor.db.entity.Uplata;

/**
 * Stand-in for the host's e-invoice exporter: builds the invoice's e-invoice XML (a UBL 2.1
 * Invoice: seller from the firm, buyer from the komitent, dates, a line per item, VAT per
 * category and rate, totals less the advances used, attachments embedded) with the JDK DOM and
 * writes it to efaktura/TIP_OZNAKA.xml in the host data folder. An invoice without VAT is
 * category E with the invoice's TAX_EXEMPTION code (O when it has none).
 */
public class EFakturaExporter
{
	public static final String NS_INVOICE = "urn:oasis:names:specification:ubl:schema:xsd:Invoice-2";
	public static final String NS_CAC = "urn:oasis:names:specification:ubl:schema:xsd:CommonAggregateComponents-2";
	public static final String NS_CBC = "urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-2";
	public static final String VALUTA = "RSD";

	protected final Faktura f;
	private List<Uplata> avansi;
	private EDokumentAttachments prilozi;
	private Document xml;

	/** One invoice line: name, code, quantity, value without VAT, VAT category and rate. */
	private static class Stavka
	{
		String naziv;
		String sifra;
		BigDecimal kolicina;
		BigDecimal osnovica;
		String kategorija;
		BigDecimal stopa;
	}

	public EFakturaExporter(Faktura f)
	{
		this.f = f;
	}

	/** The advances that close this invoice (their amounts are prepaid). */
	public EFakturaExporter setAvansi(List<Uplata> avansi)
	{
		this.avansi = avansi;
		return this;
	}

	/** Files to embed in the e-invoice. */
	public EFakturaExporter setPrilozi(EDokumentAttachments prilozi)
	{
		this.prilozi = prilozi;
		return this;
	}

	/** UBL invoice type code: 380 commercial invoice. */
	protected String getInvoiceTypeCode()
	{
		return "380";
	}

	/** Builds the XML from the invoice's current data. */
	public EFakturaExporter init() throws Exception
	{
		if (f == null)
			throw new IllegalArgumentException("Faktura nije zadata");
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		xml = dbf.newDocumentBuilder().newDocument();
		Element inv = xml.createElementNS(NS_INVOICE, "Invoice");
		inv.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:cac", NS_CAC);
		inv.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:cbc", NS_CBC);
		xml.appendChild(inv);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		cbc(inv, "CustomizationID", "urn:cen.eu:en16931:2017");
		cbc(inv, "ID", f.getOznDokumenta() != null ? f.getOznDokumenta() : String.valueOf(f.getIdDok()));
		cbc(inv, "IssueDate", f.getDatum() != null ? df.format(f.getDatum()) : df.format(new Date()));
		if (f.getDatValute() != null)
			cbc(inv, "DueDate", df.format(f.getDatValute()));
		cbc(inv, "InvoiceTypeCode", getInvoiceTypeCode());
		if (f.getPoruka() != null && !f.getPoruka().isEmpty())
			cbc(inv, "Note", f.getPoruka());
		cbc(inv, "DocumentCurrencyCode", VALUTA);

		if (avansi != null)
			for (Uplata u : avansi)
			{
				Element ref = cac(inv, "BillingReference");
				Element idr = cac(ref, "InvoiceDocumentReference");
				cbc(idr, "ID", u.getOznDokumenta());
				if (u.getDatum() != null)
					cbc(idr, "IssueDate", df.format(u.getDatum()));
			}
		if (prilozi != null)
			for (File p : prilozi.getReferences())
			{
				Element ref = cac(inv, "AdditionalDocumentReference");
				cbc(ref, "ID", p.getName());
				Element at = cac(ref, "Attachment");
				Element bin = cbc(at, "EmbeddedDocumentBinaryObject", Base64.getEncoder().encodeToString(Files.readAllBytes(p.toPath())));
				String mime = Files.probeContentType(p.toPath());
				bin.setAttribute("mimeCode", mime != null ? mime : "application/octet-stream");
				bin.setAttribute("filename", p.getName());
			}

		Firma firma = PzFirma.getFirma();
		Element sp = cac(cac(inv, "AccountingSupplierParty"), "Party");
		strana(sp, firma == null ? null : firma.getPib(), firma == null ? null : firma.getNaziv(), firma == null ? null : firma.getAdresa(),
				firma == null ? null : firma.getPostBroj(), firma == null ? null : firma.getGrad(), firma == null ? null : firma.getMatBroj(),
				null);
		Komitent k = f.getKomitent();
		Element cp = cac(cac(inv, "AccountingCustomerParty"), "Party");
		strana(cp, k == null ? null : k.getPib(), k == null ? null : k.getNaziv(), k == null ? null : k.getAdresa(), null,
				k == null ? null : k.getGrad(), k == null ? null : k.getMatBroj(), k == null ? null : k.getEmail());

		if (f.getDatPrometa() != null)
			cbc(cac(inv, "Delivery"), "ActualDeliveryDate", df.format(f.getDatPrometa()));
		if (firma != null && firma.getTekuciracuns() != null && !firma.getTekuciracuns().isEmpty())
		{
			Tekuciracun tr = firma.getTekuciracuns().get(0);
			Element pm = cac(inv, "PaymentMeans");
			cbc(pm, "PaymentMeansCode", "30");
			if (f.getOznDokumenta() != null)
				cbc(pm, "PaymentID", f.getOznDokumenta());
			cbc(cac(pm, "PayeeFinancialAccount"), "ID", tr.getBrRacuna());
		}

		List<Stavka> stavke = stavke();
		String oslobodjenje = f.getFakturaParameterValue("TAX_EXEMPTION");

		// VAT by category and rate
		Map<String, BigDecimal[]> poStopama = new LinkedHashMap<String, BigDecimal[]>();
		BigDecimal ukupnoOsnovica = BigDecimal.ZERO.setScale(2);
		for (Stavka s : stavke)
		{
			String kljuc = s.kategorija + "|" + s.stopa.toPlainString();
			BigDecimal[] zbir = poStopama.get(kljuc);
			if (zbir == null)
				poStopama.put(kljuc, zbir = new BigDecimal[] { BigDecimal.ZERO.setScale(2) });
			zbir[0] = zbir[0].add(s.osnovica);
			ukupnoOsnovica = ukupnoOsnovica.add(s.osnovica);
		}
		BigDecimal ukupnoPdv = BigDecimal.ZERO.setScale(2);
		Element tt = cac(inv, "TaxTotal");
		Element ttIznos = cbc(tt, "TaxAmount", "0");
		for (Map.Entry<String, BigDecimal[]> e : poStopama.entrySet())
		{
			String kategorija = e.getKey().substring(0, e.getKey().indexOf('|'));
			BigDecimal stopa = new BigDecimal(e.getKey().substring(e.getKey().indexOf('|') + 1));
			BigDecimal osnovica = e.getValue()[0];
			BigDecimal pdv = osnovica.multiply(stopa).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
			ukupnoPdv = ukupnoPdv.add(pdv);
			Element st = cac(tt, "TaxSubtotal");
			iznos(st, "TaxableAmount", osnovica);
			iznos(st, "TaxAmount", pdv);
			Element kat = cac(st, "TaxCategory");
			cbc(kat, "ID", kategorija);
			cbc(kat, "Percent", stopa.stripTrailingZeros().toPlainString());
			if ("E".equals(kategorija) && oslobodjenje != null && !oslobodjenje.isEmpty())
				cbc(kat, "TaxExemptionReasonCode", oslobodjenje);
			cbc(cac(kat, "TaxScheme"), "ID", "VAT");
		}
		ttIznos.setTextContent(ukupnoPdv.toPlainString());
		ttIznos.setAttribute("currencyID", VALUTA);

		BigDecimal avans = BigDecimal.ZERO.setScale(2);
		if (avansi != null)
			for (Uplata u : avansi)
				if (u.getIznos() != null)
					avans = avans.add(u.getIznos());
		avans = avans.setScale(2, RoundingMode.HALF_UP);
		BigDecimal saPdv = ukupnoOsnovica.add(ukupnoPdv);
		Element lmt = cac(inv, "LegalMonetaryTotal");
		iznos(lmt, "LineExtensionAmount", ukupnoOsnovica);
		iznos(lmt, "TaxExclusiveAmount", ukupnoOsnovica);
		iznos(lmt, "TaxInclusiveAmount", saPdv);
		iznos(lmt, "PrepaidAmount", avans);
		iznos(lmt, "PayableAmount", saPdv.subtract(avans));

		int rb = 0;
		for (Stavka s : stavke)
		{
			Element il = cac(inv, "InvoiceLine");
			cbc(il, "ID", String.valueOf(++rb));
			cbc(il, "InvoicedQuantity", s.kolicina.stripTrailingZeros().toPlainString()).setAttribute("unitCode", "H87");
			iznos(il, "LineExtensionAmount", s.osnovica);
			Element item = cac(il, "Item");
			cbc(item, "Name", s.naziv == null ? "" : s.naziv);
			if (s.sifra != null)
				cbc(cac(item, "SellersItemIdentification"), "ID", s.sifra);
			Element kat = cac(item, "ClassifiedTaxCategory");
			cbc(kat, "ID", s.kategorija);
			cbc(kat, "Percent", s.stopa.stripTrailingZeros().toPlainString());
			cbc(cac(kat, "TaxScheme"), "ID", "VAT");
			BigDecimal cena = s.kolicina.signum() == 0 ? s.osnovica : s.osnovica.divide(s.kolicina, 4, RoundingMode.HALF_UP);
			Element pa = cbc(cac(il, "Price"), "PriceAmount", cena.toPlainString());
			pa.setAttribute("currencyID", VALUTA);
		}
		return this;
	}

	/** The invoice's lines: its items; without items its tax rows; without those its amount. */
	private List<Stavka> stavke()
	{
		List<Stavka> l = new ArrayList<Stavka>();
		boolean bezPdv = f.getSaPorezom() == 0;
		String oslobodjenje = f.getFakturaParameterValue("TAX_EXEMPTION");
		String kategorijaBezPdv = oslobodjenje != null && !oslobodjenje.isEmpty() ? "E" : "O";
		if (f.getArtikalDocuments() != null)
			for (PzArtikalDokument a : f.getArtikalDocuments())
			{
				Stavka s = new Stavka();
				s.naziv = a.getNaziv();
				s.sifra = a.getId() == null ? null : a.getId().getSfrProizvod();
				s.kolicina = BigDecimal.valueOf(a.getKolicina());
				Tarifnagrupa tg = a.getTarifnagrupa("PDV");
				s.stopa = bezPdv || tg == null ? BigDecimal.ZERO : BigDecimal.valueOf(tg.getStopa());
				BigDecimal osnovica = a.getOsnovica();
				if (osnovica == null)
					osnovica = BigDecimal.valueOf(a.getCena()).multiply(s.kolicina).multiply(BigDecimal.valueOf(100))
							.divide(BigDecimal.valueOf(100).add(s.stopa), 2, RoundingMode.HALF_UP);
				s.osnovica = osnovica.setScale(2, RoundingMode.HALF_UP);
				s.kategorija = bezPdv ? kategorijaBezPdv : s.stopa.signum() > 0 ? "S" : "Z";
				l.add(s);
			}
		if (l.isEmpty() && f.getTaksadokuments() != null)
			for (PzTaksaDokument t : f.getTaksadokuments())
			{
				if (t.getVrsta() != null && !"PDV".equals(t.getVrsta()))
					continue;
				Stavka s = new Stavka();
				s.stopa = bezPdv || t.getTarifnagrupa() == null ? BigDecimal.ZERO : BigDecimal.valueOf(t.getTarifnagrupa().getStopa());
				s.naziv = (f.getTip() == null ? "Promet" : f.getTip()) + " po stopi " + s.stopa.stripTrailingZeros().toPlainString() + "%";
				s.kolicina = BigDecimal.ONE;
				s.osnovica = (t.getOsnovica() == null ? BigDecimal.ZERO : t.getOsnovica()).setScale(2, RoundingMode.HALF_UP);
				s.kategorija = bezPdv ? kategorijaBezPdv : s.stopa.signum() > 0 ? "S" : "Z";
				l.add(s);
			}
		if (l.isEmpty())
		{
			Stavka s = new Stavka();
			s.naziv = f.getTip() == null ? "Promet" : f.getTip();
			s.kolicina = BigDecimal.ONE;
			s.stopa = BigDecimal.ZERO;
			s.osnovica = (f.getIznos() == null ? BigDecimal.ZERO : f.getIznos()).setScale(2, RoundingMode.HALF_UP);
			s.kategorija = bezPdv ? kategorijaBezPdv : "Z";
			l.add(s);
		}
		return l;
	}

	private void strana(Element party, String pib, String naziv, String adresa, String postBroj, String grad, String matBroj, String email)
	{
		if (pib != null)
		{
			Element ep = cbc(party, "EndpointID", pib);
			ep.setAttribute("schemeID", "9948");
		}
		cbc(cac(party, "PartyName"), "Name", naziv == null ? "" : naziv);
		Element pa = cac(party, "PostalAddress");
		if (adresa != null)
			cbc(pa, "StreetName", adresa);
		if (grad != null)
			cbc(pa, "CityName", grad);
		if (postBroj != null)
			cbc(pa, "PostalZone", postBroj);
		cbc(cac(pa, "Country"), "IdentificationCode", "RS");
		if (pib != null)
		{
			Element pts = cac(party, "PartyTaxScheme");
			cbc(pts, "CompanyID", "RS" + pib);
			cbc(cac(pts, "TaxScheme"), "ID", "VAT");
		}
		Element ple = cac(party, "PartyLegalEntity");
		cbc(ple, "RegistrationName", naziv == null ? "" : naziv);
		if (matBroj != null)
			cbc(ple, "CompanyID", matBroj);
		if (email != null && !email.isEmpty())
			cbc(cac(party, "Contact"), "ElectronicMail", email);
	}

	private Element cac(Element roditelj, String naziv)
	{
		Element e = xml.createElementNS(NS_CAC, "cac:" + naziv);
		roditelj.appendChild(e);
		return e;
	}

	private Element cbc(Element roditelj, String naziv, String vrednost)
	{
		Element e = xml.createElementNS(NS_CBC, "cbc:" + naziv);
		e.setTextContent(vrednost);
		roditelj.appendChild(e);
		return e;
	}

	private Element iznos(Element roditelj, String naziv, BigDecimal vrednost)
	{
		Element e = cbc(roditelj, naziv, vrednost.setScale(2, RoundingMode.HALF_UP).toPlainString());
		e.setAttribute("currencyID", VALUTA);
		return e;
	}

	public Document getDocument()
	{
		return xml;
	}

	/** The XML as text (UTF-8, indented); init() must have run. */
	public String toXml() throws Exception
	{
		if (xml == null)
			throw new IllegalStateException("init() nije pozvan");
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		StringWriter sw = new StringWriter();
		t.transform(new DOMSource(xml), new StreamResult(sw));
		return sw.toString();
	}

	/** Writes the XML to efaktura/TIP_OZNAKA.xml in the data folder and tells the user where. */
	public File export(Component parent) throws Exception
	{
		File dir = new File(PzApplication.getApplication().getDataFolder(), "efaktura");
		dir.mkdirs();
		String ime = (f.getTip() + "_" + (f.getOznDokumenta() != null ? f.getOznDokumenta() : f.getIdDok())).replaceAll("[^\\p{L}\\p{N}._-]+", "_");
		File fajl = new File(dir, ime + ".xml");
		Files.write(fajl.toPath(), toXml().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		if (parent != null && !GraphicsEnvironment.isHeadless())
			JOptionPane.showMessageDialog(parent, "E-Faktura je sa\u010duvana u\n" + fajl.getAbsolutePath(), "E-Faktura",
					JOptionPane.INFORMATION_MESSAGE);
		return fajl;
	}
}
