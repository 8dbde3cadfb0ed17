/*
 * Each test puts an archived advance invoice of customer 1090 straight into the database, then
 * runs the deletion screen through the UI: it enters the customer, then the invoice number (typed
 * or picked from a list), then answers the confirmation. Both `avans` and `postoji` use `baza`, so
 * each runs and commits in its own transaction, apart from the UI. Every test disposes the dialog
 * itself at the end.
 */
package rs.evvinor.prodaja.servis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.util.PzDateUtility;

/** An archived advance invoice is found by its number or picked, shown and deleted. */
class BrisanjeAvansnogRacunaTest extends ServisTest
{
	/** An archived advance invoice of the test customer, as the advance invoice screen leaves it. */
	private static Faktura avans(String iznos, String uplata)
	{
		// Called before the lambda, so the customer row is committed in its own transaction before
		// `em.find` looks it up.
		String kupac = kupac();
		return baza(em -> {
			Faktura f = new Faktura();
			f.setTip("AVANSNI_RACUN");
			f.setPodTip("AVANSNI_RACUN_IZNOS");
			f.setKomitent(em.find(Komitent.class, kupac));
			f.setRadnajedinica(em.find(Radnajedinica.class, new RadnajedinicaPK("1", "1")));
			f.setDatum(PzDateUtility.getCurrentDate());
			f.setDatPrometa(PzDateUtility.getCurrentDate());
			f.setDatValute(PzDateUtility.getCurrentDate());
			f.setIznos(new BigDecimal(iznos));
			f.setUplata(new BigDecimal(uplata));
			PzDokumentManager.getInstance().snimiDokument(f, true, null, em);
			// The entity is saved and archived in the same EntityManager, and the tests later read
			// its `idDok` and document number from the returned object.
			PzDokumentManager.getInstance().arhivirajDokument(f, true, PzProdajaUtil.getAvansniRacunCustomizer(), em);
			return f;
		});
	}

	private static boolean postoji(int idDok)
	{
		// True only when exactly one row has this `idDok`; after a deletion the count is 0.
		return baza(em -> ((Number) em.createNativeQuery("SELECT COUNT(*) FROM faktura WHERE idDok = ?1").setParameter(1, idDok)
			.getSingleResult()).longValue()) == 1;
	}

	private JDialog otvori()
	{
		otvoriList("Brisanje avansnog računa");
		JDialog d = dijalog("Brisanje avansnog računa");
		// The customer is entered first because the invoice is looked up among that customer's
		// invoices.
		upisi((JTextComponent) polje(d, "nfSifraKupca"), "1090", KeyEvent.VK_ENTER);
		return d;
	}

	private static double vrednost(JDialog d, String polje)
	{
		return naEdt(() -> ((PzDoubleField) polje(d, polje)).getVal());
	}

	@Test
	void avansniRacunSeNalaziPoBrojuIBrise()
	{
		Faktura f = avans("2400", "1000");
		JDialog d = otvori();
		upisi((JTextComponent) polje(d, "tfOznakaFakture"), f.getOznDokumenta(), KeyEvent.VK_ENTER);
		// The debt is the amount minus the payment: 2400 − 1000 = 1400.
		assertEquals(2400.0, vrednost(d, "dfIznosFakture"));
		assertEquals(1000.0, vrednost(d, "dfUplate"));
		assertEquals(1400.0, vrednost(d, "dfDug"));

		// Clicked later because confirming opens a modal question, and a direct click would block
		// until it is answered.
		klikKasnije(d, "potvrdi");
		odgovori("Brisanje", "Da");
		assertTrue(!postoji(f.getIdDok()));
		// After deletion, the number field is cleared for the next entry.
		assertEquals("", naEdt(() -> ((JTextComponent) polje(d, "tfOznakaFakture")).getText()));
		naEdt(() -> {
			d.dispose();
			return null;
		});
	}

	@Test
	void nepoznatBrojIIzborIzListe()
	{
		Faktura f = avans("600", "0");
		JDialog d = otvori();
		// a number no advance invoice of the customer has
		upisi((JTextComponent) polje(d, "tfOznakaFakture"), "NEMA-1", 0);
		robot.pressAndReleaseKey(KeyEvent.VK_ENTER);
		assertTrue(poruka("Informacija").contains("Nijedna faktura izabranog komitenta"));
		// No invoice is loaded when the number is unknown.
		assertNull(polje(d, "faktura"));

		// Enter on an empty number offers the customer's advance invoices
		JTextComponent broj = polje(d, "tfOznakaFakture");
		naEdt(() -> {
			broj.setText("");
			return null;
		});
		// The click gives the empty field focus so that Enter reaches it.
		robot.click(broj);
		robot.pressAndReleaseKey(KeyEvent.VK_ENTER);
		JDialog izbor = dijalog("Izbor avansnog računa za brisanje");
		javax.swing.JTable t = cekaj(() -> (javax.swing.JTable) komponenta(izbor, c -> c instanceof rs.evvinor.swing.PzTable), "tabela");
		naEdt(() -> {
			// Selects the row whose first column equals the invoice number, and leaves the
			// selection as it is when no row matches.
			for (int i = 0; i < t.getRowCount(); i++)
				if (f.getOznDokumenta().equals(String.valueOf(t.getValueAt(i, 0))))
					t.setRowSelectionInterval(i, i);
			return null;
		});
		robot.focusAndWaitForFocusGain(t);
		robot.pressAndReleaseKey(KeyEvent.VK_ENTER);
		// Waits for the picker to close before reading the number it filled in.
		cekaj(() -> izbor.isShowing() ? null : izbor, "zatvaranje izbora");
		assertEquals(f.getOznDokumenta(), naEdt(() -> ((JTextComponent) polje(d, "tfOznakaFakture")).getText()));
		assertEquals(600.0, vrednost(d, "dfIznosFakture"));

		// answered No, nothing is deleted
		klikKasnije(d, "potvrdi");
		odgovori("Brisanje", "Ne");
		// After answering No, the invoice stays loaded in the dialog and in the database.
		assertNotNull(polje(d, "faktura"));
		assertTrue(postoji(f.getIdDok()));
		naEdt(() -> {
			d.dispose();
			return null;
		});
	}
}
