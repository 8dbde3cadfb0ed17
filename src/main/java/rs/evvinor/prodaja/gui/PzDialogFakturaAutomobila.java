/*
 * A Swing dialog that builds a one-line invoice for selling a vehicle article from a chosen
 * working unit. shouldBeShown asks for a unit of type E or V. getFaktura then loads that unit's
 * unarchived vehicle invoice or prepares a new one, and updateForm fills the form from an existing
 * one. Choosing an article in the code field checks its stock. Leaving the price or discount field
 * recomputes the net and gross amounts and calls snimiDokument, which saves the header and the
 * single line and allocates one unit of stock. save stores the vehicle details as named invoice
 * parameters before archiving and on close. Deletion marks the invoice with -1 and gives back the
 * allocated unit. The fields rj, faktura, art, update and arhiviran carry state between these
 * steps.
 */
package rs.evvinor.prodaja.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaparameter;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prodaja.PzExtensionLoader;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ArhivaStampa;
import rs.evvinor.sifarnici.gui.PzDialogArtikliExtended;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

/**
 * Toolbar icons send their action commands to actionPerformed. shouldBeShown runs the unit choice
 * and loads the invoice, and returns false when no unit is picked.
 */
public class PzDialogFakturaAutomobila extends PzDialog {
    
    /**
     * These are the parameter names under which save stores each vehicle field and updateForm
     * reads it back. Each name must be the same string in both places for a saved value to reach
     * its field again.
     */
    private final String MARKA_VOZILA = "MARKA_VOZILA";
    private final String TIP_VOZILA = "TIP_VOZILA";
    private final String TRGOVACKI_NAZIV = "TRGOVACKI_NAZIV";
    private final String MODEL_VOZILA = "MODEL_VOZILA";
    private final String VRSTA_VOZILA = "VRSTA_VOZILA";
    private final String FABRICKI_BROJ = "FABRICKI_BROJ";
    private final String STANDARD = "STANDARD";
    private final String OBLIK_KAROSERIJE = "OBLIK_KAROSERIJE";
    private final String BROJ_SEDISTA = "BROJ_SEDISTA";
    private final String BROJ_VRATA = "BROJ_VRATA";
    private final String BOJA_KAROSERIJE = "BOJA_KAROSERIJE";
    private final String BROJ_SASIJE = "BROJ_SASIJE";
    private final String GODINA_PROIZVODNJE = "GODINA_PROIZVODNJE";
    private final String PROIZVODJAC = "PROIZVODJAC";
    private final String DRZAVA_PROIZVODNJE = "DRZAVA_PROIZVODNJE";
    private final String SERVISNA_KNJIZICA = "SERVISNA_KNJIZICA";
    private final String DUZINA_VOZILA = "DUZINA_VOZILA";
    private final String SIRINA_VOZILA = "SIRINA_VOZILA";
    private final String VISINA_VOZILA = "VISINA_VOZILA";
    private final String TEZINA_VOZILA = "TEZINA_VOZILA";
    private final String NOSIVOST = "NOSIVOST";
    private final String BROJ_MOTORA = "BROJ_MOTORA";
    private final String VRSTA_MOTORA = "VRSTA_MOTORA";
    private final String ZAPREMINA_MOTORA = "ZAPREMINA_MOTORA";
    private final String SNAGA_MOTORA = "SNAGA_MOTORA";
    private final String OPIS = "OPIS";
    
    private PzPanel mainPanel;
    private JToolBar toolbar;
    private PzPanel pnlPodaci;
    private PzDoubleField dfIznosSaPdv;
    private JLabel lblIznosSaPdv;
    private PzDoubleField dfIznosBezPdv;
    private JLabel lblIznosBezPdv;
    private PzToolBarIcon icnArhiviranje;
    private PzToolBarIcon icnBrisanje;
    private JLabel lblCenaBezPDV;
    private PzDoubleField tfPopust;
    private JLabel lblPopust;
    private PzDoubleField tfCenaBezPdv;
    private PzTextField tfNaziv;
    private JLabel lblTipVozila;
    private JLabel lblDuzina;
    private PzTextAreaPanel areaOpis;
    private PzPanel pnlOpis;
    private PzTextField tfSnaga;
    private JLabel lblSnaga;
    private PzTextField tfZapremina;
    private JLabel lblZapremina;
    private PzTextField tfVrstaMotora;
    private JLabel lblVrstaMotora;
    private PzTextField tfBrojMotora;
    private JLabel lblBrojMotora;
    private PzPanel pnlMotor;
    private PzTextField tfNosivost;
    private JLabel lblNosivost;
    private PzTextField tfTezina;
    private JLabel lblTezina;
    private PzTextField tfVisina;
    private PzTextField tfVrstaVozila;
    private JLabel lblVrstaVozila;
    private JLabel lblVisina;
    private PzTextField tfSirina;
    private JLabel lblSirina;
    private PzTextField tfDuzina;
    private PzPanel pnlDimenzije;
    private PzTextField tfServisnaKnjizica;
    private JLabel lblServisnaKnjizica;
    private PzTextField tfDrzavaProizvodnje;
    private JLabel lblDrzavaProizvodnje;
    private PzTextField tfProizvodjac;
    private JLabel lblProiyvodjac;
    private PzTextField tfGodProizvodnje;
    private JLabel lblGodinaProizvodnje;
    private PzTextField tfBrojSasije;
    private JLabel lblBrojSasije;
    private PzTextField tfBojaKaroserije;
    private JLabel lblBojaKaroserije;
    private PzTextField tfBrojVrata;
    private JLabel lblBrojVrata;
    private PzTextField tfBrojSedista;
    private JLabel lblBrojSedista;
    private PzTextField tfKaroserija;
    private JLabel lblKaroserija;
    private PzTextField tfStandard;
    private JLabel lblStandard;
    private PzTextField tfFabrickiBroj;
    private JLabel lblFabrickiBroj;
    private PzTextField tfModelVozila;
    private JLabel lblModelVozila;
    private PzTextField tfTrgovackiNaziv;
    private JLabel lblTrgovackiNaziv;
    private PzTextField tfTipVozila;
    private PzTextField tfMarkaVozila;
    private JLabel lblMarkaVozila;
    private PzFieldIndikator indSifra;
    private PzTextField tfSifra;
    private JLabel lblSifra;
    private PzPanel panel1;
    /**
     * The working unit chosen in shouldBeShown. It is part of every stock key, it filters the
     * invoice query, and its gTip decides whether prices are handled with or without VAT.
     */
    private Radnajedinica rj;
    /**
     * The article being sold. It stays null until setEntity or updateForm sets it. The code
     * verifier, the amount calculation, snimiDokument and the closing save all depend on it.
     */
    private Artikal art=null;
    /**
     * Set by getFaktura: true when an unarchived invoice already exists for the unit, which makes
     * shouldBeShown refill the form from it.
     */
    private boolean update;
    /**
     * The invoice edited by this dialog. snimiDokument, save, deletion and archiving all work on
     * this one object and merge it in their own EntityManagers.
     */
    private Faktura faktura;
    /**
     * Becomes true only when ArhivaStampa reports that archiving succeeded, so closing the window
     * afterwards does not save the vehicle details again.
     */
    private boolean arhiviran=false;

    
    
    /**
     * Only builds the components. The unit, the invoice and the article are loaded later, in
     * shouldBeShown.
     */
    public PzDialogFakturaAutomobila(JFrame frame) {
        super(frame);
        initGUI();
    }

    /**
     * Lays out five areas on mainPanel's grid: the toolbar in row 0, the article and price fields
     * in row 1, the vehicle data panel on the left from row 2 down, and dimensions, motor and
     * description on the right. Any exception is printed and swallowed, so the dialog can open
     * with only part of the layout built.
     */
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            this.setLayout(thisLayout);
            {
               mainPanel = new PzPanel();
               mainPanel.setPaintGradient(true);
               GridBagLayout mainPanelLayout = new GridBagLayout();
               getContentPane().add(mainPanel);
            // Row 4 is the only row with a non-zero weight, so extra height goes to the
            // description row. The extra width is shared by columns 2 and 3.
            mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
            mainPanelLayout.rowHeights = new int[] {86, 97, 162, 134, 7};
            mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.1, 0.1};
            mainPanelLayout.columnWidths = new int[] {347, 99, 7, 7};
               mainPanel.setLayout(mainPanelLayout);
               mainPanel.setPreferredSize(new java.awt.Dimension(937, 668));
                {
                    toolbar = new JToolBar();
                    mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbar.setLayout(toolbarLayout);
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbarLayout.setHgap(10);
                    toolbar.setOpaque(false);
                    {
                        icnArhiviranje = new PzToolBarIcon();
                        toolbar.add(icnArhiviranje);
                        // The icon is loaded through the class loader, so the path is taken from
                        // the classpath root, not from this class's package.
                        icnArhiviranje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/printer_preferences.png")));
                        icnArhiviranje.setText("Arhiviranje|(Ctrl+W)");
                        // actionPerformed compares against this exact command string, so the two
                        // must stay identical.
                        icnArhiviranje.setActionCommand("Arhiviranje");
                        icnArhiviranje.addActionListener(this);
                        icnArhiviranje.setShortcut("CTRL+W");
                    }
                    {
                        icnBrisanje = new PzToolBarIcon();
                        toolbar.add(icnBrisanje);
                        icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/document_delete.png")));
                        icnBrisanje.addActionListener(this);
                        // This must match the "Brisanje" check in actionPerformed, which starts
                        // the deletion flow.
                        icnBrisanje.setActionCommand("Brisanje");
                        icnBrisanje.setText("Brisanje|(DEL)");
                        icnBrisanje.setShortcut("DELETE");
                    }
                }
                {
                    panel1 = new PzPanel();
                    GridBagLayout panel1Layout = new GridBagLayout();
                    mainPanel.add(panel1, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    panel1Layout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0};
                    panel1Layout.rowHeights = new int[] {7, 7, 7, 7};
                    panel1Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    panel1Layout.columnWidths = new int[] {114, 108, 25, 90, 108, 91, 20};
                    panel1.setLayout(panel1Layout);
                    {
                        lblSifra = new JLabel();
                        panel1.add(lblSifra, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        lblSifra.setText("Šifra automobila");
                    }
                    {
                        tfSifra = new PzTextField();
                        panel1.add(tfSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        // Turns the code field into a lookup of Artikal entities through
                        // PzDialogArtikliExtended. setEntity is where art and the displayed name
                        // are set from a chosen Artikal.
                        tfSifra.setFKField(Artikal.class, PzDialogArtikliExtended.class, true,null);
                        // When focus leaves the code field, this checks that the chosen article
                        // has stock in the unit. Returning false keeps the focus in the field.
                        tfSifra.setCustomInputVerifier(new InputVerifier() {
                            
                            @Override
                            public boolean verify(JComponent input) {
                                PzField field=(PzField) input;
                                // With no article chosen yet, the user cannot leave the field.
                                if(art==null) {return false;}
                                // A short-lived EntityManager, closed in finally, is used just to
                                // read the stock row. The entity it returns is then only read for
                                // quantity and price.
                                EntityManager emStanje=PzEntityManager.getEm();
                                Stanjeartikal stanje;
                                try {
                                    // The stock row is keyed by the article's product code
                                    // together with the chosen unit.
                                    stanje=emStanje.find(Stanjeartikal.class, new StanjeartikalPK(art.getSfrProizvod(), rj));
                                } finally {
                                    emStanje.close();
                                }
                                if(stanje!=null) {
                                    // Only a positive quantity is accepted. Zero or a negative
                                    // quantity goes to the rejection branch.
                                    if(stanje.getKolicina()>0) 
                                    {
                                        // For type E units the stock price includes VAT, so it is
                                        // brought back to a net price. For example, a price of 120
                                        // with a rate of 20 gives 120 × 100 / 120 = 100. Other
                                        // units use the stock price as it is.
                                        if(rj.getgTip().equals("E")) {tfCenaBezPdv.setVal((stanje.getProdCena()*100)/(art.getTarifnaGrupa("PDV").getStopa()+100));}
                                        else {tfCenaBezPdv.setVal(stanje.getProdCena());}
                                        // Locks the article choice once a price has been filled,
                                        // so the line cannot switch to another article.
                                        tfSifra.setEnabled(false);
                                       return true;}
                                    else {
                                        // Clears the code, the name and art, and marks the field
                                        // invalid, so the user has to choose again.
                                        PzSwingUtility.showErrorMessage(null, "Artikal u izabranoj radnoj jedinici nema dovoljno kolicine!");
                                        tfSifra.setVal("");
                                        tfNaziv.setVal("");
                                        field.setState(PzFieldIndikator.STATE_INVALID);
                                        art=null;
                                        return false;
                                    }
                                }
                                else {
                                    // With no stock row at all, art and the shown values are kept,
                                    // and only the focus is held.
                                    PzSwingUtility.showInformationMessage(PzDialogFakturaAutomobila.this,"Artikal nema stanje u izabranoj radnoj jedinici");
                                    return false;
                                }
                            }
                        });
                    }
                    {
                        indSifra = new PzFieldIndikator();
                        panel1.add(indSifra, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
                    }
                    {
                        tfNaziv = new PzTextField();
                        panel1.add(tfNaziv, new GridBagConstraints(3, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        tfNaziv.setEnabled(false);
                        tfNaziv.setFocusable(false);
                    }
                    {
                        lblCenaBezPDV = new JLabel();
                        panel1.add(lblCenaBezPDV, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        lblCenaBezPDV.setName("lblCenaBezPDV");
                    }
                    {
                        tfCenaBezPdv = new PzDoubleField();
                        panel1.add(tfCenaBezPdv, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        // Recomputes the net and gross amounts from price, discount and the
                        // article's VAT rate, then saves the document and its line.
                        tfCenaBezPdv.setInputVerifier(new InputVerifier() {
                            
                            @Override
                            public boolean verify(JComponent arg0) {
                                // A zero price zeroes both amounts and returns without saving, so
                                // no line is created or changed.
                                if(tfCenaBezPdv.getVal()==0){
                                    dfIznosBezPdv.setVal(0.0);
                                    dfIznosSaPdv.setVal(0.0);
                                }else{
                                    // The results go through BDConverter.getIznos at each step.
                                    // Dividing a double's exact decimal value by 100 always ends,
                                    // so divide without a MathContext cannot throw here.
                                    BigDecimal cenaBezPdv=new BigDecimal(tfCenaBezPdv.getVal());
                                    BigDecimal popust100=BDConverter.getIznos(new BigDecimal(tfPopust.getVal()).divide(new BigDecimal(100)));
                                    //Iznos bez poreza
                                    BigDecimal iznosBezPdv=tfPopust.getVal()==0 ? cenaBezPdv : BDConverter.getIznos(cenaBezPdv.multiply(BDConverter.getIznos(new BigDecimal(1).subtract(popust100))));
                                    // Example: a price of 100 and a discount of 10 give a fraction
                                    // of 0.10, so the net amount is 100 × 0.90 = 90. A zero
                                    // discount takes the price unchanged.
                                    dfIznosBezPdv.setVal(iznosBezPdv);
                                    //Iznos sa porezom
                                    BigDecimal stopa100=BDConverter.getIznos(new BigDecimal(art.getTarifnaGrupa("PDV").getStopa()).divide(new BigDecimal(100)));
                                    // art must be set here because the rate comes from its PDV
                                    // tariff group. Continuing the example, a rate of 20 gives 90
                                    // × 1.20 = 108.
                                    BigDecimal iznosSaPDV=BDConverter.getIznos(iznosBezPdv.multiply(BDConverter.getIznos(new BigDecimal(1)).add(stopa100)));
                                    dfIznosSaPdv.setVal(iznosSaPDV);
                                    // Each pass through this branch calls snimiDokument(). The first
                                    // adds the invoice line and allocates one unit of stock, later
                                    // ones update that line.
                                    snimiDokument();
                                }
                                // Always true, so the user can leave the price field even with a
                                // zero price.
                                return true;
                            }
                        });
                    }
                    {
                        lblPopust = new JLabel();
                        panel1.add(lblPopust, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblPopust.setName("lblPopust");
                    }
                    {
                        tfPopust = new PzDoubleField();
                        panel1.add(tfPopust, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        // Leaving the discount does what leaving the price does.
                        tfPopust.setInputVerifier(new InputVerifier() {
                            
                            @Override
                            public boolean verify(JComponent input) {
                                // Recomputed from the price, so leaving the field again does not
                                // apply the discount twice, and the line is saved with it.
                                return tfCenaBezPdv.getInputVerifier().verify(tfCenaBezPdv);
                            }
                        });
                    }
                    {
                        lblIznosBezPdv = new JLabel();
                        panel1.add(lblIznosBezPdv, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 5, 0), 0, 0));
                        lblIznosBezPdv.setName("lblIznosBezPdv");
                    }
                    {
                        // Filled only by the price verifier and by updateForm. snimiDokument does
                        // not read this field, but archiving passes its value to the session.
                        dfIznosBezPdv = new PzDoubleField();
                        panel1.add(dfIznosBezPdv, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        
                    }
                    {
                        lblIznosSaPdv = new JLabel();
                        panel1.add(lblIznosSaPdv, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblIznosSaPdv.setName("lblIznosSaPdv");
                    }
                    {
                        // Holds the gross amount. For type E units, snimiDokument stores this
                        // value as the line's sale price.
                        dfIznosSaPdv = new PzDoubleField();
                        panel1.add(dfIznosSaPdv, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                        
                    }
                }
                {
                    // Rows follow gridy, not the order in which fields are added. The vehicle type
                    // field is added last but sits at row 4.
                    pnlPodaci = new PzPanel();
                    GridBagLayout pnlPodaciLayout = new GridBagLayout();
                    mainPanel.add(pnlPodaci, new GridBagConstraints(0, 2, 2, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0));
                    pnlPodaciLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
                    pnlPodaciLayout.rowHeights = new int[] {7, 7, 7, 20, 20, 20, 7, 20, 20, 20, 20, 20, 20, 20, 20, 20};
                    pnlPodaciLayout.columnWeights = new double[] {0.0, 0.1, 0.0};
                    pnlPodaciLayout.columnWidths = new int[] {108, 7, 193};
                    pnlPodaci.setLayout(pnlPodaciLayout);
                    pnlPodaci.setBorder(BorderFactory.createTitledBorder("Podaci o vozilu"));
                    {
                        lblMarkaVozila = new JLabel();
                        pnlPodaci.add(lblMarkaVozila, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblMarkaVozila.setName("lblMarkaVozila");
                    }
                    {
                        tfMarkaVozila = new PzTextField();
                        pnlPodaci.add(tfMarkaVozila, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblTipVozila = new JLabel();
                        pnlPodaci.add(lblTipVozila, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblTipVozila.setName("lblTipVozila");
                    }
                    {
                        tfTipVozila = new PzTextField();
                        pnlPodaci.add(tfTipVozila, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblTrgovackiNaziv = new JLabel();
                        pnlPodaci.add(lblTrgovackiNaziv, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblTrgovackiNaziv.setName("lblTrgovackiNaziv");
                    }
                    {
                        tfTrgovackiNaziv = new PzTextField();
                        pnlPodaci.add(tfTrgovackiNaziv, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblModelVozila = new JLabel();
                        pnlPodaci.add(lblModelVozila, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblModelVozila.setName("lblModelVozila");
                    }
                    {
                        tfModelVozila = new PzTextField();
                        pnlPodaci.add(tfModelVozila, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblFabrickiBroj = new JLabel();
                        pnlPodaci.add(lblFabrickiBroj, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblFabrickiBroj.setName("lblFabrickiBroj");
                    }
                    {
                        tfFabrickiBroj = new PzTextField();
                        pnlPodaci.add(tfFabrickiBroj, new GridBagConstraints(1, 5, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblStandard = new JLabel();
                        pnlPodaci.add(lblStandard, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblStandard.setName("lblStandard");
                    }
                    {
                        tfStandard = new PzTextField();
                        pnlPodaci.add(tfStandard, new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblKaroserija = new JLabel();
                        pnlPodaci.add(lblKaroserija, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblKaroserija.setName("lblKaroserija");
                    }
                    {
                        tfKaroserija = new PzTextField();
                        pnlPodaci.add(tfKaroserija, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblBrojSedista = new JLabel();
                        pnlPodaci.add(lblBrojSedista, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblBrojSedista.setName("lblBrojSedista");
                    }
                    {
                        tfBrojSedista = new PzTextField();
                        pnlPodaci.add(tfBrojSedista, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblBrojVrata = new JLabel();
                        pnlPodaci.add(lblBrojVrata, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblBrojVrata.setName("lblBrojVrata");
                    }
                    {
                        tfBrojVrata = new PzTextField();
                        pnlPodaci.add(tfBrojVrata, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblBojaKaroserije = new JLabel();
                        pnlPodaci.add(lblBojaKaroserije, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblBojaKaroserije.setName("lblBojaKaroserije");
                    }
                    {
                        tfBojaKaroserije = new PzTextField();
                        pnlPodaci.add(tfBojaKaroserije, new GridBagConstraints(1, 10, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblBrojSasije = new JLabel();
                        pnlPodaci.add(lblBrojSasije, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblBrojSasije.setName("lblBrojSasije");
                    }
                    {
                        tfBrojSasije = new PzTextField();
                        pnlPodaci.add(tfBrojSasije, new GridBagConstraints(1, 11, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblGodinaProizvodnje = new JLabel();
                        pnlPodaci.add(lblGodinaProizvodnje, new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblGodinaProizvodnje.setName("lblGodinaProizvodnje");
                    }
                    {
                        tfGodProizvodnje = new PzTextField();
                        pnlPodaci.add(tfGodProizvodnje, new GridBagConstraints(1, 12, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblProiyvodjac = new JLabel();
                        pnlPodaci.add(lblProiyvodjac, new GridBagConstraints(0, 13, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblProiyvodjac.setName("lblProiyvodjac");
                    }
                    {
                        tfProizvodjac = new PzTextField();
                        pnlPodaci.add(tfProizvodjac, new GridBagConstraints(1, 13, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblDrzavaProizvodnje = new JLabel();
                        pnlPodaci.add(lblDrzavaProizvodnje, new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblDrzavaProizvodnje.setName("lblDrzavaProizvodnje");
                    }
                    {
                        tfDrzavaProizvodnje = new PzTextField();
                        pnlPodaci.add(tfDrzavaProizvodnje, new GridBagConstraints(1, 14, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblServisnaKnjizica = new JLabel();
                        pnlPodaci.add(lblServisnaKnjizica, new GridBagConstraints(0, 15, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblServisnaKnjizica.setName("lblServisnaKnjizica");
                    }
                    {
                        tfServisnaKnjizica = new PzTextField();
                        pnlPodaci.add(tfServisnaKnjizica, new GridBagConstraints(1, 15, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        // Placed at row 4, between the model and the factory number, although it
                        // is added after all the others.
                        lblVrstaVozila = new JLabel();
                        pnlPodaci.add(lblVrstaVozila, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblVrstaVozila.setName("lblVrstaVozila");
                    }
                    {
                        tfVrstaVozila = new PzTextField();
                        pnlPodaci.add(tfVrstaVozila, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                }
                {
                    // Dimension values are free text fields. They are stored unconverted as
                    // parameter values by save.
                    pnlDimenzije = new PzPanel();
                    GridBagLayout pnlDimenzijeLayout = new GridBagLayout();
                    mainPanel.add(pnlDimenzije, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlDimenzije.setBorder(BorderFactory.createTitledBorder("Dimenzije"));
                    pnlDimenzijeLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0};
                    pnlDimenzijeLayout.rowHeights = new int[] {7, 7, 7, 7, 20};
                    pnlDimenzijeLayout.columnWeights = new double[] {0.0, 0.1, 0.1};
                    pnlDimenzijeLayout.columnWidths = new int[] {126, 7, 7};
                    pnlDimenzije.setLayout(pnlDimenzijeLayout);
                    {
                        lblDuzina = new JLabel();
                        pnlDimenzije.add(lblDuzina, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblDuzina.setName("lblDuzina");
                    }
                    {
                        tfDuzina = new PzTextField();
                        pnlDimenzije.add(tfDuzina, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblSirina = new JLabel();
                        pnlDimenzije.add(lblSirina, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblSirina.setName("lblSirina");
                    }
                    {
                        tfSirina = new PzTextField();
                        pnlDimenzije.add(tfSirina, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblVisina = new JLabel();
                        pnlDimenzije.add(lblVisina, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblVisina.setName("lblVisina");
                    }
                    {
                        tfVisina = new PzTextField();
                        pnlDimenzije.add(tfVisina, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblTezina = new JLabel();
                        pnlDimenzije.add(lblTezina, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblTezina.setName("lblTezina");
                    }
                    {
                        tfTezina = new PzTextField();
                        pnlDimenzije.add(tfTezina, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblNosivost = new JLabel();
                        pnlDimenzije.add(lblNosivost, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblNosivost.setName("lblNosivost");
                    }
                    {
                        tfNosivost = new PzTextField();
                        pnlDimenzije.add(tfNosivost, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                }
                {
                    // Motor data go the same way as the dimensions: text fields saved as
                    // parameters under the motor names.
                    pnlMotor = new PzPanel();
                    GridBagLayout pnlMotorLayout = new GridBagLayout();
                    mainPanel.add(pnlMotor, new GridBagConstraints(2, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    pnlMotor.setBorder(BorderFactory.createTitledBorder("Podaci o motoru"));
                    pnlMotorLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0};
                    pnlMotorLayout.rowHeights = new int[] {7, 7, 7, 7};
                    pnlMotorLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
                    pnlMotorLayout.columnWidths = new int[] {128, 165, 7};
                    pnlMotor.setLayout(pnlMotorLayout);
                    {
                        lblBrojMotora = new JLabel();
                        pnlMotor.add(lblBrojMotora, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblBrojMotora.setName("lblBrojMotora");
                    }
                    {
                        tfBrojMotora = new PzTextField();
                        pnlMotor.add(tfBrojMotora, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblVrstaMotora = new JLabel();
                        pnlMotor.add(lblVrstaMotora, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblVrstaMotora.setName("lblVrstaMotora");
                    }
                    {
                        tfVrstaMotora = new PzTextField();
                        pnlMotor.add(tfVrstaMotora, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblZapremina = new JLabel();
                        pnlMotor.add(lblZapremina, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblZapremina.setName("lblZapremina");
                    }
                    {
                        tfZapremina = new PzTextField();
                        pnlMotor.add(tfZapremina, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                    {
                        lblSnaga = new JLabel();
                        pnlMotor.add(lblSnaga, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
                        lblSnaga.setName("lblSnaga");
                    }
                    {
                        tfSnaga = new PzTextField();
                        pnlMotor.add(tfSnaga, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    }
                }
                {
                    // The description is not stored as a parameter. save writes it to the
                    // invoice's potvrda, and updateForm reads it from there.
                    pnlOpis = new PzPanel();
                    BorderLayout pnlOpisLayout = new BorderLayout();
                    pnlOpis.setLayout(pnlOpisLayout);
                    mainPanel.add(pnlOpis, new GridBagConstraints(2, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0));
                    pnlOpis.setBorder(BorderFactory.createTitledBorder("Opis"));
                    {
                        areaOpis = new PzTextAreaPanel();
                        pnlOpis.add(areaOpis, BorderLayout.CENTER);
                        // The small preferred height is a starting size. The component fills its
                        // cell, which takes the row's extra height.
                        areaOpis.setPreferredSize(new java.awt.Dimension(10, 53));
                    }
                }
                // Connects the indicator to the code field once both exist.
                tfSifra.setStateIndikator(indSifra);
            }
            // After packing, the size is fixed and resizing is switched off. The injectComponents
            // call then sets label texts from the class's resource map by component name, which is
            // why the labels only get setName here.
            this.pack();
            this.setSize(931, 693);
            this.setResizable(false);
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Relies on every action source being a PzButton. The toolbar icons registered in initGUI
        // are the listeners' sources.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        // One EntityManager per action, closed in finally on every path, including the early
        // return after an error.
        EntityManager em = PzEntityManager.getEm();
        try {
            if(actionCommand.equals("Brisanje")){
                // Deletion goes ahead only after the user confirms with YES.
                int rez=PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?!", "Brisanje", null, false);
                if(rez==JOptionPane.YES_OPTION){
                    em.getTransaction().begin();
                    // Takes the invoice's first line, which snimiDokument creates as its only
                    // line. An invoice without lines would fail here.
                    Artikalfaktura artf=faktura.getArtikalfakturas().get(0);
                    // -1 is set on both the invoice and its document. Since getFaktura only loads
                    // invoices with 0, a deleted invoice is never reopened.
                    faktura.setArhiviran((short)-1);
                    faktura.getDokument().setArhiviran((short)-1);
                    // Reads the stock row by the line's product code and the unit, and removes
                    // exactly the one unit that snimiDokument allocated for the line.
                    Stanje stanje=(Stanje) em.find(Stanje.class, new StanjePK(artf.getId().getSfrProizvod(), rj));
                    stanje.setAlocKolicina(stanje.getAlocKolicina()-1);
                    // The stock row was found through this EntityManager and is managed, so its
                    // change commits with the merged invoice.
                    em.merge(faktura);
                    dispose();
                    // Commits only if the transaction is still active. If any step above threw,
                    // the catch block rolls back instead.
                    if(em.getTransaction().isActive()){
                        em.getTransaction().commit();
                    }
                }
            }
            // The vehicle details are saved first, so the invoice handed to ArhivaStampa carries
            // them. The amounts go through the session alongside it.
            if(actionCommand.equals("Arhiviranje")){
                save();
                getSession().putParameter("faktura", faktura);
                // ArhivaStampa checks the customer's limit against these amounts.
                getSession().putParameter("iznosBezPoreza", dfIznosBezPdv.getBigDecimal());
                getSession().putParameter("iznosSaPorezom", dfIznosSaPdv.getBigDecimal());
                // The session flag is read after showDialog returns.
                showDialog(ArhivaStampa.class);
                // Checks for null before unboxing, because the flag is only present after an
                // archiving attempt. Only a true value closes the dialog.
                if(getSession().getParameter("arhiviran")!=null && ((Boolean)getSession().getParameter("arhiviran"))==true){
                    // Setting the flag before dispose makes thisWindowClosing skip the save for an
                    // archived invoice.
                    arhiviran=true;
                    this.dispose();
                }
            }
        } 
        catch (Exception e1) {
            // Rolls back whatever this action started, reports the error through the MySQL
            // exception handler and returns. The EntityManager is still closed in finally.
            if(em.getTransaction().isActive()) 
            {em.getTransaction().rollback();}
            PzMysqlExceptionHandler.handle(this, e1);
            return;
        }
        finally{
            em.close();
        }    
    }

    @Override
    public boolean shouldBeShown() {
        // The unit list is limited to types E and V. Cancelling gives null, and the dialog is not
        // shown.
        rj=PzDialogRJ.getRJ(this,new Character[]{'E','V'});
        if(rj==null) {return false;}
        // getFaktura sets update as a side effect, so it has to run before update is checked on
        // the next line.
        faktura=getFaktura();
        if(update){updateForm();}
        // The title shows the full name of the chosen unit.
        setTitle("Faktura automobila iz "+rj.getPunNaziv());
        return true;
    }
    
    /**
     * Saves the invoice document, then adds one line for the chosen article with quantity 1, or
     * updates the line it already has. A new line's unit is allocated in the unit's stock, all in
     * one transaction.
     */
    private void snimiDokument() {
        EntityManager em = PzEntityManager.getEm();
        try {
            em.getTransaction().begin();
            // Called first on each pass, so the invoice header is saved before its line is added
            // or changed.
            PzDokumentManager.getInstance().snimiDokument(faktura, true, null);
            // The line list is empty only before the first successful pass. The add below makes
            // later passes take the update branch.
            boolean nova = faktura.getArtikalfakturas().isEmpty();
            Artikalfaktura artFak = nova ? new Artikalfaktura() : faktura.getArtikalfakturas().get(0);
            // A stock row must exist for the article and unit, because its average purchase price
            // and allocated quantity are used below.
            Stanje stanje=em.find(Stanje.class, new StanjePK(art.getSfrProizvod(), rj));
            // A new line is initialised from the article and invoice. An existing line keeps its
            // initial data and only gets new prices.
            if (nova) artFak.init(art, faktura);
            // Type E units store the gross amount as the line price and set no discount percent.
            // Other units store the net price with the discount. Example: net 100, discount 10,
            // VAT 20 gives 108 for E, and 100 with 10 percent otherwise.
            if(rj.getgTip().equals("E")){
                artFak.setProdCena(dfIznosSaPdv.getBigDecimal());
                artFak.setCena(dfIznosSaPdv.getVal());
            }else{
                artFak.setProdCena(tfCenaBezPdv.getBigDecimal());
                artFak.setCena(tfCenaBezPdv.getVal());
                artFak.setProcRabata(tfPopust.getVal());
            }
            // A missing average purchase price is stored as zero, so the line never gets a null
            // cost.
            artFak.setProsNabCena(stanje.getProsNabCena()==null ? new BigDecimal(0) : stanje.getProsNabCena());
            // The quantity is always 1: the invoice sells a single unit of the article.
            artFak.setKolicina(1D);
            // An existing line is only merged, without touching the allocation. Repeated edits of
            // price or discount therefore keep the unit allocated just once.
            if (!nova) {
                em.merge(artFak);
                em.getTransaction().commit();
                return;
            }
            // The new line is persisted and added to the in-memory list, which is what nova checks
            // on the next call.
            em.persist(artFak);
            faktura.getArtikalfakturas().add(artFak);
            // Allocated quantity grows by one for the new line. Deletion takes off exactly one.
            stanje.setAlocKolicina(stanje.getAlocKolicina()+1);
            em.merge(stanje);
            em.getTransaction().commit();
        }
        catch (Exception e1) {
            // A failure rolls back the header, the line and the allocation together. The handler
            // then reports the error to the user.
            if(em.getTransaction().isActive()) {em.getTransaction().rollback();}
            PzMysqlExceptionHandler.handle(this, e1);
            return;
        }
        finally{
            em.close();
        }
    }
    
    /**
     * Looks for the unit's vehicle invoice with arhiviran equal to 0. The query matches the
     * subtype by a literal string, while new invoices get theirs from TipDokumentConfig, so both
     * must hold the same value for a saved invoice to be found again.
     */
    private Faktura getFaktura() {
        Faktura fak=null;EntityManager em=PzEntityManager.getEm();
        List<Faktura> f=em.createQuery("Select f From Faktura f Where f.arhiviran = 0 and "
                + "f.podTip='FAKTURA_AUTOMOBILA' and f.radnajedinica.id.oznRj=:oznRj").setParameter("oznRj", rj.getId().getOznRj()).getResultList();
        // The query has no ORDER BY, so if several invoices match, which one comes first is up to
        // the database.
        if(f.size()!=0){
            fak=f.get(0);
            update=true;
        }
        else{
            // The new invoice is not persisted here. The first call to snimiDokument saves it. It
            // starts with an empty line list, today's date, and the logged-in user as both its
            // start and end user.
            fak=new Faktura();
            fak.setTip(TipDokumentConfig.get().FAKTURA);
            fak.setPodTip(TipDokumentConfig.get().PODTIP_FAKTURA_AUTOMOBILA);
            fak.setRadnajedinica(rj);
            fak.setArhiviran((short)0);
            fak.setStorno(0);
            fak.setArtikalfakturas(new ArrayList<Artikalfaktura>());
            fak.setDatum(PzDateUtility.getCurrentDate());
            fak.setUserKraj(PzExtensionLoader.getLoggedUser());
            fak.setUserPoc(PzExtensionLoader.getLoggedUser());
            update=false;
        }
        return fak;
    }
    
    /**
     * Expects an existing invoice with at least one line. Every value shown is read from the first
     * line and from the invoice header.
     */
    private void updateForm(){
        tfSifra.setVal(faktura.getArtikalfakturas().get(0).getArtikal().getSfrProizvod());
        tfSifra.setEnabled(false);
        tfSifra.setFocusable(false);
        // Applies the same conversion from gross to net as the code verifier: a stored 120 at a
        // rate of 20 shows as 100.
        if(rj.getgTip().equals("E")) {tfCenaBezPdv.setVal((faktura.getArtikalfakturas().get(0).getProdCena().doubleValue()*100)/(faktura.getArtikalfakturas().get(0).getArtikal().getTarifnaGrupa("PDV").getStopa()+100));}
        else {tfCenaBezPdv.setVal(faktura.getArtikalfakturas().get(0).getProdCena().doubleValue());}
        tfPopust.setVal(faktura.getArtikalfakturas().get(0).getProcRabata());
        // The totals are taken as stored on the invoice, not recomputed from price and discount.
        dfIznosBezPdv.setVal(faktura.getIznosBezPoreza());
        dfIznosSaPdv.setVal(faktura.getIznos());
        // art has to be restored here, because the price verifier, snimiDokument and the closing
        // save all need it.
        art=faktura.getArtikalfakturas().get(0).getArtikal();
        // Vehicle fields and the description are filled only when the invoice has parameters, that
        // is after save has run for it at least once.
        if(faktura.getFakturaparameters()!=null && faktura.getFakturaparameters().size()!=0){
            tfMarkaVozila.setVal(faktura.getFakturaparameter(faktura.getIdDok(),MARKA_VOZILA).getValue());
            tfTipVozila.setVal(faktura.getFakturaparameter(faktura.getIdDok(),TIP_VOZILA).getValue());
            tfTrgovackiNaziv.setVal(faktura.getFakturaparameter(faktura.getIdDok(),TRGOVACKI_NAZIV).getValue());
            tfModelVozila.setVal(faktura.getFakturaparameter(faktura.getIdDok(),MODEL_VOZILA).getValue());
            tfVrstaVozila.setVal(faktura.getFakturaparameter(faktura.getIdDok(),VRSTA_VOZILA).getValue());
            tfFabrickiBroj.setVal(faktura.getFakturaparameter(faktura.getIdDok(),FABRICKI_BROJ).getValue());
            tfStandard.setVal(faktura.getFakturaparameter(faktura.getIdDok(),STANDARD).getValue());
            tfKaroserija.setVal(faktura.getFakturaparameter(faktura.getIdDok(),OBLIK_KAROSERIJE).getValue());
            tfBrojSedista.setVal(faktura.getFakturaparameter(faktura.getIdDok(),BROJ_SEDISTA).getValue());
            tfBrojVrata.setVal(faktura.getFakturaparameter(faktura.getIdDok(),BROJ_VRATA).getValue());
            tfBojaKaroserije.setVal(faktura.getFakturaparameter(faktura.getIdDok(),BOJA_KAROSERIJE).getValue());
            tfBrojSasije.setVal(faktura.getFakturaparameter(faktura.getIdDok(),BROJ_SASIJE).getValue());
            tfGodProizvodnje.setVal(faktura.getFakturaparameter(faktura.getIdDok(),GODINA_PROIZVODNJE).getValue());
            tfProizvodjac.setVal(faktura.getFakturaparameter(faktura.getIdDok(),PROIZVODJAC).getValue());
            tfDrzavaProizvodnje.setVal(faktura.getFakturaparameter(faktura.getIdDok(),DRZAVA_PROIZVODNJE).getValue());
            tfServisnaKnjizica.setVal(faktura.getFakturaparameter(faktura.getIdDok(),SERVISNA_KNJIZICA).getValue());
            tfDuzina.setVal(faktura.getFakturaparameter(faktura.getIdDok(),DUZINA_VOZILA).getValue());
            tfSirina.setVal(faktura.getFakturaparameter(faktura.getIdDok(),SIRINA_VOZILA).getValue());
            tfVisina.setVal(faktura.getFakturaparameter(faktura.getIdDok(),VISINA_VOZILA).getValue());
            tfTezina.setVal(faktura.getFakturaparameter(faktura.getIdDok(),TEZINA_VOZILA).getValue());
            tfNosivost.setVal(faktura.getFakturaparameter(faktura.getIdDok(),NOSIVOST).getValue());
            tfBrojMotora.setVal(faktura.getFakturaparameter(faktura.getIdDok(),BROJ_MOTORA).getValue());
            tfVrstaMotora.setVal(faktura.getFakturaparameter(faktura.getIdDok(),VRSTA_MOTORA).getValue());
            tfZapremina.setVal(faktura.getFakturaparameter(faktura.getIdDok(),ZAPREMINA_MOTORA).getValue());
            tfSnaga.setVal(faktura.getFakturaparameter(faktura.getIdDok(),SNAGA_MOTORA).getValue());
            // The description is read from potvrda, the same field save writes it to.
            areaOpis.setVal(faktura.getPotvrda());
        }
    }
    
    /**
     * Sets the chosen article and shows its code and name. A null entity is ignored. A non-Artikal
     * entity fails the cast and goes to the exception handler. Stock is not checked here, only in
     * the code field's verifier.
     */
    public void setEntity(PzEntity entity, Component component) {
        try {
            if (entity == null) {
                return;
            }
            // From here on, the verifier, the amount calculation and the closing save treat an
            // article as chosen.
            art = (Artikal) entity;
            tfSifra.setVal(art.getSfrProizvod());
            tfNaziv.setVal(art.getNaziv());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }
    
    /**
     * Builds one Fakturaparameter per vehicle field, keyed by the invoice id and the names above,
     * sets the description, and merges the invoice in one transaction. It runs on each archiving
     * and on each close while an article is chosen. What addFakturaparameter does with a name
     * already present is decided in Faktura.
     */
    private void save() {
        EntityManager em = PzEntityManager.getEm();
        try {
            em.getTransaction().begin();
            // Each parameter is built with the invoice id as it is when save is called, the
            // field's text and an empty fourth argument.
            Fakturaparameter fp=new Fakturaparameter(faktura.getIdDok(),MARKA_VOZILA, tfMarkaVozila.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),TIP_VOZILA, tfTipVozila.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),TRGOVACKI_NAZIV, tfTrgovackiNaziv.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),MODEL_VOZILA, tfModelVozila.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),VRSTA_VOZILA, tfVrstaVozila.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),FABRICKI_BROJ, tfFabrickiBroj.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),STANDARD, tfStandard.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),OBLIK_KAROSERIJE, tfKaroserija.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),BROJ_SEDISTA, tfBrojSedista.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),BROJ_VRATA, tfBrojVrata.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),BOJA_KAROSERIJE, tfBojaKaroserije.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),BROJ_SASIJE, tfBrojSasije.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),GODINA_PROIZVODNJE, tfGodProizvodnje.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),PROIZVODJAC, tfProizvodjac.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),DRZAVA_PROIZVODNJE, tfDrzavaProizvodnje.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),SERVISNA_KNJIZICA, tfServisnaKnjizica.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),DUZINA_VOZILA, tfDuzina.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),SIRINA_VOZILA, tfSirina.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),VISINA_VOZILA, tfVisina.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),TEZINA_VOZILA, tfTezina.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),NOSIVOST, tfNosivost.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),BROJ_MOTORA, tfBrojMotora.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),VRSTA_MOTORA, tfVrstaMotora.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),ZAPREMINA_MOTORA, tfZapremina.getVal(), "");
            faktura.addFakturaparameter(fp);
            fp=new Fakturaparameter(faktura.getIdDok(),SNAGA_MOTORA, tfSnaga.getVal().toString(), "");
            faktura.addFakturaparameter(fp);
            // The description is taken straight from the text area's text, not through the panel's
            // own value.
            faktura.setPotvrda(areaOpis.getArea().getText());
            // Merging the invoice writes the added parameters and the description. A failure rolls
            // everything back and is reported, leaving the dialog open.
            em.merge(faktura);
            em.getTransaction().commit();
        }
        catch (Exception e1) {
            if(em.getTransaction().isActive()) {em.getTransaction().rollback();}
            PzMysqlExceptionHandler.handle(this, e1);
            return;
        }
        finally{
            em.close();
        }
    }

    /**
     * Lets the parent handle closing first, then saves the vehicle details only when an article is
     * chosen and the invoice was not just archived.
     */
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        super.thisWindowClosing(evt); 
        if(art!=null && !arhiviran) {save();}
    }
    
}
