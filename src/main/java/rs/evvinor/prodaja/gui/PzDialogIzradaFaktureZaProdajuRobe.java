/*
 * Shows the logged-in user's unarchived sales documents of a single type in a table, with a
 * toolbar that opens other dialogs to create, edit, delete, merge, convert or hand over the
 * selected document. The parameterised constructors run setTitle, then initGUI, then postInit:
 * setTitle fixes the document type, initGUI builds the toolbar and table and loads rows through
 * initializeTable, and postInit hides buttons that do not apply to that type, loads the
 * confirmation list used by the strike-through renderer and locks "fup" for the user.
 * actionPerformed hands the selected Faktura, the type and the table to child dialogs through
 * session parameters, and reads flags back from the session after the modal child returns. The
 * lock is released when the window closes, or when a row is picked through getFakturaUPripermi.
 */
package rs.evvinor.prodaja.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import org.eclipse.persistence.queries.FetchGroup;
import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Dokumentpotvrda;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.util.WebPorudzbina;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prodaja.PzExtensionLoader;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.ArhivaStampa;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.IzradaFaktureIzRJ;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.KonvertovanjeFakture;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.NalogMagacinuDaIzda;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.PosaljiDrugomUSERu;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.PreuzimanjePorudzbine;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.SpajanjeFakturaKomitenta;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.UzmiOdDrugogUSERa;
import rs.evvinor.prodaja.util.PreuzimanjePorudzbineUtil;
import rs.evvinor.prodaja.util.ProdajaGradientUtil;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.sifarnici.util.UpitUPodatke;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.renderers.PzTableCellRenderer;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.util.UserLockUtility;

public class PzDialogIzradaFaktureZaProdajuRobe extends PzDialog {

	private static final long		serialVersionUID	= -4240818425160845249L;
	/**
	 * Static holder for the row chosen by the Enter action that getFakturaUPripermi installs; it
	 * is set just before dispose, read after the modal setVisible returns, then reset to null so
	 * the next call starts empty.
	 */
	protected static Faktura		selected			= null;

	private PzPanel					plDugmici;
	private PzToolBarIcon			btnPosaljiDrugomUseru;
	private PzToolBarIcon			btnBrisanjeDokumenta;
	private PzPanel					mainPanel;
	private PzTable					tblTabela;
	private JScrollPane				scTabela;
	private PzPanel					plTabela;
	private PzToolBarIcon			btnUzmiOdDrugogUsera;
	private PzToolBarIcon			btnNalogMagacinuDaIzda;
	private PzToolBarIcon			btnOtvaranjeNovogDokumenta;
	private PzToolBarIcon			btnIspravkaPodatakaOtvorenog;
	private PzToolBarIcon			btnUpitUPodatkeKomitenta;
	private PzToolBarIcon			btnUlazUDokumenat;
	private JToolBar				toolbar;
	private PzToolBarIcon			icnKonvertovanje;
	private PzToolBarIcon			btnPreuzimanjePorudzbine;
	private PzToolBarIcon			icnSpajanjeFaktura;
	private PzToolBarIcon			icnFormiranjeProfakture;
	/**
	 * Document type used as the Faktura.tip filter in the table query and passed to child dialogs
	 * as "tipDokumenta"; only setTitle assigns it.
	 */
	private String					tipF;
	/**
	 * Mode key supplied by the caller; setTitle and shouldBeShown both branch on it.
	 */
	private String					parameter;
	/**
	 * Id given to the table through setId on every initializeTable call.
	 */
	private String					tableID				= "";
	private PzStatusBar				statusBar;
	private final JLabel			jlStatusBar			= new JLabel();
	private final JLabel			brDok				= new JLabel();
	/**
	 * Dokumentpotvrda rows with status 2, loaded once in postInit; the cell renderer strikes
	 * through any row whose idDok appears here, and table reloads do not refresh this list.
	 */
	private List<Dokumentpotvrda>	potvrde;
	private PzToolBarIcon			icnKonvToOtherDok;

	/**
	 * Builds the components and loads the table but skips setTitle and postInit, so no title, type
	 * or lock is set up.
	 */
	public PzDialogIzradaFaktureZaProdajuRobe() {
		super();
		initGUI();
	}

	public PzDialogIzradaFaktureZaProdajuRobe(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * The order matters: setTitle must set tipF and tableID before initGUI loads the table, and
	 * postInit can only hide buttons after initGUI has created them.
	 */
	public PzDialogIzradaFaktureZaProdajuRobe(PzDialog parent, String parameter) {
		super(parent);
		this.parameter = parameter;
		setTitle();
		initGUI();
		postInit();
	}

	public PzDialogIzradaFaktureZaProdajuRobe(JFrame frame, String parameter) {
		super(frame);
		this.parameter = parameter;
		setTitle();
		initGUI();
		postInit();
	}

	/**
	 * Maps the mode key to a title that includes the username, the stored document type, the table
	 * id and the dialog id; for example "izradaPrenosnice" stores type
	 * "PRENOSNICA_SA_KONSIGNACIJE" but uses "PRENOSNICA" for both ids. A key that matches no
	 * branch leaves all of these at their initial values.
	 */
	public void setTitle() {

		if (parameter.equals("izradaFaktureZaProdajuRobe")) {
			setTitle("Fakture u pripremi (korisnik: " + PzExtensionLoader.getLoggedUser().getPzusername() + ")");
			tipF = "FAKTURA";
			tableID = "TABLE_FAKTURA";
			setId("FAKTURA");
		}
		else if (parameter.equals("izradaTranzita")) {
			setTitle("Tranzit u pripremi (korisnik: " + PzExtensionLoader.getLoggedUser().getPzusername() + ")");
			tipF = "FAKTURA_TRANZITA";
			tableID = "TABLE_FAKTURA_TRANZITA";
			setId("FAKTURA_TRANZITA");
		}
		else if (parameter.equals("izradaOtpremnice")) {
			setTitle("Otpremnice u pripremi (korisnik: " + PzExtensionLoader.getLoggedUser().getPzusername() + ")");
			tipF = "OTPREMNICA";
			tableID = "TABLE_OTPREMNICA";
			setId("OTPREMNICA");
		}
		else if (parameter.equals("izradaPrenosnice")) {
			setTitle("Prenosnice u pripremi (korisnik: " + PzExtensionLoader.getLoggedUser().getPzusername() + ")");
			tipF = "PRENOSNICA_SA_KONSIGNACIJE";
			tableID = "TABLE_PRENOSNICA";
			setId("PRENOSNICA");
		}
		else if (parameter.equals("avansniRacunPrekoKolicina")) {
			setTitle("Avansni račun u pripremi (korisnik: " + PzExtensionLoader.getLoggedUser().getPzusername() + ")");
			tipF = "AVANSNI_RACUN";
			tableID = "TABLE_AVANSNI_RACUN";
			setId("AVANSNI_RACUN");
		}
		else if (parameter.equals("izradaProfakture")) {
			setTitle("Profaktura u pripremi (korisnik: " + PzExtensionLoader.getLoggedUser().getPzusername() + ")");
			tipF = "PROFAKTURA";
			tableID = "TABLE_PROFAKTURA";
			setId("PROFAKTURA");
		}
		else if (parameter.equals("propustenaProdaja")) {
			setTitle("Propuštena prodaja (korisnik: " + PzExtensionLoader.getLoggedUser().getPzusername() + ")");
			tipF = "PROPUSTENA_PRODAJA";
			tableID = "TABLE_PROPUSTENA_PRODAJA";
			setId("PROPUSTENA_PRODAJA");
		}
		else if (parameter.equals("kupiZaSebe")) {
			setTitle("Interni račun (korisnik: " + PzExtensionLoader.getLoggedUser().getPzusername() + ")");
			tipF = "FAKTURA_INTERNI_RACUN";
			tableID = "TABLE_INTERNI_RACUN";
			setId("INTERNI_RACUN");
		}

	}

	/**
	 * Applies the per-type visibility rules one after another, so one type can be caught by
	 * several blocks; for example FAKTURA_INTERNI_RACUN also loses order import and wholesale
	 * conversion in the block that follows.
	 */
	public void postInit() {
		// The proforma and transit lists hide the partner query, the warehouse order and both
		// hand-over buttons.
		if (tipF == "PROFAKTURA" || tipF == "FAKTURA_TRANZITA") {
			btnUpitUPodatkeKomitenta.setVisible(false);
			btnNalogMagacinuDaIzda.setVisible(false);
			btnUzmiOdDrugogUsera.setVisible(false);
			btnPosaljiDrugomUseru.setVisible(false);
		}
		else if (tipF == "AVANSNI_RACUN" || tipF == "PRENOSNICA_SA_KONSIGNACIJE") {
			btnNalogMagacinuDaIzda.setVisible(false);
		}

		// Order import and wholesale-to-retail conversion stay available only for invoices,
		// delivery notes and proformas.
		if (!(tipF.equals("FAKTURA") || tipF.equals("OTPREMNICA") || tipF.equals("PROFAKTURA"))) {
			btnPreuzimanjePorudzbine.setVisible(false);
			icnKonvertovanje.setVisible(false);
		}

		if (tipF.equals("PROPUSTENA_PRODAJA")) {
			btnNalogMagacinuDaIzda.setVisible(false);
			icnSpajanjeFaktura.setVisible(false);
		}
		// The proforma button is created hidden in initGUI and is shown only on the invoice list,
		// which also gets a specific label for the cross-document conversion.
		if (tipF.equals("FAKTURA")) {
			icnFormiranjeProfakture.setVisible(true);
			icnKonvToOtherDok.setText("Konvertovanje fakture|u otpremnicu|(Alt+F8)");
		}
		if (tipF.equals("OTPREMNICA")) {
			icnKonvToOtherDok.setText("Konvertovanje otpremnice|u fakturu|(Alt+F8)");
		}

		if (tipF.equals("FAKTURA_INTERNI_RACUN")) {
			icnSpajanjeFaktura.setVisible(false);
			btnUpitUPodatkeKomitenta.setVisible(false);
		}

		// Without a registered order service, the import button is hidden; actionPerformed repeats
		// the same null check before using the service.
		if (PzApplication.getApplication().getGenericServiceRegistry().getService("ORDER_GETTER_SERVICE") == null) {
			btnPreuzimanjePorudzbine.setVisible(false);
		}

		try {
			// The confirmations must be loaded before the renderer is installed, because the
			// renderer iterates potvrde for every painted cell.
			potvrde = getPotvrde();
			tblTabela.setDefaultRenderer(Object.class, createCellRenderer());

			// Locks the "fup" object under the username; thisWindowClosing and the Enter action of
			// getFakturaUPripermi unlock it. Any failure here goes to the exception handler, and
			// the dialog remains usable.
			UserLockUtility.lockObject(PzExtensionLoader.getLoggedUser().getPzusername(), "fup");
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Builds the dialog: a toolbar panel at the top, the document table in the centre, and a
	 * status bar at the bottom that shows the document count. Every exception is routed to the
	 * handler instead of propagating to the constructor.
	 */
	protected void initGUI() {
		try {
			mainPanel = new PzPanel();
			BorderLayout jPanel1Layout1 = new BorderLayout();
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			mainPanel.setLayout(jPanel1Layout1);
			{
				plDugmici = new PzPanel();
				mainPanel.add(plDugmici, BorderLayout.NORTH);
				GridBagLayout plDugmiciLayout = new GridBagLayout();
				// A single-cell GridBag grid with weight 0.1, so the toolbar, constrained
				// HORIZONTAL, stretches across the full width.
				plDugmiciLayout.rowWeights = new double[] { 0.1 };
				plDugmiciLayout.rowHeights = new int[] { 7 };
				plDugmiciLayout.columnWeights = new double[] { 0.1 };
				plDugmiciLayout.columnWidths = new int[] { 7 };
				plDugmici.setLayout(plDugmiciLayout);
				plDugmici.setOpaque(false);

				{
					toolbar = new JToolBar();
					plDugmici.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbarLayout.setHgap(10);
					toolbar.setLayout(toolbarLayout);
					toolbar.setOpaque(false);
					toolbar.setFloatable(false);
					{
						// Each toolbar icon uses this dialog as its listener and is told apart
						// only by its action command, which actionPerformed compares
						// case-insensitively.
						btnUlazUDokumenat = new PzToolBarIcon();
						toolbar.add(btnUlazUDokumenat);
						btnUlazUDokumenat.setText("Ulaz u|dokument|(Enter)");
						btnUlazUDokumenat.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/document_into.png")));
						btnUlazUDokumenat.setActionCommand("UlazUDokumenat");
						btnUlazUDokumenat.addActionListener(this);
						btnUlazUDokumenat.setShortcut("ENTER");
					}
					{
						btnOtvaranjeNovogDokumenta = new PzToolBarIcon();
						toolbar.add(btnOtvaranjeNovogDokumenta);
						btnOtvaranjeNovogDokumenta.setText("Otvaranje novog|dokumenta|(Insert)");
						btnOtvaranjeNovogDokumenta.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/document_add.png")));
						btnOtvaranjeNovogDokumenta.setActionCommand("OtvaranjeNovogDokumenta");
						btnOtvaranjeNovogDokumenta.addActionListener(this);
						btnOtvaranjeNovogDokumenta.setShortcut("INSERT");
					}
					{
						btnIspravkaPodatakaOtvorenog = new PzToolBarIcon();
						toolbar.add(btnIspravkaPodatakaOtvorenog);
						btnIspravkaPodatakaOtvorenog.setText("Ispravka podataka|otvorenog|dokumenta (F3)");
						btnIspravkaPodatakaOtvorenog.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/document_edit.png")));
						btnIspravkaPodatakaOtvorenog.setActionCommand("IspravkaPodatakaOtvorenog");
						btnIspravkaPodatakaOtvorenog.addActionListener(this);
						btnIspravkaPodatakaOtvorenog.setShortcut("F3");
					}
					{
						btnBrisanjeDokumenta = new PzToolBarIcon();
						toolbar.add(btnBrisanjeDokumenta);
						btnBrisanjeDokumenta.setText("Brisanje|dokumenta|(Delete)");
						btnBrisanjeDokumenta.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/document_delete.png")));
						btnBrisanjeDokumenta.setActionCommand("brisanje");
						btnBrisanjeDokumenta.addActionListener(this);
						btnBrisanjeDokumenta.setShortcut("delete");
					}
					{
						btnUpitUPodatkeKomitenta = new PzToolBarIcon();
						toolbar.add(btnUpitUPodatkeKomitenta);
						btnUpitUPodatkeKomitenta.setText("Upit u|podatke|komitenta (F2)");
						btnUpitUPodatkeKomitenta.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/message_edit.png")));
						btnUpitUPodatkeKomitenta.setActionCommand("UpitUPodatkeKomitenta");
						btnUpitUPodatkeKomitenta.addActionListener(this);
						btnUpitUPodatkeKomitenta.setShortcut("F2");
					}
					{
						btnNalogMagacinuDaIzda = new PzToolBarIcon();
						toolbar.add(btnNalogMagacinuDaIzda);
						btnNalogMagacinuDaIzda.setText("Nalog|magacinu da|izda robu (F4)");
						btnNalogMagacinuDaIzda.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/briefcase2_document.png")));
						btnNalogMagacinuDaIzda.setActionCommand("NalogMagacinuDaIzda");
						btnNalogMagacinuDaIzda.addActionListener(this);
						btnNalogMagacinuDaIzda.setShortcut("F4");
					}
					{
						btnUzmiOdDrugogUsera = new PzToolBarIcon();
						toolbar.add(btnUzmiOdDrugogUsera);
						btnUzmiOdDrugogUsera.setText("Preuzimanje|od drugog|korisnika (Alt+F5)");
						btnUzmiOdDrugogUsera.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/user_back.png")));
						btnUzmiOdDrugogUsera.setActionCommand("UzmiOdDrugogUsera");
						btnUzmiOdDrugogUsera.addActionListener(this);
						btnUzmiOdDrugogUsera.setShortcut("ALT+F5");
					}
					{
						btnPosaljiDrugomUseru = new PzToolBarIcon();
						toolbar.add(btnPosaljiDrugomUseru);
						btnPosaljiDrugomUseru.setText("Slanje|drugom korisniku|(Alt+F6)");
						btnPosaljiDrugomUseru.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/user_send.png")));
						btnPosaljiDrugomUseru.setActionCommand("PosaljiDrugomUseru");
						btnPosaljiDrugomUseru.addActionListener(this);
						btnPosaljiDrugomUseru.setShortcut("ALT+F6");
					}
					{
						btnPreuzimanjePorudzbine = new PzToolBarIcon();
						toolbar.add(btnPreuzimanjePorudzbine);
						btnPreuzimanjePorudzbine.setText("Preuzimanje|porudžbine|(Alt+F2)");
						btnPreuzimanjePorudzbine.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/form_green.png")));
						btnPreuzimanjePorudzbine.setActionCommand("porudzbina");
						btnPreuzimanjePorudzbine.addActionListener(this);
						btnPreuzimanjePorudzbine.setShortcut("ALT+F2");
					}

					{
						icnSpajanjeFaktura = new PzToolBarIcon();
						toolbar.add(icnSpajanjeFaktura);
						icnSpajanjeFaktura.setText("Spajanje|faktura|komitenta (F9)");
						// The action command is set twice; only the later "spajanje" takes effect,
						// so F9 dispatches the merge branch.
						icnSpajanjeFaktura.setActionCommand("IspravkaPodatakaOtvorenog");
						icnSpajanjeFaktura.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/document_attachment.png")));
						icnSpajanjeFaktura.setActionCommand("spajanje");
						icnSpajanjeFaktura.addActionListener(this);
						icnSpajanjeFaktura.setShortcut("F9");
					}
					{
						icnKonvertovanje = new PzToolBarIcon();
						toolbar.add(icnKonvertovanje);
						icnKonvertovanje.setText("Konvertovanje fakture|iz velikoprodaje u|maloprodaju (Alt+F3)");
						icnKonvertovanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/document_exchange.png")));
						icnKonvertovanje.setActionCommand("konvertovanje");
						icnKonvertovanje.addActionListener(this);
						icnKonvertovanje.setShortcut("ALT+F3");
					}
					{
						// Generic label; postInit replaces it with an invoice-to-delivery-note or
						// delivery-note-to-invoice label for those two types.
						icnKonvToOtherDok = new PzToolBarIcon();
						toolbar.add(icnKonvToOtherDok);
						icnKonvToOtherDok.setText("Konvertovanje|dokumenta|(Alt+F8)");
						icnKonvToOtherDok.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/document_exchange.png")));
						icnKonvToOtherDok.setActionCommand("konvToOtherDOk");
						icnKonvToOtherDok.addActionListener(this);
						icnKonvToOtherDok.setShortcut("ALT+F8");
					}
					{
						icnFormiranjeProfakture = new PzToolBarIcon();
						toolbar.add(icnFormiranjeProfakture);
						icnFormiranjeProfakture.setText("Kreiranje|profakture|(Alt+F7)");
						icnFormiranjeProfakture.setActionCommand("profaktura");
						icnFormiranjeProfakture.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/documents_gear.png")));
						icnFormiranjeProfakture.addActionListener(this);
						icnFormiranjeProfakture.setShortcut("ALT+F7");
						icnFormiranjeProfakture.setVisible(false);
					}
				}
			}
			{
				plTabela = new PzPanel();
				mainPanel.add(plTabela, BorderLayout.CENTER);
				GridBagLayout pnlTableLayout = new GridBagLayout();
				pnlTableLayout.rowWeights = new double[] { 0.1 };
				pnlTableLayout.rowHeights = new int[] { 7 };
				pnlTableLayout.columnWeights = new double[] { 0.1 };
				pnlTableLayout.columnWidths = new int[] { 7 };
				plTabela.setLayout(pnlTableLayout);
				plTabela.setOpaque(false);
				{
					scTabela = new JScrollPane();
					plTabela.add(scTabela, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
					scTabela.setBackground(new java.awt.Color(211, 242, 210));

					tblTabela = new PzTable();
					// Enter on a table row opens the selected document; getFakturaUPripermi
					// replaces this action so that Enter returns the row instead.
					tblTabela.setEnterAction(new AbstractAction() {

						@Override
						public void actionPerformed(ActionEvent arg0) {

							ulazakUDok();
						}
					});
					// First load of the rows; the query reads tipF, so the type must already be
					// set.
					initializeTable(true);
				}
			}

			statusBar = new PzStatusBar();
			getContentPane().add(statusBar, BorderLayout.SOUTH);
			statusBar.add(jlStatusBar);
			jlStatusBar.setText("Broj dokumenata");
			statusBar.add(brDok);
			brDok.setFocusable(false);
			brDok.setOpaque(false);

			// The minimum size keeps pack from shrinking the dialog below 1024x515.
			setSize(1024, 515);
			setMinimumSize(new java.awt.Dimension(1024, 515));

			pack();
			// Resource injection runs last, so it reaches every component created above.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Does nothing without a selected row. Otherwise it stores the Faktura under "faktura" and
	 * opens PzDialogInterniRacun for internal receipts, or IzradaFaktureIzRJ, which is also given
	 * the table and the entity, for every other type.
	 */
	private void ulazakUDok() {
		if (tblTabela.getSelectedRow() != -1) {
			Faktura f = (Faktura) tblTabela.getSelectedEntity();
			getSession().putParameter("faktura", f);
			if ("FAKTURA_INTERNI_RACUN".equals(tipF)) {
				showDialog(PzDialogInterniRacun.class);
			}
			else {
				showDialog(IzradaFaktureIzRJ.class, true, tblTabela, f);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The event source is cast to PzButton, so only such components may register this dialog
		// as their listener.
		PzButton button = ((PzButton) e.getSource());
		String actionCommand = button.getActionCommand();
		// For every command, the current selection (null if no row is selected), the type and the
		// table are put into the session before dispatch, so child dialogs read their input from
		// there.
		Faktura f = (Faktura) tblTabela.getSelectedEntity();
		getSession().putParameter("faktura", f);
		getSession().putParameter("tipDokumenta", tipF);
		getSession().putParameter("tabela", tblTabela);
		if (actionCommand.equalsIgnoreCase("spajanje")) {
			// The flag is cleared first, so a non-null value after the modal merge dialog closes
			// means a merge happened; the editor then opens on whatever "faktura" the session
			// holds at that point.
			getSession().putParameter("spojeneFakture", null);
			showDialog(SpajanjeFakturaKomitenta.class);
			if (getSession().getParameter("spojeneFakture") != null) {
				showDialog(IzradaFaktureIzRJ.class, true, tblTabela, getSession().getParameter("faktura"));
			}
		}

		else if (actionCommand.equalsIgnoreCase("profaktura")) {
			if (tblTabela.getSelectedRow() != -1) {
				// Only answer 0 continues; any other answer leaves without changes.
				int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni da želite da kreirate profakturu na osnovu odabrane fakture?", "Kreiranje profakture", null, false);
				if (rez != 0)
					return;
				if (f.getArtikalfakturas().size() == 0) {
					JOptionPane.showMessageDialog(this, "Odabrana faktura nema stavki!", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				try {
					// The new proforma gets today's date for the document, turnover and currency
					// dates, takes the rate, partner and unit from the source, and starts with
					// empty item and parameter lists, which kopirajArtikleSaFakture then fills
					// from the source.
					Faktura profaktura = new Faktura();
					profaktura.setTip("PROFAKTURA");
					profaktura.setDatum(PzDateUtility.getCurrentDate());
					profaktura.setDatPrometa(PzDateUtility.getCurrentDate());
					profaktura.setDatValute(PzDateUtility.getCurrentDate());
					profaktura.setKurs(f.getKurs());
					profaktura.setKomitent(f.getKomitent());
					profaktura.setRadnajedinica(f.getRadnajedinica());
					profaktura.setArtikalfakturas(new ArrayList<>());
					profaktura.setFakturaparameters(new ArrayList<>());
					profaktura.kopirajArtikleSaFakture(f, false);

					// The session now points at the proforma instead of the source invoice, and
					// "snimiDokument" is false while ArhivaStampa runs; finally resets that flag
					// to null so later dialogs do not inherit false.
					getSession().putParameter("faktura", profaktura);
					getSession().putParameter("arhiviran", null);
					getSession().putParameter("snimiDokument", false);
					profaktura.setOriginal(f);
					showDialog(ArhivaStampa.class);
				} catch (Exception e1) {
					PzMysqlExceptionHandler.handle(this, e1);
				} finally {
					getSession().putParameter("snimiDokument", null);
				}
			}
		}

		else if (actionCommand.equalsIgnoreCase("porudzbina")) {
			//dobavi servis za preuzimanje porudzbine
			PzGenericService service = PzApplication.getApplication().getGenericServiceRegistry().getService("ORDER_GETTER_SERVICE");
			if (service == null)
				return;

			// The service is called with this dialog as its parent and command "GET", and run
			// blocks until it returns the list of orders.
			Map<Object, Object> param = new HashMap<>();
			param.put("PARENT_DIALOG", this);
			param.put("COMMAND", "GET");
			try {
				List<WebPorudzbina> porudzbine = (List<WebPorudzbina>) service.run(param); //sacekaj rezultat

				if (porudzbine == null || porudzbine.size() == 0)
					return;

				// The unit is asked for once, offering only type 'V' units, and that one choice is
				// used for every order; for example three orders give one unit prompt followed by
				// three PreuzimanjePorudzbine dialogs, one per order.
				getSession().putParameter("RJ_PORUDZBINA", PzDialogRJ.getRJ(this, "RJ za izradu fakture", new Character[] { Character.valueOf('V') }));
				getSession().putParameter("TIP_DOKUMENTA", tipF);
				for (WebPorudzbina por : porudzbine) {
					getSession().putParameter("PORUDZBINA", por);
					showDialog(PreuzimanjePorudzbine.class);
				}
			} catch (Exception e1) {
				PzMysqlExceptionHandler.handle(this, e1);
			}
			// Reached after a failure as well as after success, but not after the early returns
			// for a missing service or an empty order list.
			initializeTable(true);
		}

		else if (actionCommand.equalsIgnoreCase("konvertovanje")) {
			if (tblTabela.getSelectedRow() != -1) {
				f = (Faktura) tblTabela.getSelectedEntity();

				// Only documents from a unit of type "V" can be converted; documents without items
				// are rejected next.
				if (!f.getRadnajedinica().getgTip().equals("V")) {
					JOptionPane.showMessageDialog(this, "Selektovana faktura nije iz velikoprodaje!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				if (f.getArtikalfakturas() == null || f.getArtikalfakturas().size() == 0) {
					JOptionPane.showMessageDialog(this, "Na selektovanoj fakturi ne postoji nijedan artikal!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				// The flag is cleared so that a non-null value afterwards signals a conversion;
				// the table is then repainted from its current rows without a new query.
				getSession().putParameter("konvertovano", null);
				showDialog(KonvertovanjeFakture.class);

				if (getSession().getParameter("konvertovano") != null) {
					initializeTable(false);
				}
			}
		}

		else if (actionCommand.equalsIgnoreCase("brisanje")) {
			if (tblTabela.getSelectedRow() != -1) {
				// Deletion runs in one transaction: when removeSelectedEntity(true, em) reports
				// success, vratiKolicine and updateStanjeBrisanje run in the same transaction
				// before commit, and commitRemove updates the table only after that. A false
				// result rolls back. An exception rolls back if the transaction is still active,
				// and the count refresh and em.close always run.
				EntityManager em = PzEntityManager.getEm();
				try {
					em.getTransaction().begin();
					if (tblTabela.removeSelectedEntity(true, em)) {
						PreuzimanjePorudzbineUtil.vratiKolicine(f, em);
						PzProdajaUtil.updateStanjeBrisanje(f, em);
						em.getTransaction().commit();
						tblTabela.commitRemove();
					}
					else {
						em.getTransaction().rollback();
					}
				} catch (Exception e1) {
					PzMysqlExceptionHandler.handle(this, e1);
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
				} finally {
					refreshBrDok();
					em.close();
				}

			}
		}
		else if (actionCommand.equalsIgnoreCase("PosaljiDrugomUseru")) {
			// Sending needs a selected row, while taking documents over from another user works
			// without one.
			if (tblTabela.getSelectedRow() != -1) {
				showDialog(PosaljiDrugomUSERu.class);
			}
		}
		else if (actionCommand.equalsIgnoreCase("UzmiOdDrugogUsera")) {
			showDialog(UzmiOdDrugogUSERa.class);
		}
		else if (actionCommand.equalsIgnoreCase("UlazUDokumenat")) {
			ulazakUDok();
		}
		else if (actionCommand.equalsIgnoreCase("OtvaranjeNovogDokumenta")) {
			// "update" false tells the entry dialog to create a new document, and true on the edit
			// branch tells it to edit the selected one. After the new-document dialog, only the
			// count label is refreshed; the table is not reloaded.
			getSession().putParameter("update", false);
			if ("FAKTURA_INTERNI_RACUN".equals(tipF)) {
				showDialog(PzDialogUnosInternogRacuna.class);
			}
			else {
				showDialog(PzDialogUnosFakture.class);
			}
			refreshBrDok();
		}
		else if (actionCommand.equalsIgnoreCase("IspravkaPodatakaOtvorenog")) {
			if (tblTabela.getSelectedRow() != -1) {
				getSession().putParameter("update", true);
				if ("FAKTURA_INTERNI_RACUN".equals(tipF)) {
					showDialog(PzDialogUnosInternogRacuna.class);
				}
				else {
					showDialog(PzDialogUnosFakture.class);
				}
			}
		}
		else if (actionCommand.equalsIgnoreCase("UpitUPodatkeKomitenta")) {
			if (tblTabela.getSelectedRow() != -1) {
				// The selected document's partner is put into the session for the query dialog.
				getSession().putParameter("komitent", f.getKomitent());
				showDialog(UpitUPodatke.class);
			}
		}
		else if (actionCommand.equalsIgnoreCase("konvToOtherDOk")) {
			if (tblTabela.getSelectedRow() != -1) {

				// Uses a fresh EntityManager from the factory. An invoice becomes a delivery note
				// and a delivery note becomes an invoice; for any other type the transaction
				// commits with no conversion call, and the table is still fully reloaded.
				EntityManager em = PzEntityManagerFactory.getInstance().createEm();
				try {
					em.getTransaction().begin();
					if (tipF.equals(TipDokumentConfig.get().FAKTURA)) {
						PzProdajaUtil.convertToOtherDokument(f, TipDokumentConfig.get().OTPREMNICA, em);
					}
					else if (tipF.equalsIgnoreCase(TipDokumentConfig.get().OTPREMNICA)) {
						PzProdajaUtil.convertToOtherDokument(f, TipDokumentConfig.get().FAKTURA, em);
					}
					em.getTransaction().commit();
					initializeTable(true);
				} catch (Exception e1) {
					PzMysqlExceptionHandler.handle(this, e1);
					if (em.getTransaction().isActive()) {
						em.getTransaction().rollback();
					}
				} finally {
					refreshBrDok();
					em.close();
				}
			}
		}

		else if (actionCommand.equalsIgnoreCase("NalogMagacinuDaIzda")) {
			if (tblTabela.getSelectedRow() != -1) {

				// For invoices and delivery notes, a false result from grupeKomitenataArhiva
				// refreshes the table and stops. After that, documents with no items, and
				// documents that already have a warehouse order, are refused with a message.
				if ((f.getTip().equals("FAKTURA") || f.getTip().equals("OTPREMNICA")) && !PzProdajaUtil.grupeKomitenataArhiva(this, f)) {
					initializeTable(false);
					return;
				}

				if (f.getArtikalfakturas().size() == 0) {
					JOptionPane.showMessageDialog(this, "Nije unet ni jedan artikal!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				if (f.getNalogmagacinus() != null && f.getNalogmagacinus().size() != 0) {
					JOptionPane.showMessageDialog(this, "Izdat je nalog magacinu za odabranu fakturu!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				showDialog(NalogMagacinuDaIzda.class);
			}
		}
	}

	/**
	 * Intentionally empty; callers of setEntity get no effect.
	 */
	public void setEntity(PzEntity entity, Component component) {
	}

	/**
	 * With create true the rows are queried again; with false only the current data is repainted.
	 * The previously selected index is remembered, row 0 is selected whenever there is data, and
	 * the old index is then restored if possible. For example, if index 5 was selected and only 3
	 * rows remain, 5 is greater than 3, so row 0 stays selected.
	 */
	public void initializeTable(boolean create) {
		int index = tblTabela.getSelectedRow();

		if (create) {
			EntityManager em = PzEntityManager.getEm();
			Query q = null;
			try {

			// Lists only the logged user's unarchived documents of this type, fetching the unit,
			// the document and the partner together; the partner uses an outer join, so documents
			// without one still appear. Advance receipts are limited to podTip
			// 'AVANSNI_RACUN_KOLICINA', and invoices exclude those with zaOtpremnice set and the
			// 'FAKTURA_AUTOMOBILA' subtype. Rows are ordered by idDok.
			String upit = "SELECT f FROM Faktura f join fetch f.radnajedinica left outer join fetch f.komitent join fetch f.dokument where f.userKraj=:user and f.tip=:tip and f.arhiviran = 0 ";
			if (tipF.equals("AVANSNI_RACUN"))
				upit += " and f.podTip='AVANSNI_RACUN_KOLICINA'";
			else if(tipF.equals("FAKTURA"))
				upit += " and f.zaOtpremnice = 0 and (f.podTip is null or f.podTip != 'FAKTURA_AUTOMOBILA')";

			upit += " order by f.idDok";
			q = em.createQuery(upit);
			q.setParameter("user", PzExtensionLoader.getLoggedUser());
			q.setParameter("tip", tipF);
			// The cast relies on the persistence provider returning a Vector from getResultList.
			Vector<PzEntity> data = (Vector<PzEntity>) q.getResultList();
			tblTabela.setData(data, Faktura.class);
			} finally {
				em.close();
			}
		}

		tblTabela.refreshData();
		tblTabela.getTableHeader().setFocusable(false);
		tblTabela.requestFocusInWindow();

		if (tblTabela.getDataSize() > 0) {
			tblTabela.setRowSelectionInterval(0, 0);
		}

		try {
			// An index the table rejects makes setRowSelectionInterval throw
			// IllegalArgumentException, which is ignored, so row 0 stays selected.
			if (index != -1 && index <= tblTabela.getRowCount())
				tblTabela.setRowSelectionInterval(index, index);
		} catch (IllegalArgumentException e) {
		}

		// The id and the viewport are set again on every call, including refresh-only calls.
		tblTabela.setId(tableID);
		scTabela.setViewportView(tblTabela);
		refreshBrDok();
	}

	/**
	 * Builds an EclipseLink fetch group limited to document header attributes: ids, type and
	 * subtype, number, unit and dates.
	 */
	private FetchGroup createFetchGroup() {
		FetchGroup grp = new FetchGroup();
		grp.addAttribute("idDok");
		grp.addAttribute("oznDokumenta");
		grp.addAttribute("tip");
		grp.addAttribute("podTip");
		grp.addAttribute("rbrDok");
		grp.addAttribute("radnajedinica");
		grp.addAttribute("datArh");
		grp.addAttribute("datum");
		grp.addAttribute("datPrometa");
		grp.addAttribute("datValute");
		return grp;
	}

	public PzTable getTblTabela() {
		return tblTabela;
	}

	/**
	 * Opens the list modally and returns the row chosen with Enter, or null if the window is
	 * closed any other way. setVisible blocks until the Enter action disposes the dialog, and the
	 * result is then taken from the static field. This class's shouldBeShown always returns true,
	 * so the early null return is only reached through an override.
	 */
	public static Faktura getFakturaUPripermi(PzDialog parent, String parameter) {
		final PzDialogIzradaFaktureZaProdajuRobe dlg = new PzDialogIzradaFaktureZaProdajuRobe(parent, parameter);
		if (!dlg.shouldBeShown())
			return null;
		// Replaces the open-document action: Enter records the selected entity, unlocks "fup"
		// (printing any failure), and closes the dialog.
		dlg.tblTabela.setEnterAction(new AbstractAction() {
			private static final long	serialVersionUID	= 1L;

			@Override
			public void actionPerformed(ActionEvent arg0) {
				selected = (Faktura) dlg.tblTabela.getSelectedEntity();
				try {
					UserLockUtility.unLockObject(PzExtensionLoader.getLoggedUser().getPzusername(), "fup");
				} catch (Exception e) {
					e.printStackTrace();
				}
				dlg.dispose();
			}
		});
		dlg.restoreSize();
		dlg.setModal(true);
		dlg.setVisible(true);
		Faktura res = selected;
		selected = null;
		return res;
	}

	/**
	 * Loads every Dokumentpotvrda with status 2 through PzEntityManager.getList; exceptions
	 * propagate to postInit's handler.
	 */
	private List<Dokumentpotvrda> getPotvrde() throws Exception {
		return PzEntityManager.getList("SELECT d FROM Dokumentpotvrda d WHERE d.status=2");
	}

	/**
	 * The renderer first takes the base cell styling, then looks up the Faktura for the row and
	 * scans potvrde linearly until it finds an idDok match, drawing the cell with a struck-through
	 * font when one is found. The scan runs for every painted cell.
	 */
	private TableCellRenderer createCellRenderer() {
		return new PzTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				Component renderer = super
						.getTableCellRendererComponent(table, value, isSelected,
								hasFocus, row, column);
				Faktura f = (Faktura) tblTabela.getEntity(row);

				boolean found = false;
				Iterator<Dokumentpotvrda> iterator = potvrde.iterator();
				while (iterator.hasNext() && !found) {
					Dokumentpotvrda p = iterator.next();
					if (f.getIdDok() == p.getId().getIdDok().intValue()) {
						found = true;
					}
				}
				if (found) {
					Font font = renderer.getFont();
					// A new Font is built from the current attributes plus STRIKETHROUGH_ON and
					// set on this cell's component.
					Map attr = font.getAttributes();
					attr.put(TextAttribute.STRIKETHROUGH,
							TextAttribute.STRIKETHROUGH_ON);
					Font newFont = new Font(attr);
					renderer.setFont(newFont);
				}
				return renderer;
			}
		};
	}

	/**
	 * The label is updated later on the event thread, so it shows the data size at the moment the
	 * runnable executes, after the current event handling has finished.
	 */
	private void refreshBrDok() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				brDok.setText(tblTabela.getDataSize() + "");
			}
		});
	}

	/**
	 * Picks the panel gradient by mode and also publishes it under "gradient" so child dialogs can
	 * reuse it; transit shares the invoice gradient, and "propustenaProdaja" or any unknown mode
	 * gets the default. Always returns true.
	 */
	@Override
	public boolean shouldBeShown() {
		mainPanel.setPaintGradient(true);
		if (parameter.equals("izradaFaktureZaProdajuRobe") || parameter.equals("izradaTranzita")) {
			mainPanel.setGradient(ProdajaGradientUtil.FAKTURA_GRADIENT);
			getSession().putParameter("gradient", ProdajaGradientUtil.FAKTURA_GRADIENT);
		}
		else if (parameter.equals("izradaOtpremnice")) {
			mainPanel.setGradient(ProdajaGradientUtil.OTPREMNICA_GRADIENT);
			getSession().putParameter("gradient", ProdajaGradientUtil.OTPREMNICA_GRADIENT);
		}
		else if (parameter.equals("izradaPrenosnice")) {
			mainPanel.setGradient(ProdajaGradientUtil.PRENOSNICA_GRADIENT);
			getSession().putParameter("gradient", ProdajaGradientUtil.PRENOSNICA_GRADIENT);
		}
		else if (parameter.equals("avansniRacunPrekoKolicina")) {
			mainPanel.setGradient(ProdajaGradientUtil.AVANSNI_RACUN_GRADIENT);
			getSession().putParameter("gradient", ProdajaGradientUtil.AVANSNI_RACUN_GRADIENT);
		}
		else if (parameter.equals("izradaProfakture")) {
			mainPanel.setGradient(ProdajaGradientUtil.PROFAKTURA_GRADIENT);
			getSession().putParameter("gradient", ProdajaGradientUtil.PROFAKTURA_GRADIENT);
		}
		else if (parameter.equals("kupiZaSebe")) {
			mainPanel.setGradient(ProdajaGradientUtil.INTERNI_RACUN_GRADIENT);
			getSession().putParameter("gradient", ProdajaGradientUtil.INTERNI_RACUN_GRADIENT);
		}
		else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
			getSession().putParameter("gradient", PzGradient.DEFAULT_GRADIENT);
		}
		return true;
	}

	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		try {
			// Unlocking failures are only printed, so closing always proceeds to the superclass
			// handling.
			UserLockUtility.unLockObject(PzExtensionLoader.getLoggedUser().getPzusername(), "fup");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.thisWindowClosing(evt);
	}

	/**
	 * Simulates a click on the enter button, which goes through actionPerformed with
	 * "UlazUDokumenat" and so through ulazakUDok.
	 */
	public void runUlazUDokument() {
		btnUlazUDokumenat.doClick();
	}

	/**
	 * Returns an instance built by the Boolean constructor, which creates no components, loads no
	 * data and takes no lock.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogIzradaFaktureZaProdajuRobe(Boolean.FALSE);
	}

	public PzDialogIzradaFaktureZaProdajuRobe(Boolean initGUI) {
	}

}
