package rs.evvinor.prodaja.fiskalni;

import java.awt.event.KeyEvent;

import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.prodaja.gui.PzDialogRegistrovanjeIzvestaja;
import rs.evvinor.prodaja.gui.dnevniFiskalniIzvestaj.PreuzimanjeArtikala;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.custom.PzDialogMaloprodajaPorezIznos;
import rs.evvinor.swing.custom.PzTablePorez;

class Scratch1Test extends FiskalniOsnova
{
	@Test
	void probaj()
	{
		try {
		otvoriList("Registrovanje dnevnog fiskalnog izveštaja");
		izaberiRJ("fiskalnom kasom");
		DialogFixture d = dijalog(PzDialogRegistrovanjeIzvestaja.class);
		upisi(d, "tfBrojIzvestaja", "R1", KeyEvent.VK_TAB);
		upisi(d, "tfGotovina", "2000", KeyEvent.VK_ENTER);
		upisi(d, "tfCekovi", "800", KeyEvent.VK_ENTER);
		upisi(d, "tfPlKartice", "1000", KeyEvent.VK_ENTER);
		upisi(d, "tfFakture", "0", KeyEvent.VK_ENTER);
		JTableFixture takse = new JTableFixture(robot, (PzTablePorez) polje(d.target(), "tableTakse"));
		takse.selectRows(1);
		takse.pressAndReleaseKeys(KeyEvent.VK_ENTER);
		DialogFixture p = dijalog(PzDialogMaloprodajaPorezIznos.class);
		upisi(p, "dfUkupno", "3800", KeyEvent.VK_TAB);
		p.button(org.assertj.swing.core.matcher.JButtonMatcher.withText("Potvrdi")).click();
		slika("a");
		klikni(d, "btnRacunDodavanje");
		DialogFixture a = dijalog(PreuzimanjeArtikala.class);
		upisi(a, "tfSifraArtikla", "A002", KeyEvent.VK_TAB);
		upisi(a, "dfKolicina", "1", KeyEvent.VK_TAB);
		slika("b");
		klikni(a, "btnPotvrdi");
		klikni(d, "btnRacunDodavanje");
		a = dijalog(PreuzimanjeArtikala.class);
		upisi(a, "tfSifraArtikla", "A003", KeyEvent.VK_TAB);
		upisi(a, "dfKolicina", "2", KeyEvent.VK_TAB);
		klikni(a, "btnPotvrdi");
		slika("c");
		slika("c2");
		klikni(d, "btnArhiviranje");
		slika("d");
		poruka("prometom").buttonWithText("Da").click();
		slika("e");
		} catch (Throwable t) { slika("greska"); throw t; }
	}
}
