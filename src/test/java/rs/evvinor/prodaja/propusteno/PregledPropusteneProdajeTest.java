/*
 * Records three missed sales for two test customers, then drives the missed-sales review dialog
 * through its radio buttons: a cancelled unit picker, one chosen unit sorted by article and then
 * by customer, and all units. Each Potvrdi goes through potvrdi, which empties the result table,
 * waits for rows and keeps only the rows of KUPAC and KUPAC2. Rows left by other tests therefore
 * do not change the compared lists.
 */
package rs.evvinor.prodaja.propusteno;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.fixture.DialogFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.prodaja.gui.PzDialogPregledPropusteneProdaje;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzTable;

/** The review of missed sales, for one unit, sorted by article or by customer. */
class PregledPropusteneProdajeTest extends Osnova
{
	/**
	 * Finds the radio button by its exact text among showing ones only, so a hidden button with
	 * the same label is not matched, and clicks it.
	 */
	private void radio(DialogFixture d, String tekst)
	{
		klik(robot.finder().find(d.target(), new GenericTypeMatcher<JRadioButton>(JRadioButton.class)
		{
			protected boolean isMatching(JRadioButton b)
			{
				return b.isShowing() && tekst.equals(b.getText());
			}
		}));
	}

	/** Potvrdi, then the rows of this test's customers as "customer/article/quantity". */
	private List<String> potvrdi(DialogFixture d)
	{
		// The table is cleared before Potvrdi so the wait below sees zero rows until the new
		// result arrives; with the previous rows left in place the wait would end at once.
		PzTable t = robot.finder().findByType(d.target(), PzTable.class);
		naEdt(() -> {
			t.clear();
			return null;
		});
		klikniPotvrdi(d);
		// Waits at most 20 seconds; if no row appears by then, whatever was collected is returned
		// and the assertion in the test shows the difference.
		long kraj = System.currentTimeMillis() + 20000;
		while (naEdt(() -> t.getRowCount()) == 0 && System.currentTimeMillis() < kraj)
			robot.waitForIdle();
		return naEdt(() -> {
			List<String> l = new ArrayList<String>();
			for (int i = 0; i < t.getRowCount(); i++)
			{
				// Column 4 holds the customer, 0 the article and 2 the quantity, so a row reads
				// for example KUPAC2 + "/A001/1.0".
				String kupac = String.valueOf(t.getValueAt(i, 4));
				if (kupac.equals(KUPAC) || kupac.equals(KUPAC2))
					l.add(kupac + "/" + t.getValueAt(i, 0) + "/" + t.getValueAt(i, 2));
			}
			return l;
		});
	}

	private void klikniPotvrdi(DialogFixture d)
	{
		klik(d.button(new Dugme("Potvrdi")).target());
	}

	@Test
	void pregledPoRadnojJediniciSortiranPoArtikluIliKomitentu() throws Exception
	{
		// The first argument ends up as the quantity column: A003 for KUPAC is expected as 2.0,
		// A002 for KUPAC2 as 5.0.
		PzProdajaUtil.dodajUPropustenuProdaju(2, "A003", KUPAC, "8", "1");
		PzProdajaUtil.dodajUPropustenuProdaju(1, "A001", KUPAC2, "8", "1");
		// The A002 row, with 7 where the others have 8, is expected only in the all-units result
		// below.
		PzProdajaUtil.dodajUPropustenuProdaju(5, "A002", KUPAC2, "7", "1");

		otvoriList("Pregled propuštene prodaje");
		DialogFixture d = dijalog(PzDialogPregledPropusteneProdaje.class);

		// a unit picker cancelled leaves no unit: nothing to show
		radio(d, PzDialogPregledPropusteneProdaje.ODABRANA_RJ);
		// Cancelling the picker leaves no unit chosen, so Potvrdi finds nothing.
		klik(dijalog(PzDialogRJ.class).button("btnOdustani").target());
		klikniPotvrdi(d);
		assertEquals("Nema podataka za prikazivanje", poruka());
		aktiviraj(d);

		// Passing through SVE_RJ makes ODABRANA_RJ a new selection again, and the unit picker
		// opens anew.
		radio(d, PzDialogPregledPropusteneProdaje.SVE_RJ);
		radio(d, PzDialogPregledPropusteneProdaje.ODABRANA_RJ);
		DialogFixture rj = dijalog(PzDialogRJ.class);
		filtriraj(rj, "Maloprodaja EV");
		klik(rj.button("btnOk").target());
		// Sorted by article: A001 before A003, whichever customer each belongs to.
		assertEquals(List.of(KUPAC2 + "/A001/1.0", KUPAC + "/A003/2.0"), potvrdi(d));

		radio(d, PzDialogPregledPropusteneProdaje.PO_KOMITENTU);
		// The same two rows in the other order, KUPAC first, with the chosen unit kept.
		assertEquals(List.of(KUPAC + "/A003/2.0", KUPAC2 + "/A001/1.0"), potvrdi(d));

		// all units (other tests of this package record missed sales for these customers in unit 9)
		radio(d, PzDialogPregledPropusteneProdaje.SVE_RJ);
		List<String> sve = potvrdi(d);
		List<String> ocekivano = List.of(KUPAC + "/A003/2.0", KUPAC2 + "/A001/1.0", KUPAC2 + "/A002/5.0");
		// retainAll drops rows of other tests but keeps the order, so the comparison still checks
		// that the three rows come sorted this way.
		sve.retainAll(ocekivano);
		assertEquals(ocekivano, sve);
		d.close();
	}
}
