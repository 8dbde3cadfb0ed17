/*
 * Lists the invoices for which the logged-in user has a pending confirmation record
 * (Dokumentpotvrda with status 0) and lets the user approve or reject the selected one.
 * initializeTable runs the query, fills the table through a column filter and shows the row count
 * in the status bar. Each toolbar action, in one transaction, sets the invoice's arhiviran flag to
 * 0, sets the confirmation status to 1 or 2, and sends a message to the invoice's userKraj user.
 * It then reloads the list.
 */
package rs.evvinor.prodaja.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Dokumentpotvrda;
import rs.evvinor.db.entity.DokumentpotvrdaPK;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzGradient;

public class PzDialogPregledPotvrdaModeratoru extends PzDialog {

	private PzPanel pnlGlavni;
	private JToolBar toolbar;
	private PzTable tblPotvrde ;
	private JScrollPane scrollPane;
	private PzToolBarIcon btnOdobri;
	private PzToolBarIcon brnZabrani;
	private PzStatusBar statusBar;
	
	private JLabel jlStatusBar = new JLabel();
	/**
	 * Holds the row count written by initializeTable on each reload.
	 */
	private JLabel brStavki = new JLabel();
	
	
	public PzDialogPregledPotvrdaModeratoru(JFrame frame) {
		super(frame);
		initGUI();
		// Table loading must follow initGUI, which creates tblPotvrde and installs its filter.
		initializeTable();
	}
	
	/**
	 * Public and called again after each approve or reject; it replaces the table data as a whole.
	 */
	public void initializeTable() {
		EntityManager em = PzEntityManager.getEm();
		try {
			String pzusername = PzApplication.getApplication().getSession().getLoggedUser().getPzusername();
			
			// The subquery keeps only this user's confirmation rows with status 0; an invoice with
			// several such rows still appears once, because the outer query selects from Faktura.
			List<Faktura> data = em.createQuery("SELECT f From Faktura f where f.idDok in " 
			+ "(SELECT p.id.idDok FROM Dokumentpotvrda p WHERE p.pzusername=:pzusername and p.status=0)")
			.setParameter("pzusername", pzusername)
			.getResultList();
			
			tblPotvrde.setData(data, Faktura.class);
			
			brStavki.setText(Integer.toString(data.size()));
		} finally {
			// Closing here leaves the listed Faktura objects detached, which is why
			// actionPerformed merges them into its own EntityManager.
			em.close();
		}
	}
	
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			setTitle("Zahtevi za izdavanje robe");
			{
				pnlGlavni = new PzPanel();
				pnlGlavni.setPaintGradient(true);
				pnlGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
				GridBagLayout pnlGlavniLayout = new GridBagLayout();
				getContentPane().add(pnlGlavni, BorderLayout.CENTER);
				// Row 0 has no weight and a height of 92 for the toolbar; rows 1 to 3 share the
				// extra height and hold the scroll pane, which spans all four columns.
				pnlGlavniLayout.rowWeights = new double[] {0, 0.1, 0.1, 0.1};
				pnlGlavniLayout.rowHeights = new int[] {92, 7, 7, 7};
				pnlGlavniLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				pnlGlavniLayout.columnWidths = new int[] {7, 7, 7, 7};
				pnlGlavni.setLayout(pnlGlavniLayout);
				{
					scrollPane = new JScrollPane();
					pnlGlavni.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
					{
						tblPotvrde = new PzTable();
						scrollPane.setViewportView(tblPotvrde);
						tblPotvrde.setFilter(new PzEntityFilter() {
							// The names and the value array must keep the same order and count;
							// each row reads the customer and userKraj through the invoice, so
							// those relations must be non-null.
							public String[] getColumnNames() {
								return new String[]{"Datum","Šifra komitenta","Naziv komitenta","Korisnik"};
							}
							public Object[] getValues(PzEntity entity) {
								Faktura fak = (Faktura)entity;
								return new Object[] { 
									fak.getDatum(),
									fak.getKomitent().getSfrKomitent(),
									fak.getKomitent().getNaziv(),
									fak.getUserKraj().getFullName()
								};
							}
						});
					}
				}
				{
					toolbar = new JToolBar();
					pnlGlavni.add(toolbar,
							new GridBagConstraints(0, 0, 4, 1, 0, 0,
									GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0,
											0, 0, 0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbarLayout.setHgap(10);
					toolbar.setLayout(toolbarLayout);
					toolbar.setOpaque(false);
					toolbar.setFloatable(false);
					{
						btnOdobri = new PzToolBarIcon();
						toolbar.add(btnOdobri);
						btnOdobri.setText("Odobri arhiviranje|(f5)");
						btnOdobri.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/certificate_ok.png")));
						// The action command, not the button object, picks the branch in
						// actionPerformed: odobri approves, and any other command rejects.
						btnOdobri.setActionCommand("odobri");
						btnOdobri.addActionListener(this);
						btnOdobri.setShortcut("F5");
					}
					{
						brnZabrani = new PzToolBarIcon();
						toolbar.add(brnZabrani);
						brnZabrani.setText("Zabrani arhiviranje|(f6)");
						brnZabrani.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/certificate_delete.png")));
						brnZabrani.setActionCommand("zabrani");
						brnZabrani.addActionListener(this);
						brnZabrani.setShortcut("F6");
					}
				}
			}
			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				{
					statusBar.add(jlStatusBar);
					jlStatusBar.setText("Broj zahteva");
				}
				{
					statusBar.add(brStavki);
					brStavki.setFocusable(false);
					brStavki.setOpaque(false);
				}
			}
			setSize(746, 517);
			setMinimumSize(new Dimension(746, 517));
			pack();
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The cast expects the source to be a PzButton; both toolbar icons register this dialog as
		// their listener.
		PzButton button = (PzButton)e.getSource();
		String actionCommand = button.getActionCommand();
		
		EntityManager em = PzEntityManager.getEm();
		PzApplication.getApplication().getSession().getLoggedUser();
		try {
			if (actionCommand.equals("odobri")){
				em.getTransaction().begin();
				Faktura fak = (Faktura)tblPotvrde.getSelectedEntity();
				// Both branches set arhiviran to 0; they differ only in the status they write (1
				// here, 2 below) and in the message text.
				fak.setArhiviran((short)0);
				
				// The composite key pairs the invoice id with the fixed kind FAKTURISANJE.
				Dokumentpotvrda dok = em.find(Dokumentpotvrda.class, new DokumentpotvrdaPK(fak.getIdDok(),"FAKTURISANJE"));
				dok.setStatus(1);
				em.merge(dok);
				// fak came from the EntityManager that initializeTable closed, so merge copies its
				// change into this one for the commit.
				em.merge(fak);
				// The message is sent before the commit, so if sendMessage throws, the catch block
				// rolls back the status and flag changes.
				PzProdajaUtil.sendMessage(fak.getUserKraj(),"Vas zahtev za izdavanjem robe kupcu ["
						+fak.getKomitent().getSfrKomitent()+"] "+fak.getKomitent().getNaziv()+
						" iz kritične liste je odobren.");
				
				em.getTransaction().commit();
				// Reloading after the commit drops the handled invoice, because its confirmation
				// status is no longer 0.
				initializeTable();
			}else{
				em.getTransaction().begin();
				Faktura fak = (Faktura)tblPotvrde.getSelectedEntity();
				fak.setArhiviran((short)0);
				
				Dokumentpotvrda dok = em.find(Dokumentpotvrda.class, new DokumentpotvrdaPK(fak.getIdDok(),"FAKTURISANJE"));
				dok.setStatus(2);
				em.merge(dok);
				em.merge(fak);
				
				PzProdajaUtil.sendMessage(fak.getUserKraj(),"Vas zahtev za izdavanjem robe kupcu ["
				+fak.getKomitent().getSfrKomitent()+"] "+fak.getKomitent().getNaziv()+
				" iz kritične liste je odbijen.");
				
				em.getTransaction().commit();
				initializeTable();
			}
		} catch (Exception e1) {
			// Rolls back only a transaction that is still active, so a failure before begin or
			// after commit does not call rollback.
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e1);
		} finally {
			// Closed on every path, including after the handler has shown the error.
			em.close();
		}
		
	}

}
