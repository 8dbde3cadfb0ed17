/*
 * These tests run the service invoice of the unit "Servis" (stored as `oznRj` '9') through the UI
 * and check the database after each step. Opening the leaf already saves an unarchived invoice,
 * which `otvorena` reads back. `dodaj` adds an item through the item dialog, and `radio` switches
 * the screen between the goods and services sections, which decides what the Unos button adds. One
 * test adds, deletes and edits items, then archives with device data and a customer, and checks
 * the totals, the printed report and the stock. The other checks the refusals and deletion of the
 * whole document.
 */
package rs.evvinor.prodaja.servis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.entity.Fakturaservisa;
import rs.evvinor.swing.PzTable;

/** The service-shop invoice, from the tree leaf to the archived and printed invoice. */
class FakturaServisaTest extends ServisTest
{
	private JDialog otvoriFakturu()
	{
		otvoriList("Faktura servisa");
		izaberi("Izbor radne jedinice", "Servis");
		return dijalog("Faktura iz servisa");
	}

	private void radio(JDialog d, String tekst)
	{
		// Clicks the radio button whose text matches exactly; `komponenta` throws when there is
		// none.
		robot.click(komponenta(d, c -> c instanceof JRadioButton && tekst.equals(((JRadioButton) c).getText())));
	}

	private static JDialog stavka()
	{
		// The item dialog is found by its class rather than its title, and waited for until it
		// shows.
		return cekaj(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof rs.evvinor.prodaja.gui.faktureServisa.DodavanjeStavke && w.isShowing())
					return (JDialog) w;
			return null;
		}, "DodavanjeStavke");
	}

	/** Insert: the item dialog, a code, Enter, a quantity and OK. */
	private void dodaj(JDialog d, String sifra, String kolicina)
	{
		// Clicked later because Unos opens the modal item dialog.
		klikKasnije(d, "Unos");
		JDialog st = stavka();
		upisi((JTextComponent) komponenta(st, c -> "tfSifraArtikla".equals(c.getName())), sifra, KeyEvent.VK_ENTER);
		upisi((JTextComponent) komponenta(st, c -> "dfKolicina".equals(c.getName())), kolicina, 0);
		klik(st, "insert");
		// Waits for the item dialog to close, so the item is stored before the next step reads the
		// database.
		cekaj(() -> st.isShowing() ? null : st, "zatvaranje stavke");
	}

	private static Fakturaservisa otvorena()
	{
		return baza(em -> {
			// Returns the first unarchived service invoice of unit '9', or null when there is
			// none.
			List<Fakturaservisa> l = em.createQuery("SELECT f FROM Fakturaservisa f WHERE f.arhiviran = 0 AND f.radnajedinica.id.oznRj = '9'",
				Fakturaservisa.class).getResultList();
			return l.isEmpty() ? null : l.get(0);
		});
	}

	/** The item rows of the document in the database. */
	static long stavki(String entitet, int idDok)
	{
		// The entity name in lower case is the table name, for example "Artikalfaktura" →
		// `artikalfaktura`.
		return baza(em -> ((Number) em.createNativeQuery("SELECT COUNT(*) FROM " + entitet.toLowerCase() + " WHERE idDok = ?1")
			.setParameter(1, idDok).getSingleResult()).longValue());
	}

	@Test
	void fakturaServisaSeIzradjujeIArhivira()
	{
		JDialog d = otvoriFakturu();
		Fakturaservisa f = otvorena();
		// The invoice exists right after the leaf opens, before any item is added.
		assertNotNull(f, "nova faktura servisa je snimljena");

		dodaj(d, "A001", "2");
		dodaj(d, "A002", "3");
		// In the services section, Unos adds a service, so U002 lands in `uslugafaktura` and not
		// among the goods.
		radio(d, "Ažuriranje podataka o uslugama");
		dodaj(d, "U002", "1");
		PzTable artikli = polje(d, "tableArtikli");
		PzTable usluge = polje(d, "tableUsluge");
		assertEquals(2, (int) naEdt(artikli::getDataSize));
		assertEquals(1, (int) naEdt(usluge::getDataSize));
		assertEquals(2, stavki("Artikalfaktura", f.getIdDok()));
		assertEquals(1, stavki("Uslugafaktura", f.getIdDok()));

		// Del removes the selected goods item
		radio(d, "Ažuriranje podataka o robi");
		naEdt(() -> {
			// Selects the second goods row, A002, for deletion.
			artikli.setRowSelectionInterval(1, 1);
			return null;
		});
		klikKasnije(d, "brisanje");
		odgovori("Brisanje", "Da");
		assertEquals(1, stavki("Artikalfaktura", f.getIdDok()));

		// F3 changes the quantity of the selected goods item
		naEdt(() -> {
			// After the deletion, only A001 remains, in row 0.
			artikli.setRowSelectionInterval(0, 0);
			return null;
		});
		klikKasnije(d, "izmena");
		JDialog st = stavka();
		upisi((JTextComponent) komponenta(st, c -> "dfKolicina".equals(c.getName())), "5", 0);
		klik(st, "update");
		cekaj(() -> st.isShowing() ? null : st, "zatvaranje izmene");
		assertEquals(5.0, baza(em -> ((Number) em.createNativeQuery("SELECT kolicina FROM artikalfaktura WHERE idDok = ?1")
			.setParameter(1, f.getIdDok()).getSingleResult()).doubleValue()));

		klikKasnije(d, "ArhivaStampa");
		JDialog p = dijalog("Podaci o servisiranom sredstvu");
		radio(p, "Unose se podaci o sredstvu");
		// The text fields are collected in component order; the first two take the device name and
		// the serial number.
		List<JTextComponent> polja = naEdt(() -> {
			java.util.List<JTextComponent> l = new java.util.ArrayList<>();
			for (java.awt.Component c : sve(p))
				if (c instanceof JTextComponent)
					l.add((JTextComponent) c);
			return l;
		});
		upisi(polja.get(0), "Laptop", 0);
		upisi(polja.get(1), "SN123", 0);
		javax.swing.AbstractButton ok = (javax.swing.AbstractButton) komponenta(p, c -> "btnOk".equals(c.getName()));
		// Invoked later because OK opens the modal archive setup dialog.
		javax.swing.SwingUtilities.invokeLater(ok::doClick);
		JDialog a = dijalog("Setup za arhiviranje fakture");
		upisi((JTextComponent) polje(a, "nfSifraKupca"), kupac(), KeyEvent.VK_ENTER);
		klik(a, "potvrdi");
		klikKasnije(a, "kraj");
		// The report text is read before its window is closed.
		String izvestaj = tekstIzvestaja();
		zatvoriIzvestaj("Fakturaservisa");
		cekaj(() -> d.isShowing() ? null : d, "zatvaranje fakture");

		Fakturaservisa arh = baza(em -> em.find(Fakturaservisa.class, f.getIdDok()));
		assertEquals(1, arh.getArhiviran());
		assertEquals("Laptop", arh.getSredstvoNaziv());
		assertEquals("1090", arh.getKomitent().getSfrKomitent());
		assertTrue(arh.getOznDokumenta() != null && !arh.getOznDokumenta().isEmpty());
		assertEquals(1, stavki("Artikalfaktura", f.getIdDok()));
		assertEquals(1, stavki("Uslugafaktura", f.getIdDok()));
		// the amount and the PDV row hold the part and the service, stored and printed
		double osnovica = 5 * baza(em -> ((Number) em.createNativeQuery("SELECT cena FROM artikalfaktura WHERE idDok = ?1")
			.setParameter(1, f.getIdDok()).getSingleResult()).doubleValue()) + 2500;
		assertEquals(osnovica * 1.2, arh.getIznos().doubleValue(), 0.01);
		assertEquals(osnovica * 0.2, baza(em -> ((Number) em.createNativeQuery("SELECT SUM(iznos) FROM taksafaktura WHERE idDok = ?1 AND vrsta = 'PDV'")
			.setParameter(1, f.getIdDok()).getSingleResult()).doubleValue()), 0.01);
		// The report shows the amounts rounded to whole numbers.
		proveriIzvestaj(izvestaj, "iznos: " + Math.round(osnovica * 1.2), "ukupanPDV: " + Math.round(osnovica * 0.2));
		// only the remaining goods item left the stock
		assertEquals(95.0, kolicina("A001"));
		assertEquals(100.0, kolicina("A002"));
	}

	static double kolicina(String sifra)
	{
		return baza(em -> ((Number) em.createNativeQuery("SELECT kolicina FROM stanje WHERE sfrProizvod = ?1 AND oznRj = '9'")
			.setParameter(1, sifra).getSingleResult()).doubleValue());
	}

	@Test
	void praznaFakturaIMinusKolicineIBrisanjeDokumenta()
	{
		JDialog d = otvoriFakturu();
		Fakturaservisa f = otvorena();
		// nothing to archive yet
		klikKasnije(d, "ArhivaStampa");
		// Archiving is refused while the invoice has no items.
		assertTrue(poruka("Informacija").contains("Nema podataka za arhiviranje"));

		// the unit forbids minus quantities: 5 of an article with 3 free is refused
		klikKasnije(d, "Unos");
		JDialog st = stavka();
		upisi((JTextComponent) komponenta(st, c -> "tfSifraArtikla".equals(c.getName())), "A004", KeyEvent.VK_ENTER);
		upisi((JTextComponent) komponenta(st, c -> "dfKolicina".equals(c.getName())), "5", 0);
		javax.swing.AbstractButton ok = (javax.swing.AbstractButton) komponenta(st, c -> "btnOk".equals(c.getName()));
		// A robot click is used here because the OK action shows an error and leaves the item
		// dialog open.
		robot.click(ok);
		assertTrue(poruka("Greška").contains("Nema dovoljno raspoložive količine"));
		// After the refusal, the item dialog stays open with its input.
		assertTrue(naEdt(st::isShowing));
		naEdt(() -> {
			st.dispose();
			return null;
		});
		assertEquals(0, stavki("Artikalfaktura", f.getIdDok()));

		// Ctrl+Q deletes the document
		klikKasnije(d, "brisanjeDokumenta");
		odgovori("Brisanje dokumenta", "Da");
		cekaj(() -> d.isShowing() ? null : d, "zatvaranje fakture");
		assertEquals(0L, (long) baza(em -> ((Number) em.createNativeQuery("SELECT COUNT(*) FROM faktura WHERE idDok = ?1")
			.setParameter(1, f.getIdDok()).getSingleResult()).longValue()));
	}
}
