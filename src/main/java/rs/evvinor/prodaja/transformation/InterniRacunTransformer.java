package rs.evvinor.prodaja.transformation;

import java.util.HashMap;

import javax.persistence.EntityManager;

import rs.evvinor.core.transformation.DefaultDokumentTransformer;
import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.prodaja.gui.PzDialogFaktureArhiva;
import rs.evvinor.prodaja.gui.PzDialogInterniRacun;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.util.PzDateUtility;

public class InterniRacunTransformer extends DokumentTransformer {

	public final static String PARAMETER_RJ = "RJ";
	public final static String PARAMETER_TIP = "TIP_DOKUMENTA";
	public final static String TRANSFORMER = "FAKTURA_TRANSFORMER";
	public final static String PARAMETER_KOMITENT = "KOMITENT";
	public final static String PARAMETER_DATUM_IZRADE = "DATUM_IZRADE";
	public final static String PARAMETER_DATUM_PROMETA = "DATUM_PROMETA";
	public final static String PARAMETER_DATUM_VALUTE = "DATUM_VALUTE";
	public final static String PARAMETER_KURS = "KURS";

	/**
	 * Set by getDokumentToTransform and read by toLista. True means the document came from
	 * preparation, so its number is left out of the title. It stays false until a choice is made.
	 */
	public boolean priprema = false;

	@Override
	public HashMap<String, Object> getDokumentParameters(PzDialog parent, Lista l) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		// The type goes straight into the returned map. No session entry or
		// FakturaTransformerParametri dialog is used here, unlike the Otpremnica and Profaktura
		// transformers.
		parameters.put(PARAMETER_TIP, "FAKTURA_INTERNI_RACUN");

		// Only units of types V, E and T are offered. A cancelled picker gives null, as in the other
		// transformers.
		Radnajedinica rj = PzDialogRJ.getRJ(parent, new Character[] {
				"V".charAt(0), "E".charAt(0), "T".charAt(0) });
		// Without a unit the caller gets null rather than a map that lacks RJ.
		if (rj == null)
			return null;
		parameters.put(PARAMETER_RJ, rj);

		return parameters;

	}

	@Override
	public PzDokument getDokumentToTransform(PzDialog parent) {
		PzChoice[] choices = new PzChoice[] {
				new PzChoice("Interni račun iz arhive", "ARHIVA"),
				new PzChoice("Interni račun u pripremi", "U_PRIPREMI") };
		String choice = (String) PzDialogChoice.showPzDialogChoice(parent, choices,
				"Izabor internog računa");
		if (choice == null)
			return null;
		else {
			// Any choice other than ARHIVA counts as preparation, so U_PRIPREMI gives true. The
			// flag is set before the picker opens, so it keeps its value even if that picker
			// returns null.
			priprema = !choice.equals("ARHIVA");
			if (choice.equals("ARHIVA"))
				return PzDialogFaktureArhiva.getFakturaIzArhive(parent,
						"kupiZaSebe");
			else {
				return PzDialogInterniRacun.getInterniRacunUPripermi(parent,
						"kupiZaSebe");
			}
		}

	}

	@Override
	public PzDokument toDokument(Lista l, HashMap<String, Object> parameters,
			EntityManager em) throws Exception {
		Faktura rez = null;
		// The cast expects toFaktura to return a Faktura or null. A null result is passed through
		// unchanged.
		Faktura f = (Faktura) PzProdajaUtil.toFaktura(l, parameters, em);
		if (f != null)
			rez = f;

		return rez;
	}

	@Override
	public Lista toLista(PzDokument dokument, HashMap<String, Object> parameters,
			EntityManager em) throws Exception {
		// The generic transformer copies the Faktura header and its Artikalfaktura items. Only the
		// title is set here.
		Lista l = new DefaultDokumentTransformer(Faktura.class,
				Artikalfaktura.class).toLista(dokument, parameters, em);
		// An archived document gets its number appended. For example, getrBroj of 12 gives
		// "Interni račun od <formatted date> broj 12", while a document in preparation ends after
		// the date.
		if (priprema)
			l
					.setNaslov("Interni račun od "
							+ PzDateUtility.formatDate(dokument.getDatum()));
		else
			l.setNaslov("Interni račun od "
					+ PzDateUtility.formatDate(dokument.getDatum())
					+ " broj " + dokument.getrBroj());
		return l;
	}

	@Override
	public String getName() {
		return "Transformator internog računa";
	}

	@Override
	public String getDescription() {
		// No description is provided, so callers get null.
		return null;
	}

}
