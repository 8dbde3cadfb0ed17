/*
 * Moves the items of a missed sale into invoices with Ctrl+P and checks quantities and
 * reservations in unit 9. prenesi opens the transfer dialog, confirms it and answers Da. The test
 * makes a missed sale in which A003 is fully available and A004 is two units beyond free stock,
 * then transfers it. It raises the A004 stock by 10 to check Ctrl+R and a second transfer, and
 * then restores the stock. Last, it tries a missed sale that has nothing free.
 */
package rs.evvinor.prodaja.akcije;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JTable;

import org.assertj.swing.fixture.DialogFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.prodaja.gui.propustenaProdaja.PrenosUFakturu;
import rs.evvinor.swing.PzTable;

/**
 * The items of a missed sale move into a new invoice as far as free stock allows (Ctrl+P),
 * a second Ctrl+P moves what is left and deletes the emptied missed sale;
 * nothing moves when no item has free stock; Ctrl+R refreshes the free stock shown.
 */
class PropustenaProdajaTest extends AkcijeTest
{
	private void prenesi(DialogFixture ed)
	{
		klikni(ed, "(Ctrl+P)");
		DialogFixture p = dijalog(PrenosUFakturu.class);
		// The confirmation is posted with invokeLater so this thread is free to answer the Da
		// question that follows.
		javax.swing.SwingUtilities.invokeLater(p.button("btnOk").target()::doClick);
		odgovori("Da");
	}

	/**
	 * Returns the first matching line's quantity, or 0 when the document has no line for the
	 * article.
	 */
	private static double kolicina(Faktura f, String sifra)
	{
		for (Artikalfaktura af : f.getArtikalfakturas())
			if (af.getId().getSfrProizvod().equals(sifra))
				return af.getKolicina();
		return 0;
	}

	@Test
	void propustenaProdajaUFakturu() throws Exception
	{
		Stanje a3 = stanje("A003", "9"), a4 = stanje("A004", "9");
		// Free stock is quantity minus reserved, e.g. 10 - 4 = 6; the missed sale then asks for 8,
		// so 6 move and 2 remain.
		double slobodno4 = a4.getKolicina() - a4.getAlocKolicina();
		Faktura p = dokument("PROPUSTENA_PRODAJA", "9", "1002", "A003", 5, "A004", slobodno4 + 2);
		Faktura bez = dokument("PROPUSTENA_PRODAJA", "9", "1001", "A004", 1);
		// The invoice count before the test; the end expects exactly two more.
		long fakture = (Long) PzEntityManager.getList("SELECT COUNT(f) FROM Faktura f WHERE f.tip = 'FAKTURA'").get(0);
		sql("INSERT INTO artikalfakturaparameter (idDok, sfrProizvod, rBroj, name, value, opis) VALUES (?1, 'A004', 2, 'NEPOKRETNOST', 'false', '')", p.getIdDok());

		DialogFixture lista = otvoriListu("Propuštena prodaja");
		DialogFixture ed = otvoriDokument(lista, p.getIdDok());
		prenesi(ed);
		assertTrue(odgovori("OK").contains("Broj prebačenih stavki: 2"));
		// The new invoice is found as customer 1002's invoice with an id above the second missed
		// sale's.
		List<?> nove = PzEntityManager.getList("SELECT f FROM Faktura f WHERE f.tip = 'FAKTURA' AND f.komitent.sfrKomitent = '1002' AND f.idDok > " + bez.getIdDok());
		assertEquals(1, nove.size());
		Faktura f = ucitaj(((Faktura) nove.get(0)).getIdDok());
		assertEquals("9", f.getRadnajedinica().getId().getOznRj());
		assertEquals(5.0, kolicina(f, "A003"));
		assertEquals(slobodno4, kolicina(f, "A004"));
		Faktura ostatak = ucitaj(p.getIdDok());
		assertEquals(1, ostatak.getArtikalfakturas().size());
		assertEquals(2.0, kolicina(ostatak, "A004"));
		assertEquals(a3.getAlocKolicina() + 5, stanje("A003", "9").getAlocKolicina());
		// All A004 in unit 9 is now reserved, so reserved equals quantity.
		assertEquals(a4.getKolicina(), stanje("A004", "9").getAlocKolicina());

		// Ctrl+R shows the free stock as it is now in the database
		JTable t = tabela(ed, PzTable.class);
		// In the first row, column 3 shows the 2 still wanted and column 4 shows 0 free.
		assertEquals(2.0, Double.parseDouble(String.valueOf(naEdt(() -> t.getValueAt(0, 3)))));
		assertEquals(0.0, Double.parseDouble(String.valueOf(naEdt(() -> t.getValueAt(0, 4)))));
		// The stock is raised by 10 outside the GUI to see whether Ctrl+R reloads it; finally
		// takes the 10 back.
		sql("UPDATE stanje SET kolicina = kolicina + 10 WHERE sfrProizvod = 'A004' AND oznOgranak = '1' AND oznRj = '9'");
		try
		{
			klikni(ed, "(Ctrl+R)");
			assertEquals(10.0, Double.parseDouble(String.valueOf(naEdt(() -> t.getValueAt(0, 4)))));
			// a second transfer moves what is left into line 1 of a new invoice; the empty missed sale is deleted
			prenesi(ed);
			assertTrue(odgovori("OK").contains("Broj prebačenih stavki: 1"));
			// The invoice with the highest id is the one made by the second transfer.
			Faktura druga = ucitaj((Integer) PzEntityManager.getList("SELECT MAX(f.idDok) FROM Faktura f WHERE f.tip = 'FAKTURA'").get(0));
			assertEquals(2.0, kolicina(druga, "A004"));
			assertEquals(1, druga.getArtikalfakturas().get(0).getId().getrBroj());
			assertEquals("false", druga.getArtikalfakturas().get(0).getArtikalfakturaparameter("NEPOKRETNOST").getValue());
			// The first invoice keeps its quantity.
			assertEquals(slobodno4, kolicina(ucitaj(f.getIdDok()), "A004"));
			// Polls until the editor closes and the emptied missed sale no longer loads.
			cekaj("prazna propuštena prodaja obrisana", () -> zatvoren(ed) && ucitaj(p.getIdDok()) == null);
			// Reserved rises to the old quantity plus the 2 just moved.
			assertEquals(a4.getKolicina() + 2, stanje("A004", "9").getAlocKolicina());
		} finally
		{
			sql("UPDATE stanje SET kolicina = kolicina - 10 WHERE sfrProizvod = 'A004' AND oznOgranak = '1' AND oznRj = '9'");
		}

		// no item with free stock: nothing is made
		DialogFixture ed2 = otvoriDokument(lista, bez.getIdDok());
		prenesi(ed2);
		assertTrue(odgovori("OK").contains("Nijedna stavka nema raspoložive količine"));
		// Only the two invoices made above exist, and the refused missed sale keeps its line.
		assertEquals(fakture + 2, ((Long) PzEntityManager.getList("SELECT COUNT(f) FROM Faktura f WHERE f.tip = 'FAKTURA'").get(0)).longValue());
		assertEquals(1, ucitaj(bez.getIdDok()).getArtikalfakturas().size());
	}
}
