/*
 * Drives the invoicing of delivery notes through the UI and reads the database after each step. A
 * customer's archived notes are attached to an open invoice, which records itself on each note and
 * marks the note as held. Notes can be taken off again, items repriced and an extra cost set, and
 * then the invoice is archived or deleted whole. otvori opens the leaf and passes the entry dialog
 * when a customer is given, dodaj attaches one note from the document list, faktura reads the
 * invoice the dialog is building, and oznaka rewrites a stored document's mark in its own
 * transaction.
 */
package rs.evvinor.prodaja.otpremnice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManager;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.gui.PzDialogUnosFakture;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ArhivaStampa;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UnosPodataka;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UzmiDokument;
import rs.evvinor.prodaja.gui.fakturisanjeOtpremnica.FakturisanjeOtpremnica;
import rs.evvinor.prodaja.gui.fakturisanjeOtpremnica.KojeOtpremniceSuNaFakturi;
import rs.evvinor.prodaja.gui.fakturisanjeOtpremnica.PzDialogTrosak;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;

/** An invoice made from a customer's archived delivery notes. */
@Timeout(value = 120, unit = TimeUnit.SECONDS)
class FakturisanjeOtpremnicaTest extends OtpremniceOsnova
{
	/** Opens the leaf in the unit and resumes or opens the user's invoice for delivery notes. */
	FakturisanjeOtpremnica otvori(String punNazivRJ, String kupac)
	{
		otvoriList("Fakturisanje otpremnica");
		izaberiRJ(punNazivRJ);
		// With no customer, the entry dialog is left to the caller.
		if (kupac != null)
		{
			PzDialogUnosFakture unos = cekaj(PzDialogUnosFakture.class);
			upisi(unos, "nfSifraKupca", kupac + "\n");
			klikni(unos, "btnPotvrdi");
		}
		return cekaj(FakturisanjeOtpremnica.class);
	}

	void dodaj(FakturisanjeOtpremnica fo, Faktura otpremnica)
	{
		klikni(fo, "btnNovaOtpremnica");
		UzmiDokument u = cekaj(UzmiDokument.class);
		// The note is picked by id from the list and taken with Enter, and the list dialog must
		// then close.
		izaberiIEnter(polje(u, "tblTabela"), (Faktura o) -> o.getIdDok().equals(otpremnica.getIdDok()));
		zatvoren(u);
	}

	static Faktura faktura(FakturisanjeOtpremnica fo)
	{
		return polje(fo, "f");
	}

	@Test
	void otpremniceSeFakturisuIArhiviraju() throws Exception
	{
		tarifnaGrupaUsluga();
		Faktura o1 = arhiviraj("OTPREMNICA", "BEZ", "1", "1001", true, "A001", 2, "A002", 3);
		Faktura o2 = arhiviraj("OTPREMNICA", "SA", "1", "1001", false, "A003", 4);

		FakturisanjeOtpremnica fo = otvori("Veleprodajni magacin", "1001");
		Faktura f = faktura(fo);
		// Invoices built here carry zaOtpremnice = 1, which the check for open invoices near the
		// end filters on.
		assertEquals(1, f.getZaOtpremnice());
		dodaj(fo, o1);
		dodaj(fo, o2);
		// There are three rows: A001 and A002 from the first note, and A003 from the second.
		assertEquals(3, naEdt(() -> ((JTable) polje(fo, "tblTabela")).getRowCount()));
		assertEquals(f.getIdDok(), procitaj(Faktura.class, o1.getIdDok()).getFakturaBean().getIdDok());
		assertEquals("admin", procitaj(Faktura.class, o2.getIdDok()).getZauzeto());
		// The extra cost of 500 is already stored on the invoice as a parameter before any cost is
		// entered here.
		assertEquals("500.00", procitaj(Faktura.class, f.getIdDok()).getFakturaParameterValue("DOD_TROS_IZNOS"));

		// the second note off the invoice again
		oznaci(polje(fo, "tblTabela"), (Artikalfaktura af) -> o2.getOznDokumenta().equals(af.getSaOtpremnice()));
		klikni(fo, "btnBrisiOtpremnicu");
		odgovori("Da");
		assertEquals(2, naEdt(() -> ((JTable) polje(fo, "tblTabela")).getRowCount()));
		// Taking the note off clears its link to the invoice and drops its one row.
		assertNull(procitaj(Faktura.class, o2.getIdDok()).getFakturaBean());

		// a new price for the monitor
		oznaci(polje(fo, "tblTabela"), (Artikalfaktura af) -> af.getId().getSfrProizvod().equals("A001"));
		klikni(fo, "btnIzmenaStavke");
		UnosPodataka up = cekaj(UnosPodataka.class);
		upisi(up, "dfCena", "14000");
		klikni(up, "btnPotvrdi");
		zatvoren(up);
		robot.waitForIdle();
		// 2 x 14000 + 3 x 2000 = 34000 and the cost taken over from the note, 500 with 100 tax
		assertEquals(34500.0, naEdt(() -> ((PzDoubleField) polje(fo, "dfBezPoreza")).getVal()), 0.001);
		// With tax, 34000 at 20 % is 40800, and the cost of 500 with its 100 brings the total to
		// 41400.
		assertEquals(41400.0, naEdt(() -> ((PzDoubleField) polje(fo, "dfSaPorezom")).getVal()), 0.001);

		// the extra cost: once without a description, then with one
		klikni(fo, "icnTrosak");
		PzDialogTrosak t = cekaj(PzDialogTrosak.class);
		assertEquals("Prevoz", naEdt(() -> ((javax.swing.text.JTextComponent) polje(t, "tfOpis")).getText()));
		upisi(t, "tfOpis", "");
		klikni(t, "btnPotvrdi");
		assertEquals("Niste unijeli sva polja.", odgovori("OK"));
		upisi(t, "tfOpis", "Prevoz robe");
		upisi(t, "dfIznos", "1000");
		klikni(t, "btnPotvrdi");
		zatvoren(t);
		robot.waitForIdle();
		// with the new cost 35000; with tax 40800 + 1200
		assertEquals(35000.0, naEdt(() -> ((PzDoubleField) polje(fo, "dfBezPoreza")).getVal()), 0.001);
		assertEquals(42000.0, naEdt(() -> ((PzDoubleField) polje(fo, "dfSaPorezom")).getVal()), 0.001);

		// the cost moved to a 10 % group: its tax and the total follow the new rate
		sql("INSERT IGNORE INTO tarifnagrupa (oznTarGr, naziv, stopa, oznVrstaTG) VALUES ('U10', 'Usluge PDV 10', 10, 'PDV')");
		// The INSERT IGNORE above leaves an existing U10 row in place, so reruns do not fail
		// there.
		klikni(fo, "icnTrosak");
		PzDialogTrosak t10 = cekaj(PzDialogTrosak.class);
		upisi(t10, "tfTarifnaGrupa", "U10");
		klikni(t10, "btnPotvrdi");
		zatvoren(t10);
		robot.waitForIdle();
		assertEquals("100.00", procitaj(Faktura.class, f.getIdDok()).getFakturaParameterValue("DOD_TROS_TG_IZNOS"));
		// The cost's tax drops from 200 to 10 % of 1000 = 100, so the total is 40800 + 1000 + 100
		// = 41900.
		assertEquals(41900.0, naEdt(() -> ((PzDoubleField) polje(fo, "dfSaPorezom")).getVal()), 0.001);

		klikni(fo, "btnFakturisanje");
		ArhivaStampa as = cekaj(ArhivaStampa.class);
		klikni(as, "btnPotvrdi");
		klikni(as, "btnPotvrdi");
		zatvoriIzvestaj();
		zatvoren(as);
		zatvoren(fo);

		Faktura a = procitaj(Faktura.class, f.getIdDok());
		assertEquals(1, a.getArhiviran());
		assertNotNull(a.getOznDokumenta());
		assertEquals(41900.0, a.getIznos().doubleValue(), 0.001);
		assertEquals("Prevoz robe", a.getFakturaParameterValue("DOD_TROS_NAZIV"));
		// Only o1's mark is listed, followed by "; ", because o2 was taken off before archiving.
		assertEquals(o1.getOznDokumenta() + "; ", a.getPotvrda());
		assertEquals(f.getIdDok(), procitaj(Faktura.class, o1.getIdDok()).getFakturaBean().getIdDok());
		// Archiving releases the note, and its holder becomes null.
		assertNull(procitaj(Faktura.class, o1.getIdDok()).getZauzeto());
		// the note taken off the invoice stays free
		assertNull(procitaj(Faktura.class, o2.getIdDok()).getFakturaBean());
		List<Faktura> naFakturi = upit("SELECT o FROM Faktura o WHERE o.fakturaBean.idDok = ?1", f.getIdDok());
		assertEquals(1, naFakturi.size());
		// No unarchived invoice for delivery notes is left open in unit 1.
		assertTrue(upit("SELECT f FROM Faktura f WHERE f.zaOtpremnice = 1 AND f.arhiviran = 0 AND f.radnajedinica.id.oznRj = '1'").isEmpty());

		// the invoice's delivery notes as the program shows them
		glavni.tree("stablo").doubleClickPath("Moduli/Prodaja/Korekcije arhiviranih dokumenata/Koje otpremnice su na fakturi");
		KojeOtpremniceSuNaFakturi k = cekaj(KojeOtpremniceSuNaFakturi.class);
		upisi(k, "nfSifraKupca", "1001\n");
		upisi(k, "tfOznakaFakture", a.getOznDokumenta() + "\n");
		klikni(k, "btnPotvrdi");
		robot.waitForIdle();
		greske();
		assertEquals(1, naEdt(() -> ((JTable) polje(k, "tblTabela")).getRowCount()));
		assertEquals(o1.getIdDok(), naEdt(() -> ((PzTable) polje(k, "tblTabela")).<Faktura>getEntity(0).getIdDok()));
		naEdt(() -> {
			// This dialog is disposed on the event thread rather than through a button.
			k.dispose();
			return null;
		});
	}

	@Test
	void otvorenaFakturaSeNastavljaIBrisanjeSvegaOslobadjaOtpremnice() throws Exception
	{
		Faktura o1 = arhiviraj("OTPREMNICA", "BEZ", "9", "1001", false, "A001", 1);
		Faktura o2 = arhiviraj("OTPREMNICA", "SA", "9", "1001", false, "A002", 1);
		// marks repeat in other units and types: a note of unit 1 with o1's, an invoice of unit 9 with o2's
		oznaka(arhiviraj("OTPREMNICA", "BEZ", "1", "1002", false, "A003", 1), o1.getOznDokumenta());
		// These copies share marks with o1 and o2, so a match by mark alone could reach another
		// document; the checks below follow o1 and o2 by id.
		oznaka(arhiviraj("FAKTURA", "RACUN", "9", "1002", false, "A003", 1), o2.getOznDokumenta());

		FakturisanjeOtpremnica fo = otvori("Servisna radionica", "1001");
		Integer id = faktura(fo).getIdDok();
		dodaj(fo, o1);
		dodaj(fo, o2);
		// Disposing the dialog directly leaves the invoice open and unarchived, with both notes
		// attached.
		naEdt(() -> {
			fo.dispose();
			return null;
		});

		// the open invoice is resumed through the entry dialog in its edit form
		otvoriList("Fakturisanje otpremnica");
		izaberiRJ("Servisna radionica");
		PzDialogUnosFakture unos = cekaj(PzDialogUnosFakture.class);
		// Confirming without a customer brings back the open invoice, with the same id and the
		// same two rows.
		klikni(unos, "btnPotvrdi");
		FakturisanjeOtpremnica fo2 = cekaj(FakturisanjeOtpremnica.class);
		assertEquals(id, faktura(fo2).getIdDok());
		assertEquals(2, naEdt(() -> ((JTable) polje(fo2, "tblTabela")).getRowCount()));

		// a note made with prices keeps them
		oznaci(polje(fo2, "tblTabela"), (Artikalfaktura af) -> o2.getOznDokumenta().equals(af.getSaOtpremnice()));
		klikni(fo2, "btnIzmenaStavke");
		// o2 was archived as SA, and editing its row is refused with a message about prices.
		assertTrue(odgovori("OK").contains("izrađena sa cenama"));

		oznaci(polje(fo2, "tblTabela"), (Artikalfaktura af) -> o1.getOznDokumenta().equals(af.getSaOtpremnice()));
		klikni(fo2, "btnBrisiOtpremnicu");
		odgovori("Da");
		assertNull(procitaj(Faktura.class, o1.getIdDok()).getFakturaBean());
		// After removal o1 is free and can be attached again.
		dodaj(fo2, o1);

		// delete all frees both notes and removes the invoice
		klikni(fo2, "btnBrisanjeSvega");
		odgovori("Da");
		zatvoren(fo2);
		assertNull(procitaj(Faktura.class, id));
		assertTrue(upit("SELECT af FROM Artikalfaktura af WHERE af.id.idDok = ?1", id).isEmpty());
		for (Faktura o : new Faktura[] { o1, o2 })
		{
			assertNull(procitaj(Faktura.class, o.getIdDok()).getFakturaBean());
			// After deleting everything the holder is an empty string, not null as it is after
			// archiving.
			assertEquals("", procitaj(Faktura.class, o.getIdDok()).getZauzeto());
		}
	}

	/**
	 * Sets the mark in a committed transaction of its own and closes the manager in any case.
	 */
	static void oznaka(Faktura f, String oznaka)
	{
		EntityManager em = PzEntityManager.getEm();
		try
		{
			em.getTransaction().begin();
			em.find(Faktura.class, f.getIdDok()).setOznDokumenta(oznaka);
			em.getTransaction().commit();
		} finally
		{
			em.close();
		}
	}
}
