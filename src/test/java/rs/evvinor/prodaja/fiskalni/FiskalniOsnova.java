package rs.evvinor.prodaja.fiskalni;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.fixture.JTextComponentFixture;
import org.junit.jupiter.api.AfterEach;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.prodaja.ProgramTest;

/** Helpers of the fiscal report tests: tree leaves, the unit picker, fields of the module's dialogs, stock. */
abstract class FiskalniOsnova extends ProgramTest
{
	/** Opens the tree leaf with this text as a double click does. */
	protected void otvoriList(String naziv)
	{
		JTree stablo = glavni.tree("stablo").target();
		int red = naEdt(() -> {
			for (int i = 0; i < stablo.getRowCount(); i++)
				if (stablo.getPathForRow(i).getLastPathComponent().toString().equals(naziv))
					return i;
			return -1;
		});
		assertTrue(red >= 0, naziv);
		glavni.tree("stablo").doubleClickRow(red);
	}

	/** Chooses in the open unit picker the unit whose row holds this text. */
	protected void izaberiRJ(String tekst)
	{
		DialogFixture p = WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class)
		{
			protected boolean isMatching(JDialog d)
			{
				return d.isShowing() && "Izbor radne jedinice".equals(d.getTitle());
			}
		}).withTimeout(10000).using(robot);
		p.textBox("filter").enterText(tekst).pressAndReleaseKeys(KeyEvent.VK_ENTER);
	}

	/** The showing dialog of this class. */
	protected <T extends Dialog> DialogFixture dijalog(Class<T> klasa)
	{
		return WindowFinder.findDialog(new GenericTypeMatcher<T>(klasa)
		{
			protected boolean isMatching(T d)
			{
				return d.isShowing();
			}
		}).withTimeout(10000).using(robot);
	}

	/** A field of the object, by its name in the class. */
	@SuppressWarnings("unchecked")
	protected static <T> T polje(Object o, String ime)
	{
		try
		{
			for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (f.getName().equals(ime))
					{
						f.setAccessible(true);
						return (T) f.get(o);
					}
		} catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
		throw new IllegalArgumentException(ime);
	}

	/** Types the text into the dialog's field of that name (old text replaced) and presses the keys. */
	protected JTextComponentFixture upisi(DialogFixture d, String ime, String tekst, int... tasteri)
	{
		JTextComponentFixture f = new JTextComponentFixture(robot, (JTextComponent) polje(d.target(), ime));
		f.focus();
		f.deleteText();
		f.enterText(tekst);
		if (tasteri.length > 0)
			f.pressAndReleaseKeys(tasteri);
		return f;
	}

	/** Clicks the dialog's button of that name without waiting (it may open a modal window). */
	protected void klikni(DialogFixture d, String ime)
	{
		AbstractButton b = polje(d.target(), ime);
		SwingUtilities.invokeLater(b::doClick);
		robot.waitForIdle();
	}

	/** The showing message or question pane; its text must hold the given part. */
	protected JOptionPaneFixture poruka(String deo)
	{
		JOptionPaneFixture p = org.assertj.swing.finder.JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot);
		p.requireMessage(java.util.regex.Pattern.compile("(?s).*" + java.util.regex.Pattern.quote(deo) + ".*"));
		return p;
	}

	protected static <T> T uBazi(Function<EntityManager, T> upit)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			return upit.apply(em);
		} finally
		{
			em.close();
		}
	}

	/** Quantity, kumUlaza and kumIzlaza of the article in unit 1/rj. */
	protected static double[] stanje(String sifra, String rj)
	{
		return uBazi(em -> {
			Stanje s = em.find(Stanje.class, new StanjePK(sifra, "1", rj));
			return new double[] { s.getKolicina(), s.getKumUlaza(), s.getKumIzlaza(), s.getAlocKolicina() };
		});
	}

	/** Closes every window left open by a failed test, so the next test starts clean. */
	@AfterEach
	void zatvoriOstalo()
	{
		naEdt(() -> {
			for (Window w : Window.getWindows())
				if (w != glavniProzor() && w.isShowing())
					w.dispose();
			return null;
		});
	}

	/** Scratch: a screenshot of the screen. */
	static void slika(String ime)
	{
		try
		{
			java.awt.Rectangle r = new java.awt.Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize());
			javax.imageio.ImageIO.write(new java.awt.Robot().createScreenCapture(r), "png", new java.io.File("/tmp/i11_" + ime + ".png"));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
