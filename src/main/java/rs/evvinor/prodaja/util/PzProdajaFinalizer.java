/*
 * Finishes sales documents of four types: appliesTo selects them, and finalize sets the debt kind
 * on the document and the change kind on each item, "P" or "PS" by the storno flag. For some types
 * it also moves the cumulative sales in Stanje, keyed by product and the document's unit, and for
 * FAKTURA it adds "AKC" taxes.
 */
package rs.evvinor.prodaja.util;

import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentFinalizer;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Artikaldokument;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.globals.TipDokumentConfig;

public class PzProdajaFinalizer implements PzDokumentFinalizer {

	/**
	 * Filled once in the constructor; appliesTo matches with contains, so type strings are
	 * compared with equals.
	 */
	List<String> tipovi = new Vector<String>();
	
	public PzProdajaFinalizer() {
		tipovi.add(TipDokumentConfig.get().FAKTURA);
		tipovi.add(TipDokumentConfig.get().FAKTURA_SERVISA);
		tipovi.add(TipDokumentConfig.get().FAKTURA_USLUGA);
		tipovi.add(TipDokumentConfig.get().RACUN_KUPCA);
	}
	
	public boolean appliesTo(PzDokument d) {
		return tipovi.contains(d.getTip());
	}
	
	public void finalize(PzDokument d, EntityManager em) {
		
		if(d.getDokument() != null) {
			// Storno 0 is a normal document; any other value is treated as a reversal.
			if(d.getDokument().getStorno() == 0)
				d.getDokument().setVrstaDuga("P");
			else
				d.getDokument().setVrstaDuga("PS");
		}
		
		if(d.getDokument().getArtikaldokuments() != null) {
			for(Artikaldokument ad : d.getDokument().getArtikaldokuments()) {
				// podesi stanje
				Stanje s = em.find(Stanje.class, new StanjePK(ad.getId().
					getSfrProizvod(), d.getRadnajedinica()));	
					
				if(d.getDokument().getStorno() == 0) {
					ad.setVrstaPromene("P");
					
					// Of the selected types only FAKTURA and FAKTURA_SERVISA change kumProdaje,
					// e.g. 10 plus a quantity of 3 gives 13.
					if(d.getTip().equals(TipDokumentConfig.get().FAKTURA) || 
					   d.getTip().equals(TipDokumentConfig.get().FAKTURA_SERVISA) ||
					   d.getTip().equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ))
						s.setKumProdaje(s.getKumProdaje() + ad.getKolicina());
				
				} else {	
					// A reversal undoes the sale, e.g. 13 minus 3 gives back 10.
					ad.setVrstaPromene("PS");
					
					if(d.getTip().equals(TipDokumentConfig.get().FAKTURA) || 
					   d.getTip().equals(TipDokumentConfig.get().FAKTURA_SERVISA) ||
					   d.getTip().equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ))
						s.setKumProdaje(s.getKumProdaje() - ad.getKolicina());
				}
			}
		}
		
		if(d.getTip().equals(TipDokumentConfig.get().FAKTURA)) {
			// The taxes are added to d first, so the list copied into the document on the next
			// line already holds them.
			PzEntityUtil.addTaksaDokuments(d, "AKC");	
			d.getDokument().updateTaksaDokuments(d.getTaksadokuments());		
		}
	}
}
