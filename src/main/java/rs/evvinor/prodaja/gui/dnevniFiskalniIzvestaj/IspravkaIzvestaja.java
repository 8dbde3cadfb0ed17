/*
 * Shows a small dialog where the user types a daily fiscal report number and presses Enter to pick
 * that report for the work unit held in a static field. Entering "0" opens the UzmiDokument
 * picker, with the document type and work unit passed through the session. Any other text is
 * looked up as an archived, unposted FiskalniIzvestaj of that work unit. The chosen report lands
 * in the static izvestaj field, which also closes the dialog. getFiskalniIzvestaj is the entry
 * point: it sets the work unit, shows the dialog from the parent, then reads and clears izvestaj,
 * so only one lookup should be in flight at a time.
 */
package rs.evvinor.prodaja.gui.dnevniFiskalniIzvestaj;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.FiskalniIzvestaj;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.prodaja.gui.PzDialogRegistrovanjeIzvestaja;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UzmiDokument;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;

public class IspravkaIzvestaja extends PzDialog {

    private PzPanelHeader phIzborDFIzvestaja;
    private JLabel lblBrojIzvestaja;
    private PzTextField tfBrojIzvestaja;
    private PzPanel pnlGlavni;
    private PzPanel pnlField;
    /**
     * Set by setRJ before the dialog is shown; used as the query's work unit and handed to the
     * picker. Being static, it is shared by every instance.
     */
    private static Radnajedinica radnaJedinica;
    /**
     * Holds the chosen report; a non-null value makes keyRel close the dialog. getFiskalniIzvestaj
     * resets it to null after reading so a later call does not return an old choice.
     */
    public static FiskalniIzvestaj izvestaj = null;
    /**
     * Auto-generated main method to display this JDialog
     */
    public static void main(String[] args) {
        // Builds and shows the dialog on the Swing event thread; without a prior setRJ call the
        // work unit stays null.
        SwingUtilities.invokeLater(
            new Runnable() {
                @Override
                public void run() {
                    JFrame frame = new JFrame();
                    IspravkaIzvestaja inst = new IspravkaIzvestaja(frame);
                    inst.setVisible(true);
                }
            }
        );
    }

    public IspravkaIzvestaja(JFrame frame) {
        super(frame);
        // initGUI must run first because paintPanel uses pnlGlavni, which initGUI creates.
        initGUI();
        paintPanel();
    }

    public IspravkaIzvestaja(PzDialog dialog) {
        super(dialog);
        initGUI();
        paintPanel();
    }

    private void paintPanel() {
        pnlGlavni.setPaintGradient(true);
        // Another dialog may have put a "gradient" into the session
        // (IzradaSlikeMaloprodajnogRacuna does); otherwise the default gradient is used.
        if(getSession().getParameter("gradient") != null){
            pnlGlavni.setGradient((PzGradient)getSession().getParameter("gradient"));
        }else{
            pnlGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    private void initGUI() {
        try {
            {
                pnlGlavni = new PzPanel();
                BorderLayout pnlGlavniLayout = new BorderLayout();
                pnlGlavni.setLayout(pnlGlavniLayout);
                BorderLayout thisLayout = new BorderLayout();
                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                {
                    phIzborDFIzvestaja = new PzPanelHeader();
                    // Added with no constraint, so BorderLayout places the header in CENTER above
                    // the field panel in SOUTH.
                    pnlGlavni.add(phIzborDFIzvestaja);
                    phIzborDFIzvestaja.setTitle("Ispravka dnevnog fiskalnog izveštaja");
                    phIzborDFIzvestaja.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
                            "rs/evvinor/prodaja/resource/img/column_chart_edit.png")));
                    phIzborDFIzvestaja.setOpaque(false);
                    phIzborDFIzvestaja.setPreferredSize(new Dimension(482, 91));
                }
                {
                    pnlField = new PzPanel();
                    pnlGlavni.add(pnlField, BorderLayout.SOUTH);
                    GridBagLayout plGlavniLayout = new GridBagLayout();
                    // The label sits in column 0 and the field in column 1 of row 1; only the last
                    // row and column have weight, so they take up any extra space.
                    plGlavniLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
                    plGlavniLayout.rowHeights = new int[] {32, 25, 20};
                    plGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
                    plGlavniLayout.columnWidths = new int[] {178, 100, 20};
                    pnlField.setLayout(plGlavniLayout);
                    pnlField.setOpaque(false);
                    pnlField.setPreferredSize(new Dimension(482, 96));
                    {
                        lblBrojIzvestaja = new JLabel();
                        pnlField.add(lblBrojIzvestaja, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(
                                        0, 0, 0, 7), 0, 0));
                        lblBrojIzvestaja.setText("Broj izveštaja");
                    }
                    {
                        tfBrojIzvestaja = new PzTextField();
                        pnlField.add(tfBrojIzvestaja, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                new Insets(0, 0, 0, 0), 0, 0));
                        tfBrojIzvestaja.setFont(new java.awt.Font("Tahoma", 0, 14));
                        // Each key press in the field goes to keyRel, which reacts only to Enter.
                        tfBrojIzvestaja.addKeyListener(new KeyAdapter() {
                            public void keyPressed(KeyEvent evt) {
                                keyRel(evt);
                            }
                        });
                        tfBrojIzvestaja.setPreferredSize(new java.awt.Dimension(117, 24));
                    }
                }
            }
            pack();
            // The fixed size set after pack replaces the packed size.
            this.setSize(465, 210);
            this.setResizable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void keyRel(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            // "0" is the request to browse; any other text, including an empty field, is looked up
            // directly.
            if ("0".equals(tfBrojIzvestaja.getVal())) {
                // otvaram šifarnik DF izveštaja
                getSession().putParameter("tipDokumenta", "FISKALNI_IZVESTAJ");
                getSession().putParameter("radnaJedinica", radnaJedinica);
                showDialog(UzmiDokument.class);
            } else {
                // popunjavam podatke
                getIzvestaj();
            }

            // ukoliko je fiskalni izveštaj setovan, zatvaram panel
            if (izvestaj != null) {
                // After a failed lookup izvestaj is still null, so the dialog stays open for
                // another try.
                this.dispose();
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    private void getIzvestaj() {
        try {
            EntityManager em = PzEntityManager.getEm();
            Query q = null;
            // Matches on the typed number and work unit, and only on reports with arhiviran = 1
            // and proknjizen = 0.
            q = em.createQuery("SELECT f FROM FiskalniIzvestaj f where f.oznDokumenta=:broj and f.radnajedinica=:rj and f.arhiviran = 1 and f.proknjizen = 0 ");
            q.setParameter("broj", tfBrojIzvestaja.getVal());
            q.setParameter("rj", radnaJedinica);

            // ukoliko postoji fiskalni izveštaj sa unetim brojem, uzimam ga
            // u suprotnom, prikazujem dijalog sa porukom
            if (q.getResultList().size() == 0) {
                em.close();
                JOptionPane.showMessageDialog(getParent(), "Ne postoji fiskalni izveštaj broj "
                        + tfBrojIzvestaja.getVal(), "Greška", JOptionPane.ERROR_MESSAGE);
                return;
            } else {
                // getSingleResult runs the query again; if more than one row matches, JPA throws
                // NonUniqueResultException, which the handler below reports, and izvestaj stays
                // unchanged.
                izvestaj = (FiskalniIzvestaj) q.getSingleResult();
                em.close();
            }
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Stores a report in the same static slot that keyRel checks and getFiskalniIzvestaj reads.
     */
    public static void setIzvestaj(FiskalniIzvestaj fiskalniIzvestaj) {
        izvestaj = fiskalniIzvestaj;
    }

    /**
     * Returns null when the dialog is closed without a report being set.
     */
    public static FiskalniIzvestaj getFiskalniIzvestaj(Radnajedinica rj, PzDialogRegistrovanjeIzvestaja parent) {
        FiskalniIzvestaj res = null;
        setRJ(rj);
        parent.showDialog(IspravkaIzvestaja.class);
        res = izvestaj;
        izvestaj = null; //resetovanje na default vrednost
        return res;
    }

    public static void setRJ(Radnajedinica radnajedinica) {
        radnaJedinica = radnajedinica;
    }

    /**
     * Uses the Boolean constructor, which skips initGUI and paintPanel, so no components exist on
     * that instance.
     */
    public static Object getGUIBuilderInstance(){
        return new IspravkaIzvestaja(false);
    }

    public IspravkaIzvestaja(Boolean initGUI){

    }

}
