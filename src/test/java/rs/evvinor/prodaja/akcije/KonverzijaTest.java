/*
 * Drives the invoice list through its conversion actions, then checks the database. The first test
 * reads the A001 stock rows of units 1 and 2 and the count of archived internal orders. It has
 * Alt+F3 refuse a unit-2 invoice, then converts a unit-1 invoice and confirms the dialog. It
 * checks that two units of A001, with their reservation, moved from unit 1 to unit 2 and that one
 * internal order was archived. The second test turns an invoice into a delivery note with Alt+F8
 * and back again, keeping both lines.
 */
package rs.evvinor.prodaja.akcije;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.assertj.swing.fixture.DialogFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.KonvertovanjeFakture;

/**
 * A wholesale invoice moves into a retail unit through an archived internal order
 * (Alt+F3); an invoice becomes a delivery note and back (Alt+F8).
 */
class KonverzijaTest extends AkcijeTest
{
	/**
	 * The JPQL COUNT comes back as a Number, so longValue is used to read it rather than a cast to
	 * one wrapper type.
	 */
	private static long interni()
	{
		return ((Number) PzEntityManager.getList("SELECT COUNT(i) FROM Interniracun i WHERE i.arhiviran = 1").get(0)).longValue();
	}

	@Test
	void fakturaIzVelikoprodajeUMaloprodaju() throws Exception
	{
		Faktura f = dokument("FAKTURA", "1", "1001", "A001", 2, "A002", 3);
		Faktura mp = dokument("FAKTURA", "2", "1001", "A001", 1);
		Stanje v1 = stanje("A001", "1"), m1 = stanje("A001", "2");
		// Taken before any action; the last assertion expects exactly this count plus one.
		long interni = interni();
		DialogFixture lista = otvoriListu("Faktura");
		// an invoice that is not from wholesale is refused
		izaberiRed(lista, mp.getIdDok());
		klikni(lista, "(Alt+F3)");
		assertTrue(odgovori("OK").contains("nije iz velikoprodaje"));

		izaberiRed(lista, f.getIdDok());
		klikni(lista, "(Alt+F3)");
		izaberiUSifarniku("Maloprodaja");
		DialogFixture k = dijalog(KonvertovanjeFakture.class);
		assertEquals("Potvrdi", k.button("btnOk").target().getText());
		assertTrue(k.label("jlTekst").target().getText().length() > 0);
		// The click is posted with invokeLater so this thread does not wait on it and can go on to
		// close the report that the confirmation opens.
		javax.swing.SwingUtilities.invokeLater(k.button("btnOk").target()::doClick);
		assertTrue(zatvoriIzvestaj().startsWith("Interniracun"));
		cekaj("konvertovano", () -> zatvoren(k));

		Faktura posle = ucitaj(f.getIdDok());
		assertEquals("2", posle.getRadnajedinica().getId().getOznRj());
		Stanje v2 = stanje("A001", "1"), m2 = stanje("A001", "2");
		// Both the quantity and the reserved quantity move by the invoice's 2 units of A001, e.g.
		// 10 and 4 in unit 1 become 8 and 2 while unit 2 rises by the same 2.
		assertEquals(v1.getKolicina() - 2, v2.getKolicina());
		assertEquals(v1.getAlocKolicina() - 2, v2.getAlocKolicina());
		assertEquals(m1.getKolicina() + 2, m2.getKolicina());
		assertEquals(m1.getAlocKolicina() + 2, m2.getAlocKolicina());
		assertEquals(interni + 1, interni());
	}

	@Test
	void fakturaUOtpremnicuINazad() throws Exception
	{
		Faktura f = dokument("FAKTURA", "1", "1001", "A003", 2, "A002", 1);
		DialogFixture lista = otvoriListu("Faktura");
		izaberiRed(lista, f.getIdDok());
		klikni(lista, "(Alt+F8)");
		// Alt+F8 shows no dialog to wait on, so the stored type is polled until it changes.
		cekaj("otpremnica", () -> "OTPREMNICA".equals(ucitaj(f.getIdDok()).getTip()));
		// A plain find on Dokument reads the type a second way, besides ucitaj.
		assertEquals("OTPREMNICA", PzEntityManager.find(Dokument.class, f.getIdDok()).getTip());
		lista.close();

		lista = otvoriListu("Otpremnica");
		izaberiRed(lista, f.getIdDok());
		klikni(lista, "(Alt+F8)");
		cekaj("faktura", () -> "FAKTURA".equals(ucitaj(f.getIdDok()).getTip()));
		// Converting back must keep both lines, A003 and A002.
		assertEquals(2, ucitaj(f.getIdDok()).getArtikalfakturas().size());
	}
}
