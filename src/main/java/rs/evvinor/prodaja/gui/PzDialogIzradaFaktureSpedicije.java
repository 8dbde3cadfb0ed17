/*
 * Swing dialog for drafting a service invoice of type FAKTURA_USLUGA and subtype FAKTURA_SPEDICIJE
 * for one work unit. shouldBeShown picks the unit, loads this user's unarchived draft for that
 * unit, builds the form and fills the header from the draft. Toolbar and header commands go
 * through actionPerformed, each in its own transaction. The header must be saved first, which
 * creates the draft; after that, items can be added, edited, removed, archived or the whole draft
 * deleted, mostly through child dialogs that read the draft and table from session parameters.
 * Closing the window writes the header fields back to the draft.
 */
package rs.evvinor.prodaja.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stavkafaktureusl;
import rs.evvinor.prodaja.PzExtensionLoader;
import rs.evvinor.prodaja.gui.faktureUsluga.ArhivaFaktureZaUsluge;
import rs.evvinor.prodaja.gui.faktureUsluga.DodavanjeStavke;
import rs.evvinor.prodaja.util.ProdajaGradientUtil;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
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
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.util.PzMathUtility;

public class PzDialogIzradaFaktureSpedicije extends PzDialog {

	private static final long serialVersionUID = -3616633163888871953L;
	private PzPanel plDonjiTabela;
	private PzPanel pnlGlavni;
	private JSeparator jSeparator;
	private PzToolBarIcon icnIzmena;
	private PzButton btnZaglavlje;
	private PzToolBarIcon btnIzlaz;
	/**
	 * Item grid bound to the draft's item list, or to an empty vector while no draft exists;
	 * saveOrUpdate replaces it once a draft is created.
	 */
	private PzTable table;
	private JScrollPane scPane;
	private PzDateField dfDatumValute;
	private PzNumericOnlyTextField nfValuta;
	private PzDoubleField dfUkupnaVrednost;
	private PzTextField tfSifraKomitenta;
	private PzDateField dfDatumIzrade;
	private JLabel lblDatumValute;
	private JLabel lblValuta;
	private JLabel lblUkupnaVrednost;
	private JLabel lblSifraKupca;
	private JLabel lblDatumIzrade;
	private PzToolBarIcon btnDodavanje;
	private PzToolBarIcon btnBrisanje;
	private PzToolBarIcon btnBrisiSve;
	private PzToolBarIcon btnArhiviranje;
	private JToolBar toolbar;
	private PzPanel plLabele;
	/**
	 * Work unit chosen in shouldBeShown; it scopes both the draft lookup and any newly created
	 * draft.
	 */
	private Radnajedinica rj;
	/**
	 * Draft invoice shared by every command; null until a draft is loaded or the header is first
	 * saved, and most commands refuse to run while it is null.
	 */
	private Fakturausluga fakturaUPripremi = null;
	private PzTextField tfNazivKomitenta;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Shows the draft's item count next to the "Broj stavki" label; refreshed only by
	 * setUkupanIznos.
	 */
	private final JLabel brDok = new JLabel();
	/**
	 * Set only by setEntity, so the customer-code verifier fails until a customer has been chosen
	 * that way.
	 */
	private Komitent komitent;

	/**
	 * Only passes the frame to PzDialog; the form is built later in shouldBeShown, once a work
	 * unit is known.
	 */
	public PzDialogIzradaFaktureSpedicije(JFrame frame) {
		super(frame);
	}

	/**
	 * Finds the draft by logged user, type, subtype and work unit, with arhiviran = 0.
	 * getSingleResult is reached only when the result list is non-empty, so with no match
	 * fakturaUPripremi stays null instead of a NoResultException being thrown. rj must already be
	 * set.
	 */
	private void getFaktura() {
		EntityManager em = PzEntityManager.getEm();
		Query q = em.createQuery("SELECT f FROM Fakturausluga f where f.userKraj=:user and f.arhiviran = 0 and f.tip=:tip and f.podTip=:podtip and f.radnajedinica=:rj");
		q.setParameter("user", PzExtensionLoader.getLoggedUser());
		q.setParameter("tip", "FAKTURA_USLUGA");
		q.setParameter("podtip", "FAKTURA_SPEDICIJE");
		q.setParameter("rj", rj);
		if (q.getResultList().size() > 0) fakturaUPripremi = (Fakturausluga) q.getSingleResult();
		em.close();
	}

	/**
	 * Must run after initGUI, because it writes into the fields created there. The Valuta field
	 * gets PzDateUtility.subtract of due date and invoice date, the same value getInputVerifier
	 * writes later, so both dates and the term agree when a draft is reopened.
	 */
	private void postInit() {
		if (fakturaUPripremi != null) {
			nfValuta.setVal(PzDateUtility.subtract(fakturaUPripremi.getDatValute(), fakturaUPripremi.getDatum()));
			dfDatumIzrade.setVal(fakturaUPripremi.getDatum());
			dfDatumValute.setVal(fakturaUPripremi.getDatValute());
			tfSifraKomitenta.setVal(fakturaUPripremi.getKomitent().getSfrKomitent());
			tfNazivKomitenta.setVal(fakturaUPripremi.getKomitent().getNaziv());
			dfUkupnaVrednost.setVal(fakturaUPripremi.getIznosFaktureSpedicije());
			setUkupanIznos();
		}
	}

	/**
	 * Builds the toolbar, the header panel and the item table. Any exception is only printed,
	 * leaving a partly built form. The table's content depends on fakturaUPripremi, so getFaktura
	 * has to run before this.
	 */
	private void initGUI() {
		try {
			setTitle("Faktura špedicije");
			BorderLayout plGlavniLayout = new BorderLayout();
			getContentPane().setLayout(plGlavniLayout);
			pnlGlavni = new PzPanel();
			getContentPane().add(pnlGlavni, BorderLayout.CENTER);
			GridBagLayout pnlGlavniLayout = new GridBagLayout();
			pnlGlavni.setLayout(pnlGlavniLayout);
			pnlGlavniLayout.rowWeights = new double[] { 0.0, 0.0, 0.1, 0.1 };
			pnlGlavniLayout.rowHeights = new int[] { 111, 151, 7, 7 };
			pnlGlavniLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
			pnlGlavniLayout.columnWidths = new int[] { 7, 7, 7, 7 };
			{
				plDonjiTabela = new PzPanel();
				pnlGlavni.add(plDonjiTabela, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				GridBagLayout plDonjiTabelaLayout = new GridBagLayout();
				plDonjiTabelaLayout.rowWeights = new double[] { 0.1 };
				plDonjiTabelaLayout.rowHeights = new int[] { 7 };
				plDonjiTabelaLayout.columnWeights = new double[] { 0.1 };
				plDonjiTabelaLayout.columnWidths = new int[] { 7 };
				plDonjiTabela.setLayout(plDonjiTabelaLayout);
				plDonjiTabela.setOpaque(false);
				{
					scPane = new JScrollPane();
					plDonjiTabela.add(scPane, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
					{
						// A reopened draft shows its saved items immediately; otherwise the grid
						// starts empty until the header is saved.
						if (fakturaUPripremi == null) table = new PzTable(new Vector<Stavkafaktureusl>(), Stavkafaktureusl.class);
						else table = new PzTable(fakturaUPripremi.getStavkafaktureusls(), Stavkafaktureusl.class);

						scPane.setViewportView(table);
					}
				}
			}
			{
				plLabele = new PzPanel();
				pnlGlavni.add(plLabele, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				GridBagLayout plLabeleLayout = new GridBagLayout();
				plLabeleLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0 };
				plLabeleLayout.rowHeights = new int[] { 28, 25, 46, 31 };
				plLabeleLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
				plLabeleLayout.columnWidths = new int[] { 35, 95, 100, 65, 95, 100, 100, 50 };
				plLabele.setLayout(plLabeleLayout);
				plLabele.setOpaque(false);
				{
					lblDatumIzrade = new JLabel();
					plLabele.add(lblDatumIzrade, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					lblDatumIzrade.setText("Datum izrade");
				}
				{
					lblSifraKupca = new JLabel();
					plLabele.add(lblSifraKupca, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					lblSifraKupca.setText("Šifra kupca");
				}
				{
					lblUkupnaVrednost = new JLabel();
					plLabele.add(lblUkupnaVrednost, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					lblUkupnaVrednost.setText("Ukupna vrednost");
				}
				{
					lblValuta = new JLabel();
					plLabele.add(lblValuta, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					lblValuta.setText("Valuta");
				}
				{
					lblDatumValute = new JLabel();
					plLabele.add(lblDatumValute, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					lblDatumValute.setText("Datum valute");
				}
				{
					dfDatumIzrade = new PzDateField();
					plLabele.add(dfDatumIzrade, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 0, 1, 0), 0, 0));
					dfDatumIzrade.setFont(new java.awt.Font("Tahoma", 0, 14));
					dfDatumIzrade.setDefaultDate(PzDateUtility.getCurrentDate());
				}
				{
					tfSifraKomitenta = new PzTextField();
					plLabele.add(tfSifraKomitenta, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					tfSifraKomitenta.setFont(new java.awt.Font("Tahoma", 0, 14));
					// Turns the code field into a foreign-key field for Komitent, with
					// PzDialogKomintenti as its lookup and the given message for an unknown code.
					tfSifraKomitenta.setFKField(Komitent.class, PzDialogKomintenti.class, true, "Komitent sa unetom šifrom ne postoji.");
					tfSifraKomitenta.setCustomInputVerifier(new InputVerifier() {
						@Override
						public boolean verify(JComponent arg0) {
							// Focus cannot leave the code field until setEntity has supplied a
							// customer and PzProdajaUtil.grupeKomitenata accepts that customer for
							// the logged user.
							if (komitent == null) return false;
							if (!PzProdajaUtil.grupeKomitenata(PzDialogIzradaFaktureSpedicije.this, PzApplication.getApplication().getSession().getLoggedUser(), komitent)) return false;
							return true;
						}
					});
				}
				{
					tfNazivKomitenta = new PzTextField();
					plLabele.add(tfNazivKomitenta, new GridBagConstraints(3, 1, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 2, 1, 0), 0, 0));
					tfNazivKomitenta.setForeground(new java.awt.Color(255, 0, 0));
					// Read-only display of the customer name, filled by setEntity or postInit.
					tfNazivKomitenta.setEditable(false);
					tfNazivKomitenta.setFocusable(false);
				}
				{
					dfUkupnaVrednost = new PzDoubleField();
					plLabele.add(dfUkupnaVrednost, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 0, 3, 0), 0, 0));
					dfUkupnaVrednost.setFont(new java.awt.Font("Tahoma", 0, 14));
					// Not focusable because its value always comes from the draft through
					// setUkupanIznos, and saveOrUpdate reads it back as the invoice amount.
					dfUkupnaVrednost.setFocusable(false);
				}
				{
					nfValuta = new PzNumericOnlyTextField();
					plLabele.add(nfValuta, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 0, 1, 0), 0, 0));
					nfValuta.setFont(new java.awt.Font("Tahoma", 0, 14));
					// At most four digits for the payment term. Pressing Enter here recomputes the
					// due date in keyRel.
					nfValuta.setMaxLength(4);
					nfValuta.addKeyListener(new KeyAdapter() {

						@Override
						public void keyPressed(KeyEvent evt) {
							keyRel(evt);
						}
					});
				}
				{
					dfDatumValute = new PzDateField();
					plLabele.add(dfDatumValute, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 0, 1, 0), 0, 0));
					dfDatumValute.setFont(new java.awt.Font("Tahoma", 0, 14));
					dfDatumValute.setDefaultDate(PzDateUtility.getCurrentDate());
					// The due date's verifier recomputes the term from the two dates, so editing
					// either the term or the due date keeps the other in step.
					dfDatumValute.setCustomInputVerifier(getInputVerifier());
				}
				{
					btnZaglavlje = new PzButton();
					plLabele.add(btnZaglavlje, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(2, 0, 0, 0), 0, 0));
					btnZaglavlje.setText("Snimi|zaglavlje");
					// Handled by the snimiZaglavlje branch of actionPerformed; that is the only
					// command accepted before a draft exists.
					btnZaglavlje.setActionCommand("snimiZaglavlje");
					btnZaglavlje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
					btnZaglavlje.setBounds(286, 167, 149, 33);
					btnZaglavlje.addActionListener(this);
				}
			}
			{
				toolbar = new JToolBar();
				pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbarLayout.setHgap(10);
				toolbar.setLayout(toolbarLayout);
				toolbar.setFloatable(false);
				toolbar.setOpaque(false);
				{
					btnDodavanje = new PzToolBarIcon();
					toolbar.add(btnDodavanje);
					btnDodavanje.setText("Dodavanje|(Ins)");
					btnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_add.png")));
					btnDodavanje.setActionCommand("insert");
					btnDodavanje.addActionListener(this);
					// Each toolbar shortcut fires the same action command as a click, so keyboard
					// and mouse take the same path through actionPerformed.
					btnDodavanje.setShortcut("insert");
				}
				{
					icnIzmena = new PzToolBarIcon();
					toolbar.add(icnIzmena);
					icnIzmena.setText("Izmena|PDV-a (F3)");
					icnIzmena.setActionCommand("update");
					icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_edit.png")));
					icnIzmena.addActionListener(this);
					icnIzmena.setShortcut("F3");
				}
				{
					btnBrisanje = new PzToolBarIcon();
					toolbar.add(btnBrisanje);
					btnBrisanje.setText("Brisanje| (Del)");
					btnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_delete.png")));
					btnBrisanje.setActionCommand("brisanje");
					btnBrisanje.addActionListener(this);
					btnBrisanje.setShortcut("delete");
				}
				{
					jSeparator = new JSeparator();
					toolbar.add(jSeparator);
					jSeparator.setOrientation(SwingConstants.VERTICAL);
					jSeparator.setPreferredSize(new Dimension(8, 75));
				}
				{
					btnBrisiSve = new PzToolBarIcon();
					toolbar.add(btnBrisiSve);
					btnBrisiSve.setText("Briši sve| (Ctrl+Q)");
					btnBrisiSve.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_delete.png")));
					btnBrisiSve.setActionCommand("brisiSve");
					btnBrisiSve.addActionListener(this);
					btnBrisiSve.setShortcut("ctrl+q");
				}
				{
					btnArhiviranje = new PzToolBarIcon();
					toolbar.add(btnArhiviranje);
					btnArhiviranje.setText("Arhiviranje |(Ctrl+W)");
					btnArhiviranje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/printer_preferences.png")));
					btnArhiviranje.setActionCommand("arhiviranje");
					btnArhiviranje.addActionListener(this);
					btnArhiviranje.setShortcut("ctrl+w");
				}
				{
					btnIzlaz = new PzToolBarIcon();
					toolbar.add(btnIzlaz);
					btnIzlaz.setText("Izlaz bez|arhive (ALT+Q)");
					btnIzlaz.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/exit.png")));
					btnIzlaz.setActionCommand("izlaz");
					btnIzlaz.addActionListener(this);
					btnIzlaz.setShortcut("alt+q");
				}
			}

			statusBar = new PzStatusBar();
			getContentPane().add(statusBar, BorderLayout.SOUTH);
			statusBar.add(jlStatusBar);
			jlStatusBar.setText("Broj stavki");
			statusBar.add(brDok);
			brDok.setFocusable(false);
			brDok.setOpaque(false);

			setSize(740, 668);
			// The minimum size keeps pack from shrinking the window below 740 by 668.
			setMinimumSize(new java.awt.Dimension(740, 668));
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every event gets a fresh entity manager and transaction. The current draft, possibly null,
	 * is put in the session as fakturaU before dispatch so child dialogs see it. The finally block
	 * always rolls back anything still active and closes the entity manager, including after the
	 * early returns.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManager.getEm();
		getSession().putParameter("fakturaU", fakturaUPripremi);
		try {
			em.getTransaction().begin();
			PzButton button = (PzButton) e.getSource();
			String ac = button.getActionCommand();
			// Until a draft header is saved, every command except snimiZaglavlje is refused here.
			// The transaction begun above is then rolled back, and the entity manager closed, in
			// finally.
			if (fakturaUPripremi == null && !ac.equals("snimiZaglavlje")) {
				JOptionPane.showMessageDialog(this, "Niste snimili zaglavlje dokumenta!", "Greška!", JOptionPane.WARNING_MESSAGE);
				return;
			} else if (ac.equals("insert")) {
				getSession().putParameter("update", false);
				getSession().putParameter("tabela", table);
				showDialog(DodavanjeStavke.class);
			}
			// A second chain. After "insert", none of its branches match, so control goes straight
			// to the final commit.
			if (ac.equals("update")) {
				// Editing with no selected row does nothing. Otherwise DodavanjeStavke gets
				// update=true and the table.
				if (table.getSelectedRow() != -1) {
					getSession().putParameter("update", true);
					getSession().putParameter("tabela", table);
					showDialog(DodavanjeStavke.class);
				}
			} else if (ac.equals("brisanje")) {
				// The removal runs in this transaction. Only after a successful commit does
				// commitRemove update the grid and the totals get refreshed. Focus returns to the
				// table only if rows remain.
				if (table.removeSelectedEntity(true, em)) {
					em.getTransaction().commit();
					table.commitRemove();
					setUkupanIznos();
					if (table.getDataSize() > 0) table.requestFocusInWindow();
				}
				// Commits here as well when removal returned false, so the transaction is closed
				// before the final check.
				if (em.getTransaction().isActive()) em.getTransaction().commit();

			} else if (ac.equals("arhiviranje")) {
				// Archiving needs at least one item and a pass of
				// PzProdajaUtil.grupeKomitenataArhiva; either failure returns and the transaction
				// is rolled back in finally.
				if (fakturaUPripremi.getStavkafaktureusls().size() == 0) {
					JOptionPane.showMessageDialog(this, "Nema podataka za arhiviranje!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				if (!PzProdajaUtil.grupeKomitenataArhiva(this, fakturaUPripremi)) return;
				showDialog(ArhivaFaktureZaUsluge.class);
			} else if (ac.equals("brisiSve")) {
				// The dialog closes only when delete confirmed and issued the delete; the commit
				// itself happens below.
				if (delete(em)) dispose();
			} else if (ac.equals("snimiZaglavlje")) {
				// Creates or updates the draft, then moves focus to the table and selects the
				// first row if there is one.
				saveOrUpdate(em);
				table.requestFocusInWindow();
				if (table.getDataSize() > 0) {
					table.setRowSelectionInterval(0, 0);
				}
			} else if (ac.equals("izlaz")) {
				// Saves the header and closes the dialog without archiving, leaving the draft to
				// be reopened by getFaktura next time.
				saveOrUpdate(em);
				dispose();
			}

			// Commits for every branch that did not commit itself.
			if (em.getTransaction().isActive()) em.getTransaction().commit();
		} catch (Exception ex) {
			// The error is reported to the user and the transaction rolled back. The return still
			// passes through finally, which closes the entity manager.
			PzMysqlExceptionHandler.handle(this, ex);
			if (em.getTransaction().isActive()) em.getTransaction().rollback();
			return;
		} finally {
			if (em.getTransaction().isActive()) em.getTransaction().rollback();
			em.close();
		}
	}

	/**
	 * Asks for confirmation. Because JOptionPane's OK_OPTION and YES_OPTION share the same value,
	 * only Yes continues; No, Cancel or closing the prompt returns false. The delete by document
	 * id uses the caller's entity manager, so it takes effect only when actionPerformed commits.
	 * Errors are shown here and return false, keeping the dialog open.
	 */
	private boolean delete(EntityManager em) {
		try {
			int rez = JOptionPane.showConfirmDialog(this, "Da li ste sigurni?");
			if (rez != JOptionPane.OK_OPTION) return false;
			PzEntityManager.delete(Fakturausluga.class, fakturaUPripremi.getIdDok(), em);
			return true;
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
			return false;

		}
	}

	/**
	 * Deferred to the event thread with invokeLater. It reads the draft when the Runnable runs, so
	 * fakturaUPripremi must be non-null by then. It copies the draft's spedicija amount into the
	 * total field and its item count into the status bar.
	 */
	public void setUkupanIznos() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				dfUkupnaVrednost.setVal(fakturaUPripremi.getIznosFaktureSpedicije());
				brDok.setText(Integer.toString(fakturaUPripremi.getStavkafaktureusls().size()));
			}
		});
	}

	/**
	 * With no draft, builds one from the header fields: the date of turnover equals the invoice
	 * date, the amount starts at zero and saPorezom is 1. It is saved through PzDokumentManager in
	 * the caller's transaction, and the grid is rebuilt on the new draft's item list, because the
	 * previous table was bound to an empty vector. With a draft, the header fields and amount are
	 * copied onto it and updated in the same transaction.
	 */
	private void saveOrUpdate(EntityManager em) throws Exception {
		if (fakturaUPripremi == null) {
			fakturaUPripremi = new Fakturausluga();
			fakturaUPripremi.setTip("FAKTURA_USLUGA");
			fakturaUPripremi.setPodTip("FAKTURA_SPEDICIJE");
			fakturaUPripremi.setDatum(dfDatumIzrade.getVal());
			fakturaUPripremi.setDatPrometa(dfDatumIzrade.getVal());
			fakturaUPripremi.setDatValute(dfDatumValute.getVal());
			// The customer is found by the entered code without the caller's entity manager,
			// unlike the update branch below.
			fakturaUPripremi.setKomitent((Komitent) PzEntityManager.find(Komitent.class, tfSifraKomitenta.getVal()));
			fakturaUPripremi.setRadnajedinica(rj);
			fakturaUPripremi.setIznos(new BigDecimal(0));
			fakturaUPripremi.setSaPorezom(1);
			PzDokumentManager.getInstance().snimiDokument(fakturaUPripremi, true, null, em);
			table = new PzTable(fakturaUPripremi.getStavkafaktureusls(), Stavkafaktureusl.class);
			scPane.setViewportView(table);
			setUkupanIznos();
		} else {
			fakturaUPripremi.setDatum(dfDatumIzrade.getVal());
			fakturaUPripremi.setDatValute(dfDatumValute.getVal());
			fakturaUPripremi.setDatPrometa(dfDatumIzrade.getVal());
			fakturaUPripremi.setKomitent((Komitent) PzEntityManager.find(Komitent.class, tfSifraKomitenta.getVal(), em));
			// The amount is the rounded value of the read-only total field, which mirrors the
			// draft's spedicija amount. The field must hold a value, because doubleValue is called
			// on it.
			fakturaUPripremi.setIznos(PzMathUtility.roundToBigDecimal(dfUkupnaVrednost.getVal().doubleValue()));
			PzEntityManager.update(fakturaUPripremi, em);
		}
	}

	/**
	 * Bound to keyPressed despite its name. On Enter, the due date becomes the invoice date plus
	 * the entered term, as computed by PzDateUtility.add.
	 */
	private void keyRel(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {

			Date date1 = dfDatumIzrade.getVal();
			int val = nfValuta.getIntVal();
			dfDatumValute.setVal(PzDateUtility.add(date1, val));
		}
	}

	/**
	 * Never rejects input. It exists for its side effect of writing the date difference back into
	 * the term field whenever the due date loses focus.
	 */
	private InputVerifier getInputVerifier() {
		return new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				Date datIzrade = dfDatumIzrade.getVal();
				Date datValute = dfDatumValute.getVal();
				int razlika = PzDateUtility.subtract(datValute, datIzrade);
				nfValuta.setVal(razlika);
				return true;
			}
		};
	}

	/**
	 * Only a Komitent is handled; any other entity is ignored. Storing it in komitent is what lets
	 * the code field's verifier pass, and the code and name fields are filled to match.
	 */
	public void setEntity(PzEntity entity, Component component) {
		if (entity instanceof Komitent) {
			komitent = (Komitent) entity;
			tfSifraKomitenta.setVal(((Komitent) entity).getSfrKomitent());
			tfNazivKomitenta.setVal(((Komitent) entity).getNaziv());
		}
	}

	/**
	 * The items are read before the superclass handles the close, and their count is printed. If a
	 * draft exists, the header fields and total are written back through PzEntityManager.update
	 * without this dialog's entity manager. Errors are reported rather than thrown.
	 */
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		List<PzEntity> stavke = table.getAllEntities();
		super.thisWindowClosing(evt);
		System.out.println(stavke.size());
		try {
			if (fakturaUPripremi != null) {
				fakturaUPripremi.setDatum(dfDatumIzrade.getVal());
				fakturaUPripremi.setDatValute(dfDatumValute.getVal());
				fakturaUPripremi.setDatPrometa(dfDatumIzrade.getVal());
				fakturaUPripremi.setKomitent((Komitent) PzEntityManager.find(Komitent.class, tfSifraKomitenta.getVal()));
				fakturaUPripremi.setIznos(PzMathUtility.roundToBigDecimal(dfUkupnaVrednost.getVal().doubleValue()));
				PzEntityManager.update(fakturaUPripremi);
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Uses the Boolean constructor, which builds no form and keeps no frame.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogIzradaFaktureSpedicije(Boolean.FALSE);
	}

	public PzDialogIzradaFaktureSpedicije(Boolean initGUI) {
	}

	/**
	 * Order matters: rj must exist before getFaktura, the draft before initGUI builds the table,
	 * and the fields before postInit fills them. A null work unit, for example a cancelled choice,
	 * returns false and the dialog is not shown. The gradient is also put in the session, where
	 * child dialogs can read it.
	 */
	@Override
	public boolean shouldBeShown() {
		rj = PzDialogRJ.getRJ(this, new Character[] { "V".charAt(0) });
		if (rj != null) {
			getFaktura();
			initGUI();
			pnlGlavni.setPaintGradient(true);
			pnlGlavni.setGradient(ProdajaGradientUtil.FAKTURA_USLUGA_GRADIENT);
			getSession().putParameter("gradient", ProdajaGradientUtil.FAKTURA_USLUGA_GRADIENT);
			postInit();
			setFirstComponentInFocus(dfDatumIzrade);
			setTitle("Faktura špedicije za radnu jedinicu " + rj.getPunNaziv());
			setVisible(false);
			return true;
		} else {
			setVisible(false);
			return false;
		}
	}
}
