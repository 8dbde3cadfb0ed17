/*
 * Sends an invoice in preparation to user pera with Alt+F6, then takes it back with Alt+F5. poruke
 * reads pera's message queue file, so that only the text added during the test is checked. The
 * second test gives an invoice to mika and makes the userlock table if it is missing. It then
 * holds a lock row for mika, which a taking attempt must respect; finally deletes the row.
 */
package rs.evvinor.prodaja.akcije;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.persistence.EntityManager;

import org.assertj.swing.fixture.DialogFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.PosaljiDrugomUSERu;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UzmiOdDrugogUSERa;

/** A document goes to another user (Alt+F6), who is told, and is taken back (Alt+F5). */
class SlanjeTest extends AkcijeTest
{
	private static String poruke() throws Exception
	{
		File f = new File(app().getDataFolder(), "msg/queue.user.pera.Pera_Perić.txt");
		// An empty string when the file does not exist yet, so the length noted before sending is
		// 0.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Test
	void dokumentIdeDrugomKorisnikuIVracaSe() throws Exception
	{
		Faktura f = dokument("FAKTURA", "1", "1001", "A001", 2, "A002", 1);
		int pre = poruke().length();
		DialogFixture lista = otvoriListu("Faktura");
		izaberiRed(lista, f.getIdDok());
		klikni(lista, "(Alt+F6)");
		DialogFixture slanje = dijalog(PosaljiDrugomUSERu.class);
		// the harmless mistake: sending to oneself is refused
		upisi(slanje, "admin");
		// Sending to the logged-in admin is refused before a real recipient is tried.
		slanje.button().click();
		assertTrue(odgovori("OK").contains("Ulogovani ste kao izabrani korisnik"));
		upisi(slanje, "pera");
		slanje.button().click();
		odgovori("Da");
		cekaj("slanje zatvoreno", () -> zatvoren(slanje));
		// The document's end user is now pera.
		assertEquals("pera", ucitaj(f.getIdDok()).getUserKraj().getPzusername());
		String nove = poruke().substring(pre);
		// The appended text must be a CHAT entry naming the customer and announcing the document.
		assertTrue(nove.contains("CHAT") && nove.contains("Kupac d.o.o. Beograd"), nove);
		assertTrue(nove.contains("Pristigla je nova faktura u pripremi"), nove);

		klikni(lista, "(Alt+F5)");
		DialogFixture uzmi = dijalog(UzmiOdDrugogUSERa.class);
		upisi(uzmi, "pera");
		klikni(uzmi, "Potvrdi");
		// Pera's documents are listed, this one picked and taken back with a Da confirmation.
		izaberiRed(uzmi, f.getIdDok());
		klikni(uzmi, "Preuzmi");
		odgovori("Da");
		cekaj("preuzet", () -> "admin".equals(ucitaj(f.getIdDok()).getUserKraj().getPzusername()));
		izaberiRed(lista, f.getIdDok());
	}

	/** While the other user has his list open (his lock), nothing can be taken from him. */
	@Test
	void zakljucanKorisnikSeNeMozePreuzeti() throws Exception
	{
		Faktura f = dokument("FAKTURA", "1", "1001", "A003", 1, "A002", 1);
		EntityManager em = PzEntityManager.getEm();
		em.getTransaction().begin();
		// A native update gives the invoice to mika outside the GUI.
		em.createNativeQuery("UPDATE faktura SET usernamekraj = 'mika' WHERE idDok = ?1").setParameter(1, f.getIdDok()).executeUpdate();
		em.createNativeQuery("CREATE TABLE IF NOT EXISTS userlock (objekat VARCHAR(255) NOT NULL PRIMARY KEY, "
				+ "korisnik VARCHAR(100) NOT NULL, vreme TIMESTAMP DEFAULT CURRENT_TIMESTAMP)").executeUpdate();
		// REPLACE makes the lock row whether or not one is left from an earlier run.
		em.createNativeQuery("REPLACE INTO userlock (objekat, korisnik) VALUES ('fup:mika', 'mika')").executeUpdate();
		em.getTransaction().commit();
		// The second-level cache is evicted so the GUI sees the native changes rather than cached
		// entities.
		em.getEntityManagerFactory().getCache().evictAll();
		try
		{
			DialogFixture lista = otvoriListu("Faktura");
			klikni(lista, "(Alt+F5)");
			DialogFixture uzmi = dijalog(UzmiOdDrugogUSERa.class);
			upisi(uzmi, "mika");
			klikni(uzmi, "Potvrdi");
			izaberiRed(uzmi, f.getIdDok());
			klikni(uzmi, "Preuzmi");
			assertTrue(odgovori("OK").contains("aktivan ekran sa fakturama u pripremi"));
			// The refused taking leaves mika as the end user.
			assertEquals("mika", ucitaj(f.getIdDok()).getUserKraj().getPzusername());
		} finally
		{
			// The lock row is removed through the same entity manager, which is then closed.
			em.getTransaction().begin();
			em.createNativeQuery("DELETE FROM userlock WHERE objekat = 'fup:mika'").executeUpdate();
			em.getTransaction().commit();
			em.close();
		}
	}
}
