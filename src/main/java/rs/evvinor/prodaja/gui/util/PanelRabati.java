/*
 * Lists discount types in a titled panel, each with its own percentage field limited to 0–100. The
 * constructor puts a synthetic entry with id 0 first and appends every Rabat row from the
 * database, ordered by id. It then lays out one grid row per entry: a label, a field and the
 * field's state indicator. mapaRabata links each Rabat to its field and backs every read and
 * write: the total, access by Rabat, by list index and by id-keyed maps.
 */
package rs.evvinor.prodaja.gui.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Rabat;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;

public class PanelRabati extends PzPanel {
   /**
    * List order sets the grid row order, and index 0 is the synthetic entry added in the
    * constructor.
    */
   private List<Rabat> rabati;
   /**
    * Filled in createRabatFields with the same Rabat instances held in rabati, so lookups use
    * those instances as keys.
    */
   private HashMap<Rabat, PzDoubleField> mapaRabata;
   
   public PanelRabati(){
	  // The entity manager is closed in the finally block, so it is released even when the query
	  // throws.
	  EntityManager em=PzEntityManager.getEm();
	  this.rabati=new ArrayList<Rabat>();
	  rabati.add(new Rabat(0, "Procenat rabata",0.0));
      List<Rabat> rabatiU;
      try {
          rabatiU=(List<Rabat>)em.createQuery("select r from Rabat r order by r.id").getResultList();
      } finally {
          em.close();
      }
      if(rabatiU.size()!=0){
    	  for (int i = 0; i < rabatiU.size(); i++) {
			rabati.add(rabatiU.get(i));
		}
      }
      this.setOpaque(false);
      initGUI();
   }
   
 public List<Rabat> getRabati() {
	return rabati;
}

/**
 * The fields are created only from the list present at construction, so a replacement list gets no
 * new fields.
 */
public void setRabati(List<Rabat> rabati) {
	this.rabati = rabati;
}

/**
 * Repaints but adds or removes no components, so the fields shown on screen stay the ones created
 * in the constructor.
 */
public void setMapaRabata(HashMap<Rabat, PzDoubleField> mapaRabata) {
	this.mapaRabata = mapaRabata;
	this.repaint();
}

public HashMap<Rabat, PzDoubleField> getMapaRabata() {
	return mapaRabata;
}

private void initGUI(){
	  GridBagLayout thisLayout = new GridBagLayout();
	  // One 25-pixel row per entry; for example, three database discounts plus the synthetic entry
	  // give four rows, 100 pixels in all.
	  thisLayout.rowWeights = getRowWeights();
	  thisLayout.rowHeights =getRowHeights();
	  thisLayout.columnWeights = new double[] {0.0, 0.0};
	  thisLayout.columnWidths = new int[] {165, 85};
	  this.setLayout(thisLayout);
	  this.setBorder(BorderFactory.createTitledBorder(null, "Definisani rabati", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Segoe UI",1,12), new Color(0,0,165)));
	  createRabatFields(thisLayout);
  }
  
 private int[] getRowHeights(){
	 int[] ret=new int[rabati.size()];
	 for (int i = 0; i < ret.length; i++) {
		ret[i]=25;
	}
	 return ret;
 }
  
  private double[] getRowWeights(){
	  double[] ret=new double[rabati.size()];
	  for (int i = 0; i < ret.length; i++) {
		ret[i]=0.0;
	}
	  return ret;
  }
   
  /**
   * Each field and its indicator share column 1. The field's right inset of 20 leaves room for the
   * indicator, which is anchored east in the same cell.
   */
  private void createRabatFields(GridBagLayout thisLayout){
    mapaRabata= new HashMap<Rabat, PzDoubleField>();
	for (int i = 0; i < rabati.size(); i++) {
		final Rabat rabat=rabati.get(i);
		final PzDoubleField pzDbl=createPzDoubleField();
		final PzFieldIndikator ind=new PzFieldIndikator();
		pzDbl.setStateIndikator(ind);
		mapaRabata.put(rabat, pzDbl);
		this.add(new JLabel(rabat.getNaziv()), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0,5,1, 5), 0, 0));	
		this.add(pzDbl,new  GridBagConstraints(1, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0, 1, 20), 0, 0));
	    this.add(ind, new GridBagConstraints(1, i, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 1, 1, 0), 0, 0));
	}
  }
  
  private PzDoubleField createPzDoubleField(){
	  final PzDoubleField dbl=new PzDoubleField();
	  dbl.setPreferredSize(new Dimension(60, 24));
	  dbl.setDecimalFormat(PzFormatFactory.getProcRabataFormat());
	  dbl.setPreferredSize(new Dimension(60, 24));
	  dbl.setInputVerifier(new InputVerifier() {
		@Override
		public boolean verify(JComponent input) {
			if(dbl.getVal()<0.0 || dbl.getVal()>100.0){
				JOptionPane.showMessageDialog(null, "Procenat rabata mora biti između  0 i 100!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
				dbl.setState(PzFieldIndikator.STATE_INVALID);
				dbl.requestFocus();
				return false;
			}
			dbl.setState(PzFieldIndikator.STATE_VALID);
			return true;
		}
	});
	  return dbl;
  }
  
  /**
   * Adds up every field, the synthetic entry included; the HashMap's iteration order does not
   * change the sum. For example, 10 and 5 give 15.
   */
  public BigDecimal getSumaRabata(){
	  BigDecimal rez=new BigDecimal(0);
	  for (PzDoubleField field : mapaRabata.values()) {
		rez=rez.add(field.getBigDecimal());
	  }
	  return rez;
  }
  
  /**
   * The index refers to rabati, so index 0 addresses the synthetic entry, not the first database
   * discount.
   */
  public void setValueForRabatAtIndex(int index,String v){
	  Rabat r=rabati.get(index);
	  setValueForRabat(r, v);
  }
  
  public BigDecimal getValueForRabat(Rabat r){
	 return mapaRabata.get(r).getBigDecimal();
  }
  
  public void setValueForRabat(Rabat r,String value){
	 // The string is parsed by BigDecimal, so text that is not a number throws
	 // NumberFormatException.
	 mapaRabata.get(r).setVal(new BigDecimal(value));
  }

  /**
   * Only the fields are toggled, because super.setEnabled is not called; the panel's own enabled
   * state is left as it was.
   */
  public void setEnabled(boolean enable){
	 for (PzDoubleField field : mapaRabata.values()) {
		field.setEnabled(enable);
	 }
  } 
  
  
  /**
   * Keys are Rabat ids; the synthetic entry appears under id 0.
   */
  public HashMap<Integer, BigDecimal> getMapaIznosaRabata(){
      HashMap<Integer, BigDecimal> mapa=new HashMap<Integer, BigDecimal>();
      for (Rabat r: rabati) {
          mapa.put(r.getId(), this.getValueForRabat(r));
      }
      return mapa;
  }
  
  /**
   * Every rabat's id must be present in the map, since a missing key makes get return null and the
   * toString call then fails.
   */
  public void setIznosiRabata(HashMap<Integer, BigDecimal> mapaIznosa){
     for (Rabat r: rabati) {
         this.setValueForRabat(r, mapaIznosa.get(r.getId()).toString());
     }
  } 
  
}
