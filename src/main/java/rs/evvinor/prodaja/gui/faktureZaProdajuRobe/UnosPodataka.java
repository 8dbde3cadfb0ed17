/*
 * Adds a line item (Artikalfaktura) to the Faktura taken from the session, or edits the selected
 * row of the session's table, checking the article code, quantity and price with input verifiers
 * as the user moves between fields. onInsert or onUpdate first reads the invoice and table from
 * the session and sets the confirm button's command. setEntity and setStanje then load the chosen
 * article's stock, prices and discount into the read-only Promet panel. The quantity verifier
 * compares the entry with available stock and, under the unit's KONSIGNACIJA policy, picks a
 * consignment to cover the shortfall. actionPerformed runs each click in one EntityManager
 * transaction: insert and update correct stock through PzProdajaUtil, store note and discount
 * parameters, refresh the table and commit, while the other commands open helper dialogs.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import rs.evvinor.analitike.util.AnalitikaUtil;
import rs.evvinor.core.PzApplication;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Artikalfakturaparameter;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Rabat;
import rs.evvinor.db.entity.Rabatnaskala;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prodaja.gui.util.PanelRabati;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.sifarnici.gui.artikli.Upit;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.RabatnaPolitikaManager;

/**
 * The fields below hold the widgets plus per-dialog state that is filled in a set order: f and
 * table come from the session in onInsert or onUpdate, stanjeArt from setEntity or onUpdate, and
 * af from the selected row or from the insert action. The verifiers and actionPerformed read all
 * of them, so they assume that order has been followed.
 */
public class UnosPodataka extends PzDialogInsert {

    private static final long serialVersionUID = -3362895422040638148L;
    /**
     * ako je postavljen ovaj parametar prikazuje se polje za napomenu uz artikal
     */
    private static Boolean napomenaMagacinu = PzParameter.getBoolean("NALOG_MAGACINU_NAPOMENA", Boolean.FALSE);
    /**
     * Read once when the class loads, like napomenaMagacinu. When true, the saved note is also
     * appended to the item's name, after a space, on both insert and update.
     */
    private static Boolean napomenaMagacinuUNazivu = PzParameter.getBoolean("NALOG_MAGACINU_NAPOMENA_U_NAZIVU", Boolean.FALSE);
    private PzPanelHeader header;
    private JToolBar toolbar;
    private PzTextField tfNapomena;
    private PzPanel pnlNapomena;
    /**
     * State indicator for dfCenaUValuti. It stays hidden until postInit switches the dialog to
     * foreign-currency billing, where it replaces indCena as the visible marker.
     */
    private PzFieldIndikator indCenaValuta;
    /**
     * Second price field. For a domestic customer it is read-only. For a customer with
     * getDomacaValuta() == 0 the dfCena verifier fills it with dfCena times the invoice rate, and
     * its value is what the item stores as cena and prodCena.
     */
    private PzDoubleField dfCenaUValuti;
    private JLabel lblCenaUValuti;
    private PzPanel pnlGlavni;
    private PzToolBarIcon icnStanjePoRJ;
    private PzButton btnPotvrdi;
    private PzDoubleField dfCena;
    private JLabel lblSifraArtikla;
    private PzFieldIndikator indSifra;
    private PzFieldIndikator indCena;
    private PzFieldIndikator indKolicina;
    /**
     * Quantity drawn from the chosen consignment. It is set through setKonsignacijaValues, cleared
     * at the start of every quantity verification, and passed to the stock update on save.
     */
    private PzDoubleField dfKolKons;
    /**
     * Code (oznRj) of the consignment unit that covers the shortfall. Empty means no consignment.
     * If it is still empty after the selection dialog, the quantity verifier treats this as a
     * cancelled choice.
     */
    private PzTextField tfKonsignacija;
    private PzToolBarIcon icnEuroPomoc;
    private PzTextField tfJedMere;
    private PzTextField tfProizvodjac;
    private PzTextField tfRG;
    /**
     * Holds the code of the article's PDV tariff group. The quantity verifier skips the
     * availability check when this is empty or starts with "U".
     */
    private PzTextField tfTG;
    private PzDoubleField dfPakovanje;
    /**
     * Available quantity shown in the Promet panel, and the limit used by the quantity verifier.
     * In edit mode for FAKTURA, OTPREMNICA and PRENOSNICA_SA_KONSIGNACIJE, setStanje adds the
     * row's own quantity to it.
     */
    private PzDoubleField dfRasKolicina;
    /**
     * dfPoslednjaNC and dfProsecnaNC are copied onto the saved item as its purchase prices, and
     * dfProsecnaNC is also checked by the quantity verifier. dfPlanskaCena is checked by the
     * article-code verifier for G-type units.
     */
    private PzDoubleField dfPoslednjaNC;
    private PzDoubleField dfPlanskaCena;
    private PzDoubleField dfProsecnaNC;
    private PzDoubleField dfProdajnaCena;
    private JLabel jLabel10;
    private JLabel jLabel9;
    private JLabel jLabel8;
    private JLabel jLabel7;
    private JLabel jLabel6;
    private JLabel jLabel5;
    private JLabel jLabel4;
    private PzDoubleField dfKolicina;
    private PzTextField tfSifraArtikla;
    private JLabel lblCena;
    private JLabel lblKolicina;
    private PzToolBarIcon icnProdajaKupcu;
    private PzToolBarIcon icnKarticaArtikla;
    private PzPanel pnlFields;
    //polja specificna za insert
    private Faktura f;
    private JLabel jLabel3;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private PzPanel panelPromet;
    //pomocna polja
    private Artikalfaktura af;
    /**
     * Stock view of the chosen article for the invoice's unit. It is null until setEntity or
     * onUpdate fills it. While it is null the code verifier rejects the input and the toolbar
     * actions do nothing.
     */
    private Stanjeartikal stanjeArt;
    private PzTable table;
    /**
     * True in edit mode. It changes how consignment candidates are found (the row's own earlier
     * draw is released first) and whether setStanje prefills the price or widens the available
     * quantity.
     */
    private boolean izmena;
    /**
     * True when the unit's nacinVodjenja is "PRODAJNA"; set in the dialog constructor after
     * postInit. When it is false in a gTip "V" unit, prices are checked against the average
     * purchase price instead of the last one, and that average must not be 0.
     */
    private boolean prodajna;
    private PanelRabati pnlRabati;
    /**
     * Set in onUpdate when the session has a "fakturisanje" parameter. The quantity then becomes
     * read-only, and after an update the parent's quantity-map refresh and the session copy of the
     * discounts are skipped.
     */
    boolean fakturisanje;
    //valuta u kojoj se prodaje roba, zbog unosa preko evra
    private String valuta;
    /**
     * Scratch holder for a line parameter. onUpdate loads NAPOMENA and then NEPOKRETNOST into it,
     * so the update action looks up NAPOMENA again before using it.
     */
    private Artikalfakturaparameter artikalParametar;
	private PzTextField tfKatBroj;
	private JCheckBox cbNepokretnost;

    /**
     * Requires f to be non-null once super returns, yet f is assigned only in onInsert and
     * onUpdate. The article field is bound to the invoice's unit, so lookups and the stock checker
     * work on that unit's stock. postInit then adapts labels, permissions and currency mode, and
     * prodajna is derived last.
     */
    public UnosPodataka(PzDialog dialog) {
        super(dialog);
        tfSifraArtikla.setParamToPass(f.getRadnajedinica());
        tfSifraArtikla.setEntityChecker(new PzStanjeartikalChecker(tfSifraArtikla, f.getRadnajedinica()));
        postInit();
        prodajna = f.getRadnajedinica().getNacinVodjenja().equals("PRODAJNA");
        paintPanel();
    }

    /**
     * Binds the article field to the invoice's unit like the other constructor, but runs neither
     * postInit nor paintPanel.
     */
    public UnosPodataka() {
        tfSifraArtikla.setParamToPass(f.getRadnajedinica());
        tfSifraArtikla.setEntityChecker(new PzStanjeartikalChecker(tfSifraArtikla, f.getRadnajedinica()));
    }

    /**
     * Paints the main panel with the session-wide "gradient" parameter when one is stored, and
     * with the default gradient otherwise.
     */
    private void paintPanel() {
        pnlGlavni.setPaintGradient(true);
        if (getSession().getParameter("gradient") != null) {
            pnlGlavni.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            pnlGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    /** Initializes the GUI.*/
    protected void initGUI() {
        // Builds the whole form inside one try block: header on top, toolbar in the centre and the
        // field grid at the south of pnlGlavni. Any exception goes to PzMysqlExceptionHandler, so
        // a failure part way through leaves the later widgets null.
        try {
            pnlGlavni = new PzPanel();
            BorderLayout pnlGlavniLayout = new BorderLayout();
            getContentPane().add(pnlGlavni, BorderLayout.CENTER);
            pnlGlavni.setLayout(pnlGlavniLayout);
            header = new PzPanelHeader();
            pnlGlavni.add(header, BorderLayout.NORTH);
            header.setIcon(getHeaderIcon());
            header.setTitle(getHeaderTitle());
            header.setOpaque(false);
            {
                // Each toolbar icon sends its action command to actionPerformed, which dispatches
                // on that string, and registers a function-key shortcut. Renaming a command means
                // changing the matching branch there.
                toolbar = new JToolBar();
                pnlGlavni.add(toolbar, BorderLayout.CENTER);
                FlowLayout toolbarLayout = new FlowLayout();
                toolbarLayout.setAlignment(FlowLayout.LEFT);
                toolbarLayout.setHgap(10);
                toolbar.setLayout(toolbarLayout);
                toolbar.setOpaque(false);
                toolbar.setFloatable(false);
                {
                    icnStanjePoRJ = new PzToolBarIcon();
                    toolbar.add(icnStanjePoRJ);
                    icnStanjePoRJ.setText("Stanje po|RJ (F2)");
                    icnStanjePoRJ.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/column-chart.png")));
                    icnStanjePoRJ.setActionCommand("StanjePoRJ");
                    icnStanjePoRJ.addActionListener(this);
                    icnStanjePoRJ.setShortcut("F2");
                }
                {
                    icnKarticaArtikla = new PzToolBarIcon();
                    toolbar.add(icnKarticaArtikla);
                    icnKarticaArtikla.setText("Kartica artikla|(F3)");
                    icnKarticaArtikla.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/document_header.png")));
                    icnKarticaArtikla.setActionCommand("karticaA");
                    icnKarticaArtikla.addActionListener(this);
                    icnKarticaArtikla.setShortcut("F3");
                }
                {
                    icnProdajaKupcu = new PzToolBarIcon();
                    toolbar.add(icnProdajaKupcu);
                    icnProdajaKupcu.setText("Prodaja kupcu| (F4)");
                    icnProdajaKupcu.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/hand_money.png")));
                    icnProdajaKupcu.setActionCommand("ProdajaKupcu");
                    icnProdajaKupcu.addActionListener(this);
                    icnProdajaKupcu.setShortcut("F4");
                }
                {
                    // Its text is replaced in postInit with the customer's actual currency code.
                    icnEuroPomoc = new PzToolBarIcon();
                    toolbar.add(icnEuroPomoc);
                    icnEuroPomoc.setText("Pomoć preko|eura (F5)");
                    icnEuroPomoc.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/currency_euro.png")));
                    icnEuroPomoc.setActionCommand("pomoc");
                    icnEuroPomoc.addActionListener(this);
                    icnEuroPomoc.setShortcut("F5");
                }
            }
            {
                // Field grid layout. Row 1 holds the article code, 2 quantity, 3 consignment code
                // and quantity, 4 price, 5 price in currency, 6 note, 7 discounts, 8 real-estate
                // checkbox and 9 the confirm button. Column 2 holds the Promet panel across rows 1
                // to 7. The rowHeights and rowWeights arrays have one entry per row 0 to 9, and
                // only row 8 takes extra height.
                pnlFields = new PzPanel();
                pnlGlavni.add(pnlFields, BorderLayout.SOUTH);
                GridBagLayout plGlavniLayout = new GridBagLayout();
                plGlavniLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.0};
                plGlavniLayout.rowHeights = new int[]{15, 25, 25, 25, 25, 20, 20, 199, 7, 54};
                plGlavniLayout.columnWeights = new double[]{0.0, 0.0, 0.0};
                plGlavniLayout.columnWidths = new int[]{135, 115, 7};
                pnlFields.setLayout(plGlavniLayout);
                pnlFields.setOpaque(false);
                {
                    lblSifraArtikla = new JLabel();
                    pnlFields.add(lblSifraArtikla, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 9, 0, 5), 0, 0));
                    lblSifraArtikla.setText("Šifra artikla");
                }
                {
                    lblKolicina = new JLabel();
                    pnlFields.add(lblKolicina, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 9, 0, 5), 0, 0));
                    lblKolicina.setText("Količina artikla");
                }
                {
                    lblCena = new JLabel();
                    pnlFields.add(lblCena, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 9, 0, 5), 0, 0));
                    lblCena.setText("Cena artikla");
                }
                {
                    tfSifraArtikla = new PzTextField();
                    pnlFields.add(tfSifraArtikla, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 25), 0, 0));
                    tfSifraArtikla.setFont(new java.awt.Font("Tahoma", 0, 14));
                    tfSifraArtikla.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
                    tfSifraArtikla.setSize(60, 24);
                    // Accepts the code only when an article row is loaded into stanjeArt. For a
                    // G-type unit with DVOJNO_KNJIGOVODSTVO left at its "true" default, an article
                    // whose planned price is 0 is refused with a message. A successful check runs
                    // setRabat, so leaving this field can refill the first discount slot from the
                    // discount scales.
                    tfSifraArtikla.setCustomInputVerifier(new InputVerifier() {

                        public boolean verify(JComponent input) {
                            if (tfSifraArtikla.getVal().equals("") || stanjeArt == null) {
                                return false;
                            }
                            if (f.getRadnajedinica().getTip().equals("G") && PzParameter.getParameterValue("DVOJNO_KNJIGOVODSTVO", "true").equals("true") && dfPlanskaCena.getVal().doubleValue() == 0) {
                                PzSwingUtility.showErrorMessage(null, "Artikal nema formiranu plansku cenu! Unos nije moguć!");
                                return false;
                            }
                            setRabat();
                            return true;
                        }
                    });
                }
                {
                    dfKolicina = new PzDoubleField();
                    pnlFields.add(dfKolicina, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 25), 0, 0));
                    dfKolicina.setFont(new java.awt.Font("Tahoma", 0, 14));
                    dfKolicina.setDecimalFormat(PzFormatFactory.getKolicinaFormat());
                    dfKolicina.setSize(60, 24);
                    dfKolicina.setInputVerifier(new InputVerifier() {

                        // The dialog is captured for the exception handler because inside the
                        // verifier, this refers to the InputVerifier.
                        final PzDialog thisDialog = UnosPodataka.this;

                        public boolean verify(JComponent input) {
                            // Every check starts by clearing any earlier consignment choice, so a
                            // changed quantity never keeps a draw picked for the old value.
                            tfKonsignacija.setVal("");
                            dfKolKons.setVal(0d);
                            // Only exactly zero is refused here; negative quantities go on to the
                            // later checks.
                            if (dfKolicina.getVal() == 0) {
                                dfKolicina.setState(PzFieldIndikator.STATE_INVALID);
                                return false;
                            }
                            // Stock is checked only when the quantity exceeds dfRasKolicina, the
                            // tariff group is known and does not start with "U", and the document
                            // is not a PROFAKTURA, AVANSNI_RACUN, FAKTURA_TRANZITA or
                            // PROPUSTENA_PRODAJA. Otherwise the code goes straight to the
                            // average-price check below.
                            if (dfKolicina.getVal() > dfRasKolicina.getVal() && !tfTG.getVal().equals("") && !tfTG.getVal().startsWith("U")
                                    && !f.getTip().equals("PROFAKTURA") && !f.getTip().equals("AVANSNI_RACUN") && !f.getTip().equals("FAKTURA_TRANZITA") && !f.getTip().equals("PROPUSTENA_PRODAJA")) {
                                // A separate EntityManager for the consignment queries. It is
                                // closed in the finally block whichever branch returns.
                                EntityManager em = PzEntityManager.getEm();
                                try {
                                    // The unit's minus policy picks the branch. ZABRANJEN asks
                                    // whether to continue anyway and rejects on a NO answer.
                                    // DOZVOLJEN accepts the shortfall silently. KONSIGNACIJA tries
                                    // to cover it from consignment stock. Any other value leaves
                                    // the quantity unchecked here.
                                    if (f.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")) {
                                        int rez = PzSwingUtility.daNeDijalog(null, "Nema dovoljno raspoložive količine. Nastavljate dalje?", "", null,true);
                                        if (rez == JOptionPane.NO_OPTION) {
                                            dfKolicina.setState(PzFieldIndikator.STATE_INVALID);
                                            return false;
                                        }
                                    } else if (f.getRadnajedinica().getMinusKolicine().equals("DOZVOLJEN")) {
                                        dfKolicina.setState(PzFieldIndikator.STATE_VALID);
                                    } else if (f.getRadnajedinica().getMinusKolicine().equals("KONSIGNACIJA")) {
                                        // Consignment pickup is refused for invoices made from
                                        // retail, before the user is asked anything.
                                        if (f.izMaloprodaje()) {
                                            PzSwingUtility.showErrorMessage(null,
                                                    "Nije moguće preuzimanje robe iz konsignacija kada se radi u maloprodaji!");
                                            dfKolicina.setState(PzFieldIndikator.STATE_INVALID);
                                            return false;
                                        }
                                        int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Nema dovoljno raspoložive količine! Preuzimanje količine iz konsignacija?",
                                                "Pitanje", null,false);
                                        // Any answer other than 0 rejects the quantity and marks
                                        // the field invalid.
                                        if (rez != 0) {
                                            dfKolicina.setState(PzFieldIndikator.STATE_INVALID);
                                            return false;
                                        }
                                        Query q = null;
                                        double kolicina;
                                        // Shortfall to take from consignment. With 4 available and
                                        // 10 entered it is 6. When availability is 0 or negative,
                                        // the whole 10 must come from consignment.
                                        if (dfRasKolicina.getVal() > 0) {
                                            kolicina = dfKolicina.getVal() - dfRasKolicina.getVal(); //koliko treba da se preuzme iz konsignacija
                                        } else {
                                            kolicina = dfKolicina.getVal();
                                        }
                                        Vector<PzEntity> data;
                                        // In edit mode, all consignment stock rows (gTip "T" units
                                        // of the same branch) are loaded. The amount this row
                                        // already drew from its consignment is subtracted from
                                        // that row's allocation, and the rows are filtered in
                                        // memory. Example: kolicina 50, alocKolicina 20, this row
                                        // drew 15, so allocation becomes 5 and free stock is 45,
                                        // enough for a shortfall up to 45.
                                        if (izmena) {
                                            q = em.createQuery("SELECT s FROM Stanje s where s.radnajedinica.ogranak=:ogranak and s.id.sfrProizvod=:sfrP and s.radnajedinica.gTip=:tip");
                                            q.setParameter("sfrP", tfSifraArtikla.getVal());
                                            q.setParameter("ogranak", f.getRadnajedinica().getOgranak());
                                            q.setParameter("tip", "T");
                                            data = (Vector<PzEntity>) q.getResultList();
                                            for (PzEntity sa : data) {
                                                Stanje s = (Stanje) sa;
                                                if (af.getKonsignacija() != null && af.getKonsignacija().equals(s.getId().getOznRj())) {
                                                    s.setAlocKolicina(s.getAlocKolicina() - af.getKolSaKons());
                                                    break;
                                                }
                                            }
                                            Vector<PzEntity> pom = new Vector<PzEntity>();
                                            for (PzEntity sa : data) {
                                                Stanje s = (Stanje) sa;
                                                if (BDConverter.getKolicina(s.getKolicina() - s.getAlocKolicina()).doubleValue() >= kolicina) {
                                                    pom.add(s);
                                                }
                                            }
                                            data = pom;
                                        } else {
                                            // For a new item the free-stock filter runs in the
                                            // query itself, since there is no earlier draw to
                                            // release.
                                            q = em.createQuery("SELECT s FROM Stanje s where s.radnajedinica.ogranak=:ogranak and s.id.sfrProizvod=:sfrP and s.radnajedinica.gTip=:tip and s.kolicina - s.alocKolicina>=:kol");
                                            q.setParameter("sfrP", tfSifraArtikla.getVal());
                                            q.setParameter("ogranak", f.getRadnajedinica().getOgranak());
                                            q.setParameter("tip", "T");
                                            q.setParameter("kol", kolicina);
                                            data = (Vector<PzEntity>) q.getResultList();
                                        }

                                        // Several consignments can cover the shortfall. The
                                        // candidates, their summed allocation and their summed
                                        // stock go to the session for PreuzimanjeKolSaKons.
                                        // dajStaDasKons is false here and true in the fallback
                                        // below, where candidates need not cover the whole amount.
                                        // If tfKonsignacija is still empty after that dialog, no
                                        // choice was made and the quantity is rejected.
                                        if (data.size() > 1) {
                                            double ukAloc = 0, ukKol = 0;
                                            for (PzEntity sa : data) {
                                                Stanje s = (Stanje) sa;
                                                ukAloc += s.getAlocKolicina();
                                                ukKol += s.getKolicina();
                                            }
                                            getSession().putParameter("data", data);
                                            getSession().putParameter("artikal", stanjeArt.getId().getSfrProizvod() + ", " + stanjeArt.getNaziv());
                                            getSession().putParameter("ukAloc", ukAloc);
                                            getSession().putParameter("ukKol", ukKol);
                                            getSession().putParameter("dajStaDasKons", false);
                                            showDialog(PreuzimanjeKolSaKons.class);
                                            if (tfKonsignacija.getVal().equals("")) { //korisnik nije selektovao za koju konsignaciju se skida
                                                dfKolicina.setState(PzFieldIndikator.STATE_INVALID);
                                                return false;
                                            }
                                        } else if (data.size() == 1) {
                                            Stanje s = (Stanje) data.get(0);
                                            setKonsignacijaValues(s.getId().getOznRj(), -1);
                                        } else {
                                            rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null),
                                                    "Nema dovoljno raspoložive količine ni u jednoj konsignaciji!! Količina će otići u minus, nastavak rada?",
                                                    "Pitanje", null, false);
                                            if (rez != 0) {
                                                // Declining returns false without marking the field
                                                // invalid.
                                                return false;
                                            }
                                            q = em.createQuery("SELECT s FROM Stanje s where s.radnajedinica.ogranak=:ogranak and s.id.sfrProizvod=:sfrP and ((s.radnajedinica.gTip=:tip and s.kolicina - s.alocKolicina>=1) or (s.radnajedinica.id.oznRj=:rj))");
                                            q.setParameter("sfrP", tfSifraArtikla.getVal());
                                            q.setParameter("ogranak", f.getRadnajedinica().getOgranak());
                                            q.setParameter("tip", "T");
                                            q.setParameter("rj", !izmena ? "" : af.getKonsignacija());
                                            data = (Vector<PzEntity>) q.getResultList();
                                            if (izmena) {
                                                for (PzEntity sa : data) {
                                                    Stanje s = (Stanje) sa;
                                                    if (af.getKonsignacija() != null && af.getKonsignacija().equals(s.getId().getOznRj())) {
                                                        s.setAlocKolicina(s.getAlocKolicina() - af.getKolSaKons());
                                                        break;
                                                    }
                                                }
                                            }
                                            if (data.size() > 1) {
                                                double ukAloc = 0, ukKol = 0;
                                                for (PzEntity sa : data) {
                                                    Stanje s = (Stanje) sa;
                                                    ukAloc += s.getAlocKolicina();
                                                    ukKol += s.getKolicina();
                                                }
                                                getSession().putParameter("data", data);
                                                getSession().putParameter("artikal", stanjeArt.getId().getSfrProizvod() + ", " + stanjeArt.getNaziv());
                                                getSession().putParameter("ukAloc", ukAloc);
                                                getSession().putParameter("ukKol", ukKol);
                                                getSession().putParameter("dajStaDasKons", true);
                                                showDialog(PreuzimanjeKolSaKons.class);
                                                if (tfKonsignacija.getVal().equals("")) { //korisnik nije selektovao za koju konsignaciju se skida
                                                    dfKolicina.setState(PzFieldIndikator.STATE_INVALID);
                                                    return false;
                                                }
                                            } else if (data.size() == 1) {
                                                Stanje s = (Stanje) data.get(0);
                                                setKonsignacijaValues(s.getId().getOznRj(), s.getRaspolozivaKolicina());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    PzMysqlExceptionHandler.handle(thisDialog, e);
                                    e.printStackTrace();
                                } finally {
                                    em.close();
                                }
                            }
                            try {
                                // A gTip "V" unit not kept at selling prices needs an average
                                // purchase price, because proveriCenu compares against it. Without
                                // one, the quantity is refused.
                                if (f.getRadnajedinica().getgTip().equals("V") && !prodajna) {
                                    if (dfProsecnaNC.getVal() == 0) {
                                        JOptionPane.showMessageDialog(null, "Artikal nema formiranu prosečnu nabavnu cenu! Dalji rad nije moguć!", "Greška", JOptionPane.ERROR_MESSAGE);
                                        dfKolicina.setState(PzFieldIndikator.STATE_INVALID);
                                        return false;
                                    }
                                }
                            } catch (Exception e) {
                                PzMysqlExceptionHandler.handle(thisDialog, e);
                                e.printStackTrace();
                            }
                            dfKolicina.setState(PzFieldIndikator.STATE_VALID);
                            return true;
                        }
                    });
                }
                {
                    dfCena = new PzDoubleField();
                    pnlFields.add(dfCena, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 25), 0, 0));
                    dfCena.setFont(new java.awt.Font("Tahoma", 0, 14));
                    dfCena.setSize(60, 24);
                    dfCena.setInputVerifier(new InputVerifier() {

                        // A zero price is accepted for a customer with getDomacaValuta() == 0;
                        // otherwise the price must be positive. For such a customer the second
                        // field is recomputed as price times rate, so 10 at a rate of 117.2 gives
                        // 1172.
                        public boolean verify(JComponent input) {
                            if (dfCena.getVal() == 0 && f.getKomitent() != null && f.getKomitent().getDomacaValuta() == 0) {
                                dfCena.setState(PzFieldIndikator.STATE_VALID);
                                return true;
                            }
                            if (dfCena.getVal() <= 0) {
                                dfCena.setState(PzFieldIndikator.STATE_INVALID);
                                return false;
                            }
                            if (f.getKomitent() != null && f.getKomitent().getDomacaValuta() == 0) {
                                dfCenaUValuti.setVal(dfCena.getVal() * f.getKurs());
                            }
                            dfCena.setState(PzFieldIndikator.STATE_VALID);
                            return true;
                        }
                    });
                }
                {
                    // The discount panel spans columns 0 and 1 of rows 7 and 8. Its first slot is
                    // the one setRabat fills and onInsert resets.
                    pnlRabati = new PanelRabati();
                    pnlFields.add(pnlRabati, new GridBagConstraints(0, 7, 2, 2, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    btnPotvrdi = new PzButton();
                    pnlFields.add(btnPotvrdi, new GridBagConstraints(0, 9, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    pnlFields.add(getPanelPromet(), new GridBagConstraints(2, 1, 1, 7, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    // The consignment fields are display-only; their values change only through
                    // setKonsignacijaValues or the quantity verifier.
                    tfKonsignacija = new PzTextField();
                    pnlFields.add(tfKonsignacija, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 9, 1, 5), 0, 0));
                    tfKonsignacija.setFont(new java.awt.Font("Tahoma", 0, 14));
                    tfKonsignacija.setEnabled(true);
                    tfKonsignacija.setPreferredSize(new java.awt.Dimension(60, 24));
                    tfKonsignacija.setSize(60, 24);
                    tfKonsignacija.setEditable(false);
                    tfKonsignacija.setFocusable(false);
                }
                {
                    dfKolKons = new PzDoubleField();
                    pnlFields.add(dfKolKons, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 25), 0, 0));
                    dfKolKons.setFont(new java.awt.Font("Tahoma", 0, 14));
                    dfKolKons.setPreferredSize(new java.awt.Dimension(60, 24));
                    dfKolKons.setSize(60, 24);
                    dfKolKons.setFocusable(false);
                    dfKolKons.setDecimalFormat(PzFormatFactory.getKolicinaFormat());
                }
                {
                    // Each indicator sits at the east edge of the same cell as its field and is
                    // linked to it, so a state set on the field shows there.
                    indSifra = new PzFieldIndikator();
                    pnlFields.add(indSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 2, 0, 4), 0, 0));
                    tfSifraArtikla.setStateIndikator(indSifra);
                }
                {
                    indKolicina = new PzFieldIndikator();
                    pnlFields.add(indKolicina, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 2, 0, 4), 0, 0));
                    dfKolicina.setStateIndikator(indKolicina);
                }
                {
                    indCena = new PzFieldIndikator();
                    pnlFields.add(indCena, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 2, 0, 4), 0, 0));
                    dfCena.setStateIndikator(indCena);
                }
                {
                    lblCenaUValuti = new JLabel();
                    pnlFields.add(lblCenaUValuti, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                }
                {
                    // Read-only until postInit makes it editable for foreign-currency customers.
                    dfCenaUValuti = new PzDoubleField();
                    pnlFields.add(dfCenaUValuti, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 25), 0, 0));
                    dfCenaUValuti.setFocusable(false);
                    dfCenaUValuti.setEditable(false);
                    dfCenaUValuti.setEnabled(false);
                }
                {
                    indCenaValuta = new PzFieldIndikator();
                    pnlFields.add(indCenaValuta, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 4), 0, 0));
                    indCenaValuta.setVisible(false);
                    dfCenaUValuti.setStateIndikator(indCenaValuta);
                }
                {
                    {
                        pnlNapomena = new PzPanel();
                        BorderLayout pnlNapomenaLayout = new BorderLayout();
                        pnlNapomena.setLayout(pnlNapomenaLayout);
                        // The note panel is placed in the grid only when NALOG_MAGACINU_NAPOMENA
                        // is set. tfNapomena still always exists because the save code reads it;
                        // when the parameter is off, the field is disabled and the user cannot
                        // type a note.
                        if (napomenaMagacinu) {
	                        pnlFields.add(pnlNapomena, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0,
	                            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        }
                        pnlNapomena.setBorder(BorderFactory.createTitledBorder("Napomena"));
                        {
                            tfNapomena = new PzTextField();
                            tfNapomena.setEnabled(napomenaMagacinu);
                            pnlNapomena.add(tfNapomena, BorderLayout.CENTER);
                        }
                    }
                    {
                    	// Not focusable, so tabbing through the form skips it. Its state is saved
                    	// as the NEPOKRETNOST parameter of a new item and restored in onUpdate.
                    	cbNepokretnost = new JCheckBox("Objekat/Nepokretnost");
                    	cbNepokretnost.setOpaque(false);
                    	cbNepokretnost.setFocusable(false);
                        pnlFields.add(cbNepokretnost, new GridBagConstraints(0, 8, 2, 1, 0, 0, 
                        		GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(0, 0, 0, 0), 0, 0));
                    }
                }
            }
            // The confirm button's action command is set later by onInsert or onUpdate, and
            // actionPerformed dispatches on it.
            btnPotvrdi.setText("Potvrdi");
            btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
            btnPotvrdi.addActionListener(this);
            tfSifraArtikla.requestFocus();
            // pack computes preferred sizes, then setSize fixes the window at 580 by 645 and
            // resizing is turned off.
            pack();
            setResizable(false);
            setRestorable(false);
            setSize(580, 645);
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
	private void setRabat() {
        EntityManager em = null;
        try {
          if (f.getKomitent() == null) {
              return;
          }
          em = PzEntityManager.getEm();
	        List<Rabatnaskala> r = em.createQuery("Select rs From Rabatnaskala rs Where rs.komitent.sfrKomitent=:komitent and rs.artikal.sfrProizvod=:sfrP and rs.robnagrupa is null")
	                .setParameter("komitent", f.getKomitent().getSfrKomitent())
	                .setParameter("sfrP", tfSifraArtikla.getVal())
	                .getResultList();
	        if (r.size() != 0) {
	            pnlRabati.setValueForRabatAtIndex(0, Double.toString(r.get(0).getProcenat()));
	            return;
	        }
	        r = em.createQuery("Select rs From Rabatnaskala rs Where rs.robnagrupa.oznRobGr=:robGr and rs.komitent.sfrKomitent=:komitent and rs.artikal is null ")
	                .setParameter("robGr", stanjeArt.getOznRobGr())
	                .setParameter("komitent", f.getKomitent().getSfrKomitent())
	                .getResultList();
	        if (r.size() != 0) {
	            pnlRabati.setValueForRabatAtIndex(0, Double.toString(r.get(0).getProcenat()));
	            return;
	        }
	        r = em.createQuery("Select rs From Rabatnaskala rs Where rs.artikal.sfrProizvod=:sfrP and rs.robnagrupa is null and rs.komitent is null")
	                .setParameter("sfrP", tfSifraArtikla.getVal())
	                .getResultList();
	        if (r.size() != 0) {
	            pnlRabati.setValueForRabatAtIndex(0, Double.toString(r.get(0).getProcenat()));
	            // Only the article-only scale can lock the discount panel; a locked row disables
	            // the panel so the value cannot be changed.
	            if(r.get(0).isZakljucan()) {
	            	pnlRabati.setEnabled(false);
	            }
	            return;
	        }
	        r = em.createQuery("Select rs From Rabatnaskala rs Where rs.robnagrupa.oznRobGr=:robGr and rs.artikal is null and rs.komitent is null")
	                .setParameter("robGr", stanjeArt.getOznRobGr())
	                .getResultList();
	        if (r.size() != 0) {
	            pnlRabati.setValueForRabatAtIndex(0, Double.toString(r.get(0).getProcenat()));
	            return;
	        }
	        r = em.createQuery("Select rs From Rabatnaskala rs Where rs.komitent.sfrKomitent=:komitent and rs.robnagrupa is null and rs.artikal is null")
	                .setParameter("komitent", f.getKomitent().getSfrKomitent())
	                .getResultList();
	        if (r.size() == 0) {
	            // With no discount scale, the discount of the customer's policies that setEntity
	            // put on the article is offered.
	            if (stanjeArt.getRabat() != null && stanjeArt.getRabat().signum() != 0) {
	                pnlRabati.setValueForRabatAtIndex(0, stanjeArt.getRabat().toPlainString());
	            }
	            return;
	        }
	        // Customer-wide scale, used when no more specific scale matched.
	        pnlRabati.setValueForRabatAtIndex(0, Double.toString(r.get(0).getProcenat()));
		} catch(Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		} finally {
			if (em != null) {
				em.close();
			}
		}
    }

    /**
     * Warns when the net price after discount falls below a purchase price, and returns false if
     * the user declines, moving focus back to the price. Setting DEFAULT_PROVERA_CENE to "ne"
     * changes the last argument passed to the question dialog. Example: a price of 100 with a 10%
     * discount gives 90; against an average purchase price of 95 the question appears.
     */
    private boolean proveriCenu() throws Exception {
        String defaultOption = PzParameter.getParameterValue("DEFAULT_PROVERA_CENE", "da");
        boolean defaultDugme = defaultOption.equalsIgnoreCase("ne");
        // Wholesale units not kept at selling price compare with the average purchase price; every
        // other unit compares with the last purchase price.
        if (!prodajna && f.getRadnajedinica().getgTip().equals("V")) {
            if (getCena() < stanjeArt.getProsNabCena().doubleValue()) {
                int rez = PzSwingUtility.daNeDijalog(this, "Magacin iz velikoprodaje se vodi po prosečnoj nabavnoj ceni.\nUneta cena je manja od prosečne nabavne cene! Nastavak rada?", "Pitanje", null, defaultDugme);
                if (rez != 0) {
                    dfCena.requestFocus();
                    return false;
                }
            }
            return true;
        } else {
        	if (getCena() < stanjeArt.getZadNabCena()) {
        		int rez = PzSwingUtility.daNeDijalog(this, "Uneta cena je manja od poslednje nabavne cene!\nNastavak rada?", "Pitanje", null, defaultDugme);
        		if (rez != 0) {
        			dfCena.requestFocus();
        			return false;
        		}
        	}
        }
        return true;
    }

	/**
	 * Net unit price after all discounts. It is taken from dfCenaUValuti for a customer with
	 * getDomacaValuta() == 0, and from dfCena otherwise. Example: 1172 with a discount sum of 10
	 * gives 1172 - 117.2 = 1054.8.
	 */
	private double getCena() {
        if (f.getKomitent() != null && f.getKomitent().getDomacaValuta() == 0) {
            double iznosRabata = dfCenaUValuti.getVal() * pnlRabati.getSumaRabata().doubleValue() / 100;
            return dfCenaUValuti.getVal() - iznosRabata;
        }
        double iznosRabata = dfCena.getVal() * pnlRabati.getSumaRabata().doubleValue() / 100;
        return dfCena.getVal() - iznosRabata;
    }

    /**
     * Every click opens its own EntityManager and transaction, even for commands that only open a
     * dialog. Early returns leave the transaction open, and the finally block rolls back whatever
     * is still active, so only the explicit commits persist anything.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        EntityManager em = PzEntityManager.getEm();
        em.getTransaction().begin();
        try {
            String actionCommand = ((PzButton) e.getSource()).getActionCommand();
            // The Artikal is loaded in this EntityManager so that a change to its currency price
            // can be merged in the same transaction. It is null while no article is chosen.
            Artikal art = stanjeArt != null ? (Artikal) em.find(Artikal.class, stanjeArt.getId().getSfrProizvod()) : null;
            if (actionCommand.equals("insert")) {
                // Both the field grid and the discount panel must validate. The panel's
                // validateForm runs only when the grid passed.
                boolean isValid = pnlFields.validateForm(true);
                isValid = isValid && pnlRabati.validateForm(true);
                if (!isValid) {
                    return;
                }
                // The sum of discounts may not exceed MAKSIMALNI_RABAT, which defaults to 100.
                // With a limit of 20, discounts of 15 and 10 (sum 25) are refused.
                double maxRabat = new Double(PzParameter.getParameterValue("MAKSIMALNI_RABAT", "100",em));
                if (pnlRabati.getSumaRabata().doubleValue() > maxRabat) {
                    PzSwingUtility.showErrorMessage(this, "Rabat je veći od maksimalnog dozvoljenog rabata. Dalji rad nije moguć.");
                    return;
                }
                if (!proveriCenu()) {
                    return;
                }
                // For PROPUSTENA_PRODAJA, an article already on the invoice is increased instead
                // of duplicated. For other types the user is asked whether to add a second row for
                // the same article.
                af = f.getArtikal(tfSifraArtikla.getVal());
                if (af != null && !f.getTip().equals("PROPUSTENA_PRODAJA")) {
                    int rez = PzSwingUtility.daNeDijalog(this, "Artikal već postoji na dokumentu! Da li želite da ga dodate kao novu stavku?", "Pitanje", null,false);
                    if (rez != 0) {
                        tfSifraArtikla.requestFocus();
                        return;
                    }
                }
                boolean izmenaPostojecegArtikla = false;
                // Example: an existing quantity of 3 plus 2 entered gives 5. The merged row keeps
                // its discounts and consignment, which are applied only to a new row below.
                if (af != null && f.getTip().equals("PROPUSTENA_PRODAJA")) {
                    af.setKolicina(dfKolicina.getVal() + af.getKolicina());
                    izmenaPostojecegArtikla = true;
                } else {
                    // New row initialised from the article stock and the invoice. Discounts are
                    // copied into line parameters only when the discount panel is shown, and the
                    // invoice's discount percent is then set to the same sum.
                    af = new Artikalfaktura();
                    af.init(stanjeArt, f);
                    af.setKolicina(dfKolicina.getVal());
                    if (pnlRabati.isVisible()) {
                        PzProdajaUtil.convertPanelRabatiToAFParameters(pnlRabati, af, em);
                        af.setProcRabata(pnlRabati.getSumaRabata().doubleValue());
                        f.setProcRabata(pnlRabati.getSumaRabata().doubleValue());
                    }
                    // A chosen consignment and the quantity drawn from it are stored on the new
                    // row.
                    if(tfKonsignacija.getVal() != "") {
                        af.setKonsignacija(tfKonsignacija.getVal());
                        af.setKolSaKons(dfKolKons.getVal());
                    }
                }
                // Foreign-currency customer: the currency price goes onto the Artikal as
                // cenaPoeni, which setStanje prefills on the next insert and the currency helper
                // reads. The row itself stores the value from dfCenaUValuti.
                if (f.getKomitent() != null && f.getKomitent().getDomacaValuta() == 0) {
                    art.setCenaPoeni(dfCena.getVal());
                    af.setCena(dfCenaUValuti.getVal());
                    em.merge(art);
                } else {
                    af.setCena(dfCena.getVal());
                }
                // Purchase prices are copied from the Promet panel as setStanje loaded them:
                // prosNabCena from the average, and below, nabCena from the last purchase price.
                af.setProsNabCena(dfProsecnaNC.getBigDecimal());

                if (f.getKomitent() != null && f.getKomitent().getDomacaValuta() == 0) {
                     af.setProdCena(dfCenaUValuti.getBigDecimal());
                } else {
                    af.setProdCena(dfCena.getBigDecimal());
                }
                af.setTezina(stanjeArt.getTezina() != 0 ? stanjeArt.getTezina() : 0.0);
                af.setDobSifra(stanjeArt.getDobSifra());
                af.setNabCena(dfPoslednjaNC.getVal());
                // G-type units also keep the planned price as a PLANSKA_CENA line parameter.
                if (f.getRadnajedinica().getTip().equals("G")) {
                    Artikalfakturaparameter afp = new Artikalfakturaparameter(af, "PLANSKA_CENA", dfPlanskaCena.getVal().toString(), "");
                    af.addArtikalFakturaparameter(afp);
                }
                // Stock is updated before the row is inserted. A false result returns with focus
                // on the code, and the finally block rolls the transaction back. The fifth
                // argument is true here and false in the update branch.
                if (!PzProdajaUtil.updateStanjeInsert(f, af, dfKolicina.getVal(), dfKolKons.getVal(), tfKonsignacija.getVal(), true, true, true, em, false)) {
                    tfSifraArtikla.requestFocusInWindow();
                    return;
                }
                // Ensures a list exists before the note and real-estate parameters are appended.
                if (af.getArtikalFakturaParameters() == null) {
                    af.setArtikalFakturaParameters(new ArrayList<Artikalfakturaparameter>());
                }
                //napomena se snima u bazu samo ako je uneta
                if (!tfNapomena.getVal().equals("")) {
                    // The note parameter is persisted only when text was entered. With the name
                    // option on, the note is appended to the current item name.
                    artikalParametar = new Artikalfakturaparameter(af, "NAPOMENA", tfNapomena.getVal(), "Napomena uz artikal za nalog magacinu da izda robu");
                    em.persist(artikalParametar);
                    af.getArtikalFakturaParameters().add(artikalParametar);
                    if (napomenaMagacinuUNazivu) {
                    	af.setNaziv(af.getNaziv() + " " + tfNapomena.getText());
                    }
                }
                // The real-estate flag is stored with every new item, as "true" or "false", and
                // onUpdate reads it back with Boolean.valueOf. A merged item keeps its own.
                if (!izmenaPostojecegArtikla) {
                    Artikalfakturaparameter nepokretnost = new Artikalfakturaparameter(af, "NEPOKRETNOST", String.valueOf(cbNepokretnost.isSelected()), "Objekat/nepokretnost");
                    em.persist(nepokretnost);
                    af.getArtikalFakturaParameters().add(nepokretnost);
                }
                // The credit-limit check for OTPREMNICA and FAKTURA uses this row's value,
                // prodCena times quantity: 120 for 5 pieces adds 600. When the limit is exceeded,
                // the transaction is rolled back and the dialog stays open.
                if ((f.getTip().equals("OTPREMNICA") || f.getTip().equals("FAKTURA"))) { //kontrola da li je premasen limit zaduzenosti komitenta
                    if (PzProdajaUtil.komitentPrekoLimita(true, f.getKomitent(), f, this, af.getProdCena().multiply(new BigDecimal(af.getKolicina())))) {
                        if (em.getTransaction().isActive()) {
                            em.getTransaction().rollback();
                        }
                        return;
                    }
                }
                // A merged row replaces its old instance in the invoice's list with the merged
                // one, is committed, and the table reloads. A new row goes through the table's
                // insert, then the commit, then commitInsert, so a failing commit skips
                // commitInsert.
                if (f.getTip().equals("PROPUSTENA_PRODAJA") && izmenaPostojecegArtikla) {
                    f.getArtikalfakturas().set(f.getArtikalfakturas().indexOf(af), em.merge(af));
                    em.getTransaction().commit();
                    table.refreshData();
                } else {
                    table.insert(af, em);
                    em.getTransaction().commit();
                    table.commitInsert();
                }
                // After the commit, the parent window refreshes its per-article quantity map and
                // its tax totals.
                if (f.getTip().equals("OTPREMNICA") || f.getTip().equals("FAKTURA")) {
                    ((IzradaFaktureIzRJ) getParent()).osveziKolicinuArtiklaUMapi(af.getId().getSfrProizvod(), em);
                }
                if (getParent() instanceof IzradaFaktureIzRJ) {
                    ((IzradaFaktureIzRJ) getParent()).setVrednostPorez();
                }
                // The entered discount amounts are saved under "faktura.rabat", and the next
                // onInsert loads them into the panel.
                getSession().putParameter("faktura.rabat", pnlRabati.getMapaIznosaRabata());
                dispose();
            } else if (actionCommand.equals("update")) {
                boolean isValid = pnlFields.validateForm(true);
                isValid = isValid && pnlRabati.validateForm(true);
                // The same form validation and price warning as insert.
                if (!isValid || !proveriCenu()) {
                    return;
                }
                // Update reloads the selected row by id, so that changes are tracked by this
                // EntityManager.
                af = (Artikalfaktura) em.find(Artikalfaktura.class, af.getId());
                artikalParametar = af.getArtikalfakturaparameter("NAPOMENA");
                if(f.getKomitent() != null && f.getKomitent().getDomacaValuta() == 0) { 
                    art.setCenaPoeni(dfCena.getVal());
                    af.setCena(dfCenaUValuti.getVal());
                    em.merge(art);
                } else { 
                    af.setCena(dfCena.getVal());
                }
                // Stock is corrected while af still holds its old quantity and consignment, with
                // the new values passed as arguments. Only afterwards are they copied onto the
                // row.
                if (!PzProdajaUtil.updateStanjeInsert(f, af, dfKolicina.getVal(), dfKolKons.getVal(), tfKonsignacija.getVal(), false, true, true, em, false)) {
                    tfSifraArtikla.requestFocus();
                    return;
                }
                af.setKolicina(dfKolicina.getVal());
                af.setKonsignacija(tfKonsignacija.getVal());
                af.setKolSaKons(dfKolKons.getVal());
                if (pnlRabati.isVisible()) {
                    PzProdajaUtil.convertPanelRabatiToAFParameters(pnlRabati, af,em);
                    af.setProcRabata(pnlRabati.getSumaRabata().doubleValue());
                    f.setProcRabata(pnlRabati.getSumaRabata().doubleValue());
                }
                
              	// An existing note is overwritten, even with empty text. With the name option on,
              	// the name is rebuilt from the article name, so repeated edits replace the old
              	// suffix instead of stacking notes.
              	if (artikalParametar != null) {
              			artikalParametar.setValue(tfNapomena.getVal());
                        em.merge(artikalParametar);
                        if (!af.getArtikalFakturaParameters().contains(artikalParametar)) {
                            af.getArtikalFakturaParameters().add(artikalParametar);
                        }
                        if (napomenaMagacinuUNazivu) {
                        	af.setNaziv(af.getArtikal().getNaziv() + " " + tfNapomena.getText());
                        }
                 } else if (!tfNapomena.getVal().equals("")) { //insert ako ne postoji
                	 artikalParametar = new Artikalfakturaparameter(af, "NAPOMENA", tfNapomena.getVal(), "Napomena uz artikal za nalog magacinu da izda robu");
                     em.persist(artikalParametar);
                     af.getArtikalFakturaParameters().add(artikalParametar);
                     if (napomenaMagacinuUNazivu) {
                     	af.setNaziv(af.getNaziv() + " " + tfNapomena.getText());
                     }
                     em.merge(af);
                 }
                
                // The table row is replaced before the commit and committed in the table
                // afterwards.
                table.updateSelectedEntity(af, em);
                em.getTransaction().commit();
                table.commitUpdate();
                // While invoicing the quantity is read-only, so the parent's quantity map and the
                // session copy of the discounts are left untouched.
                if (!fakturisanje && (f.getTip().equals("OTPREMNICA") || f.getTip().equals("FAKTURA"))) {
                    ((IzradaFaktureIzRJ) getParent()).osveziKolicinuArtiklaUMapi(af.getId().getSfrProizvod(), em);
                }
                if (getParent() instanceof IzradaFaktureIzRJ) {
                    ((IzradaFaktureIzRJ) getParent()).setVrednostPorez();
                }
                if (!fakturisanje) {
                    getSession().putParameter("faktura.rabat", pnlRabati.getMapaIznosaRabata());
                }
                dispose();
            } else if (actionCommand.equals("StanjePoRJ")) {
                if (stanjeArt != null) {
                    Upit.upit(this, stanjeArt);
                }
            } else if (actionCommand.equals("karticaA")) {
                if (stanjeArt != null) {
                    Artikal artikal = (Artikal) PzEntityManager.find(Artikal.class, stanjeArt.getId().getSfrProizvod());
                    AnalitikaUtil.karticaArtikla(this, artikal, f.getRadnajedinica(), null);
                }
            } else if (actionCommand.equals("ProdajaKupcu")) {
                if (stanjeArt != null) {
                    // A throwaway item built from the article and invoice goes into the session
                    // under "artikal", with "orijentacija" cleared, for the
                    // ProdajaKupcuIOrijentacionaRazlika dialog.
                    Artikalfaktura af = new Artikalfaktura();
                    af.init(stanjeArt, f);
                    getSession().putParameter("orijentacija", null);
                    getSession().putParameter("artikal", af);
                    showDialog(ProdajaKupcuIOrijentacionaRazlika.class);
                }
            } else if (actionCommand.equals("pomoc")) {
                if (stanjeArt != null) {
                    // The currency helper receives the article's stored currency price and the
                    // invoice.
                    getSession().putParameter("cenaE", ((Artikal) em.find(Artikal.class, stanjeArt.getId().getSfrProizvod())).getCenaPoeni());
                    getSession().putParameter("faktura", f);
                    showDialog(PomocPrekoEvra.class);
                }
            }
        } catch (Exception e1) {
            // Any failure rolls back the open transaction before the handler reports it.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }

    }

    /**
     * Adapts the form to the invoice. It picks the billing currency, disables tools that do not
     * apply to the document type, applies the user's price and discount permissions, and for
     * foreign-currency customers swaps the roles of the two price fields. It needs f and the
     * widgets, so it runs after the GUI is built and the invoice is known.
     */
    public void postInit() {
        // The currency is the customer's FAKVAL parameter when it has a non-empty value; otherwise
        // it is DEF_VALUTA, which defaults to "EUR".
        if (f.getKomitent() != null && f.getKomitent().getKomitentparameter("FAKVAL") != null) //ako postoji parametar za valutu
        {
            valuta = f.getKomitent().getKomitentparameter("FAKVAL").getValue();
            if (valuta == null || valuta.equals("")) {
                valuta = PzParameter.getParameterValue("DEF_VALUTA", "EUR");
            }
        } else {
            valuta = PzParameter.getParameterValue("DEF_VALUTA", "EUR");
        }
        icnEuroPomoc.setText("Pomoć preko|valute-" + valuta + " (F5)");
        lblCenaUValuti.setText("Cena u valuti-" + valuta);
        // Retail, FAKTURA_INTERNI_RACUN and PROPUSTENA_PRODAJA invoices cannot use the currency
        // helper. Internal invoices also lose the other three tools.
        if (f.izMaloprodaje() || f.getTip().equals("FAKTURA_INTERNI_RACUN") || f.getTip().equals("PROPUSTENA_PRODAJA")) {
            icnEuroPomoc.setEnabled(false);
            if (f.getTip().equals("FAKTURA_INTERNI_RACUN")) {
                icnStanjePoRJ.setEnabled(false);
                icnProdajaKupcu.setEnabled(false);
                icnKarticaArtikla.setEnabled(false);
            }
            // A hidden discount panel also means that insert and update store no discount
            // parameters, and onUpdate does not load them.
            if (!f.izMaloprodaje()) {
                pnlRabati.setVisible(false);	//u maloprodaji se uvek prikazuje
				pnlRabati.setEnabled(false);
			}
		}
		Pzuser usr = PzApplication.getApplication().getSession().getLoggedUser();
		// Users for whom isKorisnik is true need the special permissions FAKTURA_PROMENA_CENE and
		// FAKTURA_PROMENA_RABATA to edit price and discounts. Other users keep both editable.
		if(usr.isKorisnik()) { //zaposleni ako nije administrator
			if(usr.getDozvola("POSEBNA DOZVOLA", "FAKTURA_PROMENA_CENE") == null) {
				dfCena.setEnabled(false);
			}
			if(usr.getDozvola("POSEBNA DOZVOLA", "FAKTURA_PROMENA_RABATA") == null) {
				pnlRabati.setEnabled(false);
			}
		}
        // For a customer not billed in domestic currency (getDomacaValuta() other than 1), except
        // on internal invoices, dfCena becomes the price in currency and dfCenaUValuti the local
        // price. The local field becomes editable and verified, and its indicator is shown instead
        // of dfCena's.
        if (!TipDokumentConfig.get().FAKTURA_INTERNI_RACUN.equals(f.getTip()) && f.getKomitent() != null && f.getKomitent().getDomacaValuta() != 1) { //komitent se fakturise u stranoj valuti
            lblCena.setText("Cena u valuti-" + valuta);
            lblCenaUValuti.setText("Cena artikla");
            indCena.setVisible(false);
            indCenaValuta.setVisible(true);
            dfCenaUValuti.setFocusable(true);
            dfCenaUValuti.setEditable(true);
            dfCenaUValuti.setEnabled(true);
            dfCenaUValuti.setVerifyInput(true);
        }

    }

    /** Postavlja konsignaciju i kolicinu koja se sa nje preuzima
     *
     * @param kons
     * @param kolicina -1 ako se kolicina racuna iz raspolozive kolicine,
     * 					inace se uzima navedena kolicina
     */
    public void setKonsignacijaValues(String kons, double kolicina) {
        tfKonsignacija.setVal(kons);
        // Example with -1: 10 entered and 4 available gives 6. With 0 or less available, the whole
        // 10 is taken from the consignment.
        if (kolicina != -1) {
            dfKolKons.setVal(kolicina);
        } else if (dfRasKolicina.getVal() <= 0) {
            dfKolKons.setVal(dfKolicina.getVal());
        } else {
            dfKolKons.setVal(dfKolicina.getVal() - dfRasKolicina.getVal());
        }

    }

    /**
     * Insert mode: reads the invoice and table from the session and sets the button command to
     * "insert". When the panel is shown and an earlier insert stored discount amounts, they are
     * restored, and the first discount is reset to 0.0 until setRabat or the user changes it.
     * Price formats follow the customer's currency mode.
     */
    protected void onInsert() {
        izmena = false;
        f = (Faktura) getSession().getParameter("faktura");
        table = (PzTable) getSession().getParameter("tabela");
        btnPotvrdi.setActionCommand("insert");
        panelPromet.setEnabled(true);
        tfSifraArtikla.requestFocus();
        if (pnlRabati.isVisible() && getSession().getParameter("faktura.rabat") != null) {
            pnlRabati.setIznosiRabata((HashMap) getSession().getParameter("faktura.rabat"));
            pnlRabati.setValueForRabat((Rabat) pnlRabati.getRabati().get(0), "0.0");//inicijalno prikazuje procenat rabata za 0.0%
        }
        dfCena.setDecimalFormat(getFormatCena());
        dfCenaUValuti.setDecimalFormat(getFormatCena());
    }

    /**
     * Edit mode: fills the form from the table's selected row. The article code is locked, and the
     * quantity too while invoicing. The stock view, note and real-estate flag are reloaded, so the
     * verifiers and the save see the row's current data.
     */
    protected void onUpdate() {
        try {
            izmena = true;
            f = (Faktura) getSession().getParameter("faktura");
            dfCena.setDecimalFormat(getFormatCena());
            dfCenaUValuti.setDecimalFormat(getFormatCena());
            table = (PzTable) getSession().getParameter("tabela");
            btnPotvrdi.setActionCommand("update");
            if (getSession().getParameter("fakturisanje") != null) {
                fakturisanje = true;
            }
            af = (Artikalfaktura) table.getSelectedEntity();
            tfSifraArtikla.setVal(af.getId().getSfrProizvod());
            dfKolicina.setVal(af.getKolicina());
            // For a customer with getDomacaValuta() == 0, the currency price comes from the
            // article's cenaPoeni. When that is 0, it comes from the row's price divided by the
            // rate, so 1172 at 117.2 gives 10.
            if (f.getKomitent() != null && f.getKomitent().getDomacaValuta() == 0) { //komitent u valuti
            	Artikal a = (Artikal) PzEntityManager.find(Artikal.class, af.getId().getSfrProizvod());
                dfCena.setVal(a.getCenaPoeni() !=0 ? a.getCenaPoeni() : af.getCena() / f.getKurs());
                dfCenaUValuti.setVal(af.getCena());
            } else {
                dfCena.setVal(af.getCena());
            }
            if (pnlRabati.isVisible()) { //ako je vidljiv panel za rabate
                PzProdajaUtil.convertAFParametersToPanelRabati(af, pnlRabati);
            }
            tfSifraArtikla.setEnabled(false);
            if (fakturisanje) { //korisnik ne menja kolicinu prilikom fakturisanja
                dfKolicina.setEditable(false);
                dfKolicina.setFocusable(false);
                dfCena.requestFocus();
            } else {
                dfKolicina.requestFocus();
            }
            // A lookup failure is only printed, and stanjeArt stays null; setStanje then reports
            // the null through the handler.
            stanjeArt = null;
            try {
                stanjeArt = (Stanjeartikal) PzEntityManager.find(Stanjeartikal.class, new StanjeartikalPK(tfSifraArtikla.getVal(), f.getRadnajedinica()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            artikalParametar = af.getArtikalfakturaparameter("NAPOMENA");
            if (artikalParametar != null) {
                tfNapomena.setVal(artikalParametar.getValue());
            }
            // artikalParametar now holds NEPOKRETNOST, and the checkbox is set from its stored
            // text.
            artikalParametar = af.getArtikalfakturaparameter("NEPOKRETNOST");
            if (artikalParametar != null) {
                cbNepokretnost.setSelected(Boolean.valueOf(artikalParametar.getValue()));
            }
            setStanje(stanjeArt);
            pnlFields.updateAllFieldsState();
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Fills the Promet panel for article a from its Stanjeartikal data and from the Stanje row of
     * the invoice's unit. A missing Stanje row shows zeros and an empty tariff group, which also
     * skips the quantity verifier's stock check.
     */
    public void setStanje(Stanjeartikal a) {
        try {
            tfRG.setVal(a.getOznRobGr());
            dfPakovanje.setVal(a.getStandPak());
            Stanje s = (Stanje) PzEntityManager.find(Stanje.class, new StanjePK(a.getId().getSfrProizvod(), f.getRadnajedinica()));
            // The tariff group comes from the article's PDV tariff group, and the quantity
            // verifier reads this field.
            tfTG.setVal(s!=null ? s.getArtikal().getTarifnaGrupa("PDV").getOznTarGr() :"");
            dfRasKolicina.setVal(s != null ? s.getRaspolozivaKolicina() : 0.0);
            dfPoslednjaNC.setVal(s != null ? s.getZadNabCena() : 0.0);
            dfProdajnaCena.setVal(s != null ? s.getProdCena() : 0.0);
            dfProsecnaNC.setVal(s != null ? s.getProsNabCena() : Double.valueOf(0.0));
            dfPlanskaCena.setVal(a.getCenaPlanska());
            tfProizvodjac.setVal(a.getProizvodjac() != null ? a.getSfrProizvodjac() : "");
            tfJedMere.setVal(a.getJedMere());
            tfKatBroj.setVal(a.getDobSifra());
            // On insert the price is prefilled. For a foreign-currency customer, dfCena gets the
            // article's cenaPoeni and dfCenaUValuti the selling price; otherwise dfCena gets the
            // selling price. In edit mode the row's own price, set by onUpdate, is kept.
            if (!izmena) {
                if (f.getKomitent() != null && f.getKomitent().getDomacaValuta() == 0) {
                    dfCena.setVal(s != null ? s.getArtikal().getCenaPoeni() : 0.0);
                    dfCenaUValuti.setVal(s != null ? s.getProdCena() : 0.0);
                } else {
                    dfCena.setVal(s != null ? s.getProdCena() : 0.0);
                }
            } else if (f.getTip().equals("FAKTURA") || f.getTip().equals("OTPREMNICA") || f.getTip().equals("PRENOSNICA_SA_KONSIGNACIJE")) {
                dfRasKolicina.setVal(s != null ? s.getRaspolozivaKolicina() + af.getKolicina() : af.getKolicina());
            } else {
                // Other types show the plain free quantity, or the row's quantity when the unit
                // has no Stanje row.
                dfRasKolicina.setVal(s != null ? s.getRaspolozivaKolicina() : af.getKolicina());
            }
            // The border title names the article. The cast requires panelPromet to keep the titled
            // border set in getPanelPromet.
            TitledBorder border = (TitledBorder) panelPromet.getBorder();
            border.setTitle("Promet za: " + a.getNaziv());
            panelPromet.repaint();
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Receives the article chosen for the code field. Only a different article replaces stanjeArt.
     * Before that, its rabat is set from the customer's discount policies held in the runtime
     * store under "RPM_TEKUCI_KOMITENT", scaled by 100 (0.05 becomes 5). Choosing the same article
     * again keeps the existing object and its discount. setStanje then refreshes the panel, and
     * focus moves to the quantity.
     */
    public void setEntity(PzEntity entity, Component component) {
        try {
            if (entity == null) {
                return;
            }
            if(stanjeArt==null || !((Stanjeartikal) entity).getId().equals(stanjeArt.getId())) {
                if(f.getKomitent() != null) { //zbog rabata
                	   RabatnaPolitikaManager rpm = (RabatnaPolitikaManager) PzApplication.getApplication().getSession().getRuntimeStore().get("RPM_TEKUCI_KOMITENT");
                	   if(rpm!= null) {
                		   BigDecimal rabat = RabatnaPolitikaManager.calculateRabat(rpm.getRabatnePolitike((Stanjeartikal) entity, f.getKomitent()));
                		   ((Stanjeartikal) entity).setRabat(rabat.multiply(new BigDecimal(100)));
                	   }
                }
                stanjeArt = (Stanjeartikal) entity; //pri svakoj promeni artikla da se promeni i Stanjeartikal 
            }
            tfSifraArtikla.setVal(stanjeArt.getId().getSfrProizvod());
            setStanje(stanjeArt);
            dfKolicina.requestFocus();
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Add mode and edit mode headers differ only in title and icon.
     */
    protected void setHeaderOnInsert() {
        setHeaderTitle("Dodavanje stavke");
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_new.png")));
    }

    protected void setHeaderOnUpdate() {
        setHeaderTitle("Izmena stavke");
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_edit.png")));
    }

    /**
     * Instance for a GUI builder, made through the Boolean constructor, whose body is empty and
     * which calls only the implicit no-argument superclass constructor.
     */
    public static Object getGUIBuilderInstance() {
        return new UnosPodataka(Boolean.FALSE);
    }
    public UnosPodataka(Boolean initGUI) {

    }
    /**
     * Lazily builds the read-only Promet panel, with labels in column 0 and values in column 1.
     * Rows: 0 available quantity, 1 selling price, 2 average purchase price, 3 planned price, 4
     * last purchase price, 5 tariff group, 6 goods group, 7 manufacturer, 8 unit of measure, 9
     * packing, 10 catalogue number. initGUI calls it and setStanje fills it.
     */
    private PzPanel getPanelPromet() {
        if (panelPromet == null) {
            panelPromet = new PzPanel();
            panelPromet.setBorder(BorderFactory.createTitledBorder(null, "Promet", TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION, new Font("Segoe UI", Font.BOLD, 12), new Color(0, 0, 165)));
            panelPromet.setOpaque(false);
            GridBagLayout jPanelPrometLayout = new GridBagLayout();
            // Eleven row entries, one for each of rows 0 to 10.
            jPanelPrometLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
            jPanelPrometLayout.rowHeights = new int[]{25, 25, 25, 25, 25, 25, 25, 25, 25, 25, 20};
            jPanelPrometLayout.columnWeights = new double[]{0.0, 0.0};
            jPanelPrometLayout.columnWidths = new int[]{135, 105};
            panelPromet.setLayout(jPanelPrometLayout);
            // Neither the panel nor its value fields take focus, so tabbing skips them.
            panelPromet.setFocusable(false);
            panelPromet.add(getJLabel1(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
            panelPromet.add(getJLabel2(), new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
            panelPromet.add(getJLabel3(), new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
            panelPromet.add(getJLabel4(), new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
            panelPromet.add(new JLabel("Kat. broj"), new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,5,0,5), 0, 0));
            panelPromet.add(getJLabel5(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
            panelPromet.add(getJLabel6(), new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
            panelPromet.add(getJLabel7(), new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
            panelPromet.add(getJLabel8(), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
            panelPromet.add(getJLabel9(), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
            panelPromet.add(getJLabel10(), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
            panelPromet.add(getDfProdajnaCena(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 5), 0, 0));
            panelPromet.add(getDfProsecnaNC(), new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 5), 0, 0));
            panelPromet.add(getDfPlanskaCena(), new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 5), 0, 0));
            panelPromet.add(getDfPoslednjaNC(), new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 5), 0, 0));
            panelPromet.add(getDfRasKolicina(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 5), 0, 0));
            panelPromet.add(getDfPakovanje(), new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 5), 0, 0));
            panelPromet.add(getTfKatBroj(), new GridBagConstraints(1, 10, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 5), 0, 0));
            panelPromet.add(getTfTG(), new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 5), 0, 0));
            panelPromet.add(getTfRG(), new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 5), 0, 0));
            panelPromet.add(getTfProizvodjac(), new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 5), 0, 0));
            panelPromet.add(getTfJedMere(), new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 5), 0, 0));
        }
        return panelPromet;
    }

    /**
     * Each label getter creates its label once and returns the same instance afterwards;
     * getPanelPromet places them.
     */
    private JLabel getJLabel1() {
        if (jLabel1 == null) {
            jLabel1 = new JLabel();
            jLabel1.setText("Raspoloživa količina");
        }
        return jLabel1;
    }

    private JLabel getJLabel2() {
        if (jLabel2 == null) {
            jLabel2 = new JLabel();
            jLabel2.setText("Proizvođač");
        }
        return jLabel2;
    }

    private JLabel getJLabel3() {
        if (jLabel3 == null) {
            jLabel3 = new JLabel();
            jLabel3.setText("Jedinica mere");
        }
        return jLabel3;
    }

    private JLabel getJLabel4() {
        if (jLabel4 == null) {
            jLabel4 = new JLabel();
            jLabel4.setText("Pakovanje");
        }
        return jLabel4;
    }

    private JLabel getJLabel5() {
        if (jLabel5 == null) {
            jLabel5 = new JLabel();
            jLabel5.setText("Prodajna cena");
        }
        return jLabel5;
    }

    private JLabel getJLabel6() {
        if (jLabel6 == null) {
            jLabel6 = new JLabel();
            jLabel6.setText("Tarifna grupa");
        }
        return jLabel6;
    }

    private JLabel getJLabel7() {
        if (jLabel7 == null) {
            jLabel7 = new JLabel();
            jLabel7.setText("Robna grupa");
        }
        return jLabel7;
    }

    private JLabel getJLabel8() {
        if (jLabel8 == null) {
            jLabel8 = new JLabel();
            jLabel8.setText("Prosečna nabavna cena");
        }
        return jLabel8;
    }

    private JLabel getJLabel9() {
        if (jLabel9 == null) {
            jLabel9 = new JLabel();
            jLabel9.setText("Planska cena");
        }
        return jLabel9;
    }

    private JLabel getJLabel10() {
        if (jLabel10 == null) {
            jLabel10 = new JLabel();
            jLabel10.setText("Poslednja nabavna cena");
            jLabel10.setName("jLabel10");
        }
        return jLabel10;
    }

    /**
     * Each value getter builds its Promet field once with a shared font and size. None of them is
     * focusable, and setStanje writes their values.
     */
    private PzDoubleField getDfProdajnaCena() {
        if (dfProdajnaCena == null) {
            dfProdajnaCena = new PzDoubleField();
            dfProdajnaCena.setFont(new java.awt.Font("Tahoma", 0, 14));
            dfProdajnaCena.setPreferredSize(new java.awt.Dimension(60, 24));
            dfProdajnaCena.setSize(60, 24);
            dfProdajnaCena.setFocusable(false);
        }
        return dfProdajnaCena;
    }

    private PzDoubleField getDfProsecnaNC() {
        if (dfProsecnaNC == null) {
            dfProsecnaNC = new PzDoubleField();
            dfProsecnaNC.setFont(new java.awt.Font("Tahoma", 0, 14));
            dfProsecnaNC.setPreferredSize(new java.awt.Dimension(60, 24));
            dfProsecnaNC.setSize(60, 24);
            dfProsecnaNC.setFocusable(false);
            // Only the average purchase price gets its own decimal format and limit.
            dfProsecnaNC.setDecimalFormat(PzFormatFactory.getPrncFormat());
            dfProsecnaNC.setLimit(15, 4);
        }
        return dfProsecnaNC;
    }

    private PzDoubleField getDfPlanskaCena() {
        if (dfPlanskaCena == null) {
            dfPlanskaCena = new PzDoubleField();
            dfPlanskaCena.setFont(new java.awt.Font("Tahoma", 0, 14));
            dfPlanskaCena.setPreferredSize(new java.awt.Dimension(60, 24));
            dfPlanskaCena.setSize(60, 24);
            dfPlanskaCena.setFocusable(false);
        }
        return dfPlanskaCena;
    }

    private PzDoubleField getDfPoslednjaNC() {
        if (dfPoslednjaNC == null) {
            dfPoslednjaNC = new PzDoubleField();
            dfPoslednjaNC.setFont(new java.awt.Font("Tahoma", 0, 14));
            dfPoslednjaNC.setPreferredSize(new java.awt.Dimension(60, 24));
            dfPoslednjaNC.setSize(60, 24);
            dfPoslednjaNC.setFocusable(false);
        }
        return dfPoslednjaNC;
    }

    private PzDoubleField getDfRasKolicina() {
        if (dfRasKolicina == null) {
            dfRasKolicina = new PzDoubleField();
            dfRasKolicina.setFont(new java.awt.Font("Tahoma", 0, 14));
            dfRasKolicina.setPreferredSize(new java.awt.Dimension(60, 24));
            dfRasKolicina.setSize(60, 24);
            dfRasKolicina.setFocusable(false);
        }
        return dfRasKolicina;
    }

    private PzDoubleField getDfPakovanje() {
        if (dfPakovanje == null) {
            dfPakovanje = new PzDoubleField();
            dfPakovanje.setFont(new java.awt.Font("Tahoma", 0, 14));
            dfPakovanje.setPreferredSize(new java.awt.Dimension(60, 24));
            dfPakovanje.setSize(60, 24);
            dfPakovanje.setFocusable(false);
        }
        return dfPakovanje;
    }

    private PzTextField getTfKatBroj() {
        if (tfKatBroj == null) {
            tfKatBroj = new PzTextField();
            tfKatBroj.setFont(new java.awt.Font("Tahoma", 0, 14));
            tfKatBroj.setPreferredSize(new java.awt.Dimension(60, 24));
            tfKatBroj.setSize(60, 24);
            tfKatBroj.setFocusable(false);
        }
        return tfKatBroj;
    }
    
    private PzTextField getTfTG() {
        if (tfTG == null) {
            tfTG = new PzTextField();
            tfTG.setFont(new java.awt.Font("Tahoma", 0, 14));
            tfTG.setPreferredSize(new java.awt.Dimension(60, 24));
            tfTG.setSize(60, 24);
            tfTG.setFocusable(false);
        }
        return tfTG;
    }

    private PzTextField getTfRG() {
        if (tfRG == null) {
            tfRG = new PzTextField();
            tfRG.setFont(new java.awt.Font("Tahoma", 0, 14));
            tfRG.setPreferredSize(new java.awt.Dimension(60, 24));
            tfRG.setSize(60, 24);
            tfRG.setFocusable(false);
        }
        return tfRG;
    }

    private PzTextField getTfProizvodjac() {
        if (tfProizvodjac == null) {
            tfProizvodjac = new PzTextField();
            tfProizvodjac.setFont(new java.awt.Font("Tahoma", 0, 14));
            tfProizvodjac.setPreferredSize(new java.awt.Dimension(60, 24));
            tfProizvodjac.setSize(60, 24);
            tfProizvodjac.setFocusable(false);
        }
        return tfProizvodjac;
    }

    private PzTextField getTfJedMere() {
        if (tfJedMere == null) {
            tfJedMere = new PzTextField();
            tfJedMere.setFont(new java.awt.Font("Tahoma", 0, 14));
            tfJedMere.setPreferredSize(new java.awt.Dimension(60, 24));
            tfJedMere.setSize(60, 24);
            tfJedMere.setFocusable(false);
        }
        return tfJedMere;
    }

    /**
     * Writes the price that the item saves as cena: dfCenaUValuti for a customer with
     * getDomacaValuta() == 0, and dfCena otherwise.
     */
    public void setCena(double cena) {
        if (f.getKomitent() != null && f.getKomitent().getDomacaValuta() == 0) {
            dfCenaUValuti.setVal(cena);
        } else {
            dfCena.setVal(cena);
        }
    }

    /**
     * Writes the price in currency into the other field: dfCena for a foreign-currency customer,
     * otherwise dfCenaUValuti.
     */
    public void setCenaUValuti(double cena) {
        if (f.getKomitent() != null && f.getKomitent().getDomacaValuta() == 0) {
            dfCena.setVal(cena);
        } else {
            dfCenaUValuti.setVal(cena);
        }
    }

    /**
     * Both price fields share one format: the currency selling-price format for a customer with
     * getDomacaValuta() == 0, and the domestic one otherwise. It reads f, so it is called from
     * onInsert and onUpdate after f is set.
     */
    private DecimalFormat getFormatCena() {
        if (f.getKomitent() != null && f.getKomitent().getDomacaValuta() == 0) {
            return PzFormatFactory.getProdCenaValutaFormat();
        } else {
            return PzFormatFactory.getProdCenaFormat();
        }
    }
}
