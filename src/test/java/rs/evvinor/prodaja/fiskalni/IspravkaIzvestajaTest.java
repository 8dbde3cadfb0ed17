/*
 * Drives the correction of archived daily fiscal reports through the UI and then checks the
 * database. Each test seeds its own report under a fresh number and snapshots the four-value stock
 * rows of the items it touches. After the dialogs run, it compares the stored report, the stock
 * rows and the companion parameters with that snapshot plus the expected differences. izaberiRed
 * finds and selects a table row by the text in one column, and kolicina reads one item's quantity
 * out of a stored report.
 */
package rs.evvinor.prodaja.fiskalni;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.persistence.EntityManager;

import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.FiskalniIzvestaj;
import rs.evvinor.prodaja.gui.PzDialogRegistrovanjeIzvestaja;
import rs.evvinor.prodaja.gui.dnevniFiskalniIzvestaj.IspravkaIzvestaja;
import rs.evvinor.prodaja.gui.dnevniFiskalniIzvestaj.PreuzimanjeArtikala;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UzmiDokument;
import rs.evvinor.swing.PzTable;

/** Correcting an archived daily fiscal report. */
class IspravkaIzvestajaTest extends FiskalniOsnova
{
	private static final String LIST = "Ispravka dnevnog fiskalnog izveštaja";

	/** Selects the row of the table whose column holds the value. */
	private void izaberiRed(PzTable t, int kolona, String vrednost)
	{
		// The scan runs inside naEdt so the table is read on the event thread; it yields the first
		// matching row, or -1 when none matches.
		int red = naEdt(() -> {
			for (int i = 0; i < t.getRowCount(); i++)
				if (vrednost.equals(t.getStringAt(i, kolona)))
					return i;
			return -1;
		});
		assertTrue(red >= 0, vrednost);
		new JTableFixture(robot, t).selectRows(red);
	}

	/**
	 * Returns the quantity of the first item with this product code, or -1 when the report has no
	 * such item.
	 */
	private static double kolicina(FiskalniIzvestaj f, String sifra)
	{
		for (Artikalopstidokument a : f.getArtikalopstidokuments())
			if (a.getId().getSfrProizvod().equals(sifra))
				return a.getKolicina();
		return -1;
	}

	/**
	 * The report picked from the list (number 0): a quantity lowered, an item added, one removed,
	 * cash split anew. Stock moves by the differences, the value of goods and the companions follow.
	 */
	@Test
	void ispravkaMenjaStavkeStanjeIPrateceDokumente() throws Exception
	{
		String broj = noviBroj("I");
		java.sql.Date dan = danBezPrometa();
		promet("3", dan, 4700);
		// The report is seeded with A002 at 1 and A003 at 3, on a day that carries 4700 of
		// turnover; the snapshots below are taken after seeding.
		FiskalniIzvestaj f = arhiviranIzvestaj("3", broj, dan, 4700, "A002", 1, "A003", 3);
		double[] a1 = stanje("A001", "3"), a2 = stanje("A002", "3"), a3 = stanje("A003", "3");

		otvoriList(LIST);
		izaberiRJ("fiskalnom kasom");
		DialogFixture i = dijalog(IspravkaIzvestaja.class);
		// The number 0 opens the list of reports to choose from instead of loading one.
		upisi(i, "tfBrojIzvestaja", "0", KeyEvent.VK_ENTER);
		DialogFixture lista = dijalog(UzmiDokument.class);
		PzTable dokumenti = polje(lista.target(), "tblTabela");
		izaberiRed(dokumenti, 0, broj);
		new JTableFixture(robot, dokumenti).pressAndReleaseKeys(KeyEvent.VK_ENTER);

		DialogFixture d = dijalog(PzDialogRegistrovanjeIzvestaja.class);
		assertEquals(broj, tekst(d, "tfBrojIzvestaja"));
		PzTable stavke = polje(d.target(), "tableArtikli");
		izaberiRed(stavke, 1, "A003");
		klikni(d, "btnIzmena");
		DialogFixture a = dijalog(PreuzimanjeArtikala.class);
		// A003 goes from 3 to 1, so 2 go back to stock.
		upisi(a, "dfKolicina", "1", KeyEvent.VK_TAB);
		klikni(a, "btnPotvrdi");
		zatvoren(a);
		klikni(d, "btnRacunDodavanje");
		a = dijalog(PreuzimanjeArtikala.class);
		upisi(a, "tfSifraArtikla", "A001", KeyEvent.VK_TAB);
		upisi(a, "dfKolicina", "1", KeyEvent.VK_TAB);
		klikni(a, "btnPotvrdi");
		zatvoren(a);
		izaberiRed(stavke, 1, "A002");
		// With A002 selected this removes that one item, and the size check below expects only
		// A003 and A001 to remain.
		klikni(d, "btnRacunBrisiSve");
		upisi(d, "tfGotovina", "4000", KeyEvent.VK_ENTER);
		// Cash 4000 plus cheques 700 gives the 4700 the report was seeded with.
		upisi(d, "tfCekovi", "700", KeyEvent.VK_ENTER);
		klikni(d, "btnArhiviranje");
		zatvoriIzvestaj("FiskalniIzvestaj " + broj);

		FiskalniIzvestaj g = izvestaj("3", broj);
		assertEquals(2, g.getArtikalopstidokuments().size());
		assertEquals(1.0, kolicina(g, "A003"));
		assertEquals(1.0, kolicina(g, "A001"));
		// setScale(2) is needed because BigDecimal.equals also compares scale.
		assertEquals(new BigDecimal("15900.00"), g.getVrednostRobe().setScale(2));
		assertEquals(4000.0, g.getGotovina());
		// The first two stock values rise by the returned quantity: 2 for A003 and 1 for the
		// removed A002. The added A001 moves 1 from the first value to the third.
		assertArrayEquals(new double[] { a3[0] + 2, a3[1] + 2, a3[2], a3[3] }, stanje("A003", "3"));
		assertArrayEquals(new double[] { a2[0] + 1, a2[1] + 1, a2[2], a2[3] }, stanje("A002", "3"));
		assertArrayEquals(new double[] { a1[0] - 1, a1[1], a1[2] + 1, a1[3] }, stanje("A001", "3"));
		// The companions are read under the seeded report's id, so the corrected report keeps that
		// document and its companions carry the new split, with the unused kinds at 0.00.
		assertEquals("FISKALNI_IZVESTAJ_CEK=700.00;FISKALNI_IZVESTAJ_FAK=0.00;FISKALNI_IZVESTAJ_GOT=4000.00;FISKALNI_IZVESTAJ_PLK=0.00;",
			prateci(f.getIdDok()));
	}

	/**
	 * A posted report is not found by its number; an unposted one is, and deleting it returns its
	 * quantities to stock.
	 */
	@Test
	void brisanjeIspravkeVracaKolicineAProknjizenSeNeNalazi() throws Exception
	{
		String proknjizen = noviBroj("P"), broj = noviBroj("B");
		FiskalniIzvestaj p = arhiviranIzvestaj("3", proknjizen, danBezPrometa(), 900, "A003", 1);
		EntityManager em = PzEntityManager.getEm();
		em.getTransaction().begin();
		// The report and its document row are both set posted and committed before the dialog
		// opens.
		em.find(FiskalniIzvestaj.class, p.getIdDok()).setProknjizen((short) 1);
		em.find(Dokument.class, p.getIdDok()).setProknjizen((short) 1);
		em.getTransaction().commit();
		em.close();
		FiskalniIzvestaj f = arhiviranIzvestaj("3", broj, danBezPrometa(), 30000, "A001", 2);
		double[] a1 = stanje("A001", "3");

		otvoriList(LIST);
		izaberiRJ("fiskalnom kasom");
		DialogFixture i = dijalog(IspravkaIzvestaja.class);
		upisi(i, "tfBrojIzvestaja", proknjizen, KeyEvent.VK_ENTER);
		// The posted number is answered with a not-found message, and the same field then takes
		// the next number.
		odgovori("Ne postoji fiskalni izveštaj broj " + proknjizen, "OK");
		upisi(i, "tfBrojIzvestaja", broj, KeyEvent.VK_ENTER);
		DialogFixture d = dijalog(PzDialogRegistrovanjeIzvestaja.class);
		klikni(d, "btnBrisiIzvestaj");
		odgovori("Da li ste sigurni", "Da");

		assertNull(izvestaj("3", broj));
		// Deleting removes the companions, so the joined string is empty, and A001's 2 go back to
		// the first two stock values.
		assertEquals("", prateci(f.getIdDok()));
		assertArrayEquals(new double[] { a1[0] + 2, a1[1] + 2, a1[2], a1[3] }, stanje("A001", "3"));
	}
}
