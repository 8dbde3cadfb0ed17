/*
 * Drives the invoice header and item dialogs through the GUI robot and checks the rules they
 * enforce while a document is being entered. Three cases are covered: a header refused for a blank
 * customer, for a natural person in the wholesale unit and for a turnover date after today; a
 * foreign-currency customer getting the day's rate, or a message when no rate exists; and an item
 * over the free stock needing confirmation. The row count of the list before and after each
 * attempt shows whether a document was actually made. Customers 1001 to 1003 and article A004 come
 * from the database the tests run against.
 */
package rs.evvinor.prodaja.priprema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.prodaja.gui.PzDialogUnosFakture;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.IzradaFaktureIzRJ;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UnosPodataka;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

/** The checks of the header and item entry that the documents in preparation rest on. */
class PravilaUnosaTest extends PripremaTest
{
	/**
	 * Insert on the list opens the unit picker and then the header dialog; the table's parent is
	 * clicked first so the key goes to this list.
	 */
	private PzDialogUnosFakture otvoriUnos(PzDialogIzradaFaktureZaProdajuRobe l)
	{
		robot.click(l.getTblTabela().getParent());
		taster(KeyEvent.VK_INSERT);
		izaberi("Veleprodajni magacin");
		return cekajDijalog(PzDialogUnosFakture.class);
	}

	/**
	 * The code is set on the event thread rather than typed, and Tab then moves the focus out of
	 * the field; this is the step after which the customer checks here show their messages. The
	 * final wait lets such a message appear before the caller looks for it.
	 */
	private void kupac(PzDialogUnosFakture u, String sfr)
	{
		PzTextField tf = polje(u, "nfSifraKupca");
		robot.click(tf);
		naEdt(() -> {
			tf.setText(sfr);
			return null;
		});
		robot.pressAndReleaseKeys(KeyEvent.VK_TAB);
		robot.waitForIdle();
	}

	@Test
	void zaglavljeOdbijaPraznogKupcaFizickoLiceIDatumPrometaPosleIzrade()
	{
		PzDialogIzradaFaktureZaProdajuRobe l = lista("Faktura");
		// The count is taken before anything is made, so a refused header is seen as no new row
		// and the accepted one as exactly one more.
		int redova = naEdt(() -> l.getTblTabela().getDataSize());
		PzDialogUnosFakture u = otvoriUnos(l);
		// no customer: nothing is made and the dialog stays
		klikni(u, "Potvrdi");
		odgovori("OK");
		assertTrue(naEdt(u::isShowing));
		assertEquals(redova, (int) naEdt(() -> l.getTblTabela().getDataSize()));
		// a natural person cannot get an invoice from a wholesale unit
		kupac(u, "1002");
		assertTrue(odgovori("OK").contains("fizičkom licu"));
		// A refused customer code is cleared from the field, so the next call of kupac starts
		// empty.
		assertEquals("", naEdt(() -> ((PzTextField) polje(u, "nfSifraKupca")).getText()));
		// the turnover date may not come after the issue date
		kupac(u, "1001");
		PzDateField promet = polje(u, "dfDatumPrometa");
		robot.click(promet);
		naEdt(() -> {
			// Tomorrow's date is one day past today's issue date, which the dialog must refuse.
			promet.setVal(PzDateUtility.add(PzDateUtility.getCurrentDate(), 1));
			return null;
		});
		robot.pressAndReleaseKeys(KeyEvent.VK_TAB);
		assertTrue(odgovori("OK").contains("Datum prometa ne može biti posle datuma izrade"));
		naEdt(() -> {
			// Resetting the date to today makes the header valid, so Potvrdi now closes the dialog
			// and adds one row.
			promet.setVal(PzDateUtility.getCurrentDate());
			return null;
		});
		klikni(u, "Potvrdi");
		cekajZatvaranje(u);
		assertEquals(redova + 1, (int) naEdt(() -> l.getTblTabela().getDataSize()));
	}

	@Test
	void kupacUStranojValutiDobijaKursDana()
	{
		PzDialogIzradaFaktureZaProdajuRobe l = lista("Profaktura");
		PzDialogUnosFakture u = otvoriUnos(l);
		kupac(u, "1003");
		PzDoubleField kurs = polje(u, "kursEvra");
		// For this customer the rate field is enabled.
		assertTrue(naEdt(kurs::isEnabled));
		robot.click(kurs);
		// The rate is filled in after the click, possibly later, so the wait polls until the value
		// is positive; the lambda returns null until then, for up to 20 seconds.
		cekaj("kurs", () -> kurs.getVal() > 0 ? true : null);
		klikni(u, "Potvrdi");
		cekajZatvaranje(u);
		Faktura f = poslednja("PROFAKTURA");
		assertEquals("1003", f.getKomitent().getSfrKomitent());
		// The stored rate must equal the EUR middle rate of the Kurs table on the document's
		// turnover date, within 1e-6.
		assertEquals(((Number) jedan("select k.srednji from Kurs k where k.id.oznVal='EUR' and k.id.datum=?1", f.getDatPrometa())).doubleValue(), f.getKurs(), 1e-6);
		// F3 on it: the edit dialog of a customer in a foreign currency opens with the rate enabled
		klikniRed(l.getTblTabela(), naEdt(() -> l.getTblTabela().getDataSize() - 1));
		// This check makes sure that F3 edits the pro forma just created and not another row.
		assertEquals(f.getIdDok(), naEdt(() -> ((Faktura) l.getTblTabela().getSelectedEntity()).getIdDok()));
		taster(KeyEvent.VK_F3);
		PzDialogUnosFakture izmena = cekajDijalog(PzDialogUnosFakture.class);
		assertTrue(naEdt(((PzDoubleField) polje(izmena, "kursEvra"))::isEnabled));
		klikni(izmena, "Potvrdi");
		cekajZatvaranje(izmena);

		// a customer invoiced in a currency without a rate on the turnover date is told so
		if (jedan("select k.sfrKomitent from Komitent k where k.sfrKomitent='6006'") == null)
		{
			// The customer is marked as not domestic and gets USD through its FAKVAL parameter.
			sql("INSERT INTO komitent (sfrKomitent, naziv, punNaziv, tip, domaciKomitent, domacaValuta, novcaniLimit) VALUES ('6006', 'US Buyer', 'US Buyer', 1, 0, 0, 0)");
			sql("INSERT INTO komitentparameter (sfrKomitent, idParameter, value) VALUES ('6006', 'FAKVAL', 'USD')");
		}
		PzDialogUnosFakture u2 = otvoriUnos(l);
		kupac(u2, "6006");
		// Entering the turnover date and leaving it with Tab brings the message about the missing
		// USD rate.
		robot.click((PzDateField) polje(u2, "dfDatumPrometa"));
		robot.pressAndReleaseKeys(KeyEvent.VK_TAB);
		assertTrue(odgovori("OK").contains("ne postoji kurs valute! Preuzmite kurs za valutu - USD"));
	}

	@Test
	void kolicinaPrekoSlobodneZaliheTraziPotvrdu()
	{
		// The array is {kolicina, alocKolicina, kumProdaje}; the free stock is the first value
		// minus the second.
		double[] a4 = stanje("A004", "1");
		PzDialogIzradaFaktureZaProdajuRobe l = lista("Faktura");
		// a customer without a money limit, so the car's price is not stopped by it
		noviDokument(l, "Veleprodajni magacin", vlastitiKupac("6004"));
		IzradaFaktureIzRJ d = udji(l);
		robot.click(tabela(d).getParent());
		taster(KeyEvent.VK_INSERT);
		UnosPodataka up = cekajDijalog(UnosPodataka.class);
		upisi((PzTextField) polje(up, "tfSifraArtikla"), "A004", KeyEvent.VK_TAB);
		// One unit above the free stock, truncated to a whole number first; for example 10 on hand
		// with 3 allocated gives 7 + 1 = "8".
		String previse = String.valueOf((int) (a4[0] - a4[1]) + 1);
		upisi((PzDoubleField) polje(up, "dfKolicina"), previse, KeyEvent.VK_TAB);
		// Answering "Ne" declines the excess quantity, and the item dialog stays open for a new
		// value.
		assertTrue(odgovori("Ne").contains("Nema dovoljno raspoložive količine"));
		assertTrue(naEdt(up::isShowing));
		upisi((PzDoubleField) polje(up, "dfKolicina"), "1", KeyEvent.VK_TAB);
		klikni(up, "Potvrdi");
		cekajZatvaranje(up);
		// Only the accepted quantity of 1 is allocated; the declined one reserved nothing.
		assertEquals(a4[1] + 1, stanje("A004", "1")[1], 1e-9);
	}
}
