package rs.evvinor.prodaja.arhiva;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;

import rs.evvinor.db.PzDokument;
import rs.evvinor.prodaja.ProgramTest;
import rs.evvinor.prodaja.gui.PzDialogFaktureArhiva;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.sifarnici.gui.PzDialogRJ;

/**
 * Drives the archive's dialogs as a user does: a leaf of the tree is opened with Enter, pickers
 * and message boxes are answered, and every window a test opened is closed after it.
 */
abstract class ArhivaOsnova extends ProgramTest
{
	@AfterEach
	void zatvoriProzore() throws Exception
	{
		for (int i = 0; i < 5; i++)
		{
			boolean bilo = naEdt(() -> {
				boolean b = false;
				for (Window w : Window.getWindows())
					if (w != glavniProzor() && w.isShowing())
					{
						w.dispose();
						b = true;
					}
				return b;
			});
			if (!bilo)
				break;
			Thread.sleep(200);
		}
	}

	/** Selects the leaf Prodaja/grupa/list in the tree and presses Enter on it (without waiting). */
	void otvoriList(String grupa, String list)
	{
		JTree stablo = glavni.tree("stablo").target();
		SwingUtilities.invokeLater(() -> {
			DefaultMutableTreeNode koren = (DefaultMutableTreeNode) stablo.getModel().getRoot();
			DefaultMutableTreeNode n = cvor(cvor(cvor(koren, "Prodaja"), grupa), list);
			stablo.setSelectionPath(new TreePath(n.getPath()));
			stablo.dispatchEvent(new KeyEvent(stablo, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
	}

	private static DefaultMutableTreeNode cvor(DefaultMutableTreeNode n, String naziv)
	{
		for (int i = 0; i < n.getChildCount(); i++)
			if (n.getChildAt(i).toString().equals(naziv))
				return (DefaultMutableTreeNode) n.getChildAt(i);
		throw new IllegalArgumentException(naziv);
	}

	/** The newest showing window that meets the test, waited for up to 15 s. */
	<T extends Window> T cekaj(Class<T> klasa, Predicate<T> uslov) throws Exception
	{
		long kraj = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < kraj)
		{
			T w = naEdt(() -> {
				T nadjen = null;
				for (Window x : Window.getWindows())
					if (klasa.isInstance(x) && x.isShowing() && uslov.test(klasa.cast(x)))
						nadjen = klasa.cast(x);
				return nadjen;
			});
			if (w != null)
			{
				Thread.sleep(150);
				return w;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("nije se otvorio prozor " + klasa.getSimpleName() + "; otvoreno: " + otvoreno());
	}

	<T extends Window> T cekaj(Class<T> klasa) throws Exception
	{
		return cekaj(klasa, w -> true);
	}

	/** A showing dialog whose title contains the text. */
	Dialog dijalog(String naslov) throws Exception
	{
		return cekaj(Dialog.class, d -> d.getTitle() != null && d.getTitle().contains(naslov));
	}

	/** Picks the unit with the name in the open unit picker. */
	void izaberiRJ(String naziv) throws Exception
	{
		PzDialogRJ d = cekaj(PzDialogRJ.class);
		JTable t = (JTable) nadji(d, c -> c instanceof JTable && "tabela".equals(c.getName()));
		naEdt(() -> {
			for (int r = 0; r < t.getRowCount(); r++)
				for (int k = 0; k < t.getColumnCount(); k++)
					if (naziv.equals(String.valueOf(t.getValueAt(r, k))))
						t.setRowSelectionInterval(r, r);
			return null;
		});
		klik((AbstractButton) nadji(d, c -> "btnOk".equals(c.getName())));
	}

	/** Answers the open message or question box with the button text (null: the first one) and returns its message. */
	String odgovori(String dugme) throws Exception
	{
		Dialog d = cekaj(Dialog.class, x -> nadjiIli(x, c -> c instanceof JOptionPane) != null);
		JOptionPane p = (JOptionPane) nadji(d, c -> c instanceof JOptionPane);
		return naEdt(() -> {
			String poruka = String.valueOf(p.getMessage());
			Object izbor = JOptionPane.OK_OPTION;
			if (p.getOptions() != null)
			{
				izbor = p.getOptions()[0];
				for (Object o : p.getOptions())
					if (o.equals(dugme))
						izbor = o;
			}
			p.setValue(izbor);
			return poruka;
		});
	}

	/** Closes the open report window (a dialog with a "Zatvori" button) and returns its title. */
	String zatvoriIzvestaj() throws Exception
	{
		Dialog d = cekaj(Dialog.class, x -> nadjiIli(x, c -> c instanceof AbstractButton && "Zatvori".equals(((AbstractButton) c).getText())) != null);
		String naslov = d.getTitle();
		klik((AbstractButton) nadji(d, c -> c instanceof AbstractButton && "Zatvori".equals(((AbstractButton) c).getText())));
		return naslov;
	}

	/** Clicks the button on the event thread without waiting for a modal dialog it opens. */
	void klik(AbstractButton b)
	{
		SwingUtilities.invokeLater(b::doClick);
	}

	static Component nadji(Container c, Predicate<Component> uslov)
	{
		Component n = nadjiIli(c, uslov);
		if (n == null)
			throw new AssertionError("nema komponente");
		return n;
	}

	static Component nadjiIli(Container c, Predicate<Component> uslov)
	{
		for (Component k : c.getComponents())
		{
			if (uslov.test(k))
				return k;
			if (k instanceof Container)
			{
				Component n = nadjiIli((Container) k, uslov);
				if (n != null)
					return n;
			}
		}
		return null;
	}

	/** Waits until the condition holds (read on the event thread), up to 15 s. */
	void cekajDa(java.util.concurrent.Callable<Boolean> uslov) throws Exception
	{
		long kraj = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < kraj)
		{
			if (Boolean.TRUE.equals(naEdt(uslov)))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("uslov nije ispunjen; otvoreno: " + otvoreno());
	}

	/** Opens the archive leaf, picks the unit and returns the archive dialog. */
	PzDialogFaktureArhiva otvoriArhivu(String list, String rj) throws Exception
	{
		otvoriList("Arhiva dokumenata", list);
		if (rj != null)
			izaberiRJ(rj);
		return cekaj(PzDialogFaktureArhiva.class);
	}

	/** Sets the archive's period to the one day. */
	void period(PzDialogFaktureArhiva a, Date d)
	{
		naEdt(() -> {
			((PzDateField) polje(a, "datumOD")).setVal(d);
			((PzDateField) polje(a, "datumDO")).setVal(d);
			return null;
		});
	}

	/**
	 * Searches with the number ("" for any) through the button (or the toolbar icon named) and
	 * returns the count shown when the search is done.
	 */
	String trazi(PzDialogFaktureArhiva a, String broj, String ikona) throws Exception
	{
		JLabel brDok = polje(a, "brDok");
		naEdt(() -> {
			((PzTextField) polje(a, "oznDokument")).setText(broj);
			brDok.setText("?");
			return null;
		});
		klik(ikona == null ? (AbstractButton) polje(a, "btnTrazi") : (AbstractButton) polje(a, ikona));
		cekajDa(() -> !brDok.getText().equals("?") && ((JScrollPane) polje(a, "scrollPane")).isVisible());
		return naEdt(brDok::getText);
	}

	/** Opens the archive, finds the document by its number and selects its row. */
	PzDialogFaktureArhiva nadjiUArhivi(String list, String rj, PzDokument d) throws Exception
	{
		PzDialogFaktureArhiva a = otvoriArhivu(list, rj);
		trazi(a, d.getOznDokumenta(), null);
		izaberiRed(a, d);
		return a;
	}

	/** Selects the row of the document in the archive's list; false when it is not listed. */
	boolean izaberiRed(PzDialogFaktureArhiva a, PzDokument d)
	{
		JTable t = polje(a, "table");
		int kol = polje(a, "idDokColumnIndex");
		return naEdt(() -> {
			for (int r = 0; r < t.getRowCount(); r++)
				if (d.getIdDok().equals(t.getModel().getValueAt(t.convertRowIndexToModel(r), kol)))
				{
					t.setRowSelectionInterval(r, r);
					return true;
				}
			return false;
		});
	}

	/** The titles of the showing windows and the messages of their message boxes. */
	static String otvoreno()
	{
		return naEdt(() -> {
			StringBuilder sb = new StringBuilder();
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Dialog)
				{
					sb.append('[').append(((Dialog) w).getTitle());
					Component p = nadjiIli(w, c -> c instanceof JOptionPane);
					if (p != null)
						sb.append(": ").append(((JOptionPane) p).getMessage());
					sb.append(']');
				}
			return sb.toString();
		});
	}

	/** The messages of the showing message boxes ("" when none shows). */
	static String poruke()
	{
		return naEdt(() -> {
			StringBuilder sb = new StringBuilder();
			for (Window w : Window.getWindows())
				if (w.isShowing() && nadjiIli(w, c -> c instanceof JOptionPane) != null)
					sb.append(((JOptionPane) nadjiIli(w, c -> c instanceof JOptionPane)).getMessage());
			return sb.toString();
		});
	}
}
