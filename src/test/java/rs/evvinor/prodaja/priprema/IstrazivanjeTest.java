package rs.evvinor.prodaja.priprema;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.prodaja.gui.PzDialogUnosFakture;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.IzradaFaktureIzRJ;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UnosPodataka;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ArhivaStampa;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.fields.PzDoubleField;

class IstrazivanjeTest extends PripremaTest
{
	@Test
	void faktura() throws Exception
	{
		PzDialogIzradaFaktureZaProdajuRobe lista = otvoriList("Faktura", PzDialogIzradaFaktureZaProdajuRobe.class);
		System.out.println("LISTA " + lista.getTitle());
		taster(KeyEvent.VK_INSERT);
		izaberi("Veleprodajni");
		PzDialogUnosFakture unos = cekajDijalog(PzDialogUnosFakture.class);
		System.out.println("UNOS " + unos.getTitle());
		upisi((PzTextField) polje(unos, "nfSifraKupca"), "1001", KeyEvent.VK_TAB);
		klikni(unos, "Potvrdi");
		cekajZatvaranje(unos);
		System.out.println("REDOVA " + naEdt(() -> lista.getTblTabela().getDataSize()));
		robot.click(lista.getTblTabela());
		taster(KeyEvent.VK_ENTER);
		IzradaFaktureIzRJ izrada = cekajDijalog(IzradaFaktureIzRJ.class);
		System.out.println("IZRADA " + izrada.getTitle());
		taster(KeyEvent.VK_INSERT);
		UnosPodataka up = cekajDijalog(UnosPodataka.class);
		upisi((PzTextField) polje(up, "tfSifraArtikla"), "A001", KeyEvent.VK_TAB);
		upisi((PzDoubleField) polje(up, "dfKolicina"), "2", KeyEvent.VK_TAB);
		klikni(up, "Potvrdi");
		Thread.sleep(1000);
		if (naEdt(up::isShowing)) {
			System.out.println("JOS OTVOREN " + naEdt(() -> ((rs.evvinor.swing.fields.PzFieldImpl) polje(up, "dfCena")).getState() + " " + ((rs.evvinor.swing.fields.PzFieldImpl) polje(up, "dfKolicina")).getState()+ " " + ((rs.evvinor.swing.fields.PzFieldImpl) polje(up, "tfSifraArtikla")).getState() + " " + java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()));
			klikni(up, "Potvrdi");
		}
		cekajZatvaranje(up);
		System.out.println("STAVKI " + naEdt(() -> ((rs.evvinor.swing.PzTable) polje(izrada, "tblRJ")).getDataSize()));
		System.out.println("ALOC " + jedan("select s.alocKolicina from Stanje s where s.id.sfrProizvod='A001' and s.id.oznRj='1'"));
		robot.click((java.awt.Component) polje(izrada, "tblRJ"));
		System.out.println("FOKUS " + naEdt(() -> String.valueOf(java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner())).substring(0, 80));
		rs.evvinor.swing.PzButton ab = polje(izrada, "icnArhivaIStampa");
		System.out.println("ARH " + naEdt(() -> ab.isShowing() + " " + ab.isEnabled() + " " + ab.getBounds() + " " + ab.getParent().getBounds()));
		tasterSa(KeyEvent.VK_CONTROL, KeyEvent.VK_W);
		ArhivaStampa as = cekajDijalog(ArhivaStampa.class);
		klikni(as, "Potvrdi");
		klikni(as, "Kraj");
		Thread.sleep(2000);
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w.isShowing()) System.out.println("PROZOR " + w.getClass() + " " + (w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : ""));
	}
}
