package rs.evvinor.prodaja.fiskalni;

import java.awt.event.KeyEvent;

import org.assertj.swing.fixture.DialogFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.prodaja.gui.dnevniFiskalniIzvestaj.IzradaSlikeMaloprodajnogRacuna;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ArhivaStampa;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UnosPodataka;

class Scratch3Test extends FiskalniOsnova
{
	@Test
	void probaj()
	{
		try {
		otvoriList("Slika maloprodajnog računa");
		izaberiRJ("fiskalnom kasom");
		DialogFixture d = dijalog(IzradaSlikeMaloprodajnogRacuna.class);
		slika("s0");
		klikni(d, "btnDodavanje");
		DialogFixture a = dijalog(UnosPodataka.class);
		upisi(a, "tfSifraArtikla", "A002", KeyEvent.VK_TAB);
		upisi(a, "dfKolicina", "1", KeyEvent.VK_TAB);
		slika("s1");
		klikni(a, "btnPotvrdi");
		slika("s2");
		klikni(d, "btnArhivaStampa");
		slika("s3");
		} catch (Throwable t) { slika("greska"); throw t; }
	}
}
