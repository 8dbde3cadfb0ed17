/*
 * Creates an internal bill from its own list, changes its date, adds two items and archives it,
 * checking the stored bill and the stock along the way. Unlike an invoice, the header is entered
 * in its own dialog once the unit is picked. Items are added through the bill's table. Stock is
 * compared with values read before anything is created.
 */
package rs.evvinor.prodaja.priprema;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.gui.PzDialogInterniRacun;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.prodaja.gui.PzDialogUnosInternogRacuna;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UnosPodataka;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

/** An internal bill: header through its own entry dialog, items, archive. */
class InterniRacunTest extends PripremaTest
{
	@Test
	void interniRacunOdUnosaDoArhive()
	{
		double[] a2 = stanje("A002", "1");
		PzDialogIzradaFaktureZaProdajuRobe l = lista("Interni račun");
		int redova = naEdt(() -> l.getTblTabela().getDataSize());
		robot.click(l.getTblTabela().getParent());
		taster(KeyEvent.VK_INSERT);
		izaberi("Veleprodajni magacin");
		PzDialogUnosInternogRacuna unos = cekajDijalog(PzDialogUnosInternogRacuna.class);
		klikni(unos, "Potvrdi");
		cekajZatvaranje(unos);
		assertEquals(redova + 1, (int) naEdt(() -> l.getTblTabela().getDataSize()));
		Faktura f = poslednja("FAKTURA_INTERNI_RACUN");
		assertEquals("1", f.getRadnajedinica().getId().getOznRj());

		// F3: the date of the bill
		klikniRed(l.getTblTabela(), redova);
		taster(KeyEvent.VK_F3);
		PzDialogUnosInternogRacuna izmena = cekajDijalog(PzDialogUnosInternogRacuna.class);
		java.sql.Date juce = PzDateUtility.add(PzDateUtility.getCurrentDate(), -1);
		naEdt(() -> {
			((PzDateField) polje(izmena, "dfDatumIzrade")).setVal(juce);
			return null;
		});
		klikni(izmena, "Potvrdi");
		cekajZatvaranje(izmena);
		// Dates are compared as java.sql.Date strings, which are year-month-day only.
		assertEquals(juce.toString(), poslednja("FAKTURA_INTERNI_RACUN").getDatum().toString());

		klikniRed(l.getTblTabela(), redova);
		taster(KeyEvent.VK_ENTER);
		PzDialogInterniRacun d = cekajDijalog(PzDialogInterniRacun.class);
		PzTable t = polje(d, "tblRJ");
		for (String[] s : new String[][] { { "A002", "2" }, { "A001", "1" } })
		{
			robot.click(t.getParent());
			taster(KeyEvent.VK_INSERT);
			UnosPodataka up = cekajDijalog(UnosPodataka.class);
			upisi((PzTextField) polje(up, "tfSifraArtikla"), s[0], KeyEvent.VK_TAB);
			upisi((PzDoubleField) polje(up, "dfKolicina"), s[1], KeyEvent.VK_TAB);
			klikni(up, "Potvrdi");
			cekajZatvaranje(up);
		}
		assertEquals(2, (int) naEdt(t::getDataSize));
		// an internal bill reserves nothing; archiving takes the goods out
		assertEquals(a2[1], stanje("A002", "1")[1], 1e-9);
		arhiviraj(t);
		cekajZatvaranje(d);
		f = poslednja("FAKTURA_INTERNI_RACUN");
		assertEquals(1, f.getArhiviran());
		// Archiving takes the two pieces from the first element, and the second stays where it
		// was.
		assertEquals(a2[0] - 2, stanje("A002", "1")[0], 1e-9);
		assertEquals(a2[1], stanje("A002", "1")[1], 1e-9);
		// The archived bill leaves the list, which returns to its size before the bill was made.
		assertEquals(redova, (int) naEdt(() -> l.getTblTabela().getDataSize()));
	}
}
