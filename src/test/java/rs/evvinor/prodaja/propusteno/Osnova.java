package rs.evvinor.prodaja.propusteno;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.List;
import java.util.function.Predicate;

import javax.persistence.EntityManager;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.prodaja.ProgramTest;

/** Own test data (customers 13001/13002) and the finding and closing of this windows. */
abstract class Osnova extends ProgramTest
{
	static final String KUPAC = "13001", KUPAC2 = "13002";

	@BeforeEach
	void podaci()
	{
		sql("INSERT IGNORE INTO komitent (sfrKomitent, naziv, punNaziv, tip, domaciKomitent, domacaValuta, novcaniLimit) VALUES (?1, ?2, ?2, 1, 1, 1, 1000000)",
			KUPAC, "Kupac trinaest");
		sql("INSERT IGNORE INTO komitent (sfrKomitent, naziv, punNaziv, tip, domaciKomitent, domacaValuta, novcaniLimit) VALUES (?1, ?2, ?2, 1, 1, 1, 1000000)",
			KUPAC2, "Kupac cetrnaest");
	}

	/** Closes what a failed test left open (modal dialogs and message panes included). */
	@AfterEach
	void zatvoriProzore()
	{
		naEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && !(w instanceof Frame))
					w.dispose();
			return null;
		});
	}

	static int sql(String upit, Object... p)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			javax.persistence.Query q = em.createNativeQuery(upit);
			for (int i = 0; i < p.length; i++)
				q.setParameter(i + 1, p[i]);
			int n = q.executeUpdate();
			em.getTransaction().commit();
			return n;
		} finally
		{
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}

	@SuppressWarnings("unchecked")
	static List<Object[]> redovi(String upit, Object... p)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			javax.persistence.Query q = em.createNativeQuery(upit);
			for (int i = 0; i < p.length; i++)
				q.setParameter(i + 1, p[i]);
			return q.getResultList();
		} finally
		{
			em.close();
		}
	}

	/** The showing dialog that the test names, within 20 seconds. */
	DialogFixture dijalog(String opis, Predicate<Dialog> uslov)
	{
		DialogFixture d = WindowFinder.findDialog(new GenericTypeMatcher<Dialog>(Dialog.class)
		{
			protected boolean isMatching(Dialog d)
			{
				return d.isShowing() && uslov.test(d);
			}

			@Override
			public String toString()
			{
				return opis;
			}
		}).withTimeout(20000).using(robot);
		robot.waitForIdle();
		return d;
	}

	DialogFixture dijalog(Class<?> klasa)
	{
		return dijalog(klasa.getSimpleName(), d -> klasa.isInstance(d));
	}

	DialogFixture dijalogNaslova(String naslov)
	{
		return dijalog(naslov, d -> d.getTitle() != null && d.getTitle().startsWith(naslov));
	}

	/** The message pane that shows now: its text is returned and the pane is closed. */
	String poruka()
	{
		DialogFixture d = dijalog("poruka", p -> p instanceof JDialog && ((JDialog) p).getContentPane().getComponentCount() > 0
			&& ((JDialog) p).getContentPane().getComponent(0) instanceof JOptionPane);
		JOptionPane op = (JOptionPane) ((JDialog) d.target()).getContentPane().getComponent(0);
		String tekst = String.valueOf(op.getMessage());
		new JOptionPaneFixture(robot, op).okButton().click();
		return tekst;
	}

	/** Answers the message pane that shows now with the button of that text. */
	void odgovori(String dugme)
	{
		DialogFixture d = dijalog("pitanje", p -> p instanceof JDialog && ((JDialog) p).getContentPane().getComponentCount() > 0
			&& ((JDialog) p).getContentPane().getComponent(0) instanceof JOptionPane);
		new JOptionPaneFixture(robot, (JOptionPane) ((JDialog) d.target()).getContentPane().getComponent(0)).buttonWithText(dugme).click();
	}

	/** Without a window manager the focus does not come back after a modal window closed. */
	void aktiviraj(DialogFixture d)
	{
		naEdt(() -> {
			d.target().toFront();
			d.target().requestFocus();
			return null;
		});
		robot.waitForIdle();
	}

	/** A private field of a dialog (its unnamed input fields). */
	static <T> T polje(Object o, String ime)
	{
		try
		{
			java.lang.reflect.Field f = o.getClass().getDeclaredField(ime);
			f.setAccessible(true);
			@SuppressWarnings("unchecked")
			T t = (T) f.get(o);
			return t;
		} catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Double click on a leaf of the sales tree. */
	void otvoriList(String naziv)
	{
		glavni.tree("stablo").doubleClickPath("Moduli/Prodaja/Izrada dokumenata/" + naziv);
	}
}
