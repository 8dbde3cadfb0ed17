/*
 * Dialog for entering one additional cost on the invoice taken from the session, stored as four
 * invoice parameters: description, amount, tariff group and tax amount. The constructor builds the
 * fields, fills them from any existing parameters, then loads a saved default description from a
 * properties file. Choosing a tariff group or leaving the amount field recomputes the tax base and
 * tax amount. For a retail unit the entered amount includes tax; otherwise it excludes tax.
 * Confirm writes all four parameters in one transaction and updates the parent's totals, delete
 * removes them, and save stores the description as the default.
 */
package rs.evvinor.prodaja.gui.fakturisanjeOtpremnica;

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

public class PzDialogTrosak extends PzDialog {
	
	private PzTextField tfOpis;
	private PzDoubleField dfIznos;
	private JLabel lblIznos;
	private PzButton btnPotvrdi;
	private PzTextField tfTarifnaGrupa;
	private JLabel lblTarifnaTrupa;
	private PzDoubleField tfOsnovica;
	private PzTextField tfProcenat;
	private PzFieldIndikator indTg;
	private JLabel lblIznosPdv;
	private PzDoubleField tfIznosPdv;
	private JLabel lblOsnovica;
	private PzPanel pnlFields;
	private JLabel lblOpis;
	private PzPanel mainPanel;
	private PzPanelHeader header;
	private final Faktura faktura;
	/**
	 * True when the invoice's unit type is "E"; then the entered amount includes tax and is split
	 * into base and tax.
	 */
	private Boolean maloprodaja=false;
	/**
	 * Tariff group whose rate drives every base and tax computation; set from the stored parameter
	 * or from setEntity.
	 */
	private Tarifnagrupa entTarifnaGrupa;
	/**
	 * Invoice parameters for the cost's description, amount, tariff group and tax amount; each
	 * stays null until it is loaded or created on confirm.
	 */
	private Fakturaparameter dTrosak;
	private Fakturaparameter dTrosakIznos;
	private Fakturaparameter dTrosakTg;
	private Fakturaparameter dTrosakTgIznos;
	private PzButton btnObrisi;
	private PropertiesConfiguration props;
	private File confFile;
	/**
	 * Properties key for the saved description; the constructor adds the firm's registration
	 * number so each firm keeps its own default in the shared file.
	 */
	private String OPIS = "OPIS";
	private Firma firma;
	private PzButton btnSnimi;
	
	public PzDialogTrosak(PzDialog dialog){
		super(dialog);
		faktura = (Faktura) getSession().getParameter("faktura");
		// Must be decided before initGUI, because the amount label text depends on it.
		if(faktura.getRadnajedinica().getgTip().equals("E")){
			maloprodaja = true;
		}
		try {
			firma=PzFirma.getFirma();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the firm lookup failed, the plain "OPIS" key is used.
		if(firma!=null)
			OPIS+="_"+firma.getMatBroj();
		// The fields must exist before postInit writes the stored values into them.
		initGUI();
		postInit();
		// Properties must be loaded before the next lines read OPIS from them. The saved
		// description is only the default for an invoice without a cost yet.
		loadProperties();
		paintPanel();
		if(dTrosak==null)
			tfOpis.setText(props.getProperty(OPIS)==null?"":props.getProperty(OPIS).toString());
	}
	
	private void loadProperties(){
		props = new PropertiesConfiguration();
		// A file in the application data folder overrides the bundled default; once "snimi" has
		// saved to it, later dialogs load that file instead.
		confFile = new File(PzApplication.getApplication().getDataFolder().getAbsolutePath()+File.separator+"PzDialogTrosak.properties");
		try {
			if(!confFile.exists()){
				props.load(getClass().getClassLoader().getResource("rs/evvinor/prodaja/gui/fakturisanjeOtpremnica/resources/PzDialogTrosak.properties"));
			}else{
				props.load(confFile);
			}
		} catch (ConfigurationException e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	private void postInit(){
		// Parameters are looked up by the invoice's document id and key. The other three are read
		// only when the description parameter exists, so an invoice without a description shows
		// empty fields.
		dTrosak = faktura.getFakturaparameter(faktura.getIdDok(), "DOD_TROS_NAZIV");
		if(dTrosak!=null){
			tfOpis.setVal(dTrosak.getValue());
			dTrosakIznos = faktura.getFakturaparameter(faktura.getIdDok(), "DOD_TROS_IZNOS");
			if(dTrosakIznos!=null){
				dfIznos.setVal(new Double(dTrosakIznos.getValue()));
			}
			dTrosakTg = faktura.getFakturaparameter(faktura.getIdDok(), "DOD_TROS_TG");
			dTrosakTgIznos = faktura.getFakturaparameter(faktura.getIdDok(), "DOD_TROS_TG_IZNOS");
			if(dTrosakTg!=null){
				entTarifnaGrupa = PzEntityManager.find(Tarifnagrupa.class, dTrosakTg.getValue());
				if(entTarifnaGrupa!=null){
					tfTarifnaGrupa.setVal(entTarifnaGrupa.getOznTarGr());
					tfProcenat.setVal(entTarifnaGrupa.getStopa());
					indTg.setState(PzFieldIndikator.STATE_VALID);
				}
			}
			if(maloprodaja){
				// Retail splits the gross amount. Example: amount 120 at rate 20 gives base
				// 100*120/120 = 100 and tax 120 - 100 = 20.
				double osnovica = 100*dfIznos.getVal()/(entTarifnaGrupa.getStopa()+100);
				tfOsnovica.setVal(osnovica);
				tfIznosPdv.setVal(dfIznos.getVal()-osnovica);
			}else{
				// Wholesale treats the amount as the base. Example: amount 100 at rate 20 gives
				// base 100 and tax 100*20/100 = 20.
				tfOsnovica.setVal(dfIznos.getVal());
				tfIznosPdv.setVal(dfIznos.getVal()*entTarifnaGrupa.getStopa()/100);
			}

		}
	}
	
	private void paintPanel(){
		mainPanel.setPaintGradient(true);
		// A gradient stored in the session takes precedence over the default one.
		if(getSession().getParameter("gradient")!=null){
			mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
		}else{
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}
	
	private void initGUI() {
		try {
			{
				BorderLayout thisLayout = new BorderLayout();
				this.setLayout(thisLayout);
				this.setTitle("Dodatni tro\u0161ak");
				{
					mainPanel = new PzPanel();
					GridBagLayout mainPanelLayout = new GridBagLayout();
					getContentPane().add(mainPanel, BorderLayout.CENTER);
					mainPanel.setPreferredSize(new java.awt.Dimension(550, 263));
					// The last column and row carry the extra weight, so they absorb any spare
					// space when the dialog is resized.
					mainPanelLayout.rowHeights = new int[] {7};
					mainPanelLayout.columnWidths = new int[] {7};
					mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
					mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
					mainPanel.setLayout(mainPanelLayout);
					{
						header = new PzPanelHeader();
						header.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/money_envelope_new.png")));
						header.setTitle("Unos dodatnog tro\u0161ka");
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
						mainPanel.add(pnlFields, new GridBagConstraints(3, 4, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						pnlFields.setOpaque(false);
						pnlFields.setLayout(pnlFieldsLayout);
						pnlFields.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 15));
						{
							lblOpis = new JLabel();
							pnlFields.add(lblOpis, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
							lblOpis.setText("Opis tro\u0161ka");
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
							tfTarifnaGrupa.setFKField(Tarifnagrupa.class, PzDialogStopePoreza.class, true, null);
							tfTarifnaGrupa.setInputVerifier(new InputVerifier() {
								@Override
								public boolean verify(JComponent input) {
									// Only groups whose code starts with "U" are accepted.
									// Returning false keeps focus in the field until a valid group
									// is entered.
									if(!tfTarifnaGrupa.getVal().startsWith("U")){
										PzSwingUtility.showErrorMessage(PzDialogTrosak.this, "Pogre\u0161na tarifna gurpa. Izaberite tarifnu grupu za usluge.");
										return false;
									}
									return true;
								}
							});
						}
						{
							lblIznos = new JLabel();
							pnlFields.add(lblIznos, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
							if(maloprodaja){
								lblIznos.setText("Iznos sa porezom:");
							}else{
								lblIznos.setText("Iznos bez poreza:");
							}
						}
						{
							dfIznos = new PzDoubleField();
							pnlFields.add(dfIznos, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
							dfIznos.setInputVerifier(new InputVerifier() {
								@Override
								public boolean verify(JComponent input) {
									// The tax split needs a tariff group, so the amount field
									// cannot be left until one is chosen. An amount of 0 passes
									// without recomputing the base and tax.
									if("".equals(tfTarifnaGrupa.getVal())){
										PzSwingUtility.showErrorMessage(PzDialogTrosak.this, "Niste izabrali tarifnu grupu.");
										return false;
									}else if (dfIznos.getVal()!=0){
										if(maloprodaja){										
											double osnovica = 100*dfIznos.getVal()/(entTarifnaGrupa.getStopa()+100);
											tfOsnovica.setVal(osnovica);
											tfIznosPdv.setVal(dfIznos.getVal()-osnovica);
										}else{
											tfOsnovica.setVal(dfIznos.getVal());
											tfIznosPdv.setVal(dfIznos.getVal()*entTarifnaGrupa.getStopa()/100);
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
							btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
							btnPotvrdi.addActionListener(this);
							btnPotvrdi.setActionCommand("potvrdi");
						}
						{
							btnObrisi = new PzButton();
							pnlFields.add(btnObrisi, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 0), 0, 0));
							btnObrisi.setText("Obri\u0161i");
							btnObrisi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/forbidden.png")));
							btnObrisi.addActionListener(this);
							btnObrisi.setActionCommand("obrisi");
						}
						{
							btnSnimi = new PzButton();
							pnlFields.add(btnSnimi, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 180), 0, 0));
							btnSnimi.setText("Snimi opis");
							btnSnimi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/save.png")));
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
							// The base, tax and rate fields are read-only and cannot take focus;
							// they only show computed values.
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
							// The indicator shares the tariff group field's grid cell and is
							// anchored to its right edge.
							pnlFields.add(indTg, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						}
						{
							tfProcenat = new PzTextField();
							pnlFields.add(tfProcenat, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 50), 0, 0));
							tfProcenat.setFocusable(false);
							tfProcenat.setEditable(false);
							tfProcenat.setBackground(new java.awt.Color(202, 233, 244));
						}
						
						
					}
				}

				// Links the indicator to the tariff group field so the field can update its state.
				tfTarifnaGrupa.setStateIndikator(indTg);
			}
			setRestorable(false);
			this.setSize(660, 340);
			// Values from the class's resource map are applied to the built components last, after
			// the texts set in code above.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		// A new EntityManager is created for each button press and closed in the finally block,
		// whichever branch runs.
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		try {
			if(actionCommand.equals("potvrdi")){
				// Confirm requires a description, a nonzero amount and a tariff group. It returns
				// before any transaction starts, so the dialog stays open.
				if(tfOpis.getVal().equals("") || dfIznos.getVal()==0 || tfTarifnaGrupa.getVal().equals("")){
					PzSwingUtility.showErrorMessage(this, "Niste unijeli sva polja.");
					return;
				}
				em.getTransaction().begin();
				// For each of the four parameters, a missing one is persisted and added to the
				// invoice's collection, and an existing one is updated and merged. All four share
				// one transaction, so a failure rolls them all back in the catch block.
				if(dTrosak==null){
					dTrosak = new Fakturaparameter(faktura.getIdDok(), "DOD_TROS_NAZIV", tfOpis.getVal(),"");
					em.persist(dTrosak);
					faktura.getFakturaparameters().add(dTrosak);	
				}else{
					dTrosak.setValue(tfOpis.getVal());
					em.merge(dTrosak);
				}
				if(dTrosakIznos==null){
					// The amount is stored as the string form of the value BDConverter.getIznos
					// returns.
					dTrosakIznos = new Fakturaparameter(faktura.getIdDok(), "DOD_TROS_IZNOS", BDConverter.getIznos(dfIznos.getVal()).toString(),"");
					em.persist(dTrosakIznos);
					faktura.getFakturaparameters().add(dTrosakIznos);
				}else{
					dTrosakIznos.setValue(BDConverter.getIznos(dfIznos.getVal()).toString());
					em.merge(dTrosakIznos);
				}
				if(dTrosakTg==null){
					dTrosakTg = new Fakturaparameter(faktura.getIdDok(), "DOD_TROS_TG", tfTarifnaGrupa.getVal(),"");
					em.persist(dTrosakTg);
					faktura.getFakturaparameters().add(dTrosakTg);
				}else{
					dTrosakTg.setValue(tfTarifnaGrupa.getVal());
					em.merge(dTrosakTg);
				}
				if(dTrosakTgIznos==null){
					// The stored tax amount is the computed tax field, not the entered amount.
					dTrosakTgIznos = new Fakturaparameter(faktura.getIdDok(), "DOD_TROS_TG_IZNOS", BDConverter.getIznos(tfIznosPdv.getVal()).toString(),"");
					em.persist(dTrosakTgIznos);
					faktura.getFakturaparameters().add(dTrosakTgIznos);
				}else{
					dTrosakTgIznos.setValue(BDConverter.getIznos(tfIznosPdv.getVal()).toString());
					em.merge(dTrosakTgIznos);
				}
				em.merge(faktura);
				em.getTransaction().commit();
				// The owner must be a FakturisanjeOtpremnica. Retail passes the gross amount and
				// its base; otherwise it passes amount plus tax and the amount itself. Example:
				// wholesale 100 at rate 20 sends 120 and 100.
				if(maloprodaja){
					((FakturisanjeOtpremnica)getParent()).refreshSaPorezom(dfIznos.getVal());
					((FakturisanjeOtpremnica)getParent()).refreshBezPoreza(tfOsnovica.getVal());
				}else{
					((FakturisanjeOtpremnica)getParent()).refreshSaPorezom(dfIznos.getVal()+tfIznosPdv.getVal());
					((FakturisanjeOtpremnica)getParent()).refreshBezPoreza(dfIznos.getVal());
				}
			}else if(actionCommand.equals("obrisi")){
					em.getTransaction().begin();
					if(dTrosak!=null){
						// Each parameter is fetched again through this EntityManager so that
						// remove receives an instance this EntityManager manages.
						em.remove(em.find(Fakturaparameter.class, dTrosak.getId()));
						em.remove(em.find(Fakturaparameter.class, dTrosakIznos.getId()));
						em.remove(em.find(Fakturaparameter.class, dTrosakTg.getId()));
						em.remove(em.find(Fakturaparameter.class, dTrosakTgIznos.getId()));
					}
					// The commit comes before the parameters are removed from the invoice's
					// collection, so if the commit fails, the exception skips those removals.
					em.getTransaction().commit();
					faktura.getFakturaparameters().remove(dTrosak);
					faktura.getFakturaparameters().remove(dTrosakIznos);
					faktura.getFakturaparameters().remove(dTrosakTg);
					faktura.getFakturaparameters().remove(dTrosakTgIznos);
					if(actionCommand.equals("obrisi"))
						PzSwingUtility.showInformationMessage(this, "Tro\u0161kovi su obrisani.");
			}else if(actionCommand.equals("snimi")){
				// The current description text is stored under the firm-specific key.
				props.setProperty(OPIS, tfOpis.getText());
				try {
					props.save(confFile);
					// Saving returns without reaching dispose, so the dialog stays open after
					// "snimi".
					return;
				} catch (ConfigurationException e1) {
					PzMysqlExceptionHandler.handle(this, e1);
					return;
				}	
			}
			// Reached only after a successful confirm or delete, and closes the dialog.
			this.dispose();
		} catch (Exception e1) {
			// Rolls back only when a transaction is still open, for example when a persist or
			// merge throws before commit.
			if(em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e1);
		}finally{
			em.close();
		}
		
	}

	/**
	 * Null is ignored, as is any entity other than a tariff group. A chosen group fills the code
	 * and rate fields; the rate is shown with a "%" suffix. The amount verifier is then run
	 * directly to recompute the base and tax for the new rate, which it does only when the amount
	 * is nonzero.
	 */
	public void setEntity(PzEntity entity, Component comp) {
		if(entity==null) return;
		
		if(entity instanceof Tarifnagrupa){
			entTarifnaGrupa = (Tarifnagrupa) entity;
			tfTarifnaGrupa.setVal(entTarifnaGrupa.getOznTarGr());
			tfProcenat.setVal(entTarifnaGrupa.getStopa()+"%");
			dfIznos.getInputVerifier().verify(dfIznos);
		}
	}
}
