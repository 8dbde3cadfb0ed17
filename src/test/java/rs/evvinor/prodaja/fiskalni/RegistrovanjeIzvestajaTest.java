/*
 * Enters daily fiscal reports through the registration dialog and checks what is stored. The first
 * test fills unit 3's report completely, archives it and traces the VAT split, stock and
 * companions. The second goes through the refusals on unit 2, leaves a draft by closing, resumes
 * it and deletes it. stavka adds one item through the item dialog and waits for that dialog to
 * close before the report dialog is used again.
 */
package rs.evvinor.prodaja.fiskalni;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import org.assertj.swing.core.matcher.JButtonMatcher;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.entity.FiskalniIzvestaj;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.prodaja.gui.PzDialogRegistrovanjeIzvestaja;
import rs.evvinor.prodaja.gui.dnevniFiskalniIzvestaj.PreuzimanjeArtikala;
import rs.evvinor.swing.custom.PzDialogMaloprodajaPorezIznos;
import rs.evvinor.swing.custom.PzTablePorez;

/** Registering the daily fiscal report of a retail unit. */
class RegistrovanjeIzvestajaTest extends FiskalniOsnova
{
	private static final String LIST = "Registrovanje dnevnog fiskalnog izveštaja";

	private void stavka(DialogFixture d, String sifra, String kolicina)
	{
		klikni(d, "btnRacunDodavanje");
		DialogFixture a = dijalog(PreuzimanjeArtikala.class);
		upisi(a, "tfSifraArtikla", sifra, KeyEvent.VK_TAB);
		upisi(a, "dfKolicina", kolicina, KeyEvent.VK_TAB);
		klikni(a, "btnPotvrdi");
		zatvoren(a);
	}

	/** Unit EL: elements, VAT, two sold items; Ctrl+W archives, takes the items out of stock, writes the KEPU companions. */
	@Test
	void izvestajSeRegistrujeIArhivira()
	{
		String broj = noviBroj("R");
		java.sql.Date dan = danBezPrometa();
		// The day gets 3800 of turnover, and the payments and VAT total below are made to match
		// it.
		promet("3", dan, 3800);
		double[] a2 = stanje("A002", "3"), a3 = stanje("A003", "3");

		otvoriList(LIST);
		izaberiRJ("fiskalnom kasom");
		DialogFixture d = dijalog(PzDialogRegistrovanjeIzvestaja.class);
		upisi(d, "dfDatumIzvestaja", new SimpleDateFormat("dd.MM.yyyy").format(dan), KeyEvent.VK_TAB);
		upisi(d, "tfBrojIzvestaja", broj, KeyEvent.VK_TAB);
		// Tabbing out of the number field already stores the report, before anything is archived.
		assertNotNull(izvestaj("3", broj));
		// leaving the number field again: the report just saved is not a clash
		upisi(d, "tfBrojIzvestaja", broj, KeyEvent.VK_TAB);
		assertEquals(broj, tekst(d, "tfBrojIzvestaja"));
		upisi(d, "tfGotovina", "2000", KeyEvent.VK_ENTER);
		upisi(d, "tfCekovi", "800", KeyEvent.VK_ENTER);
		upisi(d, "tfPlKartice", "1000", KeyEvent.VK_ENTER);
		// 2000 + 800 + 1000 + 0 = 3800, equal to the day's turnover.
		upisi(d, "tfFakture", "0", KeyEvent.VK_ENTER);
		JTableFixture takse = new JTableFixture(robot, (PzTablePorez) polje(d.target(), "tableTakse"));
		// The row at index 1 is the one stored later as the single PDV20 line.
		takse.selectRows(1).pressAndReleaseKeys(KeyEvent.VK_ENTER);
		DialogFixture p = dijalog(PzDialogMaloprodajaPorezIznos.class);
		upisi(p, "dfUkupno", "3800", KeyEvent.VK_TAB);
		p.button(JButtonMatcher.withText("Potvrdi")).click();
		stavka(d, "A002", "1");
		stavka(d, "A003", "2");
		klikni(d, "btnArhiviranje");
		// totals agree and match the day's turnover: no question, the report is shown
		zatvoriIzvestaj("FiskalniIzvestaj " + broj);
		zatvoren(d);

		FiskalniIzvestaj f = izvestaj("3", broj);
		assertEquals(1, f.getArhiviran());
		assertEquals(dan.toString(), new java.sql.Date(f.getDatum().getTime()).toString());
		assertEquals(3800.0, f.getUkupno());
		assertEquals(new BigDecimal("3800.00"), f.getVrednostRobe().setScale(2));
		assertEquals(2, f.getArtikalopstidokuments().size());
		assertEquals(1, f.getTaksaopstidokuments().size());
		Taksaopstidokument t = f.getTaksaopstidokuments().get(0);
		assertEquals("PDV20", t.getTarifnagrupa().getOznTarGr());
		// 3800 includes 20 % VAT: the base is 3800 / 1.2 = 3166.67 and the tax is 3800 - 3166.67 =
		// 633.33.
		assertEquals(new BigDecimal("3166.67"), t.getOsnovica().setScale(2));
		assertEquals(new BigDecimal("633.33"), t.getIznos().setScale(2));
		// Sold items leave the first stock value and are added to the third: 1 of A002 and 2 of
		// A003.
		assertArrayEquals(new double[] { a2[0] - 1, a2[1], a2[2] + 1, a2[3] }, stanje("A002", "3"));
		assertArrayEquals(new double[] { a3[0] - 2, a3[1], a3[2] + 2, a3[3] }, stanje("A003", "3"));
		assertEquals("FISKALNI_IZVESTAJ_CEK=800.00;FISKALNI_IZVESTAJ_FAK=0.00;FISKALNI_IZVESTAJ_GOT=2000.00;FISKALNI_IZVESTAJ_PLK=1000.00;",
			prateci(f.getIdDok()));
	}

	/**
	 * Unit E: an empty and a used number are refused; a free one saves the draft; unequal totals
	 * stop archiving; closing keeps the draft, reopening resumes it, "Brisanje dokumenta" deletes it.
	 */
	@Test
	void nacrtSeCuvaNastavljaIBrise() throws Exception
	{
		String zauzet = noviBroj("Z"), broj = noviBroj("N");
		arhiviranIzvestaj("2", zauzet, danBezPrometa(), 100);

		otvoriList(LIST);
		izaberiRJ("Maloprodajni objekat");
		DialogFixture d = dijalog(PzDialogRegistrovanjeIzvestaja.class);
		klikni(d, "btnBrisiSve");
		// An empty number brings two messages in turn, each answered with OK.
		odgovori("Nije popunjen broj fiskalnog izveštaja", "OK");
		odgovori("Niste ispravno popunili", "OK");
		upisi(d, "tfBrojIzvestaja", zauzet, KeyEvent.VK_TAB);
		odgovori("je već registrovan", "OK");
		// The used number is refused and the field cleared, so nothing is saved under it.
		assertEquals("", tekst(d, "tfBrojIzvestaja"));
		upisi(d, "tfBrojIzvestaja", broj, KeyEvent.VK_TAB);
		upisi(d, "tfGotovina", "500", KeyEvent.VK_ENTER);
		klikni(d, "btnArhiviranje");
		// Answering Da goes on without VAT elements, and the cash of 500 then fails the check
		// against their sum.
		odgovori("Nisu uneti elementi PDV-a", "Da");
		odgovori("ne slaže sa zbirom elemenata PDV-a", "OK");
		// Closing the dialog keeps the draft unarchived, with its cash.
		d.close();
		FiskalniIzvestaj f = izvestaj("2", broj);
		assertEquals(0, f.getArhiviran());
		assertEquals(500.0, f.getGotovina());

		otvoriList(LIST);
		izaberiRJ("Maloprodajni objekat");
		DialogFixture d2 = dijalog(PzDialogRegistrovanjeIzvestaja.class);
		// Reopening in the same unit resumes the draft rather than starting a new one.
		assertEquals(broj, tekst(d2, "tfBrojIzvestaja"));
		assertEquals("500.00", tekst(d2, "tfUkupno"));
		// Brisanje dokumenta removes the draft from the database after confirmation and closes the
		// dialog.
		klikni(d2, "btnBrisiSve");
		odgovori("Da li ste sigurni", "Da");
		zatvoren(d2);
		assertNull(izvestaj("2", broj));
	}
}
