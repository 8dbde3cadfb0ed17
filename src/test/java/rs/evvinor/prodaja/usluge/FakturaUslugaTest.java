package rs.evvinor.prodaja.usluge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;

import javax.swing.JTextArea;

import org.assertj.swing.fixture.DialogFixture;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.Sfutaksa;
import rs.evvinor.db.entity.Stavkafaktureusl;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureUsluga;
import rs.evvinor.prodaja.gui.faktureUsluga.ArhivaFaktureZaUsluge;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.fields.PzDoubleField;

/** Job 1: a service invoice from its tree leaf to the archived document and its report. */
class FakturaUslugaTest extends UslugeTest
{
	private DialogFixture otvori(String rj)
	{
		otvoriList("Faktura usluga");
		izaberiRJ(rj);
		return dijalog(PzDialogIzradaFaktureUsluga.class);
	}

	@Test
	void fakturaSaPorezomSeArhiviraSaStavkomPorezomIValutom()
	{
		DialogFixture d = otvori("Veleprodajni magacin");
		PzDialogIzradaFaktureUsluga f = (PzDialogIzradaFaktureUsluga) d.target();
		String opis = "Konsultacije " + System.nanoTime();

		upisi(polje(f, "tfSifraKomitenta"), "1001", true);
		upisi(polje(f, "dfIznosBezPoreza"), "1000", false);
		upisi(polje(f, "tgTarifnaGrupa"), "PDV20", true);
		assertEquals(1200.0, ((PzDoubleField) polje(f, "dfIznosSaPorezom")).getVal(), 0.001);
		JTextArea area = ((PzTextAreaPanel) polje(f, "taOpis")).getArea();
		robot.click(area);
		naEdt(() -> {
			area.setText("");
			return null;
		});
		robot.enterText(opis);
		pritisni(polje(f, "icnArhiviraj"));

		DialogFixture a = dijalog(ArhivaFaktureZaUsluge.class);
		pritisni(polje(a.target(), "btnPotvrdi"));
		zatvoriIzvestaj();

		List<Fakturausluga> l = upit("SELECT s.fakturausluga FROM Stavkafaktureusl s WHERE s.naziv = ?1", Fakturausluga.class, opis);
		assertEquals(1, l.size());
		Fakturausluga fu = l.get(0);
		assertEquals(1, fu.getArhiviran());
		assertNotNull(fu.getrBroj());
		assertEquals(0, fu.getIznos().compareTo(new java.math.BigDecimal("1200")));
		Stavkafaktureusl s = fu.getStavkafaktureusls().get(0);
		assertEquals(1000.0, s.getCena(), 0.001);
		Sfutaksa t = s.getSfutaksas().get(0);
		assertEquals("PDV20", t.getId().getOznTarGr());
		assertEquals("RSD", fu.getFakturaparameter(fu.getIdDok(), "VALUTA").getValue());
	}
}
