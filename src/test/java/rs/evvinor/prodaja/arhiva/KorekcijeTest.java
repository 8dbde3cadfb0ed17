/*
 * Checks the correction screens under Korekcije arhiviranih dokumenata. Each test archives
 * documents through Dokumenti and opens a leaf of the tree. It fills the screen by typing into
 * fields and pressing Enter, answers the message boxes, then reads the database back to check
 * headers, stock and amounts. Typing is posted with invokeLater so that a modal window opened by
 * Enter cannot block the test thread. The sleeps and cekajDa waits give a field's listeners time
 * to finish before the next field is used. storniraj and zaglavlje work on the database directly,
 * without any screen.
 */
package rs.evvinor.prodaja.arhiva;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.gui.PzDialogBrisanjeStornoFakture;
import rs.evvinor.prodaja.gui.PzDialogFaktureArhiva;
import rs.evvinor.prodaja.gui.PzDialogIzmenaDatumaValute;
import rs.evvinor.prodaja.gui.PzDialogVracanjeFaktureUPripremu;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UzmiDokument;
import rs.evvinor.prodaja.gui.fakturisanjeOtpremnica.KojeOtpremniceSuNaFakturi;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;

/** Corrections of archived documents through their own screens. */
class KorekcijeTest extends ArhivaOsnova
{
	/** Types the text into the field and presses Enter in it. */
	void unesi(JComponent polje, String tekst)
	{
		// Posted rather than waited for, because Enter may open a picker or a message box that
		// blocks until it is answered.
		SwingUtilities.invokeLater(() -> {
			((javax.swing.text.JTextComponent) polje).setText(tekst);
			polje.dispatchEvent(new KeyEvent(polje, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
	}

	/** In the open document picker, selects the document and presses Enter. */
	void izaberiUPickeru(Faktura f) throws Exception
	{
		// Waits for the picker to show, then selects f's row by its entity id; the assertion fails
		// when f is not listed.
		UzmiDokument u = cekaj(UzmiDokument.class);
		PzTable t = polje(u, "tblTabela");
		assertTrue(naEdt(() -> {
			for (int r = 0; r < t.getRowCount(); r++)
				if (f.getIdDok().equals(((Faktura) t.getEntity(r)).getIdDok()))
				{
					t.setRowSelectionInterval(r, r);
					return true;
				}
			return false;
		}));
		SwingUtilities.invokeLater(() -> t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
		// The picker closing means the choice was handed back to the screen that opened it.
		cekajDa(() -> !u.isShowing());
	}

	/** A storno of the whole document, archived as the storno screen archives it; returns the storno. */
	static Faktura storniraj(Faktura f) throws Exception
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			// ucitaj loads the items, taxes and linked invoices before its manager closes, so
			// createStorno can read them from the returned copy.
			Faktura s = (Faktura) PzEntityUtil.createStorno(Dokumenti.ucitaj(f.getIdDok()));
			s.setPoruka("test");
			// The storno puts the stock back, as the test below shows: A001 goes up by the 2
			// pieces f1 took.
			PzDokumentManager.getInstance().arhivirajStorno(s, PzEntityManager.KOLICINE_UVECANJE, PzEntityManager.KOLICINA_UKUPNA, true, null, em);
			em.getTransaction().commit();
			return s;
		} finally
		{
			// A failure before commit rolls back, so no half-made storno stays in the database.
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}

	/**
	 * Returns null once the header is gone, which is how the tests detect a deleted document.
	 */
	static Dokument zaglavlje(int idDok)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			return em.find(Dokument.class, idDok);
		} finally
		{
			em.close();
		}
	}

	@Test
	void brisanjeStornaVracaStornoIznosIStanjeAProknjizenOdbija() throws Exception
	{
		// Both invoices are for customer 1002, the code typed into the screen below; f1 holds 2
		// pieces of A001.
		Faktura f1 = Dokumenti.arhivirana("FAKTURA", "RACUN", "1", "1002", null, "A001", 2, "A002", 1);
		Faktura f2 = Dokumenti.arhivirana("FAKTURA", "RACUN", "1", "1002", null, "A002", 1);
		double[] pre = Dokumenti.stanje("A001", "1");
		Faktura s1 = storniraj(f1), s2 = storniraj(f2);
		assertEquals(pre[0] + 2, Dokumenti.stanje("A001", "1")[0], 0.001);
		// Marks s2 as posted, so the screen must refuse to delete it.
		Dokumenti.izmeni(s2.getIdDok(), x -> x.getDokument().setProknjizen((short) 1));

		otvoriList("Korekcije arhiviranih dokumenata", "Brisanje storno fakture");
		PzDialogBrisanjeStornoFakture d = cekaj(PzDialogBrisanjeStornoFakture.class);
		unesi(polje(d, "tfSifra"), "1002");
		PzTable t = polje(d, "tabela");
		// Waits for at least two rows, since the customer may have other stornos listed too.
		cekajDa(() -> t.getRowCount() >= 2);
		// a posted storno stays
		assertTrue(izaberi(t, s2));
		klik((PzToolBarIcon) polje(d, "icnBrisi"));
		// Only part of the refusal message is checked.
		assertTrue(odgovori(null).contains("proknji"));
		// an unposted one goes, with its amount and stock set back
		assertTrue(izaberi(t, s1));
		klik((PzToolBarIcon) polje(d, "icnBrisi"));
		// The confirmation's message must match exactly and is answered with Da.
		assertEquals("Da li ste sigurni?", odgovori("Da"));
		// The row disappears only once the deletion has been done and the list reloaded.
		cekajDa(() -> !izaberi(t, s1));
		assertNull(zaglavlje(s1.getIdDok()));
		// Deleting s1 undoes its effects: f1's storno amount falls back to 0 and A001's stock
		// returns to its value before the storno.
		assertEquals(0, Dokumenti.ucitaj(f1.getIdDok()).getStornoIznos().doubleValue(), 0.001);
		assertEquals(pre[0], Dokumenti.stanje("A001", "1")[0], 0.001);
		assertTrue(zaglavlje(s2.getIdDok()) != null);
	}

	/**
	 * Matches rows by document id through the table's entities and selects the first match;
	 * returns false when the document is not listed.
	 */
	boolean izaberi(PzTable t, Faktura f)
	{
		return naEdt(() -> {
			for (int r = 0; r < t.getRowCount(); r++)
				if (f.getIdDok().equals(((Faktura) t.getEntity(r)).getIdDok()))
				{
					t.setRowSelectionInterval(r, r);
					return true;
				}
			return false;
		});
	}

	@Test
	void vracanjeFaktureUPripremuBriseTakseIRezervise() throws Exception
	{
		Faktura f = Dokumenti.arhivirana("FAKTURA", "RACUN", "1", "1001", null, "A003", 2, "A001", 1);
		double[] pre = Dokumenti.stanje("A003", "1");
		otvoriList("Korekcije arhiviranih dokumenata", "Vraćanje fakture u pripremu");
		PzDialogVracanjeFaktureUPripremu d = cekaj(PzDialogVracanjeFaktureUPripremu.class);
		assertEquals("\u0160ifra kupca", naEdt(() -> ((JLabel) polje(d, "jLabel1")).getText()));
		assertEquals("Potvrdi", naEdt(() -> ((PzButton) polje(d, "btnOk")).getText()));
		// nothing chosen yet
		klik((PzButton) polje(d, "btnOk"));
		assertEquals("Nije odabran nijedan dokument izabranog komitenta!", odgovori(null));

		unesi(polje(d, "sfrKomitenta"), "1001");
		// Waits until the code is in the field, then gives its Enter handler time to load the
		// customer's documents before the number field is used.
		cekajDa(() -> "1001".equals(((javax.swing.text.JTextComponent) polje(d, "sfrKomitenta")).getText()));
		Thread.sleep(300);
		// An empty number with Enter opens the document picker.
		unesi(polje(d, "oznDokument"), "");
		izaberiUPickeru(f);
		klik((PzButton) polje(d, "btnOk"));
		odgovori("Da");
		cekajDa(() -> !d.isShowing());

		Faktura v = Dokumenti.ucitaj(f.getIdDok());
		assertEquals(0, v.getArhiviran());
		assertEquals(0, zaglavlje(f.getIdDok()).getArhiviran());
		// Going back to preparation clears the archived flag on both the invoice and its header,
		// deletes the tax rows and records admin as the user.
		assertEquals(0, v.getTaksafakturas().size());
		assertEquals("admin", v.getUserKraj().getPzusername());
		// A003's quantity and its reserved quantity both rise by the 2 pieces on the invoice, so
		// the items are back in stock and reserved again.
		assertEquals(pre[0] + 2, Dokumenti.stanje("A003", "1")[0], 0.001);
		assertEquals(pre[1] + 2, Dokumenti.stanje("A003", "1")[1], 0.001);
	}

	@Test
	void fakturisanaOtpremnicaSeNeVracaUPripremu() throws Exception
	{
		Faktura o = Dokumenti.arhivirana("OTPREMNICA", "SA", "1", "1002", null, "A001", 1);
		Dokumenti.fakturaZaOtpremnice("1002", Date.valueOf("2003-02-15"), o);
		otvoriList("Korekcije arhiviranih dokumenata", "Vra\u0107anje otpremnice u pripremu");
		PzDialogVracanjeFaktureUPripremu d = cekaj(PzDialogVracanjeFaktureUPripremu.class);
		unesi(polje(d, "sfrKomitenta"), "1002");
		Thread.sleep(300);
		// Typing the note's number directly, with no picker, selects it.
		unesi(polje(d, "oznDokument"), o.getOznDokumenta());
		Thread.sleep(300);
		klik((PzButton) polje(d, "btnOk"));
		assertEquals("Nije mogu\u0107e vra\u0107anje u pripremu otpremnice koja je fakturisana!", odgovori(null));
		// The refused note stays archived.
		assertEquals(1, Dokumenti.ucitaj(o.getIdDok()).getArhiviran());
	}

	@Test
	void izmenaDatumaValuteMenjaFakturuIZaglavlje() throws Exception
	{
		Faktura f = Dokumenti.arhivirana("FAKTURA", "RACUN", "1", "1001", null, "A001", 1);
		otvoriList("Korekcije arhiviranih dokumenata", "Izmena datuma valute");
		PzDialogIzmenaDatumaValute d = cekaj(PzDialogIzmenaDatumaValute.class);
		assertEquals("Izmena datuma valute", naEdt(d::getTitle));
		unesi(polje(d, "sfrKomitenta"), "1001");
		Thread.sleep(300);
		unesi(polje(d, "oznDokument"), "");
		izaberiUPickeru(f);
		Date nov = Date.valueOf("2030-01-15");
		naEdt(() -> {
			((PzDateField) polje(d, "dfDatum")).setVal(nov);
			return null;
		});
		klik((PzButton) polje(d, "btnOk"));
		odgovori("Da");
		cekajDa(() -> !d.isShowing());
		// The dates are compared through java.sql.Date strings, so only the day is compared,
		// whatever time or type the stored value has.
		assertEquals(nov.toString(), new Date(Dokumenti.ucitaj(f.getIdDok()).getDatValute().getTime()).toString());
		assertEquals(nov.toString(), new Date(zaglavlje(f.getIdDok()).getDatValute().getTime()).toString());
	}

	/** Opens "Koje otpremnice su na fakturi" and confirms the invoice of customer 1002; waits for its two notes. */
	KojeOtpremniceSuNaFakturi kojeOtpremnice(Faktura f) throws Exception
	{
		otvoriList("Korekcije arhiviranih dokumenata", "Koje otpremnice su na fakturi");
		KojeOtpremniceSuNaFakturi d = cekaj(KojeOtpremniceSuNaFakturi.class);
		// Only customer 1002 is typed in, so this helper serves only that customer's invoices.
		unesi(polje(d, "nfSifraKupca"), "1002");
		Thread.sleep(300);
		JComponent oznaka = polje(d, "tfOznakaFakture");
		unesi(oznaka, f.getOznDokumenta());
		Thread.sleep(300);
		// the focus leaves the label field for Potvrdi
		naEdt(() -> oznaka.getInputVerifier().shouldYieldFocus(oznaka));
		klik((PzButton) polje(d, "btnPotvrdi"));
		JLabel brDok = polje(d, "brDok");
		// Waits for a count of exactly 2, so the invoice passed in must carry two delivery notes.
		cekajDa(() -> "2".equals(brDok.getText()));
		return d;
	}

	@Test
	void kojeOtpremniceSuNaFakturiPokazujeIznoseIOtpremnice() throws Exception
	{
		Date dan = Date.valueOf("2003-02-13");
		Faktura o1 = Dokumenti.arhivirana("OTPREMNICA", "SA", "1", "1002", x -> x.setDatum(dan), "A001", 1);
		Faktura o2 = Dokumenti.arhivirana("OTPREMNICA", "SA", "1", "1002", x -> x.setDatum(dan), "A003", 2);
		Faktura f = Dokumenti.fakturaZaOtpremnice("1002", dan, o1, o2);
		KojeOtpremniceSuNaFakturi d = kojeOtpremnice(f);
		assertEquals(f.getIznos().doubleValue(), naEdt(() -> ((PzDoubleField) polje(d, "dfIznosFakture")).getVal()), 0.001);
		// Dokumenti makes the invoice with no payment, so the amount still owed equals the invoice
		// amount.
		assertEquals(f.getIznos().doubleValue(), naEdt(() -> ((PzDoubleField) polje(d, "dfDug")).getVal()), 0.001);
		assertEquals(f.getUkupanPDV().doubleValue(), naEdt(() -> ((PzDoubleField) polje(d, "dfPDV")).getVal()), 0.001);
		// not posted: no posting order
		assertEquals(0, naEdt(() -> ((PzDoubleField) polje(d, "dfNzk")).getVal()), 0.001);
		// F2: the selected delivery note's report
		klik((PzToolBarIcon) polje(d, "btnSlika"));
		// The report window's title must contain Faktura.
		assertTrue(zatvoriIzvestaj().contains("Faktura"));
		// Closes the correction screen and the report so that the archive dialog opened next is
		// the only one showing.
		zatvoriProzore();

		// F5 in the archive posts it under a new order number, which is then shown
		PzDialogFaktureArhiva a = otvoriArhivu("Izlazne fakture", "Veleprodaja");
		period(a, dan);
		trazi(a, f.getOznDokumenta(), null);
		assertTrue(izaberiRed(a, f));
		klik((PzToolBarIcon) polje(a, "icnUpitNZK"));
		odgovori(null);
		assertTrue(odgovori(null).contains("je proknji"));
		zatvoriProzore();
		// Every posting line with the invoice's number must belong to a single order.
		List<Integer> nalog = upit("SELECT DISTINCT s.id.idNalog FROM Stavkanzk s WHERE s.brdokumenta = ?1", f.getOznDokumenta());
		assertEquals(1, nalog.size());
		// the oil's excise is no VAT: the VAT line holds the PDV only
		List<BigDecimal> pdv = upit("SELECT s.potrazuje FROM Stavkanzk s WHERE s.brdokumenta = ?1 AND s.konto = ?2", f.getOznDokumenta(), "4700");
		assertEquals(f.getUkupanPDV().doubleValue(), pdv.get(0).doubleValue(), 0.001);
		KojeOtpremniceSuNaFakturi p = kojeOtpremnice(f);
		// Reopened after posting, the screen shows the number of that order.
		assertEquals(nalog.get(0).doubleValue(), naEdt(() -> ((PzDoubleField) polje(p, "dfNzk")).getVal()), 0.001);
	}
}
