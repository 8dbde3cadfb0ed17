/*
 * Converts the item prices of the session invoice from dinars into another currency by dividing
 * them by an exchange rate. The constructor pre-fills the rate field from the invoice's own rate.
 * When that rate is zero, it uses the middle rate stored for the default currency on the invoice's
 * turnover date. Confirming writes the new rate and every divided item price in one transaction,
 * then asks the parent invoice dialog to recompute tax and reload its table. If the transaction
 * fails, the in-memory rate and prices are restored.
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
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Kurs;
import rs.evvinor.db.entity.KursPK;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;

/**
 * 
 * Pomocu kursa vrsi deljene faktura
 * 
 */
public class PodeliSaKursom extends PzDialog {
	
	private JLabel lblPovecanjeRabata;
	private PzDoubleField dfKurs;
	private PzButton btnPotvrdi;
	private PzPanel plGlavni;
	private Faktura f;

	public PodeliSaKursom(PzDialog dialog) {
		super(dialog);
     	f = (Faktura)getSession().getParameter("faktura");
     	Kurs k = null;
     	if (f.getDatPrometa() != null) {
     		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
     		// The Kurs key is the default currency code, read with EUR as the fallback, plus the
     		// turnover date. Without a date there is no lookup and k stays null.
     		k = em.find(Kurs.class, new KursPK(PzParameter.getParameterValue("DEF_VALUTA", "EUR", em),f.getDatPrometa()));
     		em.close();
     	}
		initGUI();
		
		dfKurs.setDecimalFormat(PzFormatFactory.getKursFormat());
		// A nonzero invoice rate wins; otherwise the stored middle rate is used. With neither, the
		// field stays empty.
		if (f.getKurs()!=0 || k != null)
			dfKurs.setVal(f.getKurs()!=0 ? Double.valueOf(f.getKurs()) : k.getSrednji());
	}

	private void initGUI() {
		try {
			setTitle("Prera\u010dun cena sa dinara na zadatu valutu");
			plGlavni = new PzPanel();
			GridBagLayout plGlavniLayout = new GridBagLayout();
			getContentPane().add(plGlavni, BorderLayout.CENTER);
			plGlavniLayout.rowWeights = new double[] {0.0, 0.1};
			plGlavniLayout.rowHeights = new int[] {52, 7};
			plGlavniLayout.columnWeights = new double[] {0.0, 0.1, 0.1};
			plGlavniLayout.columnWidths = new int[] {94, 7, 20};
			plGlavni.setLayout(plGlavniLayout);
			{
				lblPovecanjeRabata = new JLabel();
				plGlavni.add(lblPovecanjeRabata, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
				lblPovecanjeRabata.setText("Kurs");
 			}

			{
				btnPotvrdi = new PzButton();
				plGlavni.add(btnPotvrdi, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
				btnPotvrdi.setText("Potvrdi");
				btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
				btnPotvrdi.setPreferredSize(new Dimension(120, 30));
				btnPotvrdi.addActionListener(this);
			}
			{
				dfKurs = new PzDoubleField();
				plGlavni.add(dfKurs, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
				dfKurs.setPreferredSize(new Dimension(80, 24));
				dfKurs.setFont(new Font("Tahoma", 0, 14));
			}
			this.setSize(320, 140);
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void actionPerformed(ActionEvent e) {
		Double kurs = dfKurs.getVal();
		// An empty or zero rate returns at once, which also keeps the division below from
		// producing infinite prices.
		if (kurs == null || kurs == 0)
			return;
		double stariKurs = f.getKurs();
		// Old prices are kept by index so a failed transaction can put the in-memory values back.
		// Entries after the item that failed stay null and are skipped when restoring.
		Double[] stareCene = new Double[f.getArtikalfakturas().size()];
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			f.setKurs(dfKurs.getVal());
			for (int i = 0; i < f.getArtikalfakturas().size(); i++) {
				Artikalfaktura af = (Artikalfaktura) f.getArtikalfakturas().get(i);
				stareCene[i] = af.getCena();
				// Example: an item priced 11700 with a rate of 117 becomes 100.
				af.setCena(af.getCena() / dfKurs.getVal());
				PzEntityManager.update(af, em);
			}
			PzEntityManager.update(f, em);
			// The owner must be an IzradaFaktureIzRJ, since it is cast to one to recompute tax and
			// reload the table; this happens only after a successful commit.
			em.getTransaction().commit();
			((IzradaFaktureIzRJ)getParent()).setVrednostPorez();
			((IzradaFaktureIzRJ)getParent()).initializeTable(false);
			dispose();
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
			// Values are restored only while the transaction is still active, so a failure in the
			// parent refresh after the commit keeps the new prices.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
				f.setKurs(stariKurs);
				for (int i = 0; i < stareCene.length; i++) {
					if (stareCene[i] != null) {
						((Artikalfaktura) f.getArtikalfakturas().get(i)).setCena(stareCene[i]);
					}
				}
			}
		} finally {
			em.close();
		}
	}

	public static Object getGUIBuilderInstance() {
		return new PodeliSaKursom(Boolean.FALSE);
	}

	public PodeliSaKursom(Boolean initGUI) {
	}

}
