/*
 * Opens look-up windows from an invoice and its list and checks what they show. izaberiStavku
 * selects an article's item row and ukupno reads the first double field of a dialog. The first
 * test archives an earlier invoice of customer 1002 under a known mark so that Alt+F3 can find it.
 * It then checks the orientation difference, two reports and the F4 look-up in item entry. The
 * second test checks the customer look-up and the print of a document without items.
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
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ProdajaKupcuIOrijentacionaRazlika;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UnosPodataka;
import rs.evvinor.sifarnici.util.UpitUPodatke;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;

/**
 * Look-ups while filling a document: earlier sales of the article to the customer (Alt+F3,
 * and F4 in item entry), the orientation difference (Alt+F4), the customer's data (F2 in the
 * list), the weight report (F4) and the trial print (F7).
 */
class UpitiTest extends AkcijeTest
{
	private void izaberiStavku(DialogFixture ed, String sifra)
	{
		PzTable t = tabela(ed, PzTable.class);
		naEdt(() -> {
			for (int i = 0; i < t.getDataSize(); i++)
				if (((Artikalfaktura) t.getEntity(i)).getId().getSfrProizvod().equals(sifra))
				{
					t.setRowSelectionInterval(i, i);
					return null;
				}
			// Throwing inside the lambda fails the test with the missing article as the message.
			throw new AssertionError(sifra);
		});
	}

	private double ukupno(DialogFixture d)
	{
		// The first PzDoubleField in the dialog holds the total.
		PzDoubleField u = robot.finder().findByType(d.target(), PzDoubleField.class, true);
		return naEdt(() -> u.getVal());
	}

	@Test
	void prodajaKupcuOrijentacionaRazlikaIIzvestaji() throws Exception
	{
		Faktura stara = dokument("FAKTURA", "1", "1002", "A002", 3);
		// The mark T-<id> is unique per run, so the archived row can be found by column 1.
		String ozn = "T-" + stara.getIdDok();
		sql("UPDATE faktura SET arhiviran = 1, oznDokumenta = ?1 WHERE idDok = ?2", ozn, stara.getIdDok());
		Faktura f = dokument("FAKTURA", "1", "1002", "A002", 2, "A001", 1);
		DialogFixture ed = otvoriDokument(otvoriListu("Faktura"), f.getIdDok());

		izaberiStavku(ed, "A002");
		klikni(ed, "(Alt+F3)");
		DialogFixture p = dijalog(ProdajaKupcuIOrijentacionaRazlika.class);
		JTable t = tabela(p, PzTable.class);
		boolean nadjen = naEdt(() -> {
			for (int i = 0; i < t.getRowCount(); i++)
				if (ozn.equals(String.valueOf(t.getValueAt(i, 1))))
					return Double.parseDouble(String.valueOf(t.getValueAt(i, 5))) == 6000.0;
			return false;
		});
		assertTrue(nadjen);
		p.close();

		klikni(ed, "(Alt+F4)");
		DialogFixture o = dijalog(ProdajaKupcuIOrijentacionaRazlika.class);
		assertEquals("Orijentaciona razlika u ceni", o.target().getTitle());
		// One row per item line, A002 and A001.
		assertEquals(2, redova(o, PzTable.class));
		// |1600 - 2000| * 2 + |12000 - 15000| * 1
		assertEquals(3800.0, ukupno(o), 0.001);
		o.close();

		klikni(ed, "(F4)");
		assertEquals("TEzina", zatvoriIzvestaj());
		klikni(ed, "(F7)");
		assertTrue(zatvoriIzvestaj().startsWith("Faktura"));

		klikni(ed, "(Insert)");
		DialogFixture u = dijalog(UnosPodataka.class);
		upisi(u, "A002");
		// F4 pressed in item entry after typing A002 opens that article's sales to 1002.
		robot.pressAndReleaseKey(KeyEvent.VK_F4);
		DialogFixture p2 = dijalog(ProdajaKupcuIOrijentacionaRazlika.class);
		assertTrue(p2.target().getTitle().contains("A002") && p2.target().getTitle().contains("1002"));
		assertTrue(redova(p2, PzTable.class) >= 1);
	}

	@Test
	void podaciKomitentaIProbnoListanjeBezStavki() throws Exception
	{
		Faktura f = dokument("FAKTURA", "1", "1002");
		DialogFixture lista = otvoriListu("Faktura");
		izaberiRed(lista, f.getIdDok());
		klikni(lista, "(F2)");
		DialogFixture k = dijalog(UpitUPodatke.class);
		assertTrue(k.target().getTitle().contains("Petar Petrović"));
		potvrdi(k, "btnOk");

		DialogFixture ed = otvoriDokument(lista, f.getIdDok());
		klikni(ed, "(F7)");
		// A print of a document without items is refused with a message.
		assertTrue(odgovori("OK").contains("ne sadrži stavke"));
	}
}
