/*
 * Issues a warehouse order from the invoice list with F4 and checks what it stores. The test first
 * makes sure courier 77 exists and notes the length of the users' message topic file. It then
 * opens the order dialog, checks its defaults and switches to the courier. Confirming without the
 * courier code is refused; confirming with it saves the order. The test then checks the saved
 * order, its payer row, the invoice prices and the message appended to the topic file, and that a
 * second F4 on the same invoice is refused.
 */
package rs.evvinor.prodaja.akcije;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JRadioButton;

import org.assertj.swing.fixture.DialogFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Koplaca;
import rs.evvinor.db.entity.Nalogmagacinu;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.NalogMagacinuDaIzda;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzIntegerField;

/**
 * A warehouse issue order (F4) with the carrier's data; the defaults come from
 * resources/NalogMagacinuDaIzda.properties; the courier needs its code; a second order is refused.
 */
class NalogTest extends AkcijeTest
{
	@Test
	void nalogMagacinuSaBrzomPostom() throws Exception
	{
		EntityManager em = PzEntityManager.getEm();
		em.getTransaction().begin();
		// INSERT IGNORE leaves an existing courier 77 in place, so the test can rerun on the same
		// database; the row is committed before the GUI reads it.
		em.createNativeQuery("INSERT IGNORE INTO brzaposta (oznBP, naziv) VALUES (77, 'Brza pošta Test')").executeUpdate();
		em.getTransaction().commit();
		em.close();
		Faktura f = dokument("FAKTURA", "1", "1001", "A001", 2, "A002", 1);
		File poruke = new File(app().getDataFolder(), "msg/topic.users.txt");
		// Only text written after this length is searched later, so messages from earlier tests do
		// not count.
		long pre = poruke.length();

		DialogFixture lista = otvoriListu("Faktura");
		izaberiRed(lista, f.getIdDok());
		klikni(lista, "(F4)");
		DialogFixture n = dijalog(NalogMagacinuDaIzda.class);
		assertTrue(n.radioButton(new org.assertj.swing.core.GenericTypeMatcher<JRadioButton>(JRadioButton.class)
		{
			protected boolean isMatching(JRadioButton b)
			{
				return "Vozi prodavac".equals(b.getText());
			}
		}).target().isSelected());
		assertEquals("Adresa i telefon primaoca", n.label("lblAdrTelPrimaoca").target().getText());
		radio(n, "Brza pošta");
		// The first double field gets 10, which is later checked as the payer's percentage.
		upisi(n, PzDoubleField.class, 0, "10");
		// the courier's code is left empty: refused
		klikni(n, "Potvrdi");
		assertTrue(odgovori("OK").contains("Niste ispravno popunili"));
		// The first integer field takes the courier code; 77 matches the row inserted at the
		// start.
		upisi(n, PzIntegerField.class, 0, "77");
		klikni(n, "Potvrdi");
		cekaj("nalog izdat", () -> zatvoren(n));

		// Exactly one order must exist for the invoice, whose id is concatenated into the JPQL.
		List<?> nalozi = PzEntityManager.getList("SELECT n FROM Nalogmagacinu n WHERE n.dokument.idDok = " + f.getIdDok());
		assertEquals(1, nalozi.size());
		Nalogmagacinu nalog = (Nalogmagacinu) nalozi.get(0);
		assertEquals("BRZA_POSTA", nalog.getKoVozi());
		assertEquals(1, nalog.getInfo());
		assertEquals(2, nalog.getArtikalnalogs().size());
		Koplaca kp = nalog.getKoplacas().get(0);
		assertEquals(77, kp.getBrzaposta().getOznBP().intValue());
		assertEquals(10.0, kp.getProcenat());
		for (Artikalfaktura af : ucitaj(f.getIdDok()).getArtikalfakturas())
			assertEquals(af.getId().getSfrProizvod().equals("A001") ? 16500.0 : 2200.0, af.getCena(), 0.001);
		// The whole topic file is read and only what follows the earlier length is kept; it must
		// carry the print id.
		String nove = new String(Files.readAllBytes(poruke.toPath()), StandardCharsets.UTF_8).substring((int) pre);
		assertTrue(nove.contains("ID:printmag-1"), nove);

		// A second request for the same invoice must be refused because an order already exists
		// for it.
		izaberiRed(lista, f.getIdDok());
		klikni(lista, "(F4)");
		assertTrue(odgovori("OK").contains("Izdat je nalog magacinu"));
	}
}
