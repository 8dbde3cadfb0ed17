/*
 * Archives a service or forwarding invoice that an earlier dialog left in the session under
 * "fakturaU", after letting the user set its issue and due dates, choose the firm's bank account
 * and edit the standard message. The constructor reads the invoice, builds the form, then prefills
 * it from the invoice. Confirming runs one JPA transaction that saves and archives the invoice,
 * records the tax-exemption code and currency as invoice parameters, archives any advance payments
 * applied through the "Zatvori avansom" button, and optionally uploads the invoice as an e-invoice
 * before committing. Advance payments come back through the session from the closing dialog and
 * are kept in a field until confirmation.
 */
package rs.evvinor.prodaja.gui.faktureUsluga;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzDefaultDokumentCustomizer;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.EDokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaparameter;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.Sfutaksa;
import rs.evvinor.db.entity.Stavkafaktureusl;
import rs.evvinor.db.entity.Tekuciracun;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.db.management.PzPorukeManager;
import rs.evvinor.efaktura.EDokumentAttachments;
import rs.evvinor.efaktura.EDokumentTransport;
import rs.evvinor.efaktura.EDokumentValidator;
import rs.evvinor.efaktura.gui.PzDialogAttachments;
import rs.evvinor.efaktura.gui.PzDialogTaxExemption;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ZatvoriFakturuKupcaAvansom;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.arhivaStampa.UnosOznake;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.util.KomitentPrometUtility;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

/**
 * Dialog whose state lives in the edited invoice and a few fields; both buttons report to this
 * class's actionPerformed, told apart by action command or source.
 */
public class ArhivaFaktureZaUsluge extends PzDialog {

    private static final long serialVersionUID = -4289120963825324524L;

    private PzDateField dfDatumValute;
    private JLabel lblDatumValute;
    private PzNumericOnlyTextField nfBrojDanaValute;
    private JLabel lblBrojDanaValute;
    private PzDateField dfDatumIzrade;
    private JLabel lblTekuciRacuni;
    private PzButton btnAvans;
    private PzDoubleField ostatakA;
    private JLabel jlAvans;
    private JCheckBox cbPrilozi;
    private JPanel jPanel1;
    private PzPanel panelAvans;
    private JCheckBox cbEFaktura;
    private JLabel lblDatumIzrade;
    private PzPanel plGornji;
    private PzTable tblRacuni;
    private JScrollPane scPaneRacuni;
    private PzPanel plDonji;
    /**
     * Invoice being archived, taken from the session key "fakturaU"; the GUI built in initGUI and
     * every action read and change it directly.
     */
    private Fakturausluga f;
    private JLabel lblStandardnePoruke;
    private PzTextAreaPanel taStandardnePoruke;
    private JScrollPane scPaneOpis;
    private PzButton btnPotvrdi;
    /**
     * Single service item taken from the session key "stavkaFU", set only when the invoice subtype
     * is the literal "FAKTURA_USLUGA"; it is re-attached to the invoice before each step that
     * needs items, and stays null for forwarding invoices.
     */
    private Stavkafaktureusl stavka;
    /**
     * Exemption code chosen on confirmation; non-null only for an untaxed invoice from a
     * VAT-paying firm while e-invoicing is enabled, and then it is saved as a "TAX_EXEMPTION"
     * parameter.
     */
    private String taxExemption;
    /**
     * Advance payments picked in the advance-closing dialog, read from the session under the
     * invoice id plus "avansi"; null until that dialog has run, which the confirmation warning and
     * the payment archiving both test.
     */
    private Vector<Uplata> uplataList;

    public ArhivaFaktureZaUsluge(JFrame frame) {
        super(frame);
        initGUI();
    }

    /**
     * Reads the invoice before initGUI because the standard message text is built from it, and
     * runs postInit only after the fields it fills exist.
     */
    public ArhivaFaktureZaUsluge(PzDialog dialog) {
        super(dialog);
        setRestorable(false);

        this.f = (Fakturausluga) getSession().getParameter("fakturaU");
        initGUI();
        postInit();
        // This test uses a string literal, while actionPerformed compares the subtype against the
        // configured constants, so the item is loaded only for this exact subtype value.
        if (f.getPodTip().equals("FAKTURA_USLUGA")) {
            setTitle("Arhiva fakture za usluge");
            this.stavka = (Stavkafaktureusl) getSession().getParameter("stavkaFU");
        } else {
            setTitle("Arhiva fakture \u0161pedicije");
        }
        // Runs after initGUI so the lower panel already exists when its gradient is set.
        paintPanel();
    }

    /**
     * Copies the invoice's data into the form and decides which controls are usable; it needs the
     * invoice and every component in place.
     */
    private void postInit() {
        dfDatumIzrade.setVal(f.getDatum());

        // E Faktura
        if (PzParameter.getBoolean("EFAKTURA", false)) {
            if (f.izMaloprodaje()) {
                cbEFaktura.setSelected(false);
            } else {
                cbEFaktura.setSelected(true);
            }
        } else {
            cbEFaktura.setEnabled(false);
        }
        // Attachments only make sense for an e-invoice, so this box follows the e-invoice box here
        // and through its change listener.
        cbPrilozi.setEnabled(cbEFaktura.isSelected());

        // A forwarding invoice already carries its dates, so the day count is derived from them
        // and all three date fields are locked; for example issue day N and due day N + 30 show
        // 30.
        if (f.jeFakturaSpedicije()) {
            nfBrojDanaValute.setVal(PzDateUtility.subtract(f.getDatValute(), f.getDatum()));
            dfDatumValute.setVal(f.getDatValute());
            dfDatumIzrade.setEnabled(false);
            nfBrojDanaValute.setEnabled(false);
            dfDatumValute.setEnabled(false);
            setFirstComponentInFocus(tblRacuni);
        } else {
            dfDatumIzrade.requestFocus();
        }
        // Without a customer there is no advance balance, so the advance label and field stay in
        // their initial state.
        if (f.getKomitent() != null) {
            ostatakA.setEnabled(true);
            jlAvans.setEnabled(true);
            try {
                ostatakA.setVal(KomitentPrometUtility.getOstatakAvansaKupci(f.getKomitent().getSfrKomitent()));

                // The close-with-advance button starts disabled and is turned on only when the
                // customer's remaining advance is non-zero.
                if (ostatakA.getVal().doubleValue() != 0) {
                    btnAvans.setEnabled(true);
                }
            } catch (Exception e) {
                // A failed balance lookup is reported but does not stop the dialog from opening.
                PzMysqlExceptionHandler.handle(this, e);
            }
        }
    }

    /**
     * Uses the gradient stored in the session under "gradient" when one exists, otherwise the
     * default one.
     */
    private void paintPanel() {
        plDonji.setPaintGradient(true);
        if (getSession().getParameter("gradient") != null) {
            plDonji.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            plDonji.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    /**
     * Builds a five-row grid: a date row, headings, the bank-account table beside the message
     * area, the checkbox and advance panels, and the confirm button; any failure here is routed to
     * the database exception handler.
     */
    private void initGUI() {
        try {
            plDonji = new PzPanel();
            GridBagLayout plDonjiLayout = new GridBagLayout();
            getContentPane().add(plDonji, BorderLayout.CENTER);
            plDonji.setPreferredSize(new java.awt.Dimension(722, 201));
            plDonjiLayout.rowWeights = new double[] { 0.0, 0.1, 0.1, 0.0, 0.0 };
            plDonjiLayout.rowHeights = new int[] { 42, 27, 140, 7, 7 };
            plDonjiLayout.columnWeights = new double[] { 0.1, 0.1 };
            plDonjiLayout.columnWidths = new int[] { 355, 355 };
            plDonji.setLayout(plDonjiLayout);
            {
                scPaneRacuni = new JScrollPane();
                plDonji.add(scPaneRacuni,
                        new GridBagConstraints(0, 1, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(25, 5, 0, 5), 0, 0));
                {
                    // The firm's bank accounts fill the table the user picks from; the chosen
                    // row's number and bank are later written onto the invoice.
                    List<Tekuciracun> data = PzFirma.getFirma().getTekuciracuns();

                    tblRacuni = new PzTable(data, Tekuciracun.class);
                    // Enter in the table moves focus on to the message area instead of changing
                    // the selection.
                    tblRacuni.setEnterAction(new AbstractAction() {

                        @Override
                        public void actionPerformed(ActionEvent event) {
                            taStandardnePoruke.getArea().requestFocusInWindow();
                        }
                    });

                    tblRacuni.hideColumnByName("Podrazumevani");
                    // Preselects the first row whose first model column holds 1; each view row is
                    // converted to its model index so a sorted table still reads the right row.
                    if (tblRacuni.getDataSize() > 0) {
                        int index = -1;
                        for (int i = 0; i < tblRacuni.getDataSize(); i++) {
                            index = Integer.parseInt(tblRacuni.getModel()
                                    .getValueAt(tblRacuni.convertRowIndexToModel(i), 0).toString());
                            if (index == 1) {
                                index = i;
                                break;
                            }
                        }
                        tblRacuni.setRowSelectionInterval(index, index);
                    }
                    scPaneRacuni.setViewportView(tblRacuni);
                    tblRacuni.setPreferredSize(new Dimension(348, 142));
                }
            }
            {
                btnPotvrdi = new PzButton();
                plDonji.add(btnPotvrdi, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
                btnPotvrdi.setText("Potvrdi");
                btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader()
                        .getResource("rs/evvinor/prodaja/resource/img/check.png")));
                btnPotvrdi.addActionListener(this);
                btnPotvrdi.setPreferredSize(new Dimension(120, 30));
                // The button sets no action command, so it is matched in actionPerformed by its
                // text "Potvrdi" or by being the event source.
                btnPotvrdi.setShortcut("ctrl+w");
            }
            {
                scPaneOpis = new JScrollPane();
                plDonji.add(scPaneOpis, new GridBagConstraints(1, 1, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(25, 0, 0, 5), 0, 0));
                {
                    taStandardnePoruke = new PzTextAreaPanel();
                    scPaneOpis.setViewportView(taStandardnePoruke);
                    // The message area starts with the standard message built for this invoice.
                    taStandardnePoruke.getArea().setText(PzPorukeManager.getStandardnaPoruka(f));
                }
            }
            {
                lblStandardnePoruke = new JLabel();
                plDonji.add(lblStandardnePoruke,
                        new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                GridBagConstraints.NONE, new Insets(5, 1, 0, 0), 0, 0));
                lblStandardnePoruke.setText("Standardne poruke");
                lblStandardnePoruke.setName("lblStandardnePoruke");
            }
            {
                lblTekuciRacuni = new JLabel();
                plDonji.add(lblTekuciRacuni, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE, new Insets(5, 6, 0, 0), 0, 0));
                lblTekuciRacuni.setText("Tekući računi");
                lblTekuciRacuni.setName("lblTekuciRacuni");
            }
            {
                plGornji = new PzPanel();
                plDonji.add(plGornji, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                GridBagLayout plGornjiLayout = new GridBagLayout();
                plGornjiLayout.rowWeights = new double[] { 0.0 };
                plGornjiLayout.rowHeights = new int[] { 30 };
                plGornjiLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
                plGornjiLayout.columnWidths = new int[] { 125, 90, 130, 90, 120, 90, 20 };
                plGornji.setLayout(plGornjiLayout);
                plGornji.setOpaque(false);
                {
                    lblDatumIzrade = new JLabel();
                    plGornji.add(lblDatumIzrade, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
                    lblDatumIzrade.setText("Datum izrade");
                }
                {
                    dfDatumIzrade = new PzDateField();
                    plGornji.add(dfDatumIzrade, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
                    dfDatumIzrade.setFont(new Font("Tahoma", Font.PLAIN, 14));
                    // Keeps focus in the field when its year is 0, and when the year is not the
                    // current one it asks the user and lets focus leave only on answer 0.
                    dfDatumIzrade.setInputVerifier(new InputVerifier() {

                        @Override
                        public boolean verify(JComponent comp) {
                            if (dfDatumIzrade.getYear() != 0 && dfDatumIzrade.getYear() != PzDateUtility.getCurrentYear()) {
                                final int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null),
                                        "Datum nije iz tekuće godine! Nastavak rada?", "Pitanje", null, false);
                                if (rez == 0) {
                                    return true;
                                }
                                return false;
                            }
                            if (dfDatumIzrade.getYear() == 0) {
                                return false;
                            }
                            return true;
                        }
                    });
                    // Used when the field is empty.
                    dfDatumIzrade.setDefaultDate(PzDateUtility.getCurrentDate());
                }
                {
                    lblBrojDanaValute = new JLabel();
                    plGornji.add(lblBrojDanaValute, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
                    lblBrojDanaValute.setText("Broj dana valute");
                }
                {
                    nfBrojDanaValute = new PzNumericOnlyTextField();
                    plGornji.add(nfBrojDanaValute, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
                    nfBrojDanaValute.setFont(new Font("Tahoma", Font.PLAIN, 14));
                    nfBrojDanaValute.setPreferredSize(new java.awt.Dimension(49, 24));
                    nfBrojDanaValute.setVal(0);
                    nfBrojDanaValute.setMaxLength(5);
                    // Pressing Enter in the day count recomputes the due date through keyRel.
                    nfBrojDanaValute.addKeyListener(new KeyAdapter() {

                        public void keyPressed(KeyEvent evt) {
                            keyRel(evt);
                        }
                    });
                }
                {
                    lblDatumValute = new JLabel();
                    plGornji.add(lblDatumValute, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
                    lblDatumValute.setText("Datum valute");
                }
                {
                    dfDatumValute = new PzDateField();
                    plGornji.add(dfDatumValute, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
                    dfDatumValute.setFont(new Font("Tahoma", Font.PLAIN, 14));
                    dfDatumValute.setDefaultDate(PzDateUtility.getCurrentDate());
                    // Same year check as the issue-date field: year 0 is rejected, a year other
                    // than the current one needs confirmation.
                    dfDatumValute.setInputVerifier(new InputVerifier() {

                        @Override
                        public boolean verify(JComponent comp) {
                            if (dfDatumValute.getYear() != 0 && dfDatumValute.getYear() != PzDateUtility.getCurrentYear()) {
                                final int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null),
                                        "Datum nije iz tekuće godine! Nastavak rada?", "Pitanje", null, false);
                                if (rez == 0) {
                                    return true;
                                }
                                return false;
                            }
                            if (dfDatumValute.getYear() == 0) {
                                return false;
                            }
                            return true;
                        }
                    });
                }
            }
            {
                jPanel1 = new JPanel();
                FlowLayout jPanel1Layout = new FlowLayout();
                jPanel1Layout.setHgap(20);
                jPanel1Layout.setAlignment(FlowLayout.LEFT);
                jPanel1.setLayout(jPanel1Layout);
                plDonji.add(jPanel1, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
                {
                    cbEFaktura = new JCheckBox();
                    jPanel1.add(cbEFaktura);
                    cbEFaktura.setName("cbEFaktura");
                    cbEFaktura.setOpaque(false);
                    // Keeps the attachments box enabled only while the e-invoice box is checked.
                    cbEFaktura.addChangeListener(new ChangeListener() {

                        @Override
                        public void stateChanged(final ChangeEvent e) {
                            cbPrilozi.setEnabled(cbEFaktura.isSelected());
                        }
                    });
                }
                {
                    cbPrilozi = new JCheckBox("E-Faktura sadrzi priloge");
                    jPanel1.add(cbPrilozi);
                }
            }
            {
                panelAvans = new PzPanel();
                plDonji.add(panelAvans, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets(10, 0, 1, 0), 0, 0));
                GridBagLayout panelAvansLayout = new GridBagLayout();
                panelAvansLayout.columnWidths = new int[] { 124, 168, 7 };
                panelAvansLayout.rowHeights = new int[] { 25, 7 };
                panelAvansLayout.columnWeights = new double[] { 0.0, 0.0, 0.1 };
                panelAvansLayout.rowWeights = new double[] { 0.0, 0.1 };
                panelAvans.setBorder(BorderFactory.createTitledBorder(""));
                panelAvans.setLayout(panelAvansLayout);
                panelAvans.setName("panelAvans");
                {
                    jlAvans = new JLabel();
                    panelAvans.add(jlAvans, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    jlAvans.setPreferredSize(new java.awt.Dimension(90, 25));
                    jlAvans.setName("jlAvans");
                }
                {
                    ostatakA = new PzDoubleField();
                    panelAvans.add(ostatakA, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
                    ostatakA.setPreferredSize(new java.awt.Dimension(115, 25));
                    ostatakA.setName("ostatakA");
                    ostatakA.setEditable(false);
                    ostatakA.setFocusable(false);
                }

                {
                    // Gets the action command "avans", which actionPerformed uses to open the
                    // advance-closing dialog.
                    btnAvans = new PzButton("Zatvori avansom");
                    panelAvans.add(btnAvans, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                            GridBagConstraints.VERTICAL, new Insets(0, 0, 1, 0), 0, 0));
                    btnAvans.setIcon(new ImageIcon(getClass().getClassLoader()
                            .getResource("rs/evvinor/prodaja/resource/img/check.png")));
                    btnAvans.setPreferredSize(new java.awt.Dimension(115, 55));
                    btnAvans.setEnabled(false);
                    btnAvans.setName("btnAvans");
                    btnAvans.setActionCommand("avans");
                    btnAvans.addActionListener(this);
                }
            }
            pack();
            // The explicit size replaces the one pack computed, and the minimum keeps both table
            // and message area visible.
            this.setSize(730, 400);

            this.setMinimumSize(new Dimension(730, 315));
            // Injects texts and properties for named components from this class's resource map,
            // which is why several components get names.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    private void keyRel(KeyEvent evt) {
        // On Enter the due date becomes the issue date plus the entered days, e.g.
        // issue day N and 15 days give day N + 15.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            final Date date1 = dfDatumIzrade.getVal();
            final int val = nfBrojDanaValute.getIntVal();
            dfDatumValute.setVal(PzDateUtility.add(date1, val));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final String actionCommand = e.getActionCommand();
        if (actionCommand.equals("avans")) {
            // provera jel postoji vec stavka u fakturi

            if (stavka != null) {
                f.getStavkafaktureusls().clear();
                stavka.setId(f.getIdDok(), 1);
                f.getStavkafaktureusls().add(stavka);
                stavka.setFakturausluga(f);
                if (f.getSaPorezom() == 1) {
                    ((Sfutaksa) ((Stavkafaktureusl) f.getStavkafaktureusls().get(0)).getSfutaksas().get(0)).getId()
                            .setIdDok(f.getIdDok());
                }
            }
            // Tax lines are built before the advance dialog reads the invoice, and the payment
            // starts at zero.
            f.addTaksas();

            f.setUplata(new BigDecimal(0));
            // The advance dialog reads the customer, document date and invoice from these session
            // keys.
            getSession().putParameter("komitent", f.getKomitent());
            getSession().putParameter("datumDokumenta", f.getDatum());
            getSession().putParameter("dokument", f);
            showDialog(ZatvoriFakturuKupcaAvansom.class);
            // Only the service invoice's own item is taken off again (archiving adds it back); a
            // forwarding invoice keeps its items.
            if (stavka != null) {
                f.setTaksafakturas(new ArrayList<>());
                f.getStavkafaktureusls().clear();
            }
            uplataList = new Vector<Uplata>();
            // Replaces the list with what the advance dialog stored under the invoice id plus
            // "avansi", which may be null if it stored nothing.
            uplataList = (Vector<Uplata>) getSession().getParameter(f.getIdDok() + "avansi");
        } else if (actionCommand.equalsIgnoreCase("potvrdi") || e.getSource() == btnPotvrdi) {
            // Warns when a non-zero advance balance exists and none was applied, since the advance
            // cannot be applied after archiving; any answer other than 0 cancels confirmation.
            if (ostatakA.getBigDecimal().compareTo(BigDecimal.ZERO) != 0 && (uplataList == null || uplataList.size() == 0)) {
                final int rez = PzSwingUtility.daNeDijalog(this, "Postoje dostupni avansi koje niste koristili. " + "Naknadno zatvaranje avansom nije moguce.\r\n "
                        + "Zelite li da nastavite bez zatvaranja?", "Zatvaranje avansom", null, true);

                if (rez != 0) {
                    return;
                }
            }

            EntityManager em = PzEntityManager.getEm();
            try {

                // The date is set from the field before validation so the e-invoice checks see the
                // date that will be archived.
                if (cbEFaktura.isSelected()) {
                    f.setDatum(dfDatumIzrade.getVal());
                    EDokumentValidator.create(f).validate();

                    // If the customer cannot receive e-invoices the dialog closes without
                    // archiving; the finally block still closes the entity manager.
                    if (!EDokumentTransport.createTransport().isCompanyRegistered(f.getKomitent())) {
                        PzSwingUtility.showErrorMessage(this, "Kupac nema registrovan nalog za primanje E-Faktura. Slanje fakture nije moguce!");
                        this.dispose();
                        return;
                    }
                }

                taxExemption = null;

                // The exemption prompt appears only when the e-invoice box is enabled, meaning the
                // feature is on, the invoice is untaxed and the firm is a VAT payer; cancelling
                // the prompt cancels confirmation.
                if (cbEFaktura.isEnabled() && f.getSaPorezom() == 0 && PzFirma.getFirma().getPdvObveznik() == 1) {
                    taxExemption = PzDialogTaxExemption.getTaxExemptionCode(this);
                    if (taxExemption == null)
                        return;
                }

                // Tax lines added for the advance dialog are dropped before saving.
                if (f.getTaksafakturas() != null) {
                    f.getTaksafakturas().clear();
                }

                // Setting "BRF_AUTOMATSKI" to "false" switches to a mark typed by the user; a null
                // answer from the mark dialog cancels confirmation before any transaction starts.
                boolean rucniUnosOznake = PzParameter.getParameterValue("BRF_AUTOMATSKI", "true").equals("false");
                PzDefaultDokumentCustomizer fakturaCustomizer = null;
                if (rucniUnosOznake) {
                    getSession().putParameter("oznaka", null);
                    f.setOznDokumenta("");
                    this.showDialog(UnosOznake.class);
                    final Object ozn = getSession().getParameter("oznaka");
                    if (ozn == null)
                        return;

                    // The customizer sets the typed mark on the document wrapper and on the entity
                    // it wraps, after the default finalize has run during archiving.
                    fakturaCustomizer = new PzDefaultDokumentCustomizer() {
                        @Override
                        public void finalize(PzDokument dokumentK, EntityManager em) throws Exception {
                            super.finalize(dokumentK, em);
                            dokumentK.setOznDokumenta(ozn.toString());
                            dokumentK.getDokument().setOznDokumenta(ozn.toString());
                        }
                    };
                }

                // Everything from here to commit shares one transaction, so a return below leaves
                // it active and the finally block rolls it back.
                em.getTransaction().begin();

                if (f.getPodTip().equalsIgnoreCase(TipDokumentConfig.get().FAKTURA_USLUGA)) {
                    f.setArhiviran((short) 1);
                    f.setDatum(dfDatumIzrade.getVal());
                    f.setDatValute(dfDatumValute.getVal());
                    f.setPoruka(taStandardnePoruke.getVal());
                    // A service invoice cannot be archived without an account, so an empty or
                    // unselected table stops here and the transaction is undone in finally.
                    if (tblRacuni.getRowCount() < 1) {
                        JOptionPane.showMessageDialog(null, "Nije definisan nijedan tekući račun! Arhiviranje nije moguće izvršiti!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    Tekuciracun tekuci = tblRacuni.getSelectedEntity();
                    if (tekuci == null) {
                        JOptionPane.showMessageDialog(null, "Nije izabran nijedan tekući račun! Arhiviranje nije moguće izvršiti!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    // Stores the account as text, for example account "X" at bank "Y" becomes "X,
                    // Y".
                    f.setTekuciRacun(tekuci.getBrRacuna() + ", " + tekuci.getBanka());

                    // The invoice is saved first so it has an id for the currency parameter and
                    // the item key below.
                    PzDokumentManager.getInstance().snimiDokument(f, true, null, em);

                    f.setFakturaparameters(new ArrayList<Fakturaparameter>());
                    // The currency is read from the session key "VALUTA", which is then reset to
                    // an empty string for the next document.
                    Fakturaparameter fp = new Fakturaparameter(f.getIdDok(), "VALUTA", (String) getSession().getParameter("VALUTA"), "");
                    f.addFakturaparameter(fp);
                    getSession().putParameter("VALUTA", "");
                    // The saved invoice gets its service item back under the invoice id, and for a
                    // taxed invoice its first tax row gets that id too, before archiving.
                    if (stavka != null) {
                        f.getStavkafaktureusls().clear();
                        stavka.setId(f.getIdDok(), 1);
                        f.getStavkafaktureusls().add(stavka);
                        stavka.setFakturausluga(f);
                        if (f.getSaPorezom() == 1) {
                            ((Sfutaksa) ((Stavkafaktureusl) f.getStavkafaktureusls().get(0)).getSfutaksas().get(0))
                                    .getId().setIdDok(f.getIdDok());
                        }
                    }
                }

                // A forwarding invoice takes the same form values but skips the save step and the
                // empty-table check; it only needs a selected account.
                if (f.getPodTip().equalsIgnoreCase(TipDokumentConfig.get().PODTIP_FAKTURA_SPEDICIJE)) {
                    f.setArhiviran((short) 1);
                    f.setDatum(dfDatumIzrade.getVal());
                    f.setDatValute(dfDatumValute.getVal());
                    f.setPoruka(taStandardnePoruke.getVal());
                    Tekuciracun tekuci = tblRacuni.getSelectedEntity();
                    if (tekuci == null) {
                        JOptionPane.showMessageDialog(null, "Nije izabran nijedan tekući račun! Arhiviranje nije moguće izvršiti!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                    f.setTekuciRacun(tekuci.getBrRacuna() + ", " + tekuci.getBanka());
                }

                // The customizer is null with automatic numbering, and non-null only when the mark
                // was typed by hand.
                PzDokumentManager.getInstance().arhivirajDokument(f, true, fakturaCustomizer, em);

                // The exemption parameter is created after archiving so it uses the invoice's
                // final id.
                if (taxExemption != null) {
                    Fakturaparameter fakP = new Fakturaparameter(f.getIdDok(), "TAX_EXEMPTION", taxExemption, "Poresko oslobodjenje");

                    em.persist(fakP);
                    f.addFakturaparameter(fakP);
                }
                // Each applied advance payment takes the invoice's mark and is archived in the
                // same transaction, and their total becomes the invoice payment; for example
                // payments of 100 and 50 give 150.
                if (uplataList != null) {
                    BigDecimal uplataSum = BigDecimal.ZERO;
                    for (final Uplata uplata : uplataList) {
                        uplata.setOznDokumenta(f.getOznDokumenta());
                        uplataSum = uplataSum.add(uplata.getIznos());
                        PzDokumentManager.getInstance().arhivirajDokument(uplata, true, null, em);
                    }
                    f.setUplata(uplataSum);
                }

                // The e-invoice upload runs before commit, so a failed upload rolls back the
                // archiving too.
                posaljiEFakturu(f, em);

                em.getTransaction().commit();
                // After commit the report is shown, then this dialog and the window that owns it
                // are closed.
                PzReportManager.createAndShowReport(this, f);
                ((Window) SwingUtilities.getRoot(btnPotvrdi)).dispose();
                ((PzDialog) SwingUtilities.getRoot(btnPotvrdi)).getOwner().dispose();

            } catch (Exception e1) {
                // Rolls back whatever part of the transaction ran, then shows the error.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                PzMysqlExceptionHandler.handle(this, e1);
            } finally {
                // Rolls back a transaction left active by an early return, then closes the entity
                // manager on every path.
                if (em.isOpen()) {
                    if (em.getTransaction().isActive()) {
                        em.getTransaction().rollback();
                    }
                    em.close();
                }
            }
        }
    }

    // == Helper methods
    private void posaljiEFakturu(Faktura f, EntityManager em) throws Exception {
        // Runs only with the "EFAKTURA" parameter on and the box checked, and shows a status
        // dialog that is hidden in finally even if the upload fails.
        if (PzParameter.getBoolean("EFAKTURA", false)) {
            PzWorkerDialog.showStatus("Slanje E-Fakture u toku, molim\u043e sa\u010dekajte", this);
            try {
                if (cbEFaktura.isSelected()) {
                    EDokumentAttachments eAttachments = null;

                    // When attachments were requested but none were chosen, the method returns
                    // without uploading; the caller then still commits the archived invoice.
                    if (cbPrilozi.isSelected()) {
                        eAttachments = PzDialogAttachments.getDocumentReferences(this);
                        if (eAttachments.getReferences().size() == 0) {
                            eAttachments = null;
                            return;
                        }
                    }

                    // Sets the static GENERATE_ONLY flag before building the report for this
                    // invoice, ahead of the upload.
                    PzReportManager.GENERATE_ONLY = true;
                    PzReportManager.createAndShowReport(this, f);

                    EDokumentTransport t = EDokumentTransport.createTransport();
                    // The upload receives the invoice, the applied advance payments and any
                    // attachments, and the returned record is persisted in the caller's
                    // transaction.
                    EDokument ef = t.uploadInvoice(f, uplataList, eAttachments);

                    em.persist(ef);
                }
            } finally {
                PzWorkerDialog.hideStatus();
            }
        }
    }

}
