/*
 * A dialog that raises the price of every item line on the session's "faktura" invoice by a
 * percentage typed into a single field. On confirm, each line's new price is set and merged within
 * one JPA transaction, and the old prices are kept in an array as it goes. If anything fails, the
 * transaction is rolled back and the saved prices are put back into the in-memory lines, so the
 * open invoice matches the database again. The entity manager is closed in every case.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;

public class GeneralnoPovecanjeCena extends PzDialog {
	// ---------------------------------------
	// Variable declaration - do not modify
	// ---------------------------------------
	private JLabel lblGenPovCena;
	/**
	 * Percentage field; it has no verifier, so zero or negative values are accepted.
	 */
	private PzDoubleField dfProcenatGPC;
	private PzButton btnPotvrdi;
	private PzPanel plGlavni;
	// ---------------------------------------
	private Faktura f;

	// -------------------------------------KONSTRUKTORI---------------------------------------------

	/**
	 * Konstruktor koji kreira objekat tipa GeneralnoPovecanjeCena
	 * 
	 * @param dialog
	 *            - roditeljska forma
	 */
	public GeneralnoPovecanjeCena(PzDialog dialog) {
		super(dialog);
	    // The session must hold "faktura" before construction; every line of this invoice is
	    // repriced on confirm.
	    f = (Faktura) getSession().getParameter("faktura");
		initGUI();
		paintPanel();
	}

	private void paintPanel() {
		plGlavni.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null) {
			plGlavni.setGradient((PzGradient) (getSession().getParameter("gradient")));
		} else {
			plGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	/**
	 * Kreiranje GUI-ja
	 */
	private void initGUI() {
		try {
			this.setTitle("Dodela generalnog povećanja cena");
			plGlavni = new PzPanel();
			GridBagLayout plGlavniLayout = new GridBagLayout();
			getContentPane().add(plGlavni, BorderLayout.CENTER);
			// Two fixed rows: the label and field, then the confirm button under the field.
			plGlavniLayout.rowWeights = new double[] {0, 0};
			plGlavniLayout.rowHeights = new int[] {40, 40};
			plGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
			plGlavniLayout.columnWidths = new int[] {64, 128, 100, 20};
			plGlavni.setLayout(plGlavniLayout);
			plGlavni.setOpaque(false);
			{
				lblGenPovCena = new JLabel();
				plGlavni.add(lblGenPovCena, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
				lblGenPovCena.setText("% generalnog povećanja");
			}
			{
				btnPotvrdi = new PzButton();
				plGlavni.add(btnPotvrdi, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				btnPotvrdi.setText("Potvrdi");
				btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
				btnPotvrdi.setPreferredSize(new Dimension(80, 30));
				btnPotvrdi.addActionListener(this);
			}
			{
				dfProcenatGPC = new PzDoubleField();
				plGlavni.add(dfProcenatGPC, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				dfProcenatGPC.setPreferredSize(new Dimension(60, 24));
				dfProcenatGPC.setFont(new Font("Tahoma", Font.PLAIN, 14));
				dfProcenatGPC.setDecimalFormat(PzFormatFactory.getDefaultDecimalFormat());
			}
			pack();
			// setSize overrides the packed size with a fixed 400x135.
			this.setSize(400, 135);
			this.setResizable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logika za klik dugmeta
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManager.getEm();
		// Snapshot of prices, sized to the line count; entries for lines not yet reached stay
		// null, so the restore below touches only lines that were changed.
		Double[] stareCene = new Double[f.getArtikalfakturas().size()];
		try {
			em.getTransaction().begin();
			for (int i = 0; i < f.getArtikalfakturas().size(); i++) {
				Artikalfaktura af = (Artikalfaktura) f.getArtikalfakturas().get(i);
				stareCene[i] = af.getCena();
				// New price = price + price / 100 * percentage; for example, 200 at 10% gives 200
				// + 2 * 10 = 220, a negative percentage lowers it, and 0 leaves it unchanged.
				Double cena = af.getCena() + af.getCena() / 100 * dfProcenatGPC.getVal();
				af.setCena(cena);
				PzEntityManager.update(af, em);
			}
			em.getTransaction().commit();
			this.dispose();
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			// Puts the saved prices back into the in-memory lines after the rollback, by the same
			// index order as the loop above.
			for (int i = 0; i < stareCene.length; i++) {
				if (stareCene[i] != null) {
					((Artikalfaktura) f.getArtikalfakturas().get(i)).setCena(stareCene[i]);
				}
			}
		} finally {
			em.close();
		}
	}

	/**
	 * @return new GeneralnoPovecanjeCena(false)
	 */
	public static Object getGUIBuilderInstance() {
		// Uses the no-form constructor; no invoice is read.
		return new GeneralnoPovecanjeCena(false);
	}

	/**
	 * Pomoćni konstruktor koji kreira objekat tipa GeneralnoPovecanjeCena
	 * 
	 * @param initGUI
	 *            indikator za inicijalizaciju GUI-ja
	 */
	public GeneralnoPovecanjeCena(Boolean initGUI) {
		// Calls the no-parent super constructor and skips the session read and the form.
		super();
	}
}
