/*
 * Moves an invoice, taken from the session parameter faktura, into another work unit.
 * shouldBeShown asks for the target unit through PzDialogRJ, limited to the codes E, EV, EL and
 * ET, and returns false when none is picked. The labels show the source and target unit names, and
 * the confirm button runs actionPerformed. In one transaction, actionPerformed builds an internal
 * document from the invoice, archives it, reassigns the invoice and merges it. After the commit it
 * marks the session with konvertovano, prints the internal document and closes.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Interniracun;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzGradient;

/**
 * Dijalog kojim se faktura konvertuje iz
 * jedne radne jedinice u drugu.
 *
 */
public class KonvertovanjeFakture extends PzDialog {
	
	/**
	 * The target work unit. It is set only in shouldBeShown and read by actionPerformed, so it has
	 * to be chosen before the button is used.
	 */
	private Radnajedinica rjU;
	private PzPanel panelMain;
	private JLabel jlTekst;
	private JLabel jlURJ;
	private JLabel jlIzRJ;
	private PzButton btnOk;
	private Faktura f = null;
	
	public KonvertovanjeFakture(PzDialog dialog) {
		super(dialog);
		// The invoice must be in the session before construction, because initGUI reads its
		// current unit for the jlIzRJ text.
		f = (Faktura)getSession().getParameter("faktura");
		initGUI();
		paintPanel();
	}

	private void paintPanel() {
		panelMain.setPaintGradient(true);
			// Uses the gradient stored in the session when there is one, otherwise the default
			// gradient.
			if (getSession().getParameter("gradient") != null)
				panelMain.setGradient((PzGradient)getSession().getParameter("gradient"));
			else
				panelMain.setGradient(PzGradient.DEFAULT_GRADIENT);
	}

	private void initGUI() {
		try {
			panelMain = new PzPanel();
			GridBagLayout thisLayout = new GridBagLayout();
			this.setTitle("Konvertovanje fakture iz velikoprodaje u maloprodaju");
			thisLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
			thisLayout.rowHeights = new int[] {10, 25, 25, 25, 40};
			thisLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
			thisLayout.columnWidths = new int[] {10, 390, 10};
			panelMain.setLayout(thisLayout);
			getContentPane().add(panelMain);
			{
				btnOk = new PzButton();
				panelMain.add(btnOk, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
				btnOk.setPreferredSize(new Dimension(100, 27));
				btnOk.setName("btnOk");
				btnOk.addActionListener(this);
				btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
			}
			{
				jlTekst = new JLabel();
				panelMain.add(jlTekst, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				jlTekst.setName("jlTekst");
				jlTekst.setHorizontalAlignment(SwingConstants.CENTER);
			}
			{
				jlIzRJ = new JLabel();
				panelMain.add(jlIzRJ, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				jlIzRJ.setName("jlIzRJ");
				jlIzRJ.setText("<html><strong>IZ</strong> radne jedinice: <strong>" + f.getRadnajedinica().getPunNaziv() + "</strong></html>");
				jlIzRJ.setHorizontalAlignment(SwingConstants.CENTER);
			}
			{
				jlURJ = new JLabel();
				panelMain.add(jlURJ, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				jlURJ.setName("jlURJ");
				jlURJ.setHorizontalAlignment(SwingConstants.CENTER);
			}
			this.setSize(300, 250);
			setResizable(false);
			pack();
			// Injects values from this class's resource map into the content pane's components,
			// matched by the names set above.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * 1. Napravi interni nalog od fakture
	 * 2. Arhiviraj interni nalog u novoj radnoj jedinici
	 * 3. Azuriraj broj radne jedinice fakture na novu
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManager.getEm();
		// Kept so the in-memory invoice can be put back to its old unit if the work fails before
		// the commit.
		Radnajedinica rjIz = f.getRadnajedinica();
		boolean commited = false;
		try {
			em.getTransaction().begin();
			// The internal document is created with the target unit inside the same EntityManager,
			// so it commits or rolls back together with the invoice change.
			Interniracun interniNalog = PzEntityUtil.createInterniNalog(f, rjU, em);
			//arhiviraj interni nalog sa indikacijom konvertovanja
			
			PzDokumentManager.getInstance().arhivirajDokument(interniNalog, true, null, em);
			f.setRadnajedinica(rjU);
			em.merge(f);
			em.getTransaction().commit();
			commited = true;
			// Set as soon as the commit succeeds, so the caller can tell a finished conversion from a
			// cancelled or failed one.
			getSession().putParameter("konvertovano", true);
			//forsiranje stampanja internog naloga
			interniNalog.setVrsta("N");
			// The kind is changed after the commit, and no further transaction runs in this
			// method, so it only shapes the report printed here.
			PzReportManager.createAndShowReport(this, interniNalog);
			this.dispose();
		} catch (Exception ex) {
			PzMysqlExceptionHandler.handle(this, ex);
			// A failure after the commit, such as while printing, finds no active transaction and
			// keeps the new unit because commited is already true. A failure before the commit
			// rolls back and restores rjIz.
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			if (!commited)
				f.setRadnajedinica(rjIz);
		} finally {
			// Closed on every path. Each click gets its own EntityManager from
			// PzEntityManager.getEm.
			em.close();
		}
	}

	@Override
	public boolean shouldBeShown() {
		// The unit codes passed to the picker limit which units can be chosen as the target.
		rjU = PzDialogRJ.getRJ(this, new String[]{"E", "EV", "EL", "ET"});
		if (rjU != null) {
			setVisible(false);
			jlURJ.setText("<html><strong>U</strong> radnu jedinicu: <strong>" + rjU.getPunNaziv() + "?" +  "</strong></html>");
			return true;
		}
		setVisible(false);
		return false;
	}

	/**
	 * Builds an instance through the empty Boolean constructor, with no session lookup and no
	 * components.
	 */
	public static Object getGUIBuilderInstance() {
		return new KonvertovanjeFakture(Boolean.FALSE);
	}

	public KonvertovanjeFakture(Boolean initGUI) {
	}

}
