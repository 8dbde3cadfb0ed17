package rs.evvinor.prodaja.otpremnice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.prodaja.gui.PzDialogAutomatskaIzradaPrenosnice;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ArhivaStampa;
import rs.evvinor.swing.PzTable;
import rs.evvinor.util.PzDateUtility;

/** Consignment quantities of archived invoices go out on an automatic transfer. */
@Timeout(value = 120, unit = TimeUnit.SECONDS)
class AutomatskaPrenosnicaTest extends OtpremniceOsnova
{
	/**
	 * An archived invoice of unit 5 (which sells from consignment) for the customer; each item is
	 * (article, quantity, consignment quantity, consignment unit), and the consignment units
	 * reserve what the items take from them, as entering the items does.
	 */
	static Faktura fakturaSaKonsignacijom(String kupac, Object... stavke) throws Exception
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			Object[] parovi = new Object[stavke.length / 2];
			for (int i = 0, j = 0; i < stavke.length; i += 4, j += 2)
			{
				parovi[j] = stavke[i];
				parovi[j + 1] = stavke[i + 1];
			}
			Faktura f = napravi("FAKTURA", "RACUN", "5", kupac, em, parovi);
			for (int i = 0; i < stavke.length; i += 4)
			{
				Artikalfaktura af = f.getArtikalfakturas().get(i / 4);
				af.setKolSaKons(((Number) stavke[i + 2]).doubleValue());
				af.setKonsignacija((String) stavke[i + 3]);
				Stanje s = em.find(Stanje.class, new StanjePK((String) stavke[i], "1", (String) stavke[i + 3]));
				s.setAlocKolicina(s.getAlocKolicina() + af.getKolSaKons());
			}
			PzDokumentManager.getInstance().snimiDokument(f, true, null, em);
			PzDokumentManager.getInstance().arhivirajDokument(f, true, null, em);
			em.getTransaction().commit();
			return f;
		} finally
		{
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}

	/**
	 * Rows that other tests left waiting are marked transferred first, so that a transfer and
	 * delete all hold only this test's rows.
	 */
	@BeforeEach
	void samoSvojiRedovi()
	{
		upit("UPDATE Artikalfaktura af SET af.indp = 1 WHERE af.kolSaKons > 0 AND af.indp = 0");
	}

	/** Through the fields and the archive dialog as the user does; dates as the user enters them. */
	void prenesi(PzDialogAutomatskaIzradaPrenosnice d, String konsignacija, String kupac, String rabat)
	{
		if (!naEdt(() -> ((java.awt.Component) polje(d, "nfKonsignacija")).isEnabled()))
			klikni(d, "btnArhivaIStampa");
		upisi(d, "nfKonsignacija", konsignacija + "\n");
		upisi(d, "sfrKomitenta", kupac + "\n");
		upisi(d, "dfProcRabata", rabat + "\n");
		ArhivaStampa as = cekaj(ArhivaStampa.class);
		upisi(as, "dfDatumIzrade", PzDateUtility.getCurrentDate().toLocalDate().format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy")));
		klikni(as, "btnPotvrdi");
		klikni(as, "btnPotvrdi");
		zatvoriIzvestaj();
		zatvoren(as);
	}

	PzDialogAutomatskaIzradaPrenosnice otvori()
	{
		otvoriList("Automatska izrada prenosnice");
		return cekaj(PzDialogAutomatskaIzradaPrenosnice.class);
	}

	static boolean izFakture(Artikalfaktura af, Faktura f, String sifra)
	{
		return af.getId().getIdDok().equals(f.getIdDok()) && af.getId().getSfrProizvod().equals(sifra);
	}

	/** The name that the table of waiting rows shows for the invoice's item. */
	static Object prikazaniNaziv(PzDialogAutomatskaIzradaPrenosnice d, Faktura f, String sifra)
	{
		PzTable t = polje(d, "table");
		int red = red(t, (Artikalfaktura af) -> izFakture(af, f, sifra));
		return naEdt(() -> t.getValueAt(red, 2));
	}

	@Test
	void konsignacioneKolicinePrelazeNaPrenosnicu() throws Exception
	{
		Faktura f = fakturaSaKonsignacijom("1001", "A001", 5, 3, "4", "A002", 4, 2, "4", "A003", 4, 1, "7");
		double aloc4 = stanje("A001", "4").getAlocKolicina();
		double kol4 = stanje("A001", "4").getKolicina();
		double aloc7 = stanje("A003", "7").getAlocKolicina();
		upit("UPDATE Artikalfaktura af SET af.bliziOpis = 'crni' WHERE af.id.idDok = ?1 AND af.id.sfrProizvod = 'A001'", f.getIdDok());

		PzDialogAutomatskaIzradaPrenosnice d = otvori();
		// the closer description follows the name only where the item has one
		assertEquals("Monitor 24\", crni", prikazaniNaziv(d, f, "A001"));
		assertEquals("Tastatura", prikazaniNaziv(d, f, "A002"));
		// the row of unit 7 is deleted: its consignment quantity is released
		oznaci(polje(d, "table"), (Artikalfaktura af) -> izFakture(af, f, "A003"));
		klikni(d, "btnBrisanjeReda");
		odgovori("Da");
		robot.waitForIdle();
		assertEquals(aloc7 - 1, stanje("A003", "7").getAlocKolicina(), 0.0001);

		prenesi(d, "4", "1001", "5");
		// no rows are left, so the dialog closes itself
		zatvoren(d);

		List<Faktura> p = upit("SELECT p FROM Faktura p WHERE p.tip = 'PRENOSNICA_SA_KONSIGNACIJE' AND p.podTip = 'AUTOMATSKA' AND p.idDok > ?1", f.getIdDok());
		assertEquals(1, p.size());
		Faktura pr = procitaj(Faktura.class, p.get(0).getIdDok());
		assertEquals(1, pr.getArhiviran());
		assertEquals("4", pr.getRadnajedinica().getId().getOznRj());
		assertEquals("1001", pr.getKomitent().getSfrKomitent());
		assertEquals(2, pr.getArtikalfakturas().size());
		Artikalfaktura a1 = pr.getArtikal("A001");
		assertEquals(3, a1.getKolicina(), 0.0001);
		assertEquals(15000, a1.getCena(), 0.0001);
		assertEquals(5, a1.getProcRabata(), 0.0001);
		// (3 x 15000 + 2 x 2000) less 5 % with 20 % PDV
		assertEquals(55860.0, pr.getIznos().doubleValue(), 0.001);
		// the consignment unit gives the goods and its reservation goes
		assertEquals(aloc4 - 3, stanje("A001", "4").getAlocKolicina(), 0.0001);
		assertEquals(kol4 - 3, stanje("A001", "4").getKolicina(), 0.0001);
		for (Artikalfaktura af : procitaj(Faktura.class, f.getIdDok()).getArtikalfakturas())
			assertEquals(1, af.getIndp(), af.getSifra());
		assertTrue(upit("SELECT af FROM Artikalfaktura af WHERE af.id.idDok = ?1 AND af.indp = 0", f.getIdDok()).isEmpty());
	}

	@Test
	void prenosSamoIzabraneKonsignacijeIBrisanjeSvega() throws Exception
	{
		Faktura f = fakturaSaKonsignacijom("1001", "A002", 2, 2, "4", "A003", 3, 2, "7");
		double aloc7 = stanje("A003", "7").getAlocKolicina();
		PzDialogAutomatskaIzradaPrenosnice d = otvori();

		// a unit that is no consignment is refused and its fields stay empty
		klikni(d, "btnArhivaIStampa");
		upisi(d, "nfKonsignacija", "1\n");
		assertEquals("Radna jedinica nije konsignacija!", odgovori("OK"));
		assertEquals("", naEdt(() -> ((javax.swing.text.JTextComponent) polje(d, "konsOpis")).getText()));

		prenesi(d, "4", "1001", "0");
		List<Faktura> p = upit("SELECT p FROM Faktura p WHERE p.tip = 'PRENOSNICA_SA_KONSIGNACIJE' AND p.idDok > ?1", f.getIdDok());
		assertEquals(1, p.size());
		Faktura pr = procitaj(Faktura.class, p.get(0).getIdDok());
		assertEquals(1, pr.getArtikalfakturas().size());
		assertEquals("A002", pr.getArtikalfakturas().get(0).getSifra());
		// the row of the other consignment waits on
		assertEquals(1, naEdt(() -> ((PzTable) polje(d, "table")).getRowCount()));

		klikni(d, "btnBrisanjeDokumenta");
		odgovori("Da");
		zatvoren(d);
		assertEquals(aloc7 - 2, stanje("A003", "7").getAlocKolicina(), 0.0001);
		assertTrue(upit("SELECT af FROM Artikalfaktura af WHERE af.id.idDok = ?1 AND af.indp = 0", f.getIdDok()).isEmpty());
	}
}
