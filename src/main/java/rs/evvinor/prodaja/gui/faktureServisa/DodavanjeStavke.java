/*
 * Dialog that adds a line to a service invoice (Fakturaservisa), or edits one, either as a service
 * (Uslugafaktura) or as an article (Artikalfaktura). onInsert or onUpdate reads the invoice, the
 * target PzTable and the service-or-article flag from session parameters, and setEntity fills the
 * fields once a code is chosen. actionPerformed then writes the line through a fresh EntityManager
 * transaction, refreshes the table and recalculates the parent dialog's totals. For articles, the
 * entered quantity is checked against the available stock both in the quantity field's verifier
 * and again on confirm. When the unit forbids negative quantities ("ZABRANJEN") the check blocks;
 * otherwise the user may confirm and go on.
 */
package rs.evvinor.prodaja.gui.faktureServisa;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Fakturaservisa;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.db.entity.Usluga;
import rs.evvinor.db.entity.Uslugafaktura;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureServisa;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.sifarnici.gui.PzDialogUsluge;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class DodavanjeStavke extends PzDialogInsert {

    private static final long serialVersionUID = 6904853266163679799L;

    /**
     * Centre panel holding the labels, input fields and OK button in a five-row, three-column
     * GridBagLayout.
     */
    private PzPanel panel;
    private PzTextField nazivStavke;
    private PzButton btnOk;
    private PzDoubleField dfCena;
    private PzDoubleField dfKolicina;
    private PzTextField tfSifra;
    private JLabel jLabel3;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private PzPanelHeader header;
    /**
     * Invoice being edited, taken from the "faktura" session parameter; new lines are attached to
     * it, and its unit (getRadnajedinica) selects which stock rows apply.
     */
    private Fakturaservisa f;
    /**
     * Table of invoice lines owned by the parent dialog; this dialog inserts into it, updates its
     * selected row and refreshes it.
     */
    private PzTable table;
    /**
     * True for service lines and false for article lines, set from the "usluge" session parameter;
     * it picks the branch in nearly every method.
     */
    private boolean usluge;
    private Usluga usluga;
    /**
     * Stock row of the chosen article, from setEntity on insert or looked up in onUpdate; it
     * supplies available quantity, supplier code and weight.
     */
    private Stanjeartikal stanjeArt;
    private PzPanel panelMain;
    private PzDoubleField dfRaspolozivaKolicina;
    private Artikalfaktura af;
    private Uslugafaktura uf;
    /**
     * Owner for error messages; it holds this dialog itself.
     */
    private PzDialog parentDialog;

    public DodavanjeStavke(PzDialog dialog) {
        super(dialog);
        // For articles, f must already be set at this point, otherwise getRadnajedinica throws a
        // NullPointerException.
        parentDialog = this;
        if (!usluge) {
            // Gives the code field the invoice's unit and a stock checker, so article codes are
            // resolved against that unit's stock.
            tfSifra.setParamToPass(f.getRadnajedinica());
            tfSifra.setEntityChecker(new PzStanjeartikalChecker(tfSifra, f.getRadnajedinica()));
        }
        paintPanel();
    }

    /**
     * Uses the session's "gradient" parameter when present and falls back to
     * PzGradient.DEFAULT_GRADIENT, so a missing setting still paints a background.
     */
    private void paintPanel() {
        panelMain.setPaintGradient(true);
        if (getSession().getParameter("gradient") != null) {
            panelMain.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            panelMain.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    /**
     * Metod za inicijalizaciju GUI-a koji dinamicki pravi potrebne komponente i podesava njihove parametre
     */
    @Override
    protected void initGUI() {
        panelMain = new PzPanel();
        BorderLayout jPanel1Layout = new BorderLayout();
        panelMain.setLayout(jPanel1Layout);
        getContentPane().add(panelMain, BorderLayout.NORTH);
        panelMain.setPreferredSize(new java.awt.Dimension(454, 227));
        panelMain.setOpaque(false);
        {
            header = new PzPanelHeader();
            panelMain.add(header, BorderLayout.NORTH);
            header.setIcon(getHeaderIcon());
            header.setTitle(getHeaderTitle());
            header.setOpaque(false);
        }
        {
            panel = new PzPanel();
            panelMain.add(panel, BorderLayout.CENTER);
            GridBagLayout panelLayout = new GridBagLayout();
            panelLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
            panelLayout.rowHeights = new int[]{25, 25, 25, 25, 40};
            panelLayout.columnWeights = new double[]{0.0, 0.0, 0.1};
            panelLayout.columnWidths = new int[]{90, 100, 20};
            panel.setLayout(panelLayout);
            panel.setOpaque(false);
            {
                jLabel1 = new JLabel();
                panel.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
                jLabel1.setName("jLabel1");
            }
            {
                jLabel2 = new JLabel();
                panel.add(jLabel2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
                jLabel2.setName("jLabel2");
            }
            {
                jLabel3 = new JLabel();
                panel.add(jLabel3, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
                jLabel3.setName("jLabel3");
            }
            {
                // Row 0 is the code entry. Its text is upper-cased, and its lookup target is set
                // later in onInsert or onUpdate.
                tfSifra = new PzTextField();
                panel.add(tfSifra, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                tfSifra.setPreferredSize(new java.awt.Dimension(60, 24));
                tfSifra.setSize(60, 24);
                tfSifra.setName("tfSifraArtikla");
                tfSifra.setToUpperCase(true);
            }
            {
                dfKolicina = new PzDoubleField();
                panel.add(dfKolicina, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                dfKolicina.setPreferredSize(new java.awt.Dimension(60, 24));
                dfKolicina.setName("dfKolicina");
                dfKolicina.setSize(60, 24);
                dfKolicina.setLimit(5, 3);
                // Blocks focus from leaving the quantity field on an invalid value. Zero or
                // negative is always rejected, and services accept any positive value. For
                // articles, a value above the displayed available quantity is rejected outright
                // when the unit forbids negative stock. Otherwise a yes/no dialog appears, and any
                // answer other than the first option (index 0) rejects the value. Example:
                // available 3, entered 5, unit not "ZABRANJEN", user picks the first option, so
                // the value is accepted.
                dfKolicina.setInputVerifier(new InputVerifier() {

                    @Override
                    public boolean verify(JComponent jc) {
                        if (dfKolicina.getVal() <= 0) {
                            return false;
                        }
                        if (usluge) {
                            return true;
                        }
                        if (dfKolicina.getVal() > dfRaspolozivaKolicina.getVal()) {
                            if (f.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")) {
                                PzSwingUtility.showErrorMessage(parentDialog, "Nema dovoljno raspoložive količine. Dalje rad nije moguć!");
                                return false;
                            }
                            int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null),
                                    "Nema dovoljno raspoložive količine! Nastavak rada?",
                                    "Pitanje", null, false);
                            if (rez != 0) {
                                dfKolicina.requestFocusInWindow();
                                return false;
                            }
                        }
                        return true;
                    }
                });
            }
            {
                dfCena = new PzDoubleField();
                panel.add(dfCena, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                dfCena.setPreferredSize(new java.awt.Dimension(60, 24));
                dfCena.setName("dfCena");
                dfCena.setSize(60, 24);
                dfCena.setLimit(7, 2);
            }
            {
                // Read-only name spanning columns 1–2 of row 1; it is filled only by setEntity or
                // onUpdate.
                nazivStavke = new PzTextField();
                panel.add(nazivStavke, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 5), 0, 0));
                nazivStavke.setName("nazivStavke");
                nazivStavke.setEditable(false);
                nazivStavke.setFocusable(false);
            }
            {
                // Read-only available quantity beside the quantity field; the large right inset
                // keeps it narrow. Both the verifier and the update path compare against its
                // value.
                dfRaspolozivaKolicina = new PzDoubleField();
                panel.add(dfRaspolozivaKolicina, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 1, 200), 0, 0));
                dfRaspolozivaKolicina.setPreferredSize(new java.awt.Dimension(70, 24));
                dfRaspolozivaKolicina.setName("dfRaspolozivaKolicina");
                dfRaspolozivaKolicina.setEditable(false);
                dfRaspolozivaKolicina.setFocusable(false);
            }
            {
                btnOk = new PzButton();
                panel.add(btnOk, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                btnOk.setName("btnOk");
                btnOk.setPreferredSize(new java.awt.Dimension(80, 30));
                btnOk.addActionListener(this);
                btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
            }
        }

        // pack lays out the components first, and then a fixed size of 460x255 overrides the
        // packed size.
        pack();
        this.setSize(460, 255);
        this.setResizable(false);

        Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(
                getContentPane());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each click opens its own EntityManager and transaction. Every exit path either commits,
        // or reaches the finally block, which rolls back a still-active transaction and closes the
        // manager. Early returns after a cancelled dialog therefore discard anything already
        // persisted, including a newly created Stanje row.
        EntityManager em = PzEntityManager.getEm();
        em.getTransaction().begin();
        try {
            String actionCommand = e.getActionCommand();
            if (actionCommand.equals("insert")) {

                if (usluge) {
                    // Looks for an existing line with the same code on the invoice. A duplicate is
                    // allowed only if the user picks the first option, and any other answer
                    // returns focus to the code field.
                    uf = f.getUsluga(tfSifra.getVal());
                    if (uf != null) {
                        int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null),
                                "Usluga već postoji na dokumentu! Da li želite da je dodate kao novu stavku?",
                                "Informacija", null, false);
                        if (rez != 0) {
                            tfSifra.requestFocus();
                            return;
                        }
                    }
                    // usluga comes from setEntity, so a service must have been chosen through the
                    // lookup before confirming.
                    uf = new Uslugafaktura();
                    uf.init(usluga, f);
                    uf.setSfrProizvod(usluga.getSfrProizvod());
                    uf.setCena(dfCena.getVal());
                    uf.setKolicina(dfKolicina.getVal());
                    // The collection can be null on an invoice with no service lines yet. Creating
                    // a Vector lets the add succeed.
                    if (f.getUslugafakturas() == null) { //ensure not null
                        f.setUslugafakturas(new Vector<Uslugafaktura>());
                    }
                    f.getUslugafakturas().add(uf);
                    // The line is saved by merging the whole invoice, and the table is refreshed
                    // afterwards instead of going through table.insert.
                    em.merge(f);
                    em.getTransaction().commit();
                    table.refreshData();

                } else {
                    af = f.getArtikal(tfSifra.getVal());
                    if (af != null) {
                        int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null),
                                "Artikal već postoji na dokumentu! Da li želite da ga dodate kao novu stavku?",
                                "Informacija", null, false);
                        if (rez != 0) {
                            tfSifra.requestFocus();
                            return;
                        }
                    }
                    af = new Artikalfaktura();
                    // The Artikal is found by the typed code and tied to the invoice by init.
                    // stanjeArt must already be set by setEntity, because the supplier code and
                    // available quantity are read from it.
                    af.init((Artikal) em.find(Artikal.class, tfSifra.getVal()), f);
                    af.setCena(dfCena.getVal());

                    af.setKolicina(dfKolicina.getVal());
                    af.setDobSifra(stanjeArt.getDobSifra());
                    // Looks up the price/stock record keyed by article code and the invoice's
                    // unit. When it is missing, a new one is persisted with the entered price as
                    // its selling price, so the cost fields below have a row to read from.
                    Stanje s = (Stanje) em.find(Stanje.class, new StanjePK(af.getSifra(), f.getRadnajedinica()));
                    if (s == null) {
                        // no stanje record for this article yet, create one with the entered price
                        s = new Stanje();
                        StanjePK sPK = new StanjePK(af.getId().getSfrProizvod(), f.getRadnajedinica());
                        s.setId(sPK);
                        s.setProdCena(af.getCena());
                        em.persist(s);
                    }
                    // Repeats the verifier's stock rule on confirm, but against stanjeArt's
                    // available quantity. Returning here leaves the transaction active, so the
                    // finally block rolls it back.
                    if (af.getKolicina() > stanjeArt.getRaspKolicina()) {
                        if (f.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")) {
                            PzSwingUtility.showErrorMessage(parentDialog, "Nema dovoljno raspoložive količine. Dalje rad nije moguć!");
                            this.dfKolicina.requestFocusInWindow();
                            return;
                        }
                        int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null),
                                "Nema dovoljno raspoložive količine! Nastavak rada?",
                                "Pitanje", null, false);
                        if (rez != 0) {
                            this.dfKolicina.requestFocusInWindow();
                            return;
                        }
                    }
                    // Cost prices are copied from the Stanje row: average purchase price into
                    // prosNabCena and last purchase price into nabCena. For a freshly created
                    // Stanje these are whatever a new entity holds.
                    af.setProsNabCena(s.getProsNabCena());
                    af.setProdCena(dfCena.getBigDecimal());
                    af.setTezina(stanjeArt.getTezina() != 0 ? stanjeArt.getTezina() : 0);
                    af.setDobSifra(stanjeArt.getDobSifra());
                    af.setNabCena(s.getZadNabCena());
                    // The row goes into the table within the open transaction, then the database
                    // commit happens, and only after that does the table confirm the insert. If
                    // the commit throws, commitInsert is never reached.
                    table.insert(af, em);
                    em.getTransaction().commit();
                    table.commitInsert();
                }
            } else { // Update case
                // Only price and quantity change on update; the code field is disabled in
                // onUpdate, so the line's item stays the same.
                if (usluge) {
                    uf.setCena(dfCena.getVal());
                    uf.setKolicina(dfKolicina.getVal());
                    table.updateSelectedEntity(uf, em);
                    em.getTransaction().commit();
                    table.commitUpdate();
                } else {

                    // Compares against the displayed available quantity that onUpdate filled. When
                    // no stock row exists, that value equals the line's current quantity, so an
                    // unchanged quantity passes. Example: current 4, entered 5, no stock row, so 5
                    // > 4 and the warning appears.
                    if (dfKolicina.getVal() > dfRaspolozivaKolicina.getVal()) {
                        if (f.getRadnajedinica().getMinusKolicine().equals("ZABRANJEN")) {
                            PzSwingUtility.showErrorMessage(parentDialog, "Nema dovoljno raspoložive količine. Dalje rad nije moguć!");
                            this.dfKolicina.requestFocusInWindow();
                            return;
                        }
                        int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null),
                                "Nema dovoljno raspoložive količine! Nastavak rada?",
                                "Pitanje", null, false);
                        if (rez != 0) {
                            this.dfKolicina.requestFocusInWindow();
                            return;
                        }
                    }
                    af.setCena(dfCena.getVal());

                    af.setKolicina(dfKolicina.getVal());
                    table.updateSelectedEntity(af, em);
                    em.getTransaction().commit();
                    table.commitUpdate();
                }

            }
            ((PzDialogIzradaFaktureServisa) getParent()).setSumarneVrednosti();
            dispose();
        } catch (Exception ex) {
            // Rolls back before reporting, so the error handler runs with no open transaction.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, ex);
        } finally {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }
    }

    @Override
    protected void onInsert() {
        // "usluge" equal to "0" selects articles and any other value selects services. A missing
        // parameter makes toString throw.
        f = (Fakturaservisa) getSession().getParameter("faktura");
        table = (PzTable) getSession().getParameter("tabela");
        btnOk.setActionCommand("insert");
        if (getSession().getParameter("usluge").toString().equals("0")) {
            usluge = false;
        } else {
            usluge = true;
        }
        if (usluge) {
            // Services are looked up as Usluga through PzDialogUsluge, and articles as
            // Stanjeartikal through PzArtikliBrowser, so setEntity receives the matching type.
            tfSifra.setFKField(Usluga.class, PzDialogUsluge.class, true, null);
            header.setTitle("Dodavanje usluge");
        } else {
            tfSifra.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
            header.setTitle("Dodavanje artikla");
        }
    }

    @Override
    protected void onUpdate() {
        f = (Fakturaservisa) getSession().getParameter("faktura");
        table = (PzTable) getSession().getParameter("tabela");
        btnOk.setActionCommand("update");
        if (getSession().getParameter("usluge").toString().equals("0")) {
            usluge = false;
        } else {
            usluge = true;
        }
        if (usluge) {
            tfSifra.setFKField(Usluga.class, PzDialogUsluge.class, true, null);
            header.setTitle("Izmena podataka o uslugama");
            // The line to edit is the table's current selection, cast by the mode flag. A
            // selection of the other kind throws ClassCastException.
            uf = (Uslugafaktura) table.getSelectedEntity();

            tfSifra.setVal(uf.getUsluga().getSfrProizvod());
            nazivStavke.setVal(uf.getNaziv());
            dfKolicina.setVal(uf.getKolicina());
            dfCena.setVal(uf.getCena());
        } else {
            tfSifra.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
            header.setTitle("Izmena podataka o robi");
            af = (Artikalfaktura) table.getSelectedEntity();
            tfSifra.setVal(af.getId().getSfrProizvod());
            nazivStavke.setVal(af.getNaziv());
            dfKolicina.setVal(af.getKolicina());
            dfCena.setVal(af.getCena());
            // Cleared first, so a failed lookup leaves stanjeArt null instead of holding a row
            // from an earlier choice.
            stanjeArt = null;
            try {
                // A lookup failure is only printed, and the available-quantity field then keeps
                // whatever value it held before.
                stanjeArt = (Stanjeartikal) PzEntityManager.find(Stanjeartikal.class,
                        new StanjeartikalPK(tfSifra.getVal(), f.getRadnajedinica()));
                dfRaspolozivaKolicina.setVal(stanjeArt != null ? stanjeArt.getRaspKolicina() : af.getKolicina());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The code is locked on update, so only quantity and price can be edited.
        tfSifra.setEnabled(false);
    }

    @Override
    public void setEntity(PzEntity entity, Component component) {
        // A Usluga or Stanjeartikal fills code, price and name and sets quantity to 1 with focus
        // on it; any other entity type changes nothing.
        if (entity != null) {
            if (entity instanceof Usluga) {
                usluga = (Usluga) entity;
                tfSifra.setVal(usluga.getSfrProizvod());
                dfCena.setVal(usluga.getCena());
                nazivStavke.setVal(usluga.getNaziv());
                dfKolicina.setVal(1);
                dfKolicina.requestFocus();
            } else if (entity instanceof Stanjeartikal) {//for articles we use entity Stanjeartikal, because it
                //provides the available quantity for warnings and confirmations

                stanjeArt = (Stanjeartikal) entity;
                tfSifra.setVal(stanjeArt.getId().getSfrProizvod());
                dfCena.setVal(stanjeArt.getProdCena());
                nazivStavke.setVal(stanjeArt.getNaziv());
                dfKolicina.setVal(1);
                dfKolicina.requestFocus();
                dfRaspolozivaKolicina.setVal(stanjeArt.getRaspKolicina());
            }
        } else {
            // A null entity clears the visible inputs, but leaves usluga, stanjeArt and the
            // available-quantity field as they were.
            tfSifra.setVal("");
            nazivStavke.setVal("");
            dfKolicina.setVal(0);
            dfCena.setVal(0);
        }
    }

    /**
     * Ovaj metod postavlja ikonicu u naslovu dijaloga kada se radi o operaciji
     * unosa novog entiteta
     */
    @Override
    protected void setHeaderOnInsert() {
        // Loaded from the classpath through the class loader; a missing resource yields a null URL
        // here.
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/row_new.png")));
    }

    /**
     * Ovaj metod postavlja ikonicu u naslovu dijaloga kada se radi o operaciji
     * izmene postojećeg entiteta
     */
    @Override
    protected void setHeaderOnUpdate() {
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/row_edit.png")));
    }

    /**
     * Vraca instancu dijaloga bez inicijalizacije GUI-a, za alate za
     * graficko kreiranje GUI-a
     */
    public static Object getGUIBuilderInstance() {
        // Uses the Boolean constructor, which only calls the superclass no-argument constructor
        // and so skips the invoice-dependent setup in the main constructor.
        return new DodavanjeStavke(false);
    }

    public DodavanjeStavke(Boolean initGUI) {
    }
}
