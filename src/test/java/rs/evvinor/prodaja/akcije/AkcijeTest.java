package rs.evvinor.prodaja.akcije;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.timing.Pause;
import org.assertj.swing.timing.Condition;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.prodaja.ProgramTest;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.swing.PzTable;
import rs.evvinor.util.PzDateUtility;

/**
 * Helpers of the tests of the actions on documents in preparation: documents made as the module
 * makes them (header through PzDokumentManager, items with their Stanje reservation), the list
 * screen opened from the tree, pickers, panes, and closing every window a test left open.
 */
abstract class AkcijeTest extends ProgramTest
{
	/** A document in preparation of the logged user; stavke: article code, quantity, ... */
	static Faktura dokument(String tip, String rj, String komitent, Object... stavke) throws Exception
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			Faktura f = new Faktura();
			f.setArhiviran((short) 0);
			f.setStorno(0);
			f.setTip(tip);
			f.setDatum(PzDateUtility.getCurrentDate());
			f.setDatPrometa(PzDateUtility.getCurrentDate());
			f.setDatValute(PzDateUtility.getCurrentDate());
			f.setKurs(117.2);
			f.setKomitent(komitent == null ? null : em.find(Komitent.class, komitent));
			f.setRadnajedinica(em.find(Radnajedinica.class, new RadnajedinicaPK("1", rj)));
			f.setProknjizen((short) 0);
			f.setArtikalfakturas(new ArrayList<>());
			PzDokumentManager.getInstance().snimiDokument(f, true, null, em);
			for (int i = 0; i < stavke.length; i += 2)
			{
				Stanjeartikal sa = em.find(Stanjeartikal.class, new StanjeartikalPK((String) stavke[i], "1", rj));
				Artikalfaktura af = new Artikalfaktura();
				af.init(sa, f);
				double kol = ((Number) stavke[i + 1]).doubleValue();
				af.setKolicina(kol);
				PzProdajaUtil.updateStanjeInsert(f, af, kol, 0, "", true, false, false, em, false);
				f.getArtikalfakturas().add(af);
				em.persist(af);
			}
			em.getTransaction().commit();
			return f;
		} finally
		{
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}

	static Faktura ucitaj(int idDok)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getEntityManagerFactory().getCache().evictAll();
			return em.find(Faktura.class, idDok);
		} finally
		{
			em.close();
		}
	}

	static Stanje stanje(String sifra, String rj)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			return em.find(Stanje.class, new StanjePK(sifra, "1", rj));
		} finally
		{
			em.close();
		}
	}

	/** Opens a leaf of "Izrada dokumenata" in the host's tree, as a double click does. */
	DialogFixture otvoriListu(String list)
	{
		glavni.tree("stablo").doubleClickPath("Moduli/Prodaja/Izrada dokumenata/" + list);
		return dijalog(rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe.class);
	}

	/** The showing dialog of the class, once it shows. */
	DialogFixture dijalog(Class<? extends Dialog> klasa)
	{
		Dialog[] d = new Dialog[1];
		cekaj(klasa.getSimpleName(), () -> (d[0] = naEdt(() -> {
			for (Window w : Window.getWindows())
				if (klasa.isInstance(w) && w.isShowing())
					return (Dialog) w;
			return null;
		})) != null);
		robot.waitForIdle();
		return new DialogFixture(robot, d[0]);
	}

	/** Selects the row of the document in the dialog's PzTable. */
	void izaberiRed(DialogFixture d, int idDok)
	{
		PzTable t = tabela(d, PzTable.class);
		naEdt(() -> {
			for (int i = 0; i < t.getDataSize(); i++)
				if (((Faktura) t.getEntity(i)).getIdDok() == idDok)
				{
					t.setRowSelectionInterval(i, i);
					return null;
				}
			throw new AssertionError("dokument " + idDok + " nije u tabeli");
		});
	}

	/** Selects the document's row of the dialog's table and presses Enter on it. */
	void enterNaRedu(DialogFixture d, int idDok)
	{
		izaberiRed(d, idDok);
		PzTable t = tabela(d, PzTable.class);
		java.awt.Rectangle r = naEdt(() -> t.getCellRect(t.getSelectedRow(), 0, true));
		robot.click(t, new java.awt.Point(r.x + r.width / 2, r.y + r.height / 2));
		robot.pressAndReleaseKey(java.awt.event.KeyEvent.VK_ENTER);
	}

	int redova(DialogFixture d, Class<? extends JTable> klasa)
	{
		JTable t = tabela(d, klasa);
		return naEdt(() -> t.getRowCount());
	}

	/** The table of the class that lies in the dialog itself (not in a dialog it opened). */
	<T extends JTable> T tabela(DialogFixture d, Class<T> klasa)
	{
		return robot.finder().find(d.target(), new GenericTypeMatcher<T>(klasa)
		{
			protected boolean isMatching(T t)
			{
				return t.isShowing() && javax.swing.SwingUtilities.getWindowAncestor(t) == d.target();
			}
		});
	}

	/** Clicks the button whose text contains the part (the toolbar texts carry the shortcut). */
	void klikni(DialogFixture d, String deo)
	{
		AbstractButton b = robot.finder().find(d.target(), new GenericTypeMatcher<AbstractButton>(AbstractButton.class)
		{
			protected boolean isMatching(AbstractButton b)
			{
				return b.isShowing() && b.getText() != null && b.getText().contains(deo);
			}
		});
		boolean vidljivo = naEdt(() -> {
			java.awt.Rectangle r = new java.awt.Rectangle(b.getLocationOnScreen(), b.getSize());
			java.awt.Rectangle v = b.getVisibleRect();
			return v.width == b.getWidth() && v.height == b.getHeight()
					&& new java.awt.Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize()).contains(r);
		});
		int i = b.getText().lastIndexOf('(');
		if (vidljivo || i < 0)
		{
			robot.click(b);
			return;
		}
		// off the screen or clipped (the toolbar is wider than the screen): pressed as its shortcut would
		javax.swing.SwingUtilities.invokeLater(b::doClick);
		robot.waitForIdle();
	}

	/** In the open picker: chooses the row that has the value in one of its columns. */
	void izaberiUSifarniku(String vrednost)
	{
		JDialog[] sif = new JDialog[1];
		cekaj("šifarnik", () -> (sif[0] = naEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof rs.evvinor.sifarnici.gui.PzDialogSifarnik)
					return (JDialog) w;
			return null;
		})) != null);
		DialogFixture p = new DialogFixture(robot, sif[0]);
		JTable t = p.table("tabela").target();
		naEdt(() -> {
			for (int r = 0; r < t.getRowCount(); r++)
				for (int c = 0; c < t.getColumnCount(); c++)
					if (vrednost.equals(String.valueOf(t.getValueAt(r, c))))
					{
						t.setRowSelectionInterval(r, r);
						return null;
					}
			throw new AssertionError("nema " + vrednost + " u šifarniku");
		});
		potvrdi(p, "btnOk");
	}

	/** Presses the named button through the EDT (a mouse click on a window just shown may be lost) and waits until the dialog closes. */
	void potvrdi(DialogFixture d, String dugme)
	{
		AbstractButton b = d.button(dugme).target();
		javax.swing.SwingUtilities.invokeLater(b::doClick);
		cekaj(d.target().getClass().getSimpleName() + " zatvoren", () -> zatvoren(d));
	}

	/** The message of the showing option pane, after clicking its button with the text. */
	String odgovori(String dugme)
	{
		JOptionPane[] op = new JOptionPane[1];
		cekaj("poruka", () -> (op[0] = naEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
					return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
			return null;
		})) != null);
		String poruka = String.valueOf(op[0].getMessage());
		AbstractButton b = robot.finder().find(op[0], new GenericTypeMatcher<AbstractButton>(AbstractButton.class)
		{
			protected boolean isMatching(AbstractButton b)
			{
				return b.isShowing() && dugme.equals(b.getText());
			}
		});
		javax.swing.SwingUtilities.invokeLater(b::doClick);
		cekaj("poruka zatvorena", () -> !naEdt(op[0]::isShowing));
		return poruka;
	}

	/** Closes the report window that is showing and returns its title. */
	String zatvoriIzvestaj()
	{
		javax.swing.JButton z = robot.finder().find(new GenericTypeMatcher<javax.swing.JButton>(javax.swing.JButton.class)
		{
			protected boolean isMatching(javax.swing.JButton b)
			{
				return b.isShowing() && "Zatvori".equals(b.getText());
			}
		});
		String naslov = ((JDialog) javax.swing.SwingUtilities.getWindowAncestor(z)).getTitle();
		robot.click(z);
		return naslov;
	}

	static void cekaj(String opis, java.util.function.BooleanSupplier uslov)
	{
		Pause.pause(new Condition(opis)
		{
			public boolean test()
			{
				return uslov.getAsBoolean();
			}
		}, 20000);
	}

	static boolean zatvoren(DialogFixture d)
	{
		return !naEdt(() -> d.target().isShowing());
	}

	/** Closes every window a test left open (children first), as the user would. */
	@BeforeEach
	@AfterEach
	void zatvoriSve()
	{
		for (int k = 0; k < 10; k++)
		{
			Window z = naEdt(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && w != glavniProzor()
							&& java.util.Arrays.stream(w.getOwnedWindows()).noneMatch(Window::isShowing))
						return w;
				return null;
			});
			if (z == null)
				return;
			javax.swing.SwingUtilities.invokeLater(() -> {
				z.dispatchEvent(new WindowEvent(z, WindowEvent.WINDOW_CLOSING));
				z.dispose();
			});
			robot.waitForIdle();
		}
	}

	/** Types the text into the first editable text field of the dialog. */
	void upisi(DialogFixture d, String tekst)
	{
		upisi(d, javax.swing.text.JTextComponent.class, 0, tekst);
	}

	/** Types the text into the n-th (from 0) showing editable field of the type, then Tab. */
	void upisi(DialogFixture d, Class<? extends javax.swing.text.JTextComponent> tip, int n, String tekst)
	{
		upisi(d, tip, n, tekst, java.awt.event.KeyEvent.VK_TAB);
	}

	/** Types the text into the n-th (from 0) showing editable field of the type, then the key. */
	void upisi(DialogFixture d, Class<? extends javax.swing.text.JTextComponent> tip, int n, String tekst, int taster)
	{
		// a panel just made visible is laid out later: its fields have no size and no place yet
		robot.waitForIdle();
		List<javax.swing.text.JTextComponent> polja = new ArrayList<>();
		for (Object o : robot.finder().findAll(d.target(), new GenericTypeMatcher<javax.swing.text.JTextComponent>(javax.swing.text.JTextComponent.class)
		{
			protected boolean isMatching(javax.swing.text.JTextComponent t)
			{
				return tip.isInstance(t) && t.isShowing() && t.isEditable() && t.isEnabled() && t.isFocusable()
						&& javax.swing.SwingUtilities.getWindowAncestor(t) == d.target();
			}
		}))
			polja.add((javax.swing.text.JTextComponent) o);
		polja.sort((x, y) -> naEdt(() -> {
			java.awt.Point px = x.getLocationOnScreen(), py = y.getLocationOnScreen();
			return px.y != py.y ? Integer.compare(px.y, py.y) : Integer.compare(px.x, py.x);
		}));
		javax.swing.text.JTextComponent polje = polja.get(n);
		boolean mesto = naEdt(() -> {
			try
			{
				return polje.getWidth() > 0 && polje.modelToView2D(0) != null;
			} catch (javax.swing.text.BadLocationException e)
			{
				return false;
			}
		});
		if (!mesto)
		{
			// under Xvfb without a window manager a dialog may show smaller than the size it sets
			// (seen: 469x271 instead of 729x374), and its grid squeezes the field to nothing; it is
			// then reached by the focus, as with Tab
			robot.focusAndWaitForFocusGain(polje);
			naEdt(() -> {
				polje.selectAll();
				return null;
			});
			robot.enterText(tekst);
			robot.pressAndReleaseKey(taster);
			robot.waitForIdle();
			return;
		}
		robot.click(polje);
		new org.assertj.swing.fixture.JTextComponentFixture(robot, polje).selectAll().enterText(tekst)
			.pressAndReleaseKeys(taster);
	}

	/** Opens the selected document of the list in the editor (Enter). */
	DialogFixture otvoriDokument(DialogFixture lista, int idDok)
	{
		izaberiRed(lista, idDok);
		klikni(lista, "(Enter)");
		return dijalog(rs.evvinor.prodaja.gui.faktureZaProdajuRobe.IzradaFaktureIzRJ.class);
	}

	void radio(DialogFixture d, String tekst)
	{
		d.radioButton(new GenericTypeMatcher<javax.swing.JRadioButton>(javax.swing.JRadioButton.class)
		{
			protected boolean isMatching(javax.swing.JRadioButton b)
			{
				return b.isShowing() && tekst.equals(b.getText());
			}
		}).click();
	}
}
