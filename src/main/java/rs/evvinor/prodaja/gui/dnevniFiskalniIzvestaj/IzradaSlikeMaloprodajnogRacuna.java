/*
 * Builds a document of type SLIKA_MALOPRODAJNOG_RACUNA (a Faktura) for a work unit and edits its
 * item list in a table. shouldBeShown runs first. It has the user pick a work unit with code EL,
 * E, ET or EV, reuses that user's unarchived document of this type there or saves a new one, and
 * binds the table to its items. Toolbar buttons and their shortcuts all reach actionPerformed,
 * which branches on the action command to open UnosPodataka or ArhivaStampa, remove one item, or
 * delete the whole document. Every branch except the whole-document delete then reloads the
 * document by id and refreshes the totals and item count through setPolja. The fields rj, racun
 * and exception carry state between shouldBeShown, getRacun and actionPerformed.
 */
package rs.evvinor.prodaja.gui.dnevniFiskalniIzvestaj;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.prodaja.PzExtensionLoader;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ArhivaStampa;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UnosPodataka;
import rs.evvinor.prodaja.util.ProdajaGradientUtil;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class IzradaSlikeMaloprodajnogRacuna extends PzDialog {

    private PzToolBarIcon btnIzmena;
    private PzToolBarIcon btnDodavanje;
    private PzToolBarIcon btnArhivaStampa;
    private PzToolBarIcon btnBrisiSve;
    private PzToolBarIcon btnBrisanje;
    private JToolBar toolbar;
    private JScrollPane tblScrolPane;
    private PzTable tabelaArtikli;
    private PzPanel pnlLabele;
    private PzPanel pnlGlavni;
    private JLabel lblIznosBezPoreza;
    private PzDoubleField dfIznosBezPoreza;
    private JLabel lblIznosSaPorezom;
    private PzDoubleField dfIznosSaPorezom;
    /**
     * Chosen in shouldBeShown; it is the query parameter in getRacun, the work unit of a new
     * document and part of the title.
     */
    private Radnajedinica rj;
    /**
     * The document being edited; actionPerformed replaces it with a fresh copy found by id after
     * each action.
     */
    private Faktura racun;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    /**
     * Shows the table's row count in the status bar; set by setPolja.
     */
    private final JLabel brDok = new JLabel();
    /**
     * Only getRacun sets this, when its query fails, so that shouldBeShown can tell a failed
     * lookup from an empty one.
     */
    private boolean exception;

    public IzradaSlikeMaloprodajnogRacuna(JFrame frame) {
        super(frame);
        initGUI();
    }

    public IzradaSlikeMaloprodajnogRacuna(PzDialog dialog) {
        super(dialog);
        initGUI();
    }

    private void initGUI() {
        try {
            {
                pnlGlavni = new PzPanel();
                GridBagLayout jPanel2Layout = new GridBagLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                // Row 0 holds the toolbar, row 1 the totals, and rows 2 and 3 the table. Only rows
                // 2 and 3 carry weight, so extra height goes to the table.
                jPanel2Layout.rowWeights = new double[] { 0.0, 0.0, 0.1, 0.1 };
                jPanel2Layout.rowHeights = new int[] { 129, 46, 7, 7 };
                jPanel2Layout.columnWeights = new double[] { 0.1 };
                jPanel2Layout.columnWidths = new int[] { 7 };
                pnlGlavni.setLayout(jPanel2Layout);
                {
                    pnlLabele = new PzPanel();
                    pnlGlavni.add(pnlLabele, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    GridBagLayout pnlLabeleLayout = new GridBagLayout();
                    pnlLabeleLayout.rowWeights = new double[] { 0.0 };
                    pnlLabeleLayout.rowHeights = new int[] { 25 };
                    pnlLabeleLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
                    pnlLabeleLayout.columnWidths = new int[] { 140, 191, 136, 7 };
                    pnlLabele.setLayout(pnlLabeleLayout);
                    pnlLabele.setOpaque(false);
                    {
                        lblIznosBezPoreza = new JLabel();
                        pnlLabele.add(lblIznosBezPoreza, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 4, 5), 0, 0));
                        lblIznosBezPoreza.setText("Iznos BEZ poreza");
                        lblIznosBezPoreza.setFont(new java.awt.Font("Segoe UI", 1, 14));
                    }
                    {
                        dfIznosBezPoreza = new PzDoubleField();
                        pnlLabele.add(dfIznosBezPoreza, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 1, 0), 0, 0));
                        dfIznosBezPoreza.setPreferredSize(new java.awt.Dimension(120, 24));
                        dfIznosBezPoreza.setFont(new java.awt.Font("Tahoma", 1, 14));
                        // The totals are display-only; their values come only from setPolja.
                        dfIznosBezPoreza.setEditable(false);
                        dfIznosBezPoreza.setFocusable(false);
                    }
                    {
                        lblIznosSaPorezom = new JLabel();
                        pnlLabele.add(lblIznosSaPorezom, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 4, 5), 0, 0));
                        lblIznosSaPorezom.setText("Iznos SA porezom");
                        lblIznosSaPorezom.setFont(new java.awt.Font("Segoe UI", 1, 14));
                    }
                    {
                        dfIznosSaPorezom = new PzDoubleField();
                        pnlLabele.add(dfIznosSaPorezom, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 1, 0), 0, 0));
                        dfIznosSaPorezom.setPreferredSize(new java.awt.Dimension(120, 24));
                        dfIznosSaPorezom.setFont(new java.awt.Font("Tahoma", 1, 14));
                        dfIznosSaPorezom.setEditable(false);
                        dfIznosSaPorezom.setFocusable(false);
                    }
                }
                {
                    tblScrolPane = new JScrollPane();
                    // gridheight 2 with BOTH fill lets the scroll pane cover both weighted rows.
                    pnlGlavni.add(tblScrolPane, new GridBagConstraints(0, 2, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
                }
                {
                    toolbar = new JToolBar();
                    pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbarLayout.setHgap(10);
                    toolbar.setLayout(toolbarLayout);
                    toolbar.setOpaque(false);
                    {
                        btnDodavanje = new PzToolBarIcon();
                        toolbar.add(btnDodavanje);
                        btnDodavanje.setText("Dodavanje|stavke|(Ins)");
                        btnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/box_add.png")));
                        // Each button's action command must match a branch in actionPerformed;
                        // here "dodavanje" selects the add branch.
                        btnDodavanje.setActionCommand("dodavanje");
                        btnDodavanje.addActionListener(this);
                        btnDodavanje.setShortcut("INSERT");
                    }
                    {
                        btnIzmena = new PzToolBarIcon();
                        toolbar.add(btnIzmena);
                        btnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/box_edit.png")));
                        btnIzmena.setText("Izmena|stavke|(F3)");
                        btnIzmena.setActionCommand("izmena");
                        btnIzmena.addActionListener(this);
                        btnIzmena.setShortcut("F3");
                    }
                    {
                        btnBrisanje = new PzToolBarIcon();
                        toolbar.add(btnBrisanje);
                        btnBrisanje.setText("Brisanje|stavke|(Del)");
                        btnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/box_delete.png")));
                        btnBrisanje.setActionCommand("brisi");
                        btnBrisanje.addActionListener(this);
                        btnBrisanje.setShortcut("DELETE");
                    }
                    {
                        btnBrisiSve = new PzToolBarIcon();
                        toolbar.add(btnBrisiSve);
                        btnBrisiSve.setText("Brisanje|dokumenta|(Ctrl+Q)");
                        btnBrisiSve.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/note_delete.png")));
                        btnBrisiSve.setActionCommand("brisiSve");
                        btnBrisiSve.addActionListener(this);
                        btnBrisiSve.setShortcut("CTRL+Q");
                    }
                    {
                        btnArhivaStampa = new PzToolBarIcon();
                        toolbar.add(btnArhivaStampa);
                        btnArhivaStampa.setText("Arhiva i|štampa|(Ctrl+W)");
                        btnArhivaStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/printer_preferences.png")));
                        btnArhivaStampa.setActionCommand("arhiva");
                        btnArhivaStampa.addActionListener(this);
                        btnArhivaStampa.setShortcut("CTRL+W");
                    }
                }
            }
            {
                statusBar = new PzStatusBar();
                this.getContentPane().add(statusBar, BorderLayout.SOUTH);
                statusBar.add(jlStatusBar);
                jlStatusBar.setText("Broj stavki");
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);
            }
            // pack runs after setSize and resizes to the preferred size, while the minimum size
            // keeps the dialog at least 765x450.
            this.setSize(765, 450);
            this.setMinimumSize(new java.awt.Dimension(765, 450));
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by getGUIBuilderInstance; it skips initGUI, so every component field stays null.
     */
    public IzradaSlikeMaloprodajnogRacuna(Boolean initGUI){
        
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A new EntityManager is opened for each action and closed in the finally block.
        EntityManager em = PzEntityManager.getEm();
        try {
            // tabelaArtikli and racun are set in shouldBeShown, so a button press assumes the
            // dialog was shown through it.
            getSession().putParameter("tabela", tabelaArtikli);
            getSession().putParameter("faktura", racun);  //ovo mora, i za unos i za update
            // The cast assumes every event source is a PzButton.
            PzButton button = (PzButton) e.getSource();
            String actionCommand = button.getActionCommand();

            if (actionCommand.equals("dodavanje")) {
                // The update flag goes into the session before UnosPodataka opens: false for
                // adding and true for editing.
                getSession().putParameter("update", false);
                showDialog(UnosPodataka.class);
            } else if (actionCommand.equals("izmena")) {
                // Edit, item delete, document delete and archive all do nothing unless a table row
                // is selected (getSelectedRow returns -1 otherwise).
                if (tabelaArtikli.getSelectedRow() != -1) {
                    getSession().putParameter("update", true);
                    showDialog(UnosPodataka.class);
                    racun.getArtikalfakturas();
                }
            } else if (actionCommand.equalsIgnoreCase("brisi")) {
                if (tabelaArtikli.getSelectedRow() != -1) {
                    // The transaction is begun before removeSelectedEntity receives em. When that
                    // call returns true, the removal is committed and the table is updated with
                    // commitRemove. Otherwise the isActive check below still ends the open
                    // transaction with a commit.
                    em.getTransaction().begin();

                    if (tabelaArtikli.removeSelectedEntity(true, em)) {
                        Artikalfaktura selectedEntity = (Artikalfaktura) tabelaArtikli.getSelectedEntity();
                        em.getTransaction().commit();
                        tabelaArtikli.commitRemove();
                    }

                    if (em.getTransaction().isActive()) {
                        em.getTransaction().commit();
                    }
                }
            } else if (actionCommand.equals("brisiSve")) {
                if (tabelaArtikli.getSelectedRow() != -1) {
                    // The document is deleted only when the user answers YES.
                    int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?!", "Brisanje", null, false);
                    if (rez == JOptionPane.YES_OPTION) {
                        em.getTransaction().begin();
                        // The document is loaded by id in this EntityManager before removal,
                        // because em.remove needs an entity that this EntityManager manages.
                        em.remove(em.find(Faktura.class, racun.getIdDok()));
                        em.getTransaction().commit();
                        dispose();
                        if (em.getTransaction().isActive()) {
                            em.getTransaction().commit();
                        }
                        // The deleted document has nothing left to re-read.
                        return;
                    }
                }
            } else if (actionCommand.equals("arhiva")) {
                if (tabelaArtikli.getSelectedRow() != -1) {
                    showDialog(ArhivaStampa.class);
                }
            }
            // Reloading by id picks up changes made by the action or by the opened dialog before
            // setPolja recomputes the totals.
            racun = em.find(Faktura.class, racun.getIdDok());
            setPolja();
        } catch (Exception e1) {
            // A rollback is attempted only if a transaction is still open; the error is then
            // reported and em is closed in finally.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            em.close();
        }
    }

    private void setPolja() {
        // The update is posted to the Swing event thread; both totals are computed from racun's
        // current item list and the count from the table's data.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                dfIznosBezPoreza.setVal(racun.getIznosBezPorezaMaloprodaja(racun.getArtikalfakturas()));
                dfIznosSaPorezom.setVal(racun.getIznosBezPorezaVeleprodaja(racun.getArtikalfakturas()));
                brDok.setText(tabelaArtikli.getDataSize() + "");
            }
        });
    }

    @Override
    public boolean shouldBeShown() {
        // Returns whether the dialog should open. It is false when no work unit is chosen or when
        // racun cannot be loaded or created.
        boolean res = false;
        pnlGlavni.setPaintGradient(true);
        pnlGlavni.setGradient(ProdajaGradientUtil.FISKALNI_MALOPRODAJNI_GRADIENT);
        // Storing the gradient in the session lets dialogs that read "gradient", such as
        // IspravkaIzvestaja's paintPanel, use the same one.
        getSession().putParameter("gradient", ProdajaGradientUtil.FISKALNI_MALOPRODAJNI_GRADIENT);
        // Only work units with these codes can be chosen; a null result skips everything and
        // returns false.
        rj = PzDialogRJ.getRJ(this, new String[] {"EL", "E", "ET", "EV"});
        if (rj != null) {
            racun = getRacun();
            // A new document is created only when the lookup ran without error and found nothing.
            if (racun == null && !exception) {
                try {
                    racun = new Faktura();
                    // A new document starts unarchived, with the logged user as userPoc, so the
                    // same user's next getRacun finds it in this work unit.
                    racun.setArhiviran((short) 0);
                    racun.setTip("SLIKA_MALOPRODAJNOG_RACUNA");
                    racun.setRadnajedinica(rj);
                    racun.setDatum(PzDateUtility.getCurrentDate());
                    racun.setUserPoc(PzExtensionLoader.getLoggedUser());
                    racun.setUserKraj(PzExtensionLoader.getLoggedUser());
                    // The document is saved at once, so it has the id that actionPerformed later
                    // uses with em.find.
                    PzDokumentManager.getInstance().snimiDokument(racun, true, null);
                } catch (Exception e) {
                    // A failed save leaves racun null, so the check below returns false.
                    racun = null;
                    PzMysqlExceptionHandler.handle(this, e);
                }
            }
            // racun is null here when the lookup or the save failed; the dialog is then not shown.
            if (racun == null) {
                return false;
            }
            // The table is bound to racun's item list; pressing Enter in it acts like the add
            // button.
            tabelaArtikli = new PzTable(racun.getArtikalfakturas(), Artikalfaktura.class);
            tabelaArtikli.setId("TABLE_ARTIKLI");
            tblScrolPane.setViewportView(tabelaArtikli);
            tabelaArtikli.setEnterAction(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent arg0) {
                    IzradaSlikeMaloprodajnogRacuna.this.btnDodavanje.doClick();
                }
            });
            setPolja();
            res = true;
            setTitle("Štampa slike računa maloprodaji u: " + rj.getSkracenNaziv());
        }
        return res;
    }

    /**
     * Returns the current user's unarchived SLIKA_MALOPRODAJNOG_RACUNA document in rj, or null
     * when there is none or the query fails. A failure also sets exception.
     */
    private Faktura getRacun() {
        Faktura res = null;
        EntityManager em = PzEntityManager.getEm();
        try {
            Query q = null;
            q = em.createQuery("SELECT f FROM Faktura f where f.arhiviran = 0 and f.radnajedinica=:rj and f.tip=:tip and f.userPoc=:user ");
            q.setParameter("rj", rj);
            q.setParameter("tip", "SLIKA_MALOPRODAJNOG_RACUNA");
            q.setParameter("user", PzExtensionLoader.getLoggedUser());
            List<Faktura> data = (List<Faktura>) q.getResultList();
            if (data.size() != 0) {
                // The query has no ORDER BY, so when several documents match, the database decides
                // which one is first.
                res = data.get(0);
            }
        } catch (Exception e) {
            exception = true;
            PzMysqlExceptionHandler.handle(this, e);
        } finally {
            em.close();
        }

        return res;
    }

    public static Object getGUIBuilderInstance(){
        return new IzradaSlikeMaloprodajnogRacuna(false);
}

}
