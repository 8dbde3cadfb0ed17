/*
 * Creates a wholesale invoice with two items, then uses Alt+F7 on its row to make a pro forma from
 * it. After confirming the question and going through the archive dialog, the test reads the
 * newest pro forma. It checks that the pro forma is archived, points back to the invoice as its
 * original, has the same customer and items, and that the invoice itself stays unarchived.
 */
package rs.evvinor.prodaja.priprema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.List;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ArhivaStampa;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.IzradaFaktureIzRJ;

/** Alt+F7 on an invoice makes an archived pro forma with the invoice's items. */
class ProfakturaTest extends PripremaTest
{
	@Test
	void profakturaIzFaktureNosiNjeneStavke()
	{
		PzDialogIzradaFaktureZaProdajuRobe l = lista("Faktura");
		noviDokument(l, "Veleprodajni magacin", "1001");
		IzradaFaktureIzRJ d = udji(l);
		dodajStavku(d, "A001", "1", null);
		dodajStavku(d, "A002", "2", null);
		// Only the closing event is sent, without dispose, so the items dialog's own closing
		// handler runs and closes it.
		naEdt(() -> {
			d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING));
			return null;
		});
		cekajZatvaranje(d);
		// The invoice is read now, so its id can later be compared with the pro forma's original.
		Faktura faktura = poslednja("FAKTURA");
		klikniRed(l.getTblTabela(), naEdt(() -> l.getTblTabela().getDataSize() - 1));
		// Alt is held down while F7 is pressed.
		robot.pressKey(KeyEvent.VK_ALT);
		robot.pressAndReleaseKeys(KeyEvent.VK_F7);
		robot.releaseKey(KeyEvent.VK_ALT);
		assertTrue(odgovori("Da").contains("profakturu"));
		ArhivaStampa as = cekajDijalog(ArhivaStampa.class);
		klikni(as, "Potvrdi");
		klikni(as, "Kraj");
		// The report is closed first; only then does ArhivaStampa close.
		zatvoriIzvestaj();
		cekajZatvaranje(as);

		Faktura p = poslednja("PROFAKTURA");
		assertEquals(1, p.getArhiviran());
		assertEquals(faktura.getIdDok(), p.getOriginal().getIdDok());
		assertEquals("1001", p.getKomitent().getSfrKomitent());
		// The items are sorted by article code, so the comparison with the expected list does not
		// depend on the order they were stored in.
		List<?> stavke = upit("select concat(a.id.sfrProizvod, ':', a.kolicina) from Artikalfaktura a where a.id.idDok=?1 order by a.id.sfrProizvod", p.getIdDok());
		assertEquals(List.of("A001:1", "A002:2"), stavke);
		// the invoice stays in preparation
		assertEquals(0, poslednja("FAKTURA").getArhiviran());
	}
}
