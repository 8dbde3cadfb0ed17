/*
 * Shows a dialog that asks for an invoice label, checks in the database that no invoice already
 * has it, and passes the accepted value back through the session. initGUI builds a one-row form
 * with a label, a text field and a state indicator, plus a confirm button. It attaches a regex
 * formatter and an input verifier to the field, then applies the gradient. The verifier calls
 * postojiOznaka, which queries invoices by the typed label and turns the result into a message
 * string. actionPerformed validates the form again and, if it passes, stores the trimmed label in
 * the session under "oznaka" and disposes the dialog.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe.arhivaStampa;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.DefaultFormatterFactory;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.swing.util.RegexFormatter;

public class UnosOznake extends PzDialog{

    private static final long serialVersionUID = -4734471008231143192L;
    private PzPanel mainPanel;
    private JLabel labelOznaka;
    private PzTextField tfOznaka;
    private PzFieldIndikator indOznaka;
    private PzButton btnOk;

    public UnosOznake(PzDialog dialog){
        super(dialog);
        initGUI();
    }

    /**
     * Uses the session's "gradient" parameter when one is set and the default otherwise; the
     * parameter must be a PzGradient or the cast throws.
     */
    private void paintPanel(){
        mainPanel.setPaintGradient(true);

        if(getSession().getParameter("gradient") != null)
            mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        else
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
    }

    private void initGUI(){
        mainPanel = new PzPanel();
        mainPanel.setLayout(new BorderLayout());
        try {
            setContentPane(mainPanel);
            {
                GridBagLayout thisLayout = new GridBagLayout();
                // Fixed pixel sizes with zero weights, so the grid keeps these sizes and does not
                // stretch; resizing is also turned off after pack.
                thisLayout.columnWidths = new int[] { 60, 130, 150 };
                thisLayout.columnWeights = new double[] { 0.0, 0.0, 0.0 };
                thisLayout.rowWeights = new double[] { 0.0, 0.0 };
                thisLayout.rowHeights = new int[] { 25, 35 };
                setTitle("Unos oznake fakture");

                mainPanel.setLayout(thisLayout);

                labelOznaka = new JLabel();
                mainPanel.add(labelOznaka, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));

                labelOznaka.setText("Oznaka:");
            }
            {
                tfOznaka = new PzTextField();
                tfOznaka.setMaxLength(30);
                // The field spans columns 1 and 2 while the indicator sits in column 2. The
                // field's right inset of 30 leaves room for the indicator inside the shared cell.
                mainPanel.add(tfOznaka, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 30), 0, 0));
                // The pattern matches one or more groups of digits, each followed by optional
                // non-word characters, so letters and underscores never match; for example "15-3/"
                // matches and "A15" does not.
                RegexFormatter formatter = new RegexFormatter("(\\d+\\W*)+");
                DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter, formatter, formatter);
                // With invalid edits disallowed and valid edits committed at once, the field's
                // value follows each edit that the formatter accepts.
                formatter.setAllowsInvalid(false);
                formatter.setCommitsOnValidEdit(true);
                tfOznaka.setFormatterFactory(factory);
            }
            {
                indOznaka = new PzFieldIndikator();
                mainPanel.add(indOznaka, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 10), 0, 0));

                tfOznaka.setStateIndikator(indOznaka);

                tfOznaka.setInputVerifier(new InputVerifier() {

                    @Override
                    public boolean verify(JComponent comp) {
                        // An empty result string means the lookup found no invoice with this
                        // label; any other string is a message to show the user.
                        String ret = postojiOznaka(tfOznaka.getText());
                        // Marking the indicator invalid before any check means every false return
                        // leaves it invalid; only the final branch switches it to valid.
                        indOznaka.setState(PzFieldIndikator.STATE_INVALID);
                        if(!ret.equals("")){
                            PzSwingUtility.showInformationMessage(tfOznaka, ret);
                            return false;
                        }
                        else{
                            // A blank label passes the database check but is still rejected, with
                            // no message shown.
                            if(tfOznaka.getVal().trim().length()==0)
                                return false;
                            indOznaka.setState(PzFieldIndikator.STATE_VALID);
                            return true;
                        }
                    }
                });
            }
            {
                btnOk = new PzButton();
                mainPanel.add(btnOk, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
                                5), 0, 0));

                btnOk.setText("Potvrdi");
                btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));

                btnOk.addActionListener(this);

                btnOk.setActionCommand("potvrdi");
            }
            // Packing comes before painting and the field-state refresh so that the panel has its
            // final size and layout when these run.
            pack();
            paintPanel();
            setResizable(false);
            mainPanel.updateAllFieldsState();
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(
                    getContentPane());
        } catch (Exception e) {
            // Any exception thrown while the form is built goes to the shared handler, so the
            // dialog can still open with only part of its form built.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        System.out.println("stanje "+tfOznaka.getState());
        // Runs the panel's form validation; the trimmed label goes into the session under "oznaka"
        // and the dialog closes only when it passes, otherwise the dialog stays open.
        if(mainPanel.validateForm(true)){
            getSession().putParameter("oznaka",tfOznaka.getVal().trim());
            dispose();
        }
    }

    public static Object getGUIBuilderInstance() {
        return new UnosOznake(false);
    }

    /**
     * Does not run initGUI, so every component field stays null; getGUIBuilderInstance uses this
     * constructor.
     */
    public UnosOznake(Boolean initGUI){}

    /**
     * Returns "" when no invoice has the trimmed label, a "already exists" message when a single
     * row is found, and an error message for any other exception, including when more than one row
     * matches.
     */
    private String postojiOznaka(String oznaka){
        EntityManager em = PzEntityManager.getEm();

        try {
            em.createQuery("select f.idDok from Faktura f where f.oznDokumenta =:oznaka").
            setParameter("oznaka", oznaka.trim()).getSingleResult();
        } catch (Exception ex) {
            if(ex instanceof NoResultException){
                return "";
            }
            else{
                return "Greška prilikom provere postojanja fakture sa unetom oznakom! Pokušajte ponovo.";
            }
        }
        finally{
            // The finally block closes the entity manager on every path, including the returns
            // inside the catch block.
            em.close();
        }
        // Only reached when getSingleResult returned a row without throwing.
        return "Postoji faktura sa unetom oznakom!";
    }

}
