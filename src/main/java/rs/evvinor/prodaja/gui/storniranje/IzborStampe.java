/*
 * Asks the user, through a two-option radio group, whether a confirmation is printed, and stores
 * the answer in the shared session instead of returning it. The constructor builds the layout,
 * preselects the printing option and paints the background gradient. Pressing the single button
 * writes a boolean under the "saPotvrdom" session parameter and disposes the dialog, so the choice
 * can only be read from the session after the dialog closes.
 */
package rs.evvinor.prodaja.gui.storniranje;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BoxLayout;

import org.jdesktop.application.Application;

import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzGradient;

public class IzborStampe extends PzDialog {
    /**
     * Each label is used twice: as the text of a radio option and as the value compared in
     * actionPerformed, so changing one text changes both.
     */
    private static final String POTVRDA_SE_STAMPA = "Štampa se potvrda";
    private static final String NE_STAMPA_SE_POTVRDA = "Ne štampa se potvrda";
    private static final long serialVersionUID = -4734471008231143192L;
    private PzRadioGroup<String> panelRBs;
    private PzButton btnOk;
    private PzPanel panelButtons;
    private PzPanel mainPanel;

    /**
     * Builds every component immediately; the parent dialog is passed to the superclass.
     */
    public IzborStampe(PzDialog dialog) {
        super(dialog);
        initGUI();
    }

    /**
     * Uses the session's "gradient" parameter when one is set and falls back to the default
     * gradient otherwise.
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
            mainPanel = new PzPanel();
            GridBagLayout thisLayout = new GridBagLayout();
            // Three fixed columns, 74 + 87 + 54 = 215 pixels wide; the radio row is 58 pixels high
            // and the button row 20.
            thisLayout.columnWidths = new int[]{74, 87, 54};
            thisLayout.columnWeights = new double[]{0.0, 0.0, 0.0};
            thisLayout.rowWeights = new double[]{0.0, 0.1};
            thisLayout.rowHeights = new int[]{58, 20};
            setTitle("Izbor štampe");
            getContentPane().add(mainPanel);
            mainPanel.setLayout(thisLayout);
            {
                // The radio group spans all three columns of row 0, with its options stacked
                // vertically.
                panelRBs = new PzRadioGroup<>(new String[]{POTVRDA_SE_STAMPA, NE_STAMPA_SE_POTVRDA});
                panelRBs.setOpaque(false);
                {
                    BoxLayout panelRBsLayout = new BoxLayout(panelRBs, BoxLayout.Y_AXIS);
                    panelRBs.setLayout(panelRBsLayout);
                }
                mainPanel.add(panelRBs, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(7, 0, 0, 0), 0, 0));
                // Preselecting the printing option means that pressing the button without touching
                // the radios stores true.
                panelRBs.setSelectedValue(POTVRDA_SE_STAMPA);
            }
            {
                panelButtons = new PzPanel();
                FlowLayout panelButtonsLayout = new FlowLayout();
                panelButtonsLayout.setHgap(0);
                panelButtons.setLayout(panelButtonsLayout);
                panelButtons.setOpaque(false);
                mainPanel.add(panelButtons,
                        new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                new Insets(0, 0, 0, 0), 0, 0));
                {
                    btnOk = new PzButton();
                    panelButtons.add(btnOk);
                    btnOk.setPreferredSize(new java.awt.Dimension(80, 30));
                    // The name lets the resource map injected at the end of initGUI find this
                    // button and apply its resource properties.
                    btnOk.setName("btnOk");
                    btnOk.addActionListener(this);
                    btnOk.setText("Potvrdi");
                }
            }
            // Packing runs after all components are added, so the dialog takes the size the grid
            // widths and heights produce.
            pack();
            setResizable(false);
            paintPanel();
            // Injection runs last so it reaches every named component already in the content pane.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            // Any failure while building the dialog is passed to the shared handler rather than
            // out of the constructor.
            PzMysqlExceptionHandler.handle(this,e);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Only the printing option yields true; any other selected value stores false.
        if (panelRBs.getSelectedValue().equals(POTVRDA_SE_STAMPA)) {
            getSession().putParameter("saPotvrdom", true);
        } else {
            getSession().putParameter("saPotvrdom", false);
        }
        dispose();
    }

    /**
     * Returns an instance made through the Boolean constructor, which skips initGUI.
     */
    public static Object getGUIBuilderInstance() {
        return new IzborStampe(Boolean.FALSE);
    }

    /**
     * Builds no components, so every field stays null.
     */
    public IzborStampe(Boolean initGUI) {

    }
}
