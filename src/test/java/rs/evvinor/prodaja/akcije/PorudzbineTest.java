/*
 * Puts a web order file into the order folder and drives the order dialog opened with Alt+F2.
 * porudzbina writes the XML file and preuzmi opens the dialog for the Veleprodaja unit. Each test
 * compares stock reservations before and after. The first test saves an invoice from an order that
 * has an unknown article and a corrected line. The second shows that a refused save, a deleted
 * line and a closed window release the reservations and leave the file in place. The third shows
 * that a pro forma gives back all it reserved. Where a save is expected, the confirmation
 * parameter is set beforehand and deleted in finally.
 */
package rs.evvinor.prodaja.akcije;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.fixture.DialogFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.Stavkaporudzbine;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.PreuzimanjePorudzbine;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.preuzimanjePorudzbine.IspravkaPodataka;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;

/**
 * A web order served by the order server opens in PreuzimanjePorudzbine (an unknown
 * article code is reported and left out), a line is corrected in IspravkaPodataka, and Ctrl+W
 * saves a document in preparation with its lines and reservations; the order is marked taken.
 */
class PorudzbineTest extends AkcijeTest
{
	/** The order's file as the web shop leaves it for the order server (earlier test files removed). */
	File porudzbina(int id, String stavke) throws Exception
	{
		File folder = new File(app().getDataFolder(), "porudzbine");
		folder.mkdirs();
		// Older test-porudzbina files are deleted first so the dialog picks up only this order.
		for (File s : folder.listFiles((d, n) -> n.startsWith("test-porudzbina-")))
			s.delete();
		File fajl = new File(folder, "test-porudzbina-" + id + ".xml");
		// The root carries the id and customer 1001; stavke goes in unescaped, so callers pass
		// ready XML elements.
		Files.write(fajl.toPath(), ("<porudzbina id=\"" + id + "\" komitent=\"1001\">" + stavke + "</porudzbina>").getBytes(StandardCharsets.UTF_8));
		return fajl;
	}

	/** Alt+F2 in the list of the leaf, unit 1: the order's dialog. */
	DialogFixture preuzmi(String list)
	{
		// The list is opened, Alt+F2 pressed and the unit picked in the code list before the order
		// dialog appears.
		klikni(otvoriListu(list), "(Alt+F2)");
		izaberiUSifarniku("Veleprodaja");
		return dijalog(PreuzimanjePorudzbine.class);
	}

	@Test
	void webPorudzbinaUDokumentUPripremi() throws Exception
	{
		File folder = new File(app().getDataFolder(), "porudzbine");
		// The id is 700000 plus the clock modulo 100000, e.g. 712345 for a time ending in 12345
		// ms, so reruns seldom reuse a name; X999 is the unknown code.
		File fajl = porudzbina(700000 + (int) (System.currentTimeMillis() % 100000), "<komentar>Isporuka do petka</komentar>"
				+ "<stavka sifra=\"A001\" kolicina=\"2\" cena=\"15000\" rabat=\"0\"/>"
				+ "<stavka sifra=\"X999\" kolicina=\"1\" cena=\"10\" rabat=\"0\"/>"
				+ "<stavka sifra=\"A002\" kolicina=\"3\" cena=\"1900\" rabat=\"5\"/>");
		// REPLACE sets PORUDZBINA_POTVRDA to false for this test whether or not it already exists;
		// finally deletes it.
		sql("REPLACE INTO parameter (name, value) VALUES ('PORUDZBINA_POTVRDA', 'false')");
		// Stock rows are read before loading so the reservation changes can be computed against
		// them.
		Stanje s1 = stanje("A001", "1"), s2 = stanje("A002", "1");
		try
		{
			DialogFixture p = preuzmi("Faktura");
			// the unknown code is reported and left out
			JDialog[] greska = new JDialog[1];
			cekaj("greška prikazana", () -> {
				// The window list is read on the event thread; the error dialog is recognised by
				// its title and must be showing.
				for (java.awt.Window w : naEdt(() -> java.awt.Window.getWindows()))
					if (w instanceof JDialog && w.isShowing() && "Nepostojeći artikli".equals(((JDialog) w).getTitle()))
						greska[0] = (JDialog) w;
				return greska[0] != null;
			});
			robot.close(greska[0]);
			// Three lines were sent but X999 is dropped, so two rows are expected.
			cekaj("stavke učitane", () -> redova(p, PzTable.class) == 2);
			// the ordered quantities are reserved as the order is loaded
			assertEquals(s1.getAlocKolicina() + 2, stanje("A001", "1").getAlocKolicina());
			assertEquals(s2.getAlocKolicina() + 3, stanje("A002", "1").getAlocKolicina());

			PzTable t = tabela(p, PzTable.class);
			// The row whose stock article is A002 is selected on the event thread before F3 opens
			// the correction.
			naEdt(() -> {
				for (int i = 0; i < t.getDataSize(); i++)
					if (((Stavkaporudzbine) t.getEntity(i)).getStanjeartikal().getId().getSfrProizvod().equals("A002"))
						t.setRowSelectionInterval(i, i);
				return null;
			});
			klikni(p, "(F3)");
			DialogFixture isp = dijalog(IspravkaPodataka.class);
			// The first double field is the quantity and the second the price: A002 goes from 3 to
			// 4 at 2000.
			upisi(isp, PzDoubleField.class, 0, "4");
			upisi(isp, PzDoubleField.class, 1, "2000");
			isp.button(new GenericTypeMatcher<javax.swing.JButton>(javax.swing.JButton.class)
			{
				protected boolean isMatching(javax.swing.JButton b)
				{
					return "OK".equals(b.getText());
				}
			}).click();
			cekaj("ispravljeno", () -> zatvoren(isp));
			klikni(p, "(CTRL+W)");
			cekaj("sačuvano", () -> zatvoren(p));

			// The newest non-archived invoice of customer 1001, by highest idDok, is taken as the
			// saved one.
			List<?> nove = PzEntityManager.getList("SELECT f FROM Faktura f WHERE f.tip = 'FAKTURA' AND f.arhiviran = 0 AND f.komitent.sfrKomitent = '1001' ORDER BY f.idDok DESC");
			Faktura f = ucitaj(((Faktura) nove.get(0)).getIdDok());
			assertEquals("1", f.getRadnajedinica().getId().getOznRj());
			assertEquals("admin", f.getUserKraj().getPzusername());
			assertEquals("Isporuka do petka", f.getFakturaParameterValue("NAPOMENA"));
			assertEquals(2, f.getArtikalfakturas().size());
			// The two line numbers must add up to 3, as 1 and 2 do.
			assertEquals(3, f.getArtikalfakturas().get(0).getId().getrBroj() + f.getArtikalfakturas().get(1).getId().getrBroj());
			for (Artikalfaktura af : f.getArtikalfakturas())
				if (af.getId().getSfrProizvod().equals("A002"))
				{
					assertEquals(4.0, af.getKolicina());
					assertEquals(2000.0, af.getCena(), 0.001);
					// The 5 percent discount from the order file survives the correction.
					assertEquals(5.0, af.getProcRabata());
				}
				else
					assertEquals(2.0, af.getKolicina());
			assertEquals(s1.getAlocKolicina() + 2, stanje("A001", "1").getAlocKolicina());
			// The A002 reservation follows the corrected quantity: plus 4, not the 3 reserved at
			// loading.
			assertEquals(s2.getAlocKolicina() + 4, stanje("A002", "1").getAlocKolicina());
			// After a save the order file is gone from the folder and sits in the preuzete
			// subfolder.
			assertFalse(fajl.exists());
			assertTrue(new File(folder, "preuzete/" + fajl.getName()).exists());
			izaberiRed(dijalog(rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe.class), f.getIdDok());
		} finally
		{
			sql("DELETE FROM parameter WHERE name = 'PORUDZBINA_POTVRDA'");
			fajl.delete();
		}
	}

	/**
	 * A line that waits for consignment quantity blocks the save: the order stays on the server.
	 * A deleted line and then the closed window give back what the lines reserved.
	 */
	@Test
	void odbijenoCuvanjeIZatvaranjeVracajuRezervacije() throws Exception
	{
		Stanje s1 = stanje("A001", "1"), s4 = stanje("A004", "1");
		assertTrue(stanje("A004", "4").getRaspolozivaKolicina() >= 1);
		// A004 is ordered at one more than its free quantity in unit 1, e.g. 6 free gives 7, so
		// loading reserves 7 and saving is refused.
		File fajl = porudzbina(800000 + (int) (System.currentTimeMillis() % 100000), "<komentar/>"
				+ "<stavka sifra=\"A004\" kolicina=\"" + (s4.getRaspolozivaKolicina() + 1) + "\" cena=\"1500000\" rabat=\"0\"/>"
				+ "<stavka sifra=\"A001\" kolicina=\"1\" cena=\"15000\" rabat=\"0\"/>");
		try
		{
			DialogFixture p = preuzmi("Faktura");
			cekaj("stavke učitane", () -> redova(p, PzTable.class) == 2);
			assertEquals(s4.getAlocKolicina() + s4.getRaspolozivaKolicina() + 1, stanje("A004", "1").getAlocKolicina());

			klikni(p, "(CTRL+W)");
			assertTrue(odgovori("OK").contains("nije preuzeta sa konsignacije"));
			// The refused save leaves the order file on the server.
			assertTrue(fajl.exists());

			PzTable t = tabela(p, PzTable.class);
			naEdt(() -> {
				for (int i = 0; i < t.getDataSize(); i++)
					if (((Stavkaporudzbine) t.getEntity(i)).getStanjeartikal().getId().getSfrProizvod().equals("A001"))
						t.setRowSelectionInterval(i, i);
				return null;
			});
			klikni(p, "(DEL)");
			assertTrue(odgovori("Yes").contains("Da li ste sigurni"));
			cekaj("stavka obrisana", () -> redova(p, PzTable.class) == 1);
			// Deleting the A001 line gives back its one reserved unit at once.
			assertEquals(s1.getAlocKolicina(), stanje("A001", "1").getAlocKolicina());

			// Closing the window without saving also gives back the A004 reservation, and the file
			// stays for a later attempt.
			robot.close(p.target());
			cekaj("zatvoreno", () -> zatvoren(p));
			assertEquals(s4.getAlocKolicina(), stanje("A004", "1").getAlocKolicina());
			assertTrue(fajl.exists());
		} finally
		{
			fajl.delete();
		}
	}

	/** A pro forma keeps no reservation: what the order reserved at loading is given back on saving. */
	@Test
	void profakturaIzPorudzbineBezRezervacije() throws Exception
	{
		Stanje s2 = stanje("A002", "1");
		File fajl = porudzbina(900000 + (int) (System.currentTimeMillis() % 100000), "<komentar/><stavka sifra=\"A002\" kolicina=\"2\" cena=\"2000\" rabat=\"0\"/>");
		sql("REPLACE INTO parameter (name, value) VALUES ('PORUDZBINA_POTVRDA', 'false')");
		try
		{
			DialogFixture p = preuzmi("Profaktura");
			cekaj("stavke učitane", () -> redova(p, PzTable.class) == 1);
			// Loading reserves the 2 ordered units even for a pro forma.
			assertEquals(s2.getAlocKolicina() + 2, stanje("A002", "1").getAlocKolicina());
			klikni(p, "(CTRL+W)");
			cekaj("sačuvano", () -> zatvoren(p));
			// The newest non-archived pro forma, by highest idDok, is the one just saved.
			List<?> nove = PzEntityManager.getList("SELECT f FROM Faktura f WHERE f.tip = 'PROFAKTURA' AND f.arhiviran = 0 ORDER BY f.idDok DESC");
			assertEquals(2.0, ucitaj(((Faktura) nove.get(0)).getIdDok()).getArtikalfakturas().get(0).getKolicina());
			// After the save the reservation is back where it started.
			assertEquals(s2.getAlocKolicina(), stanje("A002", "1").getAlocKolicina());
		} finally
		{
			sql("DELETE FROM parameter WHERE name = 'PORUDZBINA_POTVRDA'");
			fajl.delete();
		}
	}
}
