/*
 * Builds and records a warehouse issue order (Nalogmagacinu) for the invoice passed in the session
 * parameter "faktura", and tells the warehouse about it. The constructor runs in a fixed order: it
 * loads the saved transport settings, builds the components, paints the gradient, applies the
 * saved settings and then fills in a remembered billing user. The "who transports" radio group
 * decides which of three detail panels is shown. For express courier, a second group decides who
 * pays, and that choice enables or disables the price-increase field. Confirming creates the
 * order, fills in the transport data, persists it together with the invoice in one transaction,
 * refreshes the parent dialog and publishes a JMS message. The static snimiNalog gives each order
 * a sequence number that starts again at 1 each day.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.jms.JMSException;
import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalnalog;
import rs.evvinor.db.entity.Brojac;
import rs.evvinor.db.entity.Brzaposta;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Koplaca;
import rs.evvinor.db.entity.KoplacaPK;
import rs.evvinor.db.entity.Nalogmagacinu;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.msg.msg.MsgProtocol;
import rs.evvinor.prodaja.PzExtensionLoader;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.sifarnici.gui.PzDialogBrzaPosta;
import rs.evvinor.sifarnici.gui.PzDialogUsera;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzIntegerField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzMagacinUtil;

/**
 * Modal-style dialog whose state lives entirely in its Swing fields. The invoice f and the
 * properties loaded at construction are read again on confirm and on save.
 */
public class NalogMagacinuDaIzda extends PzDialog {

    private JPanel jPanel1;
    private PzButton btnPotvrdi;
    private PzButton btnSacuvajPodesavanja;
    private JLabel jLabel2;
    private PzTextField robuP;
    private PzTextField vremePR;
    private PzNumericOnlyTextField paleta;
    private PzNumericOnlyTextField tura;
    private  JLabel jLabel1;
    private JLabel jLProcenat;
    private PzPanel panelP;
    private PzPanel panelK;
    private PzPanel panelBP;
    private JLabel jLabelk1;
    private JLabel jLabelk2;
    private PzRadioGroup<String> panelRBsPrevoz;
    private JLabel jLabel3;
    private PzDateField datum;
    private PzTextField userOpis;
    private PzPanel jPanel4;
    private PzPanel panelKoPlaca;
    private PzRadioGroup<String> panelRBs;
    private PzTextField bpOpis;
    private PzIntegerField brzaP;
    private PzTextField tfUserFakt;
    private PzTextField tfAdrTelPrimaoca;
    private JLabel lblUserFakturisanje;
    private JLabel lblAdrTelPrimaoca;
    private PzPanel plGlavni;
    /**
     * Faktura za koju se izdaje nalog magacinu.
     */
    private Faktura f;
    /**
     * Percentage by which the invoice price is raised when the courier is paid by the seller. It
     * is enabled only for courier plus seller pays, through setEnabledProcenat.
     */
    private PzDoubleField procenat;
    /**
     * Values stored in Koplaca.placaProdavac: 1 means the seller pays for transport, 0 means the
     * buyer pays.
     */
    private static final short PLACA_P = 1;
    private static final short PLACA_K = 0;

    /**
     * Used both as the primary key of the Brojac counter row and as the PzParameter name that
     * holds the last date a number was issued.
     */
    public static final String NALOG_DATUM = "NALOG_DATUM";
    
    /**
     * These four strings are keys in the properties file and are also stored as koVozi on the
     * order.
     */
    public static final String VOZI_PRODAVAC = "PRODAVAC";
    public static final String VOZI_BRZA_POSTA = "BRZA_POSTA";
    public static final String VOZI_KUPAC = "KUPAC";
    public static final String VOZI_TRANZIT = "TRANZIT";
    
    /**
     * Radio labels for panelRBs. The listener and actionPerformed pick the transport case by
     * comparing against these exact strings with equals.
     */
    public static final String PRODAVAC = "Vozi prodavac";
    public static final String BRZA_POSTA = "Brza pošta";
    public static final String KUPAC = "Vozi kupac";
    public static final String TRANZIT = "Tranzit";

    /**
     * PLACA_PRODAVAC is both a radio label and the properties key for the payer. PLACA_KUPAC is
     * never written as a key; when the stored flag is false, the buyer choice is restored.
     */
    public static final String PLACA_PRODAVAC = "Prodavac";
    public static final String PLACA_KUPAC = "Kupac";
    private JScrollPane scp;
    private JLabel lblNapomena;
    private JTextPane txtNapomena;
    /**
     * Ključ u runtime store-u sesije za korisnika za fakturisanje.
     */
    public static final String KORISNIK_ZA_FAKTURISANJE = "KORISNIK_ZA_FAKTURISANJE";
    /**
     * Status indicators attached to the courier code field and the billing user field through
     * setStateIndikator.
     */
    private PzFieldIndikator indBP;
    private PzFieldIndikator indUser;
    /**
     * Billing user taken from the invoice on confirm. It is also put in the session runtime store
     * so the next dialog can reuse it.
     */
    private Pzuser userZaFakturisanje;
    
    /**
     * confFile always points into the application data folder, even when props came from the
     * bundled defaults. The first save therefore creates the user's own copy, and later loads read
     * that copy.
     */
    private PropertiesConfiguration props;
    private File confFile;

    /**
     * The order of calls matters: props must exist before enableFromProperties, and plGlavni and
     * every field must exist before paintPanel and initData. initData runs after the
     * MAGACIONER_NALOG default set in getJPanel4, so a user remembered in the runtime store
     * replaces that default.
     */
    public NalogMagacinuDaIzda(PzDialog dialog) {
        super(dialog);

        // Everything on confirm works on this invoice instance: creating the order, raising the
        // price, setting the billing user, logging and merging.
        f = (Faktura) getSession().getParameter("faktura");
        loadProperties();
        initGUI();
        paintPanel();
        enableFromProperties();
        initData();
    }
    
    /**
     * Reads the user's file from the data folder if it exists, otherwise the default file bundled
     * on the classpath. A load failure is passed to the shared exception handler rather than
     * thrown.
     */
    private void loadProperties() {
        props = new PropertiesConfiguration();
        confFile = new File(PzApplication.getApplication().getDataFolder().getAbsolutePath()+ File.separator + "NalogMagacinuDaIzda.properties");
        try {
            if (!confFile.exists()) {
                props.load(this.getClass().getClassLoader().getResource("rs/evvinor/prodaja/gui/faktureZaProdajuRobe/resources/NalogMagacinuDaIzda.properties"));
            } else {
                props.load(confFile);
            }
        } catch (ConfigurationException ce) {
            PzMysqlExceptionHandler.handle(this, ce);
        }
    }

    /**
     * The chained conditions take the first flag that parses as true, in the order seller,
     * courier, buyer, and fall back to transit. For example, VOZI_PRODAVAC=false and
     * VOZI_BRZA_POSTA=true selects "Brza pošta" even if VOZI_KUPAC is also true.
     */
    private void enableFromProperties() {
        this.panelRBs.setSelectedValue(Boolean.parseBoolean(props.getProperty(VOZI_PRODAVAC).toString()) ? PRODAVAC
                : Boolean.parseBoolean(props.getProperty(VOZI_BRZA_POSTA).toString()) ? BRZA_POSTA
                : Boolean.parseBoolean(props.getProperty(VOZI_KUPAC).toString()) ? KUPAC : TRANZIT);
        // The saved payer is restored only when courier was the saved transport, matching the only
        // case in which saveToProperties writes it.
        if (panelRBs.getSelectedValue().equals(BRZA_POSTA)) {
            panelRBsPrevoz.setSelectedValue(
                    Boolean.parseBoolean(props.getProperty(PLACA_PRODAVAC).toString()) ? PLACA_PRODAVAC : PLACA_KUPAC);
        }

    }

    /**
     * Writes one boolean per transport choice. The radio group has a single selection, so exactly
     * one of the four is true; choosing "Vozi kupac" stores VOZI_KUPAC=true and the other three as
     * false.
     */
    private void saveToProperties() throws Exception {
        props.setProperty(VOZI_KUPAC, this.panelRBs.getSelectedValue().equals(KUPAC));
        props.setProperty(VOZI_BRZA_POSTA, this.panelRBs.getSelectedValue().equals(BRZA_POSTA));
        props.setProperty(VOZI_PRODAVAC, this.panelRBs.getSelectedValue().equals(PRODAVAC));
        props.setProperty(VOZI_TRANZIT, this.panelRBs.getSelectedValue().equals(TRANZIT));
        
        // The payer flag is updated only for courier. For any other choice, the value already in
        // props is kept and saved unchanged.
        if (panelRBs.getSelectedValue().equals(BRZA_POSTA)) {
            props.setProperty(PLACA_PRODAVAC,this.panelRBsPrevoz.getSelectedValue().equals(PLACA_PRODAVAC));
        }
        // Writes to confFile, creating it if needed. After this, loadProperties reads this file
        // instead of the bundled defaults.
        props.save(confFile);
    }

    /**
     * Only builds the components. It does not read the session invoice, the properties, the
     * gradient or the remembered user.
     */
    public NalogMagacinuDaIzda() {
        initGUI();
    }

    /**
     * Reuses the billing user stored under KORISNIK_ZA_FAKTURISANJE by an earlier confirm in this
     * session. When nothing is stored, the field keeps whatever getJPanel4 set.
     */
    private void initData() {
        Pzuser korisnik = (Pzuser) PzApplication.getApplication().getSession().getRuntimeStore().get(KORISNIK_ZA_FAKTURISANJE);
        if (korisnik != null) {
            setEntity(korisnik, tfUserFakt);
        }
    }

    /**
     * Uses the session's "gradient" parameter when one is set, otherwise
     * PzGradient.DEFAULT_GRADIENT.
     */
    private void paintPanel() {
        plGlavni.setPaintGradient(true);
        if (getSession().getParameter("gradient") != null) {
            plGlavni.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            plGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
        }

    }

    /**
     * Main grid layout: column 0 holds labels and the transport radio group, column 1 holds the
     * inputs. Row 0 is the date, rows 1–3 hold the radio group beside the detail panels, row 4 is
     * address and phone, row 5 is the note, row 6 is the billing user and row 7 is the buttons.
     * Any exception during construction goes to the shared handler.
     */
    protected void initGUI() {
        try {
            setTitle("Izdavanje naloga magacinu");

            // inicijalizacija glavnog panela
            plGlavni = new PzPanel();
            GridBagLayout plGlavniLayout = new GridBagLayout();
            getContentPane().add(plGlavni, BorderLayout.CENTER);
            {
                // Only row 5, the note, has a non-zero weight, so extra height goes to the note
                // pane. Column 1 takes the extra width.
                plGlavniLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0, 0};
                plGlavniLayout.columnWeights = new double[]{0.0, 0.1};
                plGlavniLayout.columnWidths = new int[]{170, 7};
                plGlavni.setLayout(plGlavniLayout);
                plGlavni.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            }

            // Initial selection is "Vozi prodavac", which matches panelP being visible and the
            // percentage field being disabled at start.
            panelRBs = PzRadioGroup.create(new String[]{PRODAVAC, BRZA_POSTA, KUPAC, TRANZIT});
            plGlavni.add(panelRBs, new GridBagConstraints(0, 1, 1, 3, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            {
                BoxLayout panelRBsLayout = new BoxLayout(panelRBs, javax.swing.BoxLayout.Y_AXIS);
                panelRBs.setLayout(panelRBsLayout);
                panelRBs.setBorder(BorderFactory.createTitledBorder(null, "Informacije o prevozniku", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", 1, 12), new java.awt.Color(0, 0, 160)));
                panelRBs.setPreferredSize(new Dimension(150, 115));
                panelRBs.setSelectedValue(PRODAVAC);
                panelRBs.setOpaque(false);
                // Shows at most one detail panel for the selected transport: seller shows panelP,
                // courier shows panelBP, buyer shows panelK, and transit shows none. The
                // percentage field is enabled only for courier when the seller pays.
                panelRBs.addRadioGroupListener(new PzRadioGroupListener() {
                    @Override
                    public void selectionChanged(PzRadioGroupEvent evt) {
                        if (evt.getValue().equals(PRODAVAC)) {
                            setEnabledProcenat(false);
                            panelBP.setVisible(false);
                            panelP.setVisible(true);
                            panelK.setVisible(false);
                        } else if (evt.getValue().equals(BRZA_POSTA)) {
                            panelBP.setVisible(true);
                            panelP.setVisible(false);
                            panelK.setVisible(false);
                            // When switching to courier, reads the current payer choice so the
                            // percentage field matches it without waiting for a payer change.
                            if (panelRBsPrevoz.getSelectedValue().equals(PLACA_KUPAC)) {
                                setEnabledProcenat(false);
                            } else {
                                setEnabledProcenat(true);
                            }
                        } else if (evt.getValue().equals(KUPAC)) {
                            panelBP.setVisible(false);
                            panelP.setVisible(false);
                            panelK.setVisible(true);
                            setEnabledProcenat(false);
                        } else {
                            panelBP.setVisible(false);
                            panelP.setVisible(false);
                            panelK.setVisible(false);
                            setEnabledProcenat(false);
                        }
                    }
                });
            }
            {
                lblNapomena = new JLabel();
                plGlavni.add(lblNapomena, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(3, 0, 0, 10), 0, 0));
                lblNapomena.setText("Napomena");
            }
            {
                scp = new JScrollPane();
                plGlavni.add(scp, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 8), 0, 0));
                {
                    txtNapomena = new JTextPane();
                    scp.setViewportView(txtNapomena);
                }
            }
            {
                lblAdrTelPrimaoca = new JLabel();
                // No text is set in code. The component name lets the resource map injection at
                // the end of initGUI supply it.
                plGlavni.add(lblAdrTelPrimaoca, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 25, 3, 10), 0, 0));
                lblAdrTelPrimaoca.setName("lblAdrTelPrimaoca");
            }
            {
                tfAdrTelPrimaoca = new PzTextField();
                plGlavni.add(tfAdrTelPrimaoca, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 8), 0, 0));
                tfAdrTelPrimaoca.setPreferredSize(new java.awt.Dimension(190, 24));
                // The recipient address/phone is limited to 70 characters and is copied to
                // nalog.setAdrTel on confirm.
                tfAdrTelPrimaoca.setMaxLength(70);
            }
            {
                plGlavni.add(getJPanel4(), new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 8), 0, 0));
            }
            {
                lblUserFakturisanje = new JLabel();
                plGlavni.add(lblUserFakturisanje, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 25, 3, 10), 0, 0));
                lblUserFakturisanje.setText("Korisnik za fakturisanje");
            }
            {
                jPanel1 = new JPanel();
                BorderLayout jPanel1Layout = new BorderLayout();
                jPanel1.setLayout(jPanel1Layout);
                jPanel1.setOpaque(false);
                plGlavni.add(jPanel1, new GridBagConstraints(0, 7, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 0, 20), 0, 0));
                {
                    btnPotvrdi = new PzButton();
                    jPanel1.add(btnPotvrdi, BorderLayout.WEST);
                    btnPotvrdi.setText("Potvrdi");
                    btnPotvrdi.setPreferredSize(new Dimension(140, 31));
                    btnPotvrdi.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
                    // Both buttons share this dialog as listener; actionPerformed tells them apart
                    // by the commands "insert" and "sacuvaj".
                    btnPotvrdi.addActionListener(this);
                    btnPotvrdi.setActionCommand("insert");
                }
                {
                    btnSacuvajPodesavanja = new PzButton();
                    jPanel1.add(btnSacuvajPodesavanja, BorderLayout.EAST);
                    btnSacuvajPodesavanja.setText("Snimi podešavanja|(Ctrl+S)");
                    btnSacuvajPodesavanja.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/save.png")));
                    btnSacuvajPodesavanja.setPreferredSize(new Dimension(160, 30));
                    btnSacuvajPodesavanja.addActionListener(this);
                    btnSacuvajPodesavanja.setActionCommand("sacuvaj");
                    // Ctrl+S triggers the same "sacuvaj" command as clicking the save button.
                    btnSacuvajPodesavanja.setShortcut("CTRL+S");
                }
            }

            {
                // Hidden until the courier option is chosen.
                panelBP = new PzPanel();
                panelBP.setVisible(false);
                GridBagLayout panelPLayout1 = new GridBagLayout();
                {
                    panelPLayout1.rowWeights = new double[] {0.0,0.1 };
                    panelPLayout1.rowHeights = new int[] { 25, 7 };
                    panelPLayout1.columnWeights = new double[] {0,0, 0.1 };
                    panelPLayout1.columnWidths = new int[] {90,185 ,7};
                    panelBP.setLayout(panelPLayout1);
                    panelBP.setPreferredSize(new Dimension(240, 115));
                    // panelBP, panelP and panelK all occupy cell (1,1) and span three rows.
                    // Because only one is visible at a time, they share the same space.
                    plGlavni.add(panelBP, new GridBagConstraints(1, 1, 1, 3, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 16, 6), 0, 0));
                    // The date field and its label are placed in row 0 from inside this block.
                    plGlavni.add(getDatum(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    plGlavni.add(getJLabel3(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    panelBP.setBorder(BorderFactory.createTitledBorder(null, "Brza pošta", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", 1, 12), new java.awt.Color(0, 0, 160)));
                    panelBP.setOpaque(false);
                }
                {
                    brzaP = new PzIntegerField();
                    panelBP.add(brzaP, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
                    brzaP.setPreferredSize(new java.awt.Dimension(80, 24));
                    brzaP.setMaxLength(5);
                    // Makes brzaP a foreign-key field for Brzaposta with PzDialogBrzaPosta as its
                    // lookup dialog. setEntity fills the code and the name shown beside it.
                    brzaP.setFKField(Brzaposta.class, PzDialogBrzaPosta.class, true, null);
                    
                    indBP = new PzFieldIndikator();
                    panelBP.add(indBP, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
                    brzaP.setStateIndikator(indBP);
                    // Starts in the invalid state. On confirm with courier selected,
                    // panelBP.validateForm(true) is checked, and on failure focus returns here and
                    // nothing is saved.
                    brzaP.setState(PzFieldIndikator.STATE_INVALID);
                }
                {
                    bpOpis = new PzTextField();
                    panelBP.add(bpOpis, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 5), 0, 0));
                    // Read-only display of the courier name. It is set only by setEntity and
                    // cleared when a null entity arrives for this integer field.
                    bpOpis.setEditable(false);
                    bpOpis.setFocusable(false);
                    bpOpis.setPreferredSize(new java.awt.Dimension(6, 24));
                }
                {
                    panelKoPlaca = new PzPanel();
                    GridBagLayout panelKoPlacaLayout = new GridBagLayout();
                    panelBP.add(panelKoPlaca, new GridBagConstraints(2, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    {
                        panelKoPlacaLayout.rowWeights = new double[]{0.0, 0.0};
                        panelKoPlacaLayout.rowHeights = new int[]{16, 25};
                        panelKoPlacaLayout.columnWeights = new double[]{0.0, 0.1};
                        panelKoPlacaLayout.columnWidths = new int[]{105, 7};
                        panelKoPlaca.setLayout(panelKoPlacaLayout);
                        panelKoPlaca.setBorder(BorderFactory.createTitledBorder(null, "Ko plaća prevoz", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", 1, 12), new java.awt.Color(0, 0, 160)));
                        panelKoPlaca.setOpaque(false);
                    }
                    {
                        // Payer choice, shown only inside panelBP. It defaults to the seller,
                        // although the percentage field starts disabled because the default
                        // transport is the seller.
                        panelRBsPrevoz = PzRadioGroup.create(new String[]{PLACA_PRODAVAC, PLACA_KUPAC});
                        panelKoPlaca.add(panelRBsPrevoz, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                        {
                            BoxLayout panelRBsPrevozLayout = new BoxLayout(panelRBsPrevoz, javax.swing.BoxLayout.Y_AXIS);
                            panelRBsPrevoz.setLayout(panelRBsPrevozLayout);
                            panelRBsPrevoz.setSelectedValue(PLACA_PRODAVAC);
                            panelRBsPrevoz.setOpaque(false);
                            // Seller pays enables the price-increase percentage; buyer pays
                            // disables it.
                            panelRBsPrevoz.addRadioGroupListener(new PzRadioGroupListener() {

                                @Override
                                public void selectionChanged(PzRadioGroupEvent evt) {
                                    if (evt.getValue().equals(PLACA_PRODAVAC)) {
                                        setEnabledProcenat(true);
                                    } else {
                                        setEnabledProcenat(false);
                                    }

                                }
                            });
                        }
                    }
                    {
                        jLProcenat = new JLabel();
                        panelKoPlaca.add(jLProcenat, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        jLProcenat.setText("% povećanja cene");
                    }
                    {
                        procenat = new PzDoubleField();
                        procenat.setPreferredSize(new java.awt.Dimension(80, 24));
                        panelKoPlaca.add(procenat, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
                        procenat.setLimit(3, 2);
                        // Disabled at start to match the default transport "Vozi prodavac".
                        setEnabledProcenat(false);

                    }

                }
            }
            {
                // Seller panel, visible by default. Its tour number and pallet position go to
                // setBrTure and setRbrPalete on confirm.
                panelP = new PzPanel();
                GridBagLayout panelPLayout11 = new GridBagLayout();
                {
                    panelPLayout11.rowWeights = new double[] {0.0, 0.1 };
                    panelPLayout11.rowHeights = new int[] { 25, 7 };
                    panelPLayout11.columnWeights = new double[] { 0.0, 0.1,0.1,0.1 };
                    panelPLayout11.columnWidths = new int[] {137, 7 ,7,7};
                    panelP.setLayout(panelPLayout11);
                    panelP.setPreferredSize(new Dimension(240, 115));
                }
                {
                    GridBagLayout panelPLayout = new GridBagLayout();
                    panelPLayout.rowWeights = new double[]{0.1, 0.1, 0.1};
                    panelPLayout.rowHeights = new int[]{7, 7, 7};
                    panelPLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                    panelPLayout.columnWidths = new int[]{7, 7, 7, 7};
                    plGlavni.add(panelP, new GridBagConstraints(1, 1, 1, 3, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 6), 0, 0));
                    panelP.setBorder(BorderFactory.createTitledBorder(null, "Vozi prodavac", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", 1, 12), new java.awt.Color(0, 0, 160)));
                    panelP.setName("panelP");
                    panelP.setOpaque(false);
                }
                {
                    jLabel1 = new JLabel();
                    panelP.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    jLabel1.setText("Broj ture");
                }
                {
                    tura = new PzNumericOnlyTextField();
                    panelP.add(tura, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    tura.setPreferredSize(new java.awt.Dimension(60, 24));
                    // The tour number takes at most 3 digits; the pallet position below takes at
                    // most 2.
                    tura.setMaxLength(3);
                }
                {
                    paleta = new PzNumericOnlyTextField();
                    panelP.add(paleta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    paleta.setPreferredSize(new java.awt.Dimension(60, 24));
                    paleta.setMaxLength(2);
                }
                {
                    jLabel2 = new JLabel();
                    panelP.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    jLabel2.setText("Redni br palete u putu");
                }
            }
            {
                // Buyer panel, hidden by default. Pickup time and the name of who collects the
                // goods go to the order when "Vozi kupac" is confirmed.
                panelK = new PzPanel();
                panelK.setVisible(false);
                GridBagLayout panelPLayout12 = new GridBagLayout();
                {
                    panelPLayout12.rowWeights = new double[] {0.1, 0.1, 0.1,0.1 };
                    panelPLayout12.rowHeights = new int[] { 7, 7, 7,7 };
                    panelPLayout12.columnWeights = new double[] { 0.0, 0.1, 0.1,0.1 };
                    panelPLayout12.columnWidths = new int[] { 152,7 , 7,7 };
                    panelK.setLayout(panelPLayout12);
                    panelK.setPreferredSize(new Dimension(240, 115));
                    plGlavni.add(panelK, new GridBagConstraints(1, 1, 1, 3, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 16, 6), 0, 0));
                    panelK.setBorder(BorderFactory.createTitledBorder(null, "Vozi kupac", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Segoe UI", 1, 12), new java.awt.Color(0, 0, 160)));
                    panelK.setName("panelK");
                    panelK.setOpaque(false);
                }
                {
                    jLabelk1 = new JLabel();
                    panelK.add(jLabelk1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    jLabelk1.setText("Vreme preuzimanja robe");
                }
                {
                    jLabelk2 = new JLabel();
                    panelK.add(jLabelk2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    jLabelk2.setText("Robu preuzima");
                }
                {
                    vremePR = new PzTextField();
                    panelK.add(vremePR, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    vremePR.setPreferredSize(new java.awt.Dimension(60, 24));
                    vremePR.setMaxLength(5);
                }
                {
                    robuP = new PzTextField();
                    panelK.add(robuP, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    robuP.setPreferredSize(new java.awt.Dimension(280, 24));
                    robuP.setMaxLength(30);
                }
            }
            // pack computes preferred sizes, then setSize fixes the dialog at 729×374 regardless
            // of the packed size.
            pack();
            this.setSize(729, 374);
            setRestorable(false);

            // Injection runs after every component is created and named, so named components such
            // as lblAdrTelPrimaoca receive their resource values.
            org.jdesktop.application.ResourceMap resourceMap
                    = Application.getInstance().getContext().
                    getResourceMap(this.getClass());
            resourceMap.injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Keeps the percentage field and its label enabled or disabled together.
     */
    private void setEnabledProcenat(boolean enabled) {
        procenat.setEnabled(enabled);
        jLProcenat.setEnabled(enabled);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String ac = ((PzButton) e.getSource()).getActionCommand();
        if (ac.equals("insert")) {
            // Courier is the only choice that validates before saving, because it needs an
            // existing Brzaposta code to build the Koplaca row.
            if (panelRBs.getSelectedValue().equals(BRZA_POSTA)) {
                if (!panelBP.validateForm(true)) {
                    brzaP.requestFocus();
                    return;
                }
            }

            // One EntityManager covers the whole confirm. The finally block closes it on every
            // path, including success, JMS failure and other errors.
            EntityManager em = PzEntityManager.getEm();
            try {
                em.getTransaction().begin();
                // The order is created from the invoice and the note text inside em, so it becomes
                // part of the transaction begun just above.
                Nalogmagacinu nalog = PzMagacinUtil.createNalogDaIzda(f, txtNapomena.getText(), false, em);
                nalog.setAdrTel(tfAdrTelPrimaoca.getVal());
                nalog.setDatum(datum.getVal());
                nalog.setDokument(f.getDokument());

                // Info codes by transport: seller 0, courier 1, buyer 2. Transit sets only koVozi
                // and leaves info as createNalogDaIzda set it.
                if (panelRBs.getSelectedValue().equals(PRODAVAC)) {
                    nalog.setBrTure(tura.getIntVal());
                    nalog.setRbrPalete(paleta.getIntVal());
                    nalog.setInfo(0);
                    nalog.setKoVozi(VOZI_PRODAVAC);
                } else if (panelRBs.getSelectedValue().equals(KUPAC)) {
                    nalog.setVremePreuzimanja(vremePR.getVal());
                    nalog.setRobuPreuzima(robuP.getVal());
                    nalog.setInfo(2);
                    nalog.setKoVozi(VOZI_KUPAC);
                } else if (panelRBs.getSelectedValue().equals(TRANZIT)) {
                    nalog.setKoVozi(VOZI_TRANZIT);
                } else {
                    // Courier case: replaces the order's payer list with a single Koplaca whose
                    // key is the order key plus the courier code, and links it back to the order.
                    nalog.setInfo(1);
                    nalog.setDokument(f.getDokument());
                    nalog.setKoplacas(new Vector<Koplaca>());
                    Koplaca kp = new Koplaca();
                    KoplacaPK kpID = new KoplacaPK();
                    // Reads the order key as it stands after createNalogDaIzda, so the Koplaca row
                    // is tied to that same order.
                    kpID.setOznNalogMagacinu(nalog.getOznNalogMagacinu());
                    kp.setId(kpID);
                    kp.setBrzaposta((Brzaposta) PzEntityManager.find(Brzaposta.class, brzaP.getVal()));
                    kpID.setOznBP(brzaP.getVal());
                    kp.setNalogmagacinu(nalog);
                    nalog.getKoplacas().add(kp);

                    nalog.setKoVozi(VOZI_BRZA_POSTA);
                    // Buyer pays stores 0 with no percentage. Seller pays stores 1 and the
                    // percentage, and raises the invoice price through povecajCenu in the same em,
                    // so a later failure and rollback also undoes the price change.
                    if (panelRBsPrevoz.getSelectedValue().equals(PLACA_KUPAC)) {
                        kp.setPlacaProdavac(PLACA_K);
                    } else {
                        kp.setPlacaProdavac(PLACA_P);
                        kp.setProcenat(procenat.getVal());
                        f.povecajCenu(procenat.getVal(), em);
                    }
                }

                // The invoice's order list is replaced by a new list holding only this order
                // before the merge.
                f.setNalogmagacinus(new Vector<Nalogmagacinu>());
                f.getNalogmagacinus().add(nalog);

                // An empty billing user field skips this block. Otherwise the user is looked up by
                // username, set as the invoice's userKraj and remembered for the next dialog,
                // which initData reads.
                if (!tfUserFakt.getVal().equals("")) {
                    f.setUserKraj(em.find(Pzuser.class, tfUserFakt.getVal()));
                    userZaFakturisanje = f.getUserKraj();
                    PzApplication.getApplication().getSession().getRuntimeStore().put(KORISNIK_ZA_FAKTURISANJE, userZaFakturisanje);
                }

                // Writes invoice log entry 9, with the logged-in user looked up in the same em.
                f.createLog(9, null, em.find(Pzuser.class, PzExtensionLoader.getLoggedUser().getPzusername()), em);

                // The new order is persisted and the invoice merged before commit, so both changes
                // succeed or fail together.
                em.persist(nalog);
                em.merge(f);
                em.getTransaction().commit();

                // The parent must be a PzDialogIzradaFaktureZaProdajuRobe. Its table refresh gets
                // true only when a billing user was given.
                if (!tfUserFakt.getVal().equals("")) {
                    ((PzDialogIzradaFaktureZaProdajuRobe) getParent()).initializeTable(true);
                } else {
                    ((PzDialogIzradaFaktureZaProdajuRobe) getParent()).initializeTable(false);
                }
                // poruka magacinu
                MsgProtocol msgProtocol = MsgProtocol.getInstance();
                // The order is already committed here, so a missing messaging instance only
                // produces a notice that the warehouse must refresh its list by hand.
                if (msgProtocol == null) {
                    PzSwingUtility.showInformationMessage(this, "Došlo je do greške pri pokušaju signaliziranja magacinu o poslatom "
                            + "nalogu, ali je nalog uspešno dostavljen!\nMagacioner će morati ručno da osveži listu da bi ga video!");
                } else {
                    // Publishes a fixed action message on the "topic.users" topic so the warehouse
                    // side learns of the new order.
                    msgProtocol.sendActionMessageToDestination(msgProtocol.createDestinationFromTopicName("topic.users"), "ID:printmag-1");
                }

                this.dispose();
            } catch (JMSException jmse) {
                PzSwingUtility.showInformationMessage(this, "Došlo je do greške pri pokušaju signaliziranja magacinu o poslatom nalogu, ali"
                        + " je nalog uspešno dostavljen dostavljen!\nMagacioner će morati ručno da osveži listu da bi ga video!");
                this.dispose();
            } catch (Exception ex) {
                PzMysqlExceptionHandler.handle(this, ex);
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
            } finally {
                em.close();
            }
        } else if (ac.equals("sacuvaj")) {
            // Only saves the transport and payer choices; no order is created.
            try {
                saveToProperties();
            } catch (Exception ex) {
                PzMysqlExceptionHandler.handle(this, ex);
            }
        }
    }

    /**
     *
     * @return novu instancu - za potrebe GUI Buildera.
     */
    public static Object getGUIBuilderInstance() {
        // Uses the Boolean constructor, which builds nothing and reads no session, so a GUI
        // builder can instantiate the class.
        return new NalogMagacinuDaIzda(Boolean.FALSE);

    }

    /**
     * Runs only the implicit superclass constructor: no components, properties or invoice are set
     * up.
     */
    public NalogMagacinuDaIzda(Boolean initGUI) {

    }

    /**
     * A Pzuser fills the username field and "first last" name. A Brzaposta fills the code and
     * name. A null entity clears only the description: for a PzIntegerField such as brzaP it
     * empties bpOpis, and for any other component it empties userOpis.
     */
    public void setEntity(PzEntity entity, Component component) {

        if (entity instanceof Pzuser) {
            Pzuser u = (Pzuser) entity;
            tfUserFakt.setVal(u.getPzusername());
            userOpis.setVal(u.getIme() + " " + u.getPrezime());
        } else if (entity instanceof Brzaposta) {
            Brzaposta bp = (Brzaposta) entity;
            brzaP.setVal(bp.getOznBP());
            bpOpis.setVal(bp.getNaziv());
        }
        if (entity == null) {
            if (component instanceof PzIntegerField) {
                bpOpis.setVal("");
            } else {
                userOpis.setVal("");
            }
        }

    }

    /**
     * Lazily builds the billing user row (field, indicator, full-name display). It is called once
     * from initGUI, before initData may replace the default value.
     */
    private PzPanel getJPanel4() {
        if (jPanel4 == null) {
            jPanel4 = new PzPanel();
            GridBagLayout jPanel4Layout = new GridBagLayout();
            jPanel4Layout.rowWeights = new double[]{0.1};
            jPanel4Layout.rowHeights = new int[]{7};
            jPanel4Layout.columnWeights = new double[]{0.0, 0.0, 0.1};
            jPanel4Layout.columnWidths = new int[]{110, 7, 7};
            jPanel4.setOpaque(false);
            jPanel4.setLayout(jPanel4Layout);

            {
                tfUserFakt = new PzTextField();
                jPanel4.add(tfUserFakt, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            }
            {
                indUser = new PzFieldIndikator();
                jPanel4.add(indUser, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
            }

            {
                // getUserOpis creates userOpis here, before the MAGACIONER_NALOG block and
                // setEntity write to it.
                jPanel4.add(getUserOpis(), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            }
            // The field starts optional, so confirm may leave it empty, and actionPerformed then
            // does not change the invoice's userKraj.
            tfUserFakt.setFKField(Pzuser.class, PzDialogUsera.class, false, null);
            tfUserFakt.setStateIndikator(indUser);
            tfUserFakt.setState(PzFieldIndikator.STATE_OPTIONAL);

                    // When MAGACIONER_NALOG is set, its value is used as a Pzuser key. A
                    // short-lived EntityManager loads that user and is closed in finally before
                    // the fields are filled and marked valid.
                    if (PzParameter.getParameterValue("MAGACIONER_NALOG") != null) {
                        EntityManager emUsr = PzEntityManager.getEm();
                        Pzuser usr;
                        try {
                            usr = emUsr.find(Pzuser.class, PzParameter.getParameterValue("MAGACIONER_NALOG"));
                        } finally {
                            emUsr.close();
                        }
                        tfUserFakt.setVal(usr.getPzusername());
                        userOpis.setVal(usr.getIme() + " " + usr.getPrezime());
                        tfUserFakt.setState(PzFieldIndikator.STATE_VALID);
            }
        }

        return jPanel4;

    }

    /**
     * Lazily creates the read-only full-name display; it is filled only by code, never typed into.
     */
    private PzTextField getUserOpis() {
        if (userOpis == null) {
            userOpis = new PzTextField();
            userOpis.setEditable(false);
            userOpis.setFocusable(false);

        }
        return userOpis;

    }

    /**
     * This method initializes datum
     *
     * @return PzDateField
     *
     */
    private PzDateField getDatum() {
        // Lazily creates the order date field; on confirm its value goes to nalog.setDatum.
        if (datum == null) {
            datum = new PzDateField();
            datum.setColumns(10);
        }
        return datum;

    }

    /**
     * This method initializes jLabel3
     *
     * @return javax.swing.JLabel
     *
     */
    private JLabel getJLabel3() {
        // Lazily creates the "Datum na nalogu" label shown beside the date field in row 0.
        if (jLabel3 == null) {
            jLabel3 = new JLabel();
            jLabel3.setText("Datum na nalogu");
        }
        return jLabel3;

    }

    /**
     * Gives the order a sequence number that restarts each day. If the stored NALOG_DATUM date
     * differs from today's dd-MM-yyyy string, the counter is set to 1 (creating the Brojac row if
     * needed) and today is stored. Otherwise the counter is incremented, so a counter of 7 gives
     * 8. The caller's em and transaction carry every write.
     */
    public static int snimiNalog(Nalogmagacinu dokument, EntityManager em, String tip) throws Exception {
        // The current time is used only to format today's date string for the comparison with the
        // stored date.
        java.sql.Date date = new java.sql.Date(new java.util.Date().getTime());
        String today = new SimpleDateFormat("dd-MM-yyyy").format(date);
        String lastDate = PzParameter.getParameterValue(NALOG_DATUM);

        Brojac brojac = em.find(rs.evvinor.db.entity.Brojac.class, NALOG_DATUM);
        if (!today.equals(lastDate)) {
            if (brojac == null) {
                brojac = new rs.evvinor.db.entity.Brojac(NALOG_DATUM);
                brojac.setrBroj(1);
                em.persist(brojac);
            } else {
                brojac.setrBroj(1);
            }
            PzParameter.setParameter(NALOG_DATUM, today, em);
        } else {
            // This branch uses the existing counter row, which the first call on a given day
            // creates or resets together with the stored date.
            brojac.setrBroj(brojac.getrBroj() + 1);
        }

        dokument.setRedniBroj(brojac.getrBroj());
        // Records the logged-in user's full name as the sender of the order.
        dokument.setPoslaoUser(PzExtensionLoader.getLoggedUser().getFullName());

        // Copies the order key into each order line's composite id so the lines point to this
        // order before it is merged.
        for (Artikalnalog an : dokument.getArtikalnalogs()) {
            an.getId().setOznNalogMagacinu(dokument.getOznNalogMagacinu());

        }

        // Merges the order with its number and line keys into the caller's em, then returns the
        // same number that was set on it.
        em.merge(dokument);
        return brojac.getrBroj();
    }
}
