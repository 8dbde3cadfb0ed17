/*
 * Lets the user choose whether details of a serviced item (name, factory number and
 * characteristic) are recorded on a service invoice, which is read from the session parameter
 * "faktura". The constructor builds the layout, reads the invoice, and then fills the fields from
 * it. The radio group turns the three text fields on or off. Pressing OK saves the entered values
 * in a transaction only when the "enter" option is chosen. It then stores that choice in the
 * session as "sredstva", opens ArhivaStampa and disposes the dialog.
 */
package rs.evvinor.prodaja.gui.faktureServisa;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Fakturaservisa;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ArhivaStampa;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;

public class PodaciOServisiranomSredstvu extends PzDialog {

	private static final long serialVersionUID = -4734471008231143192L;
	private PzRadioGroup<String> panelRBs;
	private JLabel jLabel3;
	private PzButton btnOk;
	private PzTextField tfKarakteristika;
	private PzTextField tfFabrickiBroj;
	private PzTextField tfNaziv;
	private JLabel jLabel2;
	private JLabel jLabel1;
	
	private Fakturaservisa f;
	private PzPanel mainPanel;
	
	/**
	 * initGUI must run before postInit, because postInit writes into the fields that initGUI
	 * creates. The invoice is read between the two, and postInit dereferences it, so a missing
	 * "faktura" parameter fails there.
	 */
	public PodaciOServisiranomSredstvu(PzDialog parent) {
		super(parent);
		initGUI();
		f = (Fakturaservisa)getSession().getParameter("faktura");
		postInit();

	}
	
	/**
	 * Fields start disabled. Each stored value is copied only when it is non-null, so an unset
	 * value leaves the text field at its own default. If at least one of the three values exists,
	 * the "enter" option is selected so that earlier data shows as chosen.
	 */
	private void postInit() {
		setEnabledField(false);
		if (f.getSredstvoNaziv() != null)
			tfNaziv.setVal(f.getSredstvoNaziv());
		if (f.getSredstvoFabrickiBroj() != null)
			tfFabrickiBroj.setVal(f.getSredstvoFabrickiBroj());
		if (f.getSredstvoKarakteristika() != null)
			tfKarakteristika.setVal(f.getSredstvoKarakteristika());
		if (f.getSredstvoNaziv() != null || f.getSredstvoFabrickiBroj() != null || f.getSredstvoKarakteristika() != null)
			panelRBs.setSelectedValue("Unose se podaci o sredstvu");
	}
	
	/**
	 * A gradient stored in the session under "gradient" wins; otherwise the default gradient is
	 * used.
	 */
	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		if (getSession().getParameter("gradient")!=null)
			mainPanel.setGradient( (PzGradient) getSession().getParameter("gradient") );
		else
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
	}
	
	/**
	 * Grid: row 0 holds the radio group across columns 1 and 2. Rows 1 to 3 each pair a label in
	 * column 0 with a text field spanning columns 1 and 2. Row 4 holds OK. Only the last row has
	 * weight, so extra height falls below the fields. Any exception goes to
	 * PzMysqlExceptionHandler, leaving the dialog partly built.
	 */
	private void initGUI() {
		
		this.mainPanel = new PzPanel();
		this.mainPanel.setLayout(new BorderLayout());
		
		try {
			this.setContentPane(this.mainPanel);
			GridBagLayout thisLayout = new GridBagLayout();
			thisLayout.columnWidths = new int[] {74, 87, 54};
			thisLayout.columnWeights = new double[] {0.0, 0.0, 0.0};
			thisLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
			thisLayout.rowHeights = new int[] {58, 25, 25, 25, 20};
			this.setTitle("Podaci o servisiranom sredstvu");
			getContentPane().setLayout(thisLayout);
			panelRBs = new PzRadioGroup(new String[]{"Ne unose se podaci o sredstvu","Unose se podaci o sredstvu"});
			BoxLayout panelRBsLayout = new BoxLayout(panelRBs, javax.swing.BoxLayout.Y_AXIS);
			this.panelRBs.setOpaque(false);
			this.panelRBs.setLayout(panelRBsLayout);
			this.getContentPane().add(this.panelRBs, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(7, 0, 0, 0), 0, 0));
			// The initial "no data" selection matches the disabled fields that postInit sets.
			this.panelRBs.setSelectedValue("Ne unose se podaci o sredstvu");
			// Any selected value other than the exact "no data" string enables the fields.
			this.panelRBs.addRadioGroupListener(new PzRadioGroupListener(){
				public void selectionChanged(PzRadioGroupEvent evt) {
					if (evt.getValue().equals("Ne unose se podaci o sredstvu")) {
						setEnabledField(false);
					}
					else {
						setEnabledField(true);
					}
				}});
			jLabel1 = new JLabel();
			this.getContentPane().add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jLabel1.setName("jLabel1");
			jLabel2 = new JLabel();
			this.getContentPane().add(jLabel2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jLabel2.setName("jLabel2");
			jLabel3 = new JLabel();
			this.getContentPane().add(jLabel3, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jLabel3.setName("jLabel3");
			tfNaziv = new PzTextField();
			this.getContentPane().add(tfNaziv, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 1, 0), 0, 0));
			tfFabrickiBroj = new PzTextField();
			this.getContentPane().add(tfFabrickiBroj, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 1, 0), 0, 0));
			tfKarakteristika = new PzTextField();
			this.getContentPane().add(tfKarakteristika, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 1, 0), 0, 0));
			btnOk = new PzButton();
			this.mainPanel.add(btnOk, new GridBagConstraints(1, 4, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			btnOk.setPreferredSize(new java.awt.Dimension(100, 30));
			btnOk.setName("btnOk");
			btnOk.addActionListener(this);
			btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
			pack();
			// Setting the size after pack replaces the packed size with a fixed 295 by 215.
			this.setSize(295, 215);
			paintPanel();
			this.setResizable(false);
			// Runs last so that resources can be injected into components by the names set above,
			// such as jLabel1 and btnOk.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	private void setEnabledField(boolean flag) {
		tfNaziv.setEnabled(flag);
		tfFabrickiBroj.setEnabled(flag);
		tfKarakteristika.setEnabled(flag);
	}
	
	/**
	 * For the "enter" option, the current texts overwrite all three invoice values, including
	 * empty ones, and the merge is committed. On failure, an active transaction is rolled back and
	 * the error handled. The return still runs finally, so the entity manager closes and the
	 * dialog is disposed in every outcome, but ArhivaStampa is not shown.
	 */
	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManager.getEm();
		try {
			if (((String)panelRBs.getSelectedValue()).equals("Unose se podaci o sredstvu")) {
				em.getTransaction().begin();
				f.setSredstvoNaziv(tfNaziv.getVal());
				f.setSredstvoFabrickiBroj(tfFabrickiBroj.getVal());
				f.setSredstvoKarakteristika(tfKarakteristika.getVal());
				em.merge(f);
				em.getTransaction().commit();
			}
			// true only when the "enter" option is selected; this is stored for the ArhivaStampa
			// dialog opened next.
			getSession().putParameter("sredstva", ((String)panelRBs.getSelectedValue()).equals("Unose se podaci o sredstvu") ? true : false);
			showDialog(ArhivaStampa.class);
		}
		catch (Exception ex) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, ex);
			return;
		}
		finally {
			em.close();
			dispose();
		}
	}
	
	/**
	 * Uses the empty Boolean constructor, so no components are built and no session parameter is
	 * read.
	 */
	public static Object getGUIBuilderInstance() {
		return new PodaciOServisiranomSredstvu(false);
	}

	public PodaciOServisiranomSredstvu(Boolean initGUI) {
	}
}
