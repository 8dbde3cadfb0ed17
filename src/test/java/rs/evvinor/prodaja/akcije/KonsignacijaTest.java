/*
 * Checks that a shortfall of A002 in unit 5 is taken from a consignment unit the user picks. The
 * test adds a second consignment unit, 10, with 500 pieces of A002 besides the seed's unit 4. It
 * asks for 30 more than unit 5 has free, where free means kolicina minus alocKolicina. It then
 * answers the offer to take the rest from consignments, picks unit 10 in PreuzimanjeKolSaKons, and
 * compares the item and both Stanje reservations with the values read before the entry.
 */
package rs.evvinor.prodaja.akcije;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.JTable;

import org.assertj.swing.fixture.DialogFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.PreuzimanjeKolSaKons;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UnosPodataka;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;

/**
 * A unit that keeps stock on consignment (minusKolicine KONSIGNACIJA) lacks quantity; the
 * user picks the consignment unit in PreuzimanjeKolSaKons and the missing part is reserved there.
 */
class KonsignacijaTest extends AkcijeTest
{
	@Test
	void manjakSeUzimaSaKonsignacije() throws Exception
	{
		// a second consignment unit (gTip T) besides the seed's unit 4, so that the user chooses
		sql("INSERT IGNORE INTO radnajedinica (oznOgranak, oznRj, naziv, punNaziv, skracenNaziv, gTip, tip, nacinVodjenja, minusKolicine) "
				+ "VALUES ('1', '10', 'Konsignacija 2', 'Konsignacioni magacin 2', 'K2', 'T', 'T', 'NABAVNA', 'ZABRANJEN')");
		sql("INSERT IGNORE INTO stanje (sfrProizvod, oznOgranak, oznRj, kolicina, alocKolicina, kumUlaza, kumIzlaza, kumProdaje, prodCena, prosNabCena, zadNabCena) "
				+ "VALUES ('A002', '1', '10', 500, 0, 500, 0, 0, 2000, 1600, 1600)");
		Faktura f = dokument("FAKTURA", "5", "1002", "A001", 1);
		// Both Stanje rows are read before the entry, so the final checks compare increases rather
		// than absolute seed values.
		Stanje s5 = stanje("A002", "5"), s10 = stanje("A002", "10");
		double slobodno = s5.getKolicina() - s5.getAlocKolicina();
		// If unit 5 has 100 free, 130 is asked for, and 30 of it must come from consignment.
		double trazeno = slobodno + 30;

		DialogFixture ed = otvoriDokument(otvoriListu("Faktura"), f.getIdDok());
		klikni(ed, "(Insert)");
		DialogFixture u = dijalog(UnosPodataka.class);
		upisi(u, "A002");
		// a zero quantity is refused
		upisi(u, PzDoubleField.class, 0, "0");
		klikni(u, "Potvrdi");
		assertTrue(odgovori("OK").contains("Niste ispravno popunili"));

		upisi(u, PzDoubleField.class, 0, String.valueOf((int) trazeno));
		// Leaving the quantity field raises the question about taking quantity from consignments,
		// which is answered Da.
		assertTrue(odgovori("Da").contains("Preuzimanje količine iz konsignacija"));
		DialogFixture k = dijalog(PreuzimanjeKolSaKons.class);
		JTable t = tabela(k, PzTable.class);
		// Looks for the row whose first column is unit 10, and gives -1 if that unit is not
		// listed.
		int red = naEdt(() -> {
			for (int i = 0; i < t.getRowCount(); i++)
				if ("10".equals(String.valueOf(t.getValueAt(i, 0))))
					return i;
			return -1;
		});
		// At least two rows (units 4 and 10) make sure there is a real choice to make.
		assertTrue(red >= 0 && redova(k, PzTable.class) >= 2);
		java.awt.Rectangle r = naEdt(() -> t.getCellRect(red, 0, true));
		// Clicks the middle of the row's first cell to select it, then Enter confirms the choice.
		robot.click(t, new java.awt.Point(r.x + r.width / 2, r.y + r.height / 2));
		robot.pressAndReleaseKey(KeyEvent.VK_ENTER);
		cekaj("konsignacija izabrana", () -> zatvoren(k));
		klikni(u, "Potvrdi");
		cekaj("stavka uneta", () -> zatvoren(u));

		Artikalfaktura af = null;
		for (Artikalfaktura a : ucitaj(f.getIdDok()).getArtikalfakturas())
			if (a.getId().getSfrProizvod().equals("A002"))
				af = a;
		assertEquals("10", af.getKonsignacija());
		assertEquals(30.0, af.getKolSaKons(), 0.001);
		assertEquals(trazeno, af.getKolicina(), 0.001);
		// Unit 10 reserves exactly the 30 taken from it.
		assertEquals(s10.getAlocKolicina() + 30, stanje("A002", "10").getAlocKolicina(), 0.001);
		// Unit 5 reserves the whole requested quantity, not only its free part: with 100 free, its
		// reservation grows by 130.
		assertEquals(s5.getAlocKolicina() + trazeno, stanje("A002", "5").getAlocKolicina(), 0.001);
	}
}
