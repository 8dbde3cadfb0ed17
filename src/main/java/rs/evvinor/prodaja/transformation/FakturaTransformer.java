package rs.evvinor.prodaja.transformation;

import java.util.HashMap;

import javax.persistence.EntityManager;

import rs.evvinor.core.transformation.DefaultDokumentTransformer;
import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.prodaja.gui.PzDialogFaktureArhiva;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.util.PzDateUtility;

/**
 * Transformer za fakturu
 */
public class FakturaTransformer extends DokumentTransformer {
	public static final String PARAMETER_RJ = "RJ";
	public static final String PARAMETER_TIP = "TIP_DOKUMENTA";
	public static final String TRANSFORMER = "FAKTURA_TRANSFORMER";
	public static final String PARAMETER_KOMITENT = "KOMITENT";
	public static final String PARAMETER_DATUM_IZRADE = "DATUM_IZRADE";
	public static final String PARAMETER_DATUM_PROMETA = "DATUM_PROMETA";
	public static final String PARAMETER_DATUM_VALUTE = "DATUM_VALUTE";
	public static final String PARAMETER_KURS = "KURS";
	/**
	 * Set on every choice of the source, true for a draft. It decides whether toLista adds the
	 * document number.
	 */
	public boolean priprema = false;

	public HashMap<String, Object> getDokumentParameters(PzDialog parent, Lista l) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parent.getSession().putParameter(TRANSFORMER, parameters);
		// The map and this type stay in the session while showDialog runs; afterwards only the map
		// key is reset to null.
		parent.getSession().putParameter(PARAMETER_TIP, "FAKTURA");
		parent.showDialog(FakturaTransformerParametri.class);
		parent.getSession().putParameter(TRANSFORMER, null);
		// RJ serves as the completeness check: if no value was stored under it, the caller gets
		// null rather than a partly filled map.
		if (parameters.get(PARAMETER_RJ) == null) {
			return null;
		}
		return parameters;
	}

	public PzDokument getDokumentToTransform(PzDialog parent) {
		PzChoice[] choices = new PzChoice[2];
		choices[0] = new PzChoice("Faktura iz arhive", "ARHIVA");
		choices[1] = new PzChoice("Faktura u pripremi", "U_PRIPREMI");
		String choice = (String) PzDialogChoice.showPzDialogChoice(parent, choices, "Izabor fakture");
		if (choice == null) {
			return null;
		}
		// Any choice other than ARHIVA counts as U_PRIPREMI. A null choice has already returned
		// above and leaves priprema as it was.
		priprema = !choice.equals("ARHIVA");
		if (choice.equals("ARHIVA")) {
			return PzDialogFaktureArhiva.getFakturaIzArhive(parent, "faktura");
		} else {
			return PzDialogIzradaFaktureZaProdajuRobe.getFakturaUPripermi(parent, "izradaFaktureZaProdajuRobe");
		}
	}

	public PzDokument toDokument(Lista l, HashMap<String, Object> parameters, EntityManager em) throws Exception {

		Faktura rez = null;

		// transformisi fakturu
		Faktura f = (Faktura) PzProdajaUtil.toFaktura(l, parameters, em);
		if (f != null) {
			rez = f;
		}

		// A null from PzProdajaUtil.toFaktura is returned as null.
		return rez;
	}

	public Lista toLista(PzDokument dokument, HashMap<String, Object> parameters, EntityManager em) throws Exception {

		Lista l = new DefaultDokumentTransformer(Faktura.class, Artikalfaktura.class).toLista(dokument, parameters, em);
		// For an archived document with number 15, the title ends with the formatted date followed
		// by " broj 15"; for U_PRIPREMI the title stops after the date.
		if (priprema) {

			l.setNaslov("Faktura za komitenta " + dokument.getKomitent().getSfrKomitent() + " od "
					+ PzDateUtility.formatDate(dokument.getDatum()));
		} else {

			l.setNaslov("Faktura za komitenta " + dokument.getKomitent().getSfrKomitent() + " od "
					+ PzDateUtility.formatDate(dokument.getDatum()) + " broj " + dokument.getrBroj());
		}
		return l;
	}

	public String getName() {
		return "Transformator fakture";
	}

	public String getDescription() {
		return null;
	}

}
