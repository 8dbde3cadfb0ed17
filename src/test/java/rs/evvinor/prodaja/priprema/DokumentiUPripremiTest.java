/*
 * Walks one invoice in preparation through the steps a user takes and checks the database after
 * each. The test creates it from the list and edits its header with F3. It then adds, edits and
 * deletes items, types a note and deletes the whole document. Each step is checked against the
 * stored invoice, the stock reservations or the list size. Stock is compared with values read at
 * the start, so the checks hold whatever stock the database already had.
 */
package rs.evvinor.prodaja.priprema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.JEditorPane;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.prodaja.gui.PzDialogUnosFakture;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.IzradaFaktureIzRJ;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UnosPodataka;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.util.PzDateUtility;

/** An invoice in preparation from the tree leaf: header, items, totals, note, deletion. */
class DokumentiUPripremiTest extends PripremaTest
{
	@Test
	void fakturaUPripremiOdZaglavljaDoBrisanja()
	{
		double[] a1 = stanje("A001", "1"), a2 = stanje("A002", "1");
		PzDialogIzradaFaktureZaProdajuRobe l = lista("Faktura");
		int redova = naEdt(() -> l.getTblTabela().getDataSize());
		noviDokument(l, "Veleprodajni magacin", "1001");
		assertEquals(redova + 1, (int) naEdt(() -> l.getTblTabela().getDataSize()));
		Faktura f = poslednja("FAKTURA");
		assertEquals("1001", f.getKomitent().getSfrKomitent());
		assertEquals("1", f.getRadnajedinica().getId().getOznRj());
		assertEquals(0, f.getArhiviran());

		// F3: 15 days to the due date
		klikniRed(l.getTblTabela(), naEdt(() -> l.getTblTabela().getDataSize() - 1));
		taster(KeyEvent.VK_F3);
		PzDialogUnosFakture izmena = cekajDijalog(PzDialogUnosFakture.class);
		upisi((PzNumericOnlyTextField) polje(izmena, "nfBrDanaValute"), "15", KeyEvent.VK_ENTER);
		klikni(izmena, "Potvrdi");
		cekajZatvaranje(izmena);
		f = poslednja("FAKTURA");
		// The due date must fall 15 days after the date of turnover.
		assertEquals(15, PzDateUtility.subtract(f.getDatValute(), f.getDatPrometa()));

		IzradaFaktureIzRJ d = udji(l);
		dodajStavku(d, "A001", "2", null);
		dodajStavku(d, "A002", "3", "2500");
		assertEquals(2, (int) naEdt(() -> tabela(d).getDataSize()));
		// Adding an item raises the second stock element by the quantity entered.
		assertEquals(a1[1] + 2, stanje("A001", "1")[1], 1e-9);
		assertEquals(a2[1] + 3, stanje("A002", "1")[1], 1e-9);
		// 2 x 15000 + 3 x 2500, PDV 20%
		PzDoubleField bez = polje(d, "dfIznosBezPoreza"), sa = polje(d, "dfIznosSaPorezom");
		// The net field is polled, not read once, until it shows 30000 + 7500 = 37500; with 20%
		// PDV the gross is 37500 x 1.2 = 45000.
		cekaj("zbir", () -> bez.getVal().doubleValue() == 37500 ? true : null);
		assertEquals(45000, sa.getVal().doubleValue(), 0.001);

		// F3 on the second item: quantity 1 frees two reserved pieces
		klikniRed(tabela(d), 1);
		taster(KeyEvent.VK_F3);
		UnosPodataka up = cekajDijalog(UnosPodataka.class);
		upisi((PzDoubleField) polje(up, "dfKolicina"), "1", KeyEvent.VK_TAB);
		klikni(up, "Potvrdi");
		cekajZatvaranje(up);
		// Lowering 3 to 1 leaves one reserved piece above the start; the net becomes 30000 + 2500
		// = 32500.
		assertEquals(a2[1] + 1, stanje("A002", "1")[1], 1e-9);
		cekaj("zbir", () -> bez.getVal().doubleValue() == 32500 ? true : null);

		// the note is kept when the editor loses the focus
		JEditorPane napomena = polje(d, "epNapomena");
		robot.click(napomena);
		robot.click(napomena);
		robot.enterText("Isporuka petkom");
		robot.click(tabela(d));
		// The note is read straight from the invoice parameters under the name NAPOMENA.
		assertEquals("Isporuka petkom", jedan("select p.value from Fakturaparameter p where p.id.idDok=?1 and p.id.name='NAPOMENA'", f.getIdDok()));

		// Delete on the first item releases its reservation
		klikniRed(tabela(d), 0);
		taster(KeyEvent.VK_DELETE);
		odgovori("Da");
		assertEquals(a1[1], stanje("A001", "1")[1], 1e-9);
		assertEquals(1, (int) naEdt(() -> tabela(d).getDataSize()));

		// closing the document stores its totals
		naEdt(() -> {
			d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING));
			return null;
		});
		cekajZatvaranje(d);
		// Only one A002 at 2500 is left, and 2500 x 1.2 = 3000 is the stored gross amount.
		assertEquals(0, new BigDecimal("3000").compareTo(poslednja("FAKTURA").getIznos()));

		// Delete on the list removes the document and its reservations
		final int idDok = f.getIdDok();
		int red = naEdt(() -> l.getTblTabela().getDataSize() - 1);
		klikniRed(l.getTblTabela(), red);
		taster(KeyEvent.VK_DELETE);
		odgovori("Da");
		assertNull(jedan("select f.idDok from Faktura f where f.idDok=?1", idDok));
		// With the document gone, its last reservation of one A002 is released, and the stock is
		// back at its start value.
		assertEquals(a2[1], stanje("A002", "1")[1], 1e-9);
		assertEquals(redova, (int) naEdt(() -> l.getTblTabela().getDataSize()));
		// The list title is expected to contain the user name admin.
		assertTrue(naEdt(() -> l.getTitle().contains("admin")));
	}
}
