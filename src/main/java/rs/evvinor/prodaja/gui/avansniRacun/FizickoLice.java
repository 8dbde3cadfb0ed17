/*
 * Collects data about a natural person (name, address, place and ID number) for the Faktura stored
 * in the session under "faktura". The fields are pre-filled from that invoice's Komitent.
 * Confirming creates a Fizickolice that carries the invoice's idDok, persists it, links it to the
 * invoice and merges the invoice, all in one transaction, and then disposes the dialog. Closing
 * the window without confirming clicks the confirm button, so the record is saved in either case.
 * The panel gradient comes from the session's "gradient" parameter when one is present.
 */
package rs.evvinor.prodaja.gui.avansniRacun;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fizickolice;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;

public class FizickoLice extends PzDialog {

    private PzPanel mainPanel;
    private PzTextField tfAdresa;
    private PzTextField tfJMBG;
    private PzButton btnPotvrdi;
    private JLabel lblJMBG;
    private PzTextField tfMesto;
    private JLabel lblMesto;
    private JLabel lblAdresa;
    private PzTextField tfIme;
    private JLabel lblIme;
    /**
     * Invoice being completed, read once from the session in the constructor. The session must
     * hold a Faktura with a Komitent, because postInit reads it without checks.
     */
    private final Faktura f;
    /**
     * Becomes true as soon as confirm processing starts. thisWindowClosing uses it to avoid
     * clicking the button a second time.
     */
    private boolean potvrdi = false;

    /**
     * The order matters: initGUI creates the text fields, and only then can postInit fill them
     * from the invoice and paintPanel style the panel.
     */
    public FizickoLice(PzDialog thisFrame) {

        super(thisFrame);
        initGUI();
        f = (Faktura) getSession().getParameter("faktura");
        postInit();
        paintPanel();

    }

    /**
     * Pre-fills the person's name, address, place and ID number from the invoice's customer. The
     * user can still edit them before confirming.
     */
    private void postInit() {
        tfIme.setVal(f.getKomitent().getNaziv());
        tfAdresa.setVal(f.getKomitent().getAdresa());
        tfMesto.setVal(f.getKomitent().getGrad());
        tfJMBG.setVal(f.getKomitent().getMatBroj());

    }

    /**
     * Uses the gradient left in the session, for example by BrisanjeAvansnogRacuna.shouldBeShown,
     * and falls back to the default gradient when none is set.
     */
    private void paintPanel() {
        mainPanel.setPaintGradient(true);

        if (getSession().getParameter("gradient") != null) {
            mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }

    }

    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            this.getContentPane().setLayout(thisLayout);
            this.setTitle("Podaci o fizičkom licu");
            {
                mainPanel = new PzPanel();
                GridBagLayout mainPanelLayout = new GridBagLayout();
                mainPanel.setLayout(mainPanelLayout);
                // Rows 0 to 3 are small fixed rows for the name, address, place and ID number. Row
                // 5 holds the button, and row 6 absorbs extra height.
                mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                mainPanelLayout.rowHeights = new int[]{7, 7, 7, 7, 20, 20, 20};
                mainPanelLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                mainPanelLayout.columnWidths = new int[]{126, 129, 115, 7};
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                {
                    lblIme = new JLabel();
                    mainPanel.add(lblIme, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
                    // The labels get no text here. Their names let injectComponents fill their
                    // text from this class's resource map.
                    lblIme.setName("lblIme");
                }
                {
                    tfIme = new PzTextField();
                    mainPanel.add(tfIme, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                }
                {
                    lblAdresa = new JLabel();
                    mainPanel.add(lblAdresa, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
                    lblAdresa.setName("lblAdresa");
                }
                {
                    tfAdresa = new PzTextField();
                    mainPanel.add(tfAdresa, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                }
                {
                    lblMesto = new JLabel();
                    mainPanel.add(lblMesto, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
                    lblMesto.setName("lblMesto");
                }
                {
                    tfMesto = new PzTextField();
                    mainPanel.add(tfMesto, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                }
                {
                    lblJMBG = new JLabel();
                    mainPanel.add(lblJMBG, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0, 0));
                    lblJMBG.setName("lblJMBG");
                }
                {
                    tfJMBG = new PzTextField();
                    mainPanel.add(tfJMBG, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0));
                }
                {
                    btnPotvrdi = new PzButton();
                    mainPanel.add(btnPotvrdi, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    btnPotvrdi.setText("Potvrdi|(Ctrl+W)");
                    btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
                    btnPotvrdi.addActionListener(this);
                    btnPotvrdi.setActionCommand("potvrdi");
                    // Ctrl+W triggers the same confirm action as clicking the button.
                    btnPotvrdi.setShortcut("ctrl+w");
                    btnPotvrdi.setName("btnPotvrdi");
                }
            }
            pack();
            this.setSize(517, 269);
            this.setResizable(false);
            // Applies the resource-map properties to every named component. This must run after
            // all components exist.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Saves the person record and links it to the invoice. The entity manager is opened before the
     * try so the finally block closes it on every path.
     */
    public void actionPerformed(ActionEvent e) {

        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();

        EntityManager em = PzEntityManager.getEm();
        try {
            if (actionCommand.equals("potvrdi")) {
                em.getTransaction().begin();
                // Set before the persist, so even a failed save counts as confirmed and closing
                // the window will not retry it.
                potvrdi = true;
                Fizickolice flice = new Fizickolice();
                // The person record reuses the invoice's idDok, tying the two rows to the same
                // document.
                flice.setIdDok(f.getIdDok());
                flice.setImePrezime(tfIme.getVal());
                flice.setAdresa(tfAdresa.getVal());
                flice.setMesto(tfMesto.getVal());
                flice.setJmbg(tfJMBG.getVal());
                em.persist(flice);
                // The invoice is updated through merge, because f was loaded outside this entity
                // manager.
                f.setFizickolice(flice);
                em.merge(f);
                em.getTransaction().commit();
                dispose();
            }
        } catch (Exception ex) {
            PzMysqlExceptionHandler.handle(this, ex);
            // Rolls back only when the transaction is still active, since a failure after commit
            // leaves nothing to undo.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
        } finally {
            em.close();
        }

    }

    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        if (!potvrdi) {
            btnPotvrdi.doClick();
        }
        super.thisWindowClosing(evt);

    }
}
