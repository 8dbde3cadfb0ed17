/*
 * Dialog for entering the transport details of an export or import invoice. A radio group picks
 * the mode, and the selection listener turns the price fields on or off. Focus-loss verifiers copy
 * the place names and the departure deduction into the second price row while import is selected.
 * On OK, actionPerformed builds a multi-line text from the fields and stores it with the session
 * parameter "poruka", then hides the dialog. For export, the caller should first call
 * setIznosBezPoreza and setKurs so that a EUR price line can be worked out; for import, the amount
 * is summed from the two price fields and stored as "iznos".
 */
package rs.evvinor.prodaja.gui.faktureUsluga;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kurs;
import rs.evvinor.db.entity.KursPK;
import rs.evvinor.prodaja.util.ProdajaGradientUtil;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;

public class FakturaUI extends PzDialog {

    private static final long serialVersionUID = -4734471008231143192L;

    /**
     * These strings are both the radio button captions and the values the group returns, so every
     * mode check compares the selected value to them with equals.
     */
    private static String IZVOZ = "Faktura izvoza";
    private static String UVOZ = "Faktura uvoza";
    private PzRadioGroup<String> panelRBs;
    private JLabel labelVozilo;
    private PzButton btnOk;
    private PzDoubleField fieldKurs;
    private PzTextField fieldCMR;
    private PzTextField fieldRelacijaOd;
    private JLabel labelDatum;
    private JLabel labelRelacija;
    private JLabel labelDo;
    private PzTextField fieldVozilo;
    private PzDateField fieldDatum;
    private PzTextField fieldRelacijaDo;
    private JLabel labelKurs;
    private JLabel labelCMR;
    private PzPanel mainPanel;
    private JLabel labelPolazna;
    private PzDoubleField fieldMinusPolazna;
    private JLabel labelCenaPolazna;
    private PzDoubleField fieldCenaPolazna;
    private JLabel labelDolazna;
    private PzDoubleField fieldMinusDolazna;
    private JLabel labelCenaDolazna;
    private PzDoubleField fieldCenaDolazna;

    /**
     * Amount without tax. In export mode the caller supplies it and actionPerformed divides it by
     * the exchange rate. In import mode actionPerformed overwrites it with the sum of the two
     * entered prices.
     */
    private double iznosBezPoreza;

    /**
     * Konstruktor prozora za unos podataka o fakturi (za uvoz i izvoz)
     */
    public FakturaUI(PzDialog dialog) {
        super(dialog);
        initGUI();

        // Puts the fields in export state to match the IZVOZ preselection made in initGUI. That
        // selection happens before the listener is added, so the listener never fires for it and
        // this call is what disables the import fields.
        setEnabledFieldsUvoz(false);
    }

    private void paintPanel() {
        mainPanel.setPaintGradient(true);
        mainPanel.setGradient(ProdajaGradientUtil.FAKTURA_USLUGA_GRADIENT);
    }

    private void initGUI() {
        setTitle("Faktura uvoza/izvoza");

        mainPanel = new PzPanel();
        mainPanel.setLayout(new BorderLayout());

        try {
            setContentPane(mainPanel);
            GridBagLayout thisLayout = new GridBagLayout();
            // Eight columns and ten rows. Components use only columns 1 to 6 and rows 0 to 8;
            // columns 0 and 7 and row 9 are fixed 10-pixel margins.
            thisLayout.columnWidths = new int[]{10, 100, 80, 70, 50, 100, 70, 10};
            thisLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
            thisLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
            thisLayout.rowHeights = new int[]{60, 25, 25, 25, 25, 25, 25, 25, 30, 10};
            mainPanel.setLayout(thisLayout);

            panelRBs = new PzRadioGroup<String>(new String[]{IZVOZ, UVOZ});
            BoxLayout panelRBsLayout = new BoxLayout(panelRBs, javax.swing.BoxLayout.Y_AXIS);
            panelRBs.setOpaque(false);
            panelRBs.setLayout(panelRBsLayout);
            // The group spans columns 2 to 5 in the 60-pixel top row. The negative left inset
            // moves it 5 pixels left, past its cell edge.
            mainPanel.add(panelRBs, new GridBagConstraints(2, 0, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(7, -5, 0, 0), 0, 0));
            panelRBs.setSelectedValue(IZVOZ);
            panelRBs.addRadioGroupListener(new PzRadioGroupListener() {

                public void selectionChanged(PzRadioGroupEvent evt) {
                    if (evt.getValue().equals(IZVOZ)) {
                        setEnabledFieldsUvoz(false);
                    } else {
                        setEnabledFieldsUvoz(true);
                    }
                }
            });

            // Od - Do - relacija
            labelRelacija = new JLabel();
            mainPanel.add(labelRelacija, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
            labelRelacija.setText("Relacija");
            labelRelacija.setPreferredSize(new java.awt.Dimension(80, 24));

            fieldRelacijaOd = new PzTextField();
            mainPanel.add(fieldRelacijaOd, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));

            // Runs when the field loses focus. In import mode it writes the departure place into
            // labelPolazna, so the first price row shows the place name instead of "Polazna -". It
            // always returns true, so focus is never held in the field.
            fieldRelacijaOd.setInputVerifier(new InputVerifier() {

                @Override
                public boolean verify(JComponent input) {
                    if (panelRBs.getSelectedValue().equals(UVOZ)) {
                        labelPolazna.setText(fieldRelacijaOd.getText());
                    }

                    return true;
                }
            });


            labelDo = new JLabel();
            labelDo.setHorizontalAlignment(SwingConstants.CENTER);
            mainPanel.add(labelDo, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
            labelDo.setPreferredSize(new java.awt.Dimension(30, 24));
            labelDo.setText("Do");

            fieldRelacijaDo = new PzTextField();
            mainPanel.add(fieldRelacijaDo, new GridBagConstraints(5, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));

            // Same as the departure verifier, but in import mode it copies the destination into
            // labelDolazna for the second price row.
            fieldRelacijaDo.setInputVerifier(new InputVerifier() {

                @Override
                public boolean verify(JComponent input) {
                    if (panelRBs.getSelectedValue().equals(UVOZ)) {
                        labelDolazna.setText(fieldRelacijaDo.getText());
                    }

                    return true;
                }
            });


            // Datum utovara
            labelDatum = new JLabel();
            mainPanel.add(labelDatum, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
            labelDatum.setText("Datum utovara");
            labelDatum.setPreferredSize(new java.awt.Dimension(80, 24));

            fieldDatum = new PzDateField();
            mainPanel.add(fieldDatum, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));

            // VOZILO
            labelVozilo = new JLabel();
            mainPanel.add(labelVozilo, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
            labelVozilo.setText("Vozilo");
            labelVozilo.setPreferredSize(new java.awt.Dimension(80, 24));

            fieldVozilo = new PzTextField();
            mainPanel.add(fieldVozilo, new GridBagConstraints(2, 3, 5, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));

            // CMR
            labelCMR = new JLabel();
            mainPanel.add(labelCMR, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
            labelCMR.setPreferredSize(new java.awt.Dimension(80, 24));
            labelCMR.setText("CMR");

            fieldCMR = new PzTextField();
            mainPanel.add(fieldCMR, new GridBagConstraints(2, 4, 5, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));

            // Kurs EUR
            labelKurs = new JLabel();
            mainPanel.add(labelKurs, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
            labelKurs.setPreferredSize(new java.awt.Dimension(80, 24));
            labelKurs.setText("Kurs evra");

            fieldKurs = new PzDoubleField();
            // The rate uses the rate format, while the four price fields below use the sales-price
            // format.
            fieldKurs.setDecimalFormat(PzFormatFactory.getKursFormat());
            mainPanel.add(fieldKurs, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));

            // Polazna
            labelPolazna = new JLabel();
            mainPanel.add(labelPolazna, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
            labelPolazna.setText("Polazna -");
            labelPolazna.setPreferredSize(new java.awt.Dimension(80, 24));

            fieldMinusPolazna = new PzDoubleField();
            fieldMinusPolazna.setDecimalFormat(PzFormatFactory.getProdCenaFormat());
            mainPanel.add(fieldMinusPolazna, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));

            // In import mode, leaving this field copies its value into fieldMinusDolazna, so both
            // price rows start with the same deduction. The user can still change the second one
            // afterwards, because the copy only runs when this field loses focus.
            fieldMinusPolazna.setInputVerifier(new InputVerifier() {

                @Override
                public boolean verify(JComponent input) {
                    if (panelRBs.getSelectedValue().equals(UVOZ)) {
                        fieldMinusDolazna.setVal(fieldMinusPolazna.getVal());
                    }

                    return true;
                }
            });


            labelCenaPolazna = new JLabel();
            labelCenaPolazna.setHorizontalAlignment(SwingConstants.CENTER);
            mainPanel.add(labelCenaPolazna, new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
            labelCenaPolazna.setText("Cena");

            fieldCenaPolazna = new PzDoubleField();
            fieldCenaPolazna.setDecimalFormat(PzFormatFactory.getProdCenaFormat());
            mainPanel.add(fieldCenaPolazna, new GridBagConstraints(5, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));

            // Dolazna
            fieldMinusDolazna = new PzDoubleField();
            fieldMinusDolazna.setDecimalFormat(PzFormatFactory.getProdCenaFormat());
            // The second price row is laid out as a mirror of the first: the amount comes first in
            // column 1, then the right-aligned label in column 2.
            mainPanel.add(fieldMinusDolazna, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));

            labelDolazna = new JLabel();
            mainPanel.add(labelDolazna, new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
            labelDolazna.setText("- Dolazna");
            labelDolazna.setHorizontalAlignment(SwingConstants.RIGHT);
            labelDolazna.setPreferredSize(new java.awt.Dimension(80, 24));

            labelCenaDolazna = new JLabel();
            labelCenaDolazna.setHorizontalAlignment(SwingConstants.CENTER);
            mainPanel.add(labelCenaDolazna, new GridBagConstraints(4, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 1, 0), 0, 0));
            labelCenaDolazna.setText("Cena");

            fieldCenaDolazna = new PzDoubleField();
            fieldCenaDolazna.setDecimalFormat(PzFormatFactory.getProdCenaFormat());
            mainPanel.add(fieldCenaDolazna, new GridBagConstraints(5, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));

            // Dugme za dalji korak
            btnOk = new PzButton();
            mainPanel.add(btnOk, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
            btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
            // The dialog itself is the listener, so a click or the shortcut runs actionPerformed
            // below.
            btnOk.addActionListener(this);
            btnOk.setText("Dalje|(Ctrl+W)");
            btnOk.setShortcut("ctrl+w");



            // pack sizes the dialog from the preferred sizes and grid dimensions set above. The
            // gradient and resource injection follow once the whole component tree exists.
            pack();

            paintPanel();

            setResizable(false);

            // Injects properties from this class's resource map into the components of the content
            // pane. It runs last, so any values it holds for named components are applied after
            // the texts set in code.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());



        } catch (Exception e) {
            // Any exception thrown while building the dialog goes to this handler with the dialog
            // as owner. Fields created after the failing step stay null.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * Postavlja editabilnost polja i razna obelezavanja prema uslovima
     */
    private void setEnabledFieldsUvoz(boolean enable) {
        // Here true means import mode: the deductions, prices and their labels become editable.
        // The exchange rate, which only export uses, is switched the opposite way.
        fieldCenaDolazna.setEnabled(enable);
        fieldCenaPolazna.setEnabled(enable);
        fieldMinusDolazna.setEnabled(enable);
        fieldMinusPolazna.setEnabled(enable);
        labelCenaDolazna.setEnabled(enable);
        labelCenaPolazna.setEnabled(enable);
        labelDolazna.setEnabled(enable);
        labelPolazna.setEnabled(enable);
        fieldKurs.setEnabled(!enable);
        labelKurs.setEnabled(!enable);

        // When switching to import, the row labels go back to their defaults. This drops any place
        // names the verifiers wrote earlier, and they only come back once the route fields lose
        // focus again.
        if (enable) {
            labelDolazna.setText("- Dolazna");
            labelPolazna.setText("Polazna -");
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {


        // The route, loading date, vehicle and CMR lines are built the same way in both modes; the
        // mode-specific lines are appended after them.
        String poruka = "";


        // RELACIJA
        poruka += "RELACIJA: " + fieldRelacijaOd.getText() + " - " + fieldRelacijaDo.getText();

        // DATUM
        poruka += "\nDATUM UTOVARA: " + fieldDatum.getText() + ".";

        // VOZILO
        poruka += "\nVOZILO: " + fieldVozilo.getText();

        // CMR
        poruka += "\nCMR: " + fieldCMR.getText();


        if (panelRBs.getSelectedValue().equals(IZVOZ)) {

            // The price line is added only when both the amount and the rate are positive, which
            // also avoids dividing by zero when no rate was loaded. Example: amount 11700 at rate
            // 117 gives 100, which BDConverter.getProdCena turns into a BigDecimal and which is
            // printed with " EUR".
            if ((iznosBezPoreza > 0) && (fieldKurs.getVal() > 0)) {
                BigDecimal cenaEUR = BDConverter.getProdCena(iznosBezPoreza / fieldKurs.getVal());

                poruka += "\nCENA: " + cenaEUR + " EUR";
            }

            // Export still writes "iznos", as null, so an amount stored by an earlier import run
            // in the same session does not carry over.
            getSession().putParameter("iznos", null);

        } else {

            // RELACIJA POLAZNA
            poruka += "\n" + fieldRelacijaOd.getText() + " - " + BDConverter.getProdCena(fieldMinusPolazna.getVal()) + ": " + BDConverter.getProdCena(fieldCenaPolazna.getVal());


            // RELACIJA DOLAZNA
            poruka += "\n" + BDConverter.getProdCena(fieldMinusDolazna.getVal()) + " - " + fieldRelacijaDo.getText() + ": " + BDConverter.getProdCena(fieldCenaDolazna.getVal());

            // Example: departure price 150 and arrival price 200 store 350 as "iznos". The field
            // is overwritten too, so a later export confirmation in the same dialog would use 350
            // unless setIznosBezPoreza is called again.
            iznosBezPoreza = fieldCenaPolazna.getVal() + fieldCenaDolazna.getVal();
            getSession().putParameter("iznos", iznosBezPoreza);
        }

        getSession().putParameter("poruka", poruka);
        // The dialog is hidden, not disposed. Its results reach the rest of the program only
        // through the session parameters "poruka" and "iznos".
        setVisible(false);
    }

    /**
     * Sets the base for the export EUR price. It must be called before OK is pressed, or the price
     * line is left out while the value is still zero.
     */
    public void setIznosBezPoreza(double iznos) {
        this.iznosBezPoreza = iznos;
    }

    /**
     * Postavlja kurs za prosledjuju vrednost datuma
     *
     * @param datumPrometa vrednost za koju se trazi kurs
     */
    public void setKurs(Date datumPrometa) {
        try {
            // Looks up the stored rate by the composite key of currency code "EUR" and the given
            // date, and shows its middle rate (getSrednji).
            Kurs k = PzEntityManager.find(Kurs.class, new KursPK("EUR", datumPrometa));
            // Any exception from the lookup or from reading the rate is swallowed, so fieldKurs
            // keeps its previous value; in export mode that can mean no price line.
            fieldKurs.setVal(k.getSrednji());
        } catch (Exception e) {
        }

    }

    public static Object getGUIBuilderInstance() {
        // Calls the no-op constructor below. The returned dialog has no components, and all its
        // fields are null.
        return new FakturaUI(false);
    }

    /**
     * Konstruktor za GUI builder, bez inicijalizacije komponenti
     */
    public FakturaUI(Boolean initGUI) {
    }

}
