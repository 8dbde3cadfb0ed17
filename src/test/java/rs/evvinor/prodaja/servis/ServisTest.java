package rs.evvinor.prodaja.servis;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;

import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.prodaja.ProgramTest;
import rs.evvinor.swing.PzButton;

/** Helpers of this package's tests: the tree leaf, the windows the tests open and the database. */
abstract class ServisTest extends ProgramTest
{
	/** Opens the leaf of the sales tree as the user does: selects it and presses Enter. */
	protected void otvoriList(String naziv)
	{
		JTree stablo = ((MainViewWidget) app().getWorkbench().getWorkArea().getWidgetById(MainViewWidget.ID)).getStablo();
		java.awt.Rectangle r = naEdt(() -> {
			for (int i = 0; i < stablo.getRowCount(); i++)
			{
				TreePath p = stablo.getPathForRow(i);
				if (naziv.equals(((DefaultMutableTreeNode) p.getLastPathComponent()).toString()))
					return stablo.getRowBounds(i);
			}
			throw new IllegalStateException("nema lista " + naziv);
		});
		robot.click(stablo, new java.awt.Point(r.x + 5, r.y + r.height / 2));
		robot.pressAndReleaseKey(KeyEvent.VK_ENTER);
	}

	/** The showing dialog whose title starts with the text; waits for it up to 20 s. */
	protected JDialog dijalog(String naslov)
	{
		return dijalog(naslov, false);
	}

	/** The showing dialog with exactly this title (tacno) or one starting with it. */
	protected JDialog dijalog(String naslov, boolean tacno)
	{
		return cekaj(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle() != null
					&& (tacno ? ((JDialog) w).getTitle().equals(naslov) : ((JDialog) w).getTitle().startsWith(naslov)))
					return (JDialog) w;
			return null;
		}, "dijalog " + naslov);
	}

	/** Picks the first row of the picker whose title starts with the text, narrowed by the filter. */
	protected void izaberi(String naslov, String filter)
	{
		JDialog d = dijalog(naslov);
		JTextField f = (JTextField) komponenta(d, c -> "filter".equals(c.getName()));
		robot.click(f);
		robot.enterText(filter);
		robot.pressAndReleaseKey(KeyEvent.VK_ENTER);
		cekaj(() -> d.isShowing() ? null : d, "zatvaranje " + naslov);
	}

	/** Answers the open question (an option pane with Da/Ne) with the given button. */
	protected void odgovori(String naslov, String dugme)
	{
		JDialog d = dijalog(naslov, true);
		pritisni(komponenta(d, c -> c instanceof AbstractButton && dugme.equals(((AbstractButton) c).getText())));
		cekaj(() -> d.isShowing() ? null : d, "zatvaranje " + naslov);
	}

	/** The text of the message in the showing dialog, then the dialog is closed with its button. */
	protected String poruka(String naslov)
	{
		JDialog d = dijalog(naslov);
		String tekst = naEdt(() -> {
			StringBuilder sb = new StringBuilder();
			for (Component c : sve(d))
				if (c instanceof javax.swing.JLabel && ((javax.swing.JLabel) c).getText() != null)
					sb.append(((javax.swing.JLabel) c).getText()).append(' ');
			return sb.toString();
		});
		pritisni(komponenta(d, c -> c instanceof AbstractButton && c.isShowing()));
		cekaj(() -> d.isShowing() ? null : d, "zatvaranje " + naslov);
		return tekst;
	}

	/** Closes the report window of the dialog (modal) with its button. */
	protected void zatvoriIzvestaj(String naslov)
	{
		JDialog d = cekaj(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().startsWith(naslov)
					&& !((JDialog) w).isUndecorated() && zatvori((JDialog) w) != null)
					return (JDialog) w;
			return null;
		}, "izveštaj " + naslov);
		pritisni(zatvori(d));
		cekaj(() -> d.isShowing() ? null : d, "zatvaranje izveštaja");
	}

	private static Component zatvori(JDialog d)
	{
		for (Component c : sve(d.getContentPane()))
			if (c instanceof AbstractButton && "Zatvori".equals(((AbstractButton) c).getText()))
				return c;
		return null;
	}

	/** Clicks the dialog's button with the action command. */
	protected void klik(Container d, String komanda)
	{
		pritisni(komponenta(d, c -> c instanceof PzButton && c.isShowing() && komanda.equals(((PzButton) c).getActionCommand())));
	}

	/** Moves the focus to the button (the field left runs its verifier) and presses space. */
	protected void pritisni(Component dugme)
	{
		robot.focusAndWaitForFocusGain(dugme);
		robot.pressAndReleaseKey(KeyEvent.VK_SPACE);
		robot.waitForIdle();
	}

	/** Clicks the dialog's button later, for buttons whose action opens a modal window. */
	protected void klikKasnije(Container d, String komanda)
	{
		PzButton b = (PzButton) komponenta(d, c -> c instanceof PzButton && c.isShowing() && komanda.equals(((PzButton) c).getActionCommand()));
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Types the text into the field (replacing its text) and presses the key (0: none). */
	protected void upisi(JTextComponent polje, String tekst, int taster)
	{
		robot.click(polje);
		robot.focusAndWaitForFocusGain(polje);
		naEdt(() -> {
			polje.selectAll();
			return null;
		});
		robot.enterText(tekst);
		if (taster != 0)
			robot.pressAndReleaseKey(taster);
		robot.waitForIdle();
	}

	protected static List<Component> sve(Container c)
	{
		List<Component> l = new ArrayList<Component>();
		for (Component k : c.getComponents())
		{
			l.add(k);
			if (k instanceof Container)
				l.addAll(sve((Container) k));
		}
		return l;
	}

	protected static Component komponenta(Container c, Predicate<Component> uslov)
	{
		return naEdt(() -> {
			for (Component k : sve(c))
				if (uslov.test(k))
					return k;
			throw new IllegalStateException("nema komponente u " + c.getName());
		});
	}

	protected interface Upit<T>
	{
		T izvrsi(EntityManager em) throws Exception;
	}

	/** Runs the work in its own EntityManager and transaction. */
	protected static <T> T baza(Upit<T> u)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			T t = u.izvrsi(em);
			em.getTransaction().commit();
			return t;
		} catch (Exception e)
		{
			throw new IllegalStateException(e);
		} finally
		{
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}

	/** A domestic legal customer of these tests (1090) with a credit limit of 5 000 000. */
	protected static String kupac()
	{
		baza(em -> em.createNativeQuery("INSERT IGNORE INTO komitent (sfrKomitent, naziv, punNaziv, tip, domaciKomitent, domacaValuta, "
			+ "novcaniLimit, adresa, grad, matBroj, pib, email) VALUES (?1, ?2, ?2, 1, 1, 1, 5000000, 'Servisna 1', 'Novi Sad', '11112222', '111122223', '')")
			.setParameter(1, "1090").setParameter(2, "Servis kupac d.o.o.").executeUpdate());
		return "1090";
	}

	protected interface Uslov<T>
	{
		T proveri() throws Exception;
	}

	protected static <T> T cekaj(Uslov<T> u, String sta)
	{
		long kraj = System.currentTimeMillis() + 20000;
		while (true)
		{
			T t = naEdt(() -> u.proveri());
			if (t != null)
				return t;
			if (System.currentTimeMillis() > kraj)
			{
				slika(sta);
				throw new AssertionError("nije dočekano: " + sta);
			}
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	/** A screenshot under /tmp, to see what stopped a test. */
	protected static void slika(String ime)
	{
		try
		{
			java.awt.Rectangle r = new java.awt.Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize());
			javax.imageio.ImageIO.write(new java.awt.Robot().createScreenCapture(r), "png",
				new java.io.File("/tmp/servis-" + ime.replaceAll("\\W", "_") + ".png"));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Closes every dialog a failed test may have left open (question panes, reports, the dialog). */
	@AfterEach
	void zatvoriOstalo()
	{
		for (int i = 0; i < 10; i++)
		{
			boolean ima = naEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
					{
						w.dispose();
						return true;
					}
				return false;
			});
			if (!ima)
				return;
		}
	}
}
