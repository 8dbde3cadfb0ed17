/*
 * Checks how customer groups steer archiving. An invoice for a customer in the critical group goes
 * to a moderator, while one in the black group is refused at once. The helpers put a customer in a
 * single group, create a one-item invoice for it, send it to the moderator admin and let the
 * moderator approve with F5 or reject with F6. The tests then read arhiviran on the invoice and
 * status on its confirmation row. While the invoice waits, these are 2 and 0; approval sets status
 * 1 and rejection status 2, and both return arhiviran to 0.
 */
package rs.evvinor.prodaja.priprema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.prodaja.gui.PzDialogPregledPotvrdaModeratoru;
import rs.evvinor.prodaja.gui.PzDialogUnosFakture;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.IzborModeratora;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.IzradaFaktureIzRJ;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzTextField;

/** A customer of the critical group waits for a moderator; the black group is refused. */
class PotvrdaModeratoraTest extends PripremaTest
{
	/** A customer of its own in the only group of the type (made when missing). */
	private static String kupacUGrupi(String sfr, String tip, int idGrupa)
	{
		vlastitiKupac(sfr);
		// An existing group of the type is reused; otherwise one is inserted with the given id and
		// the type as its name too.
		Object g = jedan("select g.idGrupa from Komitentgrupa g where g.tip=?1", tip);
		if (g == null)
			sql("INSERT INTO komitentgrupa (idGrupa, naziv, tip) VALUES (?, ?, ?)", g = idGrupa, tip, tip);
		// Old memberships are dropped, so the customer is in this group only, also when a test
		// runs again.
		sql("DELETE FROM komitentgrupa_komitent WHERE sfrKomitent=?", sfr);
		sql("INSERT INTO komitentgrupa_komitent (idGrupa, sfrKomitent) VALUES (?, ?)", g, sfr);
		return sfr;
	}

	/** A new invoice of the customer with one item; the moderator is told of the group on entry. */
	private IzradaFaktureIzRJ fakturaZa(PzDialogIzradaFaktureZaProdajuRobe l, String kupac)
	{
		robot.click(l.getTblTabela().getParent());
		taster(KeyEvent.VK_INSERT);
		izaberi("Veleprodajni magacin");
		PzDialogUnosFakture unos = cekajDijalog(PzDialogUnosFakture.class);
		PzTextField tf = polje(unos, "nfSifraKupca");
		robot.click(tf);
		robot.enterText(kupac);
		robot.pressAndReleaseKeys(KeyEvent.VK_TAB);
		// Leaving the customer field brings up a message that the customer belongs to a group, and
		// it must be answered before confirming.
		assertTrue(odgovori("OK").contains("se nalazi u"));
		klikni(unos, "Potvrdi");
		cekajZatvaranje(unos);
		IzradaFaktureIzRJ d = udji(l);
		dodajStavku(d, "A002", "1", null);
		return d;
	}

	private void ctrlW(IzradaFaktureIzRJ d)
	{
		robot.click(tabela(d));
		tasterSa(KeyEvent.VK_CONTROL, KeyEvent.VK_W);
	}

	/** An invoice of the critical customer sent to admin for approval; its idDok. */
	private int zahtevModeratoru(PzDialogIzradaFaktureZaProdajuRobe l)
	{
		IzradaFaktureIzRJ d = fakturaZa(l, kupacUGrupi("6001", "KRITICNA", 6001));
		int idDok = poslednja("FAKTURA").getIdDok();
		ctrlW(d);
		IzborModeratora im = cekajDijalog(IzborModeratora.class);
		PzTable t = polje(im, "tblModeratori");
		// getEntity gets the model index while the row clicked below uses the view index, so the
		// match holds if the table is sorted or filtered.
		int admin = naEdt(() -> {
			for (int i = 0; i < t.getRowCount(); i++)
				if ("admin".equals(((rs.evvinor.db.entity.Pzuser) t.getEntity(t.convertRowIndexToModel(i))).getPzusername()))
					return i;
			return -1;
		});
		klikniRed(t, admin);
		taster(KeyEvent.VK_ENTER);
		assertTrue(odgovori("OK").contains("prosleđen moderatoru"));
		cekajZatvaranje(d);
		// The list is closed here, and the tests open it anew when they need it again.
		zatvori(l);
		return idDok;
	}

	/** The moderator's list from its tree leaf: F5 or F6 on the request of the invoice. */
	private void odluka(int idDok, int taster)
	{
		PzDialogPregledPotvrdaModeratoru pm = otvoriList("Potvrde moderatora", PzDialogPregledPotvrdaModeratoru.class);
		PzTable tp = polje(pm, "tblPotvrde");
		int red = naEdt(() -> {
			for (int i = 0; i < tp.getRowCount(); i++)
				if (((rs.evvinor.db.entity.Faktura) tp.getEntity(tp.convertRowIndexToModel(i))).getIdDok() == idDok)
					return i;
			return -1;
		});
		assertTrue(red >= 0);
		klikniRed(tp, red);
		taster(taster);
		zatvori(pm);
	}

	@Test
	void kriticnaGrupaCekaOdobrenjeModeratora()
	{
		PzDialogIzradaFaktureZaProdajuRobe l = lista("Faktura");
		int redova = naEdt(() -> l.getTblTabela().getDataSize());
		int idDok = zahtevModeratoru(l);
		assertEquals((short) 2, jedan("select f.arhiviran from Faktura f where f.idDok=?1", idDok));
		assertEquals(0, jedan("select p.status from Dokumentpotvrda p where p.id.idDok=?1", idDok));
		// The count was taken before the invoice was made, so equality means a waiting invoice is
		// not in the list.
		assertEquals(redova, (int) naEdt(() -> l.getTblTabela().getDataSize()));

		// F5 approves: the invoice returns to its owner's list and archives
		odluka(idDok, KeyEvent.VK_F5);
		assertEquals(1, jedan("select p.status from Dokumentpotvrda p where p.id.idDok=?1", idDok));
		assertEquals((short) 0, jedan("select f.arhiviran from Faktura f where f.idDok=?1", idDok));
		PzDialogIzradaFaktureZaProdajuRobe l2 = lista("Faktura");
		// Once approved, the invoice is back in a freshly opened list, one row more than at the
		// start.
		assertEquals(redova + 1, (int) naEdt(() -> l2.getTblTabela().getDataSize()));
		IzradaFaktureIzRJ d2 = udji(l2);
		arhiviraj(tabela(d2));
		cekajZatvaranje(d2);
		assertEquals((short) 1, jedan("select f.arhiviran from Faktura f where f.idDok=?1", idDok));
	}

	@Test
	void odbijenZahtevZabranjujeArhiviranje()
	{
		int idDok = zahtevModeratoru(lista("Faktura"));
		odluka(idDok, KeyEvent.VK_F6);
		assertEquals(2, jedan("select p.status from Dokumentpotvrda p where p.id.idDok=?1", idDok));
		assertEquals((short) 0, jedan("select f.arhiviran from Faktura f where f.idDok=?1", idDok));
		PzDialogIzradaFaktureZaProdajuRobe l = lista("Faktura");
		IzradaFaktureIzRJ d = udji(l);
		ctrlW(d);
		// After rejection, Ctrl+W ends in this message, and arhiviran stays 0.
		assertTrue(odgovori("OK").contains("Arhiviranje fakture je zabranjeno"));
		assertEquals((short) 0, jedan("select f.arhiviran from Faktura f where f.idDok=?1", idDok));
	}

	@Test
	void crnaGrupaNeMozeDaSeArhivira()
	{
		String kupac = kupacUGrupi("6002", "CRNA", 6002);
		PzDialogIzradaFaktureZaProdajuRobe l = lista("Faktura");
		IzradaFaktureIzRJ d = fakturaZa(l, kupac);
		int idDok = poslednja("FAKTURA").getIdDok();
		ctrlW(d);
		assertTrue(odgovori("OK").contains("crnoj listi"));
		// The invoice window stays open after the refusal.
		assertTrue(naEdt(d::isShowing));
		assertEquals((short) 0, jedan("select f.arhiviran from Faktura f where f.idDok=?1", idDok));
		// No showing dialog may have a title starting with Setup.
		assertTrue(naEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getTitle().startsWith("Setup"))
					return false;
			return true;
		}));
	}
}
