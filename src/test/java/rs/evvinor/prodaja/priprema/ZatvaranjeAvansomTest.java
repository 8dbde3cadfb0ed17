/*
 * Stores an archived advance payment of 12000 (10000 base plus 2000 PDV) for customer 6005
 * directly through the entity manager. It then makes and archives an invoice of one A001 item for
 * that customer through the screens, closing it with the advance from the archive dialog. The
 * expected figures assume the invoice total is 18000, so 6000 stays unpaid and the question about
 * a partial closure must be confirmed. Afterwards the test checks the archived invoice and the
 * closing payment linked to the advance, and that the customer has no advance left.
 */
package rs.evvinor.prodaja.priprema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.JButton;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ArhivaStampa;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.IzradaFaktureIzRJ;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ZatvoriFakturuKupcaAvansom;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ZatvoriFakturuKupcaAvansomIzmena;
import rs.evvinor.sifarnici.util.KomitentPrometUtility;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.util.PzDateUtility;

/** An earlier advance of the customer closes part of the invoice when it is archived. */
class ZatvaranjeAvansomTest extends PripremaTest
{
	/** An archived advance received from the customer: 10000 + PDV 2000 (made by the payments screens). */
	private static Uplata avans(String kupac) throws Exception
	{
		// A separate entity manager is used. The finally block rolls back any transaction still
		// active if the commit was not reached, and always closes the manager.
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			Uplata a = new Uplata();
			a.setTip("UPLATA_PRIMLJEN_AVANS");
			a.setKomitent(em.find(Komitent.class, kupac));
			a.setRadnajedinica(em.find(Radnajedinica.class, new RadnajedinicaPK("1", "1")));
			a.setDatum(PzDateUtility.getCurrentDate());
			a.setIznos(new BigDecimal("12000"));
			a.setPorez("SA_PDV");
			// The single tax line carries the PDV20 group with a base of 10000 and a tax of 2000,
			// which makes up the advance amount of 12000.
			Taksaopstidokument t = new Taksaopstidokument(0, "PDV20", PzTaksaDokument.TIP_UKALKULISANI);
			t.setTarifnagrupa(em.find(Tarifnagrupa.class, "PDV20"));
			t.setVrsta("PDV");
			t.setOsnovica(new BigDecimal("10000"));
			t.setIznos(new BigDecimal("2000"));
			t.setOpstidokument(a);
			List<Taksaopstidokument> takse = new Vector<Taksaopstidokument>();
			takse.add(t);
			a.setTaksadokuments(takse);
			// The advance is archived through the document manager in this same transaction, and
			// is committed on the next step.
			PzDokumentManager.getInstance().arhivirajDokument(a, true, null, em);
			em.getTransaction().commit();
			return a;
		} finally
		{
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			em.close();
		}
	}

	/**
	 * The button is matched by its name when it has one, otherwise by its text, so both "btnAvans"
	 * and "Potvrdi" work.
	 */
	private void dugme(java.awt.Window w, String tekst)
	{
		JButton b = (JButton) nadji((java.awt.Container) w, c -> c instanceof JButton && c.isShowing() && tekst.equals(((JButton) c).getName() != null ? ((JButton) c).getName() : ((JButton) c).getText()));
		robot.click(b);
		robot.waitForIdle();
	}

	@Test
	void avansZatvaraDeoFakture() throws Exception
	{
		String kupac = vlastitiKupac("6005");
		Uplata a = avans(kupac);
		PzDialogIzradaFaktureZaProdajuRobe l = lista("Faktura");
		noviDokument(l, "Veleprodajni magacin", kupac);
		IzradaFaktureIzRJ d = udji(l);
		dodajStavku(d, "A001", "1", null);
		robot.click(tabela(d));
		// Ctrl+W on the items table starts archiving and opens ArhivaStampa.
		tasterSa(KeyEvent.VK_CONTROL, KeyEvent.VK_W);
		ArhivaStampa as = cekajDijalog(ArhivaStampa.class);
		klikni(as, "Potvrdi");
		dugme(as, "btnAvans");
		ZatvoriFakturuKupcaAvansom z = cekajDijalog(ZatvoriFakturuKupcaAvansom.class);
		PzTable t = polje(z, "tblZatvaranje");
		// The customer's only advance is the one stored above.
		assertEquals(1, (int) naEdt(t::getRowCount));
		java.awt.Rectangle r = naEdt(() -> t.getCellRect(0, 0, true));
		// Clicking the middle of the first cell opens the dialog that edits the amount taken from
		// this advance.
		robot.click(t, new java.awt.Point(r.x + r.width / 2, r.y + r.height / 2));
		ZatvoriFakturuKupcaAvansomIzmena zi = cekajDijalog(ZatvoriFakturuKupcaAvansomIzmena.class);
		// The whole advance of 12000 is applied.
		upisi((PzDoubleField) polje(zi, "dfIznos"), "12000", KeyEvent.VK_TAB);
		dugme(zi, "Potvrdi");
		cekajZatvaranje(zi);
		// 18000 total minus the 12000 applied leaves 6000 still to be paid.
		assertEquals(0, new BigDecimal("6000").compareTo(((PzDoubleField) polje(z, "dfPreostaloZaPlacanje")).getBigDecimal()));
		klikni(z, "Potvrdi");
		// Because the invoice is not fully closed, a question is asked; the answer is "Da".
		assertTrue(odgovori("Da").contains("nije u potpunosti zatvorena avansom"));
		cekajZatvaranje(z);
		klikni(as, "Kraj");
		zatvoriIzvestaj();
		cekajZatvaranje(d);

		Faktura f = poslednja("FAKTURA");
		assertEquals(1, f.getArhiviran());
		// The invoice records the 12000 paid against its total of 18000.
		assertEquals(0, new BigDecimal("12000").compareTo(f.getUplata()), String.valueOf(f.getUplata()));
		assertEquals(0, new BigDecimal("18000").compareTo(f.getIznos()), String.valueOf(f.getIznos()));
		// The closing payment refers to the advance through original, carries the invoice's
		// document mark and is archived.
		Uplata z1 = (Uplata) jedan("select u from Uplata u where u.original.idDok=?1", a.getIdDok());
		assertEquals(0, new BigDecimal("12000").compareTo(z1.getIznos()));
		assertEquals(1, z1.getArhiviran());
		assertEquals(f.getOznDokumenta(), z1.getOznDokumenta());
		assertEquals("true", jedan("select p.value from Fakturaparameter p where p.id.idDok=?1 and p.id.name='ZFA'", f.getIdDok()));
		// The whole advance was used, so the customer has no advance remaining.
		assertEquals(0, BigDecimal.ZERO.compareTo(KomitentPrometUtility.getOstatakAvansaKupci(kupac)));
	}
}
