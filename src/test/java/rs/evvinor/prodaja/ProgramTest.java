package rs.evvinor.prodaja;

import java.awt.Frame;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JFrame;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.FrameFixture;
import org.jdesktop.application.Application;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import rs.evvinor.core.PzApplication;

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
}
