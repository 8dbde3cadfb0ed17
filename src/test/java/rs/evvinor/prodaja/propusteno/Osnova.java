package rs.evvinor.prodaja.propusteno;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.List;
import java.util.function.Predicate;

import javax.persistence.EntityManager;
import javax.swing.JButton;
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

/** Own test data (customers 13001/13002) and the finding and closing of this package's windows. */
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
			// without a window manager the focus is given back to the main window by hand
			glavniProzor().toFront();
			glavniProzor().requestFocus();
			return null;
		});
		robot.waitForIdle();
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
		aktiviraj(d);
		return d;
	}

	/**
	 * Presses the button as a click does (doClick, later on the event thread, since it may open a
	 * modal window): without a window manager a mouse click may land before the window is placed.
	 */
	void klik(javax.swing.AbstractButton b)
	{
		robot.waitForIdle();
		javax.swing.SwingUtilities.invokeLater(b::doClick);
		robot.waitForIdle();
	}

	/** The picker's filter text (set directly: typing needs the focus, which Xvfb gives late). */
	void filtriraj(DialogFixture picker, String tekst)
	{
		javax.swing.text.JTextComponent f = picker.textBox("filter").target();
		naEdt(() -> {
			f.setText(tekst);
			return null;
		});
		robot.waitForIdle();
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
		klik(new JOptionPaneFixture(robot, op).okButton().target());
		return tekst;
	}

	/** Answers the message pane that shows now with the button of that text. */
	void odgovori(String dugme)
	{
		DialogFixture d = dijalog("pitanje", p -> p instanceof JDialog && ((JDialog) p).getContentPane().getComponentCount() > 0
			&& ((JDialog) p).getContentPane().getComponent(0) instanceof JOptionPane);
		klik(new JOptionPaneFixture(robot, (JOptionPane) ((JDialog) d.target()).getContentPane().getComponent(0)).buttonWithText(dugme).target());
	}

	/** Without a window manager the focus does not come back after a modal window closed. */
	void aktiviraj(DialogFixture d)
	{
		long kraj = System.currentTimeMillis() + 3000;
		do
		{
			naEdt(() -> {
				d.target().toFront();
				d.target().requestFocus();
				return null;
			});
			robot.waitForIdle();
		} while (!naEdt(() -> d.target().isFocused()) && System.currentTimeMillis() < kraj);
	}

	/** Waits up to 20 seconds for what an action finishes after its modal window closed. */
	void cekaj(java.util.function.BooleanSupplier uslov)
	{
		long kraj = System.currentTimeMillis() + 20000;
		while (!uslov.getAsBoolean() && System.currentTimeMillis() < kraj)
			robot.waitForIdle();
	}

	/** Double click on a leaf of the sales tree. */
	void otvoriList(String naziv)
	{
		glavni.tree("stablo").doubleClickPath("Moduli/Prodaja/Izrada dokumenata/" + naziv);
	}

	/** A showing button by its text. */
	static class Dugme extends GenericTypeMatcher<JButton>
	{
		private final String tekst;

		Dugme(String tekst)
		{
			super(JButton.class);
			this.tekst = tekst;
		}

		protected boolean isMatching(JButton b)
		{
			return b.isShowing() && tekst.equals(b.getText());
		}
	}
}
