package rs.evvinor.prodaja.priprema;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.assertj.swing.timing.Timeout;
import org.junit.jupiter.api.AfterEach;

import java.awt.event.KeyEvent;

import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.prodaja.gui.PzDialogUnosFakture;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ArhivaStampa;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.IzradaFaktureIzRJ;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UnosPodataka;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.prodaja.ProgramTest;
import rs.evvinor.swing.PzButton;

/**
 * Helpers for the tests of documents in preparation: opens tree leaves, finds the shown dialogs
 * and their parts, drives pickers and reads the database.
 */
abstract class PripremaTest extends ProgramTest
{
	/** Closes every window a test left open (dialogs, reports, error panes), innermost first. */
	@AfterEach
	void zatvoriProzore()
	{
		for (int i = 0; i < 6; i++)
		{
			Window w = naEdt(() -> {
				for (Window x : Window.getWindows())
					if (x.isShowing() && x != glavniProzor() && x instanceof Dialog)
					{
						boolean imaDete = false;
						for (Window y : x.getOwnedWindows())
							imaDete |= y.isShowing();
						if (!imaDete)
							return x;
					}
				return null;
			});
			if (w == null)
			{
				// the next test (of any class) starts with the main window focused
				naEdt(() -> {
					glavniProzor().toFront();
					glavniProzor().requestFocus();
					return null;
				});
				robot.waitForIdle();
				break;
			}
			naEdt(() -> {
				w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
				w.dispose();
				return null;
			});
			robot.waitForIdle();
		}
	}

	/** Closes a window as the user does (its closing handler runs, e.g. the list's user lock is released). */
	protected void zatvori(Window w)
	{
		naEdt(() -> {
			w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING));
			w.dispose();
			return null;
		});
		robot.waitForIdle();
	}

	/** Opens a leaf of the sales tree (click, Enter) and waits for the dialog of the given class. */
	protected <T extends JDialog> T otvoriList(String putanja, Class<T> klasa)
	{
		javax.swing.JTree t = glavni.tree("stablo").target();
		int red = naEdt(() -> {
			for (int i = 0; i < t.getRowCount(); i++)
				if (putanja.equals(t.getPathForRow(i).getLastPathComponent().toString()))
					return i;
			return -1;
		});
		// the first event after the program starts may be lost while its window settles
		for (int i = 0; i < 3; i++)
		{
			// the leaf is selected with a click and opened with Enter (a double click may come
			// apart into two single ones on a busy machine)
			glavni.tree("stablo").clickRow(red);
			robot.pressAndReleaseKeys(KeyEvent.VK_ENTER);
			for (int j = 0; j < 50 && !naEdt(() -> nadjiProzor(klasa) != null); j++)
				Pause.pause(100);
			if (naEdt(() -> nadjiProzor(klasa) != null))
				break;
		}
		return cekajDijalog(klasa);
	}

	/** Waits until a dialog of the class is showing and returns it. */
	protected <T extends Window> T cekajDijalog(Class<T> klasa)
	{
		return cekaj(klasa.getSimpleName(), () -> nadjiProzor(klasa));
	}

	private static <T extends Window> T nadjiProzor(Class<T> klasa)
	{
		{
			for (Window w : Window.getWindows())
				if (w.isShowing() && klasa.isInstance(w) && w.isActive())
					return klasa.cast(w);
			for (Window w : Window.getWindows())
				if (w.isShowing() && klasa.isInstance(w))
				{
					boolean imaDete = false;
					for (Window y : w.getOwnedWindows())
						imaDete |= y.isShowing();
					if (!imaDete)
						return klasa.cast(w);
				}
			return null;
		}
	}

	/** Waits until no window of the class is showing. */
	protected void cekajZatvaranje(Window w)
	{
		Pause.pause(new Condition("zatvaranje " + w.getClass().getSimpleName())
		{
			public boolean test()
			{
				return !naEdt(w::isShowing);
			}
		}, Timeout.timeout(20000));
	}

	protected <T> T cekaj(String opis, java.util.concurrent.Callable<T> c)
	{
		Object[] rez = new Object[1];
		Pause.pause(new Condition(opis)
		{
			public boolean test()
			{
				rez[0] = naEdt(c);
				return rez[0] != null;
			}
		}, Timeout.timeout(20000));
		@SuppressWarnings("unchecked")
		T t = (T) rez[0];
		return t;
	}

	/** Clicks the showing button of the window whose text contains the given text. */
	protected void klikni(Window w, String tekst)
	{
		PzButton b = robot.finder().find(w, new GenericTypeMatcher<PzButton>(PzButton.class)
		{
			protected boolean isMatching(PzButton b)
			{
				return b.isShowing() && b.getText() != null && b.getText().replace("<br>", " ").contains(tekst);
			}
		});
		String pre = naEdt(b::getText);
		int prozora = naEdt(() -> brojProzora());
		robot.click(b);
		robot.waitForIdle();
		// a click under Xvfb is now and then lost while the focus moves; it is given again only
		// when it had no effect at all (the window is still there, no new one, same text)
		for (int i = 0; i < 10 && naEdt(() -> w.isShowing() && b.isShowing() && pre.equals(b.getText()) && brojProzora() == prozora); i++)
			Pause.pause(100);
		if (naEdt(() -> w.isShowing() && b.isShowing() && pre.equals(b.getText()) && brojProzora() == prozora))
		{
			javax.swing.SwingUtilities.invokeLater(b::doClick);
			robot.waitForIdle();
		}
	}

	private static int brojProzora()
	{
		int n = 0;
		for (Window x : Window.getWindows())
			if (x.isShowing())
				n++;
		return n;
	}

	/** Types the text into a field (replacing its content) and presses Tab or Enter. */
	protected void upisi(JTextComponent t, String tekst, int taster)
	{
		robot.click(t);
		naEdt(() -> {
			t.selectAll();
			return null;
		});
		robot.enterText(tekst);
		// a key typed while the field is still taking the focus may be lost under Xvfb
		naEdt(() -> {
			if (!tekst.equals(t.getText()))
				t.setText(tekst);
			return null;
		});
		robot.pressAndReleaseKeys(taster);
		robot.waitForIdle();
	}

	protected void taster(int... tasteri)
	{
		robot.pressAndReleaseKeys(tasteri);
		robot.waitForIdle();
	}

	protected void tasterSa(int modifikator, int taster)
	{
		robot.pressKey(modifikator);
		robot.pressAndReleaseKeys(taster);
		robot.releaseKey(modifikator);
		robot.waitForIdle();
	}

	/** The open picker (a dialog with the table "tabela"): filters its rows and chooses the first. */
	protected void izaberi(String filter)
	{
		JDialog d = cekaj("šifarnik", () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof rs.evvinor.sifarnici.gui.PzDialogSifarnik)
					return (JDialog) w;
			return null;
		});
		JTextField tf = (JTextField) nadji(d, c -> "filter".equals(c.getName()));
		JTable t = (JTable) nadji(d, c -> "tabela".equals(c.getName()));
		naEdt(() -> {
			tf.setText(filter);
			return null;
		});
		robot.waitForIdle();
		naEdt(() -> {
			t.setRowSelectionInterval(0, 0);
			return null;
		});
		javax.swing.JButton ok = (javax.swing.JButton) nadji(d, c -> "btnOk".equals(c.getName()));
		naEdt(() -> {
			ok.doClick();
			return null;
		});
		cekajZatvaranje(d);
	}

	/** The open option pane (message or question): its message, after clicking the button with the text. */
	protected String odgovori(String dugme)
	{
		JOptionPane op = cekaj("poruka", () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog)
				{
					Component c = nadji((JDialog) w, x -> x instanceof JOptionPane);
					if (c != null)
						return (JOptionPane) c;
				}
			return null;
		});
		String poruka = String.valueOf(op.getMessage());
		javax.swing.JButton b = (javax.swing.JButton) nadji(op, c -> c instanceof javax.swing.JButton && dugme.equals(((javax.swing.JButton) c).getText()));
		Pause.pause(200);
		naEdt(() -> {
			b.doClick();
			return null;
		});
		robot.waitForIdle();
		return poruka;
	}

	protected static Component nadji(Container c, Predicate<Component> uslov)
	{
		return naEdt(() -> trazi(c, uslov));
	}

	private static Component trazi(Container c, Predicate<Component> uslov)
	{
		for (Component x : c.getComponents())
		{
			if (uslov.test(x))
				return x;
			if (x instanceof Container)
			{
				Component y = trazi((Container) x, uslov);
				if (y != null)
					return y;
			}
		}
		return null;
	}

	protected static Object jedan(String jpql, Object... par)
	{
		List<?> l = upit(jpql, par);
		return l.isEmpty() ? null : l.get(0);
	}

	/** A domestic legal customer of the tests' own, without a money limit (made when missing). */
	protected static String vlastitiKupac(String sfr)
	{
		if (jedan("select k.sfrKomitent from Komitent k where k.sfrKomitent=?1", sfr) == null)
			sql("INSERT INTO komitent (sfrKomitent, naziv, punNaziv, tip, domaciKomitent, domacaValuta, novcaniLimit) VALUES (?, ?, ?, 1, 1, 1, 0)", sfr, "Kupac " + sfr, "Kupac " + sfr);
		return sfr;
	}

	/** Free-stock numbers of an article in a unit of ogranak 1: {kolicina, alocKolicina, kumProdaje}. */
	protected static double[] stanje(String sfr, String rj)
	{
		Object[] r = (Object[]) jedan("select s.kolicina, s.alocKolicina, s.kumProdaje from Stanje s where s.id.sfrProizvod=?1 and s.id.oznRj=?2", sfr, rj);
		return new double[] { ((Number) r[0]).doubleValue(), ((Number) r[1]).doubleValue(), ((Number) r[2]).doubleValue() };
	}

	/** The newest document of the type kept by admin, fresh from the database. */
	protected static Faktura poslednja(String tip)
	{
		return (Faktura) jedan("select f from Faktura f where f.tip=?1 and f.userKraj.pzusername='admin' order by f.idDok desc", tip);
	}

	/** Opens the tree leaf's list of documents in preparation. */
	protected PzDialogIzradaFaktureZaProdajuRobe lista(String list)
	{
		return otvoriList(list, PzDialogIzradaFaktureZaProdajuRobe.class);
	}

	/** Insert on the list: picks the unit (by a text of its row) and the customer, and confirms. */
	protected void noviDokument(PzDialogIzradaFaktureZaProdajuRobe l, String rj, String kupac)
	{
		robot.click(l.getTblTabela().getParent());
		taster(KeyEvent.VK_INSERT);
		izaberi(rj);
		PzDialogUnosFakture unos = cekajDijalog(PzDialogUnosFakture.class);
		upisi((PzTextField) polje(unos, "nfSifraKupca"), kupac, KeyEvent.VK_TAB);
		klikni(unos, "Potvrdi");
		cekajZatvaranje(unos);
	}

	/** Enter on the list's selected row (the last one): the document's items. */
	protected IzradaFaktureIzRJ udji(PzDialogIzradaFaktureZaProdajuRobe l)
	{
		int n = naEdt(() -> l.getTblTabela().getRowCount());
		klikniRed(l.getTblTabela(), n - 1);
		taster(KeyEvent.VK_ENTER);
		return cekajDijalog(IzradaFaktureIzRJ.class);
	}

	/** Clicks a row of the table (which also gives its window the focus). */
	protected void klikniRed(javax.swing.JTable t, int red)
	{
		java.awt.Rectangle r = naEdt(() -> t.getCellRect(red, 1, true));
		robot.click(t, new java.awt.Point(r.x + 5, r.y + r.height / 2));
		robot.waitForIdle();
	}

	protected PzTable tabela(IzradaFaktureIzRJ d)
	{
		return polje(d, "tblRJ");
	}

	/** Insert in the document: the article, the quantity and (when given) the price, confirmed. */
	protected void dodajStavku(IzradaFaktureIzRJ d, String sfr, String kol, String cena)
	{
		robot.click(tabela(d).getParent());
		taster(KeyEvent.VK_INSERT);
		UnosPodataka up = cekajDijalog(UnosPodataka.class);
		upisi((PzTextField) polje(up, "tfSifraArtikla"), sfr, KeyEvent.VK_TAB);
		upisi((PzDoubleField) polje(up, "dfKolicina"), kol, KeyEvent.VK_TAB);
		if (cena != null)
			upisi((PzDoubleField) polje(up, "dfCena"), cena, KeyEvent.VK_TAB);
		klikni(up, "Potvrdi");
		cekajZatvaranje(up);
	}

	/** Ctrl+W in the document, then "Potvrdi" and "Kraj" in ArhivaStampa; closes the report. */
	protected String arhiviraj(java.awt.Component u)
	{
		robot.click(u);
		tasterSa(KeyEvent.VK_CONTROL, KeyEvent.VK_W);
		ArhivaStampa as = cekajDijalog(ArhivaStampa.class);
		klikni(as, "Potvrdi");
		klikni(as, "Kraj");
		String izvestaj = tekstIzvestaja();
		zatvoriIzvestaj();
		return izvestaj;
	}

	/** Closes the report window that archiving shows. */
	protected void zatvoriIzvestaj()
	{
		JDialog izv = cekaj("izveštaj", () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.getClass() == JDialog.class && nadji((JDialog) w, c -> c instanceof javax.swing.JTextArea) != null)
					return (JDialog) w;
			return null;
		});
		robot.click(nadji(izv, c -> c instanceof javax.swing.JButton && "Zatvori".equals(((javax.swing.JButton) c).getText())));
		cekajZatvaranje(izv);
	}
}
