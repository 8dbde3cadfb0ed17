/*
 * Builds one invoice out of delivery notes (OTPREMNICA) for the logged-in user and a chosen
 * working unit. shouldBeShown picks the unit, loads that user's unarchived invoice for notes or
 * opens the entry dialog to create or edit it, and only then calls postInit to fill the table and
 * header fields. Toolbar buttons route through actionPerformed by action command, and the child
 * dialogs get their inputs through session parameters. The invoice f is state shared by every
 * handler and refresh, and totals are recomputed later on the Swing event thread from its item
 * list and its additional-cost parameters.
 */
package rs.evvinor.prodaja.gui.fakturisanjeOtpremnica;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaparameter;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.prodaja.PzExtensionLoader;
import rs.evvinor.prodaja.gui.PzDialogUnosFakture;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ArhivaStampa;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UnosPodataka;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UzmiDokument;
import rs.evvinor.prodaja.util.ProdajaGradientUtil;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class FakturisanjeOtpremnica extends PzDialog {
	private static final long serialVersionUID = -2023377995426173376L;
	private PzToolBarIcon btnNovaOtpremnica;
	private PzToolBarIcon btnIzmenaStavke;
	private PzToolBarIcon btnBrisanjeSvega;
	private PzToolBarIcon btnFakturisanje;
	private JLabel lblKupac;
	private PzTable tblTabela;
	private JScrollPane jScrollPane1;
	private PzDoubleField dfSaPorezom;
	private JLabel lblSaPorezom;
	private PzDoubleField dfBezPoreza;
	private PzDateField dfDatumValute;
	private JLabel lblDatumValute;
	private PzDateField dfDatumFakture;
	private JLabel lblDatumFakture;
	private JLabel lblBezPoreza;
	private PzToolBarIcon btnBrisiOtpremnicu;
	private JToolBar toolbar;
	private PzPanel plLabele;
	private PzPanel plTabela;
	/**
	 * Invoice being assembled; its item list is the table's data, and every handler and total
	 * refresh reads it.
	 */
	private Faktura f;
	private PzPanel mainPanel;
	/**
	 * Working unit chosen in shouldBeShown; the invoice lookup and the price check for a note are
	 * restricted to it.
	 */
	private Radnajedinica rj;
	private PzTextField nfSifraKupca;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();
	/**
	 * Gate for postInit: shouldBeShown sets it for a newly created invoice, and setAkcija sets it
	 * from outside.
	 */
	private Boolean akcija = false;
	private PzToolBarIcon icnTrosak;

	/**
	 * Only builds components; f and rj stay null until shouldBeShown runs, so no refresh may be
	 * called before that.
	 */
	public FakturisanjeOtpremnica(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * The table is created before refreshField because the total refresh queued there reads the
	 * table's row count.
	 */
	private void postInit() {
		initializeTable(true);
		refreshField();
	}

	/**
	 * Failures while building are passed to PzMysqlExceptionHandler instead of escaping the
	 * constructor, so the dialog can still exist in a partly built state.
	 */
	protected void initGUI() {
		try {
			setTitle("Fakturisanje otpremnica");
			mainPanel = new PzPanel();
			GridBagLayout mainPanelLayout = new GridBagLayout();
			getContentPane().add(mainPanel, "Center");
			mainPanel.setPreferredSize(new java.awt.Dimension(776, 382));
			mainPanel.setLayout(mainPanelLayout);
			{
				// Toolbar and header rows keep their fixed heights, the three table rows share all
				// spare height, and the last column takes spare width.
				mainPanelLayout.rowWeights = new double[] { 0.0, 0.0, 0.1, 0.1, 0.1 };
				mainPanelLayout.rowHeights = new int[] { 108, 75, 7, 7, 7 };
				mainPanelLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
				mainPanelLayout.columnWidths = new int[] { 7, 7, 7, 7 };
			}
			{
				plTabela = new PzPanel();
				mainPanel.add(plTabela, new GridBagConstraints(0, 2, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
				GridBagLayout plTabelaLayout = new GridBagLayout();
				plTabela.setPreferredSize(new java.awt.Dimension(792, 294));
				{
					plTabelaLayout.rowWeights = new double[] { 0.1 };
					plTabelaLayout.rowHeights = new int[] { 7 };
					plTabelaLayout.columnWeights = new double[] { 0.1 };
					plTabelaLayout.columnWidths = new int[] { 7 };
				}
				plTabela.setLayout(plTabelaLayout);
				{
					jScrollPane1 = new JScrollPane();
					plTabela.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				}
			}
			{
				plLabele = new PzPanel();
				mainPanel.add(plLabele, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0));
				GridBagLayout plLabeleLayout = new GridBagLayout();
				{
					plLabeleLayout.rowWeights = new double[] { 0.0, 0.0, 0.0 };
					plLabeleLayout.rowHeights = new int[] { 25, 25, 25 };
					plLabeleLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.1 };
					plLabeleLayout.columnWidths = new int[] { 113, 100, 101, 100, 7 };
				}

				// Transparent so the gradient that shouldBeShown enables on mainPanel shows behind
				// the header fields.
				plLabele.setOpaque(false);
				plLabele.setLayout(plLabeleLayout);
				plLabele.setSize(0, 0);
				plLabele.setPreferredSize(new java.awt.Dimension(792, 117));
				{
					lblKupac = new JLabel();
					plLabele.add(lblKupac, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					lblKupac.setText("Kupac");
				}
				{
					lblDatumFakture = new JLabel();
					plLabele.add(lblDatumFakture, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					lblDatumFakture.setText("Datum fakture");
				}
				{
					lblBezPoreza = new JLabel();
					plLabele.add(lblBezPoreza, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					lblBezPoreza.setText("BEZ poreza:");
					lblBezPoreza.setName("lblBezPoreza");
				}
				{
					dfDatumFakture = new PzDateField();
					plLabele.add(dfDatumFakture, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					dfDatumFakture.setFont(new java.awt.Font("Tahoma", 0, 14));
					// Header values are display only; refreshField and the total refreshes are
					// their only source.
					dfDatumFakture.setEditable(false);
					dfDatumFakture.setFocusable(false);
				}
				{
					lblDatumValute = new JLabel();
					plLabele.add(lblDatumValute, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					lblDatumValute.setText("Datum valute");
				}
				{
					dfDatumValute = new PzDateField();
					plLabele.add(dfDatumValute, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					dfDatumValute.setFont(new java.awt.Font("Tahoma", 0, 14));
					dfDatumValute.setEditable(false);
					dfDatumValute.setFocusable(false);
				}
				{
					dfBezPoreza = new PzDoubleField();
					plLabele.add(dfBezPoreza, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					dfBezPoreza.setPreferredSize(new java.awt.Dimension(110, 24));
					dfBezPoreza.setEditable(false);
					dfBezPoreza.setFocusable(false);
					dfBezPoreza.setName("dfBezPoreza");
				}
				{
					lblSaPorezom = new JLabel();
					plLabele.add(lblSaPorezom, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					lblSaPorezom.setText("SA porezom:");
					lblSaPorezom.setName("lblSaPorezom");
				}
				{
					dfSaPorezom = new PzDoubleField();
					plLabele.add(dfSaPorezom, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					dfSaPorezom.setPreferredSize(new java.awt.Dimension(110, 24));
					dfSaPorezom.setEditable(false);
					dfSaPorezom.setFocusable(false);
					dfSaPorezom.setName("dfSaPorezom");
				}
				{
					nfSifraKupca = new PzTextField();
					plLabele.add(nfSifraKupca, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					nfSifraKupca.setFont(new java.awt.Font("Tahoma", 0, 14));
					nfSifraKupca.setEnabled(true);
					nfSifraKupca.setPreferredSize(new java.awt.Dimension(75, 24));
					nfSifraKupca.setEditable(false);
					nfSifraKupca.setFocusable(false);
				}
			}
			{
				toolbar = new JToolBar();
				toolbar.setFloatable(false);
				mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				toolbar.setLayout(toolbarLayout);
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbarLayout.setHgap(10);
				toolbar.setOpaque(false);
				{
					// This button has no keyboard shortcut of its own; initializeTable binds Enter
					// on the table to a click on it.
					btnNovaOtpremnica = new PzToolBarIcon();
					toolbar.add(btnNovaOtpremnica);
					btnNovaOtpremnica.setText("Dodavanje|otpremnice|(ENTER)");
					btnNovaOtpremnica.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource("rs/evvinor/prodaja/resource/img/row_add.png")));
					// actionPerformed dispatches on this exact string, so renaming it means
					// changing the matching branch too.
					btnNovaOtpremnica.setActionCommand("Dodavanje");
					btnNovaOtpremnica.addActionListener(this);
				}
				{
					btnBrisiOtpremnicu = new PzToolBarIcon();
					toolbar.add(btnBrisiOtpremnicu);
					btnBrisiOtpremnicu.setText("Brisanje|otpremnice|(Del)");
					btnBrisiOtpremnicu.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource("rs/evvinor/prodaja/resource/img/row_delete.png")));
					btnBrisiOtpremnicu.setActionCommand("brisanje");
					btnBrisiOtpremnicu.addActionListener(this);
					btnBrisiOtpremnicu.setShortcut("DELETE");
				}
				{
					btnIzmenaStavke = new PzToolBarIcon();
					toolbar.add(btnIzmenaStavke);
					btnIzmenaStavke.setText("Izmena|stavke|(F3)");
					btnIzmenaStavke.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource("rs/evvinor/prodaja/resource/img/product_edit.png")));
					btnIzmenaStavke.setActionCommand("Izmena");
					btnIzmenaStavke.addActionListener(this);
					btnIzmenaStavke.setShortcut("F3");
				}
				{
					btnBrisanjeSvega = new PzToolBarIcon();
					toolbar.add(btnBrisanjeSvega);
					btnBrisanjeSvega.setText("Brisanje|dokumenta|(Ctrl+Q)");
					btnBrisanjeSvega.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource("rs/evvinor/prodaja/resource/img/note_delete.png")));
					btnBrisanjeSvega.setActionCommand("svebrisi");
					btnBrisanjeSvega.addActionListener(this);
					btnBrisanjeSvega.setShortcut("CTRL+Q");
				}
				{
					icnTrosak = new PzToolBarIcon();
					toolbar.add(icnTrosak);
					icnTrosak.setText("Dodatni|trošak|(Alt+T)");
					icnTrosak.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource("rs/evvinor/prodaja/resource/img/money_envelope.png")));
					icnTrosak.setActionCommand("trosak");
					icnTrosak.addActionListener(this);
					icnTrosak.setShortcut("ALT+T");
				}
				{
					btnFakturisanje = new PzToolBarIcon();
					toolbar.add(btnFakturisanje);
					btnFakturisanje.setText("Arhiva i|štampa|(Ctrl+W)");
					btnFakturisanje.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource("rs/evvinor/prodaja/resource/img/printer_preferences.png")));
					btnFakturisanje.setActionCommand("fakturisanje");
					btnFakturisanje.addActionListener(this);
					btnFakturisanje.setShortcut("CTRL+W");
				}
			}
			statusBar = new PzStatusBar();
			getContentPane().add(statusBar, "South");
			statusBar.add(jlStatusBar);
			jlStatusBar.setText("Broj stavki");
			statusBar.add(brDok);
			brDok.setFocusable(false);
			brDok.setOpaque(false);
			setSize(800, 450);
			setMinimumSize(new Dimension(800, 450));
			pack();
			// Resources are injected by component name, which is why several components get
			// setName; injected values can replace the texts set above.
			org.jdesktop.application.Application.getInstance().getContext().getResourceMap(getClass())
					.injectComponents(this.getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Every source is cast to PzButton, so registering this listener on any other kind of
		// component makes it throw ClassCastException.
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		if (actionCommand.equals("Izmena")) {
			// With no selected row the command does nothing; the edit dialog gets the table, the
			// invoice and both flags through the session.
			if (tblTabela.getSelectedRow() != -1) {
				getSession().putParameter("tabela", tblTabela);
				getSession().putParameter("faktura", f);
				getSession().putParameter("update", true);
				getSession().putParameter("fakturisanje", true);
				Artikalfaktura af = (Artikalfaktura) tblTabela.getSelectedEntity();
				String oznaka = af.getSaOtpremnice();
				// Only items taken from a note of sub-type other than "SA" may be edited; a priced
				// note just shows an information message.
				if (otpremnicaBezCena(oznaka)) {
					showDialog(UnosPodataka.class);
					// Totals are recomputed after the edit dialog returns, since prices may have
					// changed.
					setVrednostPorez();
				} else {
					JOptionPane.showMessageDialog(this,
							"Otpremnica: " + oznaka
									+ " je izrađena sa cenama!\nNije moguća izmena cene stavki sa ove otpremnice!",
							"Informacija ", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		} else if (actionCommand.equals("Dodavanje")) {
			getSession().putParameter("tipDokumenta", "OTPREMNICA");
			getSession().putParameter("faktura", f);
			// UzmiDokument is told to offer delivery notes and gets the invoice to add the chosen
			// note's items to.
			showDialog(UzmiDokument.class);
			setVrednostPorez();
			// The table still holds the rows from before the dialog, so the first note added to an
			// empty invoice gets a freshly created table, while later ones reload the existing
			// table.
			if (tblTabela.getDataSize() == 0) {
				initializeTable(true);
			} else {
				initializeTable(false);
			}
		} else if (actionCommand.equals("brisanje")) {
			if (tblTabela.getSelectedRow() != -1) {
				int rez = PzSwingUtility.daNeDijalog(mainPanel, "Da li ste sigurni?", "Brisanje otpremnice", null,
						false);
				if (rez == JOptionPane.YES_OPTION) {
					// Each write opens its own EntityManager and closes it in finally, whether the
					// commit or a rollback ended the transaction.
					javax.persistence.EntityManager em = PzEntityManager.getEm();
					try {
						em.getTransaction().begin();
						Artikalfaktura af = (Artikalfaktura) tblTabela.getSelectedEntity();
						String oznaka = af.getSaOtpremnice();
						// Frees the source delivery note so it can be picked again. Exactly one
						// non-cancelled OTPREMNICA of the invoice's unit must match the mark; none
						// makes getSingleResult throw, and the whole deletion rolls back.
						Query q = em
								.createQuery("select o from Faktura o where o.storno = 0 and o.oznDokumenta=:oznaka"
										+ " and o.tip='OTPREMNICA' and o.radnajedinica=:rj");
						q.setParameter("oznaka", oznaka);
						q.setParameter("rj", f.getRadnajedinica());
						Faktura otpremnica = (Faktura) q.getSingleResult();
						otpremnica.setZauzeto("");
						otpremnica.setFakturaBean(null);
						// remove every item that came from the selected delivery note
						Iterator it = f.getArtikalfakturas().iterator();
						Artikalfaktura afak;
						while (it.hasNext()) {
							afak = (Artikalfaktura) it.next();
							if (afak.getSaOtpremnice().equals(oznaka)) {
								// The item leaves the in-memory list through the iterator, and the
								// row is loaded by id through em because the list element may not
								// be managed by this EntityManager.
								it.remove();
								em.remove(em.find(Artikalfaktura.class, afak.getId()));
							}
						}
						// the note leaves the invoice's list too, or the merge and archiving link it again
						f.getFakturas().removeIf(o -> oznaka.equals(o.getOznDokumenta()));
						em.merge(f);

						em.getTransaction().commit();
						// The table reloads from f's trimmed list only after the commit succeeds.
						initializeTable(false);
						setVrednostPorez();
					} catch (Exception e1) {
						if (em.getTransaction().isActive()) {
							em.getTransaction().rollback();
						}
						PzMysqlExceptionHandler.handle(this, e1);
					} finally {
						em.close();
					}
				}
			}
		} else if (actionCommand.equals("svebrisi")) {

			// Releases every linked note, adjusts through PzProdajaUtil and deletes the invoice in
			// one transaction; on success the dialog closes.
			int rez = PzSwingUtility.daNeDijalog(mainPanel, "Da li ste sigurni?", "Brisanje dokumenta", null, false);
			if (rez == JOptionPane.YES_OPTION) {
				EntityManager em = PzEntityManager.getEm();
				try {
					em.getTransaction().begin();
					for (Faktura otpremnica : f.getFakturas()) {
						otpremnica.setZauzeto("");
						otpremnica.setFakturaBean(null);
						em.merge(otpremnica);
					}
					// The notes were merged above as freed, so the invoice is detached from them
					// before it is deleted.
					f.setFakturas(null);
					PzProdajaUtil.updateStanjeBrisanje(f, em);
					PzDokumentManager.getInstance().deleteDokument(f, null, em);
					em.getTransaction().commit();
					dispose();
				} catch (Exception e1) {
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
					// f was changed in memory before the failure, so it is reloaded from the
					// database to make the table match what is persisted.
					f = getFakturaZaOtpremnice();
					initializeTable(false);
					PzMysqlExceptionHandler.handle(this, e1);
				} finally {
					em.close();
				}
			}
		} else if (actionCommand.equals("trosak")) {
			// The cost dialog receives the invoice through the session; totals are not recomputed
			// in this branch.
			getSession().putParameter("faktura", f);
			showDialog(PzDialogTrosak.class);
		} else if (actionCommand.equals("fakturisanje")) {
			// Archiving needs at least one row; with an empty table the command does nothing.
			if (tblTabela.getRowCount() >= 1) {
				javax.persistence.EntityManager em = PzEntityManager.getEm();
				em.close();
				Komitent kom = ((Faktura) f).getKomitent();
				// Amounts are passed to ArhivaStampa only for a customer with a positive money
				// limit; a null or zero limit, or no customer, leaves them out of the session.
				if (kom != null) {
					BigDecimal limit = kom.getNovcaniLimit();
					if (limit != null) {
						if (limit.doubleValue() > 0) {
							getSession().putParameter("iznosBezPoreza", dfBezPoreza.getBigDecimal());
							getSession().putParameter("iznosSaPorezom", dfSaPorezom.getBigDecimal());
						}
					}
				}

				actionCommand = "ArhivaStampa";
				// Cleared first so a value left by an earlier run cannot close this dialog; a
				// non-null value after the dialog returns means the invoice was archived.
				getSession().putParameter("arhiviran", null);
				showDialog(ArhivaStampa.class);
				if (getSession().getParameter("arhiviran") != null) {
					dispose();
				}
			}
		}
	}

	/**
	 * Queued with invokeLater, so the fields change after the current event finishes, using
	 * whatever f holds at that moment.
	 */
	public void setVrednostPorez() {
		SwingUtilities.invokeLater(new Runnable() {
			// Start at zero so an invoice without an additional cost adds nothing to either total.
			private BigDecimal trosakIznos = BigDecimal.ZERO;
			private BigDecimal trosakPdv = BigDecimal.ZERO;

			public void run() {
				Fakturaparameter dTrosakFak = f.getFakturaparameter(f.getIdDok(), "DOD_TROS_NAZIV");
				// The amount and VAT parameters are read without null checks, so they must exist
				// whenever the name parameter exists.
				if (dTrosakFak != null) {
					Fakturaparameter dTrosakIznos = f.getFakturaparameter(f.getIdDok(), "DOD_TROS_IZNOS");
					trosakIznos = new BigDecimal(dTrosakIznos.getValue());
					Fakturaparameter dTrosakPdv = f.getFakturaparameter(f.getIdDok(), "DOD_TROS_TG_IZNOS");
					trosakPdv = new BigDecimal(dTrosakPdv.getValue());
				}
				BigDecimal vredBez;
				BigDecimal vredSa;
				// Example: items at 1000 without tax and 1200 with tax, plus a cost of 100 with
				// VAT 20, give 1100 without tax and 1320 with tax on a wholesale invoice.
				if (f.izMaloprodaje()) {
					vredBez = f.getIznosBezPorezaMaloprodaja(f.getArtikalfakturas()).add(trosakIznos);
					vredSa = f.getIznosBezPorezaVeleprodaja(f.getArtikalfakturas()).add(trosakIznos).add(trosakPdv);
				} else {
					vredBez = f.getIznosBezPorezaVeleprodaja(f.getArtikalfakturas()).add(trosakIznos);
					vredSa = f.getIznosSaPorezomVeleprodaja(f.getArtikalfakturas()).add(trosakIznos).add(trosakPdv);
				}
				dfSaPorezom.setVal(vredSa);
				dfBezPoreza.setVal(vredBez);
				// The status bar shows the table's item count next to "Broj stavki".
				brDok.setText(tblTabela.getDataSize() + "");
			}
		});
	}

	/**
	 * Fills the customer as "code, name" together with both dates; the invoice must have a
	 * customer, and totals follow through setVrednostPorez.
	 */
	public void refreshField() {
		nfSifraKupca.setVal(f.getKomitent().getSfrKomitent() + ", " + f.getKomitent().getNaziv());
		dfDatumFakture.setVal(f.getDatum());
		dfDatumValute.setVal(f.getDatValute());
		setVrednostPorez();
	}

	/**
	 * Sets the with-tax total to the item sum plus the given amount, with no added VAT; new
	 * BigDecimal(double) carries the double's exact binary value, so 0.1 adds slightly more than
	 * 0.1.
	 */
	void refreshSaPorezom(double iznos) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (f.izMaloprodaje())
					dfSaPorezom.setVal(f.getIznosBezPorezaVeleprodaja(f.getArtikalfakturas()).add(new BigDecimal(iznos)));
				else
					dfSaPorezom.setVal(f.getIznosSaPorezomVeleprodaja(f.getArtikalfakturas()).add(new BigDecimal(iznos)));
			}
		});
	}

	/**
	 * Same as refreshSaPorezom for the without-tax field, choosing the retail or wholesale item
	 * sum by the invoice's origin.
	 */
	void refreshBezPoreza(double iznos) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (f.izMaloprodaje())
					dfBezPoreza.setVal(f.getIznosBezPorezaMaloprodaja(f.getArtikalfakturas()).add(new BigDecimal(iznos)));
				else
					dfBezPoreza.setVal(f.getIznosBezPorezaVeleprodaja(f.getArtikalfakturas()).add(new BigDecimal(iznos)));
			}
		});
	}
	
	/**
	 * With kreiraj true a new table replaces the old one and Enter on it triggers adding a note;
	 * with false the current table is reused and only its data is reloaded.
	 */
	public void initializeTable(boolean kreiraj) {
		if (kreiraj) {
			tblTabela = new PzTable();
			tblTabela.setEnterAction(new AbstractAction() {
				
				@Override
				public void actionPerformed(ActionEvent arg0) {
					btnNovaOtpremnica.doClick();
				}
			});
		}
		// The viewport is set on every call so a newly created table becomes the visible one.
		jScrollPane1.setViewportView(tblTabela);
		tblTabela.clear();
		// The table shows f's own item list, so removals from that list appear after a reload.
		tblTabela.setData((List) f.getArtikalfakturas(), Artikalfaktura.class);
		System.out.println("Ima otpremnica: " + f.getArtikalfakturas().size());
		tblTabela.getTableHeader().setFocusable(false);
		tblTabela.requestFocusInWindow();
		tblTabela.refreshData();
		// The first row is selected when there is data, so edit and delete work without a click.
		if (tblTabela.getAllEntities().size() > 0) {
			tblTabela.setRowSelectionInterval(0, 0);
		}
	}

	/**
	 * Looks up the invoice for the logged-in user and rj and stores it in f as well as returning
	 * it; no match gives null, and more than one match makes getSingleResult throw.
	 */
	public Faktura getFakturaZaOtpremnice() {
		javax.persistence.EntityManager em = PzEntityManager.getEm();
		Query q = getFakturaZaOtpremniceQuery(em, PzExtensionLoader.getLoggedUser(), rj);
		if (q.getResultList().size() == 0) {
			f = null;
		} else {
			f = (Faktura) q.getSingleResult();
		}

		return f;
	}

	/**
	 * Lets other code hand over the invoice, which shouldBeShown checks after the entry dialog
	 * returns.
	 */
	public void setFaktura(Faktura f) {
		this.f = f;
	}

	public void setAkcija(Boolean akcija) {
		this.akcija = akcija;
	}

	/**
	 * Without a unit nothing opens. With a unit and no invoice the entry dialog creates one, and
	 * akcija is set if f is non-null afterwards. With an existing invoice the entry dialog edits
	 * it, and postInit runs only if akcija was already true.
	 */
	@Override
	public boolean shouldBeShown() {
		boolean result = true;
		mainPanel.setPaintGradient(true);
		mainPanel.setGradient(ProdajaGradientUtil.FAKTURA_GRADIENT);
		getSession().putParameter("gradient", ProdajaGradientUtil.FAKTURA_GRADIENT);
		// The unit choice is restricted to the listed unit codes; cancelling leaves rj null, so
		// the dialog is not shown.
		rj = PzDialogRJ.getRJ(this, new String[] { "G", "ELK", "N", "K", "T", "P", "EP", "EW", "ELR", "S", "SR", "V",
				"VR", "VS", "EL", "EV" });
		f = getFakturaZaOtpremnice();
		if ((rj != null) && (f == null)) {
			getSession().putParameter("update", false);
			getSession().putParameter("tipDokumenta", "FAKTURA_ZA_OTPREMNICE");
			getSession().putParameter("radnaJedinica", rj);
			showDialog(PzDialogUnosFakture.class);
			if (f != null) {
				akcija = true;
			}
		} else if (f != null) {
			getSession().putParameter("update", true);
			getSession().putParameter("tipDokumenta", "FAKTURA_ZA_OTPREMNICE");
			getSession().putParameter("faktura", f);
			showDialog(PzDialogUnosFakture.class);
		} else {
			result = false;
		}
		if ((rj != null) && (f != null) && (akcija)) {
			result = true;
			postInit();
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns an instance made through the no-op constructor, so no components are built and every
	 * field stays null.
	 */
	public static Object getGUIBuilderInstance() {
		return new FakturisanjeOtpremnica(false);
	}

	/**
	 * Skips initGUI entirely; the parameter is not read.
	 */
	public FakturisanjeOtpremnica(Boolean initGUI) {
	}

	/**
	 * Static so other code can run the same lookup with its own EntityManager: unarchived,
	 * for-notes invoices of the given user and unit.
	 */
	public static Query getFakturaZaOtpremniceQuery(javax.persistence.EntityManager em, Pzuser user, Radnajedinica radnaJed) {
		Query q = em.createQuery(
				"SELECT f FROM Faktura f where f.userKraj=:user and f.arhiviran = 0 and f.radnajedinica=:rj and f.zaOtpremnice = 1");
		q.setParameter("user", user);
		q.setParameter("rj", radnaJed);
		return q;
	}

	/**
	 * Looks the note up by its mark among the delivery notes of the invoice's unit (marks repeat
	 * across types and units). No match makes getSingleResult throw. Only sub-type "SA" counts as
	 * priced, and null or any other value means without prices.
	 */
	private boolean otpremnicaBezCena(String oznakaOtpremnice) {
		// The EntityManager is closed in finally, even when getSingleResult throws for a missing
		// note.
		EntityManager em = PzEntityManager.getEm();
		try {
			Faktura otpremnica = (Faktura) em.createQuery("select f from Faktura f where f.oznDokumenta =:oznaka"
					+ " and f.tip='OTPREMNICA' and f.storno = 0 and f.radnajedinica=:rj")
					.setParameter("oznaka", oznakaOtpremnice).setParameter("rj", rj).getSingleResult();
			if ("SA".equals(otpremnica.getPodTip())) {
				return false;
			} else {
				return true;
			}
		} finally {
			em.close();
		}
	}
}
