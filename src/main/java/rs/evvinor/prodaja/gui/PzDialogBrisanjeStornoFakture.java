/*
 * Lets the user pick a customer, lists that customer's archived storno invoices, and deletes a
 * chosen one while undoing its effects. Once setEntity has stored a Komitent, the code field's
 * verifier reloads the table through initializeTable. The table's entities are loaded through
 * emTabela, which stays open until the next reload or dispose. Each toolbar action works in its
 * own EntityManager, which is closed when the action ends. Deleting lowers the original invoice's
 * storno amount and the stock quantities in one transaction, then refreshes the table and the
 * document count in the status bar.
 */
package rs.evvinor.prodaja.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.prodaja.util.ProdajaGradientUtil;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

@SuppressWarnings("serial")
public class PzDialogBrisanjeStornoFakture extends PzDialog   {

    private PzPanel mainPanel;
    private JToolBar toolbar;
    private PzPanel pnlFields;
    private PzTable tabela;
    private JScrollPane scrollPane;
    private PzTextField tfNaziv;
    private PzFieldIndikator indSifra;
    private PzTextField tfSifra;
    private JLabel lblSifra;
    private PzToolBarIcon icnSlikaDokumenta;
    /**
     * Customer whose storno invoices are listed; null until setEntity receives a Komitent, and
     * while null the code field's verifier rejects input.
     */
    private Komitent komitent;
    private PzToolBarIcon icnBrisi;
    private PzStatusBar statusBar;
    private JLabel jlStatusBar = new JLabel();
    /**
     * Shows how many documents are listed; set from the query result on load and from the table's
     * row count after a deletion.
     */
    private JLabel brDok = new JLabel();
    /**
     * EntityManager that loaded the table's current rows; this dialog closes it on reload and in
     * dispose.
     */
    private EntityManager emTabela;



    public PzDialogBrisanjeStornoFakture(JFrame parent) {
        super(parent);
        initGUI();
    }

    private void initializeTable() {
        // Closes the manager from the previous load before opening another, so repeated customer
        // changes leave at most one table manager open.
        if (emTabela != null && emTabela.isOpen()) {
            emTabela.close();
        }
        EntityManager em = PzEntityManager.getEm();
        emTabela = em;
        
        Query q = null;
        // Only invoices flagged as both storno and archived for the selected customer are listed.
        String upit = "Select f From Faktura f Where f.storno = 1 and f.arhiviran = 1 and f.komitent=:komitent";
        q = em.createQuery(upit);
        q.setParameter("komitent", komitent);

        List<Faktura> data = q.getResultList();
        tabela.setData(data, Faktura.class);
        
        // The status bar count starts from the query result size, e.g. 3 matching invoices show
        // "3".
        brDok.setText(data.size() + "");
    }
    
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            mainPanel = new PzPanel();
            GridBagLayout mainPanelLayout = new GridBagLayout();
            getContentPane().add(mainPanel, BorderLayout.CENTER);
            // Rows 0 and 1 hold the toolbar and the customer fields at fixed heights, while rows 2
            // and 3, which the table spans, take the extra vertical space.
            mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.1, 0.1};
            mainPanelLayout.rowHeights = new int[]{111, 54, 7, 7};
            mainPanelLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
            mainPanelLayout.columnWidths = new int[]{7, 7, 7, 7};
            mainPanel.setLayout(mainPanelLayout);
            {
                this.toolbar = new JToolBar();
                mainPanel.add(toolbar, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                FlowLayout toolbarLayout = new FlowLayout();
                toolbarLayout.setAlignment(FlowLayout.LEFT);
                toolbar.setLayout(toolbarLayout);
                toolbar.setOpaque(false);
                {
                    icnSlikaDokumenta = new PzToolBarIcon();
                    toolbar.add(icnSlikaDokumenta);
                    icnSlikaDokumenta.setText("Slika|dokumenta|(F2)");
                    icnSlikaDokumenta.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/presentation_chart.png")));
                    icnSlikaDokumenta.setActionCommand("slika");
                    icnSlikaDokumenta.addActionListener(this);
                    icnSlikaDokumenta.setShortcut("F2");
                }
                {
                    icnBrisi = new PzToolBarIcon();
                    toolbar.add(icnBrisi);
                    icnBrisi.setText("Brisanje|storno fakture|(DELETE)");
                    icnBrisi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/document_delete.png")));
                    icnBrisi.setActionCommand("brisi");
                    icnBrisi.addActionListener(this);
                    icnBrisi.setShortcut("Delete");
                }
            }
            {
                pnlFields = new PzPanel();
                GridBagLayout pnlFieldsLayout = new GridBagLayout();
                mainPanel.add(pnlFields, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                pnlFieldsLayout.rowWeights = new double[]{0.1, 0.0, 0.1};
                pnlFieldsLayout.rowHeights = new int[]{7, 25, 7};
                pnlFieldsLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
                pnlFieldsLayout.columnWidths = new int[]{84, 99, 21, 319, 94, 167};
                pnlFields.setLayout(pnlFieldsLayout);
                pnlFields.setOpaque(false);
                {
                    lblSifra = new JLabel();
                    pnlFields.add(lblSifra, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                    lblSifra.setText("Šifra kupca");
                }
                {
                    tfSifra = new PzTextField();
                    pnlFields.add(tfSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    tfSifra.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                    // Returning false while no customer is chosen makes Swing keep focus in the
                    // code field; otherwise the table is reloaded for the current customer each
                    // time the field is verified.
                    tfSifra.setCustomInputVerifier(new InputVerifier() {

                        @Override
                        public boolean verify(JComponent arg0) {
                            if (komitent == null) {
                                return false;
                            }
                        	initializeTable();
                            return true;
                        }
                    });

                }
                {
                    indSifra = new PzFieldIndikator();
                    pnlFields.add(indSifra, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    tfNaziv = new PzTextField();
                    pnlFields.add(tfNaziv, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    tfNaziv.setFocusable(false);
                }
            }
            {
                scrollPane = new JScrollPane();
                // The table spans four columns and both weighted rows, so it grows with the
                // dialog.
                mainPanel.add(scrollPane, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
                tabela = new PzTable();
                scrollPane.setViewportView(tabela);
                tabela.setFilter(new PzEntityFilter() {

                    @Override
                    public Object[] getValues(PzEntity entity) {
                        Faktura f = (Faktura) entity;

                        // VAT is derived as gross minus net, e.g. 120.00 − 100.00 gives 20.00,
                        // which fills the last column.
                        BigDecimal pdv = f.getIznos().subtract(f.getIznosBezPoreza());

                        // Values follow the same order as getColumnNames, so both arrays must
                        // change together.
                        return new Object[]{
                                f.getDatum(),
                                f.getOznDokumenta(),
                                f.getIznos(),
                                f.getIznosBezPoreza(),
                                pdv,};

                    }

                    @Override
                    public String[] getColumnNames() {
                        return new String[]{"Datum", "Broj fakture", "Iznos sa PDV-om", "Iznos bez PDV-a", "Iznos PDV-a"};
                    }
                });

            }
            {
                statusBar = new PzStatusBar();
                getContentPane().add(statusBar, BorderLayout.SOUTH);
                statusBar.add(jlStatusBar);
                jlStatusBar.setText("  Broj dokumenata");
                statusBar.add(brDok);
                brDok.setFocusable(false);
                brDok.setOpaque(false);
            }
            // Ties the indicator beside the code field to that field's state.
            tfSifra.setStateIndikator(indSifra);

            this.setTitle("Brisanje storno fakture");
            pack();
            setSize(800, 700);
            this.setMinimumSize(new Dimension(800, 700));
            // Resources are injected after every component exists, so they can reach all of them.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            // Any failure while building the dialog is only printed, leaving the dialog partly
            // built.
            e.printStackTrace();
        }
    }
    

    @Override
    public void actionPerformed(ActionEvent e) {
        // Every action source is cast to PzButton, so both toolbar icons must deliver a PzButton
        // as the event source.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        // This manager serves only the current action and is closed in the finally block on every
        // path.
        EntityManager em = PzEntityManager.getEm();
        try {
            
            if (actionCommand.equals("brisi")) {
            	// With no row selected the delete action does nothing.
            	if(tabela.getSelectedRow() == -1){
            		return;
            	}
                Faktura storno = (Faktura) tabela.getSelectedEntity();
                // A document whose posted flag is 1 cannot be deleted; the user is told and
                // nothing changes.
                if (storno.getDokument().getProknjizen() == 1) {
                    JOptionPane.showMessageDialog(this, "Odabrani dokument je proknjižen! Nije moguće izvršiti brisanje!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                    return;
                } else {
                    int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?", "Brisanje", null,false);

                    // Changes start only when the confirmation dialog returns 0.
                    if (rez == 0) {
                        em.getTransaction().begin();

                        Faktura original = storno.getOriginal();
                        // The original invoice's storno total drops by this storno's amount, e.g.
                        // 300.00 − 120.00 leaves 180.00. Merging brings the original into this
                        // action's manager, so the commit writes it.
                        original.setStornoIznos(original.getStornoIznos().subtract(storno.getIznos()));
                        em.merge(original);

                        
                        for (Artikalfaktura af : storno.getArtikalfakturas()) {
                            // Stock is keyed by the line's product code and the storno invoice's
                            // unit; the rows found here are managed by em, so the changed
                            // quantities are written at commit.
                            Stanje s = em.find(Stanje.class, new StanjePK(af.getId().getSfrProizvod(), storno.getRadnajedinica()));
                            if (s == null) {
                                // A missing stock row aborts the whole deletion: the catch block
                                // rolls back the storno total change and any quantities already
                                // adjusted.
                                throw new PzInfoException("Greška prilikom brisanja storno fakture - ne postoji stanje za artikal: " + af.getId().getSfrProizvod());
                            }
                            // The line quantity is subtracted from stock, e.g. 40 on hand and a
                            // line of 10 leaves 30.
                            s.setKolicina(s.getKolicina() - af.getKolicina());
                        }
                        // Removing the row runs before the commit, so if it throws, the catch
                        // block rolls back the open transaction.
                        tabela.removeSelectedEntity(false, true);
                        em.getTransaction().commit();

                        // Row count is read again after the table refreshes, so the status bar
                        // matches what remains.
                        tabela.refreshData();
                        refresh();
                    }
                }

            } else if (actionCommand.equals("slika")) {
                PzReportManager.createAndShowReport(this, (Faktura) tabela.getSelectedEntity());
            }
        } catch (Exception ex) {
            // Rollback is attempted only if a transaction is still open, since a failure can
            // happen before begin or after commit.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, ex);
        } finally {
            em.close();
        }
    }

    /**
     * Only a Komitent is accepted; it becomes the current customer and fills the code and name
     * fields, and any other entity is ignored.
     */
    public void setEntity(PzEntity entity, Component source) {
        if (entity instanceof Komitent) {
            komitent = (Komitent) entity;
            tfSifra.setVal(komitent.getSfrKomitent());
            tfNaziv.setVal(komitent.getNaziv());
        }
    }

    @Override
    public boolean shouldBeShown() {
    	mainPanel.setPaintGradient(true);
        mainPanel.setGradient(ProdajaGradientUtil.KOREKCIJE_GRADIENT);
        // Stores the same gradient in the session under "gradient"; the method always returns
        // true, so the dialog is always shown.
        getSession().putParameter("gradient", ProdajaGradientUtil.KOREKCIJE_GRADIENT);
        return true;
    }
    
    private void refresh() {
        // The count is set on the event dispatch thread from the table's row count at that moment.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                brDok.setText(tabela.getRowCount() + "");
            }
        });
    }

    @Override
    public void dispose() {
        // Closes the table's manager before the window is disposed, since nothing else in this
        // dialog closes it.
        if (emTabela != null && emTabela.isOpen()) {
            emTabela.close();
        }
        super.dispose();
    }
}
