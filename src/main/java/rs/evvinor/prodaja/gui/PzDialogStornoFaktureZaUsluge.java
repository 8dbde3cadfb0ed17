/*
 * Reverses (stornos) a service invoice. The dialog shows the original invoice's buyer, number and
 * amounts, lets the user set the storno amount, the dates and a reason, and on archive writes a
 * new storno document in one JPA transaction. The constructor that takes a parent dialog reads the
 * "original" and "storno" invoices from the session, builds the price map, lays out the form and
 * then fills it from the original. When jeFakturaSpedicije() is true, the item table can be edited
 * or trimmed before stornoFaktureSpedicije archives a copy through PzDokumentManager. Other
 * invoices go through stornoFaktureUsluge, which builds a storno with one item and, when taxed,
 * one copied tax row. After commit, both paths show a report and refresh the parent archive
 * dialog.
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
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
import javax.swing.border.LineBorder;

import org.apache.commons.beanutils.BeanUtils;
import org.eclipse.persistence.indirection.IndirectList;

import rs.evvinor.core.RuleKepu;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDefaultDokumentCustomizer;
import rs.evvinor.db.PzDokumentException;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.Id_gen;
import rs.evvinor.db.entity.PutniTrosak;
import rs.evvinor.db.entity.Sfutaksa;
import rs.evvinor.db.entity.SfutaksaPK;
import rs.evvinor.db.entity.Stavkafaktureusl;
import rs.evvinor.db.entity.Taksafaktura;
import rs.evvinor.db.entity.TaksafakturaPK;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prodaja.gui.faktureUsluga.DodavanjeStavke;
import rs.evvinor.prodaja.gui.faktureUsluga.PzDialogTaksa;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextArea;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.util.PzMathUtility;

/**
 * The fields hold the form widgets plus the invoices being processed. original and stornoDok come
 * from the session and must be set before initGUI runs, because the table setup reads stornoDok.
 */
public class PzDialogStornoFaktureZaUsluge extends PzDialog {

	private static final long serialVersionUID = -6448346344034499513L;
	private JToolBar toolbar;
	private JLabel lblSifraKupca;
	private JScrollPane scp;
	private PzDateField dfDatumStorniranja;
	private JLabel lblDatumStorniranja;
	private PzTable table;
	private PzPanel panelPDV;
	private PzDoubleField dfStornoIznos;
	private JLabel lblSaBez;
	private JLabel lblStornoIznos;
	private JSeparator jSeparator2;
	private JLabel lblDug;
	private JLabel lblStorno;
	private JLabel lblUplate;
	private PzDoubleField dfUplate;
	private PzDoubleField dfDug;
	private PzDoubleField dfStorno;
	private JLabel lblIznos;
	private PzDoubleField dfIznos;
	private JSeparator jSeparator1;
	private JLabel lblFaktura;
	private PzTextField tfFaktura;
	private PzToolBarIcon btnKraj;
	private PzToolBarIcon icnBrisanje;
	private PzNumericOnlyTextField nfSifraKupca;
	private PzTextField opisKomitenta;
	private JLabel lblDatumIzrade;
	private PzDateField dfDatumIzrade;
	private PzTextArea taOpis;
	private JScrollPane scRazlog;
	private PzPanel panelFields;
	private PzToolBarIcon icnIzmena;
	private JSeparator jSeparator;
	
	/**
	 * Set by stornoFaktureSpedicije to the cloned storno document. setStornoIznos reads its
	 * amount, so it must be assigned before that call.
	 */
	private Fakturausluga fSpedicije;
	/**
	 * Invoice being reversed. postInit copies its buyer and amounts into the form, and the input
	 * verifier compares the typed amount with its remaining storno amount.
	 */
	Fakturausluga original=null;
	/**
	 * Working storno document taken from the session. Its items feed both the table and the price
	 * map, and the toolbar actions change it in place before archiving.
	 */
	Fakturausluga stornoDok=null;
	/**
	 * Base of the first tax row, captured in postInit when the original has tax and
	 * jeFakturaSpedicije() is false. It is passed to PzDialogTaksa under "osnovica".
	 */
	BigDecimal maxOsnovica;
	//parovi <redni broj stavke, cena> iz storno dokumenta
	private HashMap<Integer, Double> mapaCena = null;
	private PzPanel mainPanel;
	/**
	 * Unlike the constructor taking a dialog parent, this one reads no session parameters, builds
	 * no price map and skips postInit.
	 */
	public PzDialogStornoFaktureZaUsluge(JFrame parent) {
		super(parent);
		this.initGUI();
	}
	
	/**
	 * The order matters: stornoDok must be loaded before initGUI, which chooses the table model
	 * from it, and postInit needs the table and fields that initGUI creates.
	 */
	public PzDialogStornoFaktureZaUsluge(PzDialog parent) {
		super(parent);
		
		this.original=(Fakturausluga) this.getSession().getParameter("original");
		this.stornoDok=(Fakturausluga)this.getSession().getParameter("storno");
		mapaCena = setMapaCena(stornoDok);
		this.initGUI();
		this.postInit();
	}
	
	/**
	 * VRACA CENU STAVKE U PRETHODNOM DOKUMENTU
	 */
	public double getCenaFor(int stavka){
		// The map is keyed by item ordinal (rBroj). For example, an item with rBroj 2 and price
		// 150.0 returns 150.0.
		return mapaCena.get(stavka).doubleValue();
	}
	
	/**
	 * PRAVI MAPU KOJA SADRZI PAROVE <ID STAVKE, CENA>
	 * KOJA SE KORISTI U METODI getCenaFor(int stavka) 
	 */
	private HashMap<Integer, Double> setMapaCena(Fakturausluga f){
		HashMap<Integer, Double> rez = new HashMap<Integer, Double>();
		
		
		// Prices are boxed into the map at construction, so later edits to the items do not change
		// what getCenaFor returns. A later item with the same rBroj replaces an earlier one.
		for (Stavkafaktureusl a : f.getStavkafaktureusls()) {
			rez.put(a.getId().getrBroj(), a.getCena());
		}
	
		return rez;
	}

	/**
	 * Uses the gradient stored under the session key "gradient" when one is present, otherwise
	 * PzGradient.DEFAULT_GRADIENT.
	 */
	private void paintPanel() {
		mainPanel.setPaintGradient(true);

		if (this.getSession().getParameter("gradient")!=null)
			mainPanel.setGradient((PzGradient)this.getSession().getParameter("gradient"));
		else
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
	}

	/**
	 * Builds a BorderLayout content pane: the reason text area goes south, the toolbar north and
	 * the GridBag field panel in the centre. The edit and delete buttons start hidden; postInit
	 * reveals them depending on the invoice kind.
	 */
	private void initGUI() {
		mainPanel=new PzPanel();
		mainPanel.setLayout(new BorderLayout());
		this.setContentPane(mainPanel);
		
		this.setTitle("Storno fakture usluge");
		{
			scRazlog = new JScrollPane();
			scRazlog.setOpaque(false);
			getContentPane().add(scRazlog, BorderLayout.SOUTH);
			scRazlog.setBorder(BorderFactory.createTitledBorder("Razlog storniranja"));
			scRazlog.setPreferredSize(new java.awt.Dimension(784, 152));
			{
				taOpis = new PzTextArea();
				scRazlog.setViewportView(taOpis);
			}
		}
		{
			toolbar = new JToolBar();
			toolbar.setOpaque(false);
			getContentPane().add(toolbar, BorderLayout.NORTH);
			FlowLayout toolbarLayout = new FlowLayout();
			toolbarLayout.setAlignment(FlowLayout.LEFT);
			toolbarLayout.setHgap(10);
			toolbar.setLayout(toolbarLayout);
			{
				btnKraj = new PzToolBarIcon();
				toolbar.add(btnKraj);
				btnKraj.setText("Arhiva i|štampa|(Ctrl+W)");
				// These action command strings are what actionPerformed dispatches on, so renaming
				// one requires the matching branch to change too.
				btnKraj.setActionCommand("arhiviranje");
				btnKraj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/printer_preferences.png")));
				btnKraj.addActionListener(this);
				btnKraj.setShortcut("CTRL+W");
			}
			{
				jSeparator = new JSeparator();
				toolbar.add(jSeparator);
				jSeparator.setOrientation(SwingConstants.VERTICAL);
				jSeparator.setPreferredSize(new java.awt.Dimension(8, 75));
			}
			{
				icnIzmena = new PzToolBarIcon();
				toolbar.add(icnIzmena);
				icnIzmena.setText("Izmena|PDV-a|(F3)");
				icnIzmena.setActionCommand("izmenaPDV");
				icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/row_edit.png")));
				icnIzmena.addActionListener(this);
				icnIzmena.setShortcut("F3");
				// Hidden until postInit finds that the original has tax.
				icnIzmena.setVisible(false);
			}
			{
				icnBrisanje = new PzToolBarIcon();
				toolbar.add(icnBrisanje);
				icnBrisanje.setText("Brisanje|PDV-a|(del)");
				icnBrisanje.setActionCommand("brisanjePDV");
				icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/row_delete.png")));
				icnBrisanje.setVisible(false);
				icnBrisanje.addActionListener(this);
				icnBrisanje.setShortcut("delete");
			}
		}
		{
			panelFields = new PzPanel();
			panelFields.setOpaque(false);
			GridBagLayout pnFieldsLayout = new GridBagLayout();
			getContentPane().add(panelFields, BorderLayout.CENTER);
			// Fourteen rows and six columns. Only the last row and the last column take extra
			// space, so the fields keep their sizes when the dialog is enlarged.
			pnFieldsLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
			pnFieldsLayout.rowHeights = new int[] {6, 25, 25, 25, 10, 25, 25, 10, 25, 20, 25, 20, 25, 20};
			pnFieldsLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
			pnFieldsLayout.columnWidths = new int[] {5, 100, 110, 200, 110, 20};
			panelFields.setLayout(pnFieldsLayout);
			panelFields.setPreferredSize(new java.awt.Dimension(484, 298));
			{
				dfDatumIzrade = new PzDateField();
				panelFields.add(dfDatumIzrade, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
				dfDatumIzrade.setFont(new java.awt.Font("Tahoma",0,14));
				dfDatumIzrade.setDefaultDate(PzDateUtility.getCurrentDate());
			}
			{
				lblDatumIzrade = new JLabel();
				panelFields.add(lblDatumIzrade, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
				lblDatumIzrade.setText("Datum izrade");
			}
			{
				opisKomitenta = new PzTextField();
				panelFields.add(opisKomitenta, new GridBagConstraints(3, 1, 3, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 5), 0, 0));
				opisKomitenta.setFont(new java.awt.Font("Tahoma",0,14));
				opisKomitenta.setEditable(false);
				opisKomitenta.setForeground(new java.awt.Color(255,0,0));
				opisKomitenta.setPreferredSize(new java.awt.Dimension(95, 24));
				opisKomitenta.setFocusable(false);
			}
			{
				nfSifraKupca = new PzNumericOnlyTextField();
				panelFields.add(nfSifraKupca, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
				nfSifraKupca.setFont(new java.awt.Font("Tahoma",0,14));
				nfSifraKupca.setPreferredSize(new java.awt.Dimension(95, 24));
				// Not focusable: the buyer code only displays the original's code, which postInit
				// fills in.
				nfSifraKupca.setFocusable(false);
			}
			{
				lblSifraKupca = new JLabel();
				panelFields.add(lblSifraKupca, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
				lblSifraKupca.setText("Kupac");
			}
			{
				tfFaktura = new PzTextField();
				panelFields.add(tfFaktura, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 130), 0, 0));
				tfFaktura.setFont(new java.awt.Font("Tahoma",0,14));
				tfFaktura.setPreferredSize(new java.awt.Dimension(95, 24));
				tfFaktura.setFocusable(false);
			}
			{
				lblFaktura = new JLabel();
				panelFields.add(lblFaktura, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
				lblFaktura.setText("Broj fakture");
			}
			{
				jSeparator1 = new JSeparator();
				panelFields.add(jSeparator1, new GridBagConstraints(1, 4, 5, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
				jSeparator1.setPreferredSize(new java.awt.Dimension(8, 2));
				jSeparator1.setOpaque(false);
			}
			{
				dfIznos = new PzDoubleField();
				panelFields.add(dfIznos, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
				dfIznos.setFont(new java.awt.Font("Tahoma",0,14));
				dfIznos.setBackground(new java.awt.Color(192,192,192));
				dfIznos.setBorder(new LineBorder(new java.awt.Color(0,0,0), 1, false));
				dfIznos.setFocusable(false);
			}
			{
				lblIznos = new JLabel();
				panelFields.add(lblIznos, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
				lblIznos.setText("Obračunat iznos");
			}
			{
				dfStorno = new PzDoubleField();
				panelFields.add(dfStorno, new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
				dfStorno.setFont(new java.awt.Font("Tahoma",0,14));
				dfStorno.setEditable(false);
				dfStorno.setBackground(new java.awt.Color(192,192,192));
				dfStorno.setBorder(new LineBorder(new java.awt.Color(0,0,0), 1, false));
				dfStorno.setFocusable(false);
			}
			{
				dfDug = new PzDoubleField();
				panelFields.add(dfDug, new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
				dfDug.setFont(new java.awt.Font("Tahoma",0,14));
				dfDug.setEditable(false);
				dfDug.setBackground(new java.awt.Color(192,192,192));
				dfDug.setBorder(new LineBorder(new java.awt.Color(0,0,0), 1, false));
				dfDug.setFocusable(false);
			}
			{
				dfUplate = new PzDoubleField();
				panelFields.add(dfUplate, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
				dfUplate.setFont(new java.awt.Font("Tahoma",0,14));
				dfUplate.setEditable(false);
				dfUplate.setBackground(new java.awt.Color(192,192,192));
				dfUplate.setBorder(new LineBorder(new java.awt.Color(0,0,0), 1, false));
				dfUplate.setFocusable(false);
			}
			{
				lblUplate = new JLabel();
				panelFields.add(lblUplate, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
				lblUplate.setText("Uplate");
			}
			{
				lblStorno = new JLabel();
				panelFields.add(lblStorno, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
				lblStorno.setText("Storno");
			}
			{
				lblDug = new JLabel();
				panelFields.add(lblDug, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
				lblDug.setText("Dug");
			}
			{
				jSeparator2 = new JSeparator();
				panelFields.add(jSeparator2, new GridBagConstraints(1, 7, 5, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
				jSeparator2.setOpaque(false);
				jSeparator2.setPreferredSize(new java.awt.Dimension(8, 2));
			}
			{
				lblStornoIznos = new JLabel();
				panelFields.add(lblStornoIznos, new GridBagConstraints(1, 8, 2, 1, 0.0, 0.0,
				GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				lblStornoIznos.setText("Iznos za storniranje");
			}
			{
				lblSaBez = new JLabel();
				panelFields.add(lblSaBez, new GridBagConstraints(1, 9, 2, 1, 0.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				lblSaBez.setText("(Bez poreza, sa pravom na odbitak)");
			}
			{
				// The one amount the user types. postInit preloads it with the remaining storno
				// amount and, for taxed invoices, makes it unfocusable, so it then changes only
				// through the table dialogs.
				dfStornoIznos = new PzDoubleField();
				panelFields.add(dfStornoIznos, new GridBagConstraints(1, 10, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 65, 0, 65), 0, 0));
				dfStornoIznos.setFont(new java.awt.Font("Tahoma",0,14));
				// While verify returns false, Swing keeps focus in this field, so the user cannot
				// leave it with an invalid amount.
				dfStornoIznos.setInputVerifier(new InputVerifier() {
					
					@Override
					public boolean verify(JComponent input) {
						
						// The typed value is rounded to BigDecimal before it is compared. A
						// compareTo result of 1 means it exceeds what is left; for example, with
						// 500.00 left, 600 is rejected and 500 passes.
						if (PzMathUtility.roundToBigDecimal(dfStornoIznos.getVal().doubleValue()).compareTo(original.getPreostaliIznosZaStorniranje())  == 1) {
							JOptionPane.showMessageDialog(null, "Iznos za storniranje ne može biti veći od preostalog iznosa za storniranje!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
							
							return false;
						} else {
							// The negative and zero checks are only reached when the amount does
							// not exceed the remaining one. Each failure shows its own message.
							if (dfStornoIznos.getVal() < 0) {
								JOptionPane.showMessageDialog(null, "Iznos za storniranje ne može biti manji od 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
								return false;
							}
							if (dfStornoIznos.getVal()==0) {
								JOptionPane.showMessageDialog(null, "Iznos za storniranje ne može biti 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
								return false;
							}
						}
						return true;
					}
				});
			}
			{
				// Spans columns 3 to 5 and rows 8 to 13 of the field grid, to the right of the
				// storno amount and the date.
				panelPDV = new PzPanel();
				panelPDV.setOpaque(false);
				panelFields.add(panelPDV, new GridBagConstraints(3, 8, 3, 6, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 3), 0, 0));
				GridBagLayout jPanel2Layout = new GridBagLayout();
				jPanel2Layout.columnWidths = new int[] {96, 110, 20};
				jPanel2Layout.rowHeights = new int[] {7};
				jPanel2Layout.columnWeights = new double[] {0.0, 0.0, 0.1};
				jPanel2Layout.rowWeights = new double[] {0.1};
				panelPDV.setLayout(jPanel2Layout);
				panelPDV.setBorder(BorderFactory.createTitledBorder("PDV"));
				{
					scp = new JScrollPane();
					panelPDV.add(scp, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					scp.setBackground(new java.awt.Color(211,242,210));
					{
						// Three models are possible. With no tax and jeFakturaSpedicije() false,
						// the table is an empty tax table. With jeFakturaSpedicije() true, it
						// lists stornoDok's items and gets the id TABLE_FAKTURA_SPEDICIJE.
						// Otherwise it lists stornoDok's tax rows.
						if (!stornoDok.jeFakturaSpedicije() && stornoDok.getSaPorezom()==0)
							table = new PzTable(new Vector(),Taksafaktura.class);
						else if (stornoDok.jeFakturaSpedicije()){
							table = new PzTable(stornoDok.getStavkafaktureusls(), Stavkafaktureusl.class);
							table.setId("TABLE_FAKTURA_SPEDICIJE");
						}	
						else
							table = new PzTable(stornoDok.getTaksafakturas(),Taksafaktura.class);
						
						// Enter moves focus to the next component instead of JTable's default move
						// to the next row.
						table.setEnterAction(new AbstractAction(){

							@Override
							public void actionPerformed(ActionEvent e) {
								table.transferFocus();
								
							}
						});
						// Starts unfocusable; postInit enables focus only when the original has
						// tax.
						table.setFocusable(false);
						scp.setViewportView(table);
					}
				}
			}
			{
				lblDatumStorniranja = new JLabel();
				panelFields.add(lblDatumStorniranja, new GridBagConstraints(1, 11, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				lblDatumStorniranja.setText("Datum storniranja");
			}
			{
				dfDatumStorniranja = new PzDateField();
				panelFields.add(dfDatumStorniranja, new GridBagConstraints(1, 12, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 65, 1, 65), 0, 0));
				dfDatumStorniranja.setFont(new java.awt.Font("Tahoma",0,14));
				// Each time the field gains focus, its value is overwritten with the creation
				// date, so a storno date typed earlier is replaced.
				dfDatumStorniranja.addFocusListener(new FocusAdapter() {
					public void focusGained(FocusEvent e) {
						dfDatumStorniranja.setVal(dfDatumIzrade.getVal());
					}
				});
				dfDatumStorniranja.setDefaultDate(PzDateUtility.getCurrentDate());
			}
		}
		
		// The minimum size equals the initial size, so the dialog can grow but not shrink below
		// 650 by 600.
		this.setSize(650, 600);
		this.setMinimumSize(this.getSize());

		this.paintPanel();
	}
	
	
	/**
	 * Copies the original's buyer, number and amounts into the read-only fields and preloads the
	 * storno amount with what remains. With tax, the table becomes the way to change the amount
	 * and the edit button appears. Without tax, the table is disabled and the label states whether
	 * there is a right to deduction.
	 */
	private void postInit() {
		this.nfSifraKupca.setVal(original.getKomitent().getSfrKomitent());
		this.opisKomitenta.setText(original.getKomitent().getNaziv());
		this.tfFaktura.setText(original.getOznDokumenta());
		this.dfIznos.setVal(original.getIznos());
		this.dfStorno.setVal(original.getStornoIznos());
		this.dfUplate.setVal(original.getUplata());
		this.dfDug.setVal(original.getDug());
		this.dfStornoIznos.setVal(original.getPreostaliIznosZaStorniranje());
		// A value of 1 marks an invoice with tax; any other value takes the tax-free branch.
		if (original.getSaPorezom()==1) {
			this.table.setFocusable(true);
			this.lblSaBez.setText("(Sa porezom)");
			this.dfStornoIznos.setFocusable(false);
			this.icnIzmena.setVisible(true);
			if (!original.jeFakturaSpedicije()){
				// The first tax row is selected; its base (osnovica) becomes the upper limit
				// passed to PzDialogTaksa.
				this.table.setRowSelectionInterval(0, 0);
				// Requires at least one row in the table, since row 0 is selected first.
				Taksafaktura taksa=(Taksafaktura)this.table.getSelectedEntity();
				maxOsnovica=taksa.getOsnovica();
				this.icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/pdv_edit.png")));
			}
			else{
				// For this kind of invoice, items can be edited or removed, so both buttons show
				// and their captions and the panel title switch from PDV to item wording.
				this.icnBrisanje.setVisible(true);
				this.icnIzmena.setText("Izmena|stavke|(F3)");
				this.icnBrisanje.setText("Brisanje|stavke|(del)");
				this.panelPDV.setBorder(BorderFactory.createTitledBorder("Usluge"));
			}
				
		}
		else {
			// With no tax there is nothing to edit, so the separator before the hidden buttons and
			// the table are turned off.
			this.jSeparator.setVisible(false);
			this.table.setEnabled(false);
			if (original.getSaPravomNaOdbitak()==1) 
				this.lblSaBez.setText("(Bez poreza, sa pravom na odbitak)");
			else
				this.lblSaBez.setText("(Bez poreza, bez prava na odbitak)");
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		try{
			PzButton button=(PzButton) e.getSource();
			String ac=button.getActionCommand();
			
			// The checks run in order: reason, items, tax rows, amount. The first failure shows a
			// message and returns before anything touches the database.
			if (ac.equals("arhiviranje")) {
				
				if(this.taOpis.getText().trim().length()==0){
					JOptionPane.showMessageDialog(getParent(), "Morate uneti razlog storniranja!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					this.taOpis.requestFocusInWindow();
					return;
				} 
				
				// Only applies when jeFakturaSpedicije() is true; such a storno needs at least one
				// item.
				if (stornoDok.jeFakturaSpedicije() && stornoDok.getStavkafaktureusls().size()==0){
					JOptionPane.showMessageDialog(getParent(), "Dokument ne sadrži nijednu stavku!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				// A taxed invoice with jeFakturaSpedicije() false needs a tax row, because
				// stornoFaktureUsluge copies from the first one.
				if (!stornoDok.jeFakturaSpedicije() && stornoDok.getSaPorezom()==1 && stornoDok.getTaksafakturas().size()==0) {
					JOptionPane.showMessageDialog(getParent(), "Dokument ne sadrži porez!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				//ne mozes sa stornirating dokumentom koji ima iznos 0
				
				if (this.dfStornoIznos.getVal() <= 0 )
				{
					JOptionPane.showMessageDialog(getParent(), "Iznos za storniranje mora biti veći od 0!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// Chooses the storno path. The amount check above, which rejects values at or
				// below 0, applies to both paths.
				if(!stornoDok.jeFakturaSpedicije()){
					stornoFaktureUsluge(stornoDok);
				}else{
					
					// Rebuilds stornoDok's item list from the table rows, so it matches what the
					// user left after any edits or deletions. For example, three items with one
					// deleted leaves two to archive. The list is replaced only when the table
					// still has rows.
					if(this.table.getRowCount()!=0){
						Vector<Stavkafaktureusl> stavke = new Vector<Stavkafaktureusl>();
						for(int i=0;i<table.getRowCount();i++)
							stavke.add((Stavkafaktureusl)table.getEntity(i));
						stornoDok.getStavkafaktureusls().clear();
						stornoDok.getStavkafaktureusls().addAll(stavke);
					}
					
					stornoFaktureSpedicije(stornoDok);
				}
				
				
				// Both storno methods catch their own errors and show a message, so the dialog
				// closes after a failed storno as well.
				this.dispose();
			}
			else if (ac.equals("brisanjePDV")) {
				// Removes the selected item row, then recomputes the storno amount from stornoDok
				// with getIznosFaktureSpedicije. Focus returns to the table only if rows remain.
				this.table.removeSelectedEntity(true, false);
				this.dfStornoIznos.setVal(stornoDok.getIznosFaktureSpedicije());
				if(table.getDataSize()>0) this.table.requestFocusInWindow();
			}
			else if (ac.equals("izmenaPDV")) {
				// The child dialogs receive their inputs through session parameters. They always
				// get the table; for jeFakturaSpedicije() invoices they also get the update flag,
				// the document and the item's earlier price from mapaCena.
				this.getSession().putParameter("tabela", this.table);
				if (original.jeFakturaSpedicije()) {
					this.getSession().putParameter("update", true);
					this.getSession().putParameter("fakturaU", stornoDok);
					Stavkafaktureusl stavka = (Stavkafaktureusl)table.getSelectedEntity();
					this.getSession().putParameter("cena", this.getCenaFor(stavka.getId().getrBroj()));

					this.showDialog(DodavanjeStavke.class);
					// After the item dialog, the storno amount is recomputed from stornoDok's
					// items.
					this.dfStornoIznos.setVal(stornoDok.getIznosFaktureSpedicije());
				}
				else {
					// With no tax rows there is nothing to edit.
					if (this.table.getDataSize()<1) return;
					this.getSession().putParameter("taksa", table.getSelectedEntity());
					// maxOsnovica, captured in postInit, is the upper limit handed to the tax
					// dialog.
					this.getSession().putParameter("osnovica", maxOsnovica);
					this.showDialog(PzDialogTaksa.class);
					//novi iznos fakture iz dijaloga
					this.dfStornoIznos.setVal(this.getSession().getParameter("noviIznosFakture"));
				}
			}
		}catch(Exception ex){
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}
	
	/**
	 * Uses the constructor that does nothing, so no session access or layout happens.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogStornoFaktureZaUsluge(Boolean.FALSE);
	}

	/**
	 * Leaves every field unset and builds no layout; getGUIBuilderInstance uses it.
	 */
	public PzDialogStornoFaktureZaUsluge(Boolean initGUI) {}
	
	
	
	/**
	 * Reads the shared counter stored under "DOKUMENT_ID", increments it and returns the new
	 * value; for example, 41 becomes 42. If the row is missing it starts from 0, so the first id
	 * is 1, and the new row is named "DOKUMENT_ID". The merge runs in the caller's
	 * transaction, so the increment commits or rolls back together with the storno.
	 */
	private int getNewIdDok(Fakturausluga fu, EntityManager em) {
		Id_gen dokId = em.find(Id_gen.class, "DOKUMENT_ID");
		
		if (dokId==null) {
			dokId = new Id_gen();
			dokId.setIdName("DOKUMENT_ID");
			dokId.setIdVal(0);
		}
		
		dokId.setIdVal(dokId.getIdVal()+1);
		em.merge(dokId);
		return dokId.getIdVal();
	}
	
	
	/**
	 * Reloads f by its idDok in this EntityManager and detaches it, so changes to the clone are
	 * not tracked against the stored row. It then copies its bean properties into a new instance
	 * with BeanUtils.cloneBean, which does not copy deeply.
	 */
	private Fakturausluga createCopy( Fakturausluga f , EntityManager em) throws Exception {
		Fakturausluga fStorno = null;
		
		Fakturausluga temp = em.find(f.getClass(), f.getIdDok());
		em.detach(temp);
		fStorno = (Fakturausluga)BeanUtils.cloneBean(temp);
		
		return fStorno;
	}
	
	
	/**
	 * Adds the amount of the new storno in fSpedicije to the original's stored storno total. The
	 * original is loaded in the same EntityManager, so the change commits with the transaction.
	 * For example, a total of 100.00 plus a storno of 40.00 gives 140.00.
	 */
	private void setStornoIznos(Fakturausluga original, EntityManager em) {
		
		
		Fakturausluga fu = em.find(Fakturausluga.class, original.getIdDok());
		fu.setStornoIznos(fSpedicije.getIznos().add(fu.getStornoIznos()));
		
	}
	
	/**
	 * Creates the storno in two stages inside one transaction. First it archives a stripped copy
	 * with id 0 and no items, travel costs or tax rows. Then it reattaches the items and travel
	 * costs, adds PDV tax rows, links the copy and its Dokument to the original, and merges. On
	 * failure it rolls back and shows an error; the EntityManager is closed in every case.
	 */
	private void stornoFaktureSpedicije(Fakturausluga f) throws Exception 
	{
		EntityManager em = PzEntityManager.getEm();
		em.getTransaction().begin();
		
		try {
			
			fSpedicije = null;
			fSpedicije = this.createCopy(f, em);
			// These fields are reset so the copy is archived as a new, unarchived document instead
			// of carrying the original's id, storno total or document.
			fSpedicije.setIdDok(0);
			fSpedicije.setStornoIznos(new BigDecimal("0.0"));
			fSpedicije.setArhiviran((short)0);
			fSpedicije.setDokument(null);
			fSpedicije.setTip(TipDokumentConfig.get().FAKTURA_USLUGA);
			fSpedicije.setPodTip(TipDokumentConfig.get().PODTIP_FAKTURA_SPEDICIJE);
			fSpedicije.setDatPrometa(dfDatumStorniranja.getVal());
			fSpedicije.setDatum(dfDatumIzrade.getVal());
			fSpedicije.setDatValute(f.getDatValute());
			fSpedicije.setTekuciRacun(f.getTekuciRacun());
			fSpedicije.setRadnajedinica(f.getRadnajedinica());
			
			// The item and travel-cost lists are kept aside and removed from the copy, so the
			// first archive writes the header alone. They are put back after the flush.
			List<Stavkafaktureusl> stavke=f.getStavkafaktureusls();
			List<PutniTrosak> troskovi=f.getPutnitrosaks();
			f.getTaksafakturas();
			
			fSpedicije.setStavkafaktureusls(null);
			fSpedicije.setPutnitrosaks(null);
			fSpedicije.getTaksafakturas().clear();
			
			PzDokumentManager.getInstance().arhivirajDokument(fSpedicije, true, null, em);
			// Writes the archived header to the database before the items, tax rows and original
			// link are attached.
			em.flush();
			
			
			fSpedicije.setOriginal(f);
			fSpedicije.setStorno(1);
			fSpedicije.setPoruka(this.taOpis.getVal().toString());
			
			fSpedicije.setStavkafaktureusls(stavke);
			fSpedicije.setPutnitrosaks(troskovi);
			PzEntityUtil.addTaksaDokuments(fSpedicije, "PDV");
			fSpedicije.adjust();
			fSpedicije.getDokument().setOriginal(f.getDokument());
			fSpedicije.getDokument().update(fSpedicije, true);
			// Only documents that RuleKepu.isInKepu accepts for their unit and type get a KEPU
			// ordinal, computed inside the same transaction.
			if (RuleKepu.isInKepu(fSpedicije.getRadnajedinica(), fSpedicije.getTip()))
				fSpedicije.getDokument().setRbrKepu(new PzDefaultDokumentCustomizer().getRbrKepu(fSpedicije, em));

			// merge copies the state into a managed instance; fSpedicije itself stays unmanaged
			// and is the instance later given to the report.
			em.merge(fSpedicije);				
			em.flush();
			
			// The original's storno total is updated before commit, so both changes commit or roll
			// back together.
			this.setStornoIznos(f, em);
			
			em.getTransaction().commit();
			// The report is built from fSpedicije, the archived storno document.
			PzReportManager.createAndShowReport(this, fSpedicije);
			
			((PzDialogFaktureArhiva)getParent()).refreshData();
			
			
		} catch (Exception e) {
			// After a successful commit the transaction is no longer active, so an exception from
			// the report or the refresh skips the rollback.
			if (em.getTransaction().isActive()) em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e);
			PzSwingUtility.showErrorMessage(mainPanel,"Greška prilikom storniranja fakture špedicije. Pokušajte ponovo.");
		} finally{
			em.close();
		}
	}
	
	/**
	 * Builds a storno with one item from a copy of fu. It takes a new id from the DOKUMENT_ID
	 * counter, uses the typed amount as the invoice amount, and raises the original's storno total
	 * by that amount. With tax, it also copies one tax row and one item tax from the first entries
	 * of fu. Everything is persisted and committed in one transaction, then reported.
	 */
	private void stornoFaktureUsluge(Fakturausluga fu) throws Exception {
		EntityManager em = PzEntityManager.getEm();
		em.getTransaction().begin();
		
		try {
			
			Fakturausluga fuStorno = null;
			
			fuStorno = this.createCopy(fu, em);
			fuStorno.setDatPrometa(this.dfDatumStorniranja.getVal());
			fuStorno.setDatum(this.dfDatumIzrade.getVal());
			fuStorno.setIznos(BDConverter.getIznos(this.dfStornoIznos.getVal()));
			fuStorno.setStornoIznos(new BigDecimal("0.0"));
			
			// The original is reloaded in this EntityManager so the storno-total change below is
			// tracked and committed.
			Fakturausluga original = em.find(Fakturausluga.class, fu.getIdDok());
			if (original==null) {
				throw new PzDokumentException(PzDokumentException.EXCEPTION_NEMA_ORIGINALA,"Storno dokument ne sadrzi referencu ka originalnom dokumentu koga stornira. Pri pozivu metoda arhivirajStorno() polje idDok mora sadrzati ID dokumenta koji se stornira!");
			}
			// For example, a stored total of 100.00 plus a typed 40.00 becomes 140.00.
			original.setStornoIznos(original.getStornoIznos().add(this.dfStornoIznos.getBigDecimal()));
			
			// The new id is assigned before any child keys are built, because the tax row and item
			// keys use it.
			fuStorno.setIdDok(getNewIdDok(fu, em));
			// With tax, the service value is the first tax row's base; without tax, it is the
			// typed storno amount.
			if(original.getSaPorezom()==1)
				fuStorno.setVrednostUsluga(fu.getTaksafakturas().get(0).getOsnovica());
			else
				fuStorno.setVrednostUsluga(this.dfStornoIznos.getBigDecimal());
			//po definiciji, storno dokument MORA imati referencu ka originalnom dokumentu
			fuStorno.setOriginal(original);
			if (fu.getSaPorezom()==1) {
				// Replaces the copied tax rows with a single new row keyed to the new id. Group,
				// type, kind, base and amount come from fu's first tax row, which the archive
				// check guarantees exists for a taxed invoice.
				fuStorno.getTaksafakturas().clear();
				
				Taksafaktura taksa = new Taksafaktura();
				TaksafakturaPK taksaPK = new TaksafakturaPK();
				taksaPK.setIdDok(fuStorno.getIdDok());
				taksaPK.setOznTarGr(fu.getTaksafakturas().get(0).getId().getOznTarGr());
				taksaPK.setTip(fu.getTaksafakturas().get(0).getId().getTip());
				taksa.setId(taksaPK);
				taksa.setTarifnagrupa(fu.getTaksafakturas().get(0).getTarifnagrupa());
				taksa.setVrsta(fu.getTaksafakturas().get(0).getVrsta());
				taksa.setOsnovica(fu.getTaksafakturas().get(0).getOsnovica());
				taksa.setIznos(fu.getTaksafakturas().get(0).getIznos());
				
				taksa.setFaktura(fuStorno);
				fuStorno.getTaksafakturas().add(taksa);
			}
			
			// Unlike the other storno path, this document is marked archived and gets its Dokument
			// directly instead of going through PzDokumentManager.
			fuStorno.setArhiviran((short)1);
			fuStorno.setStorno(1);
			fuStorno.setPoruka(this.taOpis.getVal().toString());
			
			// The Dokument is built from the filled copy, so it is created after the amounts, id
			// and original link are set.
			Dokument dok = new Dokument(fuStorno, true);
			fuStorno.setDokument(dok);
			// Items are cleared before persist; one new item is added to the persisted document
			// after the flush and written at commit.
			fuStorno.getStavkafaktureusls().clear();
			em.persist(fuStorno);
			em.flush();
			
			Stavkafaktureusl stavka = new Stavkafaktureusl();
			stavka.setId(fuStorno.getIdDok(), 1);// 1 jer je jedna stavka u ucitanoj fakturi
			if (fu.getSaPorezom()==1)
				stavka.setCena(fu.getTaksafakturas().get(0).getOsnovica().doubleValue());
			else
				stavka.setCena(dfStornoIznos.getVal());
			// The item name comes from fu's first item, so fu must have at least one item.
			stavka.setNaziv(fu.getStavkafaktureusls().get(0).getNaziv());
			
			// With tax, the item's tax entry copies group, ordinal, description, kind and rate
			// from the first tax entry of fu's first item, keyed to the new id.
			if (fu.getSaPorezom()==1) {
			  if (stavka.getSfutaksas() == null)
					stavka.setSfutaksas(new IndirectList());
				
				Sfutaksa taksa = new Sfutaksa();
				SfutaksaPK taksaPK = new SfutaksaPK();
				taksaPK.setIdDok(fuStorno.getIdDok());
				taksaPK.setOznTarGr(fu.getStavkafaktureusls().get(0).getSfutaksas().get(0).getId().getOznTarGr());
				taksaPK.setrBroj(fu.getStavkafaktureusls().get(0).getSfutaksas().get(0).getId().getrBroj());
				taksa.setId(taksaPK);
				taksa.setOpis(fu.getStavkafaktureusls().get(0).getSfutaksas().get(0).getOpis());
				taksa.setOznVrstaTG(fu.getStavkafaktureusls().get(0).getSfutaksas().get(0).getOznVrstaTG());
				taksa.setStopa(fu.getStavkafaktureusls().get(0).getSfutaksas().get(0).getStopa());

				taksa.setStavkafaktureusl(stavka);
				stavka.getSfutaksas().add(taksa);
			}
			
			stavka.setFakturausluga(fuStorno);
			fuStorno.getStavkafaktureusls().add(stavka);
			
			// As in the other path, only documents that RuleKepu.isInKepu accepts get a KEPU
			// ordinal before commit.
			if (RuleKepu.isInKepu(fuStorno.getRadnajedinica(), fuStorno.getTip()))
				fuStorno.getDokument().setRbrKepu(new PzDefaultDokumentCustomizer().getRbrKepu(fuStorno, em));

			em.getTransaction().commit();
			PzReportManager.createAndShowReport(this, fuStorno);
			
			((PzDialogFaktureArhiva)getParent()).refreshData();
			
		} catch (Exception e) {
			// A rollback happens only while the transaction is still open; an exception raised
			// after commit leaves the stored storno in place.
			if (em.getTransaction().isActive()) em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e);
			PzSwingUtility.showErrorMessage(mainPanel,"Greška prilikom storniranja fakture usluga. Pokušajte ponovo.");
		} finally{
			em.close();
		}
	}

}
