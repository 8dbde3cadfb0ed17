/*
 * Lets the logged-in user take over another user's non-archived documents of the type stored in
 * the session under "tipDokumenta". The user field is a Pzuser lookup, filled by typing or through
 * setEntity. The "odaberi" button runs initializeTable, which loads that user's documents into the
 * table and enables the take-over button only when there are rows. The take-over button, or Enter
 * in the table, runs preuzmi. preuzmi locks the selected document's current owner under "fup",
 * asks for confirmation, reassigns the document to the logged-in user, refreshes the parent
 * dialog's table and this one, and releases the lock. Each action opens its own EntityManager and
 * closes it in finally.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.prodaja.PzExtensionLoader;
import rs.evvinor.prodaja.gui.PzDialogIzradaFaktureZaProdajuRobe;
import rs.evvinor.sifarnici.gui.PzDialogUsera;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.UserLockUtility;

public class UzmiOdDrugogUSERa extends PzDialog {
    private PzButton btnPotvrdi;

    private PzPanel plTabela;
    private PzPanel panelMain;
    private PzTable tabela;
    private JScrollPane scTabela;
    private PzPanel plGlavni;
    private PzButton btnOdaberi;
    private PzTextField userOpis;
    private PzTextField user;
    private JLabel jLabel1;
    private PzPanel panelUser;
    /**
     * Document type read once from the session in the constructor; it is both a query parameter
     * and the switch for the extra filter in initializeTable.
     */
    private String tipF;

    public UzmiOdDrugogUSERa(PzDialog pzd) {
        super(pzd);
        // toString is called directly on the session value, so the dialog can only be built when
        // "tipDokumenta" is present; otherwise this throws NullPointerException.
        this.tipF = getSession().getParameter("tipDokumenta").toString();
        initGUI();
        // Must run after initGUI, because panelMain is created there.
        paintPanel();
    }

    private void paintPanel() {
        panelMain.setPaintGradient(true);
        // A gradient stored in the session overrides the default one; the cast requires that
        // stored value to be a PzGradient.
        if (getSession().getParameter("gradient") != null) {
            panelMain.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            panelMain.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    private void initGUI() {
        try {

            this.setTitle("Preuzimanje od drugog korisnika");

            //<editor-fold defaultstate="collapsed" desc="PANEL-MAIN">
            panelMain = new PzPanel();
            BorderLayout jPanel1Layout1 = new BorderLayout();
            getContentPane().add(panelMain, BorderLayout.CENTER);
            panelMain.setLayout(jPanel1Layout1);
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="PANEL-GLAVNI">
            plGlavni = new PzPanel();
            plGlavni.setOpaque(false);
            panelMain.add(plGlavni);
            GridBagLayout plGlavniLayout = new GridBagLayout();
            plGlavniLayout.rowWeights = new double[]{0.1, 0.0};
            plGlavniLayout.rowHeights = new int[]{7, 40};
            plGlavniLayout.columnWeights = new double[]{0.0, 0.1, 0.1, 0.1};
            plGlavniLayout.columnWidths = new int[]{346, 20, 7, 20};
            plGlavni.setLayout(plGlavniLayout);
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="TABELA">

            scTabela = new JScrollPane();
            // The scroll pane spans all four columns of row 0 and starts out showing the empty
            // plTabela; initializeTable later puts the table in as the viewport view.
            plGlavni.add(scTabela, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
            scTabela.setBackground(new Color(211, 242, 210));
            plTabela = new PzPanel();
            scTabela.setViewportView(plTabela);
            BorderLayout jPanel1Layout = new BorderLayout();
            plTabela.setLayout(jPanel1Layout);

            tabela = new PzTable();

            // Enter on a selected row takes over the document just as the Preuzmi button does, but
            // skips the check in actionPerformed that the chosen user differs from the logged-in
            // one; preuzmi itself works from the row's owner, not the typed user.
            tabela.setEnterAction(new AbstractAction() {

                public void actionPerformed(ActionEvent ae) {
                    EntityManager em = PzEntityManager.getEm();
                    try {
                        preuzmi(user.getVal(), em);
                    } catch (UserLockUtility.UserLockException ule) {
                        PzSwingUtility.showErrorMessage(UzmiOdDrugogUSERa.this, "Izabrani korisnik na svom računaru trenutno ima aktivan ekran sa fakturama u pripremi.\nDa biste mogli da preuzmete njegove fakture u pripremi, korisnik mora da zatvori ekran  sa fakturama u pripremi.\nPokušajte ponovo.");
                    } catch (Exception e) {
                        PzMysqlExceptionHandler.handle(null, e);
                    } finally {
                        em.close();
                    }

                }
            });
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="BUTTONS">
            btnPotvrdi = new PzButton();
            plGlavni.add(btnPotvrdi, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
            btnPotvrdi.setText("Preuzmi");
            btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
            // Stays disabled until initializeTable finds at least one row.
            btnPotvrdi.setEnabled(false);
            btnPotvrdi.addActionListener(this);
            // This button is labelled Preuzmi but sends "Potvrdi", while btnOdaberi is labelled
            // Potvrdi but sends "odaberi"; actionPerformed dispatches on the command, not the
            // label.
            btnPotvrdi.setActionCommand("Potvrdi");
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="PANEL-USER">
            panelUser = new PzPanel();
            panelUser.setOpaque(false);
            panelMain.add(panelUser, BorderLayout.NORTH);
            GridBagLayout panelUserLayout = new GridBagLayout();
            panelUser.setPreferredSize(new java.awt.Dimension(1378, 79));
            panelUserLayout.rowWeights = new double[]{0.0, 0.0, 0.0};
            panelUserLayout.rowHeights = new int[]{7, 25, 40};
            panelUserLayout.columnWeights = new double[]{0.0, 0.0, 0.1, 0.1};
            panelUserLayout.columnWidths = new int[]{64, 120, 380, 7};
            panelUser.setLayout(panelUserLayout);
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="user">

            jLabel1 = new JLabel();
            panelUser.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 13, 0, 0), 0, 0));
            jLabel1.setText("Korisnik");

            user = new PzTextField();
            panelUser.add(user, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
            // Makes the field a lookup on Pzuser, with PzDialogUsera as its picker.
            user.setFKField(Pzuser.class, PzDialogUsera.class, true, null);
            user.requestFocus();
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="userOpis">
            userOpis = new PzTextField();
            panelUser.add(userOpis, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 1, 11), 0, 0));
            userOpis.setEditable(false);
            userOpis.setFocusable(false);
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="btnOdaberi">
            btnOdaberi = new PzButton();
            panelUser.add(btnOdaberi, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
            btnOdaberi.setText("Potvrdi");
            btnOdaberi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
            btnOdaberi.addActionListener(this);
            btnOdaberi.setActionCommand("odaberi");
            //</editor-fold>

            setPreferredSize(new java.awt.Dimension(900, 400));
            setMinimumSize(new java.awt.Dimension(900, 400));

            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //<editor-fold defaultstate="collapsed" desc="ACTION-PERFORMED">
    public void actionPerformed(ActionEvent e) {
        // The cast assumes the event comes from a PzButton, as it does for btnPotvrdi and
        // btnOdaberi.
        PzButton b = (PzButton) e.getSource();
        String action = b.getActionCommand();
        String usr = this.user.getVal();
        // Choosing yourself is rejected before any database work, for both loading the list and
        // taking over a document.
        if (usr.equals(PzExtensionLoader.getLoggedUser().getPzusername())) {
            JOptionPane.showMessageDialog(this, "Ulogovani ste kao izabrani korisnik! Odaberite drugog!", "Greška", JOptionPane.ERROR_MESSAGE);
            this.user.requestFocus();
        } else {
            // One EntityManager per click, closed in finally whether the load or take-over
            // succeeds or throws.
            EntityManager em = PzEntityManager.getEm();
            try {
                // napuni tabelu
                if (action.equals("odaberi")) {
                    initializeTable(usr, em);
                } // preuzimaj stavke
                else if (action.equals("Potvrdi")) {
                    preuzmi(usr, em);
                }
            } catch (UserLockUtility.UserLockException ule) {
                PzSwingUtility.showErrorMessage(this, "Izabrani korisnik na svom računaru trenutno ima aktivan ekran sa fakturama u pripremi.\nDa biste mogli da preuzmete njegove fakture u pripremi, korisnik mora da zatvori ekran  sa fakturama u pripremi.\nPokušajte ponovo.");
            } catch (Exception ex) {
                PzMysqlExceptionHandler.handle(this, ex);
            } finally {
                em.close();
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="preuzmi">
    private void preuzmi(String usr, EntityManager em) throws Exception {
        // The parameter is replaced by the selected row's current owner, so the lock and the
        // reload below use that username, even when the call comes from the Enter action.
        usr = ((Faktura) tabela.getSelectedEntity()).getUserKraj().getPzusername();
        // The lock is taken before the try, so if locking fails the finally block does not run and
        // no lock that this call never held is released.
        UserLockUtility.lockObject(usr, "fup");
        try {
        int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?!", "Preuzimanje fakture od drugog korisnika", null, true);
        if (rez == JOptionPane.YES_OPTION) {
            // Order matters: the update is saved first, then the parent dialog reloads so the
            // document shows in the logged-in user's list, then this table reloads for usr, where
            // the document no longer matches and drops out.
            updateFaktura();
            ((PzDialogIzradaFaktureZaProdajuRobe) this.getParent()).initializeTable(true);
            initializeTable(usr, em);
        }
        } finally {
        // Reached whether the answer was yes or no, and on error.
        UserLockUtility.unLockObject(usr, "fup");
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="updateFaktura">
    private void updateFaktura() throws Exception {
        // Works on the row still selected in the table, the same one whose owner preuzmi locked.
        Faktura f = (Faktura) tabela.getSelectedEntity();
        // Looks up the logged-in user's Pzuser by username and makes it the document's userKraj;
        // the change is saved through PzEntityManager, not through the EntityManager passed to
        // preuzmi.
        f.setUserKraj((Pzuser) PzEntityManager.find(Pzuser.class, PzExtensionLoader.getLoggedUser().getPzusername()));
        PzEntityManager.update(f);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="initializeTable">
    private void initializeTable(String usr, EntityManager em) {
        Query q = null;
        // Base filter: documents whose userKraj is usr, whose tip equals tipF and that are not
        // archived.
        String upit = "SELECT f FROM Faktura f where f.userKraj.pzusername=:user and f.tip=:tip and f.arhiviran = 0";
        // Example: tipF "FAKTURA" gives "... and f.arhiviran = 0 and f.zaOtpremnice = 0 order by
        // f.idDok"; "AVANSNI_RACUN" instead restricts podTip, and any other type gets no extra
        // condition.
        if (tipF.equals("AVANSNI_RACUN")) {
            upit += " and f.podTip='AVANSNI_RACUN_KOLICINA'";
        } else if (tipF.equals("FAKTURA")) {
            upit += " and f.zaOtpremnice = 0";
        }
        upit += " order by f.idDok";
        q = em.createQuery(upit);
        q.setParameter("user", usr);
        q.setParameter("tip", tipF);
        Vector<PzEntity> data = (Vector) q.getResultList();

        tabela.setData(data, Faktura.class);
        // On each load the table takes the viewport in place of the placeholder panel.
        scTabela.setViewportView(tabela);
        tabela.getTableHeader().setFocusable(false);
        tabela.requestFocusInWindow();
        // Selecting row 0 gives Enter and the Preuzmi button a document to act on; with no rows
        // the button is disabled and focus goes back to the user field so another user can be
        // chosen.
        if (tabela.getAllEntities().size() > 0) {
            tabela.setRowSelectionInterval(0, 0);
            this.btnPotvrdi.setEnabled(true);
        } else {
            this.btnPotvrdi.setEnabled(false);
            this.user.requestFocus();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="setEntity">
    public void setEntity(PzEntity pe, Component c) {
        // Entities of other types are ignored. The username goes into user, which actionPerformed
        // reads, and "Ime Prezime" goes into the read-only userOpis.
        if (pe instanceof Pzuser) {
            Pzuser u = (Pzuser) pe;
            this.user.setText(u.getPzusername());
            this.userOpis.setText(u.getIme() + " " + u.getPrezime());
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getGUIBuilderInstance">
    public static Object getGUIBuilderInstance() {
        // Builds through the Boolean constructor, which only runs the parent's no-argument
        // constructor: no components are created, tipF stays null and the session is never read.
        return new UzmiOdDrugogUSERa(false);
    }
    public UzmiOdDrugogUSERa(Boolean b){

    }
    //</editor-fold>


}
