/*
 * Helps enter a sales price by taking a price in the default currency and converting it with the
 * invoice's exchange rate. The PzDialog constructor reads cenaE and faktura from the session,
 * shows the invoice rate in a read-only field and pre-fills the price field. The labels name the
 * currency read from DEF_VALUTA. Pressing Enter in the price field checks both values, passes the
 * converted price and the currency price to the parent UnosPodataka, and closes. The JFrame
 * constructor builds only the components, so the labels keep their initial texts and the fields
 * stay empty.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;

public class PomocPrekoEvra extends PzDialog {

	private PzDoubleField dfKurs;
	private JLabel lblOznakaUsera;
	private PzPanel plGlavni;
	private PzDoubleField dfCena;
	private JLabel jLabel1;
	private Faktura faktura;
	//njihova valuta
	private String valuta;
	//prosledjena cen u evrima
	private Double cenaE;

	public PomocPrekoEvra(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	public PomocPrekoEvra(PzDialog dialog) {
		super(dialog);
		cenaE = (Double)getSession().getParameter("cenaE");
		faktura = (Faktura)getSession().getParameter("faktura");
		initGUI();
		// The rate comes only from the invoice; initGUI makes the field read-only and not
		// focusable.
		dfKurs.setVal(faktura.getKurs());
		postInit();
	}

	private void postInit() {
		// DEF_VALUTA is read with EUR as the fallback and only changes the label texts. The
		// arithmetic uses whatever rate the invoice holds.
		valuta = PzParameter.getParameterValue("DEF_VALUTA", "EUR");
		lblOznakaUsera.setText("Kurs valute-" + valuta);
		jLabel1.setText("Cena u valuti-" + valuta);
		dfCena.setVal(cenaE);
	}

	private void paintPanel() {
		plGlavni.setPaintGradient(true);
			if (getSession().getParameter("gradient") != null)
				plGlavni.setGradient((PzGradient)getSession().getParameter("gradient"));
			else
				plGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
	}
	
	private void initGUI() {
		try {
			
			this.setTitle("Pomo\u0107 pri unosu prodajne cene");
			plGlavni = new PzPanel();
			GridBagLayout plGlavniLayout = new GridBagLayout();
			getContentPane().add(plGlavni, BorderLayout.CENTER);
			plGlavniLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.0};
			plGlavniLayout.rowHeights = new int[] {10, 25, 25, 10};
			plGlavniLayout.columnWeights = new double[] {0.0, 0.0};
			plGlavniLayout.columnWidths = new int[] {66, 120};
			plGlavni.setLayout(plGlavniLayout);
			{
				lblOznakaUsera = new JLabel();
				plGlavni.add(lblOznakaUsera, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				lblOznakaUsera.setText("Kurs evra");
			}
			{
				dfKurs = new PzDoubleField();
				plGlavni.add(dfKurs, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 1, 0), 0, 0));
				dfKurs.setFont(new Font("Tahoma",0,14));
				dfKurs.setPreferredSize(new Dimension(70, 24));
				dfKurs.setEditable(false);
				dfKurs.setFocusable(false);
				dfKurs.setDecimalFormat(PzFormatFactory.getKursFormat());
			}
			{
				jLabel1 = new JLabel();
				plGlavni.add(jLabel1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				jLabel1.setText("Cena u evrima");
			}
			{
				dfCena = new PzDoubleField();
				plGlavni.add(dfCena, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 1, 0), 0, 0));
				dfCena.setFont(new Font("Tahoma",0,14));
				dfCena.setPreferredSize(new Dimension(70, 24));
				dfCena.setDecimalFormat(PzFormatFactory.getFakturnaCenaFormat());
				// Enter in this field is the only way to confirm, because actionPerformed is empty
				// and the dialog has no button.
				dfCena.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent evt) {
						keyRel(evt);
					}
				});
			}
			this.setPreferredSize(new Dimension(300, 100));
			setResizable(false);
			paintPanel();
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void keyRel(KeyEvent evt) {
		if ((evt.getKeyCode() == KeyEvent.VK_ENTER)) {
			// A zero or negative price or rate stops with a message and leaves the dialog open.
			if (dfCena.getVal() <= 0) {
				JOptionPane.showMessageDialog(null, "Nekorektna cena u evrima!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if (dfKurs.getVal() <= 0) {
				JOptionPane.showMessageDialog(null, "Nekorektan kurs valute!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			((UnosPodataka)getParent()).setCena(dfCena.getVal() * dfKurs.getVal());
			((UnosPodataka)getParent()).setCenaUValuti(dfCena.getVal());
			// Before closing, the parent UnosPodataka gets the price times the rate, for example
			// 50 × 117.5 = 5875, and also the unchanged currency price, 50.
			dispose();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {}

	public void setEntity(PzEntity entity, Component ownerComponent) {}

	/**
	 * Builds an instance through the empty Boolean constructor, without session values or
	 * components.
	 */
	public static Object getGUIBuilderInstance() {
		return new PomocPrekoEvra(Boolean.FALSE);
	}

	public PomocPrekoEvra(Boolean initGUI) {
	}
}
