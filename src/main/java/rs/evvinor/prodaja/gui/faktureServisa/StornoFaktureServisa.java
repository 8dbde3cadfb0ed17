/*
 * Cancels (storno) a service invoice, which is read from the session parameter "fakturaServisa".
 * The user enters a date, defaulting to today, and a required reason. Confirming runs one
 * transaction that sets both invoice dates and archives the storno through PzDokumentManager. The
 * quantity mode for that archive is chosen by PzProdajaUtil.updateStanjeStorniranje. The same
 * transaction flags the invoice as storno and prefixes the reason to its message. After commit, a
 * report is shown, the parent archive dialog is refreshed and this dialog closes.
 */
package rs.evvinor.prodaja.gui.faktureServisa;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Fakturaservisa;
import rs.evvinor.db.management.PzPorukeManager;
import rs.evvinor.prodaja.gui.PzDialogFaktureArhiva;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class StornoFaktureServisa extends PzDialog {

	private static final long serialVersionUID = -8829428819843026528L;
	private PzDateField dfDatumIzrade;
	private PzButton btnPotvrdi;
	private PzTextAreaPanel taRazlog;
	private JLabel jLabel1;
	
	private Fakturaservisa fakturaServisa;
	private PzPanel mainPanel;
	
	/**
	 * The invoice is read before initGUI because the window title includes its document mark.
	 */
	public StornoFaktureServisa(PzDialog parent) {
		super(parent);
		fakturaServisa = (Fakturaservisa)getSession().getParameter("fakturaServisa");
		initGUI();
	}
	
	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		if (getSession().getParameter("gradient")!=null)
			mainPanel.setGradient( (PzGradient) getSession().getParameter("gradient") );
		else
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
	}
	
	/**
	 * Rows: label and date field, then the reason area spanning columns 1 and 2, then the confirm
	 * button. Column 2 and row 1 carry the weights, so the reason area takes the spare space.
	 * Exceptions here are only printed.
	 */
	private void initGUI() {
		this.mainPanel = new PzPanel();
		this.mainPanel.setLayout(new BorderLayout());
		try {
			this.setContentPane(this.mainPanel);
			this.setTitle("Storno fakture servisa "+fakturaServisa.getOznDokumenta());
			GridBagLayout thisLayout = new GridBagLayout();
			thisLayout.columnWidths = new int[] {105, 100, 7};
			thisLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
			thisLayout.rowWeights = new double[] {0.0, 0.1, 0.0};
			thisLayout.rowHeights = new int[] {25, 7, 43};
			this.mainPanel.setLayout(thisLayout);
			jLabel1 = new JLabel();
			this.getContentPane().add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 3), 0, 0));
			jLabel1.setName("jLabel1");
			dfDatumIzrade = new PzDateField();
			this.getContentPane().add(dfDatumIzrade, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 1, 0), 0, 0));
			dfDatumIzrade.setDefaultDate(PzDateUtility.getCurrentDate());
			btnPotvrdi = new PzButton();
			this.mainPanel.add(btnPotvrdi, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 3, 0), 0, 0));
			btnPotvrdi.setName("btnPotvrdi");
			btnPotvrdi.setPreferredSize(new java.awt.Dimension(80, 30));
			btnPotvrdi.addActionListener(this);
			// The ctrl+w shortcut triggers the same actionPerformed as clicking.
			btnPotvrdi.setShortcut("ctrl+w");
			btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
			taRazlog = new PzTextAreaPanel();
			this.getContentPane().add(taRazlog, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 30), 0, 0));
			taRazlog.setBorder(BorderFactory.createTitledBorder("Razlog izrade"));
			taRazlog.setName("taRazlog");
			pack();
			this.setSize(400, 250);
			this.setResizable(false);
			paintPanel();
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reason is trimmed, so one made only of spaces counts as empty. The entity manager,
	 * already opened, is closed on that path, and the dialog stays open for another try.
	 */
	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManager.getEm();
		if (taRazlog.getVal().trim().length()==0) {
			JOptionPane.showMessageDialog(taRazlog, "Morate uneti razlog storniranja!","Informacija",JOptionPane.INFORMATION_MESSAGE);
			taRazlog.getArea().requestFocusInWindow();
			em.close();
			return;
		}
		try {
			em.getTransaction().begin();
			// The single chosen date sets both the invoice date and the turnover date.
			fakturaServisa.setDatum(dfDatumIzrade.getVal());
			fakturaServisa.setDatPrometa(dfDatumIzrade.getVal());
			// A true result passes KOLICINE_UVECANJE and false passes KOLICINE_NEPROMENJENE, both
			// with KOLICINA_UKUPNA. Passing em keeps the archiving inside this transaction.
			if (PzProdajaUtil.updateStanjeStorniranje(fakturaServisa))
				PzDokumentManager.getInstance().arhivirajStorno(fakturaServisa, PzEntityManager.KOLICINE_UVECANJE, PzEntityManager.KOLICINA_UKUPNA, true, null, em);
			else
				PzDokumentManager.getInstance().arhivirajStorno(fakturaServisa, PzEntityManager.KOLICINE_NEPROMENJENE, PzEntityManager.KOLICINA_UKUPNA, true, null, em);
			fakturaServisa.setStorno(1);
			// For example, the reason "Pogrešan iznos" yields "Pogrešan iznos", a blank line and
			// then the standard message text.
			fakturaServisa.setPoruka(taRazlog.getVal()+"\r\n\r\n"+PzPorukeManager.getStandardnaPoruka(fakturaServisa));
			em.getTransaction().commit();
			// Runs after commit; the parent must be a PzDialogFaktureArhiva. If the report or
			// refresh throws, the transaction is no longer active, so nothing is rolled back and
			// the committed storno stays while the error message is still shown.
			PzReportManager.createAndShowReport(this, fakturaServisa);
			((PzDialogFaktureArhiva)this.getParent()).refreshData();
		}
		catch (Exception ex) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, ex);
			PzSwingUtility.showErrorMessage(this.mainPanel, "Greška prilikom storniranja fakture servisa. Pokušajte ponovo.");
		}
		finally {
			em.close();
		}
		// Reached after both success and failure; only the blank-reason path leaves the dialog
		// open.
		this.dispose();
	}
	
	/**
	 * Uses the empty Boolean constructor, so no components are built and no invoice is read.
	 */
	public static Object getGUIBuilderInstance() {
		return new StornoFaktureServisa(false);
	}

	public StornoFaktureServisa(Boolean initGUI) {
	}
}
