package rs.evvinor.prodaja.akcije;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.assertj.swing.fixture.DialogFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UzmiDokument;

/**
 * The items of an archived pro forma (F10) or invoice (F11, into a transit invoice) are
 * taken onto the document, stock reserved per item where the document reserves; a shortage the
 * user does not accept takes nothing.
 */
class UzmiDokumentTest extends AkcijeTest
{
	private static double kolicina(Faktura f, String sifra)
	{
		double k = 0;
		for (Artikalfaktura af : f.getArtikalfakturas())
			if (af.getId().getSfrProizvod().equals(sifra))
				k += af.getKolicina();
		return k;
	}

	private static Faktura arhiviran(String tip, String rj, String komitent, Object... stavke) throws Exception
	{
		Faktura f = dokument(tip, rj, komitent, stavke);
		sql("UPDATE faktura SET arhiviran = 1, podTip = 'RACUN', oznDokumenta = ?1 WHERE idDok = ?2", "U-" + f.getIdDok(), f.getIdDok());
		return f;
	}

	@Test
	void profakturaUFakturuIFakturaUTranzit() throws Exception
	{
		Faktura pro = arhiviran("PROFAKTURA", "1", "1001", "A001", 1, "A003", 2);
		Faktura manjak = arhiviran("PROFAKTURA", "1", "1001", "A004", 50);
		Faktura f = dokument("FAKTURA", "1", "1001", "A002", 1);
		double a1 = stanje("A001", "1").getAlocKolicina(), a3 = stanje("A003", "1").getAlocKolicina();

		DialogFixture lista = otvoriListu("Faktura");
		DialogFixture ed = otvoriDokument(lista, f.getIdDok());
		klikni(ed, "(F10)");
		DialogFixture u = dijalog(UzmiDokument.class);
		// not enough free stock and the user does not go on: nothing is taken
		enterNaRedu(u, manjak.getIdDok());
		assertTrue(odgovori("Ne").contains("Nema dovoljno raspoložive količine"));
		assertEquals(1, ucitaj(f.getIdDok()).getArtikalfakturas().size());
		enterNaRedu(u, pro.getIdDok());
		cekaj("profaktura preuzeta", () -> zatvoren(u));
		Faktura posle = ucitaj(f.getIdDok());
		assertEquals(3, posle.getArtikalfakturas().size());
		assertEquals(2.0, kolicina(posle, "A003"));
		assertEquals(a1 + 1, stanje("A001", "1").getAlocKolicina());
		assertEquals(a3 + 2, stanje("A003", "1").getAlocKolicina());
		assertEquals(2, ucitaj(pro.getIdDok()).getArtikalfakturas().size());
		ed.close();
		lista.close();

		Faktura izvor = arhiviran("FAKTURA", "4", "1003", "A001", 2, "A002", 4);
		Faktura t = dokument("FAKTURA_TRANZITA", "4", "1003", "A003", 1);
		double t1 = stanje("A001", "4").getAlocKolicina();
		DialogFixture ed2 = otvoriDokument(otvoriListu("Faktura tranzita"), t.getIdDok());
		klikni(ed2, "(F11)");
		DialogFixture u2 = dijalog(UzmiDokument.class);
		enterNaRedu(u2, izvor.getIdDok());
		cekaj("faktura preuzeta", () -> zatvoren(u2));
		posle = ucitaj(t.getIdDok());
		assertEquals(3, posle.getArtikalfakturas().size());
		assertEquals(4.0, kolicina(posle, "A002"));
		// a transit invoice reserves no stock
		assertEquals(t1, stanje("A001", "4").getAlocKolicina());
	}
}
