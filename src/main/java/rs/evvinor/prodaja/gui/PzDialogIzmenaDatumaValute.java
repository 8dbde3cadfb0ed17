/*
 * Lets the user pick a customer and one of its invoices, then change that invoice's due date. The
 * customer arrives through setEntity. The invoice comes either from a typed document mark, looked
 * up with a JPQL query when Enter is pressed, or, when the mark is empty, from a picker dialog
 * that gets the customer through session parameters. The fields k and faktura carry the state
 * between these steps. Confirming re-reads the invoice in a fresh EntityManager and writes the new
 * date to both the Faktura and the Dokument with the same id in one transaction.
 */
package rs.evvinor.prodaja.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UzmiDokument;
import rs.evvinor.prodaja.util.ProdajaGradientUtil;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzCacheUtility;

public class PzDialogIzmenaDatumaValute extends PzDialog{

	private static final long serialVersionUID = -1487091348925367428L;
	private PzTextField nazKomitenta;
	private PzNumericOnlyTextField sfrKomitenta;
	private PzDateField dfDatum;
	private JLabel lblDatum;
	private PzButton btnOk;
	private PzPanel panelButtons;
	private PzTextField oznDokument;
	private JLabel jLabel2;
	private JLabel jLabel1;
	/**
	 * Customer last passed to setEntity; it scopes both the invoice query and the picker, and it
	 * is not cleared when setEntity receives null.
	 */
	private Komitent k;
	/**
	 * Invoice whose due date will be changed; null means none is chosen, and actionPerformed
	 * refuses to go on in that case.
	 */
	private Faktura faktura;
	private PzPanel mainPanel ;
	
	public PzDialogIzmenaDatumaValute(JFrame frame) {
		super(frame);
		initGUI();
	}

	private void initGUI() {
		{
			GridBagLayout thisLayout = new GridBagLayout();
			setTitle("Izmena datuma valute");
			{
				// Only row 0 and row 4 carry vertical weight, so extra height goes above the
				// fields and around the button row; column 3 takes all extra width.
				thisLayout.rowWeights = new double[] {0.1, 0.0, 0.0, 0.0, 0.1};
				thisLayout.rowHeights = new int[] {7, 25, 25, 20, 20};
				thisLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				thisLayout.columnWidths = new int[] {103, 90, 76, 20};
			}
			mainPanel = new PzPanel();
			mainPanel.setLayout(thisLayout);
			getContentPane().add(mainPanel);
			{
				nazKomitenta = new PzTextField();
				mainPanel.add(nazKomitenta, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 1, 50), 0, 0));
				nazKomitenta.setName("nazKomitenta");
				nazKomitenta.setEditable(false);
				nazKomitenta.setFocusable(false);
			}
			{
				sfrKomitenta = new PzNumericOnlyTextField();
				mainPanel.add(sfrKomitenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
				sfrKomitenta.setName("sfrKomitenta");
				sfrKomitenta.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
			}
			{
				jLabel1 = new JLabel();
				mainPanel.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 3), 0, 0));
				jLabel1.setText("Šifra komitent");
			}
			{
				jLabel2 = new JLabel();
				mainPanel.add(jLabel2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 3), 0, 0));
				jLabel2.setText("Faktura");
			}
			{
				oznDokument = new PzTextField();
				mainPanel.add(oznDokument, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				oznDokument.setName("oznDokument");
				// Enter in the mark field starts the invoice lookup in keyRel; other keys pass
				// through unchanged.
				oznDokument.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent evt) {
						keyRel(evt);
					}
				});
			}
			{
				panelButtons = new PzPanel();
				mainPanel.add(panelButtons, new GridBagConstraints(0, 4, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout panelButtonsLayout = new FlowLayout();
				panelButtonsLayout.setHgap(0);
				panelButtons.setLayout(panelButtonsLayout);
				panelButtons.setOpaque(false);
				{
					btnOk = new PzButton();
					panelButtons.add(btnOk);
					btnOk.setPreferredSize(new java.awt.Dimension(100, 30));
					btnOk.setText("Potvrdi");
					btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
					btnOk.addActionListener(this);
				}
			}
			{
				lblDatum = new JLabel();
				mainPanel.add(lblDatum, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 3), 0, 0));
				lblDatum.setText("Datum valute");
			}
			{
				dfDatum = new PzDateField();
				mainPanel.add(dfDatum, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			}
			pack();
			// The fixed size set after pack replaces the packed size.
			setSize(582, 161);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Returns before any EntityManager is opened, so nothing needs closing on this path.
		if(faktura == null){
			JOptionPane.showMessageDialog(getParent(), 
					"Nije odabran nijedan dokument izabranog komitenta!", "Informacija ",
    				JOptionPane.INFORMATION_MESSAGE);
			sfrKomitenta.requestFocusInWindow();
			return;
		}
		
		EntityManager em = PzEntityManager.getEm();
		
		// Re-reads the invoice by id so the change below is made on an instance managed by this
		// EntityManager; the instance held in faktura may come from an EntityManager that is
		// already closed, as in keyRel.
		faktura = (Faktura)em.find(Faktura.class, faktura.getIdDok());
		
		int rez = PzSwingUtility.daNeDijalog(this, "Da li ste sigurni da želite da promenite datum valute?" 
				, "Izmena datuma valute", null, false);
		
		// Any answer other than yes closes the EntityManager here, because this return comes
		// before the try whose finally would close it.
		if(rez != JOptionPane.YES_OPTION){
			em.close();
			sfrKomitenta.requestFocusInWindow();
			return;
		}
		
		try {
			em.getTransaction().begin();
			
			// The same date from dfDatum goes to the invoice and to the Dokument with the same id
			// inside one transaction, so both commit or roll back together.
			faktura.setDatValute(dfDatum.getVal());
			Dokument dok = em.find(Dokument.class, (faktura.getIdDok()));
			dok.setDatValute(dfDatum.getVal());
			
		    em.getTransaction().commit();
		    // The cached report is dropped and the dialog closed only after a successful commit;
		    // on failure the dialog stays open after the rollback.
		    PzCacheUtility.removeReportFromCache(dok);
		    dispose();
		    
		} catch (Exception e1) {
		    if (em.getTransaction().isActive()) {
		        em.getTransaction().rollback();
		    }
		    PzMysqlExceptionHandler.handle(this, e1);
		} finally {
		    em.close();
		}
	}

	public void setEntity(PzEntity entity, Component component) {

		if(entity instanceof Komitent){
			k = (Komitent)entity;
			sfrKomitenta.setVal(k.getSfrKomitent());
			nazKomitenta.setVal(k.getNaziv());
		}
		// A null entity clears only the shown name; k and the code field keep their earlier
		// values.
		if(entity == null)
			nazKomitenta.setVal("");
	}

	private void keyRel(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			// Cleared first, so an invoice from an earlier lookup cannot survive a failed search.
			faktura = null;
			if(oznDokument.getVal().equals("")){
				// With no mark typed, the picker gets a flag and the current customer through the
				// session; because faktura was just set to null, the check after showDialog passes
				// only if faktura was assigned while the picker was open.
				getSession().putParameter("izmenaDatumaValute", true);
				getSession().putParameter("komitent", k);
				
				showDialog(UzmiDokument.class);
				
				if(faktura == null){
					JOptionPane.showMessageDialog(getParent(), 
							"Nije odabrana nijedna faktura izabranog komitenta!", "Informacija ",
		    				JOptionPane.INFORMATION_MESSAGE);
					sfrKomitenta.requestFocusInWindow();
					return;
				}
			}else{
				
				EntityManager em = PzEntityManager.getEm();
				Query q  = null;
				// Exactly one row must meet all of these conditions for the lookup to succeed, as
				// checked below.
				q = em.createQuery("SELECT f FROM Faktura f where "+
							"f.dokument.proknjizen=1 and f.arhiviran = 1 and "+
							"f.storno=0 and f.original is null and "+
							"f.tip ='FAKTURA' and f.podTip != 'POCETNO' and "+
							"f.komitent=:komitent and f.oznDokumenta=:ozn");
				q.setParameter("komitent", k);
				q.setParameter("ozn", oznDokument.getVal());
				
				Vector<PzEntity> data;
				try {
					data = (Vector) q.getResultList();
				} catch (RuntimeException ex) {
					// Closes the EntityManager before rethrowing, so a failed query does not leave
					// it open.
					em.close();
					throw ex;
				}
				
				// Zero matches and several matches get the same message; for example, two invoices
				// with the same mark for this customer give size 2 and select nothing.
				if(data.size() != 1){
					em.close();
					JOptionPane.showMessageDialog(getParent(), 
							"Nijedna faktura izabranog komitenta sa unetom oznakom ne zadovaljava neophodne uslove pretrage!", "Informacija ",
		    				JOptionPane.INFORMATION_MESSAGE);
					faktura = null;
					return;
				}
				try {
					// Runs the query a second time to take the single row; the EntityManager is
					// closed whether this returns or throws.
					faktura =(Faktura) q.getSingleResult();
				} finally {
					em.close();
				}
			}
			// Shows the invoice's current due date as the starting value for the edit.
			dfDatum.setVal(faktura.getDatValute());
		}
	}

	
	/**
	 * Sets faktura from an outside caller and fills the mark and date fields; a null invoice
	 * leaves faktura null and shows the same message as the picker path.
	 */
	public void refreshField(Faktura f){
		faktura = f;
		
		if(f == null){
			JOptionPane.showMessageDialog(getParent(), 
					"Nije odabrana nijedna faktura izabranog komitenta!", "Informacija ",
    				JOptionPane.INFORMATION_MESSAGE);
			sfrKomitenta.requestFocusInWindow();
			return;
		}
		oznDokument.setVal(f.getOznDokumenta());
		dfDatum.setVal(faktura.getDatValute());
	}
	
	@Override
	public boolean shouldBeShown() {
		mainPanel.setPaintGradient(true);
		mainPanel.setGradient(ProdajaGradientUtil.KOREKCIJE_GRADIENT);
		this.getSession().putParameter("gradient",ProdajaGradientUtil.KOREKCIJE_GRADIENT);
		return true;
	}
}
