package rs.evvinor.prodaja.usluge;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.function.Predicate;

import javax.persistence.EntityManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.junit.jupiter.api.AfterEach;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.prodaja.ProgramTest;

/** Helpers of the service-invoice tests: the tree leaves, the unit picker, the fields of the dialogs. */
abstract class UslugeTest extends ProgramTest
{
	/** Opens the leaf of the sales tree (selected, then Enter). */
	protected void otvoriList(String naziv)
	{
		JTree stablo = glavni.tree("stablo").target();
		int red = naEdt(() -> {
			for (int i = 0; i < stablo.getRowCount(); i++)
				stablo.expandRow(i);
			for (int i = 0; i < stablo.getRowCount(); i++)
				if (naziv.equals(stablo.getPathForRow(i).getLastPathComponent().toString()))
					return i;
			return -1;
		});
		// the tree's own Enter handling, without depending on which window has the focus
		javax.swing.SwingUtilities.invokeLater(() -> {
			stablo.setSelectionRow(red);
			stablo.dispatchEvent(new KeyEvent(stablo, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
		robot.waitForIdle();
	}

	/** The showing dialog that matches. */
	protected DialogFixture dijalog(Predicate<JDialog> uslov)
	{
		return WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class)
		{
			protected boolean isMatching(JDialog d)
			{
				return d.isShowing() && uslov.test(d);
			}
		}).withTimeout(20000).using(robot);
	}

	protected DialogFixture dijalog(Class<?> klasa)
	{
		return dijalog(d -> klasa.isInstance(d));
	}

	protected DialogFixture dijalogNaslova(String pocetak)
	{
		return dijalog(d -> d.getTitle() != null && d.getTitle().startsWith(pocetak));
	}

	/** Chooses the unit with the full name in the unit picker. */
	protected void izaberiRJ(String punNaziv)
	{
		izaberiUPickeru("Izbor radne jedinice", punNaziv);
	}

	protected void izaberiUPickeru(String naslov, String vrednost)
	{
		DialogFixture p = dijalogNaslova(naslov);
		javax.swing.JTable t = p.table("tabela").target();
		naEdt(() -> {
			for (int r = 0; r < t.getRowCount(); r++)
				for (int k = 0; k < t.getColumnCount(); k++)
					if (vrednost.equals(String.valueOf(t.getValueAt(r, k))))
					{
						t.setRowSelectionInterval(r, r);
						return null;
					}
			throw new AssertionError("nema reda " + vrednost);
		});
		pritisni(p.button("btnOk").target());
		cekaj(() -> !p.target().isShowing());
	}

	/** Closes the report window (the stand-in's plain window of the report's data); returns its title. */
	protected String zatvoriIzvestaj()
	{
		DialogFixture d = dijalog(x -> !(x instanceof rs.evvinor.swing.PzDialog) && naEdt(() -> dugme(x, "Zatvori")) != null);
		String naslov = d.target().getTitle();
		pritisni(naEdt(() -> dugme(d.target(), "Zatvori")));
		cekaj(() -> !d.target().isShowing());
		return naslov;
	}

	/** The message box showing now: checks its text holds the part and presses its button. */
	protected String potvrdiPoruku(String deo, String dugme)
	{
		DialogFixture d = dijalog(x -> nadji(x, JOptionPane.class) != null);
		JOptionPane op = nadji(d.target(), JOptionPane.class);
		String tekst = String.valueOf(op.getMessage());
		if (deo != null && !tekst.contains(deo))
			throw new AssertionError("poruka: " + tekst);
		pritisni(naEdt(() -> dugme(d.target(), dugme)));
		cekaj(() -> !d.target().isShowing());
		return tekst;
	}

	private static JButton dugme(Container c, String tekst)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof JButton && (tekst == null || tekst.equals(((JButton) k).getText())))
				return (JButton) k;
			if (k instanceof Container)
			{
				JButton b = dugme((Container) k, tekst);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Presses the button as a click does (its action runs on the event thread; a modal dialog it opens does not block the test). */
	protected void pritisni(javax.swing.AbstractButton b)
	{
		javax.swing.SwingUtilities.invokeLater(b::doClick);
		robot.waitForIdle();
	}

	protected static void cekaj(java.util.function.BooleanSupplier uslov)
	{
		org.assertj.swing.timing.Pause.pause(new org.assertj.swing.timing.Condition("uslov")
		{
			public boolean test()
			{
				return naEdt(() -> uslov.getAsBoolean());
			}
		}, 20000);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T nadji(Container c, Class<T> klasa)
	{
		for (Component k : c.getComponents())
		{
			if (klasa.isInstance(k))
				return (T) k;
			if (k instanceof Container)
			{
				T t = nadji((Container) k, klasa);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Clicks into the field, replaces its text and, when asked, presses Enter. */
	protected void upisi(JTextComponent f, String tekst, boolean enter)
	{
		// under Xvfb a click can be lost (or come before the dialog has settled): the keys would go
		// to the field that still has the focus, so click again until this one has it
		for (int i = 0; !naEdt(f::isFocusOwner); i++)
		{
			if (i == 10)
				throw new AssertionError("polje ne dobija fokus; fokus ima: " + naEdt(() -> {
					java.awt.KeyboardFocusManager m = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager();
					StringBuilder sb = new StringBuilder(String.valueOf(m.getFocusOwner()) + " u prozoru " + m.getFocusedWindow()
							+ "\n polje " + f + " na " + f.getLocationOnScreen() + " enabled " + f.isEnabled() + " mis " + java.awt.MouseInfo.getPointerInfo().getLocation());
					for (Window w : Window.getWindows())
						if (w.isShowing())
							sb.append("\n otvoren: ").append(w);
					return sb.toString();
				}));
			robot.click(f);
			robot.waitForIdle();
			if (!naEdt(f::isFocusOwner))
				org.assertj.swing.timing.Pause.pause(100);
		}
		naEdt(() -> {
			f.selectAll();
			return null;
		});
		robot.enterText(tekst);
		if (enter)
			robot.pressAndReleaseKeys(KeyEvent.VK_ENTER);
		robot.waitForIdle();
	}

	protected static <T> List<T> upit(String jpql, Class<T> klasa, Object... parametri)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			javax.persistence.TypedQuery<T> q = em.createQuery(jpql, klasa);
			for (int i = 0; i < parametri.length; i++)
				q.setParameter(i + 1, parametri[i]);
			return q.getResultList();
		} finally
		{
			em.close();
		}
	}

	/** Closes every window a failed test may have left open (the main window stays). */
	@AfterEach
	void zatvoriProzore(org.junit.jupiter.api.TestInfo info) throws Exception
	{
		if (System.getProperty("usluge.slika") != null)
		{
			java.awt.Rectangle r = new java.awt.Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize());
			javax.imageio.ImageIO.write(new java.awt.Robot().createScreenCapture(r), "png",
					new java.io.File("/tmp/usluge-" + info.getDisplayName().replaceAll("\\W", "") + ".png"));
		}
		naEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && !(w instanceof Frame))
					w.dispose();
			return null;
		});
	}
}
