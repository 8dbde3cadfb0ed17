/*
 * Drives the transformations dialog between documents and lists and checks the results in the
 * database. dokument builds a document in preparation directly through JPA and is also used by
 * RabatUStavciTest. aloc reads the reserved quantity of an article in a unit, so a test can
 * compare reservations before and after. Each action reports in the dialog's poruka label: the
 * helpers blank it before an action, poruka waits for new text, and idListe and idDok parse ids
 * out of it. The tests cover an invoice into a list and on into a delivery note, the internal bill
 * with its cancel paths, and a list larger than the stock.
 */
package rs.evvinor.prodaja.propusteno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.persistence.EntityManager;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.core.transformation.PzDialogTransformacije;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.ArtikallistaPK;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.prodaja.gui.PzDialogFaktureArhiva;
import rs.evvinor.prodaja.gui.PzDialogInterniRacun;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.prodaja.transformation.FakturaTransformerParametri;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.PzTable;
import rs.evvinor.util.PzDateUtility;

/**
 * An invoice in preparation into a list (and an archived one after it, with its number), and
 * the list into a new delivery note.
 */
class TransformacijaTest extends Osnova
{
	/** The logged user's document in preparation with the articles and quantities given. */
	static Faktura dokument(String tip, String rj, Object... artikli) throws Exception
	{
		// Header and items are saved in one transaction on this manager; the returned entity is
		// detached once the manager closes.
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			Faktura f = new Faktura();
			f.setTip(tip);
			f.setDatum(PzDateUtility.getCurrentDate());
			f.setDatPrometa(PzDateUtility.getCurrentDate());
			f.setDatValute(PzDateUtility.getCurrentDate());
			f.setKomitent(em.find(Komitent.class, KUPAC));
			f.setRadnajedinica(em.find(Radnajedinica.class, new RadnajedinicaPK("1", rj)));
			PzDokumentManager.getInstance().snimiDokument(f, true, null, em);
			// artikli alternates code and quantity: "A001", 2, "A002", 3 makes two items, A001
			// with 2 and A002 with 3. An odd count makes artikli[i + 1] throw.
			for (int i = 0; i < artikli.length; i += 2)
			{
				Artikalfaktura af = new Artikalfaktura();
				// Each item is initialised from the stock row of the article in branch 1 and the
				// document's unit.
				af.init(em.find(Stanjeartikal.class, new StanjeartikalPK((String) artikli[i], "1", rj)), f);
				af.setKolicina(((Number) artikli[i + 1]).doubleValue());
				em.persist(af);
				// Added to the entity's own list too, so the returned document carries its items.
				f.getArtikalfakturas().add(af);
			}
			em.getTransaction().commit();
			return f;
		} finally
		{
			em.close();
		}
	}

	static double aloc(String sfr, String rj)
	{
		// Branch is fixed at 1; get(0) throws when the article has no stock row in the unit.
		return ((Number) redovi("SELECT alocKolicina, sfrProizvod FROM stanje WHERE sfrProizvod = ?1 AND oznOgranak = '1' AND oznRj = ?2", sfr, rj).get(0)[0]).doubleValue();
	}


	/** The outcome of the last action (the action goes on after its modal windows close). */
	String poruka(DialogFixture d)
	{
		// Waits up to 20 seconds for the label to stop being blank; obrisiPoruku sets a single
		// space, which isBlank counts as empty, so a blanked label is not read as the new message.
		long kraj = System.currentTimeMillis() + 20000;
		while (naEdt(() -> d.label("poruka").target().getText()).isBlank() && System.currentTimeMillis() < kraj)
			robot.waitForIdle();
		return naEdt(() -> d.label("poruka").target().getText());
	}

	private void obrisiPoruku(DialogFixture d)
	{
		naEdt(() -> {
			d.label("poruka").target().setText(" ");
			return null;
		});
	}

	/** "Dokument u listu" with the transformer; the source is chosen in the list of documents in preparation. */
	private DialogFixture uListu(DialogFixture d, String transformer)
	{
		aktiviraj(d);
		// Blanked before the action so poruka waits for this action's text.
		obrisiPoruku(d);
		d.comboBox("transformer").selectItem(transformer);
		klik(d.button("btnUListu").target());
		// U_PRIPREMI takes the source from documents in preparation; ARHIVA, used later, takes it
		// from the archive.
		klik(dijalog(PzDialogChoice.class).button("U_PRIPREMI").target());
		return dijalog(PzDialogIzradaFaktureZaProdajuRobe.class);
	}

	/** Enter on the row of the document in the table of the dialog. */
	private void izaberiDokument(DialogFixture dijalog, Faktura f)
	{
		JTableFixture tabela = new JTableFixture(robot, robot.finder().findByType(dijalog.target(), PzTable.class));
		// Searches the view rows but reads each entity through convertRowIndexToModel, so a sorted
		// table still yields the row showing this idDok; -1 when it is absent.
		int red = naEdt(() -> {
			PzTable t = (PzTable) tabela.target();
			for (int i = 0; i < t.getRowCount(); i++)
				if (((Faktura) t.getEntity(t.convertRowIndexToModel(i))).getIdDok().equals(f.getIdDok()))
					return i;
			return -1;
		});
		tabela.selectRows(red).pressAndReleaseKeys(KeyEvent.VK_ENTER);
	}

	/** "Lista u dokument" with the transformer for the list; the unit picker gets the unit's name, or null to cancel it. */
	private void uDokument(DialogFixture d, String transformer, String idListe, String jedinica)
	{
		aktiviraj(d);
		obrisiPoruku(d);
		d.comboBox("transformer").selectItem(transformer);
		klik(d.button("btnUDokument").target());
		DialogFixture liste = dijalogNaslova("Izbor liste");
		JTableFixture lt = liste.table("tabela");
		// The list is matched by the text of column 0 against idListe.
		int lr = naEdt(() -> {
			for (int i = 0; i < lt.target().getRowCount(); i++)
				if (idListe.equals(String.valueOf(lt.target().getValueAt(i, 0))))
					return i;
			return -1;
		});
		lt.selectRows(lr);
		klik(liste.button("btnOk").target());
		DialogFixture rj = dijalog(PzDialogRJ.class);
		// null cancels the unit picker, which the internal bill test expects to give no document.
		if (jedinica == null)
		{
			klik(rj.button("btnOdustani").target());
			return;
		}
		filtriraj(rj, jedinica);
		klik(rj.button("btnOk").target());
	}

	/** The customer typed into the parameters dialog, then Potvrdi. */
	private void parametri(String kupac)
	{
		DialogFixture par = dijalog(FakturaTransformerParametri.class);
		aktiviraj(par);
		// The customer field is matched by identity with the named component, so textBox acts on
		// exactly that field.
		par.textBox(new GenericTypeMatcher<JTextField>(JTextField.class)
		{
			protected boolean isMatching(JTextField t)
			{
				return t == polje(par.target(), "nfSifraKupca");
			}
		}).enterText(kupac).pressAndReleaseKeys(KeyEvent.VK_TAB);
		klik(par.button(new Dugme("Potvrdi")).target());
	}

	private static String idListe(String poruka)
	{
		assertTrue(poruka.startsWith("Lista "), poruka);
		// For "Lista 57: ..." the id is the text from index 6 up to the first colon, here 57.
		return poruka.substring(6, poruka.indexOf(':'));
	}

	private static Integer idDok(String poruka, String tip)
	{
		assertTrue(poruka.startsWith("Dokument ") && poruka.endsWith("(" + tip + ") je u pripremi."), poruka);
		// For "Dokument 812 (OTPREMNICA) je u pripremi." the id starts at index 9 and runs to the
		// next space: 812.
		return Integer.valueOf(poruka.substring(9, poruka.indexOf(' ', 9)));
	}

	private static List<Object[]> stavke(Integer idDok)
	{
		return redovi("SELECT sfrProizvod, kolicina FROM artikalfaktura WHERE idDok = ?1 ORDER BY sfrProizvod", idDok);
	}

	@Test
	void fakturaUListuPaListaUOtpremnicu() throws Exception
	{
		Faktura f = dokument("FAKTURA", "1", "A001", 2, "A002", 3);
		// Reservations before the transformations; the delivery note must raise them by 2 and 3.
		double a1 = aloc("A001", "1"), a2 = aloc("A002", "1");

		klik(glavni.menuItem("menuTransformacije").target());
		DialogFixture d = dijalog(PzDialogTransformacije.class);
		izaberiDokument(uListu(d, "Transformator fakture"), f);
		String p = poruka(d);
		assertTrue(p.contains(": Faktura za komitenta " + KUPAC + " od "), p);
		// The invoice's two items become the list's items with the same quantities.
		String idListe = idListe(p);
		List<Object[]> stavke = redovi("SELECT sfrProizvod, kolicina FROM artikallista WHERE idLista = ?1 ORDER BY sfrProizvod", Integer.valueOf(idListe));
		assertEquals(2, stavke.size());
		assertEquals("A001", stavke.get(0)[0]);
		// The second row in article order is A002, carried over with 3.
		assertEquals(3.0, ((Number) stavke.get(1)[1]).doubleValue(), 1e-9);

		// an archived invoice, next in the same window, has its number in the list's title
		Faktura a = dokument("FAKTURA", "1", "A001", 1);
		// Archived and numbered directly in SQL, so the archive search finds it by T13913 and the
		// list title ends with broj 13913.
		sql("UPDATE faktura SET arhiviran = 1, podTip = 'RACUN', oznDokumenta = 'T13913', rbrDok = 13913 WHERE idDok = ?1", a.getIdDok());
		obrisiPoruku(d);
		// The transformer chosen for the previous action stays selected, so only the button is
		// pressed.
		klik(d.button("btnUListu").target());
		klik(dijalog(PzDialogChoice.class).button("ARHIVA").target());
		DialogFixture rj = dijalog(PzDialogRJ.class);
		filtriraj(rj, "Veleprodajni magacin");
		klik(rj.button("btnOk").target());
		DialogFixture arhiva = dijalog(PzDialogFaktureArhiva.class);
		naEdt(() -> {
			((JTextField) polje(arhiva.target(), "oznDokument")).setText("T13913");
			return null;
		});
		klik(polje(arhiva.target(), "btnTrazi"));
		JTableFixture at = new JTableFixture(robot, (JTable) polje(arhiva.target(), "table"));
		// the search is done when its list shows again
		cekaj(() -> naEdt(() -> at.target().getRowCount() == 1 && at.target().isShowing()));
		at.selectRows(0).pressAndReleaseKeys(KeyEvent.VK_ENTER);
		p = poruka(d);
		assertTrue(p.endsWith(": Faktura za komitenta " + KUPAC + " od " + PzDateUtility.formatDate(a.getDatum()) + " broj 13913"), p);

		// The list goes to a delivery note in the unit picked by this name, which is expected to
		// be stored as unit 1.
		uDokument(d, "Transformator otpremnice", idListe, "Veleprodajni magacin");
		// without a customer the parameters are not taken
		DialogFixture par = dijalog(FakturaTransformerParametri.class);
		// a mouse click: leaving the empty customer field is what marks it invalid
		par.button(new Dugme("Potvrdi")).click();
		// The parameters dialog must still be open after the error.
		assertEquals("Niste ispravno popunili sva polja!", poruka());
		par.requireVisible();
		parametri(KUPAC);
		// The note takes the list's quantities, 2 and 3, and reserves them: each aloc grows by
		// exactly that amount.
		Integer idDok = idDok(poruka(d), "OTPREMNICA");
		List<Object[]> dok = redovi("SELECT f.tip, f.sfrKomitent, f.oznRj, f.usernamekraj, f.arhiviran FROM faktura f WHERE f.idDok = ?1", idDok);
		assertEquals(KUPAC, dok.get(0)[1]);
		assertEquals("1", dok.get(0)[2]);
		assertEquals("admin", dok.get(0)[3]);
		stavke = stavke(idDok);
		assertEquals(2, stavke.size());
		assertEquals(2.0, ((Number) stavke.get(0)[1]).doubleValue(), 1e-9);
		assertEquals(3.0, ((Number) stavke.get(1)[1]).doubleValue(), 1e-9);
		assertEquals(a1 + 2, aloc("A001", "1"), 1e-9);
		assertEquals(a2 + 3, aloc("A002", "1"), 1e-9);
		d.close();
	}

	/**
	 * The internal bill: its picker returns nothing when closed without a choice (not the earlier
	 * one), a cancelled unit gives no document, and its new document reserves no stock.
	 */
	@Test
	void interniRacunBiracIJedinica() throws Exception
	{
		// Internal bill with A003 and A004, 1 and 2, in unit 1.
		Faktura f = dokument("FAKTURA_INTERNI_RACUN", "1", "A003", 1, "A004", 2);
		klik(glavni.menuItem("menuTransformacije").target());
		DialogFixture d = dijalog(PzDialogTransformacije.class);
		izaberiDokument(uListu(d, "Transformator internog računa"), f);
		DialogFixture stavke = dijalog(PzDialogInterniRacun.class);
		// Enter on the first row of the internal bill picker chooses the source document.
		new JTableFixture(robot, robot.finder().findByType(stavke.target(), PzTable.class)).selectRows(0).pressAndReleaseKeys(KeyEvent.VK_ENTER);
		String idListe = idListe(poruka(d));
		// The label is no longer blank, so each further poruka call returns at once with the same
		// text.
		assertTrue(poruka(d).contains(": Interni račun od "), poruka(d));

		izaberiDokument(uListu(d, "Transformator internog računa"), f);
		// Closing the picker without a choice must report no document rather than reuse the
		// document chosen on the previous run.
		dijalog(PzDialogInterniRacun.class).close();
		assertEquals("Nije izabran dokument.", poruka(d));

		uDokument(d, "Transformator internog računa", idListe, null);
		assertEquals("Dokument nije napravljen.", poruka(d));

		// Taken after the cancelled attempt; the internal bill document must leave both unchanged.
		double a3 = aloc("A003", "1"), a4 = aloc("A004", "1");
		uDokument(d, "Transformator internog računa", idListe, "Veleprodajni magacin");
		Integer idDok = idDok(poruka(d), "FAKTURA_INTERNI_RACUN");
		List<Object[]> redovi = stavke(idDok);
		assertEquals(2, redovi.size());
		// The second item in article order is A004 with 2.
		assertEquals(2.0, ((Number) redovi.get(1)[1]).doubleValue(), 1e-9);
		assertEquals(a3, aloc("A003", "1"), 1e-9);
		assertEquals(a4, aloc("A004", "1"), 1e-9);
		d.close();
	}

	/** A list asking more than the unit has free gives no document and reserves nothing. */
	@Test
	void nedovoljnaKolicinaNePraviDokument() throws Exception
	{
		// A list built directly through JPA asking 100000 of A004; the item key leaves the list id
		// null, and l.getIdLista() is read after the commit.
		Lista l = new Lista();
		l.setNaslov("Lista trinaest");
		Artikallista al = new Artikallista();
		al.setId(new ArtikallistaPK(null, "A004"));
		al.setLista(l);
		al.setKolicina(100000);
		l.getArtikallistas().add(al);
		EntityManager em = PzEntityManager.getEm();
		em.getTransaction().begin();
		em.persist(l);
		em.getTransaction().commit();
		em.close();
		double a4 = aloc("A004", "1");
		// Count of all documents, to check that the failure adds none.
		int dokumenata = redovi("SELECT idDok, tip FROM faktura").size();

		klik(glavni.menuItem("menuTransformacije").target());
		DialogFixture d = dijalog(PzDialogTransformacije.class);
		uDokument(d, "Transformator fakture", String.valueOf(l.getIdLista()), "Veleprodajni magacin");
		parametri(KUPAC);
		// The error window is closed first; the dialog's label then holds the error text checked
		// below.
		dijalogNaslova("Greška").close();
		assertEquals("Greška: Greška! Nema dovoljno raspoložive količine artikla A004!", poruka(d));
		assertEquals(a4, aloc("A004", "1"), 1e-9);
		assertEquals(dokumenata, redovi("SELECT idDok, tip FROM faktura").size());
		d.close();
	}
}
