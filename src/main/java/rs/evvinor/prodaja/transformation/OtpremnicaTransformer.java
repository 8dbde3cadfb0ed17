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

public class OtpremnicaTransformer extends DokumentTransformer {
	
	public final static String PARAMETER_RJ = "RJ";
	public final static String PARAMETER_TIP = "TIP_DOKUMENTA";
	public final static String TRANSFORMER = "FAKTURA_TRANSFORMER";
	public final static String PARAMETER_KOMITENT = "KOMITENT";
	public final static String PARAMETER_DATUM_IZRADE = "DATUM_IZRADE";
	public final static String PARAMETER_DATUM_PROMETA = "DATUM_PROMETA";
	public final static String PARAMETER_DATUM_VALUTE = "DATUM_VALUTE";
	public final static String PARAMETER_KURS = "KURS";
	
	/**
	 * Written by getDokumentToTransform and read by toLista. When it is true, the document number
	 * is left out of the title.
	 */
	public boolean priprema = false;

	@Override
	public HashMap<String, Object> getDokumentParameters(PzDialog parent,
			Lista l) {		
    	HashMap<String, Object> parameters = new HashMap<String, Object>();
		// The empty map and the document type are put into the session before showDialog, so the
		// parameter dialog can find the map and fill it in.
		parent.getSession().putParameter(TRANSFORMER, parameters);
		parent.getSession().putParameter(PARAMETER_TIP, "OTPREMNICA");

		parent.showDialog(FakturaTransformerParametri.class);

		// The map entry is cleared after the dialog, so later session readers do not see this map.
		// PARAMETER_TIP is left in place.
		parent.getSession().putParameter(TRANSFORMER, null);

		// RJ serves as the sign that the dialog finished. If the dialog left it unset, the whole
		// map is dropped and null is returned.
		if (parameters.get(PARAMETER_RJ) == null)
			return null;

		return parameters;
    	
	}

	@Override
	public PzDokument getDokumentToTransform(PzDialog parent) {
		PzChoice[] choices = new PzChoice[] {
				new PzChoice("Otpremnica iz arhive", "ARHIVA"),
				new PzChoice("Otpremnica u pripremi", "U_PRIPREMI") };
		String choice = (String) PzDialogChoice.showPzDialogChoice(parent,
				choices, "Izabor otpremnice");
		if (choice == null)
			return null;
		else {
			// Any value other than ARHIVA, such as U_PRIPREMI, sets priprema to true. This happens
			// before the document picker runs.
			priprema = !choice.equals("ARHIVA");
			if (choice.equals("ARHIVA"))
				return PzDialogFaktureArhiva.getFakturaIzArhive(parent,
						"otpremnica");
			else {
				// Archived documents are looked up with the key "otpremnica", and those in
				// preparation with "izradaOtpremnice".
				return PzDialogIzradaFaktureZaProdajuRobe.getFakturaUPripermi(
						parent, "izradaOtpremnice");
			}
		}
	}

	@Override
	public PzDokument toDokument(Lista l, HashMap<String, Object> parameters,
			EntityManager em) throws Exception {
		Faktura rez = null;
		// A null result from toFaktura is returned as null.
		Faktura f = (Faktura) PzProdajaUtil.toFaktura(l, parameters, em);
		if (f != null)
			rez = f;

		return rez;
	}

	@Override
	public Lista toLista(PzDokument dokument, HashMap<String, Object> parameters,
			EntityManager em) throws Exception {
		Lista l = new DefaultDokumentTransformer(Faktura.class, 
				Artikalfaktura.class)
				.toLista(dokument, parameters, em);
		// The komitent code is part of both titles, so getKomitent must not return null here. For
		// example, komitent code 105 and number 7 give "Otpremnica za komitenta 105 od <date> broj
		// 7".
		if (priprema)
			l.setNaslov("Otpremnica za komitenta "
					+ dokument.getKomitent().getSfrKomitent() + " od "
					+ PzDateUtility.formatDate(dokument.getDatum()));
		else
			l.setNaslov("Otpremnica za komitenta "
					+ dokument.getKomitent().getSfrKomitent() + " od "
					+ PzDateUtility.formatDate(dokument.getDatum()) + " broj "
					+ dokument.getrBroj());
		return l;
	}

	@Override
	public String getName() {
		return "Transformator otpremnice";
	}

	@Override
	public String getDescription() {
		// No description is offered.
		return null;
	}

}
