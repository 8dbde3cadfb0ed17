package rs.evvinor.prodaja.servis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;

/** The car invoice, archived through ArhivaStampa or cancelled with DEL. */
class FakturaAutomobilaTest extends ServisTest
{
	/** Opens the car invoice of the unit, picks the car and its price and leaves the discount field. */
	private JDialog otvoriSaAutomobilom(String cena, String popust)
	{
		return otvoriSaAutomobilom("Veleprodaja", cena, popust);
	}

	/** Closes the car invoice as the user does and opens the unit's leaf again, which resumes it. */
	private JDialog zatvoriIPonovoOtvori(JDialog prvi, String jedinica)
	{
		naEdt(() -> {
			prvi.dispatchEvent(new java.awt.event.WindowEvent(prvi, java.awt.event.WindowEvent.WINDOW_CLOSING));
			return null;
		});
		otvoriList("Faktura automobila");
		izaberi("Izbor radne jedinice", jedinica);
		return dijalog("Faktura automobila");
	}

	private JDialog otvoriSaAutomobilom(String jedinica, String cena, String popust)
	{
		otvoriList("Faktura automobila");
		izaberi("Izbor radne jedinice", jedinica);
		JDialog d = dijalog("Faktura automobila");
		upisi((JTextComponent) polje(d, "tfSifra"), "A004", KeyEvent.VK_ENTER);
		upisi((JTextComponent) polje(d, "tfCenaBezPdv"), cena, KeyEvent.VK_TAB);
		upisi((JTextComponent) polje(d, "tfPopust"), popust, KeyEvent.VK_TAB);
		return d;
	}

	private static Faktura otvorena()
	{
		return baza(em -> {
			List<Faktura> l = em.createQuery("SELECT f FROM Faktura f WHERE f.arhiviran = 0 AND f.podTip = 'FAKTURA_AUTOMOBILA'", Faktura.class)
				.getResultList();
			return l.isEmpty() ? null : l.get(0);
		});
	}

	static double[] stanje()
	{
		Object[] r = baza(em -> (Object[]) em.createNativeQuery("SELECT kolicina, alocKolicina FROM stanje WHERE sfrProizvod = 'A004' AND oznRj = '1'")
			.getSingleResult());
		return new double[] { ((Number) r[0]).doubleValue(), ((Number) r[1]).doubleValue() };
	}

	@Test
	void fakturaAutomobilaSeArhivira()
	{
		double[] pre = stanje();
		JDialog prvi = otvoriSaAutomobilom("1000000", "10");
		// the price field left twice: still one car and one reserved unit
		upisi((JTextComponent) polje(prvi, "tfCenaBezPdv"), "1000000", KeyEvent.VK_TAB);
		upisi((JTextComponent) polje(prvi, "tfMarkaVozila"), "Kompakt", 0);
		Faktura f = otvorena();
		assertEquals(1, FakturaServisaTest.stavki("Artikalfaktura", f.getIdDok()));
		assertEquals(pre[1] + 1, stanje()[1]);

		// closing keeps the vehicle data; the leaf resumes the open invoice
		JDialog d2 = zatvoriIPonovoOtvori(prvi, "Veleprodaja");
		assertEquals("Kompakt", naEdt(() -> ((JTextComponent) polje(d2, "tfMarkaVozila")).getText()));
		assertEquals("A004", naEdt(() -> ((JTextComponent) polje(d2, "tfSifra")).getText()));
		JDialog d = d2;

		klikKasnije(d, "Arhiviranje");
		JDialog a = dijalog("Setup za arhiviranje fakture");
		// a physical person is refused in Veleprodaja and does not stay as the customer
		upisi((JTextComponent) polje(a, "nfSifraKupca"), "1002", KeyEvent.VK_ENTER);
		assertTrue(poruka("Informacija").contains("fizičkom licu"));
		klikKasnije(a, "potvrdi");
		assertTrue(poruka("Informacija").contains("Nije unet komitent"));
		upisi((JTextComponent) polje(a, "nfSifraKupca"), kupac(), KeyEvent.VK_ENTER);
		klik(a, "potvrdi");
		klikKasnije(a, "kraj");
		zatvoriIzvestaj("Faktura");
		cekaj(() -> d.isShowing() ? null : d, "zatvaranje fakture automobila");

		Faktura arh = baza(em -> em.find(Faktura.class, f.getIdDok()));
		assertEquals(1, arh.getArhiviran());
		assertEquals("Kompakt", arh.getFakturaparameter(arh.getIdDok(), "MARKA_VOZILA").getValue());
		Artikalfaktura af = arh.getArtikalfakturas().get(0);
		assertEquals(1000000.0, af.getCena());
		assertEquals(10.0, af.getProcRabata());
		// the car left the stock and its reservation was released
		assertEquals(pre[0] - 1, stanje()[0]);
		assertEquals(pre[1], stanje()[1]);
	}

	@Test
	void ponovoOtvorenaUMaloprodajiNeDodajePdvDvaput()
	{
		JDialog prvi = otvoriSaAutomobilom("Maloprodaja", "1000000", "0");
		int idDok = ((Faktura) polje(prvi, "faktura")).getIdDok();
		JDialog d = zatvoriIPonovoOtvori(prvi, "Maloprodaja");
		upisi((JTextComponent) polje(d, "tfPopust"), "0", KeyEvent.VK_TAB);
		double cena = baza(em -> ((Number) em.createNativeQuery("SELECT prodCena FROM artikalfaktura WHERE idDok = ?1")
			.setParameter(1, idDok).getSingleResult()).doubleValue());
		// the reopened invoice is cancelled, so it does not disturb the other tests
		klikKasnije(d, "Brisanje");
		odgovori("Brisanje", "Da");
		cekaj(() -> d.isShowing() ? null : d, "zatvaranje fakture automobila");
		// a type E unit stores the total with VAT: 1 000 000 + 20 %, not 20 % more again
		assertEquals(1200000.0, cena);
	}

	@Test
	void brisanjePonistavaFakturuIRezervaciju()
	{
		double[] pre = stanje();
		JDialog d = otvoriSaAutomobilom("1100000", "0");
		int idDok = otvorena().getIdDok();
		assertEquals(pre[1] + 1, stanje()[1]);
		// archiving asks for the customer first
		klikKasnije(d, "Arhiviranje");
		JDialog a = dijalog("Setup za arhiviranje fakture");
		klikKasnije(a, "potvrdi");
		assertTrue(poruka("Informacija").contains("Nije unet komitent"));
		naEdt(() -> {
			a.dispose();
			return null;
		});
		klikKasnije(d, "Brisanje");
		odgovori("Brisanje", "Da");
		cekaj(() -> d.isShowing() ? null : d, "zatvaranje fakture automobila");

		assertEquals(-1, baza(em -> em.find(Faktura.class, idDok)).getArhiviran());
		assertEquals(pre[1], stanje()[1]);
		// the cancelled invoice does not come back: the leaf starts a new one
		otvoriList("Faktura automobila");
		izaberi("Izbor radne jedinice", "Veleprodaja");
		JDialog nova = dijalog("Faktura automobila");
		assertEquals("", naEdt(() -> ((JTextComponent) polje(nova, "tfSifra")).getText()));
		naEdt(() -> {
			nova.dispose();
			return null;
		});
		Faktura o = otvorena();
		if (o != null)
			assertNotEquals(idDok, (int) o.getIdDok());
	}
}
