/*
 * Drives the settings dialog of the running program through its menu item. Each test opens a tab
 * by its title, presses radio buttons and OK on the event thread, and reads the stored parameters
 * from the database. It then reopens the dialog to check that the stored choice is shown selected
 * again. The helpers run in the order otvori, then dugme, then pritisni, and parametar opens and
 * closes an EntityManager of its own for every read.
 */
package rs.evvinor.prodaja;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;

import javax.persistence.EntityManager;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.fixture.DialogFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.swing.PzRadioGroup;

/** The module's settings tabs: their values are stored on OK and shown again on reopening. */
class PodesavanjaTest extends ProgramTest
{
	private DialogFixture otvori(String tab)
	{
		JMenuItem meni = glavni.menuItem("menuPodesavanja").target();
		// The click is queued rather than run and waited for, so the test thread goes straight on
		// to glavni.dialog, which waits for the dialog named podesavanja to show.
		SwingUtilities.invokeLater(meni::doClick);
		DialogFixture d = glavni.dialog("podesavanja");
		d.requireVisible();
		JTabbedPane tabovi = d.tabbedPane("tabovi").target();
		naEdt(() -> {
			tabovi.setSelectedIndex(tabovi.indexOfTab(tab));
			return null;
		});
		// Waits until the selected tab's components are showing, because dugme matches only
		// buttons that are showing, which also limits it to the selected tab.
		robot.waitForIdle();
		return d;
	}

	/** The radio button with the text in the n-th radio group of the tab, n from 0. */
	private JRadioButton dugme(DialogFixture d, int grupa, String tekst)
	{
		return d.robot().finder().find(d.target(), new GenericTypeMatcher<JRadioButton>(JRadioButton.class)
		{
			protected boolean isMatching(JRadioButton b)
			{
				Container c = b.getParent();
				// Climbs from the button to the nearest enclosing PzRadioGroup; c stays null for a
				// button outside any group.
				while (c != null && !(c instanceof PzRadioGroup))
					c = c.getParent();
				// The group's position among its parent's children must equal grupa, so grupa 1
				// picks the group that is child 1 of that parent, and the text tells "Da" from
				// "Ne" inside it.
				return b.isShowing() && c != null && tekst.equals(b.getText())
					&& c.getParent().getComponent(grupa) == c;
			}
		});
	}

	/** Presses the button on the event thread: Xvfb, with no window manager, may lose a click. */
	private void pritisni(javax.swing.AbstractButton b)
	{
		naEdt(() -> {
			b.doClick();
			return null;
		});
		robot.waitForIdle();
	}

	private static String parametar(String ime)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			return PzParameter.getParameterValue(ime, "-", em);
		} finally
		{
			// The EntityManager is closed in finally, so a failing lookup does not leave it open.
			em.close();
		}
	}

	@Test
	void oznakeIzlaznihDokumenataSeCuvaju()
	{
		DialogFixture d = otvori("Oznake izlaznih dokumenata");
		// Group 0 is set to Ne and group 1 to Da, so the two stored flags must differ, which shows
		// that each group writes its own parameter.
		pritisni(dugme(d, 0, "Ne"));
		pritisni(dugme(d, 1, "Da"));
		pritisni(d.button("btnOk").target());
		assertEquals("false", parametar("BRF_AUTOMATSKI"));
		assertEquals("true", parametar("BRO_AUTOMATSKI"));

		d = otvori("Oznake izlaznih dokumenata");
		assertTrue(dugme(d, 0, "Ne").isSelected());
		assertTrue(dugme(d, 1, "Da").isSelected());
		// Flipping group 0 back checks that a second OK overwrites a value stored before, not only
		// an empty one.
		pritisni(dugme(d, 0, "Da"));
		pritisni(d.button("btnOk").target());
		assertEquals("true", parametar("BRF_AUTOMATSKI"));
	}

	@Test
	void prodajaCuvaProveruCeneFormuIMaksimalniRabat()
	{
		DialogFixture d = otvori("Prodaja");
		// the first group added is the price check, the second the text form
		pritisni(dugme(d, 0, "Ne"));
		pritisni(dugme(d, 1, "Da"));
		// Only one JTextField is showing on this tab; the lookup fails if none or more than one
		// matches.
		javax.swing.text.JTextComponent rabat = d.textBox(new GenericTypeMatcher<javax.swing.JTextField>(javax.swing.JTextField.class)
		{
			protected boolean isMatching(javax.swing.JTextField t)
			{
				return t.isShowing();
			}
		}).target();
		// setText runs on the event thread because the field is a Swing component.
		naEdt(() -> {
			rabat.setText("15");
			return null;
		});
		pritisni(d.button("btnOk").target());
		// The price check is stored as "ne"/"da", while the form flag is stored as "false"/"true".
		assertEquals("ne", parametar("DEFAULT_PROVERA_CENE"));
		assertEquals("true", parametar("ENABLE_FAKTURA_UI"));
		assertEquals("15", parametar("MAKSIMALNI_RABAT"));

		d = otvori("Prodaja");
		assertTrue(dugme(d, 0, "Ne").isSelected());
		assertTrue(dugme(d, 1, "Da").isSelected());
		pritisni(dugme(d, 0, "Da"));
		pritisni(dugme(d, 1, "Ne"));
		pritisni(d.button("btnOk").target());
		assertEquals("da", parametar("DEFAULT_PROVERA_CENE"));
		assertEquals("false", parametar("ENABLE_FAKTURA_UI"));
	}
}
