/*
 * Drives the forwarding-invoice dialog through its UI and then checks what the database holds.
 * Each scenario first deletes the admin user's open drafts in unit '1', so nacrti() can count the
 * one draft that saving the header creates. nacrtSaDveStavke builds the same two-item draft for
 * the first two tests. Those tests then archive it through ArhivaFaktureZaUsluge and share
 * proveriArhiviranu's checks on items, taxes, totals and document rows. The helpers dokument and
 * faktura read entities in a short-lived EntityManager and touch their collections first, so the
 * returned objects can be inspected after it is closed.
 */
package rs.evvinor.prodaja.usluge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JTable;

import org.assertj.swing.fixture.DialogFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ZatvoriFakturuKupcaAvansom;
import rs.evvinor.db.entity.Stavkafaktureusl;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureSpedicije;
import rs.evvinor.prodaja.gui.faktureUsluga.ArhivaFaktureZaUsluge;
import rs.evvinor.prodaja.gui.faktureUsluga.DodavanjeStavke;

/** The forwarding invoice, its draft, its items through DodavanjeStavke and its archive. */
class FakturaSpedicijeTest extends UslugeTest
{
	/**
	 * Unit chosen by its displayed name in otvori; nacrti() filters by unit code '1' in its query
	 * instead.
	 */
	private static final String RJ = "Veleprodajni magacin";

	/** The user's open drafts in the unit, as the dialog looks for them. */
	private static List<Fakturausluga> nacrti()
	{
		// Matches only unarchived FAKTURA_SPEDICIJE documents of user admin in unit '1'. The count
		// is 1 after a header is saved and 0 after archiving or deleting the draft.
		return upit("SELECT f FROM Fakturausluga f WHERE f.arhiviran = 0 AND f.podTip = 'FAKTURA_SPEDICIJE'"
				+ " AND f.radnajedinica.id.oznRj = '1' AND f.userKraj.pzusername = 'admin'", Fakturausluga.class);
	}

	private void obrisiNacrte() throws Exception
	{
		// Removing leftovers from earlier runs lets nacrtSaDveStavke assert exactly one draft.
		// Otherwise the dialog would resume an old draft, as nacrtSeNastavljaIBriseSe shows it
		// does.
		for (Fakturausluga f : nacrti())
			PzDokumentManager.getInstance().deleteDokument(f, null);
	}

	private PzDialogIzradaFaktureSpedicije otvori()
	{
		otvoriList("Faktura špedicije");
		izaberiRJ(RJ);
		return (PzDialogIzradaFaktureSpedicije) dijalog(PzDialogIzradaFaktureSpedicije.class).target();
	}

	private void zaglavlje(PzDialogIzradaFaktureSpedicije s, String kupac)
	{
		upisi(polje(s, "tfSifraKomitenta"), kupac, true);
		upisi(polje(s, "nfValuta"), "15", true);
		// Saving the header creates the draft row; items can be added only afterwards, as the
		// "Niste snimili zaglavlje" check in the third test shows.
		pritisni(polje(s, "btnZaglavlje"));
		robot.waitForIdle();
	}

	/** Insert (or F3 on the selected row): the service code (on insert) and the price, then Potvrdi. */
	private void stavka(PzDialogIzradaFaktureSpedicije s, String dugme, String usluga, String cena, boolean vecPostoji)
	{
		pritisni(polje(s, dugme));
		DodavanjeStavke d = (DodavanjeStavke) dijalog(DodavanjeStavke.class).target();
		// A null code is used for editing through icnIzmena, where the selected row keeps its
		// service and only the price changes.
		if (usluga != null)
			upisi(polje(d, "tfSifraUsluge"), usluga, true);
		upisi(polje(d, "dfCenaUsluge"), cena, false);
		robot.waitForIdle();
		pritisni(polje(d, "btnPotvrdi"));
		// With vecPostoji the duplicate-service warning must be dismissed before the dialog can
		// close; the item is still added, as nacrtSaDveStavke's row count shows.
		if (vecPostoji)
			potvrdiPoruku("već postoji", null);
		cekaj(() -> !d.isShowing());
	}

	private void izaberiRed(PzDialogIzradaFaktureSpedicije s, int red)
	{
		JTable t = polje(s, "table");
		// Selection changes are made on the event dispatch thread, where Swing requires component
		// changes.
		naEdt(() -> {
			t.setRowSelectionInterval(red, red);
			return null;
		});
	}

	private static Dokument dokument(int idDok)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			Dokument d = em.find(Dokument.class, idDok);
			// Calling size() loads the collection while the EntityManager is still open, so
			// callers can read it after close().
			d.getArtikaldokuments().size();
			return d;
		} finally
		{
			em.close();
		}
	}

	private static Fakturausluga faktura(int idDok)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			Fakturausluga f = em.find(Fakturausluga.class, idDok);
			// Each item's tax rows and the invoice's own tax rows are loaded before close() for
			// the same reason, since proveriArhiviranu reads them afterwards.
			for (Stavkafaktureusl s : f.getStavkafaktureusls())
				s.getSfutaksas().size();
			f.getTaksafakturas().size();
			return f;
		} finally
		{
			em.close();
		}
	}

	/** A new draft for the customer with two services (U001 repriced to 3500, U002 at 2500). */
	private PzDialogIzradaFaktureSpedicije nacrtSaDveStavke(String kupac) throws Exception
	{
		obrisiNacrte();
		PzDialogIzradaFaktureSpedicije s = otvori();
		zaglavlje(s, kupac);
		assertEquals(1, nacrti().size());
		// U001 at 3000, then U002 at 2500, then U001 again at 100. The repeat warns "već postoji"
		// but still adds a third row at index 2.
		stavka(s, "btnDodavanje", "U001", "3000", false);
		stavka(s, "btnDodavanje", "U002", "2500", false);
		stavka(s, "btnDodavanje", "U001", "100", true);
		// That third row is deleted after confirming with "Da". Row 0 (U001) is then repriced from
		// 3000 to 3500, leaving two rows worth 3500 + 2500 = 6000.
		izaberiRed(s, 2);
		pritisni(polje(s, "btnBrisanje"));
		potvrdiPoruku(null, "Da");
		izaberiRed(s, 0);
		stavka(s, "icnIzmena", null, "3500", false);
		assertEquals(2, ((JTable) polje(s, "table")).getRowCount());
		// This only opens the archive dialog; each caller presses that dialog's buttons itself.
		pritisni(polje(s, "btnArhiviranje"));
		return s;
	}

	private void proveriArhiviranu(int idDok)
	{
		Fakturausluga f = faktura(idDok);
		assertEquals(1, f.getArhiviran());
		assertEquals(2, f.getStavkafaktureusls().size());
		assertEquals(3500.0, f.getStavkafaktureusls().get(0).getCena(), 0.001);
		assertEquals(2500.0, f.getStavkafaktureusls().get(1).getCena(), 0.001);
		for (Stavkafaktureusl st : f.getStavkafaktureusls())
			assertEquals("PDV20", st.getSfutaksas().get(0).getId().getOznTarGr());
		// Items total 3500 + 2500 = 6000 net, and PDV20 adds 20 % = 1200, giving 7200. compareTo
		// ignores scale, so 7200.00 and 7200 both match.
		assertEquals(0, f.getIznosFaktureSpedicije().compareTo(new BigDecimal("7200.00")));
		// stored: the amount, the service value and the PDV row
		assertEquals(0, f.getIznos().compareTo(new BigDecimal("7200")), f.getIznos().toString());
		assertEquals(0, f.getVrednostUsluga().compareTo(new BigDecimal("6000")));
		assertEquals(1, f.getTaksafakturas().size());
		assertEquals(0, f.getTaksafakturas().get(0).getIznos().compareTo(new BigDecimal("1200")));
		// The document holds one row per invoice item, so two.
		assertEquals(2, dokument(idDok).getArtikaldokuments().size());
		// Archiving consumes the draft, so no open draft remains.
		assertTrue(nacrti().isEmpty());
	}

	@Test
	void stavkeSeDodajuMenjajuBrisuIFakturaSeArhiviraSaNjima() throws Exception
	{
		nacrtSaDveStavke("1001");
		int idDok = nacrti().get(0).getIdDok();
		DialogFixture a = dijalog(ArhivaFaktureZaUsluge.class);
		// Confirms without choosing an advance; the report text must show the 7200 total, the 1200
		// PDV and a 7200 debt.
		pritisni(polje(a.target(), "btnPotvrdi"));
		proveriIzvestaj(tekstIzvestaja(), "iznos: 7200", "ukupanPDV: 1200", "dug: 7200");
		zatvoriIzvestaj();
		proveriArhiviranu(idDok);
	}

	/** Known gap: after the advance dialog the archive dialog cleared the items of any invoice. */
	@Test
	void posleDijalogaAvansaFakturaSpedicijeZadrzavaStavke() throws Exception
	{
		String kupac = "9109";
		EntityManager em = PzEntityManager.getEm();
		try
		{
			// The customer is inserted through SQL, in its own committed transaction, only when
			// absent, so repeated runs reuse it.
			if (em.find(Komitent.class, kupac) == null)
			{
				em.getTransaction().begin();
				em.createNativeQuery("INSERT INTO komitent (sfrKomitent, naziv, punNaziv, tip, domaciKomitent, domacaValuta, novcaniLimit)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?)").setParameter(1, kupac).setParameter(2, "Avans kupac").setParameter(3, "Avans kupac")
						.setParameter(4, 1).setParameter(5, 1).setParameter(6, 1).setParameter(7, 0).executeUpdate();
				em.getTransaction().commit();
			}
			// An archived received advance of 1000 for this customer in unit ("1","1") gives the
			// archive dialog an advance to offer; every run archives one more.
			Uplata avans = new Uplata();
			avans.setTip(TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS);
			avans.setKomitent(em.find(Komitent.class, kupac));
			avans.setRadnajedinica(em.find(Radnajedinica.class, new RadnajedinicaPK("1", "1")));
			avans.setDatum(new java.util.Date());
			avans.setIznos(new BigDecimal("1000"));
			avans.setPorez("SA_PDV");
			PzDokumentManager.getInstance().arhivirajDokument(avans, true, null);
		} finally
		{
			em.close();
		}

		nacrtSaDveStavke(kupac);
		int idDok = nacrti().get(0).getIdDok();
		DialogFixture a = dijalog(ArhivaFaktureZaUsluge.class);
		// The advance dialog is opened and closed without a choice before confirming. The
		// "dostupni avansi" question is answered "Da", and the same two items and 7200 total are
		// expected as without advances.
		pritisni(polje(a.target(), "btnAvans"));
		dijalog(ZatvoriFakturuKupcaAvansom.class).close();
		pritisni(polje(a.target(), "btnPotvrdi"));
		potvrdiPoruku("dostupni avansi", "Da");
		zatvoriIzvestaj();
		proveriArhiviranu(idDok);
	}

	/** Items need a saved header; a closed draft is resumed with its items; Ctrl+Q deletes it. */
	@Test
	void nacrtSeNastavljaIBriseSe() throws Exception
	{
		obrisiNacrte();
		PzDialogIzradaFaktureSpedicije s = otvori();
		// Before the header is saved, adding an item is refused with a message.
		pritisni(polje(s, "btnDodavanje"));
		potvrdiPoruku("Niste snimili zaglavlje", null);
		zaglavlje(s, "1002");
		stavka(s, "btnDodavanje", "U002", "2500", false);
		naEdt(() -> {
			// A WINDOW_CLOSING event mimics the user closing the window; the draft and its one
			// item stay in the database.
			s.dispatchEvent(new java.awt.event.WindowEvent(s, java.awt.event.WindowEvent.WINDOW_CLOSING));
			return null;
		});
		cekaj(() -> !s.isShowing());

		// Reopening the dialog resumes that draft, with one row and customer 1002 in the header.
		PzDialogIzradaFaktureSpedicije n = otvori();
		assertEquals(1, ((JTable) polje(n, "table")).getRowCount());
		assertEquals("1002", ((javax.swing.JTextField) polje(n, "tfSifraKomitenta")).getText());
		// Deleting everything asks for confirmation, then closes the dialog and removes the draft.
		pritisni(polje(n, "btnBrisiSve"));
		potvrdiPoruku("Da li ste sigurni", null);
		cekaj(() -> !n.isShowing());
		assertTrue(nacrti().isEmpty());
	}
}
