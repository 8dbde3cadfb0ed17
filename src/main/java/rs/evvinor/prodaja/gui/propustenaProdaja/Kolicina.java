/*
 * Asks for one positive quantity in a one-row dialog with a right-aligned label, a number field
 * and an OK button in three grid columns. Clicking OK, or pressing Enter through the default
 * button, runs btnOkActionPerformed. That method either shows an error and leaves the dialog open,
 * or stores the number in the session and closes the dialog. Both constructors only pass the owner
 * on and build the same components through initGUI.
 */
package rs.evvinor.prodaja.gui.propustenaProdaja;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * <p>Dijalog u kojem korisnik unosi propuštenu količinu artikla. Uneta količina se čuva u sesiji
 * pod parametrom <code>PROP_PROD_KOLICINA</code>.</p>
 *
 */
public class Kolicina extends PzDialog {

    private static final long serialVersionUID = 3859684055546810596L;
    private JPanel pnlContent;
    private JLabel lbl;
    private JButton btnOk;
    /**
     * The only input; btnOkActionPerformed reads its value once to check it and again to store it.
     */
    private PzDoubleField dblKolicina;

    /**
     * Kreira novi objekat klase <code>Kolicina</code>
     */
    public Kolicina(JFrame frame) {
        super(frame);
        initGUI();
    }

    /**
     * Kreira novi objekat klase <code>Kolicina</code>
     */
    public Kolicina(PzDialog parent) {
        super(parent);
        initGUI();
    }

    /**
     * Inicijalizuje GUI komponente
     */
    private void initGUI() {
        // Any exception while building the components is only printed, so the constructor still
        // returns a dialog that may be partly built.
        try {
            setTitle("Koja je količina artikla propuštena?");
            pnlContent = new JPanel();
            GridBagLayout pnlContentLayout = new GridBagLayout();
            getContentPane().add(pnlContent, BorderLayout.CENTER);
            // One row 70 px high and three equally weighted columns: label, field, button.
            pnlContentLayout.rowWeights = new double[] {0.0};
            pnlContentLayout.rowHeights = new int[] {70};
            pnlContentLayout.columnWeights = new double[] {0.1, 0.1, 0.1};
            pnlContentLayout.columnWidths = new int[] {7, 7, 7};
            pnlContent.setLayout(pnlContentLayout);
            {
                lbl = new JLabel();
                lbl.setText("Propuštena količina");
                // Column 0, with a 3 px right inset that separates the label text from the field.
                pnlContent.add(lbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 3), 0, 0));
                lbl.setName("lbl");
                lbl.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            {
                dblKolicina = new PzDoubleField();
                pnlContent.add(dblKolicina, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                dblKolicina.setName("dblKolicina");
                // Ten columns sets the preferred width of the field in the grid.
                dblKolicina.setColumns(10);
                // ukloni ENTER akciju polja kako bi ENTER aktivirao podrazumevano dugme
                dblKolicina.getActionMap().put("ENTER", null);
            }
            {
                btnOk = new JButton("OK");
                // The 16 px right inset keeps the button away from the dialog edge.
                pnlContent.add(btnOk, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 16), 0, 0));
                btnOk.setName("btnOk");
                // With the field's own ENTER action removed, Enter pressed anywhere in the dialog
                // reaches this button.
                getRootPane().setDefaultButton(btnOk);
                btnOk.setPreferredSize(new Dimension(118, 26));
                btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check_small.png")));
                btnOk.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        btnOkActionPerformed(evt);
                    }
                });
            }
            // Fixed size, and the dialog cannot be resized, so the 70 px row and button size stay
            // as laid out.
            this.setSize(400, 80);
            setResizable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
    }

    /**
     * Kada korisnik pritisne dugme <code>OK</code> ova metoda se okida i sačuva unetu količinu.
     *
     * @param evt {@link ActionEvent}
     */
    private void btnOkActionPerformed(ActionEvent evt) {
        // Zero and negative values are rejected, for example 0 or -2.5, while 1.5 passes; after a
        // rejection the dialog stays open and nothing is stored.
        if (dblKolicina.getVal() <= 0) {
            PzSwingUtility.showErrorMessage(this, "Količina mora biti veća od nule!");
            return;
        }
        getSession().putParameter("PROP_PROD_KOLICINA", dblKolicina.getVal());

        // The dialog closes only after a valid value has been put into the session.
        dispose();
    }

}
