/*
 * Merges a customer's invoices with F9 and checks the result. Three invoices of customer 1002 in
 * unit 1 are made, and the third is given a due date five days ahead. Checking all three is
 * refused. With the third unchecked, a and b merge into a, b is deleted and the merged document
 * opens in the editor.
 */
package rs.evvinor.prodaja.akcije;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import javax.persistence.EntityManager;

import org.assertj.swing.fixture.DialogFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.IzradaFaktureIzRJ;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.SpajanjeFakturaKomitenta;
import rs.evvinor.swing.PzTable;

/**
 * The checked documents of one customer, unit and due date become the first one with all
 * their items (F9); a different due date is refused.
 */
class SpajanjeTest extends AkcijeTest
{
	@Test
	void dokumentiKomitentaSeSpajaju() throws Exception
	{
		Faktura a = dokument("FAKTURA", "1", "1002", "A001", 1, "A002", 2);
		Faktura b = dokument("FAKTURA", "1", "1002", "A002", 3, "A003", 4);
		Faktura c = dokument("FAKTURA", "1", "1002", "A003", 1);
		EntityManager em = PzEntityManager.getEm();
		em.getTransaction().begin();
		Faktura cm = em.find(Faktura.class, c.getIdDok());
		// 5 * 86400000 ms is five days, so c's due date differs from those of a and b.
		cm.setDatValute(new Date(System.currentTimeMillis() + 5 * 86400000L));
		em.getTransaction().commit();
		em.close();
		// Merging only moves lines, so the A002 reservation must end where it started.
		double alok2 = stanje("A002", "1").getAlocKolicina();

		DialogFixture lista = otvoriListu("Faktura");
		klikni(lista, "(F9)");
		izaberiUSifarniku("Veleprodaja");
		DialogFixture sp = dijalog(SpajanjeFakturaKomitenta.class);
		upisi(sp, "1002");
		klikni(sp, "Potvrdi");
		PzTable t = tabela(sp, PzTable.class);
		naEdt(() -> {
			for (int i = 0; i < t.getDataSize(); i++)
			{
				int id = ((Faktura) t.getEntity(i)).getIdDok();
				// Only a, b and c are checked; every other row is unchecked.
				t.setRowChecked(i, id == a.getIdDok() || id == b.getIdDok() || id == c.getIdDok());
			}
			return null;
		});
		klikni(sp, "Spoji fakture");
		assertTrue(odgovori("OK").contains("datumi valute isti"));
		naEdt(() -> {
			for (int i = 0; i < t.getDataSize(); i++)
				if (((Faktura) t.getEntity(i)).getIdDok() == c.getIdDok())
					t.setRowChecked(i, false);
			return null;
		});
		klikni(sp, "Spoji fakture");
		odgovori("Da");
		DialogFixture editor = dijalog(IzradaFaktureIzRJ.class);
		assertTrue(zatvoren(sp));

		assertNull(ucitaj(b.getIdDok()));
		Faktura m = ucitaj(a.getIdDok());
		// A002 is summed over all lines, 2 + 3 = 5, however the merge arranges them.
		assertEquals(3, m.getArtikalfakturas().size());
		double a2 = 0;
		for (Artikalfaktura af : m.getArtikalfakturas())
			if (af.getId().getSfrProizvod().equals("A002"))
				a2 += af.getKolicina();
		assertEquals(5.0, a2);
		assertEquals(alok2, stanje("A002", "1").getAlocKolicina());
		// The unchecked c keeps its one line.
		assertEquals(1, ucitaj(c.getIdDok()).getArtikalfakturas().size());
		editor.close();
	}
}
