/*
 * Checks inside the running host that the sales module's tree root appears, and that removing and
 * reloading the module drops the root and brings it back. koreni reads the direct children of the
 * main-view tree's root as one string, for example "Prodaja;". It walks Swing models, so every
 * call to it goes through naEdt.
 */
package rs.evvinor.prodaja;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;

/** The start: the host window shows the sales tree from view.xml; unload() takes it away. */
class StartTest extends ProgramTest
{
	private static String koreni()
	{
		JTree stablo = ((MainViewWidget) app().getWorkbench().getWorkArea().getWidgetById(MainViewWidget.ID)).getStablo();
		DefaultMutableTreeNode koren = (DefaultMutableTreeNode) stablo.getModel().getRoot();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < koren.getChildCount(); i++)
			sb.append(koren.getChildAt(i)).append(';');
		return sb.toString();
	}

	@Test
	void prozorPokazujeStabloProdajeIUnloadGaUklanja()
	{
		glavni.requireVisible();
		assertNotNull(PzExtensionLoader.getInstance());
		assertNotNull(PzExtensionLoader.getLoggedUser());
		assertEquals("Prodaja;", naEdt(StartTest::koreni));
		glavni.tree("stablo").requireVisible();
		// More than three visible rows means the tree shows nodes below its top level, not just
		// the root's children.
		assertTrue(naEdt(() -> glavni.tree("stablo").target().getRowCount() > 3));

		naEdt(() -> {
			app().ukloniModul();
			return null;
		});
		// Only the absence of Prodaja is checked here, so any other roots the host keeps do not
		// matter.
		assertFalse(naEdt(StartTest::koreni).contains("Prodaja"));

		naEdt(() -> {
			app().ucitajModul();
			return null;
		});
		assertEquals("Prodaja;", naEdt(StartTest::koreni));
	}
}
