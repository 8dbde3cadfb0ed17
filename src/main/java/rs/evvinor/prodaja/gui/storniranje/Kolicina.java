/*
 * Lets the user lower the quantity of one invoice article inside a storno dialog, then pushes the
 * change back into the parent's table and totals. The constructor first builds the form, then
 * reads the article and the table from the session parameters "artikal" and "tabela", and prefills
 * the field with the quantity the parent dialog reports for that article. An input verifier keeps
 * the value between the stored quantity and zero. Pressing OK writes the value to the article,
 * marks its table row as checked and has the parent recompute its value from all checked rows.
 */
package rs.evvinor.prodaja.gui.storniranje;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jdesktop.application.Application;

import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.prodaja.gui.PzDialogStornoFakture;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;

public class Kolicina extends PzDialog {
    private static final long serialVersionUID = 1L;
    private PzDoubleField kolicina;
    private JLabel jLabel1;
    private Artikalfaktura aF;
    private PzButton btnOK;
    private PzTable table;
    /**
     * Assigned only after initGUI has run; the verifier reads it lazily, when the field is
     * checked, so it is set by then.
     */
    private PzDialogStornoFakture parentStorno = null;
    private PzPanel mainPanel;

    public Kolicina(PzDialog dialog) {
        super(dialog);
        initGUI();
        // The session parameters must be set before this dialog is created, and the parent must be
        // a PzDialogStornoFakture or the cast on the next lines fails.
        aF = (Artikalfaktura) getSession().getParameter("artikal");
        table = (PzTable) getSession().getParameter("tabela");
        parentStorno = (PzDialogStornoFakture) getParent();
        // The prefilled value is also the upper bound the verifier enforces.
        kolicina.setVal(parentStorno.getKolicinaFor(aF));
    }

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
            mainPanel = new PzPanel();
            getContentPane().add(mainPanel);
            // A null layout means every component is placed by its setBounds call, and the 350×150
            // preferred size frames them.
            mainPanel.setLayout(null);
            setPreferredSize(new Dimension(350, 150));
            setTitle("Ažuriranje količine");
            {
                kolicina = new PzDoubleField();
                mainPanel.add(kolicina);
                kolicina.setBounds(130, 25, 140, 24);
                kolicina.setFont(new java.awt.Font("Tahoma", 0, 14));
                kolicina.setInputVerifier(new InputVerifier() {

                    // Returning false keeps the focus in the field until the value is acceptable.
                    // For example, with a stored quantity of 5, entering 7 or 0 is rejected, while
                    // entering 3 passes.
                    public boolean verify(JComponent input) {
                        // The bound is fetched from the parent on each check, not taken from the
                        // prefilled value.
                        if (kolicina.getVal() > parentStorno.getKolicinaFor(aF)) {
                            JOptionPane.showMessageDialog(getParent(), "Nova količina ne može biti veća od postojeće!",
                                    "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            return false;
                        } else if (kolicina.getVal() == 0.0) {
                            JOptionPane.showMessageDialog(getParent(), "Količina ne može biti 0!", "Informacija",
                                    JOptionPane.INFORMATION_MESSAGE);
                            return false;
                        }
                        return true;
                    }
                });
            }
            {
                jLabel1 = new JLabel();
                mainPanel.add(jLabel1);
                jLabel1.setText("Nova količina");
                jLabel1.setBounds(55, 25, 75, 24);
            }
            {
                btnOK = new PzButton();
                mainPanel.add(btnOK);
                btnOK.setText("OK");
                btnOK.setBounds(130, 70, 140, 27);
                // The icon is loaded from the classpath, so the image has to ship inside the
                // application's resources.
                btnOK.setIcon(new ImageIcon(getClass().getClassLoader()
                        .getResource("rs/evvinor/prodaja/resource/img/check.png")));
                btnOK.addActionListener(this);
            }
            pack();
            paintPanel();
            setResizable(false);
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this,e);
        }
    }

    /**
     * The order matters: the entity is updated first, then the table row, then the row's check
     * mark, and the parent's totals are rebuilt last from the checked entities that now include
     * this row.
     */
    public void actionPerformed(ActionEvent e) {
        aF.setKolicina(kolicina.getVal());
        table.updateSelectedEntity(aF, false);
        // The selected row is a view index, and it is converted to a model index because sorting
        // or filtering can make the two differ.
        table.setRowChecked(table.convertRowIndexToModel(table.getSelectedRow()), true);
        ((PzDialogStornoFakture)getParent()).setVrednostPorez(((PzDialogStornoFakture)getParent()).prebaciUListuArtikalFaktura(table.getCheckedEntities()));
        dispose();
    }

    /**
     * Returns an instance made through the Boolean constructor, which skips initGUI and the
     * session lookups.
     */
    public static Object getGUIBuilderInstance() {
        return new Kolicina(Boolean.FALSE);
    }

    /**
     * Builds nothing and reads no session parameters, so every field stays null.
     */
    public Kolicina(Boolean initGUI) {

    }
}
