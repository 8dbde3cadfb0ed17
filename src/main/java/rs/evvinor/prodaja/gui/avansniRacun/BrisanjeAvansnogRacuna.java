/*
 * Shows a dialog for deleting an advance invoice (a Faktura of type AVANSNI_RACUN) that belongs to
 * a chosen customer. The user first picks a Komitent, which setEntity stores and uses to reset the
 * form. Pressing Enter in the invoice field runs keyRel. An empty field opens the UzmiDokument
 * picker, and a filled field runs a query for exactly one open, archived, unposted invoice with
 * that designation. refreshField then shows its amount, payments and the remaining debt. The
 * confirm button validates the panel, asks for confirmation, deletes the stored faktura through
 * PzDokumentManager and clears the form for the next customer.
 */
package rs.evvinor.prodaja.gui.avansniRacun;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UzmiDokument;
import rs.evvinor.prodaja.util.ProdajaGradientUtil;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class BrisanjeAvansnogRacuna extends PzDialog {

    private PzDoubleField dfDug;
    private JLabel lblDug;
    private PzDoubleField dfUplate;
    private PzDoubleField dfIznosFakture;
    private PzTextField tfOznakaFakture;
    private PzNumericOnlyTextField nfSifraKupca;
    private JLabel lblUpate;
    private JLabel lblIznosFakture;
    private JLabel lblOznakaFakture;
    private JLabel lblSifraKupca;
    private JSeparator jSeparator;
    private PzFieldIndikator indOznakaFakture;
    private PzFieldIndikator indSifraKupca;
    private PzTextField tfKomitentText;
    private PzPanel plLabele;
    private PzButton btnPotvrdi;
    /**
     * Invoice that will be deleted. It is null until a lookup succeeds, and it is set back to null
     * by setEntity, at the start of every Enter in keyRel, on a failed query and after a deletion.
     */
    private Faktura faktura;
    /**
     * Customer used to filter invoices, both in the query and as the session parameter for the
     * picker. It is assigned only in setEntity and is kept after a deletion, even though the
     * customer field is cleared.
     */
    private Komitent komitent;

    public BrisanjeAvansnogRacuna(JFrame frame) {
        super(frame);
        initGUI();
    }

    private void initGUI() {
        try {
            setTitle("Brisanje avansnog računa");
            {
                plLabele = new PzPanel();
                plLabele.setPaintGradient(true);
                plLabele.setGradient(Color.LIGHT_GRAY, Color.WHITE, PzPanel.GRADIENT_SOUTH_NORTH);
                GridBagLayout plLabeleLayout = new GridBagLayout();
                getContentPane().add(plLabele, "Center");
                // Nine fixed rows: 1 and 2 hold the customer and invoice inputs, 3 is the 17 px
                // separator, 4 to 6 hold amount, payments and debt, and 7 holds the button. Rows 0
                // and 8 are 10 px margins.
                plLabeleLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
                plLabeleLayout.rowHeights = new int[]{10, 25, 25, 17, 25, 25, 25, 35, 10};
                plLabeleLayout.columnWeights = new double[]{0.0, 0.0, 0.1, 0.0};
                plLabeleLayout.columnWidths = new int[]{155, 102, 7, 101};
                plLabele.setLayout(plLabeleLayout);
                plLabele.setSize(0, 0);
                plLabele.setPreferredSize(new java.awt.Dimension(582, 244));
                {
                    lblSifraKupca = new JLabel();
                    plLabele.add(lblSifraKupca, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    lblSifraKupca.setText("Šifra kupca");
                }
                {
                    lblOznakaFakture = new JLabel();
                    plLabele.add(lblOznakaFakture, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    lblOznakaFakture.setText("Broj avansnog računa");
                }
                {
                    lblIznosFakture = new JLabel();
                    plLabele.add(lblIznosFakture, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    lblIznosFakture.setText("Iznos avansnog računa");
                    // The amount labels and fields start disabled. Only refreshField turns them
                    // on, and setEnabledComponents(false) turns them back off.
                    lblIznosFakture.setEnabled(false);
                }
                {
                    lblUpate = new JLabel();
                    plLabele.add(lblUpate, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    lblUpate.setText("Uplate");
                    lblUpate.setEnabled(false);
                }
                {
                    nfSifraKupca = new PzNumericOnlyTextField();
                    // The 20 px right inset leaves space at the east edge of this cell for
                    // indSifraKupca, which is added to the same cell (1,1).
                    plLabele.add(nfSifraKupca, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 20), 0, 0));
                    nfSifraKupca.setFont(new java.awt.Font("Tahoma", 0, 14));
                    nfSifraKupca.setPreferredSize(new java.awt.Dimension(75, 24));
                    nfSifraKupca.setEnabled(true);
                    nfSifraKupca.requestFocusInWindow();
                    // Binds the field to the Komitent entity with PzDialogKomintenti as its
                    // lookup. The komitent field is assigned only in setEntity, which handles a
                    // chosen Komitent.
                    nfSifraKupca.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
                }
                {
                    tfOznakaFakture = new PzTextField();
                    plLabele.add(tfOznakaFakture, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                    tfOznakaFakture.setFont(new java.awt.Font("Tahoma", 0, 14));
                    // An empty designation marks the field invalid and returns false, so Swing
                    // keeps focus in the field instead of letting the user tab past it.
                    tfOznakaFakture.setInputVerifier(new InputVerifier() {

                        @Override
                        public boolean verify(JComponent input) {
                            PzField field = ((PzField) input);
                            if (tfOznakaFakture.getVal().equals("")) {
                                field.setState(PzFieldIndikator.STATE_INVALID);
                                return false;
                            }
                            return true;
                        }
                    });
                    // Every key press is forwarded to keyRel, but keyRel reacts only to Enter.
                    tfOznakaFakture.addKeyListener(new KeyAdapter() {

                        @Override
                        public void keyPressed(KeyEvent evt) {
                            keyRel(evt);
                        }
                    });

                }
                {
                    dfIznosFakture = new PzDoubleField();
                    plLabele.add(dfIznosFakture, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                    dfIznosFakture.setFont(new java.awt.Font("Tahoma", 0, 14));

                    dfIznosFakture.setEnabled(false);
                    // These read-only values are also not focusable, so Tab skips them.
                    dfIznosFakture.setFocusable(false);
                }
                {
                    dfUplate = new PzDoubleField();
                    plLabele.add(dfUplate, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                    dfUplate.setFont(new java.awt.Font("Tahoma", 0, 14));
                    dfUplate.setEnabled(false);
                    dfUplate.setFocusable(false);
                }
                {
                    lblDug = new JLabel();
                    plLabele.add(lblDug, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
                    lblDug.setText("DUG");
                    lblDug.setEnabled(false);
                }
                {
                    dfDug = new PzDoubleField();
                    plLabele.add(dfDug, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                    dfDug.setFont(new java.awt.Font("Tahoma", 0, 14));
                    dfDug.setEnabled(false);
                    dfDug.setFocusable(false);
                }
                {
                    tfKomitentText = new PzTextField();
                    plLabele.add(tfKomitentText, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 2, 2), 0, 0));
                    tfKomitentText.setFont(new java.awt.Font("Tahoma", 0, 14));
                    tfKomitentText.setEditable(false);
                    tfKomitentText.setFocusable(false);
                }
                {
                    indSifraKupca = new PzFieldIndikator();
                    plLabele.add(indSifraKupca, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));

                }
                {
                    indOznakaFakture = new PzFieldIndikator();
                    plLabele.add(indOznakaFakture, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
                    // Starts invalid because no invoice is selected when the dialog opens.
                    indOznakaFakture.setState(PzFieldIndikator.STATE_INVALID);
                    System.out.println("OznakaFakture: " + tfOznakaFakture.getState());
                }
                {
                    jSeparator = new JSeparator();
                    plLabele.add(jSeparator, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 3), 0, 0));

                }
                {
                    btnPotvrdi = new PzButton();
                    plLabele.add(btnPotvrdi, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                    btnPotvrdi.setText("Potvrdi");
                    btnPotvrdi.setActionCommand("potvrdi");
                    btnPotvrdi.setBounds(94, 9, 133, 30);
                    btnPotvrdi.setFont(new java.awt.Font("Tahoma", 1, 12));
                    btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
                    btnPotvrdi.setPreferredSize(new java.awt.Dimension(117, 31));
                    // The dialog itself is the listener. actionPerformed tells this button apart
                    // by its "potvrdi" action command.
                    btnPotvrdi.addActionListener(this);
                }


                // Connects each field to its indicator, so state changes on the field appear next
                // to it.
                nfSifraKupca.setStateIndikator(indSifraKupca);
                tfOznakaFakture.setStateIndikator(indOznakaFakture);
            }

            pack();
            this.setSize(580, 240);
            this.setResizable(false);
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        System.out.println("OznakaFakture: " + tfOznakaFakture.getState());
        // Panel validation runs before anything else, so an invalid form does nothing at all, not
        // even show the confirmation.
        if (!plLabele.validateForm(true)) {
            return;
        }
        try {
            PzButton button = (PzButton) e.getSource();
            String actionCommand = button.getActionCommand();

            if (actionCommand.equals("potvrdi")) {

                // Only result 0 from the yes/no dialog goes on to delete. Any other answer leaves
                // the form as it is.
                int rez = PzSwingUtility.daNeDijalog(jSeparator, "Da li ste sigurni?!", "Brisanje", null, false);
                if (rez == 0) {
                    // Deletes the stored invoice, then clears every input and amount so the next
                    // deletion starts from a customer again. The komitent field itself is not
                    // cleared.
                    PzDokumentManager.getInstance().deleteDokument(faktura, null);
                    faktura = null;
                    nfSifraKupca.requestFocus();
                    nfSifraKupca.setVal("");
                    tfKomitentText.setVal("");
                    setEnabledComponents(false);
                    tfOznakaFakture.setVal("");
                    setDefaultDfValue();
                    indOznakaFakture.setState(PzFieldIndikator.STATE_INVALID);
                    indSifraKupca.setState(0);
                }
            }

        } catch (Exception ex) {
            PzMysqlExceptionHandler.handle(this, ex);
        }
    }

    private void setEnabledComponents(boolean enabled) {
        dfIznosFakture.setEnabled(enabled);
        lblIznosFakture.setEnabled(enabled);
        dfUplate.setEnabled(enabled);
        lblUpate.setEnabled(enabled);
        dfDug.setEnabled(enabled);
        lblDug.setEnabled(enabled);
    }

    /**
     * Handles Enter in the invoice field. An empty field opens the picker dialog, and a filled
     * field looks the designation up directly. Both paths end with the indicator marked valid
     * unless they return early.
     */
    private void keyRel(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            // Clears the previous selection first, so a failed lookup leaves no stale invoice to
            // delete and the indicator invalid.
            faktura = null;
            indOznakaFakture.setState(PzFieldIndikator.STATE_INVALID);
            if (tfOznakaFakture.getVal().equals("")) {
                // These session parameters tell UzmiDokument which document type and which
                // customer to list.
                getSession().putParameter("tipDokumenta", "AVANSNI_RACUN");

                getSession().putParameter("komitent", komitent);

                showDialog(UzmiDokument.class);

                // Nothing in this branch assigns faktura after showDialog. It is non-null here
                // only if it was set during that call, for example through the public
                // refreshField.
                if (faktura == null) {
                    JOptionPane.showMessageDialog(jSeparator, "Nije odabran nijedan avansni račun izabranog komitenta!", "Informacija ", JOptionPane.INFORMATION_MESSAGE);
                    nfSifraKupca.requestFocusInWindow();
                    return;
                }

            } else {

                EntityManager em = PzEntityManager.getEm();
                Query q = null;


                // Matches only advance invoices of this customer that are archived (arhiviran =
                // 1), not posted (proknjizen = 0) and whose designation equals the typed text
                // exactly.
                q = em.createQuery("SELECT f FROM Faktura f where f.tip=:tip and f.arhiviran = 1 and f.proknjizen = 0 and f.komitent=:komitent  and f.oznDokumenta=:ozn");
                q.setParameter("tip", "AVANSNI_RACUN");
                q.setParameter("komitent", komitent);
                q.setParameter("ozn", tfOznakaFakture.getVal());
                Vector<PzEntity> data = (Vector) q.getResultList();

                // No match and several matches are both rejected, so getSingleResult below always
                // finds exactly one row.
                if (data.size() != 1) {
                    em.close();
                    JOptionPane.showMessageDialog(jSeparator, "Nijedna faktura izabranog komitenta sa unetom oznakom ne zadovaljava neophodne uslove pretrage!", "Informacija ", JOptionPane.INFORMATION_MESSAGE);
                    faktura = null;
                    return;
                }
                // getSingleResult executes the query a second time. The entity manager is closed
                // only after that second read.
                faktura = (Faktura) q.getSingleResult();
                em.close();
                refreshField(faktura);


            }

            // Reached only when an invoice was obtained, either from the picker or from the query.
            indOznakaFakture.setState(PzFieldIndikator.STATE_VALID);



        }
    }

    /**
     * Stores f as the selected invoice and fills the display. A null f shows a message and sends
     * focus back to the customer field, leaving the amounts as they were.
     */
    public void refreshField(Faktura f) {
        faktura = f;
        if (f == null) {
            JOptionPane.showMessageDialog(jSeparator, "Nije odabran nijedan avansni račun izabranog komitenta!", "Informacija ", JOptionPane.INFORMATION_MESSAGE);
            nfSifraKupca.requestFocusInWindow();
            return;

        }

        tfOznakaFakture.setVal(f.getOznDokumenta());
        lblIznosFakture.setEnabled(true);
        dfIznosFakture.setEnabled(true);
        dfIznosFakture.setVal(f.getIznos());

        lblDug.setEnabled(true);
        dfDug.setEnabled(true);
        // Debt is the amount minus the payments. For example, amount 1000 with payments 400 shows
        // a debt of 600.
        dfDug.setVal(faktura.getIznos().subtract(faktura.getUplata()));

        lblUpate.setEnabled(true);
        dfUplate.setEnabled(true);
        dfUplate.setVal(faktura.getUplata());

        // Re-evaluates the state of every field on the panel after the values changed.
        plLabele.updateAllFieldsState();

    }

    /**
     * Only a Komitent is handled here. It becomes the new filter, any selected invoice is dropped,
     * and the amounts are disabled and zeroed until a new invoice is looked up.
     */
    public void setEntity(PzEntity entity, Component component) {
        if (entity instanceof Komitent) {
            komitent = (Komitent) entity;
            faktura = null;

            indOznakaFakture.setState(PzFieldIndikator.STATE_INVALID);
            nfSifraKupca.setVal(((Komitent) entity).getSfrKomitent());
            tfKomitentText.setVal(((Komitent) entity).getNaziv());
            tfOznakaFakture.setText("");
            setEnabledComponents(false);
            setDefaultDfValue();
        }

    }

    /**
     * Zeroes all three amount fields. It is used after a deletion and whenever the customer
     * changes.
     */
    public void setDefaultDfValue() {
        dfIznosFakture.setVal(0.0);
        dfUplate.setVal(0.0);
        dfDug.setVal(0.0);

    }

    /**
     * Builds an instance through the no-op constructor, so initGUI never runs and every component
     * field stays null.
     */
    public static Object getGUIBuilderInstance() {
        return new BrisanjeAvansnogRacuna(Boolean.FALSE);
    }

    public BrisanjeAvansnogRacuna(Boolean initGUI) {
    }

    /**
     * Replaces the light-gray gradient set in initGUI with the corrections gradient. It also
     * stores that gradient in the session under "gradient", the key FizickoLice reads in
     * paintPanel. It always returns true.
     */
    @Override
    public boolean shouldBeShown() {
        plLabele.setPaintGradient(true);
        plLabele.setGradient(ProdajaGradientUtil.KOREKCIJE_GRADIENT);
        getSession().putParameter("gradient", ProdajaGradientUtil.KOREKCIJE_GRADIENT);
        return true;
    }
}
