/*
 * Shows a dialog for closing a customer invoice with that customer's advance payments. The
 * constructor reads the invoice and customer from the session, and populateGUI fills in the
 * invoice totals and VAT rows. It then lists one proposed closing per advance that still has an
 * amount left, with the per-tariff taxes that remain on it. Checking or unchecking a row goes
 * through the edit dialog and sumirajPredlogZatvaranja, which recompute the closing totals, the
 * merged VAT and the amount left to pay. Confirming checks the total against the invoice amount,
 * then snimiUplate hands the non-zero closings back through the session and sets the invoice's
 * paid amount, without any database call of its own.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Taksafaktura;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.event.PzTableCheckboxListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzSwingUtility;

public class ZatvoriFakturuKupcaAvansom extends PzDialog {

    /**
     * Set from the "dokument" session parameter only when that parameter is a Faktura;
     * populateGUI, getPreostaliAvansi and snimiUplate all read it.
     */
    private Faktura faktura;
    private JScrollPane jScrollPane1;
    private PzButton btnPotvrdi;
    private PzDoubleField dfUkupno;
    private PzDoubleField dfIznosFakture;
    private JLabel lblIznosFakture;
    private JPanel pnlFaktura;
    private JLabel lblUkupnoZatvaranje;
    private JPanel pnlSummary;
    private PzTable tblZatvaranje;
    private JPanel content;
    /**
     * Customer whose advances are offered; its sfrKomitent is part of the query filter in
     * getPreostaliAvansi, and it is set on every proposed closing.
     */
    private Komitent komitent;
    private Date datum;
    private JLabel lblElementiZatvaranja;
    private JLabel lblDostupniAvansi;
    private PzDoubleField dfPreostaloZaPlacanje;
    private JLabel lblPreostaloZaPlacanje;
    private PzDoubleField dfOsnovicaPoFakturi;
    private JLabel lblOsnovicaPoFakturi;
    private PzDoubleField dfOsnovicaNaZatvaranje;
    private JLabel lblOsnovicaNaZatvaranje;
    private JScrollPane jScrollPane3;
    private PzTablePorez tblZatvaranjePDV;
    private JScrollPane jScrollPane2;
    private PzTablePorez tblFakturaPDV;
    private PzDoubleField dfPdvNaZatvaranje;
    private JLabel lblPdvNaZatvaranje;
    private PzDoubleField dfPdvPoFakturi;
    private JLabel lblPdvPoFakturi;
    private BigDecimal dugPoFakturi;

    /**
     * Uses the JFrame constructor, which only builds the layout, so the session is not read and
     * the tables and fields stay empty.
     */
    public static void main(String args[]) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JFrame frame = new JFrame();
                ZatvoriFakturuKupcaAvansom inst = new ZatvoriFakturuKupcaAvansom(frame);
                inst.setVisible(true);
            }
        });
    }

    public ZatvoriFakturuKupcaAvansom(JFrame parent) {
        super(parent);
        initGUI();
    }

    /**
     * Session values must be read before initGUI and populateGUI, because populateGUI reads
     * faktura and komitent and writes into the fields that initGUI creates.
     */
    public ZatvoriFakturuKupcaAvansom(PzDialog parent) {
        super(parent);
        setTitle("Zatvaranje fakture avansom");
        if (getSession().getParameter("dokument") instanceof Faktura) {
            faktura = (Faktura) getSession().getParameter("dokument");
        }
        komitent = (Komitent) getSession().getParameter("komitent");
        datum = (Date) getSession().getParameter("datumDokumenta");
        dugPoFakturi = (BigDecimal) getSession().getParameter("dugPoFakturi");
        initGUI();
        populateGUI();
    }

    private void initGUI() {
        try {
            content = new JPanel();
            GridBagLayout contentLayout = new GridBagLayout();
            contentLayout.columnWidths = new int[]{7};
            // Seven rows from top to bottom: invoice panel, invoice VAT table, advances label,
            // advances table, closing label, closing VAT table and summary panel; only the
            // advances table row has a weight, so it takes any extra height.
            contentLayout.rowHeights = new int[]{20, 95, 20, 7, 20, 95, 20};
            contentLayout.columnWeights = new double[]{0.1};
            contentLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1, 0.0, 0.0, 0.0};
            getContentPane().add(content, BorderLayout.CENTER);
            content.setLayout(contentLayout);
            content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            {
                jScrollPane1 = new JScrollPane();
                content.add(jScrollPane1, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                {
                    tblZatvaranje = new PzTable();
                    jScrollPane1.setViewportView(tblZatvaranje);
                    // Each row is an Uplata closing built by getPreostaliAvansi; the second column
                    // shows ostatak minus stornoIznos, so an ostatak of 1000 with a storno of 200
                    // shows 800, and the fourth shows the amount this closing takes from the
                    // advance.
                    tblZatvaranje.setFilter(new PzEntityFilter() {

                        public Object[] getValues(PzEntity entity) {
                            Uplata dok = (Uplata) entity;
                            return new Object[]{
                                        dok.getOznDokumentaUpl(),
                                        dok.getOstatak().subtract(dok.getStornoIznos()),
                                        dok.getDatum(),
                                        dok.getIznos()
                                    };
                        }

                        public String[] getColumnNames() {
                            return new String[]{"Broj av. racuna", "Preostali iznos", "Datum av. racuna", "Iznos zatvaranja"};
                        }
                    });
                    tblZatvaranje.setSortable(false);
                    tblZatvaranje.getTableHeader().setFocusable(false);
                    // Checked rows in column 0 are what getCheckedEntities returns, and every
                    // total and the saved list are built from them.
                    tblZatvaranje.setCheckboxColumn(0);
                    tblZatvaranje.addCheckboxListener(new PzTableCheckboxListener() {

                        // Checking a row opens the edit dialog through the "zatvaranje" session
                        // key. The row and the totals are updated only if the key still holds an
                        // Uplata afterwards. If it holds null, the checkbox stays checked with a
                        // zero amount.
                        public void valueChanged(int rowIndex, PzEntity entity, boolean checked) {
                            Uplata zatvaranje = (Uplata) entity;
                            if (checked) {
                                getSession().putParameter("zatvaranje", zatvaranje);
                                showDialog(ZatvoriFakturuKupcaAvansomIzmena.class);
                                zatvaranje = (Uplata) getSession().getParameter("zatvaranje");
                                if (zatvaranje != null) {
                                    // Puts the edited entity back into its row so the amount
                                    // column and the totals read the values set in the edit
                                    // dialog.
                                    tblZatvaranje.updateSelectedEntity(zatvaranje, false);
                                    sumirajPredlogZatvaranja();
                                } else {
                                    zatvaranje = (Uplata) entity;
                                    zatvaranje.setIznos(BigDecimal.ZERO);
                                    tblZatvaranje.updateSelectedEntity(zatvaranje, false);
                                    sumirajPredlogZatvaranja();
                                }
                            } else {
                                // Unchecking resets the amount to zero before the totals are
                                // recomputed over the rows that are still checked.
                                zatvaranje.setIznos(BigDecimal.ZERO);
                                tblZatvaranje.updateSelectedEntity(zatvaranje, false);
                                sumirajPredlogZatvaranja();
                            }
                        }
                    });
                }
            }
            {
                pnlSummary = new JPanel();
                GridBagLayout pnlSummaryLayout = new GridBagLayout();
                // Summary rows: 0 closing base, 1 closing VAT, 2 closing total, 3 amount left to
                // pay, 4 confirm button.
                pnlSummaryLayout.rowWeights = new double[]{0.1, 0.1, 0.1, 0.1, 0.1};
                pnlSummaryLayout.rowHeights = new int[]{7, 7, 20, 20, 20};
                pnlSummaryLayout.columnWeights = new double[]{0.1, 0.1};
                pnlSummaryLayout.columnWidths = new int[]{7, 7};
                pnlSummary.setLayout(pnlSummaryLayout);
                content.add(pnlSummary, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                {
                    lblUkupnoZatvaranje = new JLabel("Ukupno zatvaranje: ");
                    pnlSummary.add(lblUkupnoZatvaranje, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    lblUkupnoZatvaranje.setName("lblUkupnoZatvaranje");
                }
                {
                    dfUkupno = new PzDoubleField();
                    pnlSummary.add(dfUkupno, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
                    dfUkupno.setName("dfUkupno");
                }
                {
                    btnPotvrdi = new PzButton("Potvrdi");
                    // The dialog itself is the listener, so a click runs actionPerformed below.
                    btnPotvrdi.addActionListener(this);
                    pnlSummary.add(btnPotvrdi, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    btnPotvrdi.setName("btnPotvrdi");
                }
                {
                    lblPdvNaZatvaranje = new JLabel("PDV kod zatvaranja: ");
                    pnlSummary.add(lblPdvNaZatvaranje, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    dfPdvNaZatvaranje = new PzDoubleField();
                    pnlSummary.add(dfPdvNaZatvaranje, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
                    dfPdvNaZatvaranje.setName("dfPdvNaZatvaranje");
                }
                {
                    lblOsnovicaNaZatvaranje = new JLabel("Osnovica kod zatvaranja: ");
                    pnlSummary.add(lblOsnovicaNaZatvaranje, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    dfOsnovicaNaZatvaranje = new PzDoubleField();
                    pnlSummary.add(dfOsnovicaNaZatvaranje, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
                    dfOsnovicaNaZatvaranje.setName("dfOsnovicaNaZatvaranje");
                }
                {
                    lblPreostaloZaPlacanje = new JLabel("Preostalo za placanje: ");
                    pnlSummary.add(lblPreostaloZaPlacanje, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    lblPreostaloZaPlacanje.setName("lblPreostaloZaPlacanje");
                }
                {
                    dfPreostaloZaPlacanje = new PzDoubleField();
                    pnlSummary.add(dfPreostaloZaPlacanje, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
                    dfPreostaloZaPlacanje.setName("dfPreostaloZaPlacanje");
                }
            }
            {
                pnlFaktura = new JPanel();
                GridBagLayout pnlFakturaLayout = new GridBagLayout();
                content.add(pnlFaktura, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                // Invoice panel rows: 0 invoice amount, 1 base from the invoice taxes, 2 VAT from
                // the invoice taxes.
                pnlFakturaLayout.rowWeights = new double[]{0.0, 0.1, 0.1};
                pnlFakturaLayout.rowHeights = new int[]{7, 20, 20};
                pnlFakturaLayout.columnWeights = new double[]{0.1, 0.1};
                pnlFakturaLayout.columnWidths = new int[]{7, 7};
                pnlFaktura.setLayout(pnlFakturaLayout);
                {
                    lblIznosFakture = new JLabel("Iznos fakture: ");
                    pnlFaktura.add(lblIznosFakture, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                    lblIznosFakture.setName("lblIznosFakture");
                }
                {
                    dfIznosFakture = new PzDoubleField();
                    pnlFaktura.add(dfIznosFakture, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
                    dfIznosFakture.setName("dfIznosFakture");
                }
                {
                    lblPdvPoFakturi = new JLabel("PDV po fakturi: ");
                    pnlFaktura.add(lblPdvPoFakturi, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    dfPdvPoFakturi = new PzDoubleField();
                    pnlFaktura.add(dfPdvPoFakturi, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                    dfPdvPoFakturi.setName("dfPdvPoFakturi");
                }
                {
                    lblOsnovicaPoFakturi = new JLabel("Osnovica po fakturi: ");
                    pnlFaktura.add(lblOsnovicaPoFakturi, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    dfOsnovicaPoFakturi = new PzDoubleField();
                    pnlFaktura.add(dfOsnovicaPoFakturi, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
                    dfOsnovicaPoFakturi.setName("dfOsnovicaPoFakturi");
                }
            }
            {
                jScrollPane2 = new JScrollPane();
                content.add(jScrollPane2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                {
                    // Shows the invoice's own Taksafaktura rows; the table below shows the
                    // Taksaopstidokument rows merged from the checked closings.
                    tblFakturaPDV = new PzTablePorez(Taksafaktura.class, null, false);
                    jScrollPane2.setViewportView(tblFakturaPDV);
                }
            }
            {
                jScrollPane3 = new JScrollPane();
                content.add(jScrollPane3, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                {
                    tblZatvaranjePDV = new PzTablePorez(Taksaopstidokument.class, null, false);
                    jScrollPane3.setViewportView(tblZatvaranjePDV);
                }
            }
            {
                lblDostupniAvansi = new JLabel("Dostupni avansi: ");
                content.add(lblDostupniAvansi, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
                lblDostupniAvansi.setName("lblDostupniAvansi");
            }
            {
                lblElementiZatvaranja = new JLabel("Elementi zatvaranja: ");
                content.add(lblElementiZatvaranja, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
                lblElementiZatvaranja.setName("lblElementiZatvaranja");
            }
            setSize(587, 660);
            setRestorable(false);
            // The resource map injects values into components by their setName names, so labels
            // without a name keep the text passed to their constructor.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A total above the invoice amount is rejected and the dialog stays open. A lower total
        // asks first and saves only on a result of 0; for example an invoice of 1200 closed with
        // 1000 asks about 200 left. An equal total saves at once.
        if (dfIznosFakture.getBigDecimal().compareTo(dfUkupno.getBigDecimal()) < 0) {
            PzSwingUtility.showErrorMessage(this, "Iznos ukupnog zatvaranja ne moze biti veci od iznosa fakture");
        } else if (dfIznosFakture.getBigDecimal().compareTo(dfUkupno.getBigDecimal()) > 0) {
            int rez = PzSwingUtility.daNeDijalog(
                    this,
                    "Faktura nije u potpunosti zatvorena avansom.\r\n"
                    + "Preostalo je jos " + dfPreostaloZaPlacanje.getBigDecimal() + " za placanje.\r\n"
                    + "Da li je to u redu?", "Preostalo za placanje",
                    null, true);
            if (rez == 0) {
                snimiUplate();
            }
        } else {
            snimiUplate();
        }
    }

    private void snimiUplate() {
        // Collects the checked closings that have a non-zero amount and adds those amounts
        // together; a checked row whose amount stayed at zero is left out of both the list and the
        // sum.
        List<Uplata> uplataList = new Vector<Uplata>();
        BigDecimal uplataSum = BigDecimal.ZERO;
        try {
            for (Object o : tblZatvaranje.getCheckedEntities()) {
                Uplata u = (Uplata) o;
                if (u.getIznos().compareTo(BigDecimal.ZERO) != 0) {
                    uplataSum = uplataSum.add(u.getIznos());
                    // Replaces the advance date that getPreostaliAvansi set for display with the
                    // invoice's date of supply.
                    u.setDatum(faktura.getDatPrometa());
                    uplataList.add(u);
                }
            }
            // Sets, rather than adds to, the invoice's paid amount; for closings of 300 and 200 it
            // becomes 500.
            faktura.setUplata(uplataSum);
            // The key depends on the invoice id, so for an invoice with idDok 57 the list goes
            // under "57avansi", and whoever reads it must build the same key.
            String nameSession = faktura.getIdDok() + "avansi";
            getSession().putParameter(nameSession, uplataList);
            // The dialog only closes after the list is in the session; if an exception occurs
            // first, the handler reports it and the dialog stays open.
            dispose();
        } catch (Exception e1) {
            PzMysqlExceptionHandler.handle(this, e1);
        }
    }

    /**
     * Looks up the invoice by id in the given EntityManager and sets the paid amount on that
     * managed instance, not on the faktura field.
     */
    private void setUplataFakture(Faktura faktura, BigDecimal iznos, EntityManager emFakture) {
        Faktura nova = emFakture.find(Faktura.class, faktura.getIdDok());
        nova.setUplata(iznos);
    }

    private void populateGUI() {
        try {
            // The "FAKTURA_USLUGA" type takes iznos, and every other type takes iznosDokumenta;
            // this field is the reference for the amount left and for the confirm check.
            dfIznosFakture.setVal(faktura.getTip().equals("FAKTURA_USLUGA") ? faktura.getIznos() : faktura.getIznosDokumenta());
            dfPdvPoFakturi.setVal(sumirajPdvSaFakture());
            dfOsnovicaPoFakturi.setVal(sumirajOsnovicuSaFakture());
            tblFakturaPDV.setPorezi(faktura.getTaksafakturas(), true);
            // The advances load last, after the invoice fields are filled; any exception in these
            // steps goes to the handler and stops the remaining steps.
            tblZatvaranje.setData(getPreostaliAvansi(faktura), Uplata.class);
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(e);
        }
    }

    /**
     * Adds the VAT amounts of all the invoice's Taksafaktura rows, giving zero when there are
     * none; sumirajOsnovicuSaFakture does the same for the bases.
     */
    private Object sumirajPdvSaFakture() {
        BigDecimal suma = BigDecimal.ZERO;
        for (Taksafaktura taksa : faktura.getTaksafakturas()) {
            suma = suma.add(taksa.getIznos());
        }
        return suma;
    }

    private Object sumirajOsnovicuSaFakture() {
        BigDecimal suma = BigDecimal.ZERO;
        for (Taksafaktura taksa : faktura.getTaksafakturas()) {
            suma = suma.add(taksa.getOsnovica());
        }
        return suma;
    }

    /**
     * The VAT type follows the invoice: saPorezom other than 0 gives SA_PDV, and saPorezom 0 gives
     * SA_PRAVOM when saPravomNaOdbitak is 1, otherwise BEZ_PRAVA. Only archived advance payments
     * of the same customer with that porez value are offered.
     */
    private List<Uplata> getPreostaliAvansi(Faktura f) throws Exception {
        String tipPDV = "SA_PDV";
        if (f.getSaPorezom() == 0) {
            if (f.getSaPravomNaOdbitak() == 1) {
                tipPDV = "SA_PRAVOM";
            } else {
                tipPDV = "BEZ_PRAVA";
            }
        }
        List<PzEntity> list = PzEntityManager.select("SELECT u FROM Uplata u WHERE u.tip='" + TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS + "' " +
                "AND u.arhiviran = 1 and u.komitent.sfrKomitent='" + komitent.getSfrKomitent() + "' and u.porez='" + tipPDV + "'");
        List<Uplata> uplate = new ArrayList<Uplata>();
        // Each advance becomes a new Uplata of the advance-closing type. It links to the invoice
        // through poDokumentu and oznDokumenta, and to the advance through original and
        // oznDokumentaUpl, so getPrethodnaZatvaranja can later find it as a previous closing.
        for (PzEntity e : list) {
            Uplata uplata = (Uplata) e;
            List<Uplata> prethodnaZatvaranja = getPrethodnaZatvaranja(uplata);
            Uplata zatvaranje = new Uplata();
            zatvaranje.setOznDokumenta(faktura.getOznDokumenta());
            zatvaranje.setRadnajedinica(faktura.getRadnajedinica());
            zatvaranje.setPoDokumentu(faktura.getIdDok());
            zatvaranje.setOznDokumentaUpl(uplata.getOznDokumenta());
            zatvaranje.setOriginal(uplata);
            // What is left of the advance is its amount minus every earlier closing of it; for
            // example 1000 with earlier closings of 300 and 200 leaves 500.
            zatvaranje.setOstatak(izracunajIznosPreostalogAvansa(uplata.getIznos(), prethodnaZatvaranja));
            zatvaranje.setTip(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC);
            zatvaranje.setKomitent(komitent);
            // Carries the advance's date for the "Datum av. racuna" column; snimiUplate later
            // replaces it with the invoice's date of supply.
            zatvaranje.setDatum(uplata.getDatum());
            zatvaranje.setPorez(tipPDV);
            zatvaranje.setTaksadokuments(izracunajPreostalePoreze(uplata, prethodnaZatvaranja));
            // Only advances with exactly zero left are dropped, so any non-zero remainder,
            // positive or negative, is listed.
            if (zatvaranje.getOstatak().compareTo(BigDecimal.ZERO) != 0) {
                uplate.add(zatvaranje);
            }
        }
        return uplate;
    }

    private List<Uplata> getPrethodnaZatvaranja(Uplata uplata) throws Exception {
        // Finds every Uplata whose original is this advance, with no filter on type or invoice.
        List<PzEntity> list = PzEntityManager.select("SELECT u FROM Uplata u WHERE u.original.idDok=" + uplata.getIdDok());
        List<Uplata> uplate = new ArrayList<Uplata>();
        for (PzEntity e : list) {
            uplate.add((Uplata) e);
        }
        return uplate;
    }

    /**
     * Subtracts each earlier closing's amount from the advance amount; with no earlier closings
     * the amount comes back unchanged.
     */
    private BigDecimal izracunajIznosPreostalogAvansa(BigDecimal iznos, List<Uplata> reference) {
        BigDecimal total = iznos;
        for (Uplata uplata : reference) {
            total = total.subtract(uplata.getIznos());
        }
        return total;
    }

    /**
     * Builds a new tax with id 0 and the original's tariff group code and type, copying the base,
     * amount, tariff group and vrsta. Later additions and subtractions on the copy leave the
     * original entity's values untouched.
     */
    private Taksaopstidokument klonirajPorez(Taksaopstidokument original) {
        Taksaopstidokument porez = new Taksaopstidokument(0, original.getTarifnagrupa().getOznTarGr(), original.getTip());
        porez.setOsnovica(original.getOsnovica());
        porez.setIznos(original.getIznos());
        porez.setTarifnagrupa(original.getTarifnagrupa());
        porez.setVrsta(original.getVrsta());
        return porez;
    }

    /**
     * Starts from copies of the advance's taxes and subtracts each earlier closing's base and VAT
     * in the same tariff group. For example, base 1000 and VAT 200 with an earlier closing of 500
     * and 100 leave 500 and 100. Tax lines from closings whose group is not on the advance are
     * ignored.
     */
    private List<Taksaopstidokument> izracunajPreostalePoreze(Uplata uplata, List<Uplata> prethodnaZatvaranja) throws Exception {
        List<Taksaopstidokument> sviPorezi = new ArrayList<Taksaopstidokument>();
        List<Taksaopstidokument> poreziSaUplate = uplata.getTaksaopstidokuments();
        for (Taksaopstidokument porezSaUplate : poreziSaUplate) {
            Taksaopstidokument porez = klonirajPorez(porezSaUplate);
            sviPorezi.add(porez);
        }
        for (Uplata zatvaranje : prethodnaZatvaranja) {
            List<Taksaopstidokument> poreziSaZatvaranja = zatvaranje.getTaksaopstidokuments();
            for (Taksaopstidokument porezSaZatvaranja : poreziSaZatvaranja) {
                for (Taksaopstidokument porez : sviPorezi) {
                    if (porez.getTarifnagrupa().getOznTarGr().equals(porezSaZatvaranja.getTarifnagrupa().getOznTarGr())) {
                        porez.setOsnovica(porez.getOsnovica().subtract(porezSaZatvaranja.getOsnovica()));
                        porez.setIznos(porez.getIznos().subtract(porezSaZatvaranja.getIznos()));
                    }
                }
            }
        }
        return sviPorezi;
    }

    /**
     * Merges the taxes of all checked closings per tariff group code, read here through getId. The
     * first tax in a group is copied, and later ones are added to that copy, so two closings of
     * 100 base and 20 VAT in one group give one row of 200 and 40.
     */
    private List<Taksaopstidokument> sumirajPDVSaZatvaranja() {
        List<Taksaopstidokument> poreziSaZatvaranja = new ArrayList<Taksaopstidokument>();
        List<Uplata> zatvaranja = tblZatvaranje.getCheckedEntities();
        for (Uplata uplata : zatvaranja) {
            poreziSaZatvaranja.addAll(uplata.getTaksaopstidokuments());
        }
        List<Taksaopstidokument> poreziSumarno = new ArrayList<Taksaopstidokument>();
        for (Taksaopstidokument porezSaZatvaranja : poreziSaZatvaranja) {
            Taksaopstidokument found = null;
            // The loop stops at the first summary row with a matching group, so each group
            // collects into a single row.
            for (Iterator it = poreziSumarno.iterator(); it.hasNext() && found == null;) {
                Taksaopstidokument porezSumarno = (Taksaopstidokument) it.next();
                if (porezSumarno.getId().getOznTarGr().equals(porezSaZatvaranja.getId().getOznTarGr())) {
                    found = porezSumarno;
                }
            }
            if (found == null) {
                Taksaopstidokument porez = klonirajPorez(porezSaZatvaranja);
                poreziSumarno.add(porez);
            } else {
                found.setOsnovica(found.getOsnovica().add(porezSaZatvaranja.getOsnovica()));
                found.setIznos(found.getIznos().add(porezSaZatvaranja.getIznos()));
            }
        }
        return poreziSumarno;
    }

    /**
     * Recomputes every closing field from the checked rows: total amount, merged VAT and base, the
     * closing VAT table, and the amount left to pay.
     */
    private void sumirajPredlogZatvaranja() {
        List<Uplata> zatvaranja = tblZatvaranje.getCheckedEntities();
        BigDecimal sumaZatvaranja = BigDecimal.ZERO;
        BigDecimal sumaPoreza = BigDecimal.ZERO;
        BigDecimal sumaOsnovice = BigDecimal.ZERO;
        List<Taksaopstidokument> predlogZatvaranjaPDV = sumirajPDVSaZatvaranja();
        for (Uplata zatvaranje : zatvaranja) {
            sumaZatvaranja = sumaZatvaranja.add(zatvaranje.getIznos());
        }
        for (Taksaopstidokument porez : predlogZatvaranjaPDV) {
            sumaPoreza = sumaPoreza.add(porez.getIznos());
            sumaOsnovice = sumaOsnovice.add(porez.getOsnovica());
        }
        dfUkupno.setVal(sumaZatvaranja);
        dfPdvNaZatvaranje.setVal(sumaPoreza);
        dfOsnovicaNaZatvaranje.setVal(sumaOsnovice);
        // Clearing first keeps rows from the previous recomputation out of the table before the
        // new merged list is set.
        tblZatvaranjePDV.clear();
        tblZatvaranjePDV.setPorezi(predlogZatvaranjaPDV, true);
        // The amount left is computed from the displayed field values. Blue means some is still
        // due, green means exactly paid, and red means the closing exceeds the invoice, for
        // example 1200 minus 1500 gives -300, which actionPerformed rejects.
        dfPreostaloZaPlacanje.setVal(dfIznosFakture.getBigDecimal().subtract(dfUkupno.getBigDecimal()));
        Color foreground = Color.BLUE;
        if (dfPreostaloZaPlacanje.getBigDecimal().compareTo(BigDecimal.ZERO) == 0) {
            foreground = Color.GREEN;
        } else if (dfPreostaloZaPlacanje.getBigDecimal().compareTo(BigDecimal.ZERO) < 0) {
            foreground = Color.RED;
        }
        dfPreostaloZaPlacanje.setForeground(foreground);
    }
}
