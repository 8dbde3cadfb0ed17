/*
 * Collects the parameters for opening a new sales document in a dialog: the business unit, the
 * customer, three dates and a euro exchange rate. The document type is read from the session when
 * the dialog is built. It decides which units may be picked and whether a natural person is
 * accepted as customer. Field verifiers keep the dates in order and turn the customer's domestic
 * flag into enabling or disabling the rate. Confirming writes every value into the HashMap the
 * caller stored in the session under TRANSFORMER, then closes the dialog.
 */
package rs.evvinor.prodaja.transformation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.prodaja.gui.PzDialogUnosFakture;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

public class FakturaTransformerParametri extends PzDialog{

	/**
	 * Keys shared with the transformers that read the filled map back; TRANSFORMER names the
	 * session entry that holds the map and PARAMETER_TIP the session entry with the document type.
	 */
	public static final String
	PARAMETER_RJ						="RJ",
	PARAMETER_TIP						="TIP_DOKUMENTA",
	TRANSFORMER							="FAKTURA_TRANSFORMER",
	PARAMETER_KOMITENT					="KOMITENT",
	PARAMETER_DATUM_IZRADE				="DATUM_IZRADE",
	PARAMETER_DATUM_PROMETA				="DATUM_PROMETA",
	PARAMETER_DATUM_VALUTE				="DATUM_VALUTE",
	PARAMETER_KURS						="KURS";
	private PzPanelHeader header;

	private PzPanel plGlavni;

	private JLabel lblSifraKupca;
	
	private PzFieldIndikator indKursEvra;
	private PzFieldIndikator indKupac;
	private PzTextField tekstKupca;

	private PzDoubleField kursEvra;
	private JLabel jlKursEvra;
	private PzDateField dfDatumValute;
	private PzNumericOnlyTextField nfBrDanaValute;
	private PzDateField dfDatumPrometa;
	private PzDateField dfDatumIzrade;
	private PzTextField nfSifraKupca;
	private PzButton btnPotvrdi;
	private JLabel lblDatumValute;
	private JLabel lblBrojDanaValute;
	private JLabel lblDatumDPO;
	private JLabel lblDatumIzrade;

	/**
	 * Unit picked in shouldBeShown; it is also the value callers test to see whether the dialog
	 * produced a result.
	 */
	private Radnajedinica rj;

	private boolean izmena;

	/**
	 * Document type read from the session in the constructors; shouldBeShown and the customer
	 * verifier branch on it.
	 */
	private String tipF;

	private Faktura f;

	private PzTable table;

	/**
	 * Customer set through setEntity; the customer-code verifier reads it and rejects the field
	 * while it is still null.
	 */
	private Komitent komitent;

	/**
	 * Runs the dialog standalone; the constructor still needs PARAMETER_TIP in the session for
	 * shouldBeShown to work.
	 */
	public static void main(String[] args) {
		try {
			FakturaTransformerParametri dialog = new FakturaTransformerParametri();
			dialog.setDefaultCloseOperation(PzDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public FakturaTransformerParametri(){
		super();
		// The type must already be in the session here, because shouldBeShown calls equals on it
		// without a null check.
		this.tipF=(String)this.getSession().getParameter(PARAMETER_TIP);
		initGUI();
	}

    public FakturaTransformerParametri(PzDialog parent) {
    	super(parent);
    	this.tipF=(String)this.getSession().getParameter(PARAMETER_TIP);
    	initGUI();
    }

    protected void initGUI() {
        try {
        	this.plGlavni = new PzPanel();
        	GridBagLayout plGlavniLayout = new GridBagLayout();
        	this.getContentPane().add(this.plGlavni, BorderLayout.CENTER);
            // Eight rows: a 10-pixel top gap, six 25-pixel field rows (customer, three dates, day
            // count, rate) and the button row, which takes the spare height.
            plGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
            plGlavniLayout.rowHeights = new int[] {10, 25, 25, 25, 25, 25, 25, 7};
            plGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
            plGlavniLayout.columnWidths = new int[] {130, 85, 100, 20};
            this.plGlavni.setLayout(plGlavniLayout);
        	plGlavni.setPreferredSize(new java.awt.Dimension(446, 219));

            {
                lblSifraKupca = new JLabel();
                this.plGlavni.add(lblSifraKupca, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
                lblSifraKupca.setText("Šifra kupca");
            }
            {
                lblDatumIzrade = new JLabel();
                this.plGlavni.add(lblDatumIzrade, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                lblDatumIzrade.setText("Datum izrade");
            }
            {
                lblDatumDPO = new JLabel();
                this.plGlavni.add(lblDatumDPO, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                lblDatumDPO.setText("Datum prometa");
            }
            {
                lblBrojDanaValute = new JLabel();
                this.plGlavni.add(lblBrojDanaValute, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                lblBrojDanaValute.setText("Broj dana valute");
            }
            {
                lblDatumValute = new JLabel();
                this.plGlavni.add(lblDatumValute, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                lblDatumValute.setText("Datum valute");
            }
            {
                btnPotvrdi = new PzButton();
                this.plGlavni.add(btnPotvrdi, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 25), 0, 0));
                btnPotvrdi.setText("Potvrdi");
                btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
                btnPotvrdi.addActionListener(this);
                btnPotvrdi.setActionCommand("potvrdi");
            }
            {
                nfSifraKupca = new PzTextField();
                this.plGlavni.add(nfSifraKupca, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                nfSifraKupca.setFont(new java.awt.Font("Tahoma",0,14));
                nfSifraKupca.setPreferredSize(new java.awt.Dimension(75, 24));
                nfSifraKupca.setEnabled(true);
                // Links the code field to the customer entity and its lookup dialog, so a chosen
                // customer can come back through setEntity.
                nfSifraKupca.setFKField(Komitent.class,PzDialogKomintenti.class,true,null);
                nfSifraKupca.setCustomInputVerifier(new InputVerifier() {			
        			@Override
        			public boolean verify(JComponent input) {
        				// Runs when focus leaves the code field and relies on setEntity having
        				// already stored the chosen customer.
        				if(komitent!=null){
        					// Customer type 2 is treated as a natural person; if the unit and
        					// document type don't allow one, both fields are cleared and focus
        					// stays in the field.
        					if(komitent.getTip().intValue()==2 && !PzProdajaUtil.mozeFizickoLice(rj, tipF)){
        						nfSifraKupca.setVal("");
        						tekstKupca.setVal("");
        						JOptionPane.showMessageDialog(indKupac, "Za odabrani tip dokumenta i radne jedinice nije moguće izdati fakturu fizičkom licu!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
        						nfSifraKupca.setState(PzFieldIndikator.STATE_INVALID);
        						return false;
        					}
        					else {
        						// A customer whose domestic flag is not 1 needs an exchange rate,
        						// so the rate field is enabled; for domestic ones it is disabled
        						// and reset to 0.
        						if(komitent.getDomaciKomitent().intValue()!=1){
        	    					enableKurs(true);
        	    				}else{
        	    					enableKurs(false);
        	    				}
        						if(komitent.getTip().intValue()==2){
        							JOptionPane.showMessageDialog(indKupac, "Odabrani komitent je fizičko lice!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
        						}
        						
        						return true;
        					}
        				}	
        				else {
        					return false;
        				}
        				
        			}
        		});
            }
            {
                dfDatumIzrade = new PzDateField();
                this.plGlavni.add(dfDatumIzrade, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                dfDatumIzrade.setFont(new java.awt.Font("Tahoma",0,14));
                dfDatumIzrade.setPreferredSize(new java.awt.Dimension(60, 24));
                dfDatumIzrade.setDefaultDate(PzDateUtility.getCurrentDate());
            }
            {
                dfDatumPrometa = new PzDateField();
                this.plGlavni.add(dfDatumPrometa, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                dfDatumPrometa.setFont(new java.awt.Font("Tahoma",0,14));
                dfDatumPrometa.setPreferredSize(new java.awt.Dimension(60, 24));
                dfDatumPrometa.setDefaultDate(PzDateUtility.getCurrentDate());
                // Trade and due dates share one verifier, which branches on the component it is
                // checking.
                dfDatumPrometa.setCustomInputVerifier(getInputVerifier());
            }
            {
                nfBrDanaValute = new PzNumericOnlyTextField();
                this.plGlavni.add(nfBrDanaValute, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                nfBrDanaValute.setFont(new java.awt.Font("Tahoma",0,14));
                nfBrDanaValute.setPreferredSize(new java.awt.Dimension(75, 24));
                // At most three digits, so the day count stays between 0 and 999.
                nfBrDanaValute.setMaxLength(3);
                nfBrDanaValute.addKeyListener(new KeyAdapter() {
	        		public void keyPressed(KeyEvent evt) {
	        			// Enter in the day-count field recomputes the due date; see keyRel.
	        			keyRel(evt);
	        		}
	        	});
            }
            {
                dfDatumValute = new PzDateField();
                this.plGlavni.add(dfDatumValute, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                dfDatumValute.setFont(new java.awt.Font("Tahoma",0,14));
                dfDatumValute.setPreferredSize(new java.awt.Dimension(60, 24));
                dfDatumValute.setDefaultDate(PzDateUtility.getCurrentDate());
                dfDatumValute.setCustomInputVerifier(getInputVerifier());                
            }
            {
            jlKursEvra = new JLabel();
            this.plGlavni.add(jlKursEvra, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            jlKursEvra.setText("Kurs evra");
            }
            {
            // Creates the shared name field early, because the customer verifier clears it and
            // setEntity fills it; the later getTekstKupca call returns this same instance.
            tekstKupca=getTekstKupca();
            kursEvra = new PzDoubleField();
            this.plGlavni.add(kursEvra, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
            }
            {
            	// The name field shares cell (2,1) with the customer indicator; its 20-pixel left
            	// inset keeps it clear of the indicator at the cell's west edge.
            	this.plGlavni.add(getTekstKupca(),new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 5), 0, 0));
            }
            {
            	indKupac=new PzFieldIndikator();
            	this.plGlavni.add(indKupac,new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
            }
            {
            	indKursEvra=new PzFieldIndikator();
            	this.plGlavni.add(indKursEvra,new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
            }
            {
                kursEvra.setFont(new java.awt.Font("Tahoma",0,14));
                kursEvra.setPreferredSize(new java.awt.Dimension(75, 24));                
                kursEvra.setLimit(5, 4);
                kursEvra.setInputVerifier(new InputVerifier(){
        			@Override
        			public boolean verify(JComponent input) {
        				PzField field = (PzField) input;
        				// Only a rate above zero passes; 0, which enableKurs writes for domestic
        				// customers, is marked invalid.
        				if(kursEvra.getVal()<=0)
        				{
        					field.setState(PzFieldIndikator.STATE_INVALID);
        					return false;
        				}
        				field.setState(PzFieldIndikator.STATE_VALID);
        				return true;
        			}
            	
            	});
            }
            {
            	header = new PzPanelHeader();
            	header.setIcon(new ImageIcon(FakturaTransformerParametri.class.getResource("/rs/evvinor/prodaja/resource/img/document.png")));
            	header.setTitle("Parametri dokumenta");
            	this.getContentPane().add(header, BorderLayout.NORTH);
            }
            // Binds each field to its indicator so that setState on the field is shown next to it.
            nfSifraKupca.setStateIndikator(this.indKupac);
            kursEvra.setStateIndikator(this.indKursEvra);
           pack();
           // The fixed 600x330 size overrides what pack computed, and the same size is set as the
           // minimum.
           setSize(600, 330);
           setMinimumSize(new Dimension(600,330));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
	public void actionPerformed(ActionEvent e) {
    	// Validation runs first, so no value reaches the map while any field is invalid and the
    	// dialog stays open for correction.
    	if(!plGlavni.validateForm(true)){
    		return;
    	}
		try{
			String actionCommand = ((PzButton)e.getSource()).getActionCommand();
			if(actionCommand.equals("potvrdi")){
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map=(HashMap<String, Object>) this.getSession().getParameter(TRANSFORMER);
				// RJ holds the unit picked in shouldBeShown, and callers treat a null RJ as a
				// cancelled dialog.
				map.put(PARAMETER_RJ,rj);
				map.put(PARAMETER_TIP,tipF);
				map.put(PARAMETER_KOMITENT,komitent);
				map.put(PARAMETER_DATUM_IZRADE,dfDatumIzrade.getVal());
				map.put(PARAMETER_DATUM_PROMETA,dfDatumPrometa.getVal());
				map.put(PARAMETER_DATUM_VALUTE,dfDatumValute.getVal());
				// For domestic customers this is the 0 that enableKurs wrote into the disabled
				// field.
				map.put(PARAMETER_KURS, kursEvra.getVal());
				System.out.println("Datum izrade u dijalogu parametri je "+map.get(PARAMETER_DATUM_IZRADE));
			}
			// Closes after any button command, but only after the form has validated.
			this.dispose();
		}catch(Exception e1){
			// Any failure while filling the map, including a missing session map, goes to the
			// shared exception handler and leaves the dialog open.
			PzMysqlExceptionHandler.handle(this, e1);
		}		
	}
    
    /**
     * Due date is the trade date plus the typed day count, and it is recomputed only on Enter; the
     * due-date verifier does the reverse and derives the day count from the two dates.
     */
    private void keyRel(KeyEvent evt){
    	if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
    		Date datPrometa=dfDatumPrometa.getVal();
    		if(evt.getComponent() instanceof PzNumericOnlyTextField){
    			int val = nfBrDanaValute.getIntVal();
    			dfDatumValute.setVal(PzDateUtility.add(datPrometa, val));
    		}          
        }
    }
    
    private void enableKurs(boolean enable){
    	jlKursEvra.setEnabled(enable);
    	kursEvra.setEnabled(enable);
    	indKursEvra.setEnabled(enable);
    	// Resetting to 0 keeps a rate left over from a foreign customer from being written for a
    	// domestic one.
    	if(!enable)kursEvra.setVal(0);
    }

	/**
	 * Called with the entity chosen for a field; only a customer is handled, which fills the code
	 * and name fields and the field the verifier checks.
	 */
	public void setEntity(PzEntity entity, Component c) {
		if(entity instanceof Komitent){
			komitent=(Komitent)entity;
			nfSifraKupca.setVal(komitent.getSfrKomitent());
			tekstKupca.setVal(komitent.getNaziv());
		}
	}
	
	public static Object getGUIBuilderInstance(){
		return new PzDialogUnosFakture(Boolean.FALSE);
	}
	
	/**
	 * Builds no components and leaves the document type unread, so the dialog's fields stay null.
	 */
	public FakturaTransformerParametri(Boolean initGUI){
		super();
	}


	@Override
	public boolean shouldBeShown() {
		boolean result = true;
		if(tipF.equals("FAKTURA")){
			rj=PzDialogRJ.getRJ(this, new Character[]{Character.valueOf('V'),Character.valueOf('E'),Character.valueOf('T')});
		}else if(tipF.equals("FAKTURA_ZA_OTPREMNICE")){
			rj=(Radnajedinica)getSession().getParameter("radnaJedinica");
		}else if(tipF.equals("OTPREMNICA")){
			rj = PzDialogRJ.getRJ(this, new Character[]{Character.valueOf('V'),Character.valueOf('T')});
		}else if(tipF.equals("PRENOSNICA_SA_KONSIGNACIJE")){
			rj = PzDialogRJ.getRJ(this, new String[]{"T","ET"});
		}else if (tipF.equals("PROFAKTURA") || tipF.equals("AVANSNI_RACUN") || tipF.equals("FAKTURA_TRANZITA")) {
			rj = PzDialogRJ.getRJ(this, new Character[]{Character.valueOf('V')});
		}else{
			rj = PzDialogRJ.getRJ(this);
		}
		if(rj!=null){
			// The title names the chosen unit's branch and then the unit.
			setTitle("Otvaranje novog dokumenta u "+rj.getOgranak().getNaziv()+"-"+rj.getNaziv());
		}else{
			result = false;
		}
		return result;
	}

    /**
     * Lazily creates one read-only name field that cannot take focus, so both initGUI calls share
     * the same instance.
     */
    private PzTextField getTekstKupca(){
    	if(tekstKupca==null) {
      		tekstKupca=new PzTextField();
      		tekstKupca.setEditable(false);
      		tekstKupca.setFocusable(false);
    		tekstKupca.setSize(188, 24);
    		tekstKupca.setPreferredSize(new java.awt.Dimension(6, 24));
    		tekstKupca.setCaretPosition(0);
    	}
    	return tekstKupca;
    }
    
    /**
     * Returns a new verifier on each call; the trade-date field gets one instance and the due-date
     * field another.
     */
    private InputVerifier getInputVerifier(){
    	return new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				Date datPrometa=dfDatumPrometa.getVal();
				// The trade date must not be after the creation date, so a positive difference
				// between trade and creation date is rejected.
				if(input==dfDatumPrometa){
					Date datIzrade=dfDatumIzrade.getVal();
					int razlika=PzDateUtility.subtract(datPrometa, datIzrade);
					if(razlika>0){
						JOptionPane.showMessageDialog(getParent(), "Datum prometa ne može biti posle datuma izrade!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
						return false;
					}
				}else{
					Date datValute=dfDatumValute.getVal();
					int razlika=PzDateUtility.subtract(datValute, datPrometa);
					if(razlika<0){
						JOptionPane.showMessageDialog(getParent(), "Datum valute ne može biti manji od datuma prometa!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
						return false;
					}
					nfBrDanaValute.setVal(razlika);
				}
				return true;
			}
		};
    }
}
