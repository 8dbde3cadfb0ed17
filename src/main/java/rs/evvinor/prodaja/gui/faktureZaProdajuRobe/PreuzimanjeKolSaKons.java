/*
 * Chooses the consignment from which a quantity of an article is taken and raises the allocated
 * quantity there. preuzmiIzKonsignacije queries the article's stock rows in the given branch whose
 * unit type is "T" and whose free quantity (kolicina minus alocKolicina) covers the request. With
 * one match it allocates on that row directly; with several it opens this dialog modally and uses
 * the row the user confirms with Enter. The dialog shows the article, total, allocated and summed
 * available quantities above a table of the rows. The Enter action hands the chosen key either to
 * a UnosPodataka parent or to the static field kons, which the helper reads and resets once the
 * modal dialog returns.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.filter.PzStanjeArtikalFilter;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class PreuzimanjeKolSaKons extends PzDialog {

    private static final long serialVersionUID = -8698467128101998602L;
    private PzPanel pnlGlavni;
    private PzPanel panelKol;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private PzTable tblTabela;
    private JScrollPane scTabela;
    private PzPanel plTabela;
    private PzTextField tfArtikal;
    private PzDoubleField dfRaspoloziva;
    private PzDoubleField dfAlocirana;
    private PzDoubleField dfUkupnaKol;
    /**
     * Rows from the second constructor; initGUI shows these instead of the session parameter
     * "data" when they are non-null, so they must be set before initGUI runs.
     */
    private Vector<PzEntity> podaci = null;
    /**
     * Shared by all instances: the Enter action stores the chosen key here when the parent is not
     * a UnosPodataka, and preuzmiIzKonsignacije reads it and resets it to null.
     */
    private static String kons = null;
    /**
     * When true, the Enter action passes the selected row's available quantity to UnosPodataka;
     * when false it passes -1.
     */
    private boolean dajStaDasKons = false;

    /**
     * Konstruktor
     * @param parent
     */
    public PreuzimanjeKolSaKons(PzDialog parent) {
        super(parent);
        initGUI();
        // Reads the article and totals from the session parameters "artikal", "ukAloc" and
        // "ukKol"; each must be present, and the last two must parse as numbers, e.g. "12.5".
        postInit(getSession().getParameter("artikal").toString(), Double.parseDouble(getSession().getParameter("ukAloc").toString()), Double.parseDouble(getSession().getParameter("ukKol").toString()));
        // Set after initGUI, which is enough because the Enter action reads the field only when a
        // key is pressed; it is true only when the parameter's string reads "true" in any case.
        if (getSession().getParameter("dajStaDasKons") != null && (new Boolean(getSession().getParameter("dajStaDasKons").toString()))) {
            dajStaDasKons = true;
        }
        paintPanel();
    }

    /**
     * Konstruktor
     * @param parent
     * @param data
     * @param artikal
     * @param ukAlocirana
     * @param ukKolicina
     */
    public PreuzimanjeKolSaKons(PzDialog parent, Vector<PzEntity> data, String artikal, double ukAlocirana, double ukKolicina) {
        super(parent);
        // Assigned before initGUI because the table data is chosen inside initGUI.
        this.podaci = data;
        initGUI();
        postInit(artikal, ukAlocirana, ukKolicina);
        paintPanel();
    }

    private void postInit(String artikal, double ukAlocirana, double ukKolicina) {
        tfArtikal.setVal(artikal);
        // The available total is summed from column 2 of the table rather than taken from the
        // arguments, e.g. rows with 10 and 4 there give 14.
        dfRaspoloziva.setVal(getUkupan(2, "+"));
        dfAlocirana.setVal(ukAlocirana);
        dfUkupnaKol.setVal(ukKolicina);
    }

    private void paintPanel() {
        pnlGlavni.setPaintGradient(true);
        if (getSession().getParameter("gradient") != null) {
            pnlGlavni.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            pnlGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    /**
    * Metoda koja sabira koliine iz prosledjene kolone
    * @param column Kolona
    * @param op Operacija sa predznacima
    * @return
    */
    private double getUkupan(int column, String op) {
        // With op "-" only negative values are summed, so 5, -3, -2 gives -5; any other op sums
        // every value, giving 0 for the same rows. Cells are parsed from their text, so a
        // non-numeric cell throws NumberFormatException.
        double rez = 0.0;
        for (int i = 0; i < tblTabela.getDataSize(); i++) {
            double iznos = Double.valueOf(tblTabela.getValueAt(i, column).toString());
            if (op.equals("-")) {
                if (iznos < 0) {
                    rez += iznos;
                }
            } else {
                rez += iznos;
            }
        }
        return rez;
    }

    private void initGUI() {
        try {
            setTitle("Preuzimanje količine sa konsignacije");
            pnlGlavni = new PzPanel();
            BorderLayout pnlGlavniLayout = new BorderLayout();
            getContentPane().add(pnlGlavni, BorderLayout.CENTER);
            pnlGlavni.setLayout(pnlGlavniLayout);
            {
                panelKol = new PzPanel();
                panelKol.setOpaque(false);
                pnlGlavni.add(panelKol, BorderLayout.CENTER);
                GridBagLayout panelTopLayout = new GridBagLayout();
                panelTopLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0};
                // Five rows: three 25-pixel rows for the totals, then a 200-pixel row with weight
                // 1.0 that takes the extra height for the table.
                panelTopLayout.rowHeights = new int[]{30, 25, 25, 25, 200};
                panelTopLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                panelTopLayout.columnWidths = new int[]{110, 118, 195, 7};
                panelKol.setLayout(panelTopLayout);
                {
                    jLabel1 = new JLabel();
                    panelKol.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 6, 0, 2), 0, 0));
                    jLabel1.setText("Artikal");
                }
                {
                    jLabel2 = new JLabel();
                    panelKol.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 2), 0, 0));
                    jLabel2.setText("Ukupna količina");
                }
                {
                    jLabel3 = new JLabel();
                    panelKol.add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 2), 0, 0));
                    jLabel3.setText("Ukupna alocirana");
                }
                {
                    jLabel4 = new JLabel();
                    panelKol.add(jLabel4, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 2), 0, 0));
                    jLabel4.setText("Ukupna raspoloživa");
                }
                {
                    tfArtikal = new PzTextField();
                    // The article field spans columns 1 to 3 so long article keys fit.
                    panelKol.add(tfArtikal, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 1, 10), 0, 0));
                    tfArtikal.setEditable(false);
                    tfArtikal.setFocusable(false);
                }
                {
                    dfUkupnaKol = new PzDoubleField();
                    panelKol.add(dfUkupnaKol, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
                    dfUkupnaKol.setEditable(false);
                    dfUkupnaKol.setFocusable(false);
                }
                {
                    dfAlocirana = new PzDoubleField();
                    panelKol.add(dfAlocirana, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
                    dfAlocirana.setEditable(false);
                    dfAlocirana.setFocusable(false);
                }
                {
                    dfRaspoloziva = new PzDoubleField();
                    panelKol.add(dfRaspoloziva, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
                    dfRaspoloziva.setEditable(false);
                    dfRaspoloziva.setFocusable(false);
                }
                {
                    plTabela = new PzPanel();
                    // The table panel spans all four columns of the last row.
                    panelKol.add(plTabela, new GridBagConstraints(0, 4, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
                    BorderLayout jPanel1Layout = new BorderLayout();
                    plTabela.setLayout(jPanel1Layout);
                    plTabela.setOpaque(false);
                    {
                        scTabela = new JScrollPane();
                        scTabela.setOpaque(false);
                        plTabela.add(scTabela, BorderLayout.CENTER);
                        scTabela.setBackground(new java.awt.Color(211, 242, 210));
                        {
                            tblTabela = new PzTable();
                            Vector<PzEntity> tableData = null;
                            if (podaci == null) {
                                // The session parameter "data" must hold a Vector of Stanjeartikal
                                // rows, because setData below reads them as that class.
                                tableData = (Vector<PzEntity>) getSession().getParameter("data");
                            } else {
                                tableData = podaci;
                            }
                            // The filter is set before the data is loaded into the table.
                            tblTabela.setFilter(new PzStanjeArtikalFilter(PzStanjeArtikalFilter.OPTION_KOLICINA_SA_KONS));
                            tblTabela.setData(tableData, Stanjeartikal.class);
                            tblTabela.getTableHeader().setFocusable(false);
                            scTabela.setViewportView(tblTabela);
                            // Preselects the first row so Enter works at once without a click.
                            tblTabela.setRowSelectionInterval(0, 0);
                            tblTabela.getTableHeader().setReorderingAllowed(false);
                            tblTabela.setEnterAction(new AbstractAction() {
                                public void actionPerformed(ActionEvent arg0) {
                                    // Column 0 holds the consignment key that is returned to the
                                    // caller.
                                    String konsignacija = tblTabela.getStringAt(tblTabela.getSelectedRow(), 0);
                                    if (getParent() instanceof UnosPodataka) {
                                        // The available quantity is found by its header text,
                                        // converted to a model index.
                                        String selectedKolicina = tblTabela.getStringAt(tblTabela.getSelectedRow(), tblTabela.getColumn("Raspoloživa količina").getModelIndex());
                                        ((UnosPodataka) getParent()).setKonsignacijaValues(konsignacija, dajStaDasKons ? Double.parseDouble(selectedKolicina) : -1);
                                    } else {
                                        // Read by preuzmiIzKonsignacije after its modal setVisible
                                        // call returns.
                                        kons = konsignacija;
                                    }
                                    // Clears the session flag so the next dialog opened from the
                                    // session does not inherit it.
                                    getSession().putParameter("dajStaDasKons", null);
                                    // Closing the dialog without Enter leaves kons null, so the
                                    // caller allocates nothing.
                                    dispose();
                                }
                            });
                        }
                    }
                }
            }
            this.setMinimumSize(new java.awt.Dimension(640, 430));
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty because all selection is done through the table's Enter action.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
    }

    /**
    * Metoda koja vraca oznku radne jedinice sa koje treba preuzeti kolicinu 'kolicina' artikla 'sfrProizvod'
    * @param sfrProizvod Sifra artikla
    * @param kolicina kolicina koju treba uzeti sa konsignacije
    * @return
    */
    public static String preuzmiIzKonsignacije(String sfrProizvod, String ogranak, BigDecimal kolicina, EntityManager em) {
        String rez = null;
        // Keeps only rows whose free quantity kolicina minus alocKolicina is at least the
        // requested amount, e.g. 10 minus 3 qualifies for a request of 7 but not of 8.
        Query q = em.createQuery("SELECT s FROM Stanjeartikal s " +
                "where s.radnajedinica.ogranak.oznOgranak=:ogranak " +
                "and s.id.sfrProizvod=:sfrP " +
                "and s.radnajedinica.gTip=:tip " +
                "and s.kolicina - s.alocKolicina>=:kol");
        q.setParameter("sfrP", sfrProizvod);
        q.setParameter("ogranak", ogranak);
        q.setParameter("tip", "T");
        q.setParameter("kol", kolicina);
        Vector<PzEntity> data = (Vector<PzEntity>) q.getResultList();
        // Several matches: the totals for the header fields are summed, e.g. rows with kolicina
        // 10, aloc 2 and kolicina 8, aloc 1 give ukKol 18 and ukAloc 3.
        if (data.size() > 1) { //Postoji vise kons gde ima dovoljno robe
            double ukAloc = 0, ukKol = 0;
            for (PzEntity sa : data) {
                Stanjeartikal s = (Stanjeartikal) sa;
                ukAloc += s.getAlocKolicina();
                ukKol += s.getKolicina();
            }
            // With a null parent the Enter action takes its else branch and writes the choice into
            // kons.
            PreuzimanjeKolSaKons dlg = new PreuzimanjeKolSaKons(null, data, sfrProizvod, ukAloc, ukKol);
            dlg.restoreSize();
            // Modal, so setVisible blocks until the Enter action disposes the dialog, and only
            // then is kons read.
            dlg.setModal(true);
            dlg.setVisible(true);
            if (kons != null) {
                // The Stanje row is looked up by article, the given branch and the chosen key, and
                // its allocation is raised by the requested amount; nothing is committed here, so
                // the change stays with the caller's entity manager.
                Stanje stanjeKons = em.find(Stanje.class, new StanjePK(sfrProizvod, ogranak, kons));
                stanjeKons.setAlocKolicina(stanjeKons.getAlocKolicina() + kolicina.doubleValue());
            }
            rez = kons;
            // Reset so the next call starts with no choice; if the dialog was closed without
            // Enter, null is returned and nothing is allocated.
            kons = null;
            return rez;
        } else if (data.size() == 1) { // Postoji jedna kons gde ima odgovarajuca kolicina
            Stanjeartikal s = (Stanjeartikal) data.get(0);
            // Single match: no dialog is shown, and the key uses the row's own branch and unit
            // key.
            Stanje stanjeKons = em.find(Stanje.class, new StanjePK(sfrProizvod, s.getId().getOznOgranak(), s.getId().getOznRj()));
            stanjeKons.setAlocKolicina(stanjeKons.getAlocKolicina() + kolicina.doubleValue());
            rez = s.getId().getOznRj();
            return rez;
        } else {
            // No consignment has enough free quantity: an error is shown, null is returned and
            // nothing is allocated.
            PzSwingUtility.showErrorMessage(null, "Nema dovoljno raspoložive količine ni u jednoj konsignaciji! Unos nije moguć!");
            return null;
        }
    }

    /**
     * Method needed for GUI builder parsing
     * @return instance of the class
     */
    public static Object getGUIBuilderInstance() {
        return new PreuzimanjeKolSaKons(false);
    }

    /**
     * Method needed for GUI builder needed for parsing this class
     * @param value not used
     */
    public PreuzimanjeKolSaKons(Boolean value) {
    }
}
