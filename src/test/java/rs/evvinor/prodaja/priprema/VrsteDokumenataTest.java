/*
 * Runs one parameterized case for each remaining document leaf. Each case opens the leaf's list,
 * makes a document for customer 6003 in the unit chosen in the picker, and checks the stored type,
 * unit and subtype. It then adds 2 of article A002 and compares the allocated stock before and
 * after. For a missed sale it also checks that a repeated article adds its quantity to the single
 * existing item.
 */
package rs.evvinor.prodaja.priprema;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.IzradaFaktureIzRJ;

/**
 * For the other leaves, each list makes its own type in a unit its picker offers, takes
 * items, and reserves free stock only where the type does.
 */
class VrsteDokumenataTest extends PripremaTest
{
	/**
	 * The columns are: leaf name, stored type, text of the unit's picker row, unit code, and how
	 * much the allocated stock of A002 must rise after adding 2. It rises by 2 for Otpremnica and
	 * Prenosnica sa konsignacije and by 0 for the other types.
	 */
	@ParameterizedTest
	@CsvSource({
		"Faktura tranzita, FAKTURA_TRANZITA, Veleprodajni magacin, 1, 0",
		"Otpremnica, OTPREMNICA, Veleprodajni magacin, 1, 2",
		"Prenosnica sa konsignacije, PRENOSNICA_SA_KONSIGNACIJE, Tranzitni magacin, 4, 2",
		"Avansni račun preko količina, AVANSNI_RACUN, Veleprodajni magacin, 1, 0",
		"Profaktura, PROFAKTURA, Veleprodajni magacin, 1, 0",
		"Propuštena prodaja, PROPUSTENA_PRODAJA, Veleprodajni magacin, 1, 0" })
	void listaPraviSvojTipDokumenta(String list, String tip, String rj, String oznRj, double rezervisano)
	{
		// The allocated quantity before the document; the unit code selects which stock row is
		// read.
		double aloc = stanje("A002", oznRj)[1];
		PzDialogIzradaFaktureZaProdajuRobe l = lista(list);
		int redova = naEdt(() -> l.getTblTabela().getDataSize());
		noviDokument(l, rj, vlastitiKupac("6003"));
		assertEquals(redova + 1, (int) naEdt(() -> l.getTblTabela().getDataSize()));
		Faktura f = poslednja(tip);
		assertEquals(oznRj, f.getRadnajedinica().getId().getOznRj());
		// Only the advance type has a subtype here; every other type must have none.
		assertEquals("AVANSNI_RACUN".equals(tip) ? "AVANSNI_RACUN_KOLICINA" : null, f.getPodTip());
		IzradaFaktureIzRJ d = udji(l);
		dodajStavku(d, "A002", "2", null);
		if (tip.equals("OTPREMNICA") || tip.equals("PROPUSTENA_PRODAJA"))
			assertEquals("Tastatura", naEdt(() -> tabela(d).getValueAt(0, 2)));
		if (tip.equals("PROPUSTENA_PRODAJA"))
		{
			// the same article again adds its quantity to the missed sale's item
			dodajStavku(d, "A002", "3", null);
			// 2 + 3 = 5 in the single stored item, and the same value is shown in column 3 of the
			// table.
			assertEquals(5.0, ((Number) jedan("select a.kolicina from Artikalfaktura a where a.id.idDok=?1", f.getIdDok())).doubleValue(), 1e-9);
			assertEquals(5.0, ((Number) naEdt(() -> tabela(d).getValueAt(0, 3))).doubleValue(), 1e-9);
		}
		// The document ends with one item of A002, also for the missed sale.
		assertEquals(1, (int) naEdt(() -> tabela(d).getDataSize()));
		assertEquals(aloc + rezervisano, stanje("A002", oznRj)[1], 1e-9);
		assertEquals(1L, jedan("select count(a) from Artikalfaktura a where a.id.idDok=?1", f.getIdDok()));
		robot.click(tabela(d));
		// Escape closes the items dialog.
		taster(KeyEvent.VK_ESCAPE);
	}
}
