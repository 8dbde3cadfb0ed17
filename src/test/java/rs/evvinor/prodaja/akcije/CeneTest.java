/*
 * Checks the editor's whole-document price tools on documents made by the AkcijeTest helpers. Each
 * document is opened from its list, and each tool is reached through its toolbar shortcut. The
 * document is then reloaded from the database to compare prices, discounts and the saved document
 * parameters. The discount cap is set with sql and removed again in finally, so later tests see no
 * cap. Tax groups are added with INSERT IGNORE, so a second run leaves the existing rows in place.
 */
package rs.evvinor.prodaja.akcije;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import org.assertj.swing.fixture.DialogFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.GeneralniRabat;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.GeneralnoPovecanjeCena;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.PodeliSaKursom;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.PomocPrekoEvra;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.PzDialogTrosak;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UnosPodataka;
import rs.evvinor.swing.fields.PzDoubleField;

/**
 * The whole-document price tools of the editor: general discount (capped by
 * MAKSIMALNI_RABAT, asked below the average purchase price), general price increase, division
 * by a rate on a transit invoice, the extra cost, and the euro price help in item entry.
 */
class CeneTest extends AkcijeTest
{
	private static Artikalfaktura stavka(Faktura f, String sifra)
	{
		for (Artikalfaktura af : f.getArtikalfakturas())
			if (af.getId().getSfrProizvod().equals(sifra))
				return af;
		// An article missing from the reloaded document fails the test with its code as the
		// message.
		throw new AssertionError(sifra);
	}

	@Test
	void generalniRabatIPovecanjeCena() throws Exception
	{
		Faktura f = dokument("FAKTURA", "1", "1001", "A001", 1, "A002", 2);
		// REPLACE INTO sets the cap to 30 whether or not the row exists already.
		sql("REPLACE INTO parameter (name, value) VALUES ('MAKSIMALNI_RABAT', '30')");
		try
		{
			DialogFixture ed = otvoriDokument(otvoriListu("Faktura"), f.getIdDok());
			klikni(ed, "(F5)");
			DialogFixture r = dijalog(GeneralniRabat.class);
			// 40 is above the cap of 30, so a warning comes and the discount dialog stays open for
			// a second value.
			upisi(r, PzDoubleField.class, 0, "40");
			klikni(r, "Potvrdi");
			assertTrue(odgovori("OK").contains("veći od maksimalnog"));
			// 22 % takes both prices below the average purchase price (80 %): kept for A001 only
			upisi(r, PzDoubleField.class, 0, "22");
			klikni(r, "Potvrdi");
			// One question comes per item, in item order: Da keeps the discount for A001 and Ne
			// leaves A002 at 0.
			odgovori("Da");
			odgovori("Ne");
			cekaj("rabat", () -> zatvoren(r));
			Faktura posle = ucitaj(f.getIdDok());
			assertEquals(22.0, stavka(posle, "A001").getProcRabata());
			assertEquals(0.0, stavka(posle, "A002").getProcRabata());
			// The document's own discount is 22 even though only one of its two items carries it.
			assertEquals(22.0, posle.getProcRabata());

			klikni(ed, "(F6)");
			DialogFixture p = dijalog(GeneralnoPovecanjeCena.class);
			upisi(p, PzDoubleField.class, 0, "10");
			klikni(p, "Potvrdi");
			cekaj("povećanje", () -> zatvoren(p));
			posle = ucitaj(f.getIdDok());
			// A 10 % increase gives 15000 × 1.1 = 16500 and 2000 × 1.1 = 2200, so the discounted
			// A001 is raised as well.
			assertEquals(16500.0, stavka(posle, "A001").getCena(), 0.001);
			assertEquals(2200.0, stavka(posle, "A002").getCena(), 0.001);
		} finally
		{
			sql("DELETE FROM parameter WHERE name = 'MAKSIMALNI_RABAT'");
		}
	}

	@Test
	void generalniRabatNijeZaMaloprodaju() throws Exception
	{
		Faktura f = dokument("FAKTURA", "2", "1001", "A002", 1);
		klikni(otvoriDokument(otvoriListu("Faktura"), f.getIdDok()), "(F5)");
		// The document is in unit 2, so F5 is refused with a message instead of opening
		// GeneralniRabat.
		assertTrue(odgovori("OK").contains("nije definisana za maloprodaju"));
	}

	@Test
	void tranzitDeljenSaKursomIDodatniTrosak() throws Exception
	{
		sql("INSERT IGNORE INTO tarifnagrupa (oznTarGr, naziv, stopa, oznVrstaTG) VALUES ('U20', 'PDV usluge', 20, 'PDV')");
		Faktura f = dokument("FAKTURA_TRANZITA", "4", "1003", "A001", 1, "A002", 3);
		DialogFixture ed = otvoriDokument(otvoriListu("Faktura tranzita"), f.getIdDok());
		klikni(ed, "(F2)");
		DialogFixture k = dijalog(PodeliSaKursom.class);
		upisi(k, PzDoubleField.class, 0, "100");
		klikni(k, "Potvrdi");
		cekaj("podeljeno", () -> zatvoren(k));
		Faktura posle = ucitaj(f.getIdDok());
		// At a rate of 100, the prices 150 and 20 mean prices of 15000 and 2000 before division,
		// and the rate is saved on the document.
		assertEquals(150.0, stavka(posle, "A001").getCena(), 0.001);
		assertEquals(20.0, stavka(posle, "A002").getCena(), 0.001);
		assertEquals(100.0, posle.getKurs(), 0.001);

		klikni(ed, "(Alt+T)");
		DialogFixture t = dijalog(PzDialogTrosak.class);
		assertEquals("Troškovi prevoza", t.textBox(new org.assertj.swing.core.GenericTypeMatcher<javax.swing.text.JTextComponent>(javax.swing.text.JTextComponent.class)
		{
			protected boolean isMatching(javax.swing.text.JTextComponent c)
			{
				return c.isShowing() && "Troškovi prevoza".equals(c.getText());
			}
		}).target().getText());
		// Field 1 in reading order is the tax group code; upisi sorts the editable fields by
		// screen position.
		upisi(t, javax.swing.text.JTextComponent.class, 1, "U20");
		upisi(t, PzDoubleField.class, 0, "1000");
		klikni(t, "Potvrdi");
		cekaj("trošak", () -> zatvoren(t));
		assertEquals("Dodatni trošak", ed.label("lblDodatniTrosak").target().getText());
		posle = ucitaj(f.getIdDok());
		assertEquals("Troškovi prevoza", posle.getFakturaParameterValue("DOD_TROS_NAZIV"));
		assertEquals(1000.0, Double.parseDouble(posle.getFakturaParameterValue("DOD_TROS_IZNOS")), 0.001);
		assertEquals("U20", posle.getFakturaParameterValue("DOD_TROS_TG"));
		// The tax on the cost is 20 % of 1000 = 200.
		assertEquals(200.0, Double.parseDouble(posle.getFakturaParameterValue("DOD_TROS_TG_IZNOS")), 0.001);

		// the saved cost moved to a 10 % group: its tax follows the new rate
		sql("INSERT IGNORE INTO tarifnagrupa (oznTarGr, naziv, stopa, oznVrstaTG) VALUES ('U10', 'PDV usluge 10', 10, 'PDV')");
		klikni(ed, "(Alt+T)");
		DialogFixture t10 = dijalog(PzDialogTrosak.class);
		upisi(t10, javax.swing.text.JTextComponent.class, 1, "U10", KeyEvent.VK_END);
		klikni(t10, "Potvrdi");
		cekaj("trošak", () -> zatvoren(t10));
		posle = ucitaj(f.getIdDok());
		assertEquals("U10", posle.getFakturaParameterValue("DOD_TROS_TG"));
		// The saved amount of 1000 is kept, and 10 % of it gives 100.
		assertEquals(100.0, Double.parseDouble(posle.getFakturaParameterValue("DOD_TROS_TG_IZNOS")), 0.001);
	}

	/** The euro price times the document's rate becomes the item's dinar price. */
	@Test
	void pomocPrekoEvraUUnosuStavke() throws Exception
	{
		Faktura f = dokument("FAKTURA", "1", "1001", "A002", 1);
		DialogFixture ed = otvoriDokument(otvoriListu("Faktura"), f.getIdDok());
		klikni(ed, "(Insert)");
		DialogFixture u = dijalog(UnosPodataka.class);
		upisi(u, "A001");
		// F5 inside item entry opens the euro price help for the article just typed.
		robot.pressAndReleaseKey(KeyEvent.VK_F5);
		DialogFixture e = dijalog(PomocPrekoEvra.class);
		// a zero price is refused
		upisi(e, PzDoubleField.class, 0, "0", KeyEvent.VK_ENTER);
		assertTrue(odgovori("OK").contains("Nekorektna cena"));
		upisi(e, PzDoubleField.class, 0, "150", KeyEvent.VK_ENTER);
		cekaj("pomoć zatvorena", () -> zatvoren(e));
		// After the help closes, the first PzDoubleField of the entry dialog takes the quantity.
		upisi(u, PzDoubleField.class, 0, "2");
		klikni(u, "Potvrdi");
		cekaj("stavka uneta", () -> zatvoren(u));
		Artikalfaktura af = stavka(ucitaj(f.getIdDok()), "A001");
		// 150 × 117.2 = 17580, where 117.2 is the rate that dokument sets on every document.
		assertEquals(150 * 117.2, af.getCena(), 0.001);
		assertEquals(2.0, af.getKolicina());
	}
}
