/*
 * Records a quantity for the product, client and unit codes passed in through
 * PzProdajaUtil.dodajUPropustenuProdaju and tells the user whether it worked. The quantity comes
 * from the Kolicina dialog, which hands it back through the parent's session parameter
 * "PROP_PROD_KOLICINA". Both overloads follow the same steps; the second passes the caller's
 * EntityManager along.
 */
package rs.evvinor.prodaja.util;

import javax.persistence.EntityManager;
import javax.swing.JOptionPane;

import rs.evvinor.prodaja.gui.propustenaProdaja.Kolicina;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.util.PzProdajaHelper;

public class ProdajaHelper implements PzProdajaHelper {

	@Override
	public void propustenaProdaja(PzDialog parent, String sfrProizvod, 
		String sfrKomitent, String oznRj, String oznOgranak) throws Exception {
		
		// A null quantity means the dialog stored none, so the call ends with no message and
		// nothing saved.
		Double kolicina = getKolicina(parent);
		if(kolicina == null) 
			return;
			
		// The boolean result alone picks the message; exceptions from the call propagate to the
		// caller.
		if(PzProdajaUtil.dodajUPropustenuProdaju(kolicina, 
			sfrProizvod, sfrKomitent, oznRj, oznOgranak)) {
			JOptionPane.showMessageDialog(null, 
				"Artikal " + sfrProizvod + " uspešno dodat u propuštenu prodaju!", 
				"Informacija", JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(null, 
				"Greška prilikom dodavanja artikla " + sfrProizvod + " u propuštenu prodaju!", 
				"Greška", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	@Override
	public void propustenaProdaja(PzDialog parent, String sfrProizvod, 
		String sfrKomitent, String oznRj, String oznOgranak, EntityManager em)
		throws Exception {
		
		// Same steps as the overload above.
		Double kolicina = getKolicina(parent);
		if(kolicina == null) 
			return;
			
		if(PzProdajaUtil.dodajUPropustenuProdaju(kolicina, 
			sfrProizvod, sfrKomitent, oznRj, oznOgranak, em)) {
			JOptionPane.showMessageDialog(null, 
				"Artikal " + sfrProizvod + " uspešno dodat u propuštenu prodaju!", 
				"Informacija", JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(null, 
				"Greška prilikom dodavanja artikla " + sfrProizvod + " u propuštenu prodaju!", 
				"Greška", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Reads the value only after showDialog returns, then clears the key so a later call cannot
	 * pick up a stale quantity; a stored value that is not a Double throws ClassCastException.
	 */
	private Double getKolicina(PzDialog parent) {
		parent.showDialog(Kolicina.class);
		
		Double kolicina = (Double)parent.getSession().getParameter("PROP_PROD_KOLICINA");
		parent.getSession().putParameter("PROP_PROD_KOLICINA", null);
		
		return kolicina;
	}
}
