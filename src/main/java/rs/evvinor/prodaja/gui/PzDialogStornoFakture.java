/*
 * Shows a dialog that reverses (storno) an invoice, delivery note or internal receipt taken from
 * the session parameter "stornoFaktura", and lets the user choose which lines are reversed. The
 * constructor snapshots the original line quantities and builds the form. It then fills the two
 * tax totals, which the checkbox listener recomputes whenever a line's check changes. Confirmation
 * takes two steps: the "arhiva" action arms the Dalje button, then "dalje" validates the selection
 * and reason and asks IzborStampe whether the storno carries a recipient confirmation. After that
 * it calls arhiviraj, which rewrites the shared Faktura field in one JPA transaction, archives the
 * storno with an optional price levelling and may issue a fiscal refund. It then prints the
 * reports and closes the dialog whether or not archiving succeeded.
 */
package rs.evvinor.prodaja.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fizickolice;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.management.PzPorukeManager;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prodaja.gui.storniranje.IzborStampe;
import rs.evvinor.prodaja.gui.storniranje.Kolicina;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzTableCheckboxListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogStornoFakture extends PzDialog {

	private static final long serialVersionUID = -7745443644331406254L;
	private PzTextAreaPanel razlog;
	private JLabel jLabel6;
	private PzPanel panelRazlog;
	private PzToolBarIcon icnArhiva;
	private PzPanel pnlGlavni;
	private JToolBar toolbar;
	private PzButton icnInverznaSelekcija;
	private PzButton icnDeselektujSve;
	private PzButton icnSelektujSve;
	private PzButton icnSelektuj;
	private JPanel pnlSelect;
	/**
	 * The document being reversed; arhiviraj changes it in place, so after a storno its line list
	 * is the checked subset rather than the original list.
	 */
	private Faktura f;
	private PzPanel pzPanel1;
	private JLabel jLabel3;
	private PzDoubleField dfSaPorezom;
	private JLabel jLabel13;
	private PzDoubleField dfBezPoreza;
	private PzButton btnOK;
	private JRadioButton rbBezNivelacije;
	private JRadioButton rbSaNivelacijom;
	private PzButtonPanel panelNivelacija;
	private PzDateField datIzrade;
	private JLabel jLabel1;
	private PzToolBarIcon icnIzmena;
	private PzTable table;
	private JScrollPane scpArtikli;

	private ButtonGroup buttonGroupNiv;
	/**
	 * Original quantity per line, keyed "product code/row number" and filled once in the
	 * constructor, so getKolicinaFor reports the quantity the line had when the dialog opened.
	 */
	private HashMap<String, Double> mapaKolicina = null;
	/**
	 * Id given to the table, chosen from the document type in the constructor; stays empty for any
	 * type other than FAKTURA, OTPREMNICA and FAKTURA_INTERNI_RACUN.
	 */
	private String tableID = "";

	public PzDialogStornoFakture(PzDialog parent) {
		super(parent);
		try {
			// With no document in the session, f is null and the next call throws a
			// NullPointerException, which the catch below handles before any form is built.
			f = (Faktura) getSession().getParameter("stornoFaktura");
			// Taken before initGUI, so the map holds the quantities as loaded, independent of
			// anything later done to the lines shown in the table.
			mapaKolicina = setMapaKolicina(f);
			// A FAKTURA gets one of two table and dialog ids depending on izMaloprodaje; the other
			// two types each have a fixed pair.
			if (f.getTip().equals("FAKTURA")) {
				if (f.izMaloprodaje()) {
					tableID = "TABLE_FAKTURA_MALPRODAJA";
					setId("FAKTURA_MALOPRODAJA");
				} else {
					tableID = "TABLE_FAKTURA_VELIKOPRODAJA";
					setId("FAKTURA_VELIKOPRODAJA");
				}
			} else if (f.getTip().equals("OTPREMNICA")) {
				tableID = "TABLE_OTPREMNICA";
				setId("OTPREMNICA");
			}
			else if (f.getTip().equals("FAKTURA_INTERNI_RACUN")) {
				tableID = "TABLE_INTERNI_RACUN";
				setId("INTERNI_RACUN");
			}
			// Must run after tableID is set, because it applies that id to the new table, and
			// before the title and radio-button changes below, which use components it creates.
			initGUI();

			if (f.getTip().equals("FAKTURA")) {
				setTitle("Storno fakture");
			} else if (f.getTip().equals("FAKTURA_INTERNI_RACUN")) {
				setTitle("Storno internog računa (kupi za sebe)");
			} else if (f.getTip().equals("OTPREMNICA")) {
				setTitle("Storno otpremnice");
				// A delivery note gets no price levelling, so both options are locked; arhiviraj
				// also skips levelling for this type whatever the selection.
				rbBezNivelacije.setEnabled(false);
				rbSaNivelacijom.setEnabled(false);
			}
			// Starts with the totals of all lines, which matches the table because initGUI checks
			// every row.
			setVrednostPorez(f.getArtikalfakturas());

		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
			e.printStackTrace();
		}

		paintPanel();
	}

	private HashMap<String, Double> setMapaKolicina(Faktura f) {
		// The key is the product code, a slash and the row number, e.g. product 1001 on row 3
		// gives "1001/3"; two lines with the same key keep only the later quantity.
		HashMap<String, Double> rez = new HashMap<String, Double>();
		for (Artikalfaktura a : f.getArtikalfakturas()) {
			rez.put(a.getId().getSfrProizvod() + "/" + a.getId().getrBroj(), a.getKolicina());
		}
		return rez;
	}

	public double getKolicinaFor(Artikalfaktura af) {
		// Looks up the snapshot by the same key; the Double is unboxed, so a line whose key was
		// not in the map at construction throws a NullPointerException.
		return mapaKolicina.get(af.getId().getSfrProizvod() + "/" + af.getId().getrBroj());
	}

	public void setVrednostPorez(List<Artikalfaktura> artikli) {
		// Both totals are computed by the Faktura from the list passed in, using its wholesale
		// amount methods for every document type; the checkbox listener passes only checked lines,
		// so the fields show the value being reversed.
		dfSaPorezom.setVal(f.getIznosSaPorezomVeleprodaja(artikli));
		dfBezPoreza.setVal(f.getIznosBezPorezaVeleprodaja(artikli));
	}

	/**
	 * Prebacuje listu PzEntity u listu od Artikalfaktura
	 * 
	 * @param lista
	 */
	public List<Artikalfaktura> prebaciUListuArtikalFaktura(List<PzEntity> lista) {

		// Returns null for a null input, otherwise a new Vector with each entity cast to
		// Artikalfaktura; an entity of any other class throws ClassCastException.
		List<Artikalfaktura> rez = null;
		if (lista != null) {
			rez = new Vector<Artikalfaktura>();
			for (PzEntity entitet : lista) {
				rez.add((Artikalfaktura) entitet);
			}
			return rez;

		}
		return rez;

	}

	/**
	 * Postavlja izgled panela
	 */
	private void paintPanel() {
		pnlGlavni.setPaintGradient(true);
		// A PzGradient stored under the session key "gradient" replaces the default; the cast
		// fails if some other object is stored there.
		if (getSession().getParameter("gradient") != null) {
			pnlGlavni.setGradient((PzGradient) getSession().getParameter("gradient"));

		} else {
			pnlGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	/**
	 * Pravi izgled forme
	 */
	private void initGUI() {
		try {
			pnlGlavni = new PzPanel();
			GridBagLayout pnlGlavniLayout = new GridBagLayout();
			getContentPane().add(pnlGlavni, BorderLayout.CENTER);
			pnlGlavni.setPreferredSize(new Dimension(943, 367));
			pnlGlavni.setLayout(pnlGlavniLayout);
			// Four equally weighted columns; only the last row has weight, so the reason panel in
			// row 3 takes any extra height while the toolbar row (115) and the two table rows (142
			// and 159) keep their sizes.
			pnlGlavniLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
			pnlGlavniLayout.columnWidths = new int[] { 7, 7, 7, 7 };
			pnlGlavniLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
			pnlGlavniLayout.rowHeights = new int[] { 115, 142, 159, 7 };
			pnlGlavni.setOpaque(false);
			{
				scpArtikli = new JScrollPane();
				// The article table spans all four columns and rows 1 and 2 of the grid.
				pnlGlavni.add(scpArtikli, new GridBagConstraints(0, 1, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
				{
					table = new PzTable(f.getArtikalfakturas(),
							rs.evvinor.db.entity.Artikalfaktura.class);
					// Column 0 holds the checkboxes; F2, Alt+F2, Ctrl+F2 and Ctrl+Alt+F2 are given
					// in the same order as the labels of the four selection buttons below: current
					// row, all, none and inverse.
					table.setCheckboxColumn(0,KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), 
							KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.ALT_DOWN_MASK),
							KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_DOWN_MASK), 
							KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_DOWN_MASK|InputEvent.ALT_DOWN_MASK));
					// Every line starts checked, so by default the whole document is reversed.
					table.checkAll();
					// Each change of a check recomputes both totals from the lines checked at that
					// moment.
					table.addCheckboxListener(new PzTableCheckboxListener() {
						@Override
						public void valueChanged(int rowIndex, PzEntity entity, boolean newValue) {
							setVrednostPorez(prebaciUListuArtikalFaktura(table.getCheckedEntities()));

						}
					});
					table.setId(tableID);
					scpArtikli.setViewportView(table);
					table.getTableHeader().setFocusable(false);
					table.requestFocusInWindow();
					// Selects the first row; JTable throws IllegalArgumentException here when the
					// document has no lines, and the catch at the end of initGUI handles it.
					table.setRowSelectionInterval(0, 0);

				}
				// An invoice whose working unit has a gTip other than "E" gets a disabled table,
				// which takes no user input, so its storno starts from the all-checked state set
				// above.
				if (f.getTip().equals("FAKTURA") && !f.getRadnajedinica().getgTip().equals("E")) {

					table.setEnabled(false);
				}
			}
			{
				toolbar = new JToolBar();
				pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				toolbar.setLayout(toolbarLayout);
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbarLayout.setHgap(10);
				toolbar.setOpaque(false);
				{
					icnIzmena = new PzToolBarIcon();
					toolbar.add(icnIzmena);
					icnIzmena.setText("Ažuriranje|količine|(F3)");
					icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"rs/evvinor/prodaja/resource/img/product_edit_small.png")));
					// actionPerformed compares this command case-insensitively with "kolicina".
					icnIzmena.setActionCommand("Kolicina");
					icnIzmena.addActionListener(this);
					icnIzmena.setShortcut("F3");
				}
				{
					icnArhiva = new PzToolBarIcon();
					toolbar.add(icnArhiva);
					icnArhiva.setText("Arhiva|i štampa|(CTRL+W)");
					icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"rs/evvinor/prodaja/resource/img/printer_preferences.png")));
					// The first trigger only arms Dalje; actionPerformed then switches this icon's
					// command to "dalje", so the next Ctrl+W goes on to confirmation.
					icnArhiva.setActionCommand("arhiva");
					icnArhiva.addActionListener(this);
					icnArhiva.setShortcut("ctrl+w");
				}
				{
					pnlSelect = new JPanel();
					FlowLayout pnlSelectLayout = new FlowLayout();
					pnlSelectLayout.setAlignment(FlowLayout.LEFT);
					pnlSelectLayout.setVgap(2);
					pnlSelect.setLayout(pnlSelectLayout);
					toolbar.add(pnlSelect);
					pnlSelect.setPreferredSize(new Dimension(221, 113));
					pnlSelect.setOpaque(false);
					{
						icnSelektuj = new PzButton();
						pnlSelect.add(icnSelektuj);
						icnSelektuj.setText("Selektuj trenutni (f2)");
						icnSelektuj.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
						icnSelektuj.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
								"rs/evvinor/prodaja/resource/img/selektuj.png")));
						icnSelektuj.setPreferredSize(new Dimension(207, 24));
						icnSelektuj.setHorizontalAlignment(SwingConstants.LEADING);
						icnSelektuj.setFocusable(false);
						icnSelektuj.setOpaque(false);
						icnSelektuj.addActionListener(this);
					}
					{
						icnSelektujSve = new PzButton();
						pnlSelect.add(icnSelektujSve);
						icnSelektujSve.setText("Selektuj sve (alt+f2)");
						icnSelektujSve.setOpaque(false);
						icnSelektujSve.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
						icnSelektujSve.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
								"rs/evvinor/prodaja/resource/img/selection_sve.png")));
						icnSelektujSve.setPreferredSize(new Dimension(207, 24));
						icnSelektujSve.setHorizontalAlignment(SwingConstants.LEADING);
						icnSelektujSve.setFocusable(false);
						icnSelektujSve.addActionListener(this);
					}
					{
						icnDeselektujSve = new PzButton();
						pnlSelect.add(icnDeselektujSve);
						icnDeselektujSve.setText("Deselektuj sve (ctrl+f2)");
						icnDeselektujSve.setOpaque(false);
						icnDeselektujSve.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
						icnDeselektujSve.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
								"rs/evvinor/prodaja/resource/img/deselektuj_sve.png")));
						icnDeselektujSve.setPreferredSize(new Dimension(207, 24));
						icnDeselektujSve.setHorizontalAlignment(SwingConstants.LEADING);
						icnDeselektujSve.setFocusable(false);
						icnDeselektujSve.addActionListener(this);
					}
					{
						icnInverznaSelekcija = new PzButton();
						pnlSelect.add(icnInverznaSelekcija);
						icnInverznaSelekcija.setText("Inverzna selekcija (ctrl+alt+f2)");
						icnInverznaSelekcija.setOpaque(false);
						icnInverznaSelekcija.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
						icnInverznaSelekcija.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
								"rs/evvinor/prodaja/resource/img/selektuj inverzno.png")));
						icnInverznaSelekcija.setPreferredSize(new Dimension(208, 24));
						icnInverznaSelekcija.setHorizontalAlignment(SwingConstants.LEADING);
						icnInverznaSelekcija.setFocusable(false);
						icnInverznaSelekcija.addActionListener(this);
					}
					// The panel and its four buttons are hidden, yet each button stays registered
					// with actionPerformed, which dispatches them by source, not by command.
					pnlSelect.setVisible(false);
				}
			}
			{
				panelRazlog = new PzPanel();
				pnlGlavni.add(panelRazlog, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				GridBagLayout panelRazlogLayout = new GridBagLayout();
				panelRazlogLayout.rowWeights = new double[] { 0.0, 0.1, 0.1 };
				panelRazlogLayout.rowHeights = new int[] { 28, 7, 20 };
				panelRazlogLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
				panelRazlogLayout.columnWidths = new int[] { 300, 85, 110, 20 };
				panelRazlog.setLayout(panelRazlogLayout);
				panelRazlog.setPreferredSize(new Dimension(1295, 163));
				panelRazlog.setOpaque(false);
				{
					jLabel6 = new JLabel();
					panelRazlog.add(jLabel6, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
					jLabel6.setText("Razlog storniranja:");
				}
				{
					razlog = new PzTextAreaPanel();
					panelRazlog.add(razlog, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 5, 8, 10), 0, 0));
					razlog.setPreferredSize(new Dimension(762, 96));
					razlog.setTransferFocusOnEnter(true);
				}
				{
					jLabel1 = new JLabel();
					panelRazlog.add(jLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
					jLabel1.setText("Datum izrade:");
					jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
				}
				{
					datIzrade = new PzDateField();
					panelRazlog.add(datIzrade, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));
					datIzrade.setFont(new java.awt.Font("Tahoma", 0, 14));
				}
				{
					panelNivelacija = new PzButtonPanel();
					GridBagLayout panelNivelacijaLayout1 = new GridBagLayout();
					panelRazlog.add(panelNivelacija, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0));
					GridBagLayout panelNivelacijaLayout = new GridBagLayout();
					panelNivelacijaLayout.columnWidths = new int[] { 7, 7, 7, 7 };
					panelNivelacijaLayout.rowHeights = new int[] { 7, 7, 7 };
					panelNivelacijaLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
					panelNivelacijaLayout.rowWeights = new double[] { 0.1, 0.1, 0.1 };
					panelNivelacija.setBorder(BorderFactory.createTitledBorder("Nivelacija"));
					panelNivelacijaLayout1.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
					panelNivelacijaLayout1.rowHeights = new int[] { 7, 7, 7, 7 };
					panelNivelacijaLayout1.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
					panelNivelacijaLayout1.columnWidths = new int[] { 7, 7, 7, 7 };
					panelNivelacija.setLayout(panelNivelacijaLayout1);
					panelNivelacija.setOpaque(false);
					{
						rbSaNivelacijom = new JRadioButton();
						panelNivelacija.add(rbSaNivelacijom, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						rbSaNivelacijom.setText("Sa nivelacijom");
						// Neither radio command matches a branch in actionPerformed; the
						// ButtonGroup only switches the selection, which arhiviraj reads through
						// rbSaNivelacijom.isSelected.
						rbSaNivelacijom.setActionCommand("SaNivelacijom");
						rbSaNivelacijom.addActionListener(this);
						rbSaNivelacijom.setOpaque(false);
					}
					{
						rbBezNivelacije = new JRadioButton();
						panelNivelacija.add(rbBezNivelacije, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						rbBezNivelacije.setText("Bez nivelacije");
						rbBezNivelacije.setActionCommand("BezNivelacije");
						rbBezNivelacije.addActionListener(this);
						rbBezNivelacije.setOpaque(false);
					}
					{
						buttonGroupNiv = new ButtonGroup();
						buttonGroupNiv.add(rbSaNivelacijom);
						buttonGroupNiv.add(rbBezNivelacije);
						// Levelling is on by default, so unless the user changes it a levelling is
						// attempted for every type except delivery notes.
						rbSaNivelacijom.setSelected(true);
					}
				}
				{
					btnOK = new PzButton();
					// Dalje starts disabled and is enabled only by the "arhiva" action, so
					// validation and archiving cannot be reached before that step.
					btnOK.setEnabled(false);
					panelRazlog.add(btnOK, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(0, 0, 4, 0), 0, 0));
					btnOK.setText("Dalje");
					btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"rs/evvinor/prodaja/resource/img/check.png")));
					btnOK.setPreferredSize(new Dimension(100, 30));
					btnOK.setActionCommand("dalje");
					btnOK.addActionListener(this);
					btnOK.setShortcut("ctrl+w");
				}
				{
					pzPanel1 = new PzPanel();
					panelRazlog.add(pzPanel1, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTH,
							GridBagConstraints.BOTH, new Insets(0, 10, 5, 0), 0, 0));
					GridBagLayout pzPanel1Layout = new GridBagLayout();
					pzPanel1Layout.columnWidths = new int[] { 160, 7 };
					pzPanel1Layout.rowHeights = new int[] { 7, 7 };
					pzPanel1Layout.columnWeights = new double[] { 0.0, 0.1 };
					pzPanel1Layout.rowWeights = new double[] { 0.1, 0.1 };
					pzPanel1.setBorder(BorderFactory.createTitledBorder("Storno"));
					pzPanel1.setLayout(pzPanel1Layout);
					pzPanel1.setOpaque(false);
					{
						jLabel13 = new JLabel();
						pzPanel1.add(jLabel13, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel13.setText("Iznos bez poreza:");
						jLabel13.setFont(new java.awt.Font("Tahoma", 1, 16));
					}
					{
						dfBezPoreza = new PzDoubleField();
						pzPanel1.add(dfBezPoreza, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						dfBezPoreza.setFont(new java.awt.Font("Tahoma", 1, 14));
						// Read-only and not focusable: both totals change only through
						// setVrednostPorez.
						dfBezPoreza.setEditable(false);
						dfBezPoreza.setForeground(new java.awt.Color(0, 0, 255));
						dfBezPoreza.setPreferredSize(new java.awt.Dimension(150, 25));
						dfBezPoreza.setSize(150, 25);
						dfBezPoreza.setFocusable(false);
					}
					{
						jLabel3 = new JLabel();
						pzPanel1.add(jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel3.setText("Iznos sa porezom:");
						jLabel3.setFont(new java.awt.Font("Tahoma", 1, 16));
					}
					{
						dfSaPorezom = new PzDoubleField();
						pzPanel1.add(dfSaPorezom, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						dfSaPorezom.setFont(new java.awt.Font("Tahoma", 1, 14));
						dfSaPorezom.setEditable(false);
						dfSaPorezom.setForeground(new java.awt.Color(0, 0, 255));
						dfSaPorezom.setPreferredSize(new java.awt.Dimension(150, 25));
						dfSaPorezom.setSize(150, 25);
						dfSaPorezom.setFocusable(false);
					}
				}
			}

			// The fixed size set after pack replaces the packed size.
			setLocationRelativeTo(null);
			pack();
			setSize(1300, 645);

			// Injects values from the Swing Application Framework resource map of this class into
			// the named components, which is why it runs after every component exists.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			// A build error is reported and swallowed, so the constructor goes on with whatever
			// part of the form was created.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The four selection buttons are matched by identity; every other source is cast to
		// AbstractButton, and its action command picks the branch.
		if (event.getSource() == icnSelektujSve) {
			table.checkAll();
		} else if (event.getSource() == icnDeselektujSve) {
			table.unCheckAll();
		} else if (event.getSource() == icnInverznaSelekcija) {
			table.inverseCheck();
		} else if (event.getSource() == icnSelektuj) {
			table.switchIt();
		} else {
			String actionCommand = ((AbstractButton) event.getSource()).getActionCommand();

			if (actionCommand.equalsIgnoreCase("kolicina")) {

				// The Kolicina dialog receives the table and the selected line through the session
				// rather than through constructor arguments.
				getSession().putParameter("tabela", table);
				getSession().putParameter("artikal", table.getSelectedEntity());
				showDialog(Kolicina.class);

			} else if (actionCommand.equals("arhiva")) {
				// First confirmation step: enables Dalje, changes this icon's command so its next
				// trigger confirms, and moves focus to the reason text.
				btnOK.setEnabled(true);
				icnArhiva.setActionCommand("dalje");
				razlog.getArea().requestFocusInWindow();
			} else if (actionCommand.equals("dalje")) {
				// Checks at least one checked line first, then a non-blank reason; either failure
				// leaves the dialog armed for another try.
				if (table.getCheckedEntities().size() == 0) {
					JOptionPane.showMessageDialog(getParent(), "Mora biti selektovan barem jedan artikal!",
							"Informacija", JOptionPane.INFORMATION_MESSAGE);
				} else if (razlog.getVal().trim().length() == 0) {
					JOptionPane.showMessageDialog(getParent(), "Morate uneti razlog storniranja!", "Informacija",
							JOptionPane.INFORMATION_MESSAGE);
					razlog.requestFocusInWindow();
				} else {
					// Cleared first so a value left by an earlier run is not taken as this
					// IzborStampe answer; it is read once showDialog returns.
					getSession().putParameter("saPotvrdom", null);
					showDialog(IzborStampe.class);
					Boolean saPotvrdom = (Boolean) getSession().getParameter("saPotvrdom");
					// True means a storno with recipient confirmation and false one without; null,
					// meaning no choice, disarms Dalje and returns to the state before "arhiva".
					if (saPotvrdom != null) {
						if (saPotvrdom.booleanValue()) {
							arhiviraj(true);
						} else {
							arhiviraj(false);
						}
					} else {

						btnOK.setEnabled(false);
						table.requestFocusInWindow();
						table.setRowSelectionInterval(0, 0);
						icnArhiva.setActionCommand("arhiva");
					}
				}

			}
		}
	}

	private Nivelacija arhivirajNivelaciju(Nivelacija nivel, EntityManager em) throws Exception {
		// A missing levelling, or one without lines, means no price changed; the user is told and
		// null is returned, which also suppresses the levelling report in arhiviraj.
		if (nivel == null || nivel.getArtikalnivelacijas() == null || nivel.getArtikalnivelacijas().size() == 0) {
			PzSwingUtility.showInformationMessage(SwingUtilities.getRoot(this),
					"Nivelacija ne može da se napravi jer cena nije promenjena!");
			nivel = null;
		} else {
			// Archived through the caller's EntityManager, so it commits or rolls back together
			// with the storno.
			PzDokumentManager.getInstance().arhivirajDokument(nivel, true, null, em);
		}
		return nivel;
	}

	/**
	 * Arhivira fakturu i nivelaciju ukoliko je potrebno, ukljucujuci i
	 * promenjene kolicine na stanju Setuje razlog storniranja u fakturi
	 * 
	 * @param saPotvrdom
	 *            - da li je storno sa potvrdom primaoca (u slobodnoj formi) ili
	 *            bez potvrde
	 */
	private void arhiviraj(Boolean saPotvrdom) {

		// One EntityManager and one transaction cover the document, the levelling, the fiscal
		// refund call and the stock corrections, so an exception before commit undoes all of them.
		EntityManager em = PzEntityManager.getEm();
		
		try {
			em.getTransaction().begin();
			f.removeFakturaparameter(f.getIdDok(), "LPFR_BROJ");
			// From here on the document holds only the checked lines; unchecked lines are not
			// reversed.
			f.setArtikalfakturas(prebaciUListuArtikalFaktura(table.getCheckedEntities()));
			// The amount and the tax rows follow the checked lines and their quantities.
			f.adjust();
			f.addTaksas();
			// The single date field sets both the document date and the date of supply.
			f.setDatum(datIzrade.getVal());
			f.setDatPrometa(datIzrade.getVal());
			f.setPoruka(razlog.getVal());
			f.setStorno(1);
			// With confirmation the standard message for this document is stored as potvrda;
			// without it, an empty string.
			if (saPotvrdom) {
				f.setPotvrda(PzPorukeManager.getStandardnaPoruka(f));
			} else {
				f.setPotvrda("");
			}
			Nivelacija nivelacija = null;
			// Levelling is built only when selected and never for a delivery note, since for that
			// type the radio buttons are disabled but may still show "Sa nivelacijom" as selected.
			if (rbSaNivelacijom.isSelected() && !f.getTip().equals("OTPREMNICA")) {
				nivelacija = PzEntityUtil.createNivelacija(f, false, false, em);
				nivelacija = arhivirajNivelaciju(nivelacija, em);
			}
			// The stock changes only when updateStanjeStorniranje returns true; a type without
			// stock (e.g. a pro forma) is archived with the stock unchanged.
			if(PzProdajaUtil.updateStanjeStorniranje(f)){
				// When stock changes, a delivery note adds the quantities back to the allocated
				// stock and every other type to the total stock.
				if (!f.getTip().equals("OTPREMNICA")) {
					PzDokumentManager.getInstance().arhivirajStorno(f,PzEntityManager.KOLICINE_UVECANJE,PzEntityManager.KOLICINA_UKUPNA,true,null,em);
				}else{ 
					PzDokumentManager.getInstance().arhivirajStorno(f,PzEntityManager.KOLICINE_UVECANJE,PzEntityManager.KOLICINA_ALOCIRANA,true,null,em);
				}
			} else
				PzDokumentManager.getInstance().arhivirajStorno(f,PzEntityManager.KOLICINE_NEPROMENJENE,PzEntityManager.KOLICINA_UKUPNA,true,null,em);
			
			// Fizicko lice se odvaja od fakture i ponovo vezuje za nju
			Fizickolice fizLice = null;
			if (f.getFizickolice() != null) {
				fizLice = f.getFizickolice();
				f.setFizickolice(null);
			}
			// The person is reattached using the idDok the document has after arhivirajStorno,
			// then set back on the document.
			if (fizLice != null) {
				fizLice.setFaktura(f);
				fizLice.setIdDok(f.getIdDok());
				f.setFizickolice(fizLice);
			}

			// Runs before commit with the same EntityManager, so an exception thrown by the
			// cash-register service rolls back the whole storno.
			stampajFiskalni(f, em);
			if (f.getOriginal().getZaOtpremnice() == 1) {
				// Otpremnice se odvezuju od fakture, a stornirane kolicine se
				// vracaju u alocirane kolicine na stanju
				List<Faktura> otpremnice = f.getOriginal().getFakturas();
				for (Faktura o : otpremnice) {
					if (o.getFakturaBean() != null) {
						o.setFakturaBean(null);
					}
				}
				for (Artikalfaktura af : f.getArtikalfakturas()) {
					// Stock rows are keyed by product code and the document's working unit.
					Stanje s = em.find(Stanje.class, new StanjePK(af.getId().getSfrProizvod(), f.getRadnajedinica()));
					// For example, an allocated quantity of 5 with a reversed line of 2 becomes 7.
					s.setAlocKolicina(s.getAlocKolicina() + af.getKolicina());
				}
			}
			
			// Reports and the parent refresh run only after a successful commit.
			em.getTransaction().commit();
			
			f.setStorno(1);
			PzReportManager.createAndShowReport(this, f);
			if (nivelacija != null)
				PzReportManager.createAndShowReport(this, nivelacija);

			((PzDialogFaktureArhiva) getParent()).refreshData();
		} catch (Exception e) {
			// Rolls back only while the transaction is still active, since a failure after commit,
			// in printing or in the refresh, leaves nothing to undo.
			if(	em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e);
			PzSwingUtility.showErrorMessage(scpArtikli,
					"Greška prilikom storniranja fakture. Pokušajte ponovo.");
		}finally{
			// The EntityManager is closed on every path, success or failure.
			em.close();
		}
		
		// The dialog closes after success and after failure alike, so a failed storno has to be
		// started again from the parent dialog.
		dispose();
	}

	private void stampajFiskalni(Faktura f, EntityManager em) throws Exception {
		/*
		 * fiskalni se stampa samo ako storniramo fakturu ili interni racun iz
		 * maloprodaje, ako postoji servis kase i ako korisnik odgovori sa da
		 * na poruku da li zeli fiskalni
		 */
		if ((f.getTip().equals(TipDokumentConfig.get().FAKTURA) || f.getTip().equals(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN)) && f.getRadnajedinica() != null
				&& f.izMaloprodaje()) {
			// The cash-register service is looked up by name on each call; when none is registered
			// no fiscal refund is offered.
			PzGenericService kasa = PzApplication.getApplication().getGenericServiceRegistry()
					.getService("KASA_SERVICE");
			if (kasa != null) {
				// Only the answer 0 issues the refund; any other answer skips it without error.
				if (PzSwingUtility.daNeDijalog(this,
						"Da li želite da izdate fiskalni račun - refundaciju uz fakturu?", "Izdavanje fiskalnog računa",
						null, false) == 0) {
					Map<Object, Object> params = new HashMap<Object, Object>();
					// The service gets the document and the open EntityManager under the keys
					// "DOKUMENT" and "EntityManager", so its work joins the storno transaction.
					params.put("DOKUMENT", f);
					params.put("EntityManager", em);
					kasa.run(params);
				}
			}
		}
	}

	public static Object getGUIBuilderInstance() {
		// Returns an instance made by the empty constructor, which reads no session and builds no
		// components.
		return new PzDialogStornoFakture(Boolean.FALSE);
	}

	/**
	 * Leaves every field at its default: no document, no table and no form.
	 */
	public PzDialogStornoFakture(Boolean initGUI) {
	}

}
