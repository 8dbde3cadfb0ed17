/*
 * Records missed sales from the article picker of unit 9 and checks the stored documents with SQL.
 * When no customer is stored under KOMITENT_SA_FAKTURE in the session's runtime store, the
 * customer dialog is shown; when one is stored, that dialog is skipped. zabelezi drives one full
 * record and closes the picker again, so calls can follow one another. The store entry is removed
 * in finally, so later code starts without a customer.
 */
package rs.evvinor.prodaja.propusteno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.SwingUtilities;

import org.assertj.swing.fixture.DialogFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;

/** A missed sale recorded from the host's article picker through the module's ProdajaHelper. */
class PropustenaProdajaTest extends Osnova
{
	/**
	 * Reads unit ozn of branch 1 with its own entity manager; the returned entity is used after
	 * that manager is closed.
	 */
	static Radnajedinica rj(String ozn)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			return em.find(Radnajedinica.class, new RadnajedinicaPK("1", ozn));
		} finally
		{
			em.close();
		}
	}

	/** Opens the article picker of the unit, marks the article and records kolicina as missed. */
	private void zabelezi(Radnajedinica rj, String artikal, String kolicina, boolean biraKupca)
	{
		// Opened with invokeLater so the test thread is free to drive the dialog that izaberi
		// shows.
		SwingUtilities.invokeLater(() -> new PzArtikliBrowser(glavniProzor(), rj).izaberi());
		DialogFixture birac = dijalog(PzArtikliBrowser.class);
		filtriraj(birac, artikal);
		klik(birac.button("btnPropustenaProdaja").target());
		// biraKupca has to match the runtime store: true only when no customer is stored there,
		// otherwise the customer dialog does not appear for dijalog to find.
		if (biraKupca)
		{
			DialogFixture kupci = dijalog(PzDialogKomintenti.class);
			filtriraj(kupci, KUPAC);
			klik(kupci.button("btnOk").target());
		}
		DialogFixture kol = dijalogNaslova("Koja je količina artikla propuštena?");
		kol.textBox("dblKolicina").deleteText().enterText(kolicina);
		klik(kol.button("btnOk").target());
		assertEquals("Artikal " + artikal + " uspešno dodat u propuštenu prodaju!", poruka());
		klik(birac.button("btnOdustani").target());
	}

	@Test
	void propustenaProdajaIzBirackaArtikala()
	{
		Radnajedinica rj = rj("9");
		// The picker's missed-sale button relies on at least one ProdajaHelper being registered
		// with the application.
		assertTrue(naEdt(() -> !app().getProdajaHelperRegistry().isEmpty()));
		// Cleared so the first record goes through the customer dialog.
		app().getSession().getRuntimeStore().remove("KOMITENT_SA_FAKTURE");

		// without a document being filled the customer is picked; a zero quantity is refused first
		SwingUtilities.invokeLater(() -> new PzArtikliBrowser(glavniProzor(), rj).izaberi());
		DialogFixture birac = dijalog(PzArtikliBrowser.class);
		filtriraj(birac, "A001");
		klik(birac.button("btnPropustenaProdaja").target());
		DialogFixture kupci = dijalog(PzDialogKomintenti.class);
		filtriraj(kupci, KUPAC);
		klik(kupci.button("btnOk").target());
		DialogFixture kol = dijalogNaslova("Koja je količina artikla propuštena?");
		// OK with the quantity left as the field opens it is refused with the zero-quantity
		// message.
		klik(kol.button("btnOk").target());
		assertEquals("Količina mora biti veća od nule!", poruka());
		aktiviraj(kol);
		kol.textBox("dblKolicina").deleteText().enterText("2.5");
		klik(kol.button("btnOk").target());
		assertEquals("Artikal A001 uspešno dodat u propuštenu prodaju!", poruka());
		klik(birac.button("btnOdustani").target());

		// the customer of the document being filled, as the document editor leaves it
		EntityManager em = PzEntityManager.getEm();
		// With a customer stored here the dialog asks for none, so zabelezi is called below with
		// biraKupca false.
		app().getSession().getRuntimeStore().put("KOMITENT_SA_FAKTURE", em.find(Komitent.class, KUPAC));
		em.close();
		try
		{
			zabelezi(rj, "A001", "1.5", false);
			zabelezi(rj, "A002", "3", false);
		} finally
		{
			app().getSession().getRuntimeStore().remove("KOMITENT_SA_FAKTURE");
		}

		// The A001 records, 2.5 and 1.5, are expected as a single item of 4.0 and A002 as another
		// item of 3.0; the rBroj check requires the two items to carry different ordinal numbers.
		List<Object[]> stavke = redovi("SELECT a.sfrProizvod, a.kolicina, a.rBroj FROM artikalfaktura a JOIN faktura f ON f.idDok = a.idDok"
			+ " WHERE f.tip = 'PROPUSTENA_PRODAJA' AND f.sfrKomitent = ?1 AND f.oznRj = '9' AND f.usernamekraj = 'admin' ORDER BY a.sfrProizvod", KUPAC);
		assertEquals(2, stavke.size());
		assertEquals("A001", stavke.get(0)[0]);
		assertEquals(4.0, ((Number) stavke.get(0)[1]).doubleValue(), 1e-9);
		assertEquals("A002", stavke.get(1)[0]);
		assertEquals(3.0, ((Number) stavke.get(1)[1]).doubleValue(), 1e-9);
		assertTrue(((Number) stavke.get(0)[2]).intValue() != ((Number) stavke.get(1)[2]).intValue());
	}
}
