/*
 * Lets the user attach one additional cost to the invoice held in the session. It also works out
 * that cost's tax base and VAT from a chosen service tariff group. The constructor builds the
 * form, fills it from up to four stored invoice parameters, then loads a properties file that
 * holds a reusable default description. Confirming writes the four parameters in one transaction
 * and refreshes totals in the parent invoice window. Deleting removes them, and saving stores the
 * description text. Whether the entered amount includes tax depends on the invoice's unit type.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaparameter;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.sifarnici.gui.PzDialogStopePoreza;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Fields are created in initGUI, so every method that reads them relies on the constructor having
 * run it first.
 */
public class PzDialogTrosak extends PzDialog {
	private PzPanel mainPanel;
	private PzPanel pnlFields;
	private PzTextField tfOpis;
	private PzTextField tfProcenat;
	private PzFieldIndikator indTg;
	private PzDoubleField tfIznosPdv;
	private PzTextField tfTarifnaGrupa;
	private JLabel lblTarifnaTrupa;
	private JLabel lblIznosPdv;
	private PzDoubleField tfOsnovica;
	private JLabel lblOsnovica;
	private PzButton btnPotvrdi;
	private PzDoubleField dfIznos;
	private JLabel lblIznos;
	private JLabel lblOpis;
	private PzPanelHeader header;
	/**
	 * Read from the session under the key "faktura" in the constructor, so that parameter must be
	 * set before this dialog is created.
	 */
	private final Faktura faktura;
	/**
	 * True when the invoice's unit type is "E"; the amount entered is then gross (tax included)
	 * rather than net.
	 */
	private Boolean maloprodaja=false;
	private Tarifnagrupa entTarifnaGrupa;
	/**
	 * The invoice parameters keyed DOD_TROS_NAZIV, DOD_TROS_IZNOS, DOD_TROS_TG and
	 * DOD_TROS_TG_IZNOS; null means that parameter is not stored yet, and "potvrdi" then creates
	 * it instead of merging it.
	 */
	private Fakturaparameter dTrosak,dTrosakIznos,dTrosakTg,dTrosakTgIznos;
	private PzButton btnObrisi;
	private PropertiesConfiguration props;
	private File confFile;
	/**
	 * Property key for the saved description; the constructor appends "_" and the firm's
	 * getMatBroj value, so each firm keeps its own default text in the same file.
	 */
	private String OPIS="OPIS";
	private Firma firma;
	private PzButton btnSnimi;

	public PzDialogTrosak(PzDialog dialog) 
	{
		super(dialog);
		// The unit type must be known here, before initGUI, because it picks the amount label
		// text.
		faktura=(Faktura)getSession().getParameter("faktura");
		if(faktura.getRadnajedinica().getgTip().equals("E")){
			maloprodaja=true;
		}
		// A failure to get the firm is only printed; firma stays null and the key stays plain
		// "OPIS".
		try {
			firma=PzFirma.getFirma();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(firma!=null)
			OPIS=OPIS+"_"+firma.getMatBroj();
		// The order matters: postInit writes into fields that initGUI creates, and the default
		// description is read only after loadProperties has set props.
		initGUI();		
		postInit();
		loadProperties();
		paintPanel();
		
		//prethodno ucitaj opis ako postoji
		if(dTrosak==null){
			tfOpis.setText(props.getProperty(OPIS)==null?"":props.getProperty(OPIS).toString());
		}
	}
	
	/**
	 * Reads the user's copy from the application data folder if it exists; otherwise it reads the
	 * bundled classpath default. Saving always writes to the data-folder file, so after the first
	 * "Snimi opis" that copy is the one read.
	 */
	private void loadProperties(){
		props = new PropertiesConfiguration();
		confFile = new File(PzApplication.getApplication().getDataFolder().getAbsolutePath()+File.separator+ "PzDialogTrosak.properties");
		try {
			if(!confFile.exists()){
				props.load(this.getClass().getClassLoader().getResource("rs/evvinor/prodaja/gui/faktureZaProdajuRobe/resources/PzDialogTrosak.properties"));
			}else{
				props.load(confFile);
			}
			
		} catch (ConfigurationException e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * Reloads a previously stored cost. The amount and tariff parameters are read only when the
	 * description parameter exists. The base and VAT are recomputed from the amount and the
	 * group's rate instead of being read from the stored VAT value.
	 */
	private void postInit(){
		dTrosak=faktura.getFakturaparameter(faktura.getIdDok(), "DOD_TROS_NAZIV");
		if(dTrosak!=null){
			tfOpis.setVal(dTrosak.getValue());
			dTrosakIznos=faktura.getFakturaparameter(faktura.getIdDok(), "DOD_TROS_IZNOS");
			if(dTrosakIznos!=null){
				dfIznos.setVal(new Double(dTrosakIznos.getValue()));
			}
			dTrosakTg=faktura.getFakturaparameter(faktura.getIdDok(), "DOD_TROS_TG");
			dTrosakTgIznos=faktura.getFakturaparameter(faktura.getIdDok(), "DOD_TROS_TG_IZNOS");
			if(dTrosakTg!=null){
				// The stored DOD_TROS_TG value is used as the lookup key for Tarifnagrupa, which
				// is the value "potvrdi" saves from tfTarifnaGrupa.
				entTarifnaGrupa=PzEntityManager.find(Tarifnagrupa.class, dTrosakTg.getValue());	
				if(entTarifnaGrupa!=null){
					tfTarifnaGrupa.setVal(entTarifnaGrupa.getOznTarGr());
					tfProcenat.setVal(entTarifnaGrupa.getStopa());
					indTg.setState(PzFieldIndikator.STATE_VALID);
				}
			}
			if(maloprodaja){
				// Gross amount split into base and tax; for example, with an amount of 120 and a
				// rate of 20, the base is 120*100/120 = 100 and the VAT is 20.
				double osnovica=(dfIznos.getVal()*100.0/(entTarifnaGrupa.getStopa()+100.0));
				tfOsnovica.setVal(osnovica);
				tfIznosPdv.setVal((dfIznos.getVal()-osnovica));				
			}
			else{
				// Net amount is itself the base; for example, with an amount of 100 and a rate of
				// 20, the VAT is 100*20/100 = 20.
				tfOsnovica.setVal(dfIznos.getVal());
				tfIznosPdv.setVal(((dfIznos.getVal()*entTarifnaGrupa.getStopa())/100.0));				
			}
		}
	}
	/**
	 * Uses the session's "gradient" parameter when one is set and the default gradient otherwise.
	 */
	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		if(getSession().getParameter("gradient")!=null){
			mainPanel.setGradient((PzGradient)getSession().getParameter("gradient"));
		}else{
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
		
		
	}
	private void initGUI() {
		try {
			BorderLayout bLayout = new BorderLayout();
			this.setLayout(bLayout);
			this.setTitle("Dodatni trošak");
			mainPanel = new PzPanel();
			GridBagLayout mainPanelLayout = new GridBagLayout();
			this.getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanel.setPreferredSize(new java.awt.Dimension(550, 263));
			mainPanelLayout.rowHeights = new int[] {7};
			mainPanelLayout.columnWidths = new int[] {7};
			mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
			mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
			mainPanel.setLayout(mainPanelLayout);
			{
				header = new PzPanelHeader();
				header.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/money_envelope_new.png")));
				header.setTitle("Unos dodatnog troška");
				mainPanel.add(header, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				header.setOpaque(false);
			}
			{
				pnlFields = new PzPanel();
				GridBagLayout pnlFieldsLayout = new GridBagLayout();
				pnlFieldsLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				pnlFieldsLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
				pnlFieldsLayout.rowHeights = new int[] {7, 7, 7, 7, 7, 7};
				pnlFieldsLayout.columnWidths = new int[] {7, 112, 107, 7};
				// Placed in column 3, whose weight 0.1 is the only non-zero column weight, so the
				// field panel takes the extra horizontal space.
				mainPanel.add(pnlFields, new GridBagConstraints(3, 4, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlFields.setOpaque(false);
				pnlFields.setLayout(pnlFieldsLayout);
				pnlFields.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 15));
				{
					lblOpis = new JLabel();
					pnlFields.add(lblOpis, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
					lblOpis.setText("Opis troška");
				}
				{
					tfOpis = new PzTextField();
					pnlFields.add(tfOpis, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
				}
				{
					lblTarifnaTrupa = new JLabel();
					pnlFields.add(lblTarifnaTrupa, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
					lblTarifnaTrupa.setText("Tarifna grupa:");
				}
				{
					tfTarifnaGrupa = new PzTextField();
					pnlFields.add(tfTarifnaGrupa, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 25), 0, 0));
					tfTarifnaGrupa.setToUpperCase(true);
					// Links this field to Tarifnagrupa entities with PzDialogStopePoreza as the
					// lookup dialog.
					tfTarifnaGrupa.setFKField(Tarifnagrupa.class, PzDialogStopePoreza.class,true,null);
					// Accepts only codes starting with "U"; when verify returns false, Swing keeps
					// focus in the field until a matching code is entered.
					tfTarifnaGrupa.setInputVerifier(new InputVerifier() {
						@Override
						public boolean verify(JComponent input) {
							if(!tfTarifnaGrupa.getVal().startsWith("U")){
								PzSwingUtility.showErrorMessage(PzDialogTrosak.this, "Pogrešna tarifna gurpa. Izaberite tarifnu grupu za usluge.");
								return false;
							}
							return true;
						}
					});
				}
				{
					lblIznos = new JLabel();
					pnlFields.add(lblIznos, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
					if(maloprodaja)
					lblIznos.setText("Iznos sa porezom:");
					else
					lblIznos.setText("Iznos bez poreza:");
				}
				{
					dfIznos = new PzDoubleField();
					pnlFields.add(dfIznos, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
					// Runs when focus leaves the amount field and is also called directly from
					// setEntity. A zero amount passes but leaves base and VAT at their previous
					// values. The computation reads entTarifnaGrupa, which is set either by
					// postInit or by setEntity.
					dfIznos.setInputVerifier(new InputVerifier() {
						@Override
						public boolean verify(JComponent input) {
							if("".equals(tfTarifnaGrupa.getVal())){
								PzSwingUtility.showErrorMessage(PzDialogTrosak.this, "Niste izabrali tarifnu grupu.");
								return false;
							}
							
							if(dfIznos.getVal()!=0d){
								if(maloprodaja){
									double osnovica=(dfIznos.getVal()*100.0/(entTarifnaGrupa.getStopa()+100.0));
									tfOsnovica.setVal(osnovica);
									tfIznosPdv.setVal((dfIznos.getVal()-osnovica));				
								}
								else{
									tfOsnovica.setVal(dfIznos.getVal());
									tfIznosPdv.setVal(((dfIznos.getVal()*entTarifnaGrupa.getStopa())/100.0));				
								}
							}
							return true;
						}
					});
					
				}
				{
					btnPotvrdi = new PzButton();
					pnlFields.add(btnPotvrdi, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					btnPotvrdi.setText("Potvrdi");
					btnPotvrdi.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
					btnPotvrdi.addActionListener(this);
					btnPotvrdi.setActionCommand("potvrdi");
				}
				{
					btnObrisi = new PzButton();
					pnlFields.add(btnObrisi, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
					btnObrisi.setText("Obriši");
					btnObrisi.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/forbidden.png")));
					btnObrisi.addActionListener(this);
					btnObrisi.setActionCommand("obrisi");
				}
				{
					btnSnimi = new PzButton();
					pnlFields.add(btnSnimi, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 180), 0, 0));
					btnSnimi.setText("Snimi opis");
					btnSnimi.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/save.png")));
					btnSnimi.addActionListener(this);
					btnSnimi.setShortcut("ctrl+s");
					btnSnimi.setActionCommand("snimi");
				}
				{
					lblOsnovica = new JLabel();
					pnlFields.add(lblOsnovica, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
					lblOsnovica.setText("Osnovica:");
				}
				{
					tfOsnovica = new PzDoubleField();
					pnlFields.add(tfOsnovica, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
					// The derived fields are read-only and not focusable, so tabbing skips them
					// and only the verifier and postInit change them.
					tfOsnovica.setBackground(new java.awt.Color(202, 233, 244));
					tfOsnovica.setFocusable(false);
					tfOsnovica.setEditable(false);
				}
				{
					lblIznosPdv = new JLabel();
					pnlFields.add(lblIznosPdv, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 10), 0, 0));
					lblIznosPdv.setText("Iznos PDV-a:");
				}
				{
					tfIznosPdv = new PzDoubleField();
					pnlFields.add(tfIznosPdv, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
					tfIznosPdv.setBackground(new java.awt.Color(202, 233, 244));
					tfIznosPdv.setFocusable(false);
					tfIznosPdv.setEditable(false);
				}
				{
					indTg = new PzFieldIndikator();
					// Shares cell (1,1) with tfTarifnaGrupa and is anchored EAST, inside the
					// 25-pixel right inset that field leaves.
					pnlFields.add(indTg, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
				}
				{
					tfProcenat = new PzTextField();
					pnlFields.add(tfProcenat, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 50), 0, 0));
					tfProcenat.setFocusable(false);
					tfProcenat.setEditable(false);
					tfProcenat.setBackground(new java.awt.Color(202, 233, 244));
				}
				tfTarifnaGrupa.setStateIndikator(indTg);
			}
			this.setRestorable(false);
			this.setSize(660, 340);
			// Applies values from the class's resource map to the content pane's components after
			// they exist.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each click opens its own EntityManager, which the finally block closes on every path,
	 * including the early returns and "snimi", which makes no database calls.
	 */
	public void actionPerformed(ActionEvent e) {
		PzButton button = (PzButton)e.getSource();
		String actionCommand = button.getActionCommand();
		EntityManager em=PzEntityManagerFactory.getInstance().createEm();
		try {
			if(actionCommand.equals("potvrdi")){
				// The check returns before any transaction is begun, so nothing needs rolling
				// back.
				if(tfOpis.getVal().equals("") || dfIznos.getVal()==0d || tfTarifnaGrupa.getVal().equals("")){
					PzSwingUtility.showErrorMessage(this, "Niste unijeli sva polja.");
					return;
				}
				em.getTransaction().begin();
				// Each of the four parameters follows one rule: create it, persist it and add it
				// to the invoice's collection, or update its value and merge it.
				if(dTrosak==null){
					dTrosak=new Fakturaparameter(faktura.getIdDok(), "DOD_TROS_NAZIV", tfOpis.getVal(), "");				
					em.persist(dTrosak);
					faktura.getFakturaparameters().add(dTrosak);
				}else{
					dTrosak.setValue(tfOpis.getVal());
					em.merge(dTrosak);
				}
				
				if(dTrosakIznos==null){
					// Amounts are stored as the text of BDConverter.getIznos results; the
					// DOD_TROS_TG_IZNOS parameter holds the computed VAT, not the rate.
					dTrosakIznos=new Fakturaparameter(faktura.getIdDok(), "DOD_TROS_IZNOS", BDConverter.getIznos(dfIznos.getVal()).toString(), "");				
					em.persist(dTrosakIznos);
					faktura.getFakturaparameters().add(dTrosakIznos);
				}
				else{
					dTrosakIznos.setValue(BDConverter.getIznos(dfIznos.getVal()).toString());
					em.merge(dTrosakIznos);
				}
					
				if(dTrosakTg==null){
					dTrosakTg=new Fakturaparameter(faktura.getIdDok(), "DOD_TROS_TG", tfTarifnaGrupa.getVal(), "");				
					em.persist(dTrosakTg);
					faktura.getFakturaparameters().add(dTrosakTg);
				}
				else{
					dTrosakTg.setValue(tfTarifnaGrupa.getVal());
					em.merge(dTrosakTg);
				}
				if(dTrosakTgIznos==null){
					dTrosakTgIznos=new Fakturaparameter(faktura.getIdDok(), "DOD_TROS_TG_IZNOS", BDConverter.getIznos(tfIznosPdv.getVal()).toString(), "");				
					em.persist(dTrosakTgIznos);
					faktura.getFakturaparameters().add(dTrosakTgIznos);	
				}
				else{
					dTrosakTgIznos.setValue(BDConverter.getIznos(tfIznosPdv.getVal()).toString());
					em.merge(dTrosakTgIznos);
				}
								
				// Merging the invoice after its collection grew keeps the invoice in step with the
				// new parameters in this transaction.
				em.merge(faktura);
				em.getTransaction().commit();
				// The parent must be an IzradaFaktureIzRJ. In retail mode the entered amount is
				// already gross, for example 120 gross and 100 net. Otherwise gross is amount plus
				// VAT, for example 100 + 20 = 120, and net is the amount.
				if(maloprodaja)
				{
					((IzradaFaktureIzRJ)getParent()).refreshSaPorezom(dfIznos.getVal());
					((IzradaFaktureIzRJ)getParent()).refreshBezPoreza(tfOsnovica.getVal());
					((IzradaFaktureIzRJ)getParent()).refreshTrosak(dfIznos.getVal());
				}
				else{
					((IzradaFaktureIzRJ)getParent()).refreshSaPorezom(dfIznos.getVal() + tfIznosPdv.getVal());
					((IzradaFaktureIzRJ)getParent()).refreshBezPoreza(dfIznos.getVal());
					((IzradaFaktureIzRJ)getParent()).refreshTrosak(dfIznos.getVal());
				}	
			}else if(actionCommand.equals("obrisi")){
				em.getTransaction().begin();
				if(dTrosak!=null){
					// Each parameter is re-fetched by id in this EntityManager before removal,
					// because the held instances were loaded elsewhere.
					em.remove(em.find(Fakturaparameter.class,dTrosak.getId()));
					em.remove(em.find(Fakturaparameter.class, dTrosakIznos.getId()));
					em.remove(em.find(Fakturaparameter.class, dTrosakTg.getId()));
					em.remove(em.find(Fakturaparameter.class, dTrosakTgIznos.getId()));
				}
				em.getTransaction().commit();
				// The in-memory collection is trimmed only after the commit succeeds; on failure,
				// the catch block rolls back and the list stays unchanged.
				faktura.getFakturaparameters().remove(dTrosak);
				faktura.getFakturaparameters().remove(dTrosakIznos);
				faktura.getFakturaparameters().remove(dTrosakTg);
				faktura.getFakturaparameters().remove(dTrosakTgIznos);
				if(actionCommand.equals("obrisi")){
					PzSwingUtility.showInformationMessage(this, "Troškovi su obrisani.");
				}
			}else if(actionCommand.equals("snimi")){
				// Stores the description under the firm-specific key and returns without
				// disposing, so the dialog stays open for further edits.
				props.setProperty(OPIS, tfOpis.getText());
				try {
					props.save(confFile);
				} catch (ConfigurationException e1) {
					PzMysqlExceptionHandler.handle(this, e1);
				}
				return;
			}
			
			// Reached only after "potvrdi" or "obrisi" complete without an exception.
			dispose();
		} catch (Exception e1) {
			// A failed step rolls back only if a transaction is still active, then reports through
			// the shared handler; the dialog stays open.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e1);
		} finally {
			em.close();
		}
	}
	
	/**
	 * Accepts a selected entity. A null entity, or any type other than Tarifnagrupa, is ignored. A
	 * Tarifnagrupa entity replaces the current group and shows its rate with a percent sign.
	 */
	public void setEntity(PzEntity entity, Component comp) {
		if(entity==null) return;	
		if(entity instanceof Tarifnagrupa){
			entTarifnaGrupa=(Tarifnagrupa) entity;
			tfTarifnaGrupa.setVal(entTarifnaGrupa.getOznTarGr());
			tfProcenat.setVal(entTarifnaGrupa.getStopa()+"%");
			// Calls the amount verifier directly so the base and VAT are recomputed at once with
			// the new rate for the amount already entered.
			dfIznos.getInputVerifier().verify(dfIznos);
		}
		
		
	}
}
