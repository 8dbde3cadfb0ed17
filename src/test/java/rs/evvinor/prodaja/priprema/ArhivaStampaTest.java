/*
 * Drives a sales invoice through archiving and printing, then checks the database directly. The
 * first test fills the invoice in two sittings, archives it and compares its number, totals,
 * taxes, stock and report with values worked out by hand. The second turns automatic numbering off
 * through the parameter table, so archiving asks for a label in a dialog of its own. It removes
 * that parameter again whatever the outcome.
 */
package rs.evvinor.prodaja.priprema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ArhivaStampa;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.IzradaFaktureIzRJ;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.arhivaStampa.UnosOznake;
import rs.evvinor.swing.fields.PzTextField;

/** Archive and print an invoice: number, stock, finalizer, AKC tax, report, list. */
class ArhivaStampaTest extends PripremaTest
{
	@Test
	void arhiviranaFakturaDobijaBrojKnjiziStanjeIIzlaziIzListe()
	{
		// Stock is read before any item exists, so each check below is a difference from this
		// start.
		double[] a1 = stanje("A001", "1"), a3 = stanje("A003", "1");
		PzDialogIzradaFaktureZaProdajuRobe l = lista("Faktura");
		noviDokument(l, "Veleprodajni magacin", "1001");
		IzradaFaktureIzRJ d0 = udji(l);
		dodajStavku(d0, "A001", "2", null);
		// closing the document stores the amount so far; the item added after it counts too
		naEdt(() -> {
			d0.dispatchEvent(new java.awt.event.WindowEvent(d0, java.awt.event.WindowEvent.WINDOW_CLOSING));
			return null;
		});
		cekajZatvaranje(d0);
		IzradaFaktureIzRJ d = udji(l);
		dodajStavku(d, "A003", "4", null);
		int redova = naEdt(() -> l.getTblTabela().getDataSize());
		// The id is taken before archiving, to show that archiving keeps the same document row.
		int idDok = poslednja("FAKTURA").getIdDok();
		String izvestaj = arhiviraj(tabela(d));
		cekajZatvaranje(d);

		Faktura f = poslednja("FAKTURA");
		assertEquals(idDok, (int) f.getIdDok());
		assertEquals(1, f.getArhiviran());
		// The number the module assigns must be digits, a slash and two digits.
		assertTrue(f.getOznDokumenta().matches("\\d+/\\d\\d"), f.getOznDokumenta());
		// 2 x 15000 + 4 x 900, with PDV 20%
		assertEquals(0, new BigDecimal("40320").compareTo(f.getIznos()), f.getIznos().toString());
		// The archived invoice leaves the list of documents in preparation.
		assertEquals(redova - 1, (int) naEdt(() -> l.getTblTabela().getDataSize()));
		assertEquals(a1[0] - 2, stanje("A001", "1")[0], 1e-9);
		// The second element is back at its start value, so the reservation made when the item was
		// added is gone once the goods are out.
		assertEquals(a1[1], stanje("A001", "1")[1], 1e-9);
		assertEquals(a1[2] + 2, stanje("A001", "1")[2], 1e-9);
		assertEquals(a3[2] + 4, stanje("A003", "1")[2], 1e-9);
		assertEquals("P", jedan("select d.vrstaDuga from Dokument d where d.idDok=?1", idDok));
		assertEquals(2L, jedan("select count(a) from Artikaldokument a where a.id.idDok=?1 and a.vrstaPromene='P'", idDok));
		// AKC1 (5%) on the oil's 3600
		Object akc = jedan("select t.iznos from Dtaksa t where t.id.idDok=?1 and t.vrsta='AKC'", idDok);
		// 3600 x 0.05 = 180.
		assertEquals(0, new BigDecimal("180").compareTo((BigDecimal) akc), String.valueOf(akc));
		// archived with tax: the PDV row of the tariff group, stored and printed with the amounts
		Object[] pdv = (Object[]) jedan("select t.osnovica, t.iznos from Taksafaktura t where t.id.idDok=?1 and t.vrsta='PDV'", idDok);
		assertEquals(0, new BigDecimal("33600").compareTo((BigDecimal) pdv[0]), String.valueOf(pdv[0]));
		assertEquals(0, new BigDecimal("6720").compareTo((BigDecimal) pdv[1]), String.valueOf(pdv[1]));
		assertEquals(0, new BigDecimal("6720").compareTo((BigDecimal) jedan("select t.iznos from Dtaksa t where t.id.idDok=?1 and t.vrsta='PDV'", idDok)));
		proveriIzvestaj(izvestaj, "iznos: 40320", "iznosBezPoreza: 33600", "ukupanPDV: 6720");
	}

	@Test
	void rucnaOznakaSeTraziKadJeBrojanjeIskljuceno()
	{
		// Any existing row is removed first, so the insert leaves one row with this name.
		sql("DELETE FROM parameter WHERE name='BRF_AUTOMATSKI'");
		sql("INSERT INTO parameter (name, value) VALUES ('BRF_AUTOMATSKI', 'false')");
		try
		{
			PzDialogIzradaFaktureZaProdajuRobe l = lista("Faktura");
			int redova = naEdt(() -> l.getTblTabela().getDataSize());
			noviDokument(l, "Veleprodajni magacin", "1001");
			IzradaFaktureIzRJ d = udji(l);
			dodajStavku(d, "A002", "1", null);
			robot.click(tabela(d));
			// With numbering off, Ctrl+W leads through the archive dialog to the label entry
			// dialog.
			tasterSa(KeyEvent.VK_CONTROL, KeyEvent.VK_W);
			ArhivaStampa as = cekajDijalog(ArhivaStampa.class);
			klikni(as, "Potvrdi");
			klikni(as, "Kraj");
			UnosOznake uo = cekajDijalog(UnosOznake.class);
			// an empty label is refused and the dialog stays
			klikni(uo, "Potvrdi");
			assertEquals("Niste ispravno popunili sva polja!", odgovori("OK"));
			assertTrue(naEdt(uo::isShowing));
			// nanoTime makes the label differ from run to run, so the check cannot pass on a label
			// left by an earlier run.
			String oznaka = "6-" + System.nanoTime() % 100000 + "/26";
			upisi((PzTextField) polje(uo, "tfOznaka"), oznaka, KeyEvent.VK_TAB);
			klikni(uo, "Potvrdi");
			cekajZatvaranje(uo);
			zatvoriIzvestaj();
			cekajZatvaranje(d);
			Faktura f = poslednja("FAKTURA");
			assertEquals(oznaka, f.getOznDokumenta());
			assertEquals(oznaka, jedan("select d.oznDokumenta from Dokument d where d.idDok=?1", f.getIdDok()));
			assertEquals(1, f.getArhiviran());
			// The count was taken before the invoice was made, so equality means it appeared and
			// then left the list on archiving.
			assertEquals(redova, (int) naEdt(() -> l.getTblTabela().getDataSize()));
		} finally
		{
			sql("DELETE FROM parameter WHERE name='BRF_AUTOMATSKI'");
		}
	}
}
