/*
 * Edits one closing of a customer invoice against an advance. The Uplata passed in the session
 * under "zatvaranje" supplies the remaining advance and its tax rows, and the user types the
 * closing amount. Potvrdi accepts the amount only when it equals the table's base-plus-VAT total
 * and does not exceed the remaining advance. It then writes the amount and tax rows into the same
 * Uplata, puts it back in the session under "zatvaranje" and closes. The JFrame constructor and
 * main build only the layout, with no Uplata loaded.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.custom.PzDialogMaloprodajaPorezIznos;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzSwingUtility;

public class ZatvoriFakturuKupcaAvansomIzmena extends PzDialog {
    
    private JPanel content;
    private JLabel lblPreostaliAvans;
    private JLabel lblUkupno;
    private JButton btnPotvrdi;
    private PzDoubleField dfUkupno;
    private PzDoubleField dfIznos;
    private PzDoubleField dfPreostalo;
    private JScrollPane jScrollPane1;
    private PzTablePorez tblPorez;
    private JLabel lblIznosZatvaranja;

    
    /**
     * Set only by the PzDialog constructor; it carries the data in and out through the session.
     */
    private Uplata zatvaranje;
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame();
                
                ZatvoriFakturuKupcaAvansomIzmena inst = new ZatvoriFakturuKupcaAvansomIzmena(frame);
                inst.setVisible(true);
            }
        });
    }
    
    public ZatvoriFakturuKupcaAvansomIzmena(PzDialog frame) {
        super(frame);
        // populateGUI dereferences this value right away, so the caller must have stored an Uplata
        // under this key before opening the dialog.
        zatvaranje = (Uplata)getSession().popParameter("zatvaranje");
        initGUI();
        populateGUI();
    }
    
    public ZatvoriFakturuKupcaAvansomIzmena(JFrame frame) {
        super(frame);
        // Skips populateGUI, so zatvaranje stays null; main uses this to show the layout alone.
        initGUI();
    }
    
    private void initGUI() {
        try {


            this.content = new JPanel();
            GridBagLayout contentLayout = new GridBagLayout();
            getContentPane().add(content, BorderLayout.CENTER);
            // Row 2, the tax table, is the only weighted row, so it takes the extra height when
            // the dialog grows.
            contentLayout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.0, 0.0};
            contentLayout.rowHeights = new int[] {7, 7, 7, 7, 7};
            contentLayout.columnWeights = new double[] {0.0, 0.1};
            contentLayout.columnWidths = new int[] {167, 7};
            content.setLayout(contentLayout);
            content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            {
                lblPreostaliAvans = new JLabel();
                content.add(lblPreostaliAvans, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                lblPreostaliAvans.setText("Preostali avans: ");

            }
            {
                lblIznosZatvaranja = new JLabel();
                content.add(lblIznosZatvaranja, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                lblIznosZatvaranja.setText("Iznos zatvaranja: ");
            }
            {
                jScrollPane1 = new JScrollPane();
                content.add(jScrollPane1, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
                {
                    tblPorez = new PzTablePorez(Taksaopstidokument.class,PzDialogMaloprodajaPorezIznos.class,true);
                    jScrollPane1.setViewportView(tblPorez);
                }
            }
            {
                lblUkupno = new JLabel();
                content.add(lblUkupno, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                lblUkupno.setText("Ukupno (osnovica+PDV): ");
            }
            {
                dfPreostalo = new PzDoubleField();
                dfPreostalo.setEditable(false);
                dfPreostalo.setFocusable(false);
                content.add(dfPreostalo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
            }
            {
                dfIznos = new PzDoubleField();
                dfIznos.setVerifyInput(true);
                content.add(dfIznos, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
            }
            {
                // Read-only field computed from the table by the expression $2$+$3$, the sum the
                // label calls base plus VAT; actionPerformed compares the typed amount against it.
                dfUkupno = tblPorez.createExpresionField("$2$+$3$");
                dfUkupno.setEditable(false);
                dfUkupno.setFocusable(false);
                content.add(dfUkupno, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
            }

            {
                btnPotvrdi = new JButton();
                content.add(btnPotvrdi, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                btnPotvrdi.setText("Potvrdi");
                btnPotvrdi.addActionListener(this);
            }

            this.setSize(400, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateGUI() {
        dfPreostalo.setVal(zatvaranje.getOstatak());
        tblPorez.setPorezi(zatvaranje.getTaksadokuments(), true);
        // Preselects the first tax row.
        this.tblPorez.getSelectionModel().setSelectionInterval(0, 0);

    }

    public void actionPerformed(ActionEvent e) {
        // compareTo ignores scale, so 960.00 and 960 match. Example: remaining 1000 and tax rows
        // of 800 base plus 160 VAT give a total of 960; entering 950 fails this check, and 960
        // passes both checks.
        if(dfIznos.getBigDecimal().compareTo(dfUkupno.getBigDecimal()) !=0){
            PzSwingUtility.showErrorMessage(this, "Iznos zatvaranje se ne slaze sa zbirom osnovice i PDV-a");
        }else if(dfIznos.getBigDecimal().compareTo(dfPreostalo.getBigDecimal())>0){
            PzSwingUtility.showErrorMessage(this, "Iznos zatvaranje ne moze biti veci od iznosa preostalog avansa");
        }else{
            // When any check fails the dialog stays open and nothing is written; here the same
            // Uplata object is updated in place and handed back under the key it came from.
            zatvaranje.setIznos(dfIznos.getBigDecimal());
            zatvaranje.setTaksadokuments(tblPorez.getPorezi());
            getSession().putParameter("zatvaranje", zatvaranje);
            dispose();
        }
    }

}
