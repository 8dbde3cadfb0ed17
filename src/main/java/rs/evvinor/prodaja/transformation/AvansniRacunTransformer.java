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
 * Transformer za avansni račun
 */
public class AvansniRacunTransformer extends DokumentTransformer {
	public static final String PARAMETER_RJ = "RJ";
	public static final String PARAMETER_TIP = "TIP_DOKUMENTA";
	public static final String TRANSFORMER = "FAKTURA_TRANSFORMER";
	public static final String PARAMETER_KOMITENT = "KOMITENT";
	public static final String PARAMETER_DATUM_IZRADE = "DATUM_IZRADE";
	public static final String PARAMETER_DATUM_PROMETA = "DATUM_PROMETA";
	public static final String PARAMETER_DATUM_VALUTE = "DATUM_VALUTE";
	public static final String PARAMETER_KURS = "KURS";
	/**
	 * Set on every pick of the source, true for a draft.
	 */
	private boolean priprema = false;
	
	public HashMap<String, Object> getDokumentParameters(PzDialog parent, Lista l) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// The fresh map is placed in the session under "FAKTURA_TRANSFORMER" while the
		// FakturaTransformerParametri dialog is open, and that key is set to null again
		// afterwards.
		parent.getSession().putParameter(TRANSFORMER, parameters);
		// The type "AVANSNI_RACUN" stays in the session after the dialog; only the map key is
		// cleared.
		parent.getSession().putParameter(PARAMETER_TIP, "AVANSNI_RACUN");
		parent.showDialog(FakturaTransformerParametri.class);
		parent.getSession().putParameter(TRANSFORMER, null);
		// An absent RJ entry after the dialog makes the method return null instead of the map.
		if (parameters.get(PARAMETER_RJ) == null) {
			return null;
		}
		return parameters;
	}

	public PzDokument getDokumentToTransform(PzDialog parent) {
		PzChoice[] choices = new PzChoice[2];
		choices[0] = new PzChoice("Avansni račun iz arhive", "ARHIVA");
		choices[1] = new PzChoice("Avansni račun u pripremi", "U_PRIPREMI");
		String choice = (String) PzDialogChoice.showPzDialogChoice(parent, choices, "Izbor avansnog računa");
		// On a null choice the method returns before touching priprema, so the value from the
		// previous pick stays.
		if (choice == null) {
			return null;
		}
		priprema = !choice.equals("ARHIVA");
		if (choice.equals("ARHIVA")) {
			return PzDialogFaktureArhiva.getFakturaIzArhive(parent, "avansni");
		} else {
			return PzDialogIzradaFaktureZaProdajuRobe.getFakturaUPripermi(parent, "avansniRacunPrekoKolicina");
		}
	}

	public PzDokument toDokument(Lista l, HashMap<String, Object> parameters, EntityManager em) throws Exception {

		Faktura rez = null;

		// transformisi fakturu
		Faktura f = (Faktura) PzProdajaUtil.toFaktura(l, parameters, em);
		if (f != null) {
			rez = f;
		}

		return rez;
	}

	public Lista toLista(PzDokument dokument, HashMap<String, Object> parameters, EntityManager em) throws Exception {

		Lista l = new DefaultDokumentTransformer(Faktura.class, Artikalfaktura.class).toLista(dokument, parameters, em);
		// priprema comes from the last getDokumentToTransform call. After U_PRIPREMI the title
		// ends with the formatted date; after ARHIVA it also gets " broj " and getrBroj(). With no
		// pick yet, the field is false and the number is added.
		if (priprema) {
			l.setNaslov("Avansni račun za komitenta " + dokument.getKomitent().getSfrKomitent() + " od "
					+ PzDateUtility.formatDate(dokument.getDatum()));
		} else {
			l.setNaslov("Avansni račun za komitenta " + dokument.getKomitent().getSfrKomitent() + " od "
					+ PzDateUtility.formatDate(dokument.getDatum()) + " broj " + dokument.getrBroj());
		}
		return l;
	}

	public String getName() {
		return "Transformator avansnog računa preko količine";
	}

	public String getDescription() {
		return null;
	}

}
