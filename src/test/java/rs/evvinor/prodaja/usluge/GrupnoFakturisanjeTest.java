/*
 * Tests group invoicing in PzDialogGrupnoFakturisanje. Definitions, which are Fakturausluga rows
 * of tip DEFINICIJA, are added, edited and deleted there, and travel costs are attached to the
 * selected definition. The checked definitions are then archived together, one FAKTURA_USLUGA
 * invoice per definition. Customers 1001, 1002 and 1003 are used; each test deletes their old
 * definitions first, while invoices archived in earlier runs stay. After archiving, the invoices
 * are found by an item name equal to a nanoTime-unique description, and procitaj reloads each one
 * with the collections the checks need.
 */
package rs.evvinor.prodaja.usluge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.PutniTrosak;
import rs.evvinor.db.entity.Standardnaporuka;
import rs.evvinor.db.entity.Taksafaktura;
import rs.evvinor.prodaja.gui.PzDialogGrupnoFakturisanje;
import rs.evvinor.prodaja.gui.faktureUsluga.DodavanjeDefinicije;
import rs.evvinor.prodaja.gui.faktureUsluga.DodavanjePuta;
import rs.evvinor.prodaja.gui.faktureUsluga.GrupnoFakturisanjeArhiviranje;
import rs.evvinor.swing.PzTable;

/** Definitions, their travel costs and the group archive of one service invoice per definition. */
class GrupnoFakturisanjeTest extends UslugeTest
{
	/**
	 * Today's date, computed once when the class loads and reused for trip, invoice and turnover
	 * dates.
	 */
	private static final String DANAS = new SimpleDateFormat("dd.MM.yyyy").format(new Date());

	/** The definitions of the customers (and their invoices from earlier runs are left alone). */
	private static List<Fakturausluga> definicije(String kupac)
	{
		// Ordered by idDok, so index 0 is the customer's oldest definition and index 1 the next
		// one added.
		return upit("SELECT f FROM Fakturausluga f WHERE f.tip = 'DEFINICIJA' AND f.komitent.sfrKomitent = ?1 ORDER BY f.idDok", Fakturausluga.class, kupac);
	}

	private static void obrisiDefinicije(String... kupci) throws Exception
	{
		for (String k : kupci)
			for (Fakturausluga f : definicije(k))
				PzDokumentManager.getInstance().deleteDokument(f, null);
	}

	private PzDialogGrupnoFakturisanje otvori()
	{
		otvoriList("Grupno fakturisanje");
		izaberiRJ("Veleprodajni magacin");
		return (PzDialogGrupnoFakturisanje) dijalog(PzDialogGrupnoFakturisanje.class).target();
	}

	private JButton dugmeSaTekstom(JDialog d, String tekst)
	{
		return robot.finder().find(d, new org.assertj.swing.core.GenericTypeMatcher<JButton>(JButton.class)
		{
			protected boolean isMatching(JButton b)
			{
				// Buttons are matched by the start of their visible label, such as "Potvrdi" or
				// "Arhiviraj", rather than by component name.
				return b.getText() != null && b.getText().startsWith(tekst);
			}
		});
	}

	/** Fills DodavanjeDefinicije (tariff group null: without tax) and confirms it. */
	private void definicija(String kupac, String iznos, String tarGr, boolean devizni)
	{
		definicija(kupac, iznos, tarGr, devizni, false);
	}

	private void definicija(String kupac, String iznos, String tarGr, boolean devizni, boolean vecPostoji)
	{
		DodavanjeDefinicije d = (DodavanjeDefinicije) dijalog(DodavanjeDefinicije.class).target();
		// A null kupac keeps the customer of an edited definition. A null tarGr sets cbSaBezPoreza
		// to index 1, without tax.
		if (kupac != null)
			upisi(polje(d, "txtSfrKomitenta"), kupac, true);
		upisi(polje(d, "dblIznosBezPoreza"), iznos, false);
		if (tarGr != null)
			upisi(polje(d, "txtOznTarGr"), tarGr, true);
		else
			naEdt(() -> {
				((JComboBox<?>) polje(d, "cbSaBezPoreza")).setSelectedIndex(1);
				return null;
			});
		if (devizni)
			pritisni(polje(d, "cbDevizniIznos"));
		pritisni(dugmeSaTekstom(d, "Potvrdi"));
		if (vecPostoji)
			potvrdiPoruku("Već postoji definicija", "Da");
		cekaj(() -> !d.isShowing());
	}

	private void izaberi(PzTable t, Object entitet)
	{
		naEdt(() -> {
			for (int r = 0; r < t.getRowCount(); r++)
				if (t.getEntity(t.convertRowIndexToModel(r)) == entitet)
					t.setRowSelectionInterval(r, r);
			return null;
		});
	}

	private Fakturausluga uTabeli(PzTable t, String kupac)
	{
		return naEdt(() -> {
			// Returns the first definition in the table for that customer code, or null when there
			// is none.
			for (Object o : t.getAllEntities())
				if (((Fakturausluga) o).getKomitent().getSfrKomitent().equals(kupac))
					return (Fakturausluga) o;
			return null;
		});
	}

	/** DodavanjePuta for the selected definition: date, route, km there and back, fuel price, consumption. */
	private void put(PzDialogGrupnoFakturisanje g, String relacija, String km, String cena, String potrosnja)
	{
		pritisni(polje(g, "btnDodavanjePut"));
		DodavanjePuta p = (DodavanjePuta) dijalog(DodavanjePuta.class).target();
		upisi(polje(p, "datDatum"), DANAS, false);
		upisi(polje(p, "txtRelacija"), relacija, false);
		upisi(polje(p, "dblOdlazak"), km, false);
		// The same distance is typed out and back, so a trip of km kilometres counts 2 × km.
		upisi(polje(p, "dblPovratak"), km, false);
		upisi(polje(p, "dblCenaLitra"), cena, false);
		upisi(polje(p, "dblPotrosnja"), potrosnja, false);
		pritisni(dugmeSaTekstom(p, "Potvrdi"));
	}

	private static <T> T procitaj(Class<T> klasa, Object id, java.util.function.Consumer<T> ucitaj)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			T t = em.find(klasa, id);
			// The caller touches collections here, before close(), so they can be read on the
			// returned entity afterwards.
			ucitaj.accept(t);
			return t;
		} finally
		{
			em.close();
		}
	}

	@Test
	void definicijeIPutniTroskoviSeArhivirajuKaoFaktureUsluga() throws Exception
	{
		obrisiDefinicije("1001", "1002");
		PzDialogGrupnoFakturisanje g = otvori();
		PzTable tf = polje(g, "tblFakture");

		pritisni(polje(g, "btnDodavanjeFakture"));
		// 1001 at 1000 with PDV20, then 1002 at 100 in foreign currency with PDV10. Then a second
		// 1001 at 5 is confirmed despite the duplicate warning.
		definicija("1001", "1000", "PDV20", false);
		pritisni(polje(g, "btnDodavanjeFakture"));
		definicija("1002", "100", "PDV10", true);
		pritisni(polje(g, "btnDodavanjeFakture"));
		definicija("1001", "5", "PDV20", false, true);
		assertEquals(2, definicije("1001").size());

		Fakturausluga visak = definicije("1001").get(1);
		// definicije() returns fresh instances, so the table's own instance with the same idDok is
		// looked up for the identity match in izaberi.
		izaberi(tf, naEdt(() -> tf.getAllEntities().stream().filter(o -> ((Fakturausluga) o).getIdDok().equals(visak.getIdDok())).findFirst().get()));
		pritisni(polje(g, "btnBrisanjeFakture"));
		potvrdiPoruku(null, "Da");
		assertEquals(1, definicije("1001").size());

		Fakturausluga prva = uTabeli(tf, "1001");
		izaberi(tf, prva);
		pritisni(polje(g, "btnIzmenaFakture"));
		// Editing keeps the customer and raises the net amount to 2000 with PDV20; the trip then
		// attaches to this selected definition.
		definicija(null, "2000", "PDV20", false);
		// Trip value: (100 + 100) km × 8 per 100 km = 16 litres, × 200 = 3200.
		put(g, "Novi Sad - Beograd", "100", "200", "8");
		assertEquals(1, ((PzTable) polje(g, "tblPut")).getRowCount());

		naEdt(() -> {
			for (int r = 0; r < tf.getRowCount(); r++)
			{
				String k = ((Fakturausluga) tf.getEntity(tf.convertRowIndexToModel(r))).getKomitent().getSfrKomitent();
				// Only the two test customers are checked, so other definitions shown in the table
				// are not archived.
				tf.setRowChecked(tf.convertRowIndexToModel(r), k.equals("1001") || k.equals("1002"));
			}
			return null;
		});
		pritisni(polje(g, "btnArhiva"));
		GrupnoFakturisanjeArhiviranje a = (GrupnoFakturisanjeArhiviranje) dijalog(GrupnoFakturisanjeArhiviranje.class).target();
		String opis = "Održavanje " + System.nanoTime();
		rs.evvinor.swing.fields.PzTextAreaPanel txt = polje(a, "txtOpis");
		naEdt(() -> {
			txt.getArea().setText(opis);
			return null;
		});
		upisi(polje(a, "datFakture"), DANAS, false);
		upisi(polje(a, "datDPO"), DANAS, false);
		// Invoice and turnover dates are today; the currency term is 10 days.
		upisi(polje(a, "intBrDanaValute"), "10", true);
		pritisni(dugmeSaTekstom(a, "Arhiviraj"));
		zatvoriIzvestaj();
		// A completed group archive also closes the main dialog.
		cekaj(() -> !g.isShowing());

		// Each archived invoice's item is named by the shared description; results are ordered by
		// idDok.
		List<Fakturausluga> fakture = upit("SELECT s.fakturausluga FROM Stavkafaktureusl s WHERE s.naziv = ?1 ORDER BY s.id.idDok", Fakturausluga.class, opis);
		assertEquals(2, fakture.size());
		for (Fakturausluga f : fakture)
		{
			Fakturausluga fu = procitaj(Fakturausluga.class, f.getIdDok(), x -> {
				x.getTaksafakturas().size();
				x.getPutnitrosaks().size();
			});
			assertEquals("FAKTURA_USLUGA", fu.getTip());
			assertEquals(1, fu.getArhiviran());
			Taksafaktura t = fu.getTaksafakturas().get(0);
			if (fu.getKomitent().getSfrKomitent().equals("1001"))
			{
				// 2000 net plus 20 % = 400 tax gives 2400 in total; the trip added earlier is
				// carried onto the invoice at 3200.
				assertEquals(0, fu.getVrednostUsluga().compareTo(new BigDecimal("2000")));
				assertEquals(0, t.getIznos().compareTo(new BigDecimal("400")));
				assertEquals(0, fu.getIznos().compareTo(new BigDecimal("2400")));
				assertEquals(1, fu.getPutnitrosaks().size());
				PutniTrosak p = fu.getPutnitrosaks().get(0);
				assertEquals(0, p.getVrednost().compareTo(new BigDecimal("3200")));
			} else
			{
				// 100 EUR at the middle rate 117.2 of the turnover date, PDV 10 %
				assertEquals(0, fu.getVrednostUsluga().compareTo(new BigDecimal("11720")));
				// 100 × 117.2 = 11720 net, plus 10 % = 1172, gives 12892.
				assertEquals(0, fu.getIznos().compareTo(new BigDecimal("12892")));
			}
		}
		// The description is also stored as a standard note of document type GRUPNO_FAKTURISANJE.
		assertTrue(upit("SELECT p FROM Standardnaporuka p WHERE p.tipDokumenta = 'GRUPNO_FAKTURISANJE'", Standardnaporuka.class)
				.stream().anyMatch(p -> opis.equals(p.getSadrzaj())));
	}

	/** Known gap: a new trip took the list's size as its key, which repeats after a deletion. */
	@Test
	void putniTrosakPosleBrisanjaDobijaSlobodanKljuc() throws Exception
	{
		obrisiDefinicije("1003");
		PzDialogGrupnoFakturisanje g = otvori();
		PzTable tf = polje(g, "tblFakture");
		PzTable tp = polje(g, "tblPut");
		naEdt(() -> {
			tf.unCheckAll();
			return null;
		});
		pritisni(polje(g, "btnArhiva"));
		// With nothing checked, archiving is refused with "makar jednu definiciju".
		potvrdiPoruku("makar jednu definiciju", null);

		pritisni(polje(g, "btnDodavanjeFakture"));
		// An untaxed 1003 definition at 500 gets two trips: A at 10 km each way and B at 20 km.
		definicija("1003", "500", null, false);
		izaberi(tf, uTabeli(tf, "1003"));
		put(g, "A", "10", "200", "8");
		put(g, "B", "20", "200", "8");
		cekaj(() -> tp.getRowCount() == 2);
		naEdt(() -> {
			// Row 0 is trip A. Deleting it and then adding C must leave B and C as two separate
			// stored rows.
			tp.setRowSelectionInterval(0, 0);
			return null;
		});
		pritisni(polje(g, "btnBrisanjePuta"));
		potvrdiPoruku(null, "Da");
		put(g, "C", "30", "200", "8");
		cekaj(() -> tp.getRowCount() == 2);

		List<PutniTrosak> putevi = upit("SELECT p FROM PutniTrosak p WHERE p.id.iddok = ?1 ORDER BY p.relacija", PutniTrosak.class,
				definicije("1003").get(0).getIdDok());
		assertEquals(2, putevi.size());
		assertEquals("B", putevi.get(0).getRelacija());
		assertEquals("C", putevi.get(1).getRelacija());
		// C: (30 + 30) km × 8 / 100 = 4.8 litres, × 200 = 960.
		assertEquals(0, putevi.get(1).getVrednost().compareTo(new BigDecimal("960")));
	}

	/**
	 * Known gap: a definition made without tax got a tax row when a tariff group was chosen before.
	 * An untaxed definition is not archived together with a taxed one.
	 */
	@Test
	void definicijaBezPorezaNemaPorezaINeArhiviraSeSaOporezovanom() throws Exception
	{
		obrisiDefinicije("1003");
		PzDialogGrupnoFakturisanje g = otvori();
		pritisni(polje(g, "btnDodavanjeFakture"));
		DodavanjeDefinicije d = (DodavanjeDefinicije) dijalog(DodavanjeDefinicije.class).target();
		upisi(polje(d, "txtSfrKomitenta"), "1003", true);
		// a foreign customer taxed after the question still needs an amount above 0
		upisi(polje(d, "dblIznosBezPoreza"), "0", false);
		upisi(polje(d, "txtOznTarGr"), "PDV20", true);
		pritisni(dugmeSaTekstom(d, "Potvrdi"));
		potvrdiPoruku("Inostrani komitent", null);
		potvrdiPoruku("mora biti ve\u0107i od 0", null);
		// After both messages the definition dialog stays open and nothing is saved for 1003.
		assertTrue(d.isShowing() && definicije("1003").isEmpty());
		upisi(polje(d, "dblIznosBezPoreza"), "500", false);
		// PDV20 is chosen and then switched to without tax; the saved definition must have
		// saPorezom 0, amount 500 and an item without tax rows.
		upisi(polje(d, "txtOznTarGr"), "PDV20", true);
		naEdt(() -> {
			((JComboBox<?>) polje(d, "cbSaBezPoreza")).setSelectedIndex(1);
			return null;
		});
		pritisni(dugmeSaTekstom(d, "Potvrdi"));
		cekaj(() -> !d.isShowing());

		Fakturausluga def = procitaj(Fakturausluga.class, definicije("1003").get(0).getIdDok(),
				x -> x.getStavkafaktureusls().get(0).getSfutaksas().size());
		assertEquals(0, def.getSaPorezom());
		assertEquals(0, def.getIznos().compareTo(new BigDecimal("500")));
		assertTrue(def.getStavkafaktureusls().get(0).getSfutaksas().isEmpty());

		// taxed and untaxed definitions are not invoiced together: the archive dialog does not open
		pritisni(polje(g, "btnDodavanjeFakture"));
		// A taxed 1002 definition; the duplicate answer is needed only when an earlier run left
		// one.
		definicija("1002", "100", "PDV20", false, !definicije("1002").isEmpty());
		PzTable tf = polje(g, "tblFakture");
		naEdt(() -> {
			for (int r = 0; r < tf.getRowCount(); r++)
			{
				String k = ((Fakturausluga) tf.getEntity(r)).getKomitent().getSfrKomitent();
				// Only 1002 (taxed) and 1003 (untaxed) are checked.
				tf.setRowChecked(r, k.equals("1002") || k.equals("1003"));
			}
			return null;
		});
		pritisni(polje(g, "btnArhiva"));
		// Mixing taxed and untaxed definitions is refused with a message; the archive dialog never
		// opens and the main dialog stays.
		potvrdiPoruku("sa i bez poreza", null);
		robot.waitForIdle();
		assertTrue(naEdt(() -> java.util.Arrays.stream(java.awt.Window.getWindows())
				.noneMatch(w -> w instanceof GrupnoFakturisanjeArhiviranje && w.isShowing())));
		assertTrue(g.isShowing());
	}
}
