/*
 * Drives the discount policy list through a full cycle on the policy described by OPIS: Insert
 * adds it with groups 1301 and 1302, F3 changes the same row, and Delete removes it. After each
 * step the row is read back with SQL through politike, and the list's row count is compared with
 * the count taken before the insert. grupe is also called by RabatUStavciTest; its INSERT IGNORE
 * statements let it run again without failing on rows already there.
 */
package rs.evvinor.prodaja.propusteno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JTextComponentFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.prodaja.gui.PzDialogRabatnaPolitika;
import rs.evvinor.prodaja.gui.rabatnaPolitika.DodavanjeRabatnePolitike;

/** Discount policies added (Insert), changed (F3) and deleted (Delete). */
class RabatnaPolitikaTest extends Osnova
{
	static final String OPIS = "Politika trinaest";

	static void grupe()
	{
		sql("INSERT IGNORE INTO kondgrupa (idKondGrupa, naziv, tip) VALUES (1301, 'Artikli trinaest', 'ARTIKLI'), (1302, 'Kupci trinaest', 'KOMITENTI')");
		sql("INSERT IGNORE INTO kondgrupa_artikal (idKondGrupa, sfrProizvod) VALUES (1301, 'A001')");
		// ?1 is bound to KUPAC, which puts the test customer into group 1302.
		sql("INSERT IGNORE INTO kondgrupa_komitent (idKondGrupa, sfrKomitent) VALUES (1302, ?1)", KUPAC);
	}

	private JTextComponentFixture tekst(DialogFixture d, String ime)
	{
		// Text fields are looked up by component name and wrapped so the robot can type into them.
		return new JTextComponentFixture(robot, (JTextField) polje(d.target(), ime));
	}

	private static List<Object[]> politike()
	{
		// Columns by position: 0 id, 1 procenat, 2 tip, 3 aktivna, 4 and 5 the article and
		// customer groups, 6 pzusername, 7 datOd; the assertions read them by these indexes.
		return redovi("SELECT idKomercijalnaPolitika, procenat, tip, aktivna, idKondGrupaArtikli, idKondGrupaKomitenti, pzusername, datOd FROM rabatnapolitika WHERE opis = ?1", OPIS);
	}

	@Test
	void politikaSeDodajeMenjaIBrise()
	{
		grupe();
		otvoriList("Rabatne politike");
		DialogFixture lista = dijalog(PzDialogRabatnaPolitika.class);
		// Row count before the insert, since policies of other tests may already be listed.
		int redova = naEdt(() -> lista.table().target().getRowCount());

		lista.pressAndReleaseKeys(KeyEvent.VK_INSERT);
		DialogFixture d = dijalog(DodavanjeRabatnePolitike.class);
		// Tab after each group code is followed by the check that the article group's name was
		// filled in.
		tekst(d, "intGrupaArtikli").enterText("1301").pressAndReleaseKeys(KeyEvent.VK_TAB);
		tekst(d, "intGrupaKomitenti").enterText("1302").pressAndReleaseKeys(KeyEvent.VK_TAB);
		assertEquals("Artikli trinaest", tekst(d, "txtNazivArtikli").text());
		tekst(d, "dblProcenat").deleteText().enterText("10");
		// Permanent application: datOd is expected to stay null.
		klik((JCheckBox) polje(d.target(), "chckbxPrimenjujeSePermanentno"));
		tekst(d, "txtOpis").enterText(OPIS);
		klik(d.button(new Dugme("Unesi")).target());
		assertEquals(redova + 1, (int) naEdt(() -> lista.table().target().getRowCount()));
		List<Object[]> p = politike();
		assertEquals(1, p.size());
		Object id = p.get(0)[0];
		assertEquals(10.0, ((Number) p.get(0)[1]).doubleValue(), 1e-9);
		assertEquals(1, ((Number) p.get(0)[2]).intValue());
		assertEquals(1, ((Number) p.get(0)[3]).intValue());
		assertEquals(1301, ((Number) p.get(0)[4]).intValue());
		assertEquals(1302, ((Number) p.get(0)[5]).intValue());
		assertEquals("admin", p.get(0)[6]);
		assertEquals(null, p.get(0)[7]);
		// The new id must equal the current KOMERC_POLITIKA_ID value in id_gen.
		assertEquals(((Number) id).intValue(), ((Number) redovi("SELECT idVal, idName FROM id_gen WHERE idName = 'KOMERC_POLITIKA_ID'").get(0)[0]).intValue());

		// F3 on the new (selected) row: the same policy changes, its groups stay
		aktiviraj(lista);
		lista.pressAndReleaseKeys(KeyEvent.VK_F3);
		d = dijalog(DodavanjeRabatnePolitike.class);
		assertEquals("1301", tekst(d, "intGrupaArtikli").text());
		tekst(d, "dblProcenat").deleteText().enterText("15");
		// now for a period: the dates are stored only with the period chosen
		javax.swing.JRadioButton period = robot.finder().find(d.target(), new org.assertj.swing.core.GenericTypeMatcher<javax.swing.JRadioButton>(javax.swing.JRadioButton.class)
		{
			protected boolean isMatching(javax.swing.JRadioButton b)
			{
				return "Politika će se primenjivati u periodu".equals(b.getText());
			}
		});
		klik(period);
		// datOd is expected back as the same day in SQL date form.
		tekst(d, "datOd").enterText("01.01.2026");
		tekst(d, "datDo").enterText("31.12.2026");
		klik(d.button(new Dugme("Unesi")).target());
		p = politike();
		assertEquals(1, p.size());
		// Same id: F3 changed the existing row instead of adding another.
		assertEquals(id, p.get(0)[0]);
		assertEquals(15.0, ((Number) p.get(0)[1]).doubleValue(), 1e-9);
		assertEquals(java.sql.Date.valueOf("2026-01-01"), p.get(0)[7]);
		assertEquals(1301, ((Number) p.get(0)[4]).intValue());
		assertEquals(1302, ((Number) p.get(0)[5]).intValue());
		assertEquals(redova + 1, (int) naEdt(() -> lista.table().target().getRowCount()));

		aktiviraj(lista);
		lista.pressAndReleaseKeys(KeyEvent.VK_DELETE);
		// Confirms the delete question with Da; cekaj then waits until the row is gone, before the
		// checks run.
		odgovori("Da");
		cekaj(() -> politike().isEmpty());
		assertTrue(politike().isEmpty());
		assertEquals(redova, (int) naEdt(() -> lista.table().target().getRowCount()));
		lista.close();
	}
}
