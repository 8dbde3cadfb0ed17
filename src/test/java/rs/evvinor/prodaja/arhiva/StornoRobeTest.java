/*
 * Drives the archive's storno of goods documents through the Swing UI and then checks the outcome
 * in the database. Each test archives a document with Dokumenti.arhivirana, opens it from the
 * archive with F10 through otvoriStorno, fills in and confirms the storno dialog through potvrdi,
 * picks the print choice and closes the reports. It then reads the storno documents with stornoi
 * and the stock with Dokumenti.stanje. otvoriStorno must come before potvrdi, and the IzborStampe
 * dialog only appears after the confirmation. The tests cover a lowered quantity, a proforma that
 * leaves stock alone, levelling, a missing reason with a fully cancelled document, and an invoice
 * made for delivery notes.
 */
package rs.evvinor.prodaja.arhiva;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.gui.PzDialogFaktureArhiva;
import rs.evvinor.prodaja.gui.PzDialogStornoFakture;
import rs.evvinor.prodaja.gui.storniranje.IzborStampe;
import rs.evvinor.prodaja.gui.storniranje.Kolicina;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.util.PzDateUtility;

/** Storno of an archived goods document from the archive (F10). */
class StornoRobeTest extends ArhivaOsnova
{
	/** Opens the archive of the list in the unit, finds the document and presses F10. */
	PzDialogStornoFakture otvoriStorno(String list, String rj, Faktura f) throws Exception
	{
		// The archive list and unit are given by the names the tests pass, such as "Izlazne
		// fakture" and "Veleprodaja".
		PzDialogFaktureArhiva a = nadjiUArhivi(list, rj, f);
		klik((PzToolBarIcon) polje(a, "icnStorniraj"));
		// Returns the storno dialog once cekaj finds it, so potvrdi can work on a dialog that is
		// already there.
		return cekaj(PzDialogStornoFakture.class);
	}

	/** Enters date and reason, chooses the levelling, arms and confirms, and picks the print choice. */
	void potvrdi(PzDialogStornoFakture s, String razlog, boolean nivelacija) throws Exception
	{
		// The fields are set on the event thread; the lambda returns null only because naEdt takes
		// a value-returning block.
		naEdt(() -> {
			((PzDateField) polje(s, "datIzrade")).setVal(PzDateUtility.getCurrentDate());
			((PzTextAreaPanel) polje(s, "razlog")).setVal(razlog);
			((JRadioButton) polje(s, nivelacija ? "rbSaNivelacijom" : "rbBezNivelacije")).setSelected(true);
			return null;
		});
		// The archive icon is clicked before OK, and the wait on the next line shows that OK
		// becomes enabled only after that.
		klik((PzToolBarIcon) polje(s, "icnArhiva"));
		cekajDa(() -> ((PzButton) polje(s, "btnOK")).isEnabled());
		klik((PzButton) polje(s, "btnOK"));
	}

	/**
	 * Loads every storno document (storno = 1) whose original has this id, so the tests can assert
	 * that there is exactly one. Calling size() loads each item list while the EntityManager is
	 * still open, so callers can read the items after it closes.
	 */
	static List<Faktura> stornoi(int idOriginala)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			List<Faktura> l = em.createQuery("SELECT f FROM Faktura f WHERE f.original.idDok = :id AND f.storno = 1", Faktura.class)
					.setParameter("id", idOriginala).getResultList();
			for (Faktura f : l)
				f.getArtikalfakturas().size();
			return l;
		} finally
		{
			// Closed in finally, so a failed query does not leave the EntityManager open.
			em.close();
		}
	}

	@Test
	void stornoFaktureSaSmanjenomKolicinomVracaRobuNaStanje() throws Exception
	{
		// The invoice holds A001 with quantity 2 and A002 with quantity 3, so the stock checks at
		// the end can tell a full storno from a partial one.
		Faktura f = Dokumenti.arhivirana("FAKTURA", "RACUN", "1", "1001", null, "A001", 2, "A002", 3);
		// Element 0 of each stock snapshot is compared after the storno.
		double[] a1 = Dokumenti.stanje("A001", "1"), a2 = Dokumenti.stanje("A002", "1");
		PzDialogStornoFakture s = otvoriStorno("Izlazne fakture", "Veleprodaja", f);

		// F3 on the second line lowers its quantity from 3 to 1
		PzTable t = polje(s, "table");
		naEdt(() -> {
			// Row index 1 is the second line, A002.
			t.setRowSelectionInterval(1, 1);
			return null;
		});
		klik((PzToolBarIcon) polje(s, "icnIzmena"));
		Kolicina k = cekaj(Kolicina.class);
		naEdt(() -> {
			((PzDoubleField) polje(k, "kolicina")).setVal(1.0);
			return null;
		});
		klik((PzButton) polje(k, "btnOK"));
		// Waits until the quantity dialog has closed, so the table holds 1 before the storno is
		// confirmed.
		cekajDa(() -> !k.isShowing());

		potvrdi(s, "Povrat robe", false);
		IzborStampe iz = cekaj(IzborStampe.class);
		klik((PzButton) polje(iz, "btnOk"));
		// The report closed here must mention "Faktura".
		assertTrue(zatvoriIzvestaj().contains("Faktura"));
		cekajDa(() -> !s.isShowing());

		List<Faktura> st = stornoi(f.getIdDok());
		assertEquals(1, st.size());
		Faktura storno = st.get(0);
		assertEquals(1, storno.getArhiviran());
		assertEquals("Povrat robe", storno.getPoruka());
		assertNotNull(storno.getPotvrda());
		// Both lines stay on the storno, but with quantities 2 + 1 = 3 rather than the original 2
		// + 3 = 5.
		assertEquals(2, storno.getArtikalfakturas().size());
		double kol = 0;
		for (Artikalfaktura af : storno.getArtikalfakturas())
			kol += af.getKolicina();
		assertEquals(3, kol, 0.001);
		Faktura o = Dokumenti.ucitaj(f.getIdDok());
		// The original's stornoIznos is the amount taken off by this storno.
		assertEquals(storno.getIznos().doubleValue(), o.getStornoIznos().doubleValue(), 0.001);
		// The storno amount is lower than the original's because A002 went from 3 to 1.
		assertTrue(storno.getIznos().doubleValue() < f.getIznos().doubleValue());
		// Stock rises only by what was cancelled: A001 by 2, and A002 by 1 rather than 3.
		assertEquals(a1[0] + 2, Dokumenti.stanje("A001", "1")[0], 0.001);
		assertEquals(a2[0] + 1, Dokumenti.stanje("A002", "1")[0], 0.001);
	}

	@Test
	void stornoProfaktureSeArhiviraBezPromeneStanja() throws Exception
	{
		// A proforma with one unit each of A001 and A002.
		Faktura f = Dokumenti.arhivirana("PROFAKTURA", null, "1", "1001", null, "A001", 1, "A002", 1);
		double[] a1 = Dokumenti.stanje("A001", "1");
		PzDialogStornoFakture s = otvoriStorno("Profakture", "Veleprodaja", f);
		potvrdi(s, "Odustao kupac", false);
		klik((PzButton) polje(cekaj(IzborStampe.class), "btnOk"));
		zatvoriIzvestaj();
		cekajDa(() -> !s.isShowing());

		List<Faktura> st = stornoi(f.getIdDok());
		assertEquals(1, st.size());
		assertEquals(1, st.get(0).getArhiviran());
		assertEquals(f.getIznos().doubleValue(), Dokumenti.ucitaj(f.getIdDok()).getStornoIznos().doubleValue(), 0.001);
		// Both the first and second stock values stay unchanged.
		assertEquals(a1[0], Dokumenti.stanje("A001", "1")[0], 0.001);
		assertEquals(a1[1], Dokumenti.stanje("A001", "1")[1], 0.001);
	}

	@Test
	void stornoSaNivelacijomArhiviraNivelacijuZaPromenjenuCenu() throws Exception
	{
		// A001 sold above its stock price: the storno takes it back at the stock price
		Faktura f = Dokumenti.arhivirana("FAKTURA", "RACUN", "1", "1001", x -> {
			// The first line is priced 100 above its stock price, then adjust and addTaksas are
			// called on the document before it is archived.
			x.getArtikalfakturas().get(0).setCena(x.getArtikalfakturas().get(0).getCena() + 100);
			x.adjust();
			x.addTaksas();
		}, "A001", 1, "A002", 1);
		// The number of archived levellings before the storno, so the test counts only the new
		// ones.
		long pre = brojNivelacija();
		PzDialogStornoFakture s = otvoriStorno("Izlazne fakture", "Veleprodaja", f);
		potvrdi(s, "Reklamacija", true);
		klik((PzButton) polje(cekaj(IzborStampe.class), "btnOk"));
		zatvoriIzvestaj();
		// Two reports follow the confirmation: the first is closed unchecked, and the second must
		// mention "Nivelacija".
		assertTrue(zatvoriIzvestaj().contains("Nivelacija"));
		cekajDa(() -> !s.isShowing());
		// Exactly one levelling was archived.
		assertEquals(pre + 1, brojNivelacija());
		assertEquals(1, stornoi(f.getIdDok()).size());

		// an unchanged price: no levelling is made or shown, and the storno goes on
		zatvoriProzore();
		Faktura g = Dokumenti.arhivirana("FAKTURA", "RACUN", "1", "1001", null, "A002", 1);
		PzDialogStornoFakture s2 = otvoriStorno("Izlazne fakture", "Veleprodaja", g);
		potvrdi(s2, "Reklamacija", true);
		klik((PzButton) polje(cekaj(IzborStampe.class), "btnOk"));
		// The message about the unchanged price is answered, and the storno still finishes with an
		// invoice report.
		assertEquals("Nivelacija ne mo\u017ee da se napravi jer cena nije promenjena!", odgovori(null));
		assertTrue(zatvoriIzvestaj().contains("Faktura"));
		cekajDa(() -> !s2.isShowing());
		// The count is still pre + 1, so no levelling was made for the unchanged price.
		assertEquals(pre + 1, brojNivelacija());
		assertEquals(1, stornoi(g.getIdDok()).size());
	}

	/**
	 * Counts only the levellings with arhiviran = 1.
	 */
	static long brojNivelacija()
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			return em.createQuery("SELECT COUNT(n) FROM Nivelacija n WHERE n.arhiviran = 1", Long.class).getSingleResult();
		} finally
		{
			em.close();
		}
	}

	@Test
	void stornoTraziRazlogIOdbijaPotpunoStorniranDokument() throws Exception
	{
		Faktura f = Dokumenti.arhivirana("FAKTURA", "RACUN", "1", "1002", null, "A003", 1, "A001", 1);
		PzDialogStornoFakture s = otvoriStorno("Izlazne fakture", "Veleprodaja", f);
		// no reason: refused, the dialog stays open
		potvrdi(s, "  ", false);
		assertEquals("Morate uneti razlog storniranja!", odgovori(null));
		// The dialog is still showing after the refusal.
		assertTrue(naEdt(s::isShowing));
		naEdt(() -> {
			((PzTextAreaPanel) polje(s, "razlog")).setVal("Greska u fakturi");
			return null;
		});
		// Only OK is clicked again, because the date, levelling choice and armed state from
		// potvrdi are still set.
		klik((PzButton) polje(s, "btnOK"));
		klik((PzButton) polje(cekaj(IzborStampe.class), "btnOk"));
		zatvoriIzvestaj();
		cekajDa(() -> !s.isShowing());
		// The whole amount of the original is now cancelled.
		assertEquals(f.getIznos().doubleValue(), Dokumenti.ucitaj(f.getIdDok()).getStornoIznos().doubleValue(), 0.001);

		// the archive list was refreshed; F10 again finds nothing left to cancel
		PzDialogFaktureArhiva a = cekaj(PzDialogFaktureArhiva.class);
		klik((PzToolBarIcon) polje(a, "icnStorniraj"));
		// A document that is fully cancelled cannot be opened for storno again.
		assertEquals("Dokument je u potpunosti storniran! Storniranje nije moguće!", odgovori(null));
	}

	@Test
	void stornoFaktureZaOtpremniceOslobadjaOtpremnice() throws Exception
	{
		// A delivery note with one unit of A004, which the invoice on the next line is made for.
		Faktura o = Dokumenti.arhivirana("OTPREMNICA", "SA", "1", "1001", null, "A004", 1);
		Faktura f = Dokumenti.fakturaZaOtpremnice("1001", rs.evvinor.util.PzDateUtility.getCurrentDate(), o);
		double[] pre = Dokumenti.stanje("A004", "1");
		PzDialogStornoFakture s = otvoriStorno("Izlazne fakture", "Veleprodaja", f);
		potvrdi(s, "Vracena roba", false);
		klik((PzButton) polje(cekaj(IzborStampe.class), "btnOk"));
		zatvoriIzvestaj();
		cekajDa(() -> !s.isShowing());
		// After the storno the delivery note no longer points to an invoice.
		assertEquals(null, Dokumenti.ucitaj(o.getIdDok()).getFakturaBean());
		// Both stock values of A004 go up by the 1 unit on the delivery note.
		assertEquals(pre[0] + 1, Dokumenti.stanje("A004", "1")[0], 0.001);
		assertEquals(pre[1] + 1, Dokumenti.stanje("A004", "1")[1], 0.001);
	}
}
