/*
 * Tests the storno of a service-shop invoice in StornoFaktureServisa, and of service and
 * forwarding invoices in PzDialogStornoFaktureZaUsluge. Each test finds the archived document in
 * the archive and presses F10. It may then change a tax row, an item or the amount, enters a
 * reason, confirms and closes the report. Finally it reads the storno documents with stornoi and
 * checks their amounts against the original's stornoIznos. Unlike its counterpart for goods,
 * stornoi here loads the tax rows.
 */
package rs.evvinor.prodaja.arhiva;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaservisa;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.Taksafaktura;
import rs.evvinor.prodaja.gui.PzDialogFaktureArhiva;
import rs.evvinor.prodaja.gui.PzDialogStornoFaktureZaUsluge;
import rs.evvinor.prodaja.gui.faktureServisa.StornoFaktureServisa;
import rs.evvinor.prodaja.gui.faktureUsluga.DodavanjeStavke;
import rs.evvinor.prodaja.gui.faktureUsluga.PzDialogTaksa;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextArea;
import rs.evvinor.swing.fields.PzTextAreaPanel;

/** Storno of a service-shop invoice and of a service or forwarding invoice. */
class StornoUslugaTest extends ArhivaOsnova
{
	/**
	 * The same query as for goods, but it loads the tax rows while the EntityManager is open,
	 * because these tests read the storno's PDV row.
	 */
	static List<Faktura> stornoi(int idOriginala)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			List<Faktura> l = em.createQuery("SELECT f FROM Faktura f WHERE f.original.idDok = :id AND f.storno = 1", Faktura.class)
					.setParameter("id", idOriginala).getResultList();
			for (Faktura f : l)
				f.getTaksafakturas().size();
			return l;
		} finally
		{
			em.close();
		}
	}

	/**
	 * Reads the amount field's value on the event thread.
	 */
	static double iznos(Object dialog, String polje)
	{
		return naEdt(() -> ((PzDoubleField) polje(dialog, polje)).getVal());
	}

	@Test
	void stornoFaktureServisaTraziRazlogIVracaRobu() throws Exception
	{
		// A Fakturaservisa is archived with A001 ×1 and A002 ×2, so A002's stock should rise by 2.
		Faktura f = Dokumenti.arhivirana(new Fakturaservisa(), "FAKTURA_IZ_SERVISA", "RACUN", "1", "1001", null, "A001", 1, "A002", 2);
		double[] a2 = Dokumenti.stanje("A002", "1");
		PzDialogFaktureArhiva a = nadjiUArhivi("Izlazne fakture", "Veleprodaja", f);
		klik((PzToolBarIcon) polje(a, "icnStorniraj"));
		StornoFaktureServisa s = cekaj(StornoFaktureServisa.class);
		assertEquals("Datum storna", naEdt(() -> ((JLabel) polje(s, "jLabel1")).getText()));
		// Confirming without a reason gets the message below, and the dialog stays open.
		klik((PzButton) polje(s, "btnPotvrdi"));
		assertEquals("Morate uneti razlog storniranja!", odgovori(null));
		assertTrue(naEdt(s::isShowing));

		naEdt(() -> {
			((PzTextAreaPanel) polje(s, "taRazlog")).setVal("Neispravan servis");
			return null;
		});
		klik((PzButton) polje(s, "btnPotvrdi"));
		zatvoriIzvestaj();
		cekajDa(() -> !s.isShowing());
		List<Faktura> st = stornoi(f.getIdDok());
		assertEquals(1, st.size());
		assertEquals(1, st.get(0).getArhiviran());
		// The message only has to start with the reason.
		assertTrue(st.get(0).getPoruka().startsWith("Neispravan servis"));
		assertEquals(f.getIznos().doubleValue(), Dokumenti.ucitaj(f.getIdDok()).getStornoIznos().doubleValue(), 0.001);
		// The 2 units of A002 on the invoice return to stock.
		assertEquals(a2[0] + 2, Dokumenti.stanje("A002", "1")[0], 0.001);
	}

	@Test
	void stornoOporeziveFaktureUslugaPoIzmenjenomPdvu() throws Exception
	{
		Fakturausluga f = Dokumenti.usluga("1001", "FAKTURA_USLUGA", true, 1000);
		// The base of 1000 is taxable, so the total is 1000 + 20% = 1200.
		assertEquals(1200, f.getIznos().doubleValue(), 0.001);
		PzDialogFaktureArhiva a = nadjiUArhivi("Fakture usluga", "Veleprodaja", f);
		// the archive's PDV total reads the PDV row that archiving made
		assertEquals(200, ArhivaPretragaTest.vrednost(a, "dbl3"), 0.001);
		klik((PzToolBarIcon) polje(a, "icnStorniraj"));
		PzDialogStornoFaktureZaUsluge s = cekaj(PzDialogStornoFaktureZaUsluge.class);
		// The storno starts with the full 1200.
		assertEquals(1200, iznos(s, "dfStornoIznos"), 0.001);

		// F3: the tax row is lowered to base 500 and tax 100
		klik((PzToolBarIcon) polje(s, "icnIzmena"));
		PzDialogTaksa t = cekaj(PzDialogTaksa.class);
		naEdt(() -> {
			((PzDoubleField) polje(t, "osnovica")).setVal(500.0);
			((PzDoubleField) polje(t, "iznos")).setVal(100.0);
			return null;
		});
		klik((PzButton) polje(t, "btnOK"));
		cekajDa(() -> !t.isShowing());
		// The new storno amount is the edited base 500 plus tax 100, which gives 600.
		assertEquals(600, iznos(s, "dfStornoIznos"), 0.001);

		naEdt(() -> {
			((PzTextArea) polje(s, "taOpis")).setText("Umanjenje");
			return null;
		});
		// Here the confirm control is a toolbar icon, unlike the PzButton of the service-shop
		// dialog.
		klik((PzToolBarIcon) polje(s, "btnKraj"));
		zatvoriIzvestaj();
		cekajDa(() -> !s.isShowing());
		List<Faktura> st = stornoi(f.getIdDok());
		assertEquals(1, st.size());
		// The saved storno keeps the edited tax row: 600 in total, with base 500 and tax 100.
		assertEquals(600, st.get(0).getIznos().doubleValue(), 0.001);
		Taksafaktura tk = st.get(0).getTaksafakturas().get(0);
		assertEquals(500, tk.getOsnovica().doubleValue(), 0.001);
		assertEquals(100, tk.getIznos().doubleValue(), 0.001);
		assertEquals(600, Dokumenti.ucitaj(f.getIdDok()).getStornoIznos().doubleValue(), 0.001);
	}

	@Test
	void delimicniStornoNeoporeziveFaktureOstavljaOstatak() throws Exception
	{
		// A non-taxable invoice of 800, so the amount offered is the same 800.
		Fakturausluga f = Dokumenti.usluga("1002", "FAKTURA_USLUGA", false, 800);
		PzDialogFaktureArhiva a = nadjiUArhivi("Fakture usluga", "Veleprodaja", f);
		klik((PzToolBarIcon) polje(a, "icnStorniraj"));
		PzDialogStornoFaktureZaUsluge s = cekaj(PzDialogStornoFaktureZaUsluge.class);
		assertEquals(800, iznos(s, "dfStornoIznos"), 0.001);
		naEdt(() -> {
			((PzDoubleField) polje(s, "dfStornoIznos")).setVal(300.0);
			return null;
		});
		klik((PzToolBarIcon) polje(s, "btnKraj"));
		// Without a description, finishing gets the reason message.
		assertEquals("Morate uneti razlog storniranja!", odgovori(null));
		naEdt(() -> {
			((PzTextArea) polje(s, "taOpis")).setText("Popust");
			return null;
		});
		klik((PzToolBarIcon) polje(s, "btnKraj"));
		zatvoriIzvestaj();
		cekajDa(() -> !s.isShowing());
		assertEquals(300, stornoi(f.getIdDok()).get(0).getIznos().doubleValue(), 0.001);
		assertEquals(300, Dokumenti.ucitaj(f.getIdDok()).getStornoIznos().doubleValue(), 0.001);

		// a second storno may take only what is left
		Thread.sleep(500);
		assertEquals("2", trazi(a, f.getOznDokumenta(), null));
		assertTrue(izaberiRed(a, f));
		klik((PzToolBarIcon) polje(a, "icnStorniraj"));
		// The filter skips the first storno dialog, which may still be known to the finder.
		PzDialogStornoFaktureZaUsluge s2 = cekaj(PzDialogStornoFaktureZaUsluge.class, x -> x != s);
		// What is left to cancel is 800 − 300 = 500.
		assertEquals(500, iznos(s2, "dfStornoIznos"), 0.001);
	}

	@Test
	void stornoFaktureSpedicijePoIzmenjenojStavci() throws Exception
	{
		Fakturausluga f = Dokumenti.usluga("1001", "FAKTURA_SPEDICIJE", true, 1000, 500);
		// Items of 1000 and 500 plus 20% PDV give (1000 + 500) × 1.2 = 1800.
		assertEquals(1800, f.getIznos().doubleValue(), 0.001);
		PzDialogFaktureArhiva a = nadjiUArhivi("Fakture usluga", "Veleprodaja", f);
		klik((PzToolBarIcon) polje(a, "icnStorniraj"));
		PzDialogStornoFaktureZaUsluge s = cekaj(PzDialogStornoFaktureZaUsluge.class);
		PzTable t = polje(s, "table");
		naEdt(() -> {
			t.setRowSelectionInterval(0, 0);
			return null;
		});
		// F3 on the first item: its price goes from 1000 to 400
		klik((PzToolBarIcon) polje(s, "icnIzmena"));
		DodavanjeStavke d = cekaj(DodavanjeStavke.class);
		naEdt(() -> {
			((PzDoubleField) polje(d, "dfCenaUsluge")).setVal(400.0);
			return null;
		});
		klik((PzButton) polje(d, "btnPotvrdi"));
		cekajDa(() -> !d.isShowing());
		// With the first item at 400, the total is (400 + 500) × 1.2 = 1080.
		assertEquals(1080, iznos(s, "dfStornoIznos"), 0.001);

		naEdt(() -> {
			((PzTextArea) polje(s, "taOpis")).setText("Ispravka cene");
			return null;
		});
		klik((PzToolBarIcon) polje(s, "btnKraj"));
		zatvoriIzvestaj();
		cekajDa(() -> !s.isShowing());
		List<Faktura> st = stornoi(f.getIdDok());
		assertEquals(1, st.size());
		assertEquals(1080, st.get(0).getIznos().doubleValue(), 0.001);
		// The description entered in taOpis is saved as the storno's message.
		assertEquals("Ispravka cene", st.get(0).getPoruka());
		assertEquals(1080, Dokumenti.ucitaj(f.getIdDok()).getStornoIznos().doubleValue(), 0.001);
	}
}
