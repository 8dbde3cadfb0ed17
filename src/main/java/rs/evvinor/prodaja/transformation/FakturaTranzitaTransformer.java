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

public class FakturaTranzitaTransformer extends DokumentTransformer {
	/**
	 * Aliases of the parameter dialog's keys, so the map this class reads uses the same names the
	 * dialog writes.
	 */
	public static final String
	PARAMETER_RJ				=FakturaTransformerParametri.PARAMETER_RJ, 
	PARAMETER_TIP				=FakturaTransformerParametri.PARAMETER_TIP, 
	TRANSFORMER					=FakturaTransformerParametri.TRANSFORMER, 
	PARAMETER_KOMITENT			=FakturaTransformerParametri.PARAMETER_KOMITENT, 
	PARAMETER_DATUM_IZRADE		=FakturaTransformerParametri.PARAMETER_DATUM_IZRADE, 
	PARAMETER_DATUM_PROMETA		=FakturaTransformerParametri.PARAMETER_DATUM_PROMETA, 
	PARAMETER_DATUM_VALUTE		=FakturaTransformerParametri.PARAMETER_DATUM_VALUTE, 
	PARAMETER_KURS				=FakturaTransformerParametri.PARAMETER_KURS;
	
	/**
	 * Set by getDokumentToTransform and read by toLista, so the source choice has to be made
	 * before the list is built.
	 */
	public boolean priprema=false;
	
	@Override
	public HashMap<String, Object> getDokumentParameters(PzDialog parent, Lista l) {
		HashMap<String, Object> parameters=new HashMap<String, Object>();
		// The dialog fills this map in place, so after showDialog returns the values are read from
		// the local reference.
		parent.getSession().putParameter(FakturaTransformerParametri.TRANSFORMER, parameters);
		parent.getSession().putParameter(FakturaTransformerParametri.PARAMETER_TIP, "FAKTURA_TRANZITA");
		parent.showDialog(FakturaTransformerParametri.class);
		// Clears the session entry so a later dialog cannot write into this call's map.
		parent.getSession().putParameter(FakturaTransformerParametri.TRANSFORMER, null);
		// No unit means the dialog was closed without confirming or no unit was picked, and null
		// tells the caller to stop.
		if(parameters.get(PARAMETER_RJ)==null)return null;		
		return parameters;
	}

	@Override
	public PzDokument getDokumentToTransform(PzDialog parent) {
		PzChoice[] choices={new PzChoice("Faktura tranzita iz arhive", "ARHIVA"),new PzChoice("Faktura tranzita u pripremi", "U_PRIPREMI")};
		String choice=(String) PzDialogChoice.showPzDialogChoice(parent, choices, "Izabor fakture tranzita");
		// Null means the choice dialog was cancelled.
		if(choice==null)return null;
		// Any choice other than ARHIVA counts as in preparation.
		priprema=!choice.equals("ARHIVA");
		if(choice.equals("ARHIVA"))return PzDialogFaktureArhiva.getFakturaIzArhive(parent, "tranzit");
		return PzDialogIzradaFaktureZaProdajuRobe.getFakturaUPripermi(parent, "izradaTranzita");
	}

	@Override
	public PzDokument toDokument(Lista l, HashMap<String, Object> parameters, EntityManager em) throws Exception {
		PzDokument rez=null;
		Faktura f=(Faktura) PzProdajaUtil.toFaktura(l, parameters, em);
		// A null result from toFaktura passes through as null.
		if(f!=null) rez=f;
		return rez;
	}

	@Override
	public Lista toLista(PzDokument dokument, HashMap<String, Object> parameters, EntityManager em) throws Exception {
		// The default transformer converts the invoice and its item rows; only the title is set
		// here.
		DefaultDokumentTransformer defTransformers=new DefaultDokumentTransformer(Faktura.class, Artikalfaktura.class);
		Lista l =defTransformers.toLista(dokument, parameters, em);
		// Invoices in preparation get no number in the title.
		if(priprema){
			l.setNaslov("Faktura tranzita za komitenta "+dokument.getKomitent().getSfrKomitent()+" od "+PzDateUtility.formatDate(dokument.getDatum()));
		}else{
			l.setNaslov("Faktura tranzita za komitenta "+dokument.getKomitent().getSfrKomitent()+" od "+PzDateUtility.formatDate(dokument.getDatum())+" broj "+dokument.getrBroj());
		}
		return l;
	}

	@Override
	public String getName() {
		return "Transformator fakture tranzita";
	}

	@Override
	public String getDescription() {
		return null;
	}


}
