/*
 * Exercises the service-invoice dialog end to end: fields are filled through the UI and the
 * invoice is archived via ArhivaFaktureZaUsluge. The stored Fakturausluga is then read back with
 * its item, tax rows and parameters. Each archived invoice gets a description made unique with
 * System.nanoTime(), and faktura(opis) finds it by the item name equal to that description. Tests
 * that switch database parameters read the old value first and restore it in a finally block
 * through postaviParametar, so a failed assertion does not leave the switch changed. Changes that
 * are not typed, such as combo selections and description text, go through naEdt so they run on
 * the Swing event thread.
 */
package rs.evvinor.prodaja.usluge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.Sfutaksa;
import rs.evvinor.db.entity.Stavkafaktureusl;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureUsluga;
import rs.evvinor.prodaja.gui.faktureUsluga.ArhivaFaktureZaUsluge;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.arhivaStampa.UnosOznake;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextAreaPanel;

/** A service invoice from its tree leaf to the archived document and its report. */
class FakturaUslugaTest extends UslugeTest
{
	private PzDialogIzradaFaktureUsluga otvori(String rj)
	{
		otvoriList("Faktura usluga");
		// The unit is picked by its displayed name right after the tree leaf opens; the invoice
		// dialog is looked up only afterwards.
		izaberiRJ(rj);
		return (PzDialogIzradaFaktureUsluga) dijalog(PzDialogIzradaFaktureUsluga.class).target();
	}

	private static void izaberiStavku(JComboBox<?> c, int i)
	{
		naEdt(() -> {
			// Selecting by index fires the combo box's listeners just as a user's choice would.
			c.setSelectedIndex(i);
			return null;
		});
	}

	private void opis(PzDialogIzradaFaktureUsluga f, String opis)
	{
		// The description lives in a text area inside PzTextAreaPanel; its text is set directly
		// rather than typed.
		JTextArea area = ((PzTextAreaPanel) polje(f, "taOpis")).getArea();
		naEdt(() -> {
			area.setText(opis);
			return null;
		});
	}

	/** Ctrl+W, then Potvrdi in ArhivaFaktureZaUsluge. */
	private void arhiviraj(PzDialogIzradaFaktureUsluga f)
	{
		pritisni(polje(f, "icnArhiviraj"));
		pritisni(polje(dijalog(ArhivaFaktureZaUsluge.class).target(), "btnPotvrdi"));
	}

	/** The archived invoice whose item is named by the description, with its item, taxes and parameters read. */
	private static Fakturausluga faktura(String opis)
	{
		List<Fakturausluga> l = upit("SELECT s.fakturausluga FROM Stavkafaktureusl s WHERE s.naziv = ?1", Fakturausluga.class, opis);
		// Exactly one match is required, which relies on the nanoTime suffix keeping each
		// description distinct across runs.
		assertEquals(1, l.size());
		EntityManager em = PzEntityManager.getEm();
		try
		{
			Fakturausluga f = em.find(Fakturausluga.class, l.get(0).getIdDok());
			// Only the first item's taxes are loaded, since each invoice here has one item; all
			// loads happen before close() so the caller can read them later.
			f.getStavkafaktureusls().get(0).getSfutaksas().size();
			f.getFakturaparameters().size();
			f.getTaksafakturas().size();
			return f;
		} finally
		{
			em.close();
		}
	}

	@Test
	void fakturaSaPorezomSeArhiviraSaStavkomPorezomIValutom()
	{
		PzDialogIzradaFaktureUsluga f = otvori("Veleprodajni magacin");
		String opis = "Konsultacije " + System.nanoTime();
		upisi(polje(f, "tfSifraKomitenta"), "1001", true);
		upisi(polje(f, "dfIznosBezPoreza"), "1000", false);
		upisi(polje(f, "tgTarifnaGrupa"), "PDV20", true);
		// 1000 net with tariff group PDV20 gives 1000 + 20 % = 1200 in the with-tax field before
		// anything is saved.
		assertEquals(1200.0, ((PzDoubleField) polje(f, "dfIznosSaPorezom")).getVal(), 0.001);
		opis(f, opis);
		pritisni(polje(f, "icnArhiviraj"));
		ArhivaFaktureZaUsluge a = (ArhivaFaktureZaUsluge) dijalog(ArhivaFaktureZaUsluge.class).target();
		// Fifteen currency days, checked later as the gap between datValute and datum.
		upisi(polje(a, "nfBrojDanaValute"), "15", true);
		pritisni(polje(a, "btnPotvrdi"));
		String izvestaj = tekstIzvestaja();
		zatvoriIzvestaj();

		Fakturausluga fu = faktura(opis);
		assertEquals(1, fu.getArhiviran());
		// the PDV row of the tariff group, and the printed base and tax
		assertEquals(1, fu.getTaksafakturas().size());
		assertEquals("PDV", fu.getTaksafakturas().get(0).getVrsta());
		// One PDV row with base 1000 and tax 200, that is 20 % of 1000.
		assertEquals(0, fu.getTaksafakturas().get(0).getOsnovica().compareTo(new BigDecimal("1000")));
		assertEquals(0, fu.getTaksafakturas().get(0).getIznos().compareTo(new BigDecimal("200")));
		proveriIzvestaj(izvestaj, "iznos: 1200", "iznosBezPoreza: 1000", "ukupanPDV: 200");
		assertEquals(15, rs.evvinor.util.PzDateUtility.subtract(fu.getDatValute(), fu.getDatum()));
		assertTrue(fu.getTekuciRacun().startsWith("160-0000000012345-67"));
		assertNotNull(fu.getrBroj());
		assertEquals(0, fu.getIznos().compareTo(new BigDecimal("1200")));
		Stavkafaktureusl s = fu.getStavkafaktureusls().get(0);
		assertEquals(1000.0, s.getCena(), 0.001);
		Sfutaksa t = s.getSfutaksas().get(0);
		assertEquals("PDV20", t.getId().getOznTarGr());
		assertEquals(20.0, t.getStopa(), 0.001);
		// The currency is stored as the invoice parameter VALUTA: RSD when the currency box is
		// left as opened.
		assertEquals("RSD", fu.getFakturaparameter(fu.getIdDok(), "VALUTA").getValue());
	}

	/** A foreign amount at the rate of the turnover date (none on that date: the user is told), without tax and deduction. */
	@Test
	void deviznaFakturaBezPorezaPoKursuNaDatumPrometa()
	{
		SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy");
		PzDialogIzradaFaktureUsluga f = otvori("Veleprodajni magacin");
		String opis = "Izvozna usluga " + System.nanoTime();
		JComboBox<?> valuta = polje(f, "cbValuta");
		// The currency box gets focus before index 1 is selected; the stored VALUTA later shows
		// that this index is EUR.
		naEdt(() -> valuta.requestFocusInWindow());
		izaberiStavku(valuta, 1);
		// A turnover date ten days back (10 × 86,400,000 ms) has no EUR rate. Moving focus to the
		// customer field raises the "ne postoji kurs valute" message.
		upisi(polje(f, "dfDatumPrometa"), fmt.format(new Date(System.currentTimeMillis() - 10L * 86400000L)), false);
		robot.click(polje(f, "tfSifraKomitenta"));
		potvrdiPoruku("ne postoji kurs valute", null);
		// Today's date has a rate, 117.2, which the rate field shows once the customer is entered.
		upisi(polje(f, "dfDatumPrometa"), fmt.format(new Date()), false);
		upisi(polje(f, "tfSifraKomitenta"), "1003", true);
		assertEquals(117.2, ((PzDoubleField) polje(f, "tfKurs")).getVal(), 0.0001);
		upisi(polje(f, "dfIznosValuta"), "100", false);
		// Clicking into the net field makes the dialog convert the foreign amount: 100 EUR × 117.2
		// = 11720.
		robot.click(polje(f, "dfIznosBezPoreza"));
		assertEquals(11720.0, ((PzDoubleField) polje(f, "dfIznosBezPoreza")).getVal(), 0.001);
		// Index 1 in both combo boxes means without tax and without deduction right. They are
		// stored as saPorezom 0 and saPravomNaOdbitak 0, and no tax rows are written.
		izaberiStavku(polje(f, "cbSaBezPoreza"), 1);
		izaberiStavku(polje(f, "cbSaBezPravaNaOdbitak"), 1);
		opis(f, opis);
		arhiviraj(f);
		zatvoriIzvestaj();

		Fakturausluga fu = faktura(opis);
		assertEquals("EUR", fu.getFakturaparameter(fu.getIdDok(), "VALUTA").getValue());
		assertEquals(117.2, fu.getKurs(), 0.0001);
		assertEquals(0, fu.getSaPorezom());
		assertEquals(0, fu.getSaPravomNaOdbitak());
		assertEquals(0, fu.getIznos().compareTo(new BigDecimal("11720")));
		assertTrue(fu.getStavkafaktureusls().get(0).getSfutaksas().isEmpty());
		assertTrue(fu.getTaksafakturas().isEmpty());
	}

	/** A unit of tip ET is refused; archiving without a customer is stopped by the form check. */
	@Test
	void konsignacijaIFakturaBezKupcaSeNeArhiviraju()
	{
		otvoriList("Faktura usluga");
		izaberiRJ("Maloprodaja tranzit");
		// Picking the unit "Maloprodaja tranzit" shows the consignment refusal, and no invoice
		// dialog appears.
		potvrdiPoruku("ne izdaju u konsignacijama", null);
		// The check runs on the event thread and scans every open window for a showing invoice
		// dialog.
		assertFalse(naEdt(() -> java.util.Arrays.stream(java.awt.Window.getWindows())
				.anyMatch(w -> w instanceof PzDialogIzradaFaktureUsluga && w.isShowing())));

		PzDialogIzradaFaktureUsluga f = otvori("Veleprodajni magacin");
		pritisni(polje(f, "icnArhiviraj"));
		// the empty mandatory customer code offers its picker first; the user cancels it
		pritisni(dijalog(d -> d.getClass().getSimpleName().equals("PzDialogKomintenti")).button("btnOdustani").target());
		potvrdiPoruku("Niste ispravno popunili", null);
		// The archive dialog must not have opened.
		assertFalse(naEdt(() -> java.util.Arrays.stream(java.awt.Window.getWindows())
				.anyMatch(w -> w instanceof ArhivaFaktureZaUsluge && w.isShowing())));
	}

	/** Ctrl+S keeps the description under the firm's key in the data folder; the next invoice starts with it. */
	@Test
	void opisSeCuvaZaFirmuIVracaPriOtvaranju() throws Exception
	{
		String opis = "Stalni opis " + System.nanoTime();
		PzDialogIzradaFaktureUsluga f = otvori("Veleprodajni magacin");
		opis(f, opis);
		// icnSnimiOpis writes the description to PzDialogIzradaFaktureUsluga.properties in the
		// application's data folder.
		pritisni(polje(f, "icnSnimiOpis"));
		naEdt(() -> {
			// Disposing the dialog closes it without archiving anything.
			f.dispose();
			return null;
		});
		java.io.File fajl = new java.io.File(app().getDataFolder(), "PzDialogIzradaFaktureUsluga.properties");
		// The file is read as ISO-8859-1, the usual encoding of Java .properties files; only the
		// presence of the key OPIS_12345678 is checked.
		assertTrue(new String(java.nio.file.Files.readAllBytes(fajl.toPath()), "ISO-8859-1").contains("OPIS_12345678"));

		PzDialogIzradaFaktureUsluga g = otvori("Veleprodajni magacin");
		// A freshly opened dialog starts with the saved description.
		assertEquals(opis, ((PzTextAreaPanel) polje(g, "taOpis")).getArea().getText());
	}

	/** With ENABLE_FAKTURA_UI on, Ctrl+F opens FakturaUI; its export text, with the net amount in EUR, becomes the description. */
	@Test
	void fakturaIzvozaDajeOpis() throws Exception
	{
		// The current value, or "false" if unset, is kept so the finally block can restore it.
		String staro = PzParameter.getParameterValue("ENABLE_FAKTURA_UI", "false");
		postaviParametar("ENABLE_FAKTURA_UI", "true");
		try
		{
			PzDialogIzradaFaktureUsluga f = otvori("Veleprodajni magacin");
			pritisni(polje(f, "icnFUI"));
			// Without a net amount, FakturaUI does not open and a message is shown.
			potvrdiPoruku("Nije unet iznos bez poreza", null);
			upisi(polje(f, "tfSifraKomitenta"), "1003", true);
			// 11720 net for customer 1003 at the EUR rate 117.2 seen in the foreign-currency test
			// is 100.00 EUR, which must appear as CENA in the text.
			upisi(polje(f, "dfIznosBezPoreza"), "11720", false);
			pritisni(polje(f, "icnFUI"));
			JDialog u = (JDialog) dijalog(rs.evvinor.prodaja.gui.faktureUsluga.FakturaUI.class).target();
			upisi(polje(u, "fieldRelacijaOd"), "Beograd", false);
			upisi(polje(u, "fieldRelacijaDo"), "Beč", false);
			upisi(polje(u, "fieldVozilo"), "BG-123-AA", false);
			upisi(polje(u, "fieldCMR"), "55", false);
			// After Ok, the export text replaces the description: the route comes first, then the
			// vehicle and the CMR number.
			pritisni(polje(u, "btnOk"));
			cekaj(() -> !u.isShowing());
			String tekst = ((PzTextAreaPanel) polje(f, "taOpis")).getArea().getText();
			assertTrue(tekst.startsWith("RELACIJA: Beograd - Beč"), tekst);
			assertTrue(tekst.contains("VOZILO: BG-123-AA") && tekst.contains("CMR: 55"), tekst);
			assertTrue(tekst.contains("CENA: 100.00 EUR"), tekst);
		} finally
		{
			postaviParametar("ENABLE_FAKTURA_UI", staro);
		}
	}

	/**
	 * With BRF_AUTOMATSKI "false" the number is typed in UnosOznake; with EFAKTURA on the archived
	 * invoice is also sent as an e-invoice under that number, with its item.
	 */
	@Test
	void rucnoUnetaOznakaIEFaktura() throws Exception
	{
		String brf = PzParameter.getParameterValue("BRF_AUTOMATSKI", "true");
		String ef = PzParameter.getParameterValue("EFAKTURA", "false");
		postaviParametar("BRF_AUTOMATSKI", "false");
		postaviParametar("EFAKTURA", "true");
		try
		{
			PzDialogIzradaFaktureUsluga f = otvori("Veleprodajni magacin");
			String opis = "E usluga " + System.nanoTime();
			// The tag is the nanoTime remainder modulo 100,000,000 followed by a fixed suffix, so
			// it differs between runs.
			String oznaka = (System.nanoTime() % 100000000) + "/26";
			upisi(polje(f, "tfSifraKomitenta"), "1001", true);
			upisi(polje(f, "dfIznosBezPoreza"), "300", false);
			upisi(polje(f, "tgTarifnaGrupa"), "PDV10", true);
			opis(f, opis);
			pritisni(polje(f, "icnArhiviraj"));
			ArhivaFaktureZaUsluge a = (ArhivaFaktureZaUsluge) dijalog(ArhivaFaktureZaUsluge.class).target();
			// With EFAKTURA on, the e-invoice box starts checked.
			assertTrue(((javax.swing.JCheckBox) polje(a, "cbEFaktura")).isSelected());
			pritisni(polje(a, "btnPotvrdi"));
			// With BRF_AUTOMATSKI off, confirming opens UnosOznake so the number is typed by hand.
			JDialog u = (JDialog) dijalog(UnosOznake.class).target();
			upisi(polje(u, "tfOznaka"), oznaka, false);
			pritisni(polje(u, "btnOk"));
			zatvoriIzvestaj();

			Fakturausluga fu = faktura(opis);
			// The typed tag is stored as the document tag.
			assertEquals(oznaka, fu.getOznDokumenta());
			EntityManager em = PzEntityManager.getEm();
			try
			{
				// The e-document uses the invoice's idDok as its key, and its content must include
				// the item's description.
				rs.evvinor.db.entity.EDokument e = em.find(rs.evvinor.db.entity.EDokument.class, fu.getIdDok());
				assertNotNull(e);
				assertTrue(e.getSadrzaj().contains(opis), e.getSadrzaj());
			} finally
			{
				em.close();
			}
		} finally
		{
			postaviParametar("BRF_AUTOMATSKI", brf);
			postaviParametar("EFAKTURA", ef);
		}
	}

	/**
	 * Writes a parameter in its own committed transaction and closes the EntityManager even on
	 * failure; tests use it to switch settings and restore them.
	 */
	private static void postaviParametar(String ime, String vrednost)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			PzParameter.setParameter(ime, vrednost, em);
			em.getTransaction().commit();
		} finally
		{
			em.close();
		}
	}
}
