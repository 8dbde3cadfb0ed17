package rs.evvinor.prodaja;

import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import javax.swing.JFrame;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.FrameFixture;
import org.jdesktop.application.Application;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntityManager;

/**
 * Starts the program once for all tests, as the README's start does: the stand-in host with the
 * sales module loaded through load() and initExtension(), on the database that .ci/run starts.
 */
public abstract class ProgramTest
{
	protected Robot robot;
	protected FrameFixture glavni;

	@BeforeEach
	void pokreniProgram() throws Exception
	{
		synchronized (ProgramTest.class)
		{
			if (PzApplication.getApplication() == null)
				Application.launch(PzApplication.class, new String[0]);
		}
		long kraj = System.currentTimeMillis() + 60000;
		while (!GuiActionRunner.execute(() -> PzApplication.getApplication() != null
			&& PzApplication.getApplication().getMainFrame().isShowing()))
		{
			if (System.currentTimeMillis() > kraj)
				throw new IllegalStateException("glavni prozor se nije otvorio");
			Thread.sleep(100);
		}
		robot = BasicRobot.robotWithCurrentAwtHierarchyWithoutScreenLock();
		robot.settings().delayBetweenEvents(20);
		glavni = new FrameFixture(robot, (Frame) app().getMainFrame());
	}

	/** A failed test must not leave a dialog open in front of the next one. */
	@AfterEach
	void ugasiRobota()
	{
		robot.cleanUpWithoutDisposingWindows();
		naEdt(() -> {
			for (Window w : Window.getWindows())
				if (w != glavniProzor() && w.isShowing())
					w.dispose();
			return null;
		});
	}

	protected static PzApplication app()
	{
		return PzApplication.getApplication();
	}

	protected static JFrame glavniProzor()
	{
		return app().getMainFrame();
	}

	protected static <T> T naEdt(Callable<T> c)
	{
		return GuiActionRunner.execute(c);
	}

	/** The named field of the object (declared in its class or a superclass), as the dialog holds it. */
	@SuppressWarnings("unchecked")
	protected static <T> T polje(Object o, String ime)
	{
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass())
			try
			{
				Field f = k.getDeclaredField(ime);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e)
			{
				// the superclass
			} catch (IllegalAccessException e)
			{
				throw new IllegalStateException(e);
			}
		throw new IllegalArgumentException(ime);
	}

	/** Runs native SQL (parameters ?1, ?2, ...) in a transaction of its own; the rows it changed. */
	protected static int sql(String upit, Object... parametri)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			Query q = em.createNativeQuery(upit);
			for (int i = 0; i < parametri.length; i++)
				q.setParameter(i + 1, parametri[i]);
			int n = q.executeUpdate();
			em.getTransaction().commit();
			em.getEntityManagerFactory().getCache().evictAll();
			return n;
		} finally
		{
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}

	/** The result of a JPQL SELECT (parameters ?1, ?2, ...); any other JPQL runs as an update and gives null. */
	@SuppressWarnings("unchecked")
	protected static <T> List<T> upit(String jpql, Object... parametri)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			Query q = em.createQuery(jpql);
			for (int i = 0; i < parametri.length; i++)
				q.setParameter(i + 1, parametri[i]);
			if (!jpql.trim().toUpperCase().startsWith("SELECT"))
			{
				em.getTransaction().begin();
				q.executeUpdate();
				em.getTransaction().commit();
				return null;
			}
			return new ArrayList<T>(q.getResultList());
		} finally
		{
			em.close();
		}
	}

	/** The header text of the report window showing now (the stand-in report lists the document's properties). */
	protected static String tekstIzvestaja()
	{
		long kraj = System.currentTimeMillis() + 20000;
		while (true)
		{
			String tekst = naEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w.getClass() == javax.swing.JDialog.class)
						for (java.awt.Component c : org.assertj.swing.core.BasicComponentFinder.finderWithCurrentAwtHierarchy()
								.findAll((java.awt.Container) w, c -> c instanceof javax.swing.JTextArea && c.isShowing()))
							return ((javax.swing.JTextArea) c).getText();
				return null;
			});
			if (tekst != null)
				return tekst;
			if (System.currentTimeMillis() > kraj)
				throw new IllegalStateException("izveštaj se nije otvorio");
			try
			{
				Thread.sleep(100);
			} catch (InterruptedException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	/** Fails unless the report's header lists each "property: value" (the value with any zero decimals). */
	protected static void proveriIzvestaj(String izvestaj, String... vrednosti)
	{
		for (String v : vrednosti)
			if (!izvestaj.matches("(?s).*\\n  " + java.util.regex.Pattern.quote(v) + "(\\.0+)?\\n.*"))
				throw new AssertionError(v + " nije u izveštaju:\n" + izvestaj);
	}
}
