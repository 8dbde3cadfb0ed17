/*
 * Runs the archive dialog end to end. Each test archives its own documents through Dokumenti on a
 * fixed past day, opens an archive leaf from the tree and narrows the period to that day. It then
 * searches and checks the count label and the named total fields. The ArhivaOsnova helpers act on
 * the event thread and wait for each window a step opens, so every step that opens a modal window
 * is followed by a wait or an answer. Filters and row selections carry over from one step to the
 * next, so the order of steps inside a test matters.
 */
package rs.evvinor.prodaja.arhiva;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.gui.PzDialogFaktureArhiva;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;

/** The archive browser lists archived documents through the module's native queries. */
class ArhivaPretragaTest extends ArhivaOsnova
{
	/**
	 * Reads a total field of the dialog on the event thread; what dbl1 to dbl5 hold differs from
	 * one archive list to another, as the tests below show.
	 */
	static double vrednost(PzDialogFaktureArhiva a, String polje)
	{
		return naEdt(() -> ((PzDoubleField) polje(a, polje)).getVal());
	}

	@Test
	void faktureSeNalazePoDatumuIKupcuSaZbirovimaIzvestajimaIKnjizenjem() throws Exception
	{
		// Each test in this file uses a different day, so a search limited to that day counts only
		// the documents the test made.
		Date dan = Date.valueOf("2003-02-11");
		// f1 and f2 go to customer 1001 and f3 to 1002, so the customer filter below cuts three
		// rows down to two.
		Faktura f1 = Dokumenti.arhivirana("FAKTURA", "RACUN", "1", "1001", x -> x.setDatum(dan), "A001", 2, "A002", 3);
		Faktura f2 = Dokumenti.arhivirana("FAKTURA", "RACUN", "1", "1001", x -> x.setDatum(dan), "A001", 1);
		Faktura f3 = Dokumenti.arhivirana("FAKTURA", "RACUN", "1", "1002", x -> x.setDatum(dan), "A002", 1);
		PzDialogFaktureArhiva a = otvoriArhivu("Izlazne fakture", "Veleprodaja");
		period(a, dan);
		assertEquals("3", trazi(a, "", null));
		// dbl3 must equal the sum of the three amounts and dbl2 the sum of their PDV.
		assertEquals(f1.getIznos().add(f2.getIznos()).add(f3.getIznos()).doubleValue(), vrednost(a, "dbl3"), 0.001);
		assertEquals(f1.getUkupanPDV().add(f2.getUkupanPDV()).add(f3.getUkupanPDV()).doubleValue(), vrednost(a, "dbl2"), 0.001);

		// one customer only
		naEdt(() -> {
			((PzRadioGroup<String>) polje(a, "panelKupac")).setSelectedValue("Izabrani kupac");
			((PzNumericOnlyTextField) polje(a, "sfrKomitenta")).setText("1001");
			return null;
		});
		// The radio choice and the customer code stay set for every later search in this test.
		assertEquals("2", trazi(a, "", null));
		// only stornos: none
		naEdt(() -> {
			((PzRadioGroup<String>) polje(a, "panelIzbor")).setSelectedValue("Storno");
			return null;
		});
		// None of these invoices has a storno, so the storno filter finds no rows; going back to
		// Sve brings the two rows back.
		assertEquals("0", trazi(a, "", null));
		naEdt(() -> {
			((PzRadioGroup<String>) polje(a, "panelIzbor")).setSelectedValue("Sve");
			return null;
		});
		assertEquals("2", trazi(a, "", null));

		// F2: the selected document's report; Alt+S: the list's report
		assertTrue(izaberiRed(a, f1));
		// icnSlika reports on the selected row, so izaberiRed must run first; the report's title
		// has to carry f1's number.
		klik((PzToolBarIcon) polje(a, "icnSlika"));
		assertTrue(zatvoriIzvestaj().contains(f1.getOznDokumenta()));
		klik((PzToolBarIcon) polje(a, "icnPriprema"));
		assertTrue(zatvoriIzvestaj().contains("PREGLED URA"));

		// Ctrl+E: the e-invoice is written
		klik((PzToolBarIcon) polje(a, "icnEFaktura"));
		// The box is answered with its first option, and only part of its message is checked.
		assertTrue(odgovori(null).contains("E-Faktura je sa"));

		// F5: the posting service posts the document
		klik((PzToolBarIcon) polje(a, "icnUpitNZK"));
		// Posting shows two boxes: the first is answered without a check, and the second must
		// confirm the posting.
		odgovori(null);
		assertTrue(odgovori(null).contains("je proknji"));
		EntityManager em = PzEntityManager.getEm();
		try
		{
			// The posted flag is read back from f1's header through a manager of its own, which is
			// closed even when the check fails.
			assertEquals(1, em.find(Dokument.class, f1.getIdDok()).getProknjizen());
		} finally
		{
			em.close();
		}

		// Enter opens the selected document
		javax.swing.JTable t = polje(a, "table");
		// Enter is posted with invokeLater because it opens a modal document screen; the test then
		// waits for that screen and requires that no message box shows.
		javax.swing.SwingUtilities.invokeLater(() -> t.dispatchEvent(new java.awt.event.KeyEvent(t, java.awt.event.KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_ENTER, '\n')));
		cekaj(rs.evvinor.prodaja.gui.faktureZaProdajuRobe.IzradaFaktureIzRJ.class);
		assertEquals("", poruke());
	}

	@Test
	void otpremniceSeDeleNaFakturisaneINefakturisane() throws Exception
	{
		Date dan = Date.valueOf("2003-02-12");
		Faktura o1 = Dokumenti.arhivirana("OTPREMNICA", "SA", "1", "1001", x -> x.setDatum(dan), "A001", 1);
		Faktura o2 = Dokumenti.arhivirana("OTPREMNICA", "SA", "1", "1001", x -> x.setDatum(dan), "A002", 2);
		// Only o1 is put on an invoice, so each icon search below keeps exactly one note.
		Dokumenti.fakturaZaOtpremnice("1001", dan, o1);
		PzDialogFaktureArhiva a = otvoriArhivu("Otpremnice", "Veleprodaja");
		period(a, dan);
		assertEquals("2", trazi(a, "", null));
		// dbl1 holds the amount of the invoiced note o1 and dbl2 that of the uninvoiced o2.
		assertEquals(o1.getIznos().doubleValue(), vrednost(a, "dbl1"), 0.001);
		assertEquals(o2.getIznos().doubleValue(), vrednost(a, "dbl2"), 0.001);
		// F6 invoiced, F7 not invoiced
		assertEquals("1", trazi(a, "", "icnFakturisane"));
		assertTrue(izaberiRed(a, o1));
		assertEquals("1", trazi(a, "", "icnNefakturisane"));
		assertTrue(izaberiRed(a, o2));
	}

	@Test
	void svakiListArhivePretrazujeSvojTip() throws Exception
	{
		// Pairs of leaf name and unit; a null unit makes otvoriArhivu skip the unit picker.
		String[][] listovi = { { "Fakture tranzita", "Tranzit" }, { "Prenosnice", "Tranzit" }, { "Avansni ra\u010duni", null },
				{ "Profakture", "Veleprodaja" }, { "Interni ra\u010duni (kupi za sebe)", "Veleprodaja" }, { "Fakture usluga", "Maloprodaja" },
				{ "Fiskalni izve\u0161taji", "Maloprodaja" }, { "Slike maloprodajnih ra\u010duna", "Maloprodaja" } };
		for (String[] l : listovi)
		{
			PzDialogFaktureArhiva a = otvoriArhivu(l[0], l[1]);
			// The count must be a plain number and no message box may show. Disposing the dialog
			// afterwards lets the next cekaj find only the next leaf's dialog.
			assertTrue(trazi(a, "", null).matches("\\d+"), l[0]);
			assertEquals("", poruke(), l[0]);
			naEdt(() -> {
				a.dispose();
				return null;
			});
		}

		// a day's fiscal reports and receipt image: their count and the totals read from the layouts
		Date dan = Date.valueOf("2003-02-16");
		// Totals for the two reports: cash 4000+10000=14000 (dbl5), cheques 300+1000=1300 (dbl1),
		// cards 200+5000=5200 (dbl3), invoices 200+800=1000 (dbl2), and all four together
		// 4700+16800=21500 (dbl4).
		Dokumenti.izvestaj(dan, 4000, 300, 200, 200);
		Dokumenti.izvestaj(dan, 10000, 1000, 5000, 800);
		PzDialogFaktureArhiva i = otvoriArhivu("Fiskalni izve\u0161taji", "Maloprodaja");
		period(i, dan);
		assertEquals("2", trazi(i, "", null));
		assertEquals(21500, vrednost(i, "dbl4"), 0.001);
		assertEquals(14000, vrednost(i, "dbl5"), 0.001);
		assertEquals(1300, vrednost(i, "dbl1"), 0.001);
		assertEquals(5200, vrednost(i, "dbl3"), 0.001);
		assertEquals(1000, vrednost(i, "dbl2"), 0.001);
		// Closes the report archive so that the next cekaj cannot return it.
		zatvoriProzore();
		Faktura s = Dokumenti.arhivirana("SLIKA_MALOPRODAJNOG_RACUNA", null, "2", "1001", x -> x.setDatum(dan), "A001", 2);
		PzDialogFaktureArhiva r = otvoriArhivu("Slike maloprodajnih ra\u010duna", "Maloprodaja");
		period(r, dan);
		assertEquals("1", trazi(r, "", null));
		assertEquals(s.getIznos().doubleValue(), vrednost(r, "dbl4"), 0.001);
	}

	@Test
	void avansniSeDeleNaNaplaceneINenaplaceneAFakturaSeBiraZaPozivaoca() throws Exception
	{
		Date dan = Date.valueOf("2003-02-14");
		// p's payment equals its amount and n has no payment, so p counts as paid and n as unpaid.
		Faktura p = Dokumenti.arhivirana("AVANSNI_RACUN", "AVANSNI_RACUN_KOLICINA", "1", "1001", x -> {
			x.setDatum(dan);
			x.setUplata(x.getIznos());
		}, "A001", 1);
		Faktura n = Dokumenti.arhivirana("AVANSNI_RACUN", "AVANSNI_RACUN_KOLICINA", "1", "1001", x -> x.setDatum(dan), "A002", 1);
		PzDialogFaktureArhiva a = otvoriArhivu("Avansni ra\u010duni", null);
		period(a, dan);
		assertEquals("2", trazi(a, "", null));
		// dbl3 equals n's amount alone, n being the unpaid one.
		assertEquals(n.getIznos().doubleValue(), vrednost(a, "dbl3"), 0.001);
		// F4 paid, F5 unpaid
		assertEquals("1", trazi(a, "", "icnFakturisane"));
		assertTrue(izaberiRed(a, p));
		assertEquals("1", trazi(a, "", "icnNefakturisane"));
		assertTrue(izaberiRed(a, n));

		// getFakturaIzArhive: Enter hands the chosen document to the caller
		java.util.concurrent.atomic.AtomicReference<Faktura> izbor = new java.util.concurrent.atomic.AtomicReference<Faktura>();
		rs.evvinor.swing.PzDialog roditelj = naEdt(() -> new rs.evvinor.swing.PzDialog(glavniProzor()));
		// getFakturaIzArhive returns only after a document is picked. It therefore runs later on
		// the event thread, and its result is passed back through the AtomicReference. The unit
		// picker shows first.
		javax.swing.SwingUtilities.invokeLater(() -> izbor.set(PzDialogFaktureArhiva.getFakturaIzArhive(roditelj, "faktura")));
		izaberiRJ("Veleprodaja");
		// Excludes the first archive dialog, which is still showing.
		PzDialogFaktureArhiva b = cekaj(PzDialogFaktureArhiva.class, x -> x != a);
		// No izmena is given, so f keeps the current date; it is found by its number rather than
		// by the period.
		Faktura f = Dokumenti.arhivirana("FAKTURA", "RACUN", "1", "1001", null, "A001", 1);
		trazi(b, f.getOznDokumenta(), null);
		assertTrue(izaberiRed(b, f));
		javax.swing.JTable t = polje(b, "table");
		javax.swing.SwingUtilities.invokeLater(() -> t.dispatchEvent(new java.awt.event.KeyEvent(t, java.awt.event.KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_ENTER, '\n')));
		// Enter on the chosen row must close the dialog and hand f back to the caller.
		cekajDa(() -> izbor.get() != null);
		assertEquals(f.getIdDok(), izbor.get().getIdDok());
	}
}
