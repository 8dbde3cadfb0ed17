/*
 * Builds and edits a service invoice for one organizational unit, shown as a goods table and a
 * services table with running totals. shouldBeShown runs first: it asks for a unit, then
 * getFaktura loads the logged-in user's unarchived invoice for that unit or creates one, and the
 * invoice's lines are bound to the two tables. Toolbar buttons and keys all go through
 * actionPerformed. Before each command it puts the invoice, the table chosen by the radio group
 * and a goods/services flag into the session, so the item, delete and archive steps all work on
 * that selection. After a change, setSumarneVrednosti recomputes the totals. fakturaServisa stays
 * null until shouldBeShown has loaded it, so no action or total can run before that.
 */
package rs.evvinor.prodaja.gui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import rs.evvinor.calculator.Calc;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Fakturaservisa;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Uslugafaktura;
import rs.evvinor.prodaja.PzExtensionLoader;
import rs.evvinor.prodaja.gui.faktureServisa.DodavanjeStavke;
import rs.evvinor.prodaja.gui.faktureServisa.PodaciOServisiranomSredstvu;
import rs.evvinor.prodaja.util.ProdajaGradientUtil;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class PzDialogIzradaFaktureServisa extends PzDialog {

	private static final long serialVersionUID = 8292414682652128013L;

	private JToolBar toolbar;
	private PzToolBarIcon btnDigitron;
	private JLabel lblSaPDV;
	private JLabel lblBezPDV;
	private PzDoubleField dfUslugeSaPDV;
	private PzDoubleField dfRobaSaPDV;
	private PzDoubleField dfUslugeBezPDV;
	private PzDoubleField dfRobaBezPDV;
	private PzDoubleField dfUkupnoSaPDV;
	private PzDoubleField dfUkupnoBezPDV;
	private JLabel lblUkupno;
	private JLabel lblUsluge;
	private PzPanel panelMain;
	private PzRadioGroup<String> panelIzbor;
	private PzPanel panelCenter;
	private PzTable tableUsluge;
	private JScrollPane scpUsluge;
	private PzTable tableArtikli;
	private JScrollPane scpArtikli;
	private JSplitPane panelTables;
	private JLabel lblArtikli;
	private PzPanel panelData;
	private PzToolBarIcon btnArhivaIStampa;
	private PzToolBarIcon btnBrisanjeDokumenta;
	private PzToolBarIcon btnBrisanjeStavke;
	private PzToolBarIcon btnIzmenaStavke;
	private PzToolBarIcon btnDodavanjeStavke;

	/**
	 * The invoice being edited. It is set only by getFaktura or createFaktura, and every total,
	 * session parameter and delete works on it.
	 */
	private Fakturaservisa fakturaServisa;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Status bar text holding the row count. setSumarneVrednosti fills it.
	 */
	private final JLabel brStavki = new JLabel();

	public PzDialogIzradaFaktureServisa(JFrame frame) {
		super(frame);

		initGUI();
	}

	/**
	 * Builds no components, because only the single-argument constructor calls initGUI. The
	 * parameter is not read.
	 */
	public PzDialogIzradaFaktureServisa(JFrame frame, String parameter) {
		super(frame);
	}

	/**
	 * Recomputes the six amount fields and the row count on the Swing event thread, so callers may
	 * run it from any thread. The fields are read when the task runs, not when it is queued.
	 */
	public void setSumarneVrednosti() {

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				// The goods amounts come from the invoice's own calculation over its goods lines.
				// The service amounts come straight from the invoice.
				dfRobaBezPDV.setVal(fakturaServisa.getIznosBezPorezaVeleprodaja(fakturaServisa
						.getArtikalfakturas()));
				dfRobaSaPDV.setVal(fakturaServisa.getIznosSaPorezomVeleprodaja(fakturaServisa
						.getArtikalfakturas()));

				dfUslugeBezPDV.setVal(fakturaServisa.getIznosUslugaBezPoreza());
				dfUslugeSaPDV.setVal(fakturaServisa.getIznosUslugaSaPorezom());

				// Each total adds the values read back from the goods and services fields. For
				// example, goods 100 plus services 50 gives 150 without VAT.
				dfUkupnoBezPDV.setVal(dfRobaBezPDV.getVal() + dfUslugeBezPDV.getVal());
				dfUkupnoSaPDV.setVal(dfRobaSaPDV.getVal() + dfUslugeSaPDV.getVal());
				// With 3 goods rows and 2 service rows this shows "5 (3 + 2)". It counts the table
				// data sizes, not the invoice collections.
				brStavki.setText(String.valueOf((tableArtikli.getDataSize() + tableUsluge.getDataSize()))
						+ " (" + tableArtikli.getDataSize() + " + " + tableUsluge.getDataSize() + ")");
			}
		});

	}

	private void initGUI() {
		try {
			this.panelMain = new PzPanel();
			BorderLayout jPanel1Layout = new BorderLayout();
			// The main panel sits at NORTH of the content pane. Its preferred size of 884 by 562
			// sets its height, since NORTH does not stretch it vertically.
			this.getContentPane().add(this.panelMain, BorderLayout.NORTH);

			panelMain.setPreferredSize(new java.awt.Dimension(884, 562));
			panelMain.setLayout(jPanel1Layout);
			this.toolbar = new javax.swing.JToolBar();
			this.panelMain.add(toolbar, BorderLayout.NORTH);
			FlowLayout jToolBar1Layout1 = new FlowLayout();
			jToolBar1Layout1.setAlignment(FlowLayout.LEFT);
			jToolBar1Layout1.setHgap(10);
			toolbar.setLayout(jToolBar1Layout1);
			this.toolbar.setOpaque(false);
			{
				btnDodavanjeStavke = new PzToolBarIcon();
				this.toolbar.add(btnDodavanjeStavke);
				btnDodavanjeStavke.setText("Dodavanje|stavke|(Insert)");
				btnDodavanjeStavke.setIcon(new ImageIcon(getClass().getClassLoader()
						.getResource("rs/evvinor/prodaja/resource/img/row_add.png")));
				btnDodavanjeStavke.addActionListener(this);
				btnDodavanjeStavke.setShortcut("INSERT");
				// actionPerformed dispatches on these action commands. "Unos", "izmena",
				// "brisanje" and "ArhivaStampa" are matched ignoring case, but "digitron" and
				// "brisanjeDokumenta" must match exactly.
				btnDodavanjeStavke.setActionCommand("Unos");
			}
			{
				this.btnIzmenaStavke = new PzToolBarIcon();
				this.toolbar.add(btnIzmenaStavke);
				btnIzmenaStavke.setIcon(new ImageIcon(getClass().getClassLoader()
						.getResource("rs/evvinor/prodaja/resource/img/row_edit.png")));
				
				btnIzmenaStavke.setText("Izmena|stavke|(F3)");
				btnIzmenaStavke.addActionListener(this);
				btnIzmenaStavke.setShortcut("F3");
				btnIzmenaStavke.setActionCommand("izmena");
			}
			{
				btnBrisanjeStavke = new PzToolBarIcon();
				this.toolbar.add(btnBrisanjeStavke);
				btnBrisanjeStavke.setIcon(new ImageIcon(getClass().getClassLoader()
						.getResource("rs/evvinor/prodaja/resource/img/row_delete.png")));
				
				btnBrisanjeStavke.setName("btnBrisanjeStavke");
				btnBrisanjeStavke.addActionListener(this);
				btnBrisanjeStavke.setShortcut("delete");
				btnBrisanjeStavke.setText("Brisanje|stavke|(Delete)");
				btnBrisanjeStavke.setActionCommand("brisanje");
			}{
				this.btnDigitron = new PzToolBarIcon();
				
				this.toolbar.add(btnDigitron);
				btnDigitron.setIcon(new ImageIcon(getClass()
						.getClassLoader().getResource("rs/evvinor/prodaja/resource/img/calculator.png")));
				btnDigitron.setText("Digitron|(F9)");
				btnDigitron.addActionListener(this);
				btnDigitron.setShortcut("f9");
				btnDigitron.setActionCommand("digitron");
			}{
				btnBrisanjeDokumenta = new PzToolBarIcon();
				this.toolbar.add(btnBrisanjeDokumenta);
				btnBrisanjeDokumenta.setIcon(new ImageIcon(getClass().getClassLoader()
						.getResource("rs/evvinor/prodaja/resource/img/document_delete.png")));
				btnBrisanjeDokumenta.setText("Brisanje|dokumenta|(Ctrl+Q)");
				btnBrisanjeDokumenta.addActionListener(this);
				btnBrisanjeDokumenta.setShortcut("CTRL+Q");
				
				btnBrisanjeDokumenta.setActionCommand("brisanjeDokumenta");
			}
			{
				this.btnArhivaIStampa = new PzToolBarIcon();
				this.toolbar.add(btnArhivaIStampa);
				btnArhivaIStampa.setIcon(new ImageIcon(getClass().getClassLoader()
						.getResource("rs/evvinor/prodaja/resource/img/printer_preferences.png")));
				btnArhivaIStampa.setText("Arhiva|i štampa|(Ctrl+W)");
				btnArhivaIStampa.addActionListener(this);
				btnArhivaIStampa.setShortcut("CTRL+W");
				btnArhivaIStampa.setActionCommand("ArhivaStampa");
			}
			
			{
				panelCenter = new PzPanel();
				panelCenter.setOpaque(false);
				this.panelMain.add(this.panelCenter);
				// Row 0 is a fixed 95 pixels with zero weight and holds the summary panel. Rows 1
				// to 3 carry weight and give their extra height to the split pane below.
				GridBagLayout panelCenterLayout = new GridBagLayout();
				panelCenterLayout.rowWeights = new double[] { 0.0, 0.1, 0.1,
						0.1 };
				panelCenterLayout.rowHeights = new int[] { 95, 7, 7, 7 };
				panelCenterLayout.columnWeights = new double[] { 0.1, 0.1,
						0.1, 0.1 };
				panelCenterLayout.columnWidths = new int[] { 7, 7, 7, 7 };
				panelCenter.setLayout(panelCenterLayout);
				{
					
					panelData = new PzPanel();
					panelData.setOpaque(false);
					this.panelCenter.add(panelData, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(5,10,0,10), 0, 0));
					// Six columns by four rows. Row 1 holds the headers. Rows 2, 3 and 4 hold
					// goods, services and total. Column 3 holds the row labels, column 4 the
					// amounts without VAT, and column 6 the amounts with VAT.
					FormLayout panelDataLayout = new FormLayout(
							"max(p;5dlu), 128dlu, 51dlu, 91dlu, max(p;15dlu), 92dlu",
							"max(p;5dlu), 15dlu, 15dlu, 15dlu");
					panelData.setLayout(panelDataLayout);
					{
						// The labels get no text here. Their names let the resource injection at
						// the end of initGUI set their text from the class resource map.
						lblArtikli = new JLabel();
						this.panelData.add(lblArtikli, new CellConstraints(3, 2, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT, new Insets(0, 0, 0, 2)));
						lblArtikli.setName("lblArtikli");
					}
					{
						lblUsluge = new JLabel();
						this.panelData.add(lblUsluge, new CellConstraints(
								3, 3, 1, 1, CellConstraints.RIGHT,
								CellConstraints.DEFAULT, new Insets(0, 0, 0, 2)));
						lblUsluge.setName("lblUsluge");
					}
					{
						lblUkupno = new JLabel();
						this.panelData.add(lblUkupno, new CellConstraints(
								3, 4, 1, 1, CellConstraints.RIGHT,
								CellConstraints.DEFAULT, new Insets(0, 0, 0, 2)));
						lblUkupno.setName("lblUkupno");
					}
					{
						this.dfUkupnoBezPDV = new PzDoubleField();
						this.panelData.add(dfUkupnoBezPDV, new CellConstraints(
								4, 4, 1, 1, CellConstraints.DEFAULT,
								CellConstraints.DEFAULT, new Insets(0, 0, 1, 0)));
						this.dfUkupnoBezPDV.setPreferredSize(new java.awt.Dimension(120, 24));
						this.dfUkupnoBezPDV.setName("dfUkupnoBezPDV");
						// The amount fields are display-only and are filled only by
						// setSumarneVrednosti.
						this.dfUkupnoBezPDV.setEditable(false);
						this.dfUkupnoBezPDV.setFocusable(false);
						this.dfUkupnoBezPDV.setOpaque(false);
					}
					{
						dfUkupnoSaPDV = new PzDoubleField();
						panelData.add(dfUkupnoSaPDV, new CellConstraints(
								6, 4, 1, 1, CellConstraints.DEFAULT,
								CellConstraints.DEFAULT, new Insets(0, 0, 1, 0)));
						dfUkupnoSaPDV.setPreferredSize(new java.awt.Dimension(120, 24));
						dfUkupnoSaPDV.setName("dfUkupnoSaPDV");
						dfUkupnoSaPDV.setEditable(false);
						dfUkupnoSaPDV.setFocusable(false);
						dfUkupnoSaPDV.setOpaque(false);
					}
					{
						this.dfRobaBezPDV = new PzDoubleField();
						panelData.add(dfRobaBezPDV, new CellConstraints(
								4, 2, 1, 1, CellConstraints.DEFAULT,
								CellConstraints.DEFAULT, new Insets(0, 0, 1, 0)));
						this.dfRobaBezPDV.setPreferredSize(new java.awt.Dimension(120, 24));
						this.dfRobaBezPDV.setName("dfRobaBezPDV");
						this.dfRobaBezPDV.setEditable(false);
						this.dfRobaBezPDV.setFocusable(false);
						this.dfRobaBezPDV.setOpaque(false);
					}
					{
						this.dfUslugeBezPDV = new PzDoubleField();
						this.panelData.add(dfUslugeBezPDV, new CellConstraints(
								4, 3, 1, 1, CellConstraints.DEFAULT,
								CellConstraints.DEFAULT, new Insets(0, 0, 1, 0)));
						this.dfUslugeBezPDV.setPreferredSize(new java.awt.Dimension(120, 24));
						this.dfUslugeBezPDV.setName("dfUslugeBezPDV");
						this.dfUslugeBezPDV.setEditable(false);
						this.dfUslugeBezPDV.setFocusable(false);
						this.dfUslugeBezPDV.setOpaque(false);
					}
					{
						this.dfRobaSaPDV = new PzDoubleField();
						this.panelData.add(dfRobaSaPDV, new CellConstraints(
								6, 2, 1, 1, CellConstraints.DEFAULT,
								CellConstraints.DEFAULT, new Insets(0, 0, 1, 0)));
						this.dfRobaSaPDV.setPreferredSize(new java.awt.Dimension(120, 24));
						// The component name differs from the field name. Resource keys for this
						// field must use "dfArtikliSaPDV".
						this.dfRobaSaPDV.setName("dfArtikliSaPDV");
						this.dfRobaSaPDV.setEditable(false);
						this.dfRobaSaPDV.setFocusable(false);
						this.dfRobaSaPDV.setOpaque(false);
					}
					{
						this.dfUslugeSaPDV = new PzDoubleField();
						this.panelData.add(dfUslugeSaPDV, new CellConstraints(
								6, 3, 1, 1, CellConstraints.DEFAULT,
								CellConstraints.DEFAULT, new Insets(0, 0, 1, 0)));
						this.dfUslugeSaPDV.setPreferredSize(new java.awt.Dimension(120, 24));
						this.dfUslugeSaPDV.setName("dfUslugeSaPDV");
						this.dfUslugeSaPDV.setEditable(false);
						this.dfUslugeSaPDV.setFocusable(false);
						this.dfUslugeSaPDV.setOpaque(false);
					}
					{
						lblBezPDV = new JLabel();
						this.panelData.add(lblBezPDV, new CellConstraints(
								4, 1, 1, 1, CellConstraints.DEFAULT,
								CellConstraints.DEFAULT, new Insets(0, 0, 2, 0)));
						lblBezPDV.setName("lblBezPDV");
						lblBezPDV.setHorizontalAlignment(SwingConstants.CENTER);
					}
					{
						lblSaPDV = new JLabel();
						this.panelData.add(lblSaPDV, new CellConstraints(
								6, 1, 1, 1, CellConstraints.DEFAULT,
								CellConstraints.DEFAULT, new Insets(0, 0, 2, 0)));
						lblSaPDV.setName("lblSaPDV");
						lblSaPDV.setHorizontalAlignment(SwingConstants.CENTER);
					}
					{
						
						// actionPerformed compares the selected value against these exact strings
						// to choose goods or services. Any change here must be made there too.
						panelIzbor = new PzRadioGroup<String>(new String[] { "Ažuriranje podataka o robi",
								"Ažuriranje podataka o uslugama" });
						panelIzbor.setLayoutAxis(BoxLayout.Y_AXIS);
						panelIzbor.setOpaque(false);
						panelData.add(panelIzbor, new CellConstraints("2, 1, 1, 4, fill, fill"));
						// Goods mode is selected at startup, so the first insert goes to the goods
						// table.
						panelIzbor.setSelectedValue("Ažuriranje podataka o robi");
						panelIzbor.setBorder(BorderFactory.createTitledBorder(
								null, "Izbor", TitledBorder.LEADING,
								TitledBorder.DEFAULT_JUSTIFICATION,
								new java.awt
										.Font("Segoe UI", 1, 12),
								new java.awt.Color(0, 0, 160)));
					}
				}
				{
					panelTables = new JSplitPane();
					panelTables.setContinuousLayout(true);
					// A resize weight of 0.5 splits extra width evenly between the goods and
					// services tables.
					panelTables.setResizeWeight(.5);
					this.panelCenter.add(panelTables, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0,10,10,10), 0, 0));
					GridBagLayout jPanel2Layout1 = new GridBagLayout();
					jPanel2Layout1.rowWeights = new double[] { 0.1, 0.1, 0.1,
							0.1 };
					jPanel2Layout1.rowHeights = new int[] { 7, 7, 7, 7 };
					jPanel2Layout1.columnWeights = new double[] { 0.1, 0.1,
							0.1, 0.1 };
					jPanel2Layout1.columnWidths = new int[] { 7, 7, 7, 7 };
					{
						scpArtikli = new JScrollPane();
						panelTables.setLeftComponent(scpArtikli);
						scpArtikli.setBorder(BorderFactory.createTitledBorder(
								null, "Podaci o robi", TitledBorder.LEADING,
								TitledBorder.DEFAULT_JUSTIFICATION,
								new java.awt
										.Font("Segoe UI", 1, 12),
								new java.awt.Color(0, 0, 160)));
						{
							tableArtikli = new PzTable();
							
							// Enter clicks the add button, which uses the radio group's choice,
							// not the table that has focus. Pressing Enter in the services table
							// while goods is selected therefore adds a goods line.
							tableArtikli.setEnterAction(new AbstractAction() {
								@Override
								public void actionPerformed(ActionEvent arg0) {
									btnDodavanjeStavke.doClick();
									
								}
							});
							// Turns each invoice goods line into four cells: product code from its
							// composite id, name, quantity and price. The column names must keep
							// the same order.
							tableArtikli.setFilter(new PzEntityFilter() {
								
								@Override
								public Object[] getValues(PzEntity entity) {
									Artikalfaktura af = (Artikalfaktura)entity;
									return new Object[] { af.getId().getSfrProizvod(), af.getNaziv(), af.getKolicina(), af.getCena() };
								}
								
								@Override
								public String[] getColumnNames() {
									return new String[] { "Šifra", "Naziv", "Količina", "Cena" };
								}
							});
						}
					}
					{
						scpUsluge = new JScrollPane();
						panelTables.setRightComponent(scpUsluge);
						scpUsluge.setBorder(BorderFactory.createTitledBorder(
								null, "Podaci o uslugama", TitledBorder.LEADING,
								TitledBorder.DEFAULT_JUSTIFICATION,
								new java.awt
										.Font("Segoe UI", 1, 12),
								new java.awt.Color(0, 0, 160)));
						{
							tableUsluge = new PzTable();
							
							tableUsluge.setId("TABLE_USLUGE");
							tableUsluge.setEnterAction(new AbstractAction() {
								@Override
								public void actionPerformed(ActionEvent arg0) {
									btnDodavanjeStavke.doClick();
									
								}
							});
							// Service lines take their code from the linked service entity rather
							// than from an id.
							tableUsluge.setFilter(new PzEntityFilter() {
								
								@Override
								public Object[] getValues(PzEntity entity) {
									Uslugafaktura u = (Uslugafaktura)entity;
									return new Object[] { u.getUsluga().getSfrProizvod(), u.getNaziv(), u.getKolicina(), u.getCena() };
								}
								
								@Override
								public String[] getColumnNames() {
									return new String[] { "Šifra", "Naziv", "Količina", "Cena" };
								}
							});
						}
					}
				}
			}
			// The status bar is placed at SOUTH of the main panel and shows a caption followed by
			// the row count.
			statusBar = new PzStatusBar();
			this.panelMain.add(statusBar, BorderLayout.SOUTH);
			
			
			statusBar.add(jlStatusBar);
			jlStatusBar.setText("Broj stavki (artikli + usluge)");
			statusBar.add(brStavki);
			
			brStavki.setFocusable(false);
			brStavki.setOpaque(false);
			
			this.pack();
			// The fixed size and minimum size replace the packed size, so the dialog opens at 900
			// by 600.
			this.setSize(900, 600);
			this.setMinimumSize(new Dimension(900,600));
			// Injection runs last so that every named component added above gets its resources.
			// Any failure while building the dialog is passed to the handler with this dialog as
			// owner.
			org.jdesktop.application.Application.getInstance().getContext()
					.getResourceMap(getClass()).injectComponents(getContentPane());

		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A new entity manager is opened for each event. The finally block closes it on every
		// path, including the early returns.
		EntityManager em = PzEntityManager.getEm();
		try {
			
			PzButton button = (PzButton) e.getSource();
			String actionCommand = button.getActionCommand();
			// These session parameters are set for every command, even the calculator, so the next
			// dialog always sees the current invoice and selection.
			getSession().putParameter("faktura", fakturaServisa);
			if (((String) panelIzbor.getSelectedValue())
					.equals("Ažuriranje podataka o robi")) {
				// usluge is 0 for goods and 1 for services. tabela is the table that the opened
				// dialog should update.
				getSession().putParameter("usluge", 0);
				getSession().putParameter("tabela", tableArtikli);
			} else {
				getSession().putParameter("usluge", 1);
				getSession().putParameter("tabela", tableUsluge);
			}

			if (actionCommand.equalsIgnoreCase("unos")) {
				getSession().putParameter("update", false);
				showDialog(DodavanjeStavke.class);
				return;
			}
			if (actionCommand.equalsIgnoreCase("izmena")) {
				// Editing opens the item dialog only when a row is selected in the table that
				// matches the radio choice. Otherwise the command does nothing.
				if ((((String) panelIzbor.getSelectedValue()).equals("Ažuriranje podataka o robi") && this.tableArtikli
						.getSelectedRow() != -1)
						|| (((String) panelIzbor.getSelectedValue()).equals("Ažuriranje podataka o uslugama") && this.tableUsluge
								.getSelectedRow() != -1)) {
					getSession().putParameter("update", true);
					showDialog(DodavanjeStavke.class);
				}
				return;
			}
			if (actionCommand.equalsIgnoreCase("brisanje")) {
				// The transaction starts before it is known whether any row will go. The check
				// after the branches commits it when nothing was removed.
				em.getTransaction().begin();
				if (((String) panelIzbor.getSelectedValue()).equals("Ažuriranje podataka o robi")) {
					if (this.tableArtikli.getSelectedRow() != -1) {
						// The table is updated only after removeSelectedEntity reports success and
						// the database commit succeeds. Totals are then recomputed, and focus
						// returns to the table only if it still has rows.
						if (this.tableArtikli.removeSelectedEntity(true, em)) {
							em.getTransaction().commit();
							this.tableArtikli.commitRemove();
							setSumarneVrednosti();
							if(this.tableArtikli.getDataSize() > 0){
								this.tableArtikli.requestFocusInWindow();
							}
						}
					}
				} else {
					if (this.tableUsluge.getSelectedRow() != -1) {
						if (this.tableUsluge.removeSelectedEntity(true, em)) {
							em.getTransaction().commit();
							this.tableUsluge.commitRemove();
							setSumarneVrednosti();
							if(this.tableUsluge.getDataSize() > 0){
								this.tableUsluge.requestFocusInWindow();
							}
						}
					}
				}
				if (em.getTransaction().isActive())
					em.getTransaction().commit();
				return;
			}
			if (actionCommand.equals("digitron")) {
				Calc.showCalculator(this);
				return;
			}
			if (actionCommand.equals("brisanjeDokumenta")) {
				// The whole document is deleted, inside its own transaction, only after the user
				// confirms. The dialog is then closed.
				int rez = PzSwingUtility.daNeDijalog(panelTables, "Da li ste sigurni?",
						"Brisanje dokumenta", null, false);
				if (rez == JOptionPane.YES_OPTION) {
					em.getTransaction().begin();
					PzDokumentManager.getInstance().deleteDokument(fakturaServisa, null, em);
					em.getTransaction().commit();
					this.dispose();
				}
				return;
			}
			// From here on only the archive-and-print command is left. Any unknown command ends
			// here.
			if (!actionCommand.equalsIgnoreCase("ArhivaStampa"))
				return;
			// An invoice with no goods and no service lines is not archived. An information
			// message is shown instead.
			if ((fakturaServisa.getArtikalfakturas().size() == 0)
					&& (fakturaServisa.getUslugafakturas().size() == 0)) {
				JOptionPane.showMessageDialog(this,"Nema podataka za arhiviranje!", "Informacija", 1);
				return;
			}
			// The totals passed on are the display field values, as a BigDecimal, from the last
			// setSumarneVrednosti run.
			getSession().putParameter("iznosBezPoreza", dfUkupnoBezPDV.getBigDecimal());
			getSession().putParameter("iznosSaPorezom", dfUkupnoSaPDV.getBigDecimal());
			showDialog(PodaciOServisiranomSredstvu.class);
			// Once showDialog returns, a non-null "arhiviran" session value closes this dialog.
			if (getSession().getParameter("arhiviran") != null)
				this.dispose();
		} catch (Exception e1) {
			// A failed command rolls back any open transaction before the error is reported, so no
			// partial delete is committed.
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e1);
		} finally {
			em.close();
		}
	}
	
	/**
	 * Returns an instance made through the Boolean constructor, which builds no components.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogIzradaFaktureServisa(Boolean.FALSE);
	}

	/**
	 * Leaves every component null. The argument is not read.
	 */
	public PzDialogIzradaFaktureServisa(Boolean initGUI) {
		
	}
	
	/**
	 * Creates and saves an invoice of type "FAKTURA_IZ_SERVISA" dated today for the given unit. It
	 * uses the caller's entity manager and transaction, so the caller must begin and commit it.
	 */
	private void createFaktura(Radnajedinica rj, EntityManager em) throws Exception {
		
		this.fakturaServisa = new Fakturaservisa();
		this.fakturaServisa.setTip("FAKTURA_IZ_SERVISA");
		this.fakturaServisa.setRadnajedinica(rj);
		this.fakturaServisa.setDatum(PzDateUtility.getCurrentDate());
		PzDokumentManager.getInstance().snimiDokument(fakturaServisa, true, null, em);
	}

	/**
	 * Loads into fakturaServisa the unarchived invoice for this unit that was started by the
	 * logged-in user, or creates one if none exists. If more than one matches, getSingleResult
	 * throws, the transaction is rolled back and fakturaServisa keeps its earlier value.
	 */
	public void getFaktura(Radnajedinica rj) {
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			Query q = null;
			q = em
					.createQuery("SELECT f FROM Fakturaservisa f where f.userKraj=:user and f.arhiviran = 0 and f.radnajedinica=:rj");
			q.setParameter("user", PzExtensionLoader.getLoggedUser());
			q.setParameter("rj", rj);
			// The query runs twice: once to count the rows and once more to fetch the single
			// result.
			if (q.getResultList().size() == 0) {
				createFaktura(rj, em);
			} else {
				fakturaServisa = ((Fakturaservisa) q.getSingleResult());
			}
			em.getTransaction().commit();
		} catch (Exception e) {
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e);
		} finally {
			em.close();
		}
	}

	private void paintPanel() {
		panelMain.setPaintGradient(true);
		panelMain.setGradient(ProdajaGradientUtil.FAKTURA_GRADIENT);
		// The same gradient is stored in the session under "gradient".
		getSession().putParameter("gradient", ProdajaGradientUtil.FAKTURA_GRADIENT);
	}

	@Override
	public boolean shouldBeShown() {
		// The unit picker is limited by the code "VS". A null result means no unit was chosen, and
		// the dialog is not shown.
		Radnajedinica rj = PzDialogRJ.getRJ(this, new String[] { "VS" });
		if (rj != null) {
			getFaktura(rj);
			// fakturaServisa is null here only if loading or creating failed on the first attempt.
			if (fakturaServisa == null) {
				setVisible(false);
				return false;
			}
			setTitle("Faktura iz servisa: "
					+ fakturaServisa.getRadnajedinica().getSkracenNaziv());
			setVisible(false);
			// The tables receive the invoice's own line collections, cast to raw lists. The scroll
			// panes get their viewports only here, so the tables stay unseen until this method
			// runs.
			tableArtikli.setData((List) fakturaServisa.getArtikalfakturas(),
					Artikalfaktura.class);
			tableArtikli.setId("TABLE_ARTIKLI");
			scpArtikli.setViewportView(tableArtikli);
			tableUsluge.setData((List) fakturaServisa.getUslugafakturas(),
					Uslugafaktura.class);
			tableUsluge.setId("TABLE_USLUGE");
			scpUsluge.setViewportView(tableUsluge);
			// Totals are computed after both tables have data, because the row count reads their
			// data sizes.
			setSumarneVrednosti();
			paintPanel();
			return true;
		}
		setVisible(false);
		return false;
	}
}
