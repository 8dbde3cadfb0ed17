package rs.evvinor.prodaja.fiskalni;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.matcher.JButtonMatcher;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.fixture.JTextComponentFixture;
import org.junit.jupiter.api.AfterEach;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.FiskalniIzvestaj;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.Tarifnagrupa;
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
		// a slow double click may count as two single ones: then it is given again
		for (int i = 0; i < 3 && !naEdt(FiskalniOsnova::biraSeRJ); i++)
		{
			glavni.tree("stablo").doubleClickRow(red);
			for (int j = 0; j < 30 && !naEdt(FiskalniOsnova::biraSeRJ); j++)
				org.assertj.swing.timing.Pause.pause(100);
		}
	}

	private static boolean biraSeRJ()
	{
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && "Izbor radne jedinice".equals(((JDialog) w).getTitle()))
				return true;
		return false;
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

	/** Types the text into the dialog's field of that name (old text replaced) and presses the keys. */
	protected JTextComponentFixture upisi(DialogFixture d, String ime, String tekst, int... tasteri)
	{
		JTextComponent c = polje(d.target(), ime);
		// without a window manager a window does not take the focus back after a message closes
		JTextComponentFixture f = new JTextComponentFixture(robot, c);
		for (int i = 0; i < 20 && !naEdt(c::isFocusOwner); i++)
		{
			naEdt(() -> {
				Window w = SwingUtilities.getWindowAncestor(c);
				w.toFront();
				w.requestFocus();
				return c.requestFocusInWindow();
			});
			f.click();
			robot.waitForIdle();
		}
		if (!naEdt(c::isFocusOwner))
		{
			// a message whose owner is not showing (the dialog that opened this one) leaves no
			// window to take the focus back without a window manager: the keys go to the field
			naEdt(() -> {
				c.setText(tekst);
				for (int k : tasteri)
					for (java.awt.event.KeyListener l : c.getKeyListeners())
					{
						l.keyPressed(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, k, KeyEvent.CHAR_UNDEFINED));
						l.keyReleased(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, k, KeyEvent.CHAR_UNDEFINED));
					}
				return null;
			});
			robot.waitForIdle();
			return f;
		}
		f.deleteText();
		f.enterText(tekst);
		if (tasteri.length > 0)
			f.pressAndReleaseKeys(tasteri);
		return f;
	}

	/** Waits until the dialog has closed. */
	protected static void zatvoren(DialogFixture d)
	{
		for (int i = 0; i < 100 && naEdt(d.target()::isShowing); i++)
			org.assertj.swing.timing.Pause.pause(100);
		assertTrue(!naEdt(d.target()::isShowing), d.target().getTitle());
	}

	/** The text of the dialog's field of that name. */
	protected String tekst(DialogFixture d, String ime)
	{
		return naEdt(() -> ((JTextComponent) polje(d.target(), ime)).getText());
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
		return org.assertj.swing.finder.JOptionPaneFinder.findOptionPane(new GenericTypeMatcher<JOptionPane>(JOptionPane.class)
		{
			protected boolean isMatching(JOptionPane p)
			{
				return p.isShowing() && String.valueOf(p.getMessage()).contains(deo);
			}
		}).withTimeout(10000).using(robot);
	}

	/** Answers the showing message or question with this text with the button, and waits until it is gone. */
	protected void odgovori(String deo, String dugme)
	{
		JOptionPaneFixture p = poruka(deo);
		AbstractButton b = (AbstractButton) p.button(JButtonMatcher.withText(dugme).andShowing()).target();
		SwingUtilities.invokeLater(b::doClick);
		for (int i = 0; i < 100 && naEdt(p.target()::isShowing); i++)
			org.assertj.swing.timing.Pause.pause(100);
		robot.waitForIdle();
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

	/** A report number of this run (max. 8 characters). */
	protected static String noviBroj(String prefiks)
	{
		return prefiks + Long.toString(BROJ.incrementAndGet() % 78364164096L, 36);
	}

	private static final java.util.concurrent.atomic.AtomicLong BROJ = new java.util.concurrent.atomic.AtomicLong(System.currentTimeMillis());
	private static final java.util.Set<java.sql.Date> DANI = new java.util.HashSet<java.sql.Date>();

	/**
	 * An archived report of unit 1/rj, as the registration archives one: today's date, the given
	 * cash, one PDV20 row holding it all, and items given as code, quantity, code, quantity ...
	 */
	protected static FiskalniIzvestaj arhiviranIzvestaj(String rj, String broj, java.util.Date datum, double gotovina, Object... stavke) throws Exception
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			Radnajedinica r = em.find(Radnajedinica.class, new RadnajedinicaPK("1", rj));
			FiskalniIzvestaj f = new FiskalniIzvestaj();
			f.setTip("FISKALNI_IZVESTAJ");
			f.setRadnajedinica(r);
			f.setRjUlaz(r.getPunNaziv());
			f.setDatum(datum);
			f.setDatValute(datum);
			f.setOznDokumenta(broj);
			f.setGotovina(gotovina);
			f.setUkupno(gotovina);
			f.setIznosSaPorezom(BigDecimal.valueOf(gotovina));
			f.setArtikalopstidokuments(new Vector<Artikalopstidokument>());
			f.setTaksadokuments(new Vector<Taksaopstidokument>());
			PzDokumentManager.getInstance().snimiDokument(f, false, null, em);
			for (int i = 0; i < stavke.length; i += 2)
			{
				Artikalopstidokument a = new Artikalopstidokument();
				a.init(em.find(Stanjeartikal.class, new StanjeartikalPK((String) stavke[i], r)), f);
				a.setKolicina(((Number) stavke[i + 1]).doubleValue());
				f.getArtikalopstidokuments().add(a);
				em.persist(a);
			}
			Taksaopstidokument t = new Taksaopstidokument(f.getIdDok(), "PDV20", PzTaksaDokument.TIP_UKALKULISANI);
			t.setTarifnagrupa(em.find(Tarifnagrupa.class, "PDV20"));
			t.setVrsta("PDV");
			t.setOpstidokument(f);
			BigDecimal osnovica = BigDecimal.valueOf(gotovina).multiply(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(120), 2, RoundingMode.HALF_UP);
			t.setOsnovica(osnovica);
			t.setIznos(BigDecimal.valueOf(gotovina).subtract(osnovica));
			f.getTaksaopstidokuments().add(t);
			em.persist(t);
			f.izracunajVrednostRobe();
			PzDokumentManager.getInstance().arhivirajDokument(f, true, null, em);
			em.getTransaction().commit();
			return f;
		} finally
		{
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}

	/** A day of its own for this run, long past, so that no other test has turnover on it. */
	protected static java.sql.Date danBezPrometa()
	{
		java.sql.Date d;
		do
			d = java.sql.Date.valueOf(java.time.LocalDate.of(1990, 1, 1).plusDays(System.nanoTime() % 9000));
		while (!DANI.add(d));
		return d;
	}

	/** An archived fiscal receipt of unit 1/rj on that day: the turnover the report is checked against. */
	protected static void promet(String rj, java.util.Date datum, double iznos)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			Dokument d = new Dokument();
			d.setIdDok(rs.evvinor.db.commons.PzIdGen.getNextId("DOKUMENT_ID", 1, em).getIdVal());
			d.setTip("FISKALNI_RACUN");
			d.setRadnajedinica(em.find(Radnajedinica.class, new RadnajedinicaPK("1", rj)));
			d.setDatum(datum);
			d.setArhiviran((short) 1);
			d.setIznos(BigDecimal.valueOf(iznos));
			em.persist(d);
			em.getTransaction().commit();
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

	/** The report of unit 1/rj with this number, read afresh, or null. */
	protected static FiskalniIzvestaj izvestaj(String rj, String broj)
	{
		return uBazi(em -> {
			List<FiskalniIzvestaj> l = em.createQuery("SELECT f FROM FiskalniIzvestaj f WHERE f.oznDokumenta = :b AND f.radnajedinica.id.oznRj = :rj", FiskalniIzvestaj.class)
				.setParameter("b", broj).setParameter("rj", rj).getResultList();
			if (l.isEmpty())
				return null;
			FiskalniIzvestaj f = l.get(0);
			em.refresh(f);
			f.getArtikalopstidokuments().size();
			f.getTaksaopstidokuments().size();
			return f;
		});
	}

	/** Type and amount of the report's KEPU companion documents, e.g. "FISKALNI_IZVESTAJ_GOT=2000.00", sorted. */
	protected static String prateci(int idDok)
	{
		return uBazi(em -> {
			List<Dokument> l = em.createQuery("SELECT d FROM Dokument d WHERE d.original.idDok = :id ORDER BY d.tip", Dokument.class).setParameter("id", idDok).getResultList();
			StringBuilder sb = new StringBuilder();
			for (Dokument d : l)
			{
				assertTrue(d.getRbrKepu() != null && d.getRbrKepu() > 0, d.getTip());
				sb.append(d.getTip()).append('=').append(d.getIznos().setScale(2, RoundingMode.HALF_UP)).append(';');
			}
			return sb.toString();
		});
	}

	/** Closes the report window with this title (the documents's report after archiving). */
	protected void zatvoriIzvestaj(String naslov)
	{
		DialogFixture r = WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class)
		{
			protected boolean isMatching(JDialog d)
			{
				return d.isShowing() && naslov.equals(d.getTitle());
			}
		}).withTimeout(10000).using(robot);
		r.button(JButtonMatcher.withText("Zatvori")).click();
	}

	/** Closes every window left open by a failed test, so the next test starts clean. */
	@AfterEach
	void zatvoriOstalo()
	{
		naEdt(() -> {
			Window[] prozori = Window.getWindows();
			for (int i = prozori.length - 1; i >= 0; i--)
				if (prozori[i] != glavniProzor() && prozori[i].isShowing())
					prozori[i].dispose();
			return null;
		});
	}
}
