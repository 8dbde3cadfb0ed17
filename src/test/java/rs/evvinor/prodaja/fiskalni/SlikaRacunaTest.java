/*
 * Drives the retail receipt image through the UI. Items are entered into a draft invoice of type
 * SLIKA_MALOPRODAJNOG_RACUNA, and the draft is left and resumed, then archived and printed or
 * deleted. nacrti queries the admin user's unarchived images of one unit, and the tests count them
 * to see when a draft exists or is gone. otvori, stavka and izaberi are the shared steps: open the
 * leaf in a unit, add one item, and select an item row by code.
 */
package rs.evvinor.prodaja.fiskalni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.JRadioButton;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.fixture.DialogFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.gui.dnevniFiskalniIzvestaj.IzradaSlikeMaloprodajnogRacuna;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ArhivaStampa;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UnosPodataka;
import rs.evvinor.swing.PzTable;
import rs.evvinor.util.PzDateUtility;

/** The image of a retail receipt. */
class SlikaRacunaTest extends FiskalniOsnova
{
	private static final String LIST = "Slika maloprodajnog računa";

	private DialogFixture otvori(String rj)
	{
		otvoriList(LIST);
		izaberiRJ(rj);
		return dijalog(IzradaSlikeMaloprodajnogRacuna.class);
	}

	private void stavka(DialogFixture d, String sifra, String kolicina)
	{
		klikni(d, "btnDodavanje");
		DialogFixture a = dijalog(UnosPodataka.class);
		upisi(a, "tfSifraArtikla", sifra, KeyEvent.VK_TAB);
		upisi(a, "dfKolicina", kolicina, KeyEvent.VK_TAB);
		klikni(a, "btnPotvrdi");
		zatvoren(a);
	}

	private void izaberi(DialogFixture d, String sifra)
	{
		PzTable t = polje(d.target(), "tabelaArtikli");
		// Selects on the event thread. If several rows match, the last one stays selected, and
		// with none the selection is left as it was.
		naEdt(() -> {
			for (int i = 0; i < t.getRowCount(); i++)
				if (sifra.equals(t.getStringAt(i, 1)))
					t.setRowSelectionInterval(i, i);
			return null;
		});
	}

	/** The user's unarchived receipt images in unit 1/rj. */
	private static List<Faktura> nacrti(String rj)
	{
		return uBazi(em -> em.createQuery("SELECT f FROM Faktura f WHERE f.tip = 'SLIKA_MALOPRODAJNOG_RACUNA' AND f.arhiviran = 0 AND f.radnajedinica.id.oznRj = :rj AND f.userPoc.pzusername = 'admin'", Faktura.class)
			.setParameter("rj", rj).getResultList());
	}

	/**
	 * Items are added, one changed and one removed; the draft is kept and resumed; "Arhiva i
	 * štampa" archives and prints it and the archive finds it.
	 */
	@Test
	void slikaSeUnosiNastavljaArhiviraIStampa()
	{
		DialogFixture d = otvori("fiskalnom kasom");
		stavka(d, "A002", "1");
		stavka(d, "A003", "2");
		izaberi(d, "A003");
		klikni(d, "btnIzmena");
		DialogFixture izmena = dijalog(UnosPodataka.class);
		upisi(izmena, "dfKolicina", "3", KeyEvent.VK_TAB);
		klikni(izmena, "btnPotvrdi");
		zatvoren(izmena);
		izaberi(d, "A002");
		klikni(d, "btnBrisanje");
		odgovori("obrišete odabrani red", "Da");
		// the totals follow the stored items
		for (int i = 0; i < 50 && !"2,700.00".equals(tekst(d, "dfIznosSaPorezom")); i++)
			org.assertj.swing.timing.Pause.pause(100);
		// The loop above polls up to 50 times at 100 ms until the total shows the one remaining
		// line, A003 at quantity 3, which comes to 2,700.00.
		assertEquals("2,700.00", tekst(d, "dfIznosSaPorezom"));
		d.close();

		// Closing kept exactly one draft, and its id is taken for the lookups after archiving.
		assertEquals(1, nacrti("3").size());
		Integer id = nacrti("3").get(0).getIdDok();
		// d2 is never reassigned, so the lambda below can capture it; d itself is reassigned.
		DialogFixture d2 = otvori("fiskalnom kasom");
		d = d2;
		assertEquals("1", naEdt(() -> ((javax.swing.JLabel) polje(d2.target(), "brDok")).getText()));
		izaberi(d, "A003");
		klikni(d, "btnArhivaStampa");
		DialogFixture as = dijalog(ArhivaStampa.class);
		// a receipt image levels no prices
		as.radioButton(new GenericTypeMatcher<JRadioButton>(JRadioButton.class)
		{
			protected boolean isMatching(JRadioButton b)
			{
				return ArhivaStampa.BEZ_NIVELACIJE.equals(b.getText());
			}
		}).click();
		// The archive dialog is confirmed twice.
		klikni(as, "btnPotvrdi");
		klikni(as, "btnPotvrdi");
		// The invoice is read fresh by id to get the mark archiving gave it, which titles the
		// printed report.
		Faktura f = uBazi(em -> em.find(Faktura.class, id));
		zatvoriIzvestaj("Faktura " + f.getOznDokumenta());
		d.close();

		assertEquals(1, f.getArhiviran());
		// compareTo ignores scale, so 2700 matches however many decimals the stored amount has.
		assertEquals(0, new BigDecimal("2700").compareTo(f.getIznos()));
		assertTrue(nacrti("3").isEmpty());
		// the archive's query for "slikaMaloprodajnogRacuna" finds it
		List<Faktura> arhiva = uBazi(em -> em.createQuery("SELECT f FROM Faktura f where f.tip=:tip and f.arhiviran =1 and f.radnajedinica.id.oznRj = '3' and f.datum>=:datumOD and f.datum<=:datumDO and f.oznDokumenta=:broj", Faktura.class)
			.setParameter("tip", "SLIKA_MALOPRODAJNOG_RACUNA").setParameter("datumOD", PzDateUtility.getCurrentDate())
			.setParameter("datumDO", PzDateUtility.getCurrentDate()).setParameter("broj", f.getOznDokumenta()).getResultList());
		// Both dates are today, so the query matches only receipts archived today under this mark.
		assertEquals(1, arhiva.size());
		assertEquals(id, arhiva.get(0).getIdDok());
	}

	/** An item without a quantity is refused; "Brisanje dokumenta" deletes the draft. */
	@Test
	void stavkaBezKolicineSeOdbijaANacrtSeBrise()
	{
		DialogFixture d = otvori("Maloprodaja tranzit");
		// the new draft is saved at once
		assertEquals(1, nacrti("7").size());
		klikni(d, "btnDodavanje");
		DialogFixture a = dijalog(UnosPodataka.class);
		upisi(a, "tfSifraArtikla", "A001", KeyEvent.VK_TAB);
		klikni(a, "btnPotvrdi");
		// Without a quantity the item is refused, and the item dialog stays open for the quantity.
		odgovori("Niste ispravno popunili sva polja", "OK");
		upisi(a, "dfKolicina", "1", KeyEvent.VK_TAB);
		klikni(a, "btnPotvrdi");
		assertEquals("1", naEdt(() -> ((javax.swing.JLabel) polje(d.target(), "brDok")).getText()));
		// Brisanje dokumenta removes the draft after confirmation and closes the dialog.
		klikni(d, "btnBrisiSve");
		odgovori("Da li ste sigurni", "Da");
		zatvoren(d);
		assertTrue(nacrti("7").isEmpty());
	}
}
