/*
 * A dialog that applies one overall discount, entered in a PanelRabati, to every item line of the
 * invoice stored in the session as "faktura", and then to the invoice itself. On confirm, the
 * discount total is checked against the MAKSIMALNI_RABAT parameter, and all updates then run in a
 * single JPA transaction. When the invoice's unit has type "V" and is not kept by "PRODAJNA", each
 * line is checked with cekPRNCena against its stock row. If that check fails, the user chooses
 * whether to apply the discount to that line anyway. The invoice itself is updated only if at
 * least one line was. On error the transaction is rolled back, and the entity manager is always
 * closed.
 */
package rs.evvinor.prodaja.gui.faktureZaProdajuRobe;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.db.entity.StanjeartikalPK;
import rs.evvinor.prodaja.gui.util.PanelRabati;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class GeneralniRabat extends PzDialog {

	private static final long serialVersionUID = -7684929256173125929L;
	private PanelRabati pnlRabati;
	private PzButton btnPotvrdi;
	private PzPanel plGlavni;
	/**
	 * Invoice from the session; its item lines and the invoice itself are changed in place.
	 */
	private Faktura f;

	// -------------------------------------KONSTRUKTORI---------------------------------------------

	/**
	 * Konstruktor koji kreira objekat tipa GeneralniRabat
	 * 
	 * @param dialog
	 *            - roditeljska forma
	 */
	public GeneralniRabat(PzDialog dialog) {
		super(dialog);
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
			this.setTitle("Dodela generalnog rabata");
			plGlavni = new PzPanel();
			GridBagLayout plGlavniLayout = new GridBagLayout();
			getContentPane().add(plGlavni, BorderLayout.CENTER);
			// Two rows: the discount panel, which takes the spare height, and the confirm button.
			plGlavniLayout.rowWeights = new double[] {0.1, 0};
			plGlavniLayout.rowHeights = new int[] {40, 40};
			plGlavniLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
			plGlavniLayout.columnWidths = new int[] {85, 60, 60, 85};
			plGlavni.setLayout(plGlavniLayout);
			plGlavni.setOpaque(false);
			{
				btnPotvrdi = new PzButton();
				plGlavni.add(btnPotvrdi, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				btnPotvrdi.setText("Potvrdi");
				btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
				btnPotvrdi.setPreferredSize(new Dimension(100, 30));
				btnPotvrdi.addActionListener(this);
			}
			{
				pnlRabati = new PanelRabati();
				plGlavni.add(pnlRabati, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			}
			pack();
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
		// A fresh entity manager for each click; the finally block closes it on every path,
		// including the early return.
		EntityManager em = PzEntityManager.getEm();
		try {
			// The parameter defaults to "100" when it is not set; for example, with a maximum of
			// 30 and a discount total of 35, an error is shown and the method returns before any
			// transaction begins.
			double maxRabat = new Double(PzParameter.getParameterValue("MAKSIMALNI_RABAT", "100",
					em));
			if (pnlRabati.getSumaRabata().doubleValue() > maxRabat) {
				PzSwingUtility
						.showErrorMessage(	this,
											"Rabat je veći od maksimalnog dozvoljenog rabata. Dalji rad nije moguć.");
				return;
			}
			
			// mergeFakturu stays true once any line is updated; mergeArt is set for each line in
			// the checked branch before it is read.
			boolean mergeArt = false;
			boolean mergeFakturu = false;
			
			em.getTransaction().begin();
			for (int i = 0; i < f.getArtikalfakturas().size(); i++) {
				Artikalfaktura af = (Artikalfaktura) f.getArtikalfakturas().get(i);
				// The condition depends only on the invoice's unit, so it has the same result for
				// every line.
				if (f.getRadnajedinica().getgTip().equals("V")
						&& !f.getRadnajedinica().getNacinVodjenja().equals("PRODAJNA")) {
					// Stock row looked up by the line's product code and the invoice's unit.
					Stanjeartikal st = em.find(Stanjeartikal.class, new StanjeartikalPK(af.getId()
							.getSfrProizvod(), f.getRadnajedinica()));
					if (af.cekPRNCena(pnlRabati.getSumaRabata().doubleValue(), st)) {
						mergeArt = true;
						mergeFakturu = true;
					} else {
						Object[] options = { "Da", "Ne" };
						int rez = JOptionPane
								.showOptionDialog(
													this,
													"Magacin iz velikoprodaje se vodi po prosečnoj nabavnoj ceni.\nSa unetim procentom rabata cena postaje manja od prosečne nabavne cene!\nDa li želite da izmenite procenat rabata ovoj stavci?",
													"ARTIKAL: " + af.getId().getSfrProizvod()
															+ ", BROJ STAVKE:" + af.getId().getrBroj(),
													JOptionPane.YES_NO_OPTION,
													JOptionPane.QUESTION_MESSAGE, null, options,
													options[1]);
						// OK_OPTION is 0, the index of "Da"; "Ne" and closing the prompt both skip
						// this line.
						if (rez == JOptionPane.OK_OPTION) {
							mergeArt = true;
							mergeFakturu = true;
						} else {
							// Only this line is skipped; lines updated earlier still make the
							// invoice update happen.
							mergeArt = false;
						}
					}
					if (mergeArt) {
						af.setProcRabata(pnlRabati.getSumaRabata().doubleValue());
						PzProdajaUtil.convertPanelRabatiToAFParameters(pnlRabati, af, em);
						PzEntityManager.update(af, em);
					}
				} else {
					af.setProcRabata(pnlRabati.getSumaRabata().doubleValue());
					PzProdajaUtil.convertPanelRabatiToAFParameters(pnlRabati, af, em);
					PzEntityManager.update(af, em);
					mergeFakturu = true;
				}
			}
			// If every line is declined, the invoice discount stays as it was, but the empty
			// transaction is still committed.
			if(mergeFakturu){
				f.setProcRabata(pnlRabati.getSumaRabata().doubleValue());
				PzEntityManager.update(f, em);
			}
			
			em.getTransaction().commit();
			this.dispose();
		} catch (Exception e1) {
			// Lines changed in memory before the failure keep their new discount values after the
			// rollback.
			PzMysqlExceptionHandler.handle(this, e1);
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
		} finally {
			em.close();
		}
	}

	// ---------------------------------POMOĆNE METODE-----------------------------------------------

	/**
	 * @return new GeneralniRabat(false)
	 */
	public static Object getGUIBuilderInstance() {
		// Uses the empty constructor, which builds no form and reads no invoice.
		return new GeneralniRabat(false);
	}

	/**
	 * Pomoćni konstruktor koji kreira objekat tipa GeneralniRabat
	 * 
	 * @param initGUI
	 *            indikator za inicijalizaciju GUI-ja
	 */
	public GeneralniRabat(Boolean initGUI) {
	}
	
}
