/*
 * Sets up a 10 percent discount policy that ties article group 1301 (A001) to customer group 1302
 * (KUPAC), opens item entry for a new invoice and checks that typing A001 fills the first discount
 * with 10. The policy row and the RPM_TEKUCI_KOMITENT entry in the runtime store are removed at
 * the end.
 */
package rs.evvinor.prodaja.propusteno;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import javax.persistence.EntityManager;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JTextComponentFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UnosPodataka;
import rs.evvinor.prodaja.gui.util.PanelRabati;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.util.RabatnaPolitikaManager;

/** Item entry offers the discount of the customer's policies for the article. */
class RabatUStavciTest extends Osnova
{
	@Test
	void unosStavkeNudiRabatPolitike() throws Exception
	{
		RabatnaPolitikaTest.grupe();
		// Removes a row left by an earlier run that stopped before its cleanup, before inserting
		// again with the same fixed id 91301.
		sql("DELETE FROM rabatnapolitika WHERE opis = 'Politika stavke trinaest'");
		sql("INSERT INTO rabatnapolitika (idKomercijalnaPolitika, opis, procenat, tip, aktivna, idKondGrupaArtikli, idKondGrupaKomitenti) VALUES (91301, 'Politika stavke trinaest', 10, 1, 1, 1301, 1302)");
		// An invoice of unit 1 with no items.
		Faktura f = TransformacijaTest.dokument("FAKTURA", "1");

		// what the document editor (IzradaFaktureIzRJ) does before Insert: the customer's policies
		// loaded, the document and its item table in the session of the dialog that opens item entry
		EntityManager em = PzEntityManager.getEm();
		new RabatnaPolitikaManager().loadRabatnePolitikeZaKomitenta(null, em.find(Komitent.class, KUPAC));
		em.close();
		// The editor is created on the event thread; here it only carries the session parameters
		// for the item entry it opens.
		PzDialog urednik = naEdt(() -> new PzDialog(glavniProzor()));
		urednik.getSession().putParameter("faktura", f);
		urednik.getSession().putParameter("tabela", naEdt(() -> new PzTable(f.getArtikalfakturas(), Artikalfaktura.class)));
		urednik.getSession().putParameter("update", false);
		SwingUtilities.invokeLater(() -> urednik.showDialog(UnosPodataka.class));
		DialogFixture unos = dijalog(UnosPodataka.class);
		JTextComponentFixture sifra = new JTextComponentFixture(robot, (JTextField) polje(unos.target(), "tfSifraArtikla"));
		// Tab moves the focus off the code field before the discount is read.
		sifra.enterText("A001").pressAndReleaseKeys(KeyEvent.VK_TAB);
		PanelRabati rabati = polje(unos.target(), "pnlRabati");
		// 10.0 is the procenat of the policy inserted above.
		assertEquals(10.0, naEdt(() -> rabati.getValueForRabat(rabati.getRabati().get(0)).doubleValue()), 1e-9);
		// The same delete at the start covers a run that stopped at the assertion before reaching
		// this line.
		sql("DELETE FROM rabatnapolitika WHERE opis = 'Politika stavke trinaest'");
		app().getSession().getRuntimeStore().remove("RPM_TEKUCI_KOMITENT");
		unos.close();
		naEdt(() -> {
			urednik.dispose();
			return null;
		});
	}
}
