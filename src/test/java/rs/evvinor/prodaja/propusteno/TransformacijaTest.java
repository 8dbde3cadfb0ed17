package rs.evvinor.prodaja.propusteno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.core.transformation.PzDialogTransformacije;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.prodaja.transformation.FakturaTransformerParametri;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.PzTable;
import rs.evvinor.util.PzDateUtility;

/** Job 4: an invoice in preparation into a list, and the list into a new delivery note. */
class TransformacijaTest extends Osnova
{
	/** The logged user's document in preparation with the articles and quantities given. */
	static Faktura dokument(String tip, String rj, Object... artikli) throws Exception
	{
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
			for (int i = 0; i < artikli.length; i += 2)
			{
				Artikalfaktura af = new Artikalfaktura();
				af.init(em.find(Stanjeartikal.class, new StanjeartikalPK((String) artikli[i], "1", rj)), f);
				af.setKolicina(((Number) artikli[i + 1]).doubleValue());
				em.persist(af);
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
		return ((Number) redovi("SELECT alocKolicina, sfrProizvod FROM stanje WHERE sfrProizvod = ?1 AND oznOgranak = '1' AND oznRj = ?2", sfr, rj).get(0)[0]).doubleValue();
	}


	String poruka(DialogFixture d)
	{
		return naEdt(() -> d.label("poruka").target().getText());
	}

	@Test
	void fakturaUListuPaListaUOtpremnicu() throws Exception
	{
		Faktura f = dokument("FAKTURA", "1", "A001", 2, "A002", 3);
		double a1 = aloc("A001", "1"), a2 = aloc("A002", "1");

		glavni.menuItem("menuTransformacije").click();
		DialogFixture d = dijalog(PzDialogTransformacije.class);
		d.comboBox("transformer").selectItem("Transformator fakture");
		d.button("btnUListu").click();
		dijalog(PzDialogChoice.class).button("U_PRIPREMI").click();
		DialogFixture priprema = dijalog(PzDialogIzradaFaktureZaProdajuRobe.class);
		JTableFixture tabela = new JTableFixture(robot, robot.finder().findByType(priprema.target(), PzTable.class));
		int red = naEdt(() -> {
			PzTable t = (PzTable) tabela.target();
			for (int i = 0; i < t.getRowCount(); i++)
				if (((Faktura) t.getEntity(t.convertRowIndexToModel(i))).getIdDok().equals(f.getIdDok()))
					return i;
			return -1;
		});
		tabela.selectRows(red).pressAndReleaseKeys(java.awt.event.KeyEvent.VK_ENTER);
		String p = poruka(d);
		assertTrue(p.startsWith("Lista ") && p.contains("Faktura za komitenta " + KUPAC + " od "), p);
		String idListe = p.substring(6, p.indexOf(':'));
		List<Object[]> stavke = redovi("SELECT sfrProizvod, kolicina FROM artikallista WHERE idLista = ?1 ORDER BY sfrProizvod", Integer.valueOf(idListe));
		assertEquals(2, stavke.size());
		assertEquals("A001", stavke.get(0)[0]);
		assertEquals(3.0, ((Number) stavke.get(1)[1]).doubleValue(), 1e-9);

		aktiviraj(d);
		d.comboBox("transformer").selectItem("Transformator otpremnice");
		d.button("btnUDokument").click();
		DialogFixture liste = dijalogNaslova("Izbor liste");
		liste.textBox("filter").enterText("Faktura za komitenta " + KUPAC);
		JTableFixture lt = liste.table("tabela");
		int lr = naEdt(() -> {
			for (int i = 0; i < lt.target().getRowCount(); i++)
				for (int k = 0; k < lt.target().getColumnCount(); k++)
					if (idListe.equals(String.valueOf(lt.target().getValueAt(i, k))))
						return i;
			return -1;
		});
		lt.selectRows(lr);
		liste.button("btnOk").click();
		DialogFixture rj = dijalog(PzDialogRJ.class);
		rj.textBox("filter").enterText("Veleprodajni magacin");
		rj.button("btnOk").click();
		DialogFixture par = dijalog(FakturaTransformerParametri.class);
		// without a customer the parameters are not taken
		JButtonMatcher potvrdi = new JButtonMatcher("Potvrdi");
		par.button(potvrdi).click();
		assertEquals("Niste ispravno popunili sva polja!", poruka());
		par.requireVisible();
		aktiviraj(par);
		par.textBox(new GenericTypeMatcher<javax.swing.JTextField>(javax.swing.JTextField.class)
		{
			protected boolean isMatching(javax.swing.JTextField t)
			{
				return t == polje(par.target(), "nfSifraKupca");
			}
		}).enterText(KUPAC).pressAndReleaseKeys(java.awt.event.KeyEvent.VK_TAB);
		par.button(potvrdi).click();
		p = poruka(d);
		assertTrue(p.startsWith("Dokument ") && p.endsWith("(OTPREMNICA) je u pripremi."), p);
		Integer idDok = Integer.valueOf(p.substring(9, p.indexOf(' ', 9)));
		List<Object[]> dok = redovi("SELECT f.tip, f.sfrKomitent, f.oznRj, f.usernamekraj, f.arhiviran FROM faktura f WHERE f.idDok = ?1", idDok);
		assertEquals("OTPREMNICA", dok.get(0)[0]);
		assertEquals(KUPAC, dok.get(0)[1]);
		assertEquals("1", dok.get(0)[2]);
		assertEquals("admin", dok.get(0)[3]);
		stavke = redovi("SELECT sfrProizvod, kolicina FROM artikalfaktura WHERE idDok = ?1 ORDER BY sfrProizvod", idDok);
		assertEquals(2, stavke.size());
		assertEquals(2.0, ((Number) stavke.get(0)[1]).doubleValue(), 1e-9);
		assertEquals(3.0, ((Number) stavke.get(1)[1]).doubleValue(), 1e-9);
		assertEquals(a1 + 2, aloc("A001", "1"), 1e-9);
		assertEquals(a2 + 3, aloc("A002", "1"), 1e-9);
		d.close();
	}

	static class JButtonMatcher extends GenericTypeMatcher<JButton>
	{
		private final String tekst;

		JButtonMatcher(String tekst)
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
