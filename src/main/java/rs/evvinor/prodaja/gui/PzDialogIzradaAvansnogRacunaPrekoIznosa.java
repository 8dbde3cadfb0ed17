/*
 * Runs a Swing dialog for drafting and archiving an advance invoice from an entered total amount.
 * The invoice is a Faktura of type AVANSNI_RACUN and subtype AVANSNI_RACUN_IZNOS. shouldBeShown
 * picks a working unit, reloads the logged user's unarchived draft for that unit and fills the
 * fields. Saving the header creates the Faktura; the user then edits tax rows in the PDV table and
 * archives, which shows the report and may upload an e-invoice. Every button goes through
 * actionPerformed, which checks the customer and header, then runs the action in one EntityManager
 * transaction that saveOrUpdate writes through. The field f carries the draft between these calls,
 * and closing the window saves an unarchived draft.
 */
package rs.evvinor.prodaja.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.EDokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaparameter;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Taksafaktura;
import rs.evvinor.db.entity.Tekuciracun;
import rs.evvinor.db.management.PzPorukeManager;
import rs.evvinor.efaktura.EDokumentTransport;
import rs.evvinor.efaktura.EDokumentValidator;
import rs.evvinor.efaktura.gui.PzDialogTaxExemption;
import rs.evvinor.prodaja.PzExtensionLoader;
import rs.evvinor.prodaja.gui.avansniRacun.FizickoLice;
import rs.evvinor.prodaja.util.ProdajaGradientUtil;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.custom.PzDialogMaloprodajaPorezIznos;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextArea;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.util.PzMathUtility;

/**
 * The dialog listens to its own buttons. The Sa/Bez PDV choice decides whether the totals come
 * from the tax table or straight from the entered amount.
 */
public class PzDialogIzradaAvansnogRacunaPrekoIznosa extends PzDialog {

    /**
     * These four labels are also the radio values. Code compares getSelectedValue against them
     * with equals, so changing a label's text changes what every one of those checks matches.
     */
    public static final String SA_PDV = "Sa PDV-om";
    public static final String BEZ_PDV = "Bez PDV-a";
    public static final String SA_PRAVOM_NA_ODBITAK = "Sa pravom na odbitak prethodnog PDV-a";
    public static final String BEZ_PRAVA_NA_ODBITAK = "Bez prava na odbitak prethodnog PDV-a";
    private static final long serialVersionUID = 4598317646759661016L;
    private JLabel lblUkupanIznos;
    private PzNumericOnlyTextField nfSifraKupca;
    private PzDateField dfDatumIzrade;
    private JLabel lblSifraKupca;
    private JScrollPane scp;
    private PzRadioGroup<String> panelRBs2;
    private PzRadioGroup<String> panelRBs1;
    private PzPanel panelData;
    private PzFieldIndikator indUkupanIznos;
    private PzFieldIndikator indKupac;
    private PzButton btnZaglavlje;
    private PzPanel panelZaglavlje;
    private PzToolBarIcon btnBrisiSve;
    private PzTablePorez table;
    private PzPanel panelPDV;
    private PzDoubleField dfObracunatIznos;
    private JLabel jLabel1;
    private PzPanel panelVrednosti;
    private PzPanel panelMain;
    private JLabel lblDatumUplate;
    private JCheckBox cbEFaktura;
    private PzTextField opisKomitenta;
    private PzDoubleField dfUkupanPDV;
    private PzDoubleField dfUkupanIznos;
    private PzTextArea taOpis;
    private JScrollPane scOpis;
    private JLabel lblUkupanPDV;
    private JLabel lblDatumIzrade;
    private PzToolBarIcon btnKraj;
    private JToolBar toolbar;
    /**
     * Draft invoice being edited. It is null until the header is first saved or getFaktura finds
     * an unarchived one, and it is reset to null after a delete. While it is null, actionPerformed
     * refuses every action except snimiZaglavlje.
     */
    private Faktura f;
    /**
     * Working unit chosen in shouldBeShown. It filters the draft lookup in getFaktura and is
     * written onto the invoice when the invoice is created and when it is archived.
     */
    private Radnajedinica rj;
    private PzDateField dfDatumUplate;
    /**
     * Company loaded in shouldBeShown. setEntity reads its PdvObveznik flag to choose the PDV
     * mode, and archiving reads it again through PzFirma.
     */
    private Firma firma;

    /**
     * All components are built first, because setFirstComponentInFocus needs nfSifraKupca to
     * exist. Data loading waits for shouldBeShown.
     */
    public PzDialogIzradaAvansnogRacunaPrekoIznosa(JFrame frame) {
        super(frame);
        initGUI();
        setFirstComponentInFocus(nfSifraKupca);
        setTitle("Izrada avansnog računa preko iznosa");
    }

    /**
     * Copies a loaded draft into the header fields and does nothing when no draft was found. A
     * draft stored with tax (saPorezom 1) keeps the deduction choice disabled, as saPDVSelected
     * would. The computed totals are restored last, through setValues.
     */
    private void postInit() {
        if (f != null) {
            dfDatumIzrade.setVal(f.getDatum());

            if (f.getKomitent() != null) {
                nfSifraKupca.setVal(f.getKomitent().getSfrKomitent());
                opisKomitenta.setVal(f.getKomitent().getNaziv());
            }
            dfUkupanIznos.setVal(f.getIznos());

            taOpis.setText(f.getPoruka());

            // 1 is what archiving with Sa PDV-om stores; 0 is stored for Bez PDV-a.
            if (f.getSaPorezom() == 1) {
                panelRBs2.setEnabled(false);
            }

            setValues();
        }
    }

    /**
     * Shows the stored computed amount and VAT total instead of recomputing them from the table.
     * The runnable is queued on the Swing event thread, so it runs only after the code currently
     * running there returns. f must still be non-null when it runs.
     */
    public void setValues() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                dfObracunatIznos.setVal(f.getObracunatiIznos());
                dfUkupanPDV.setVal(f.getUkupanPDV());
            }
        });
    }

    /**
     * Main grid rows, top to bottom: toolbar (0), header panel (1), values panel (2), the two
     * radio groups (3), the description (4-5) and the e-invoice checkbox (6). The PDV table panel
     * sits at columns 4-5 and spans rows 2-3. Any exception while building is only printed.
     */
    private void initGUI() {
        try {
            {
                panelMain = new PzPanel();
                panelMain.setPaintGradient(true);
                panelMain.setGradient(Color.GREEN, Color.WHITE, PzPanel.GRADIENT_SOUTH_NORTH);
                GridBagLayout jPanel1Layout1 = new GridBagLayout();
                GridBagLayout jPanel1Layout = new GridBagLayout();
                getContentPane().add(panelMain, BorderLayout.CENTER);
                panelMain.setPreferredSize(new java.awt.Dimension(638, 350));
                jPanel1Layout1.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.1, 0.1, 0.0};
                jPanel1Layout1.rowHeights = new int[]{43, 90, 85, 78, 7, 7, 7};
                jPanel1Layout1.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                jPanel1Layout1.columnWidths = new int[]{90, 53, 110, 163, 106, 7};
                panelMain.setLayout(jPanel1Layout1);
                {
                    jPanel1Layout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                    jPanel1Layout.rowHeights = new int[]{7, 7, 7, 7};
                    jPanel1Layout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
                    jPanel1Layout.columnWidths = new int[]{7, 7, 7, 7};
                }
                {
                    scOpis = new JScrollPane();
                    // The description spans all six columns over rows 4 and 5. Its text is saved
                    // as the invoice's poruka on every save except a header-only save.
                    panelMain.add(scOpis, new GridBagConstraints(0, 4, 6, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
                    scOpis.setBorder(BorderFactory.createTitledBorder("Opis"));
                    scOpis.setOpaque(false);
                    {
                        taOpis = new PzTextArea();
                        scOpis.setViewportView(taOpis);
                    }
                }
                {
                    panelPDV = new PzPanel();
                    GridBagLayout jPanel2Layout = new GridBagLayout();
                    panelMain.add(panelPDV, new GridBagConstraints(4, 2, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 5), 0, 0));
                    jPanel2Layout.rowWeights = new double[]{0.1};
                    jPanel2Layout.rowHeights = new int[]{7};
                    jPanel2Layout.columnWeights = new double[]{0.0, 0.0, 0.1};
                    jPanel2Layout.columnWidths = new int[]{96, 110, 20};
                    panelPDV.setLayout(jPanel2Layout);
                    panelPDV.setBorder(BorderFactory.createTitledBorder("PDV"));
                    panelPDV.setOpaque(false);
                    {
                        scp = new JScrollPane();
                        panelPDV.add(scp, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        scp.setBackground(new java.awt.Color(211, 242, 210));
                        {
                            // Tax rows of the draft. saveOrUpdate copies them onto the invoice
                            // only in Sa PDV-om mode, and shouldBeShown loads them back from a
                            // stored draft.
                            table = new PzTablePorez(Taksafaktura.class, PzDialogMaloprodajaPorezIznos.class, true);
                            table.getTableHeader().setFocusable(false);
                            scp.setViewportView(table);
                        }
                    }
                }
                {
                    panelVrednosti = new PzPanel();
                    GridBagLayout panelVrednostiLayout = new GridBagLayout();
                    panelMain.add(panelVrednosti, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                    panelVrednostiLayout.rowWeights = new double[]{0.0};
                    panelVrednostiLayout.rowHeights = new int[]{25};
                    panelVrednostiLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0};
                    panelVrednostiLayout.columnWidths = new int[]{98, 110, 86, 110};
                    panelVrednosti.setLayout(panelVrednostiLayout);
                    panelVrednosti.setBorder(BorderFactory.createTitledBorder("Vrednosti"));
                    panelVrednosti.setOpaque(false);
                    {
                        jLabel1 = new JLabel();
                        panelVrednosti.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                        jLabel1.setText("Obračunat iznos");
                    }
                    {
                        // Built from the same expression that saPDVSelected totals with sumAll:
                        // columns 2 and 3 added together. For example, one row with 1000 in column
                        // 2 and 200 in column 3 gives 1200. Archiving with Sa PDV-om requires the
                        // entered total to equal this value.
                        dfObracunatIznos = table.createExpresionField("$2$+$3$");
                        panelVrednosti.add(dfObracunatIznos, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                        dfObracunatIznos.setFont(new java.awt.Font("Tahoma", 0, 14));
                        dfObracunatIznos.setEditable(false);
                        dfObracunatIznos.setFocusable(false);
                        dfObracunatIznos.setBackground(new java.awt.Color(128, 255, 128));
                        dfObracunatIznos.setBorder(new LineBorder(new java.awt.Color(0, 0, 0), 1, false));
                    }
                    {
                        lblUkupanPDV = new JLabel();
                        panelVrednosti.add(lblUkupanPDV, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                        lblUkupanPDV.setText("Ukupan PDV");
                    }
                    {
                        // Column 3 alone, so the example row above gives 200. bezPDVSelected
                        // forces this field to 0.
                        dfUkupanPDV = table.createExpresionField("$3$");
                        panelVrednosti.add(dfUkupanPDV, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                        dfUkupanPDV.setFont(new java.awt.Font("Tahoma", 0, 14));
                        dfUkupanPDV.setPreferredSize(new java.awt.Dimension(100, 24));
                        dfUkupanPDV.setSize(100, 24);
                        dfUkupanPDV.setEditable(false);
                        dfUkupanPDV.setFocusable(false);
                        dfUkupanPDV.setBackground(new java.awt.Color(128, 255, 128));
                        dfUkupanPDV.setBorder(new LineBorder(new java.awt.Color(0, 0, 0), 1, false));
                    }
                }
                {
                    panelZaglavlje = new PzPanel();
                    GridBagLayout panelZaglavljeLayout = new GridBagLayout();
                    panelMain.add(panelZaglavlje, new GridBagConstraints(0, 1, 6, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 0, 5), 0, 0));
                    panelZaglavljeLayout.rowWeights = new double[]{0.0, 0.0};
                    panelZaglavljeLayout.rowHeights = new int[]{24, 25};
                    panelZaglavljeLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.1};
                    panelZaglavljeLayout.columnWidths = new int[]{81, 115, 84, 228, 20};
                    panelZaglavlje.setLayout(panelZaglavljeLayout);
                    panelZaglavlje.setBorder(BorderFactory.createTitledBorder("Zaglavlje"));
                    panelZaglavlje.setOpaque(false);
                    {
                        panelData = new PzPanel();
                        GridBagLayout jPanel2Layout1 = new GridBagLayout();
                        panelZaglavlje.add(panelData, new GridBagConstraints(0, 0, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
                        jPanel2Layout1.rowWeights = new double[]{0.0, 0.0, 0.1, 0.0};
                        jPanel2Layout1.rowHeights = new int[]{25, 25, 20, 4};
                        jPanel2Layout1.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.1};
                        jPanel2Layout1.columnWidths = new int[]{109, 90, 123, 150, 7};
                        panelData.setLayout(jPanel2Layout1);
                        panelData.setOpaque(false);
                        {
                            lblSifraKupca = new JLabel();
                            panelData.add(lblSifraKupca, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 5), 0, 0));
                            lblSifraKupca.setText("Šifra kupca");
                        }
                        {
                            lblDatumIzrade = new JLabel();
                            panelData.add(lblDatumIzrade, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 5), 0, 0));
                            lblDatumIzrade.setText("Datum izrade");
                        }
                        {
                            dfDatumIzrade = new PzDateField();
                            panelData.add(dfDatumIzrade, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        }
                        {
                            lblDatumUplate = new JLabel("Datum uplate");
                            panelData.add(lblDatumUplate, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 5), 0, 0));
                        }
                        {
                            dfDatumUplate = new PzDateField();
                            panelData.add(dfDatumUplate, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                        }
                        {
                            nfSifraKupca = new PzNumericOnlyTextField();
                            panelData.add(nfSifraKupca, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                            // Links the customer code field to Komitent records and the
                            // PzDialogKomintenti lookup. checkKomitent still looks the code up
                            // again before every action.
                            nfSifraKupca.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                        }
                    }
                    {
                        btnZaglavlje = new PzButton();
                        panelZaglavlje.add(btnZaglavlje, new GridBagConstraints(4, 0, 1, 2, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(1, 5, 5, 0), 0, 0));
                        btnZaglavlje.setText("Snimi zaglavlje");
                        btnZaglavlje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
                        // The action command, not the button object, selects the branch in
                        // actionPerformed. The three commands are snimiZaglavlje, arhiviranje and
                        // brisanje.
                        btnZaglavlje.setActionCommand("snimiZaglavlje");
                        btnZaglavlje.setBounds(286, 167, 149, 33);
                        btnZaglavlje.addActionListener(this);
                    }
                }
                {
                    panelRBs1 = new PzRadioGroup(new String[]{SA_PDV, BEZ_PDV});
                    BoxLayout panelRBs1Layout = new BoxLayout(panelRBs1,
                            javax.swing.BoxLayout.Y_AXIS);
                    panelRBs1.setLayout(panelRBs1Layout);
                    panelMain.add(panelRBs1, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                    panelRBs1.setBorder(BorderFactory.createTitledBorder("Izbor"));
                    // Sa PDV-om is the default. shouldBeShown switches to Bez PDV-a for a company
                    // that is not a VAT payer, and setEntity chooses again whenever a customer is
                    // picked.
                    panelRBs1.setSelectedValue(SA_PDV);
                    panelRBs1.setOpaque(false);
                    panelRBs1.addRadioGroupListener(new PzRadioGroupListener() {

                        public void selectionChanged(PzRadioGroupEvent evt) {
                            // Only the event for the newly selected button is handled, so each
                            // switch runs exactly one of the two handlers.
                            if (evt.getStateChange() == ItemEvent.SELECTED) {
                                if (evt.getValue().equals(SA_PDV)) {
                                    saPDVSelected();
                                } else if (evt.getValue().equals(BEZ_PDV)) {
                                    bezPDVSelected();
                                }
                            }

                        }
                    });
                }
                {
                    panelRBs2 = new PzRadioGroup(new String[]{SA_PRAVOM_NA_ODBITAK, BEZ_PRAVA_NA_ODBITAK});
                    BoxLayout panelRBs2Layout = new BoxLayout(panelRBs2,
                            javax.swing.BoxLayout.Y_AXIS);
                    panelRBs2.setLayout(panelRBs2Layout);
                    panelMain.add(panelRBs2, new GridBagConstraints(2, 3, 2, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    panelRBs2.setBorder(BorderFactory.createTitledBorder("Pravo na odbitak"));
                    panelRBs2.setSelectedValue(SA_PRAVOM_NA_ODBITAK);
                    // Starts disabled. Only bezPDVSelected enables it, since the deduction flag is
                    // stored only for invoices without VAT.
                    panelRBs2.setEnabled(false);
                    panelRBs2.setOpaque(false);
                }
                {
                    toolbar = new JToolBar();
                    toolbar.setFloatable(false);
                    panelMain.add(toolbar, new GridBagConstraints(0, 0, 6, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbarLayout.setHgap(10);
                    toolbar.setLayout(toolbarLayout);
                    toolbar.setOpaque(false);
                    {
                        btnKraj = new PzToolBarIcon();
                        toolbar.add(btnKraj);
                        btnKraj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/printer_preferences.png")));
                        // This toolbar button archives the document, whatever its field name
                        // suggests, and is bound to Ctrl+W.
                        btnKraj.setActionCommand("arhiviranje");
                        btnKraj.addActionListener(this);
                        btnKraj.setShortcut("ctrl+w");
                        // Component names let the resource injection at the end of initGUI match
                        // these components to entries in the class's resource map.
                        btnKraj.setName("btnKraj");
                    }
                    {
                        btnBrisiSve = new PzToolBarIcon();
                        toolbar.add(btnBrisiSve);
                        btnBrisiSve.setText("Brisanje|dokumenta|(Ctrl+Q)");
                        btnBrisiSve.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/document_delete.png")));
                        btnBrisiSve.setActionCommand("brisanje");
                        btnBrisiSve.addActionListener(this);
                        btnBrisiSve.setShortcut("ctrl+q");
                    }
                }
                {
                    // Whether to send the archived invoice as an e-invoice. posaljiEFakturu and
                    // the registration check both read it.
                    cbEFaktura = new JCheckBox();
                    panelMain.add(cbEFaktura, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    cbEFaktura.setName("cbEFaktura");
                    // Enabled by shouldBeShown only when the EFAKTURA parameter is on.
                    cbEFaktura.setEnabled(false);
                }
                {
                    // Shows the customer code field's validity state; the field is linked to it
                    // after all components exist.
                    indKupac = new PzFieldIndikator();
                    panelData.add(indKupac, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
                }
                {
                    opisKomitenta = new PzTextField();
                    panelData.add(opisKomitenta, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 3, 0), 0, 0));
                    opisKomitenta.setFont(new java.awt.Font("Tahoma", 0, 14));
                    opisKomitenta.setPreferredSize(new java.awt.Dimension(95, 24));
                    opisKomitenta.setFocusable(false);
                    opisKomitenta.setEditable(false);
                    opisKomitenta.setForeground(new java.awt.Color(255, 0, 0));

                }
                {
                    lblUkupanIznos = new JLabel();
                    panelData.add(lblUkupanIznos, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    lblUkupanIznos.setText("Ukupan iznos");
                }
                {
                    dfUkupanIznos = new PzDoubleField();
                    panelData.add(dfUkupanIznos, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                    dfUkupanIznos.setFont(new java.awt.Font("Tahoma", 0, 14));
                    dfUkupanIznos.setLimit(7, 2);
                    dfUkupanIznos.setInputVerifier(new InputVerifier() {

                        @Override
                        public boolean verify(JComponent comp) {
                            PzField field = (PzField) comp;
                            // A total of zero or less is rejected; returning false from an
                            // InputVerifier keeps focus in the field. For a positive total under
                            // Bez PDV-a, the computed amount follows it at once, so entering 500
                            // shows 500 as Obračunat iznos. Under Sa PDV-om the table totals stay
                            // unchanged.
                            if (dfUkupanIznos.getVal() <= 0) {
                                field.setState(PzFieldIndikator.STATE_INVALID);
                                return false;
                            } else {
                                if (((String) panelRBs1.getSelectedValue()).equals(BEZ_PDV)) {
                                    dfObracunatIznos.setVal(dfUkupanIznos.getVal());
                                }
                            }

                            field.setState(PzFieldIndikator.STATE_VALID);
                            return true;
                        }
                    });
                }
                {
                    indUkupanIznos = new PzFieldIndikator();
                    panelData.add(indUkupanIznos, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
                }
            }

            {
                // State indicators are attached only after every field exists, so validation
                // results show next to the customer code and the total.
                nfSifraKupca.setStateIndikator(indKupac);
                dfUkupanIznos.setStateIndikator(indUkupanIznos);
            }
            pack();
            // setSize after pack replaces the packed size. The minimum then stops the window from
            // shrinking below 853 by 530.
            this.setSize(853, 581);
            this.setMinimumSize(new java.awt.Dimension(853, 530));
            // Fills component properties such as texts and icons from this class's resource map,
            // matched by component name.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }

    }

    private void setEnabledComponentsPanelOdbitak(boolean val) {
        panelRBs2.setEnabled(val);
    }

    /**
     * Enables or disables the tax table and the VAT total field together.
     */
    private void setEnabledComponentsPanelPDV(boolean val) {
        table.setEnabled(val);
        dfUkupanPDV.setEnabled(val);
    }

    /**
     * Recomputes both totals over every row of the tax table. It also locks the deduction choice,
     * which applies only without VAT.
     */
    private void saPDVSelected() {
        panelRBs2.setEnabled(false);
        dfObracunatIznos.setVal(table.sumAll("$2$+$3$"));
        dfUkupanPDV.setVal(table.sumAll("$3$"));
    }

    /**
     * Without VAT the computed amount is simply the entered total and the VAT is 0, so table rows
     * no longer count. Those rows are deleted from the database on archiving.
     */
    private void bezPDVSelected() {
        panelRBs2.setEnabled(true);
        dfObracunatIznos.setVal(dfUkupanIznos.getVal());
        dfUkupanPDV.setVal(0);

    }

    /**
     * Deletes the draft by its id inside the caller's transaction. On failure the error is shown
     * here and false is returned, so the caller neither clears f nor closes the dialog. The caller
     * still commits the transaction.
     */
    private boolean delete(EntityManager em) {
        try {
            PzEntityManager.delete(Faktura.class, f.getIdDok(), em);
            return true;
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
        return false;
    }

    /**
     * Requires a customer code that exists in the database. Either failure shows a warning,
     * returns focus to the code field and clears the shown name. On success the found Komitent is
     * also set on the draft, if one exists, before any action runs. Lookup errors are thrown to
     * actionPerformed.
     */
    private boolean checkKomitent() throws Exception {
        if (nfSifraKupca.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(this, "Nije unet komitent!", "Greška!",
                    JOptionPane.WARNING_MESSAGE);
            nfSifraKupca.requestFocus();
            opisKomitenta.setVal("");
            return false;
        } else {
            Komitent kom = PzEntityManager.find(Komitent.class, nfSifraKupca.getVal());

            if (kom == null) {
                JOptionPane.showMessageDialog(this, "Odabrani komitent ne postoji u bazi!", "Greška!",
                        JOptionPane.WARNING_MESSAGE);
                nfSifraKupca.requestFocus();
                opisKomitenta.setVal("");
                return false;
            } else {
                if (f != null) {
                    f.setKomitent(kom);
                }
                return true;
            }
        }
    }

    /**
     * Checks run in this order: customer, then header validation, then that a header has been
     * saved (only snimiZaglavlje may run without f). Each action then runs in its own transaction.
     * The finally block rolls back anything left uncommitted and always closes em, so no return
     * path inside the try leaves partial writes behind.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        try {
            if (!checkKomitent()) {
                return;
            }
        } catch (Exception e1) {
            // A lookup error stops the action before any transaction is opened.
            JOptionPane.showMessageDialog(this, "Greška prilikom provere komitenta!", "Greška!",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        // A failing header field stops every action, the delete included.
        if (!panelZaglavlje.validateForm(true)) {
            return;
        }

        PzButton button = (PzButton) e.getSource();
        String ac = button.getActionCommand();

        if (f == null && !ac.equals("snimiZaglavlje")) {
            JOptionPane.showMessageDialog(this, "Niste snimili zaglavlje dokumenta!", "Greška!",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        EntityManager em = PzEntityManager.getEm();
        try {
            em.getTransaction().begin();

            if (ac.equals("arhiviranje")) {
                // These early returns leave the transaction begun; the finally block rolls it back
                // and closes the EntityManager.
                if (dfUkupanIznos.getVal() == 0) {
                    JOptionPane.showMessageDialog(this, "Nije unet iznos avansnog računa!", "Upozorenje!",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }

                // With VAT, the entered total must match the table total exactly when compared as
                // doubles. For example, 1200 entered against 1200.00 computed passes, while 1200
                // against 1199.99 stops archiving and shows both values.
                if (((String) panelRBs1.getSelectedValue()).equals(SA_PDV)) {
                    if (dfUkupanIznos.getVal().doubleValue() != dfObracunatIznos.getVal().doubleValue()) {
                        String poruka = "Ne slažu se prijavljeni (" + dfUkupanIznos.getVal()
                                + ") i obračunati (" + dfObracunatIznos.getVal() + ") iznos!";
                        JOptionPane.showMessageDialog(this, poruka, "Upozorenje!",
                                JOptionPane.WARNING_MESSAGE);
                        return;
                    }
                }

                // 0 is the yes answer; any other result cancels the archive.
                int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null),
                        "Da li ste sigurni?!", "Arhiviranje dokumenta", null,
                        false);

                if (rez != 0) {
                    return;
                }

                // Without VAT, tax rows saved earlier for the draft are deleted before archiving,
                // because saveOrUpdate then sets the invoice's tax list to null.
                if (((String) panelRBs1.getSelectedValue()).equals(BEZ_PDV) && f.getTaksafakturas() != null) {
                    for (Taksafaktura p : f.getTaksafakturas()) {
                        PzEntityManager.delete(Taksafaktura.class, p.getId(), em);
                    }
                }

                // For a customer of type 2, the invoice is placed in the session under the key
                // faktura and the FizickoLice dialog is shown before saving.
                if (f.getKomitent().getTip() == 2) {
                    getSession().putParameter("faktura", f);
                    showDialog(FizickoLice.class);
                }

                // saveOrUpdate sets arhiviran back to 0 when the e-invoice or tax-exemption step
                // is abandoned. This check then returns before commit, and the finally block rolls
                // everything back.
                saveOrUpdate(false, true, em);
                if (f.getArhiviran() == 0) {
                    return;
                }
            } else if (ac.equals("brisanje")) {
                int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null),
                        "Da li ste sigurni?!", "Brisanje dokumenta", null,
                        false);

                // f is cleared only after a successful delete, so thisWindowClosing has no draft
                // left to save.
                if (rez == 0 && delete(em)) {
                    f = null;
                    dispose();
                }

            } else if (ac.equals("snimiZaglavlje")) {
                saveOrUpdate(true, false, em);
            }
            // The report is shown only after the commit succeeds, and the dialog then closes.
            em.getTransaction().commit();
            if (ac.equals("arhiviranje")) {
                showReport();
                dispose();
            }
        } catch (Exception ex) {
            // The error is reported before the rollback. The return still passes through finally,
            // which closes em.
            PzMysqlExceptionHandler.handle(this, ex);
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            return;
        } finally {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }

    /**
     * Metoda koja se poziva u trenutku zatvaranja prozora.
     *
     * @param evt
     */
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        // After the base handling, an unarchived draft is saved with the current fields and
        // description in its own transaction, so closing the window keeps the edits. An archived
        // or missing draft needs nothing. The customer and header checks of actionPerformed are
        // not run on this path.
        super.thisWindowClosing(evt);
        if (f != null && f.getArhiviran() == 0) {
            EntityManager em = PzEntityManager.getEm();
            try {
                em.getTransaction().begin();
                saveOrUpdate(false, false, em);
                em.getTransaction().commit();
            } catch (Exception ex) {
                PzMysqlExceptionHandler.handle(this, ex);
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
            } finally {
                em.close();
            }
        }
    }

    private void showReport() {
        // Builds and shows the report for the just-archived invoice.
        PzReportManager.createAndShowReport(this, f);
    }

    /**
     * Snimanje dokumenta
     *
     * @param zaglavlje definise da li se vrši samo snimanje zaglavlja
     * fakture(računa) ili se vrši ažuriranje ili arhiviranje vec napravljenog
     * dokumenta.
     * @param arhiviranje definiše da li se vrši samo ažuriranje dokumenta ili
     * se vrši arhiviranje dokumenta kada on dobija sva potrebna svojstva.
     */
    private void saveOrUpdate(boolean zaglavlje, boolean arhiviranje, EntityManager em) throws Exception {

        // Without a draft, a new Faktura is created from the header fields alone and saved through
        // the document manager, whatever the two flags say. The payment date serves as both the
        // value date and the turnover date.
        if (f == null) {
            f = new Faktura();
            f.setTip("AVANSNI_RACUN");
            f.setPodTip("AVANSNI_RACUN_IZNOS");
            f.setDatum(dfDatumIzrade.getVal());
            f.setDatValute(dfDatumUplate.getVal());
            f.setDatPrometa(dfDatumUplate.getVal());
            f.setKomitent(PzEntityManager.find(Komitent.class, nfSifraKupca.getVal()));
            f.setIznos(PzMathUtility.roundToBigDecimal(dfUkupanIznos.getVal()));
            f.setRadnajedinica(rj);
            PzDokumentManager.getInstance().snimiDokument(f, true, null, em);
        } else {
            // Only with VAT are the table rows copied onto the invoice, and adjust is then called
            // on it.
            if (((String) panelRBs1.getSelectedValue()).equals(SA_PDV)) {
                f.setTaksafakturas(table.getPorezi());
                f.adjust();
            }
            f.setDatum(dfDatumIzrade.getVal());

            f.setKomitent(PzEntityManager.find(Komitent.class, nfSifraKupca.getVal(), em));
            f.setIznos(PzMathUtility.roundToBigDecimal(dfUkupanIznos.getVal()));

            // A header save keeps the stored description; every other save takes it from the text
            // area.
            if (!zaglavlje) {
                f.setPoruka(taOpis.getText());
            }

            // Archiving stamps the current date and fixes the VAT mode. With VAT it stores 1.
            // Without VAT it stores 0, clears the tax rows and takes the deduction flag from the
            // second radio group.
            if (arhiviranje) {
                f.setArhiviran((short) 1);
                f.setDatArh(PzDateUtility.getCurrentDate());
                f.setDatPrometa(dfDatumUplate.getVal());
                f.setDatValute(dfDatumUplate.getVal());

                if (((String) panelRBs1.getSelectedValue()).equals(SA_PDV)) {
                    f.setSaPorezom(1);
                } else {
                    f.setSaPorezom(0);
                    f.setTaksafakturas(null);

                    if (((String) panelRBs2.getSelectedValue()).equals(SA_PRAVOM_NA_ODBITAK)) {
                        f.setSaPravomNaOdbitak(1);
                    } else {
                        f.setSaPravomNaOdbitak(0);
                    }
                }

                if (cbEFaktura.isSelected()) {
                    // With the checkbox ticked, the invoice is first validated as an e-document. A
                    // validation failure is thrown to the caller, which rolls back.
                    EDokumentValidator.create(f).validate();

                    if (!EDokumentTransport.createTransport().isCompanyRegistered(f.getKomitent())) {
                        // The invoice is marked unarchived again, so actionPerformed does not
                        // commit and does not show the report.
                        PzSwingUtility.showErrorMessage(this,
                                "Kupac nema registrovan nalog za primanje E-Faktura. Slanje fakture nije moguce!");
                        f.setArhiviran((short) 0);
                        dispose();
                        return;
                    }
                }
                String taxExemption = null;
                // Applies when e-invoicing is enabled, the invoice carries no tax and the company
                // is a VAT payer. The user must then pick a tax exemption code, which is stored on
                // the invoice as a TAX_EXEMPTION parameter.
                if (cbEFaktura.isEnabled() && f.getSaPorezom() == 0 && PzFirma.getFirma().getPdvObveznik() == 1) {
                    EDokumentValidator.create(f).validate();

                    taxExemption = PzDialogTaxExemption.getTaxExemptionCode(this);


                    // Cancelling the tax exemption choice marks the invoice unarchived again, so
                    // the caller does not commit what was written through em before this point.
                    if (taxExemption == null) {
                        f.setArhiviran((short) 0);
                        return;
                    }

                    Fakturaparameter fakP = new Fakturaparameter(f.getIdDok(), "TAX_EXEMPTION", taxExemption,
                            "Poresko oslobodjenje");
                    f.addFakturaparameter(fakP);
                }


                // The first bank account of firm 1 becomes the invoice's account text, as the
                // account number, a comma and the bank. An empty result makes firstElement throw,
                // and the caller handles that by rolling back.
                Query q = em.createQuery("SELECT t from Tekuciracun t WHERE t.firma.oznFirma=1");
                Vector<PzEntity> data = (Vector<PzEntity>) q.getResultList();
                Tekuciracun tekuci = (Tekuciracun) data.firstElement();
                f.setTekuciRacun(tekuci.getBrRacuna() + ", " + tekuci.getBanka());

                // Each message returned for the invoice is appended to the description after a
                // blank line (two CRLF pairs).
                List<String> por = PzPorukeManager.getPoruke(f, em);
                if (por != null && por.size() > 0) {
                    for (String s : por) {
                        f.setPoruka(f.getPoruka() + "\r\n\r\n" + s);
                    }
                }

                f.setRadnajedinica(rj);
                // Archiving and the e-invoice upload both write through em, so they commit or roll
                // back together with the rest of the action.
                PzDokumentManager.getInstance().arhivirajDokument(f, true, PzProdajaUtil.
                        getAvansniRacunCustomizer(), em);
                posaljiEFakturu(f, em);
            } else {
                // Plain update for header saves and window-closing saves of an existing draft.
                PzEntityManager.update(f, em);
            }
        }

    }

    public static Object getGUIBuilderInstance() {
        // Returns an instance built without components, for GUI builders.
        return new PzDialogIzradaAvansnogRacunaPrekoIznosa(Boolean.FALSE);
    }

    /**
     * use for GUI builders
     */
    public PzDialogIzradaAvansnogRacunaPrekoIznosa(Boolean initGUI) {
        // initGUI is not called, so every component field stays null and only builder tools can
        // use this instance.
        super();
    }

    /**
     * Finds this user's unarchived advance invoice of this subtype with kurs 0 for the chosen
     * unit, leaving f unchanged when none exists. The EntityManager is closed right after, so the
     * loaded invoice is detached and later writes go through fresh EntityManagers.
     */
    private void getFaktura() {
        EntityManager em = PzEntityManager.getEm();

        Query q = null;

        q = em.createQuery("SELECT f FROM Faktura f where f.userKraj=:user and f.arhiviran = 0 and f.tip=:tip and f.podTip=:podtip and f.kurs=0"
                + " and f.radnajedinica = :rj");

        q.setParameter("user", PzExtensionLoader.getLoggedUser());

        q.setParameter("tip", "AVANSNI_RACUN");
        q.setParameter("podtip", "AVANSNI_RACUN_IZNOS");
        q.setParameter("rj", rj);
        if (q.getResultList().size() > 0) {

            f = (Faktura) q.getSingleResult();
        }
        em.close();
    }

    /**
     * When a Komitent is chosen, its code and name are shown and the VAT mode is set. Sa PDV-om is
     * chosen only if the company is a VAT payer and the customer is domestic, both flags non-zero.
     * For example, a VAT-paying company with a foreign customer gets Bez PDV-a. The matching
     * handler is called directly, so the totals are updated here.
     */
    public void setEntity(PzEntity entity, Component component) {
        if (entity instanceof Komitent) {
            Komitent k = (Komitent) entity;
            nfSifraKupca.setVal(k.getSfrKomitent());
            opisKomitenta.setVal(k.getNaziv());
            if (firma.getPdvObveznik() != 0 && k.getDomaciKomitent() != 0) {
                panelRBs1.setSelectedValue(SA_PDV);
                saPDVSelected();
            } else {
                panelRBs1.setSelectedValue(BEZ_PDV);
                bezPDVSelected();
            }
        }
    }

    /**
     * Runs before the dialog opens and returns false, loading nothing, when no unit is chosen. The
     * order matters: rj must be set before getFaktura queries by it, and postInit needs the f that
     * getFaktura loads.
     */
    @Override
    public boolean shouldBeShown() {
        panelMain.setPaintGradient(true);
        panelMain.setGradient(ProdajaGradientUtil.AVANSNI_RACUN_GRADIENT);
        getSession().putParameter("gradient", ProdajaGradientUtil.AVANSNI_RACUN_GRADIENT);
        // Only units of type V or E are offered.
        rj = PzDialogRJ.getRJ(this, new Character[]{'V', 'E'});

        if (rj == null) {
            return false;
        }
        getFaktura();
        postInit();
        if (f != null) {
            panelZaglavlje.updateAllFieldsState();
            // Loads the draft's stored tax rows into the table.
            table.setPorezi(f.getTaksafakturas(), false);
        }
        boolean eFaktura = PzParameter.getBoolean("EFAKTURA", false);
        // E-invoicing is enabled only by the EFAKTURA parameter. Units of type V also get the
        // checkbox ticked by default.
        if (eFaktura) {
            cbEFaktura.setEnabled(true);

            if (rj.getgTip().equals("V")) {
                cbEFaktura.setSelected(true);
            }
        }
        try {
            firma = PzFirma.getFirma();
            if (firma.getPdvObveznik() == 0) {
                // Index 1 is Bez PDV-a.
                panelRBs1.setSelectedIndex(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Uploads only when e-invoicing is on and the checkbox is ticked. The returned EDokument is
     * persisted in the same transaction. The status window is hidden in finally even when the
     * upload throws; the exception then reaches actionPerformed, which rolls back the archive.
     */
    private void posaljiEFakturu(Faktura f, EntityManager em) throws Exception {
        if (PzParameter.getBoolean("EFAKTURA", false)) {

            PzWorkerDialog.showStatus("Slanje E-Fakture u toku, molim\u043e sačekajte", this);

            try {
                if (cbEFaktura.isSelected()) {
                    EDokumentTransport t = EDokumentTransport.createTransport();
                    EDokument ef = t.uploadAdvance(f);
                    em.persist(ef);
                }

            } finally {
                PzWorkerDialog.hideStatus();
            }
        }
    }
}
