package rs.evvinor.prodaja.servis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fizickolice;

/** The advance invoice by amount, from the tree leaf to the archived invoice and its report. */
class AvansniRacunIznosTest extends ServisTest
{
	private static final String DANAS = new SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date());

	/** Opens the screen for the unit and fills the header: customer, dates, amount, description. */
	private JDialog zaglavlje(String kupac, String iznos)
	{
		otvoriList("Avansni račun preko iznosa");
		izaberi("Izbor radne jedinice", "Veleprodaja");
		JDialog d = dijalog("Izrada avansnog računa preko iznosa");
		upisi((JTextComponent) polje(d, "nfSifraKupca"), kupac, KeyEvent.VK_ENTER);
		upisi((JTextComponent) polje(d, "dfDatumIzrade"), DANAS, KeyEvent.VK_TAB);
		upisi((JTextComponent) polje(d, "dfDatumUplate"), DANAS, KeyEvent.VK_TAB);
		upisi((JTextComponent) polje(d, "dfUkupanIznos"), iznos, KeyEvent.VK_TAB);
		upisi((JTextComponent) polje(d, "taOpis"), "Avans za opremu", 0);
		return d;
	}

	private void radio(JDialog d, String tekst)
	{
		pritisni(komponenta(d, c -> c instanceof JRadioButton && tekst.equals(((JRadioButton) c).getText())));
	}

	/** The draft advance invoices of the customer, the newest first (a failed test may leave one behind). */
	private static List<Faktura> nacrti(String kupac)
	{
		return baza(em -> em.createQuery("SELECT f FROM Faktura f WHERE f.tip = 'AVANSNI_RACUN' AND f.arhiviran = 0 AND f.komitent.sfrKomitent = :k ORDER BY f.idDok DESC",
			Faktura.class).setParameter("k", kupac).getResultList());
	}

	private static Faktura procitaj(int idDok)
	{
		return baza(em -> {
			em.getEntityManagerFactory().getCache().evict(Faktura.class, idDok);
			return em.find(Faktura.class, idDok);
		});
	}

	/** Ctrl+W, the question answered with Da. */
	private void arhiviraj(JDialog d)
	{
		klikKasnije(d, "arhiviranje");
		odgovori("Arhiviranje dokumenta", "Da");
	}

	@Test
	void avansniRacunSaPorezomSeArhiviraIStampa()
	{
		JDialog d = zaglavlje(kupac(), "1200");
		klik(d, "snimiZaglavlje");
		Faktura f = nacrti("1090").get(0);

		// the tax table's PDV20 row takes the whole amount
		JTable porezi = polje(d, "table");
		int red = naEdt(() -> {
			for (int i = 0; i < porezi.getRowCount(); i++)
				if ("PDV20".equals(String.valueOf(porezi.getValueAt(i, 0))))
					return i;
			return -1;
		});
		java.awt.Rectangle celija = naEdt(() -> porezi.getCellRect(red, 0, true));
		robot.click(porezi, new java.awt.Point(celija.x + celija.width / 2, celija.y + celija.height / 2));
		robot.pressAndReleaseKey(KeyEvent.VK_ENTER);
		JDialog p = dijalog("Porez - tarifna grupa PDV20");
		// the field selects its text later, once it has the focus: typed before that, the first digit is lost
		upisi((JTextComponent) polje(p, "dfUkupno"), "1200", 0);
		pritisni(komponenta(p, c -> c instanceof javax.swing.AbstractButton && "Potvrdi".equals(((javax.swing.AbstractButton) c).getText())));
		cekaj(() -> p.isShowing() ? null : p, "zatvaranje poreza");

		arhiviraj(d);
		zatvoriIzvestaj("Faktura");
		cekaj(() -> d.isShowing() ? null : d, "zatvaranje avansnog računa");

		Faktura a = procitaj(f.getIdDok());
		assertEquals(1, a.getArhiviran());
		assertEquals(1, a.getSaPorezom());
		assertEquals(0, new BigDecimal("1200").compareTo(a.getIznos()));
		assertNotNull(a.getOznDokumenta());
		assertTrue(a.getPoruka().startsWith("Avans za opremu"));
		assertEquals(0, new BigDecimal("200").compareTo(a.getTaksafakturas().get(0).getIznos()));
	}

	/** Runs the work with the EFAKTURA parameter set, then puts the parameter back. */
	private static void saEFakturom(String vrednost, Runnable posao)
	{
		String efaktura = PzParameter.getParameterValue("EFAKTURA");
		baza(em -> {
			PzParameter.setParameter("EFAKTURA", vrednost, em);
			return null;
		});
		try
		{
			posao.run();
		} finally
		{
			baza(em -> {
				PzParameter.setParameter("EFAKTURA", efaktura == null ? "false" : efaktura, em);
				return null;
			});
		}
	}

	@Test
	void bezPorezaTraziOslobodjenjeISaljeEFakturu()
	{
		// the outbox outlives the database between runs; numbering starts over with the database
		java.io.File[] poslate = new java.io.File(app().getDataFolder(), "efaktura/outbox").listFiles();
		if (poslate != null)
			for (java.io.File p : poslate)
				p.delete();
		saEFakturom("true", () -> {
			JDialog d = zaglavlje(kupac(), "500");
			radio(d, "Bez PDV-a");
			klik(d, "snimiZaglavlje");
			Faktura f = nacrti("1090").get(0);
			// cancelling the exemption code leaves the invoice unarchived: no report, the screen stays
			arhiviraj(d);
			JDialog otkaz = dijalog("Osnov oslobo");
			pritisni(komponenta(otkaz, c -> c instanceof javax.swing.AbstractButton && "Otkaži".equals(((javax.swing.AbstractButton) c).getText())));
			cekaj(() -> otkaz.isShowing() ? null : otkaz, "zatvaranje oslobođenja");
			assertFalse(naEdt(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof JDialog && String.valueOf(((JDialog) w).getTitle()).startsWith("Faktura"))));
			assertTrue(naEdt(d::isShowing));
			assertEquals(0, procitaj(f.getIdDok()).getArhiviran());
			arhiviraj(d);
			JDialog o = dijalog("Osnov oslobo");
			robot.focus(o);
			robot.pressAndReleaseKey(KeyEvent.VK_ENTER);
			zatvoriIzvestaj("Faktura");
			cekaj(() -> d.isShowing() ? null : d, "zatvaranje avansnog računa");

			Faktura a = procitaj(f.getIdDok());
			assertEquals(1, a.getArhiviran());
			assertEquals(0, a.getSaPorezom());
			assertEquals("PDV-RS-11-1", a.getFakturaparameter(a.getIdDok(), "TAX_EXEMPTION").getValue());
			assertEquals(1L, (long) baza(em -> ((Number) em.createNativeQuery("SELECT COUNT(*) FROM edokument WHERE idDok = ?1")
				.setParameter(1, f.getIdDok()).getSingleResult()).longValue()));
		});
	}

	@Test
	void fizickoLiceCuvaIJmbg()
	{
		// without e-invoicing a natural person's advance needs no exemption code
		saEFakturom("false", () -> {
		JDialog d = zaglavlje("1002", "300");
		radio(d, "Bez PDV-a");
		klik(d, "snimiZaglavlje");
		Faktura f = nacrti("1002").get(0);
		arhiviraj(d);
		JDialog fl = dijalog("Podaci o fizičkom licu");
		upisi((JTextComponent) polje(fl, "tfJMBG"), "0101990800001", 0);
		klik(fl, "potvrdi");
		zatvoriIzvestaj("Faktura");
		cekaj(() -> d.isShowing() ? null : d, "zatvaranje avansnog računa");

		Fizickolice lice = baza(em -> em.find(Fizickolice.class, f.getIdDok()));
		assertEquals("Petar Petrović", lice.getImePrezime());
		assertEquals("0101990800001", lice.getJmbg());
		assertEquals(1, procitaj(f.getIdDok()).getArhiviran());
		});
	}

	@Test
	void greskeUZaglavljuIBrisanjeNacrta()
	{
		// without a customer nothing is saved
		otvoriList("Avansni račun preko iznosa");
		izaberi("Izbor radne jedinice", "Veleprodaja");
		JDialog d = dijalog("Izrada avansnog računa preko iznosa");
		klikKasnije(d, "snimiZaglavlje");
		assertTrue(poruka("Greška").contains("Nije unet komitent"));
		naEdt(() -> {
			d.dispose();
			return null;
		});

		// with tax, an amount the tax rows do not sum to is refused
		JDialog z = zaglavlje(kupac(), "1000");
		klik(z, "snimiZaglavlje");
		int idDok = nacrti("1090").get(0).getIdDok();
		klikKasnije(z, "arhiviranje");
		assertTrue(poruka("Upozorenje").contains("Ne slažu se prijavljeni (1000.0) i obračunati (0.0) iznos"));
		assertEquals(0, procitaj(idDok).getArhiviran());

		// Ctrl+Q deletes the draft
		klikKasnije(z, "brisanje");
		odgovori("Brisanje dokumenta", "Da");
		cekaj(() -> z.isShowing() ? null : z, "zatvaranje avansnog računa");
		assertNull(procitaj(idDok));
	}
}
