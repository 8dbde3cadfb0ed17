package rs.evvinor.prodaja.arhiva;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.gui.PzDialogFaktureArhiva;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;

/** Job 1: the archive browser finds archived documents through the module's native queries. */
class ArhivaPretragaTest extends ArhivaOsnova
{
	PzDialogFaktureArhiva otvoriArhivu(String list, String rj) throws Exception
	{
		otvoriList("Arhiva dokumenata", list);
		if (rj != null)
			izaberiRJ(rj);
		return cekaj(PzDialogFaktureArhiva.class);
	}

	/** Searches with the given document number ("" for all) and returns the count shown. */
	String trazi(PzDialogFaktureArhiva a, String broj, String komanda) throws Exception
	{
		JLabel brDok = polje(a, "brDok");
		naEdt(() -> {
			((PzTextField) polje(a, "oznDokument")).setText(broj);
			brDok.setText("?");
			return null;
		});
		PzButton trazi = polje(a, "btnTrazi");
		if (komanda == null)
			klik(trazi);
		else
			klik((PzToolBarIcon) polje(a, komanda));
		cekajDa(() -> !brDok.getText().equals("?") && ((javax.swing.JScrollPane) polje(a, "scrollPane")).isVisible());
		return naEdt(brDok::getText);
	}

	static double vrednost(PzDialogFaktureArhiva a, String polje)
	{
		return naEdt(() -> ((PzDoubleField) polje(a, polje)).getVal());
	}

	@Test
	void fakturaSeNalaziPoBrojuSaIznosomIPdvom() throws Exception
	{
		Faktura f = Dokumenti.arhivirana("FAKTURA", "RACUN", "1", "1001", null, "A001", 2, "A002", 3);
		PzDialogFaktureArhiva a = otvoriArhivu("Izlazne fakture", "Veleprodaja");
		assertEquals("1", trazi(a, f.getOznDokumenta(), null));
		assertEquals(f.getIznos().doubleValue(), vrednost(a, "dbl3"), 0.001);
		assertEquals(f.getUkupanPDV().doubleValue(), vrednost(a, "dbl2"), 0.001);
		assertTrue(f.getUkupanPDV().doubleValue() > 0);

		// F2: the report of the selected document
		klik((PzToolBarIcon) polje(a, "icnSlika"));
		assertTrue(zatvoriIzvestaj().contains(f.getOznDokumenta()));
	}
}
