/*
 * Shows missed-sale entries in a table, filtered by document type and optionally by one branch
 * office, ordered by article or by client. The two radio groups set the query's options, and the
 * office picker stores the chosen office in rj. Pressing Potvrdi builds a JPQL string from those
 * options and runs it on a SwingWorker. done() then sorts by client code when that option is
 * chosen, and fills the table and the item counter. One EntityManager per press is opened on the
 * event thread and closed when done() finishes.
 */
package rs.evvinor.prodaja.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prodaja.util.ProdajaGradientUtil;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class PzDialogPregledPropusteneProdaje extends PzDialog {

	//Konstante
	public final static String PO_ARTIKLIMA = "Po artiklima";
	public final static String PO_KOMITENTU = "Po komitent";
	/**
	 * These captions are also the values compared in actionPerformed and done(), so each must stay
	 * distinct from the other entries of its group.
	 */
	public final static String SVE_RJ = "Sve radne jedinice";
	public final static String ODABRANA_RJ = "Određena radna jedinica";
	
	//GUI
	private PzTable tblProdaja;
	private PzRadioGroup<String> panelRbs1;
	private JButton btnPotvrdi;
	private JScrollPane scrollPane;
	private PzPanel mainPanel;
	private PzRadioGroup<String> panelRbs;
	/**
	 * Set by the office picker when ODABRANA_RJ is chosen and bound to the :rj query parameter; it
	 * keeps its last value until the next pick.
	 */
	private Radnajedinica rj;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Shows the number of rows loaded by the last non-empty search; an empty result leaves the
	 * previous number in place.
	 */
	private final JLabel brDok = new JLabel();

	/**
	 * Konstruktor klase
	 * 
	 * @param frame
	 */
	public PzDialogPregledPropusteneProdaje(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * Inicijalizuje GUI
	 */
	private void initGUI() {
		try {
			BorderLayout bLayout = new BorderLayout();
			this.setLayout(bLayout);
			this.setTitle("Pregled propuštene prodaje");
			
			mainPanel = new PzPanel(true);
			GridBagLayout mainPanelLayout = new GridBagLayout();
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			// Row 0 is fixed at 85 px for the option groups and the button; row 1 has the only row
			// weight and takes the extra height for the table. The last column likewise takes the
			// extra width.
			mainPanelLayout.rowWeights = new double[] {0.0, 0.1};
			mainPanelLayout.rowHeights = new int[] {85, 7};
			mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
			mainPanelLayout.columnWidths = new int[] {147, 166, 153, 20};
			mainPanel.setLayout(mainPanelLayout);
			
			{
				// Default PO_ARTIKLIMA makes the first search order rows in the query by article
				// sort code.
				panelRbs = new PzRadioGroup<String>(new String[]{PO_ARTIKLIMA, PO_KOMITENTU});
				BoxLayout panelRBsLayout = new BoxLayout(panelRbs, javax.swing.BoxLayout.Y_AXIS);
				panelRbs.setLayout(panelRBsLayout);
				mainPanel.add(
						panelRbs,
						new GridBagConstraints(
								0,
								0,
								1,
								1,
								0.0,
								0.0,
								GridBagConstraints.CENTER,
								GridBagConstraints.BOTH,
								new Insets(5, 3, 0, 0),
								0,
								0));
				panelRbs.setBorder(BorderFactory.createTitledBorder("Sortiranje podataka"));
				panelRbs.setSelectedValue(PO_ARTIKLIMA);
				panelRbs.setOpaque(false);
			}
			{
				panelRbs1 = new PzRadioGroup<String>(new String[]{SVE_RJ, ODABRANA_RJ});
				BoxLayout panelRBsLayout1 = new BoxLayout(panelRbs1, javax.swing.BoxLayout.Y_AXIS);
				panelRbs1.setLayout(panelRBsLayout1);
				mainPanel.add(
						panelRbs1,
						new GridBagConstraints(
								1,
								0,
								1,
								1,
								0.0,
								0.0,
								GridBagConstraints.CENTER,
								GridBagConstraints.BOTH,
								new Insets(5, 0, 0, 0),
								0,
								0));
				panelRbs1.setBorder(BorderFactory.createTitledBorder("Izbor radne jedinice"));
				panelRbs1.setSelectedValue(SVE_RJ);
				panelRbs1.setOpaque(false);
				//Handluje dogadjajima kad se promeni stanje RadioGroup panela
				panelRbs1.addRadioGroupListener(new PzRadioGroupListener() {

					@Override
					public void selectionChanged(PzRadioGroupEvent evt) {
						// The picker opens each time ODABRANA_RJ becomes selected, not when it is
						// deselected, so switching back to SVE_RJ leaves rj untouched but unused.
						if (evt.getStateChange() == ItemEvent.SELECTED) {
							if (evt.getValue().equals(ODABRANA_RJ)) {
								rj = PzDialogRJ.getRJ(PzDialogPregledPropusteneProdaje.this);
								if (rj == null) {
									return;
								}
							}
						}
					}
				});

			}
			{
				scrollPane = new JScrollPane();
				mainPanel.add(
						scrollPane,
						new GridBagConstraints(
								0,
								1,
								4,
								1,
								0.0,
								0.0,
								GridBagConstraints.CENTER,
								GridBagConstraints.BOTH,
								new Insets(5, 7, 7, 7),
								0,
								0));
				tblProdaja = new PzTable();
				scrollPane.setViewportView(tblProdaja);
				// Turns each Artikalfaktura into one table row; the order of values in getValues
				// must match the order of getColumnNames, or cells land under the wrong headers.
				tblProdaja.setFilter(new PzEntityFilter() {

					@Override
					public Object[] getValues(PzEntity entity) {
						Artikalfaktura dok = (Artikalfaktura) entity;
						return new Object[] {	dok.getSifra(),
												dok.getNaziv(),
												dok.getKolicina(),
												dok.getProdCena(),
												dok.getDokument().getKomitent().getSfrKomitent(),
												dok.getDokument().getKomitent().getNaziv(),
												dok.getFaktura().getRadnajedinica().getId().getOznRj()
											};
					}

					@Override
					public String[] getColumnNames() {
						return new String[] {	"Šifra",
												"Naziv",
												"Količina",
												"Prodajna cena",
												"Šifra komitenta",
												"Naziv komitenta",
												"Radna jedinica"
											};
					}
				});
			}
			{
				btnPotvrdi = new PzButton();
				mainPanel.add(
						btnPotvrdi,
						new GridBagConstraints(
								2,
								0,
								1,
								1,
								0.0,
								0.0,
								GridBagConstraints.SOUTHWEST,
								GridBagConstraints.HORIZONTAL,
								new Insets(0, 0, 1, 40),
								0,
								0));
				btnPotvrdi.setText("Potvrdi");
				btnPotvrdi.setBounds(195, 12, 133, 30);
				btnPotvrdi.setFont(new java.awt.Font("Tahoma", 1, 12));
				btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
				btnPotvrdi.setActionCommand("potvrdi");
				btnPotvrdi.addActionListener(this);
			}
			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				statusBar.add(jlStatusBar);
				jlStatusBar.setText(" Broj stavki:");
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
			}
			
			this.setSize(739, 498);
			// The minimum size keeps the following pack() from shrinking the dialog below 739 by
			// 498.
			this.setMinimumSize(new Dimension(739, 498));
			pack();
			
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	/**
	 * Handluje dogadjajem pritiska na dugme opcija
	 * 
	 * @param e
	 */
	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent e) {
				
		// Only btnPotvrdi registers this dialog as its listener, so the source is always a
		// PzButton here.
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		
		if (actionCommand.equals("potvrdi")) {
			
			// Opened on the event thread, used inside doInBackground, and closed in done()'s
			// finally block, so each press uses its own EntityManager.
			final EntityManager em = PzEntityManager.getEm();
			
			PzWorkerDialog.showStatus("Molim, sačekajte...", this);
			
			SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {

				@Override
				protected Object doInBackground() throws Exception {
					
					em.getTransaction().begin();
					
					String upit = "";
					Query q = null;
					
					// With ODABRANA_RJ and PO_ARTIKLIMA the string becomes "SELECT a FROM
					// Artikalfaktura a WHERE a.faktura.tip ='<type>' and a.faktura.radnajedinica
					// =:rj ORDER BY a.artikal.sfrSort". With SVE_RJ the %rj% marker is replaced by
					// blanks, so no marker is left in either case.
					upit = new StringBuilder("SELECT a FROM Artikalfaktura a WHERE a.faktura.tip ='")
								.append(TipDokumentConfig.get().PROPUSTENA_PRODAJA)
								.append("' %rj% ")
								.toString();
					
					if (((String) panelRbs1.getSelectedValue()).equals(ODABRANA_RJ)) {
						upit = upit.replace("%rj%", " and a.faktura.radnajedinica =:rj ");
					}
					else {
						upit = upit.replace("%rj%", "  ");
					}
					
					// Only article order is done in the database; client order is applied later in
					// done(), because client codes need numeric comparison.
					if (((String) panelRbs.getSelectedValue()).equals(PO_ARTIKLIMA)) {
						upit = new StringBuilder(upit).append(" ORDER BY a.artikal.sfrSort ").toString();
					}
					
					q = em.createQuery(upit);
					
					// This test must match the one that inserted ":rj". Under JPA, setting a
					// parameter the query does not declare, or leaving a declared one unset, makes
					// the query fail.
					if (((String) panelRbs1.getSelectedValue()).equals(ODABRANA_RJ)) {
						q.setParameter("rj", rj);
					}
	
					List<Artikalfaktura> data = q.getResultList();
					em.getTransaction().commit();
					
					return data;
				}
				
				@Override
				protected void done() {
					
					try {
						
						// get() rethrows any failure from doInBackground wrapped in an
						// ExecutionException, which the catch below passes to the handler.
						List<Artikalfaktura> data = (List<Artikalfaktura>) get();
						
						if (((String) panelRbs.getSelectedValue()).equals(PO_KOMITENTU)) {
							// Client codes are compared as integers, so "10" sorts after "9".
							// Non-numeric codes sort after numeric ones and compare equal among
							// themselves, and the stable sort keeps those rows in query order.
							Collections.sort(data, new Comparator<Artikalfaktura>() {
		
								@Override
								public int compare(Artikalfaktura o1, Artikalfaktura o2) {
									Integer s1 = sifraKaoBroj(o1.getFaktura().getKomitent().getSfrKomitent());
									Integer s2 = sifraKaoBroj(o2.getFaktura().getKomitent().getSfrKomitent());
									if (s1 == null || s2 == null) {
										return (s1 == null ? 1 : 0) - (s2 == null ? 1 : 0);
									}
									return s1.compareTo(s2);
								}
							});
						}
						
						// On an empty result the table is not reset, so rows from an earlier
						// search stay visible under the message.
						if (data.size() == 0) {
							JOptionPane.showMessageDialog(PzDialogPregledPropusteneProdaje.this.getParent(),
										"Nema podataka za prikazivanje",
										"Informacija",
										JOptionPane.INFORMATION_MESSAGE);
							PzWorkerDialog.hideStatus();
							return;
						}
						tblProdaja.setData(data, Faktura.class);
						brDok.setText(new StringBuilder(String.valueOf(data.size())).toString());
						
					} catch (Exception e) {
						PzMysqlExceptionHandler.handle(PzDialogPregledPropusteneProdaje.this, e);
						PzWorkerDialog.hideStatus();
						return;
					} finally {
						// Runs on every path, including the early returns, so the EntityManager is
						// always closed and the wait dialog hidden.
						em.close();
						PzWorkerDialog.hideStatus();
					}
				}
			};
			
			worker.execute();
		}
	}

	/**
	 * Converts a client code to a number for sorting, e.g. "007" gives 7 and "A12" gives null. A
	 * null code also gives null, since parseInt throws NumberFormatException for it.
	 */
	private static Integer sifraKaoBroj(String sifra) {
		try {
			return Integer.valueOf(Integer.parseInt(sifra));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see rs.evvinor.swing.PzDialog#shouldBeShown()
	 */
	@Override
	public boolean shouldBeShown() {
		// Turns on the sales gradient for the main panel and always allows the dialog to open.
		mainPanel.setPaintGradient(true);
		mainPanel.setGradient(ProdajaGradientUtil.PRENOSNICA_GRADIENT);
		return true;
	}

}
