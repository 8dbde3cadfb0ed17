package rs.evvinor.prodaja.otpremnice;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.function.Predicate;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.assertj.swing.fixture.JTableFixture;
import org.jdesktop.swingx.JXErrorPane;
import org.junit.jupiter.api.AfterEach;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaparameter;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.prodaja.ProgramTest;
import rs.evvinor.swing.PzTable;
import rs.evvinor.util.PzDateUtility;

/**
 * What the tests of invoicing delivery notes and of the consignment transfer share: archived
 * documents written through the stand-in's PzDokumentManager, the leaves of the tree, and
 * finding and answering the windows the module opens.
 */
abstract class OtpremniceOsnova extends ProgramTest
{
	/** Closes whatever a failed test left open (dialogs, panes, reports). */
	@AfterEach
	void zatvoriPreostale()
	{
		for (int i = 0; i < 5; i++)
			naEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w != glavniProzor())
						w.dispose();
				return null;
			});
	}

	// ------------------------------------------------------------------ test data

	/**
	 * An archived document of the type in unit rj for the customer, items given as (article,
	 * quantity) pairs, saved and archived through PzDokumentManager as the module does.
	 */
	static Faktura arhiviraj(String tip, String podTip, String rj, String kupac, boolean trosak, Object... stavke) throws Exception
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			Faktura f = napravi(tip, podTip, rj, kupac, em, stavke);
			if (trosak)
			{
				f.getFakturaparameters().add(new Fakturaparameter(null, "DOD_TROS_NAZIV", "Prevoz", ""));
				f.getFakturaparameters().add(new Fakturaparameter(null, "DOD_TROS_IZNOS", "500.00", ""));
				f.getFakturaparameters().add(new Fakturaparameter(null, "DOD_TROS_TG", "U20", ""));
				f.getFakturaparameters().add(new Fakturaparameter(null, "DOD_TROS_TG_IZNOS", "100.00", ""));
				for (Fakturaparameter p : f.getFakturaparameters())
					p.setFaktura(f);
			}
			PzDokumentManager.getInstance().snimiDokument(f, true, null, em);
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

	static Faktura napravi(String tip, String podTip, String rj, String kupac, EntityManager em, Object... stavke)
	{
		Radnajedinica r = em.find(Radnajedinica.class, new RadnajedinicaPK("1", rj));
		Faktura f = new Faktura();
		f.setTip(tip);
		f.setPodTip(podTip);
		f.setRadnajedinica(r);
		f.setKomitent(em.find(Komitent.class, kupac));
		f.setDatum(PzDateUtility.getCurrentDate());
		f.setDatPrometa(PzDateUtility.getCurrentDate());
		f.setDatValute(PzDateUtility.getCurrentDate());
		for (int i = 0; i < stavke.length; i += 2)
		{
			Artikalfaktura af = new Artikalfaktura();
			af.init(em.find(Stanjeartikal.class, new StanjeartikalPK((String) stavke[i], r)), f);
			af.setKolicina(((Number) stavke[i + 1]).doubleValue());
			f.getArtikalfakturas().add(af);
		}
		f.adjust();
		f.addTaksas();
		return f;
	}

	/** The row as stored now. */
	static <T> T procitaj(Class<T> klasa, Object id)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			T t = em.find(klasa, id);
			if (t != null)
				em.refresh(t);
			return t;
		} finally
		{
			em.close();
		}
	}

	static Stanje stanje(String sifra, String rj)
	{
		return procitaj(Stanje.class, new StanjePK(sifra, "1", rj));
	}

	/** A tariff group for services (the cost dialog takes only groups starting with "U"). */
	static void tarifnaGrupaUsluga()
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			em.createNativeQuery("INSERT IGNORE INTO tarifnagrupa (oznTarGr, naziv, stopa, oznVrstaTG) VALUES (?, ?, ?, ?)")
					.setParameter(1, "U20").setParameter(2, "Usluge PDV 20").setParameter(3, 20).setParameter(4, "PDV").executeUpdate();
			em.getTransaction().commit();
		} finally
		{
			em.close();
		}
	}

	// ------------------------------------------------------------------ windows

	/** Opens the leaf of the tree with a double click, as the user does. */
	void otvoriList(String naziv)
	{
		glavni.tree("stablo").doubleClickPath("Moduli/Prodaja/Izrada dokumenata/" + naziv);
	}

	/** The showing window of the class (a dialog the module opened). */
	<T extends Window> T cekaj(Class<T> klasa)
	{
		long kraj = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < kraj)
		{
			T w = naEdt(() -> {
				for (Window p : Window.getWindows())
					if (klasa.isInstance(p) && p.isShowing())
						return klasa.cast(p);
				return null;
			});
			if (w != null)
			{
				robot.waitForIdle();
				pauza(200);
				return w;
			}
			greske();
			pauza(100);
		}
		greske();
		return fail("nije se otvorio " + klasa.getSimpleName());
	}

	/** Fails with the text of an error pane the module showed, after closing it. */
	void greske()
	{
		String poruka = naEdt(() -> {
			for (Window p : Window.getWindows())
				if (p.isShowing() && p instanceof JDialog && nadji(p, JXErrorPane.class) != null)
				{
					JXErrorPane e = nadji(p, JXErrorPane.class);
					p.dispose();
					return e.getErrorInfo().getBasicErrorMessage() + " " + e.getErrorInfo().getErrorException();
				}
			return null;
		});
		if (poruka != null)
			fail("greška u programu: " + poruka);
	}

	/** Clicks the button with the text in the showing option pane and returns the pane's message. */
	String odgovori(String dugme)
	{
		long kraj = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < kraj)
		{
			Object[] nadjeno = naEdt(() -> {
				for (Window p : Window.getWindows())
				{
					JOptionPane o = p.isShowing() ? nadji(p, JOptionPane.class) : null;
					if (o != null)
						return new Object[] { o.getMessage().toString(), nadjiDugme(p, dugme), p };
				}
				return null;
			});
			if (nadjeno != null)
			{
				// clicked again until the pane is gone: a click before it settled is lost
				for (int i = 0; i < 20 && naEdt(((Window) nadjeno[2])::isShowing); i++)
				{
					robot.waitForIdle();
					pauza(150);
					if (naEdt(((Window) nadjeno[2])::isShowing))
						robot.click((Component) nadjeno[1]);
				}
				robot.waitForIdle();
				greske();
				return (String) nadjeno[0];
			}
			greske();
			pauza(100);
		}
		return fail("nema poruke");
	}

	/** Closes the report window that archiving opened and returns its title. */
	String zatvoriIzvestaj()
	{
		long kraj = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < kraj)
		{
			Object[] nadjeno = naEdt(() -> {
				for (Window p : Window.getWindows())
					if (p.isShowing() && p instanceof JDialog && nadjiDugme(p, "Zatvori") != null)
						return new Object[] { ((JDialog) p).getTitle(), nadjiDugme(p, "Zatvori"), p };
				return null;
			});
			if (nadjeno != null)
			{
				for (int i = 0; i < 20 && naEdt(((Window) nadjeno[2])::isShowing); i++)
				{
					robot.waitForIdle();
					pauza(150);
					if (naEdt(((Window) nadjeno[2])::isShowing))
						robot.click((Component) nadjeno[1]);
				}
				return (String) nadjeno[0];
			}
			greske();
			pauza(100);
		}
		return fail("nema izveštaja");
	}

	void klikni(Object dijalog, String dugme)
	{
		AbstractButton b = polje(dijalog, dugme);
		robot.click(b);
	}

	/** Types the text into the field of the dialog (an ending "\n" presses Enter). */
	void upisi(Object dijalog, String polje, String tekst)
	{
		JTextComponent t = polje(dijalog, polje);
		for (int i = 0; !naEdt(t::isFocusOwner); i++)
		{
			if (i == 10)
				fail("polje " + polje + " ne dobija fokus");
			robot.click(t);
			robot.waitForIdle();
			pauza(100);
		}
		naEdt(() -> {
			t.selectAll();
			return null;
		});
		boolean enter = tekst.endsWith("\n");
		String s = enter ? tekst.substring(0, tekst.length() - 1) : tekst;
		if (s.isEmpty())
			robot.pressAndReleaseKey(KeyEvent.VK_DELETE);
		else
			robot.enterText(s);
		if (enter)
			robot.pressAndReleaseKey(KeyEvent.VK_ENTER);
	}

	/** Selects the first row whose entity meets the condition and presses Enter on it. */
	<T> void izaberiIEnter(JTable tabela, Predicate<T> uslov)
	{
		oznaci(tabela, uslov);
		new JTableFixture(robot, tabela).pressAndReleaseKeys(KeyEvent.VK_ENTER);
	}

	/** The (view) row of the first entity that meets the condition; the test fails when there is none. */
	@SuppressWarnings("unchecked")
	static <T> int red(JTable tabela, Predicate<T> uslov)
	{
		int red = naEdt(() -> {
			PzTable t = (PzTable) tabela;
			for (int i = 0; i < t.getRowCount(); i++)
				if (uslov.test((T) t.getEntity(i)))
					return i;
			return -1;
		});
		if (red < 0)
			fail("nema reda u tabeli");
		return red;
	}

	<T> void oznaci(JTable tabela, Predicate<T> uslov)
	{
		int red = red(tabela, uslov);
		naEdt(() -> {
			tabela.setRowSelectionInterval(red, red);
			tabela.scrollRectToVisible(tabela.getCellRect(red, 0, true));
			return null;
		});
		robot.waitForIdle();
	}

	/** Picks the unit in the unit picker by its full name. */
	void izaberiRJ(String punNaziv)
	{
		JDialog d = cekajDijalog("Izbor radne jedinice");
		JTextComponent filter = robot.finder().findByName(d, "filter", JTextComponent.class);
		robot.click(filter);
		robot.enterText(punNaziv);
		robot.click(robot.finder().findByName(d, "btnOk", JButton.class));
	}

	JDialog cekajDijalog(String naslov)
	{
		long kraj = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < kraj)
		{
			JDialog d = naEdt(() -> {
				for (Window p : Window.getWindows())
					if (p.isShowing() && p instanceof JDialog && naslov.equals(((JDialog) p).getTitle()))
						return (JDialog) p;
				return null;
			});
			if (d != null)
			{
				robot.waitForIdle();
				pauza(200);
				return d;
			}
			greske();
			pauza(100);
		}
		return fail("nije se otvorio " + naslov);
	}

	/** Waits until the window is closed. */
	void zatvoren(Window w)
	{
		long kraj = System.currentTimeMillis() + 30000;
		while (naEdt(w::isShowing))
		{
			greske();
			if (System.currentTimeMillis() > kraj)
			{
				try
				{
					java.awt.Rectangle r = new java.awt.Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize());
					javax.imageio.ImageIO.write(new java.awt.Robot().createScreenCapture(r), "png", new java.io.File("/tmp/otpremnice-greska.png"));
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				fail("prozor je ostao otvoren: " + w.getClass().getSimpleName());
			}
			pauza(100);
		}
	}

	static <T extends Component> T nadji(Component c, Class<T> klasa)
	{
		if (klasa.isInstance(c))
			return klasa.cast(c);
		if (c instanceof Container)
			for (Component d : ((Container) c).getComponents())
			{
				T t = nadji(d, klasa);
				if (t != null)
					return t;
			}
		return null;
	}

	static JButton nadjiDugme(Component c, String tekst)
	{
		if (c instanceof JButton && tekst.equals(((JButton) c).getText()))
			return (JButton) c;
		if (c instanceof Container)
			for (Component d : ((Container) c).getComponents())
			{
				JButton b = nadjiDugme(d, tekst);
				if (b != null)
					return b;
			}
		return null;
	}

	static void pauza(long ms)
	{
		try
		{
			Thread.sleep(ms);
		} catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
