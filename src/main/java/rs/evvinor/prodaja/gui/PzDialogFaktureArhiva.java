/*
 * Archive browser dialog for sales documents of one type, chosen by the constructor parameter:
 * outgoing invoices, delivery notes, advance invoices, services invoices, fiscal reports, retail
 * receipt images and others. The constructor maps the parameter to a type through beforeInit and
 * builds the search panel, toolbar, table area and summary fields in initGUI. shouldBeShown must
 * then run: it asks for a unit (RJ), prepares the query template and table id, and calls postInit,
 * which labels the summary fields and creates the table. A search runs in a SwingWorker that fills
 * either a scrollable cursor or a plain result list, then loads the table, hides the id column and
 * recomputes the totals on the event thread. Toolbar actions such as printing, cancellation
 * (storno) and e-invoice export work on the selected row, which getSelectedEntity reloads by its
 * hidden id.
 */
package rs.evvinor.prodaja.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;

import org.apache.commons.beanutils.BeanUtils;
import org.eclipse.persistence.queries.FetchGroup;
import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaservisa;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.FiskalniIzvestaj;
import rs.evvinor.db.entity.Fiskalniracun;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.efaktura.EAvansniRacunExporter;
import rs.evvinor.efaktura.EFakturaExporter;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prodaja.gui.faktureServisa.StornoFaktureServisa;
import rs.evvinor.prodaja.gui.faktureZaProdajuRobe.IzradaFaktureIzRJ;
import rs.evvinor.prodaja.util.ProdajaGradientUtil;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.reports.PzDialogJournal;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzAbstractTable;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.data.models.PzScrollableTableModel;
import rs.evvinor.swing.data.models.PzTableModel;
import rs.evvinor.swing.event.PzButtonPanelSelectionListener;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.renderers.PzTableCellRenderer;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.util.PzCacheUtility;
import rs.evvinor.util.PzDateUtility;

@SuppressWarnings("serial")
public class PzDialogFaktureArhiva extends PzDialog {
	private static final long serialVersionUID = -7745443644331406254L;
	/**
	 * Static hand-off for getFakturaIzArhive: the Enter action writes the chosen document here,
	 * and the caller reads and clears it after the modal dialog closes. Being static, it is shared
	 * by every instance of this dialog.
	 */
	protected static Faktura selected;
	private PzTextField oznDokument;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzPanel pnlPretraga;
	private PzPanel panelContent;
	private JPanel panelTableAndData;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JSeparator jSeparator1;
	private PzNumericOnlyTextField sfrKomitenta;
	private PzPanel rightPanel;
	private PzPanel leftPanel;
	private PzRadioGroup<String> panelKupac;
	private PzRadioGroup<String> panelIzbor;
	private JLabel lbl1;
	private PzDoubleField dbl1;
	private JLabel lbl5;
	private PzDoubleField dbl5;
	private PzToolBarIcon icnNefakturisane;
	private PzToolBarIcon icnFakturisane;
	private PzDoubleField dbl2;
	private PzDoubleField dbl4;
	private JSeparator jSeparator2;
	private PzToolBarIcon icnSlika;
	private PzDoubleField dbl3;
	private JLabel lbl2;
	private JLabel lbl4;
	private JLabel lbl3;
	private PzPanel pnlSumarneVrednosti;
	private JTextField nazKomitenta;
	private PzToolBarIcon icnStorniraj;
	private PzDateField datumDO;
	private PzDateField datumOD;
	private PzAbstractTable table;
	private JScrollPane scrollPane;
	private JToolBar toolbar;

	/**
	 * Type constant set by beforeInit, e.g. "FAKTURA_TRANZITA" for the parameter "tranzit".
	 * initGUI, postInit, the search and the reports all branch on it, so it must be set before
	 * initGUI runs.
	 */
	private String tipDokumenta;
	/**
	 * Unit chosen in shouldBeShown. It is left unset on the advance-invoice path, which is why the
	 * title and the print data skip it for AVANSNI_RACUN.
	 */
	private Radnajedinica rj;
	private PzToolBarIcon icnPriprema;
	private PzToolBarIcon icnUpitNZK;
	private String izvestaj;

	private int izbor = 2;//ako je za sve fakturne oznake sa storno, onda 2, za stroniran onda 1 a za fakutru onda 0(nula)
	/**
	 * Joined with izbor as op + izbor and passed to the query builder: "<2" for all documents,
	 * "=0" for invoices only, "=1" for cancellations only. Both fields are set by the
	 * Sve/Faktura/Storno radio group.
	 */
	private String op = "<";// op=operator
	/**
	 * Query template built in shouldBeShown with the type, archived flag 1 and the unit. Its
	 * izMaloprodaje result also picks the labels, totals and table id. It stays null for services
	 * invoices, fiscal reports and receipt images.
	 */
	private Faktura f = null;
	/**
	 * Template for services invoices; when it is set, the search builds its query and column names
	 * from it instead of from f.
	 */
	private Fakturausluga fUsluga = null;
	/**
	 * Result of the last search for every type except fiscal reports and receipt images. Its size
	 * is the row count used by the totals and the document counter. It is closed before each new
	 * search and when the window closes.
	 */
	private ScrollableCursor cursor = null;
	private String tipDokZaTitle = "";
	/**
	 * Model index of the "iddok" column, looked up after each load. The column is then hidden, and
	 * getSelectedEntity reads the document id from this model column.
	 */
	private int idDokColumnIndex = -1;
	/**
	 * Table id handed to table.setId before data is loaded; it decides the column format, e.g.
	 * "TABLE_FAKTURA_VELIKOPRODAJA_PROSECNA" for a wholesale unit not kept as PRODAJNA.
	 */
	private String tableID = "";
	/**
	 * Result list for fiscal reports and receipt images, replaced with a new Vector at the start
	 * of every search.
	 */
	private Vector<PzEntity> data = null;
	/**
	 * True when the chosen unit's nacinVodjenja is "PRODAJNA". It selects label layouts, totals,
	 * table ids and print templates for invoices and internal receipts.
	 */
	private boolean prodajna = false;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Document count after a search; the print action parses this text and prints only when it is
	 * at least 1.
	 */
	private final JLabel brDok = new JLabel("");
	private PzPanel mainPanel = new PzPanel();
	private PzButton btnTrazi;
	private PzToolBarIcon icnEFaktura;

	/**
	 * beforeInit must come first because initGUI reads tipDokumenta to pick the shortcut keys of
	 * two toolbar icons.
	 */
	public PzDialogFaktureArhiva(javax.swing.JFrame frame, String parameter) {
		super(frame);		
		beforeInit(parameter);
		initGUI();
		mainPanel.repaint();	
	}
	public PzDialogFaktureArhiva(PzDialog parent, String parameter) {
		super(parent);
		beforeInit(parameter);
		initGUI();		
	}
	
	/**
	 * Creates the dialog without beforeInit or initGUI, so no type is set and no components exist.
	 */
	public PzDialogFaktureArhiva(Boolean initGUI) {
		
	}

	/**
	 * Sets the type constant and the window title text from the parameter, e.g. "avansni" gives
	 * AVANSNI_RACUN with the title "Avansni računi". A parameter outside this list leaves both
	 * unchanged.
	 */
	public void beforeInit(String parameter) {
		if (parameter.equals("faktura")) {
			tipDokumenta = "FAKTURA";
			tipDokZaTitle = "Izlazne fakture";
		} else if (parameter.equals("tranzit")) {
			tipDokumenta = "FAKTURA_TRANZITA";
			tipDokZaTitle = "Fakture tranzita";
		} else if (parameter.equals("otpremnica")) {
			tipDokumenta = "OTPREMNICA";
			tipDokZaTitle = "Otpremnice";
		} else if (parameter.equals("prenosnica")) {
			tipDokumenta = "PRENOSNICA_SA_KONSIGNACIJE";
			tipDokZaTitle = "Prenosnice";
		} else if (parameter.equals("avansni")) {
			tipDokumenta = "AVANSNI_RACUN";
			tipDokZaTitle = "Avansni ra\u010duni";
		} else if (parameter.equals("profaktura")) {
			tipDokumenta = "PROFAKTURA";
			tipDokZaTitle = "Profaktura";
		} else if (parameter.equals("kupiZaSebe")) {
			tipDokumenta = "FAKTURA_INTERNI_RACUN";
			tipDokZaTitle = "Interni ra\u010duni (kupi za sebe)";
		} else if (parameter.equals("usluge")) {
			tipDokumenta = "FAKTURA_USLUGA";
			tipDokZaTitle = "Fakture usluga";
		}else if (parameter.equals("izvestaj")) {
			tipDokumenta = "FISKALNI_IZVESTAJ";
			tipDokZaTitle = "Fiskalni izve\u0161taj";
		}else if (parameter.equals("slikaMaloprodajnogRacuna")) {
			tipDokumenta = "SLIKA_MALOPRODAJNOG_RACUNA";
			tipDokZaTitle = "Slika maloprodajnog ra\u010duna";
		}
	}

	/**
	 * Closes the scrollable cursor of the last search, which keeps its database result open until
	 * it is closed.
	 */
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		super.thisWindowClosing(evt);
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Used for types that cannot be cancelled from here: hides the cancel icon and its separator,
	 * locks the Sve/Faktura/Storno choice and puts the first focus on the start date.
	 */
	public void disableStorno() {
		icnStorniraj.setVisible(false);
		jSeparator1.setVisible(false);
		panelIzbor.setEnabled(false);
		setFirstComponentInFocus(datumOD);

	}

	/**
	 * Puts the fifth and second summary label/field pairs on grid row 1, columns 1 to 4. initGUI
	 * creates them without adding them, so they appear only once this runs; row 0 already holds
	 * pairs 4 and 1.
	 */
	public void add2And5FieldAndLabel() {
		pnlSumarneVrednosti.add(lbl5, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		pnlSumarneVrednosti.add(dbl5, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(3, 0, 3, 0), 0, 0));

		pnlSumarneVrednosti.add(lbl2, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		pnlSumarneVrednosti.add(dbl2, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(3, 0, 3, 0), 0, 0));
	}

	/**
	 * Puts the third summary pair on grid row 2, columns 1 and 2, under the fifth pair.
	 */
	public void add3FieldAndLabel() {

		pnlSumarneVrednosti.add(lbl3, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		pnlSumarneVrednosti.add(dbl3, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(3, 0, 3, 0), 0, 0));

	}

	/**
	 * Fits the panel to the document type. It must run after shouldBeShown has set rj, prodajna
	 * and the template, since several branches call f.izMaloprodaje and the title reads rj. It
	 * names the summary fields to match the columns setSumarneVrednosti adds up, sets the title
	 * and finally creates the table.
	 */
	public void postInit() {
		// Fiscal reports and receipt images have no customer filter and no cancellation; the five
		// fields show total takings, cash, cards, invoices and cheques.
		if(tipDokumenta == "FISKALNI_IZVESTAJ" || tipDokumenta == "SLIKA_MALOPRODAJNOG_RACUNA"){
			disableStorno();
			panelKupac.setVisible(false);
			jLabel1.setVisible(false);
			sfrKomitenta.setVisible(false);
			nazKomitenta.setVisible(false);
			jSeparator2.setVisible(false);
			lbl1.setVisible(false);
			dbl1.setVisible(false);
			lbl4.setText("Ukupan pazar");

			lbl5.setVisible(true);
			lbl5.setText("Gotovina");

			lbl3.setText("Kartice");
			lbl2.setText("Fakture");
			lbl1.setText("\u010cekovi");

			lbl1.setVisible(true);
			dbl1.setVisible(true);

			add2And5FieldAndLabel();
			add3FieldAndLabel();
		}else if (tipDokumenta == "FAKTURA_TRANZITA") {
			disableStorno();
			jSeparator2.setVisible(false);
			lbl1.setVisible(false);
			dbl1.setVisible(false);
			lbl2.setVisible(false);
			dbl2.setVisible(false);
			lbl4.setText("Ukupan iznos");

			lbl5.setText("Ukupan rabat");
			lbl3.setText("Ukupan PDV");
			add3FieldAndLabel();
			add2And5FieldAndLabel();
		} else if (tipDokumenta == "FAKTURA_USLUGA") {
			jSeparator2.setVisible(false);
			lbl5.setText("Oporezivo");

			lbl4.setText("Ukupan iznos");
			lbl3.setText("PDV");
			lbl2.setText("Bez PDV-a sa pravom");
			lbl1.setText("BEZ PDV-a bez prava");
			add3FieldAndLabel();
			add2And5FieldAndLabel();
			icnEFaktura.setVisible(true);
		} else if (tipDokumenta == "OTPREMNICA") {
			icnFakturisane.setVisible(true);
			icnNefakturisane.setVisible(true);
			lbl4.setText("Iznos");
			lbl5.setText("Storno");
			lbl3.setText("Ukupan iznos");
			lbl1.setText("Fakturisano");
			lbl2.setText("Nefakturisano");
			add3FieldAndLabel();
			add2And5FieldAndLabel();

		} else if (tipDokumenta == "PRENOSNICA_SA_KONSIGNACIJE") {
			jSeparator2.setVisible(false);
			lbl4.setText("Iznos");
			lbl5.setText("Storno");
			dbl1.setVisible(false);
			dbl2.setVisible(false);
			lbl3.setText("Ukupan iznos");
			add3FieldAndLabel();
			add2And5FieldAndLabel();

		} else if (tipDokumenta == "PROFAKTURA") {
			icnUpitNZK.setVisible(false);
			jSeparator2.setVisible(false);
			lbl1.setVisible(false);
			dbl1.setVisible(false);

			lbl4.setText("Ukupan iznos");

		} else if (tipDokumenta == "AVANSNI_RACUN") {
			icnUpitNZK.setVisible(false);
			disableStorno();
			// prikazuemo dodatno
			icnFakturisane.setVisible(true);

			// prikaz ikonice
			icnFakturisane.setText("Napla\u0107eni|dokumenti|(F4)");
			icnFakturisane.setIcon(new ImageIcon(this.getClass().getClassLoader()
					.getResource("rs/evvinor/prodaja/resource/img/hand_money.png")));

			icnNefakturisane.setVisible(true);
			icnNefakturisane.setText("Nenapla\u0107eni|dokumenti|(F5)");

			icnNefakturisane.setIcon(new ImageIcon(this.getClass().getClassLoader()
					.getResource("rs/evvinor/prodaja/resource/img/not_hand_money.png")));

			lbl1.setVisible(false);
			dbl1.setVisible(false);
			lbl2.setVisible(false);
			dbl2.setVisible(false);
			lbl4.setText("Iznos");
			lbl5.setText("Uplate");
			lbl3.setText("Dug");
			add3FieldAndLabel();
			add2And5FieldAndLabel();
			icnEFaktura.setVisible(true);
		} else if (tipDokumenta == "FAKTURA_INTERNI_RACUN") {
			panelKupac.setVisible(false);
			sfrKomitenta.setVisible(false);
			nazKomitenta.setVisible(false);
			jLabel1.setVisible(false);

			jSeparator2.setVisible(false);
			try {

				// A PRODAJNA or retail unit shows goods without VAT, VAT and total with VAT.
				// Otherwise the fields are goods without VAT, total with VAT, VAT and purchase
				// value.
				if (prodajna || f.izMaloprodaje()) {
					lbl1.setVisible(false);
					dbl1.setVisible(false);
					lbl2.setVisible(false);
					dbl2.setVisible(false);

					lbl5.setText("PDV");
					lbl3.setText("Roba bez PDV-a");
					lbl4.setText("Iznos sa PDV-om");
				} else {
					lbl3.setVisible(false);
					dbl3.setVisible(false);

					lbl1.setText("Roba bez PDV-a");
					lbl2.setText("Iznos sa PDV-om");
					lbl4.setText("PDV");
					lbl5.setText("Nabavna vrednost");
				}

			} catch (Exception e) {
				PzMysqlExceptionHandler.handle(this, e);
				e.printStackTrace();
			}
			add3FieldAndLabel();
			add2And5FieldAndLabel();
		} else {
			jSeparator2.setVisible(false);
			if (f.izMaloprodaje()) {
				dbl2.setVisible(false);
				lbl2.setVisible(false);
				dbl1.setVisible(false);
				lbl1.setVisible(false);
				lbl5.setText("Ukupan PDV");
				lbl4.setText("Fakturisan iznos");
				lbl3.setText("Fakturisana roba");
				add3FieldAndLabel();
			} else {
				add3FieldAndLabel();
				lbl5.setText("Iznos bez PDV-a");
				lbl4.setText("Fakturisana roba");
				lbl3.setText("Fakturisan iznos");
				lbl2.setText("Ukupan PDV");
				lbl1.setText("Ukupan rabat");
			}

			add2And5FieldAndLabel();

			icnEFaktura.setVisible(true);
		}
		// Advance invoices have no unit, so the title leaves the unit part out.
		if (tipDokumenta.equals("AVANSNI_RACUN"))
			setTitle(this.tipDokZaTitle + " iz arhive");
		else
			setTitle(this.tipDokZaTitle + " iz arhive, RJ: " + rj.getId().getOznOgranak() + "-"
					+ rj.getId().getOznRj() + " (" + rj.getNaziv() + ")");

		// Types read through a cursor get a scrollable table where Enter opens the selected
		// document in IzradaFaktureIzRJ; getFakturaIzArhive later replaces that Enter action. The
		// two list-based types get a plain table.
		if(!tipDokumenta.equals("FISKALNI_IZVESTAJ") && !tipDokumenta.equals("SLIKA_MALOPRODAJNOG_RACUNA")) {
			table = new PzScrollableTable();
			table.setEnterAction(new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					ulazakUDok();
				}
			});
		}else{
			table=new PzTable();
		}
		table.setOpaque(false);
	}

	/**
	 * Fills the summary fields from the loaded table for the current type. Column numbers are view
	 * indices counted after the iddok column has been hidden, and they must match the column order
	 * of that type's table. It finishes by showing the row count.
	 */
	public void setSumarneVrednosti() {
		if(tipDokumenta == "FISKALNI_IZVESTAJ"){
			dbl4.setVal(getUkupan(7,""));//ukupan pazar
			dbl1.setVal(getUkupan(4,""));//čekovi
			dbl2.setVal(getUkupan(6,""));//fakture
			dbl3.setVal(getUkupan(5,""));//kartice
			dbl5.setVal(getUkupan(3,""));//gotovina			
		}else if(tipDokumenta == "SLIKA_MALOPRODAJNOG_RACUNA"){
			dbl4.setVal(getUkupan(2,""));//ukupan pazar						
		}else
		if (tipDokumenta == "FAKTURA_TRANZITA") {
			dbl4.setVal(getUkupan(6,""));// ukupna vrednost
			dbl5.setVal(getUkupan(7,""));// ukupan rabat
			dbl3.setVal(getUkupan(8,""));// ukupan PDV
		} else if (tipDokumenta == "FAKTURA_USLUGA") {
			dbl4.setVal(getUkupan(9,""));// Ukupan iznos
			dbl5.setVal(getUkupan(5,""));// Oporezivo(bezRabata)
			dbl3.setVal(getUkupan(6,""));// PDV
			dbl2.setVal(getUkupan(7,""));// Bez PDV-a sa pravom
			dbl1.setVal(getUkupan(8,""));// BEZ PDV-a bez prava
		} else if (tipDokumenta == "OTPREMNICA") {
			dbl4.setVal(getUkupan(4,""));// iznos
			// getUkupan with "-" adds only negative amounts, so its negation is the cancelled
			// amount. Rows 500, -100 and -50 give -150 and the field shows 150; with no negative
			// rows it shows 0.
			dbl5.setVal(getUkupan(4, "-") < 0 ? -getUkupan(4, "-") : 0.00);// storno iznos


			dbl3.setVal(getUkupan(5,""));// ukupan iznos
			// Invoiced is the sum of column 5 over rows whose column 6 is filled in; not invoiced
			// is the rest of the whole total. With a total of 1000, of which 600 lies in rows with
			// column 6 set, the fields show 600 and 400.
			dbl1.setVal(getNefakturisano(5,"",6));// Fakturisano
			dbl2.setVal(getUkupan(5,"")-getNefakturisano(5,"",6));// NEfakturisano

		} else if (tipDokumenta == "PRENOSNICA_SA_KONSIGNACIJE") {
			dbl4.setVal(getUkupan(4,""));// iznos
			dbl5.setVal(getUkupan(4,"-") < 0 ? -getUkupan(4,"-") : 0.00); // storno
																// iznos

			dbl3.setVal(getUkupan(5,""));// Ukupan iznos
		} else if (tipDokumenta == "AVANSNI_RACUN") {
			dbl4.setVal(getUkupan(4,""));
			dbl5.setVal(getUkupan(6,""));
			// Debt is amount minus payments, e.g. 5000 - 3000 = 2000.
			dbl3.setVal(getUkupan(4,"")-getUkupan(6,""));

		} else if (tipDokumenta == "PROFAKTURA") {
			dbl4.setVal(getUkupan(4,""));
		} else if (tipDokumenta == "FAKTURA_INTERNI_RACUN") {
			// Uses the same three cases as postInit, so each value lands in a field that postInit
			// left visible.
			try {
				if (!prodajna && !f.izMaloprodaje()) {
					dbl1.setVal(getUkupan(3,""));
					dbl2.setVal(getUkupan(5,""));
					dbl4.setVal(getUkupan(4,""));
					dbl5.setVal(getUkupan(6,""));
				} else if (f.izMaloprodaje()) {
					dbl3.setVal(getUkupan(2,""));
					dbl4.setVal(getUkupan(4,""));
					dbl5.setVal(getUkupan(3,""));
				} else {
					dbl3.setVal(getUkupan(3,""));
					dbl4.setVal(getUkupan(5,""));
					dbl5.setVal(getUkupan(4,""));
				}
			} catch (Exception e) {
				PzMysqlExceptionHandler.handle(this, e);
				e.printStackTrace();
			}
		} else {
			// Retail invoices: VAT is in column 6, and goods is column 5 minus column 6, e.g. 1200
			// - 200 = 1000.
			if (f.izMaloprodaje()) {
				dbl5.setVal(getUkupan(6,""));
				dbl3.setVal(getUkupan(5,"")-getUkupan(6,""));
				dbl4.setVal(getUkupan(5,""));
			} else {
				// Wholesale invoices: column 6 is the invoiced amount, 7 the discount and 8 the
				// VAT. With 1200, 100 and 200, the goods field shows 1200 + 100 - 200 = 1100 and
				// the amount without VAT shows 1000.
				dbl4.setVal(getUkupan(6,"") + getUkupan(7,"") - getUkupan(8,""));
				dbl5.setVal(getUkupan(6,"") - getUkupan(8,""));
				dbl3.setVal(getUkupan(6,""));
				dbl2.setVal(getUkupan(8,"")); // Ukupan PDV

				dbl1.setVal(getUkupan(7,"")); // Ukupan rabat

			}
		}
		// The count comes from whichever source the current type was loaded from.
		if(!tipDokumenta.equals("FISKALNI_IZVESTAJ") && !tipDokumenta.equals("SLIKA_MALOPRODAJNOG_RACUNA"))
			brDok.setText(""+cursor.size());
		else
			brDok.setText(""+data.size());
	}

	/**
	 * Adds the values of one table column over all loaded rows, taking the row count from the
	 * cursor or, for the two list types, from data. Empty cells are skipped and each value is
	 * parsed from its text, so a non-numeric cell throws NumberFormatException. With op "-" only
	 * negatives count: for 100, -30, empty and -20 it returns 50 with "" and -50 with "-". The op
	 * parameter hides the field of the same name.
	 */
	private double getUkupan(int column,String op) {
		double rez = 0;
		if (!tipDokumenta.equals("FISKALNI_IZVESTAJ") && !tipDokumenta.equals("SLIKA_MALOPRODAJNOG_RACUNA")) {
			for (int i = 0; i < cursor.size(); i++) {
				if (table.getValueAt(i, column) != null) {
					double iznos;
					iznos = Double.valueOf(table.getValueAt(i, column)
							.toString());
					if (op.equals("-")) {
						if (iznos < 0) {
							rez = rez + iznos;
						}
					} else {
						rez = rez + iznos;
					}

				}
			}
		} else {
			for (int i = 0; i < data.size(); i++) {
				if (table.getValueAt(i, column) != null) {
					double iznos;
					iznos = Double.valueOf(table.getValueAt(i, column)
							.toString());
					if (op.equals("-")) {
						if (iznos < 0) {
							rez = rez + iznos;
						}
					} else {
						rez = rez + iznos;
					}

				}
			}
		}
		return rez;
	}

	/**
	 * Works like getUkupan for cursor-based types, but a row counts only when the column given by
	 * columnZaProveru is also filled in; op works the same way.
	 */
	private double getNefakturisano(int columnSum, String op, int columnZaProveru) {
		double rez = 0;
		for (int i = 0; i < cursor.size(); i++) {
			if (table.getValueAt(i, columnSum) != null && table.getValueAt(i, columnZaProveru) != null) {
				double iznos;
				iznos = Double.valueOf(table.getValueAt(i, columnSum)
						.toString());
				if (op.equals("-")) {
					if (iznos < 0) {
						rez = rez + iznos;
					}
				} else {
					rez = rez + iznos;
				}

			}
		}
		return rez;
	}

	/**
	 * Builds every component once. The summary grid holds only pairs 4 and 1 until postInit adds
	 * the others, and the table itself is created later by shouldBeShown and postInit. Any
	 * exception goes to the shared handler instead of stopping the constructor.
	 */
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			{
				mainPanel = new PzPanel();
				mainPanel.setLayout(new BorderLayout());
				getContentPane().add(mainPanel, BorderLayout.CENTER);
			}
			{
				panelContent = new PzPanel();
				GridBagLayout jPanel2Layout = new GridBagLayout();
				panelContent.setLayout(jPanel2Layout);
				mainPanel.add(panelContent, BorderLayout.CENTER);
				
				jPanel2Layout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.1};
				jPanel2Layout.rowHeights = new int[] {7, 7, 7, 7};
				jPanel2Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				jPanel2Layout.columnWidths = new int[] {7, 7, 7, 7};
				panelContent.setOpaque(false);
				{
					panelTableAndData = new JPanel();
					panelContent.add(panelTableAndData, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 12, 10, 12), 0, 0));
					BorderLayout jPanel1Layout = new BorderLayout();
					panelTableAndData.setLayout(jPanel1Layout);
					panelTableAndData.setOpaque(false);
					{
						scrollPane = new JScrollPane();
						panelTableAndData.add(scrollPane, BorderLayout.CENTER);
						scrollPane.setBackground(new java.awt.Color(255,255,255));
						scrollPane.setOpaque(false);
						scrollPane.setPreferredSize(new java.awt.Dimension(984, 300));
					}
				}
				{
					pnlSumarneVrednosti = new PzPanel();
					// The summary panel sits under the scrolled table inside the same BorderLayout
					// panel.
					panelTableAndData.add(pnlSumarneVrednosti, BorderLayout.SOUTH);					
					GridBagLayout pnlSumarneVrednostiLayout = new GridBagLayout();
					pnlSumarneVrednostiLayout.columnWidths = new int[] {36, 195, 130, 7, 130, 7};
					pnlSumarneVrednostiLayout.rowHeights = new int[] {1, 1, 1};
					pnlSumarneVrednostiLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1, 0.0, 0.1};
					pnlSumarneVrednostiLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
					pnlSumarneVrednosti.setLayout(pnlSumarneVrednostiLayout);
					pnlSumarneVrednosti.setOpaque(false);
					{
						lbl4 = new JLabel();
						pnlSumarneVrednosti.add(lbl4, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 0, 0, 5), 0, 0));
					}
					{
						dbl4 = new PzDoubleField();
						pnlSumarneVrednosti.add(dbl4, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15, 0, 3, 0), 0, 0));
						dbl4.setFont(new java.awt.Font("Tahoma",1,14));
						dbl4.setEditable(false);
						dbl4.setForeground(new java.awt.Color(0,0,160));
						dbl4.setFocusable(false);
					}
					{
						lbl1 = new JLabel();
						pnlSumarneVrednosti.add(lbl1, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 0, 0, 5), 0, 0));
					}
					{
						dbl1 = new PzDoubleField();
						pnlSumarneVrednosti.add(dbl1, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15, 0, 3, 0), 0, 0));
						dbl1.setFont(new java.awt.Font("Tahoma",1,14));
						dbl1.setEditable(false);
						dbl1.setForeground(new java.awt.Color(0,0,160));
						dbl1.setFocusable(false);
					}
					{
						// Pairs 5, 2 and 3 get their style here but are placed on the grid only by
						// add2And5FieldAndLabel and add3FieldAndLabel.
						lbl5 = new JLabel();						
					}
					{
						dbl5 = new PzDoubleField();
						
						dbl5.setFont(new java.awt.Font("Tahoma",1,14));
						dbl5.setEditable(false);
						dbl5.setForeground(new java.awt.Color(0,0,160));
						dbl5.setFocusable(false);
					}
					{
						lbl2 = new JLabel();						
					}
					{
						dbl2 = new PzDoubleField();
						
						dbl2.setFont(new java.awt.Font("Tahoma",1,14));
						dbl2.setEditable(false);
						dbl2.setForeground(new java.awt.Color(0,0,160));
						dbl2.setFocusable(false);
					}
					{
						lbl3 = new JLabel();
					}
					{
						dbl3 = new PzDoubleField();
						
						dbl3.setFont(new java.awt.Font("Tahoma",1,14));
						dbl3.setEditable(false);
						dbl3.setForeground(new java.awt.Color(0,0,160));
						dbl3.setFocusable(false);
					}
				}

			}
			{
				pnlPretraga = new PzPanel();
				panelContent.add(pnlPretraga, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
				GridBagLayout panelPretragaLayout = new GridBagLayout();
				pnlPretraga.setBorder(BorderFactory.createTitledBorder(null, "Pretraga", TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION));
				panelPretragaLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
				panelPretragaLayout.rowHeights = new int[] {10, 25, 25};
				panelPretragaLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.1};
				panelPretragaLayout.columnWidths = new int[] {20, 87, 97, 50, 120, 100, 100, 20, 7};
				pnlPretraga.setLayout(panelPretragaLayout);
				pnlPretraga.setVerifyInputWhenFocusTarget(false);
				pnlPretraga.setTransferFocusOnEnter(true);
				pnlPretraga.setOpaque(false);
				{
					rightPanel = new PzPanel();
					GridBagLayout rightPanelLayout = new GridBagLayout();
					pnlPretraga.add(rightPanel, new GridBagConstraints(4, 1, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
					rightPanelLayout.rowWeights = new double[] {0.1, 0.0, 0.0};
					rightPanelLayout.rowHeights = new int[] {7, 25, 25};
					rightPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1, 0.1};
					rightPanelLayout.columnWidths = new int[] {82, 84, 79, 7, 7};
					rightPanel.setLayout(rightPanelLayout);
					rightPanel.setOpaque(false);
					{
						jLabel1 = new JLabel();
						rightPanel.add(jLabel1,
									   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
											   				  GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0,0));
						jLabel1.setText("Komitent:");
					}
					{
						jLabel2 = new JLabel();
						rightPanel.add(jLabel2,new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0, 0));
						jLabel2.setText("Dokument:");
					}
					{						
						oznDokument = new PzTextField();
						rightPanel.add(oznDokument, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
						oznDokument.setFont(new java.awt.Font("Tahoma",0,14));						
						oznDokument.setMaxLength(15);
					}
					{						
						sfrKomitenta = new PzNumericOnlyTextField();
						rightPanel.add(sfrKomitenta, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
						sfrKomitenta.setFont(new java.awt.Font("Tahoma",0,14));						
						// Foreign-key field bound to Komitent with the customer chooser; a pick
						// comes back through setEntity. It stays unfocusable while "Svi kupci" is
						// chosen.
						sfrKomitenta.setFKField(Komitent.class,PzDialogKomintenti.class,true,null);
						sfrKomitenta.setFocusable(false);
					}
					{
						panelKupac = new PzRadioGroup(new String[]{"Svi kupci", "Izabrani kupac"});
						rightPanel.add(panelKupac, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						
						panelKupac.setSelectedValue("Svi kupci");
						panelKupac.setOpaque(false);
						// Switching to all customers clears the code and shows "SVI KUPCI".
						// Switching to a chosen customer clears the name and lets the code field
						// take focus.
						panelKupac.addRadioGroupListener(new PzRadioGroupListener() {
							public void selectionChanged(PzRadioGroupEvent evt) {								
								if(evt.getStateChange()==ItemEvent.SELECTED){
									if(evt.getValue().equals("Svi kupci")){
										sfrKomitenta.setFocusable(false);
										sfrKomitenta.setText("");
										nazKomitenta.setText("SVI KUPCI");
									}else{
										nazKomitenta.setText("");
										sfrKomitenta.setFocusable(true);
									}
								}
							}
						});
					}
					{
						nazKomitenta = new JTextField();
						rightPanel.add(nazKomitenta,
									   new GridBagConstraints(2, 1, 3, 1, 0.0, 0.0,
											   				  GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 1, 0), 0,0));
						nazKomitenta.setFocusable(false);
						nazKomitenta.setFont(new java.awt.Font("Tahoma",0,14));
						nazKomitenta.setText("SVI KUPCI");
					}
				}
				{
					leftPanel = new PzPanel();
					GridBagLayout leftPanelLayout = new GridBagLayout();
					pnlPretraga.add(leftPanel, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5),0, 0));
					leftPanelLayout.rowWeights = new double[] {0.1, 0.0, 0.0};
					leftPanelLayout.rowHeights = new int[] {7, 25, 25};
					leftPanelLayout.columnWeights = new double[] {0.0, 0.1};
					leftPanelLayout.columnWidths = new int[] {90, 7};
					leftPanel.setLayout(leftPanelLayout);
					leftPanel.setOpaque(false);
					{
						jLabel4 = new JLabel();
						leftPanel.add(jLabel4, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0,0));
						jLabel4.setText("Po\u010detni datum:");
					}
					{						
						jLabel5 = new JLabel();
						leftPanel.add(jLabel5, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 2), 0,0));
						jLabel5.setText("Krajnji datum:");
					}
					{	datumOD=new PzDateField();
						leftPanel.add(datumOD, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
						datumOD.setFont(new java.awt.Font("Tahoma",0,14));					
						// The default search range runs from the first day of the current year to
						// today.
						datumOD.setVal(PzDateUtility.getFirstDayOfCurrentYear());
					}
					{
						datumDO=new PzDateField();
						leftPanel.add(datumDO, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
						datumDO.setFont(new java.awt.Font("Tahoma",0,14));
						datumDO.setDefaultDate(PzDateUtility.getCurrentDate());
					} 

					{	panelIzbor = new PzRadioGroup(new String[]{"Sve", "Faktura", "Storno"});
						leftPanel.add(panelIzbor,new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
													
						panelIzbor.setSelectedValue("Sve");
						panelIzbor.setOpaque(false);
						// Each choice sets op and izbor for the next search. Only "Storno" turns
						// the cancel icon off, since a cancellation document cannot be cancelled
						// again.
						panelIzbor.addRadioGroupListener(new PzRadioGroupListener() {
							public void selectionChanged(PzRadioGroupEvent evt) {
								if(evt.getStateChange()==ItemEvent.SELECTED){
									if(evt.getValue().equals("Faktura")){
										icnStorniraj.setEnabled(true);
										op="=";
										izbor=0;
									}else if(evt.getValue().equals("Storno")){
										icnStorniraj.setEnabled(false);
										op="=";
										izbor=1;
									}else{
										icnStorniraj.setEnabled(true);
										op="<";
										izbor=2;
									}
									
								}
							}
						});
					}
				
				}

				{
					btnTrazi = new PzButton();
					pnlPretraga.add(btnTrazi, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 4, 0, 5),0, 0));
					btnTrazi.setText("Tra\u017ei");
					btnTrazi.setBounds(90, 3, 126, 33);
					btnTrazi.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(
					"rs/evvinor/prodaja/resource/img/find.png")));
					// The dialog itself handles the click. "trazi" matches the startsWith test in
					// actionPerformed with no extra invoiced/paid condition.
					btnTrazi.addActionListener(this);
					btnTrazi.setActionCommand("trazi");
					
				}
			}
			{

				toolbar = new JToolBar();
				toolbar.setFloatable(false);
				mainPanel.add(toolbar, BorderLayout.NORTH);
				FlowLayout toolbarLayout = new FlowLayout();
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbar.setLayout(toolbarLayout);
				toolbar.setOpaque(false);
				{
					icnSlika = new PzToolBarIcon();
					toolbar.add(icnSlika);
					icnSlika.setText("Slika|dokumenta|(F2)");
					icnSlika.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(
							"rs/evvinor/prodaja/resource/img/presentation_chart.png")));
					icnSlika.setActionCommand("slika");
					icnSlika.addActionListener(this);
					icnSlika.setShortcut("F2");
				}
				{
					icnPriprema = new PzToolBarIcon();
					toolbar.add(icnPriprema);
					icnPriprema.setText("Priprema|za \u0161tampu|(ALT+S)");
					icnPriprema.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(
							"rs/evvinor/prodaja/resource/img/printer_view.png")));
					icnPriprema.setActionCommand("priprema");
					icnPriprema.addActionListener(this);
					icnPriprema.setShortcut("ALT+S");
				}
				{
					icnUpitNZK = new PzToolBarIcon();
					toolbar.add(icnUpitNZK);
					icnUpitNZK.setText("Upit|u NZK|(F5)");
					icnUpitNZK.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(
							"rs/evvinor/prodaja/resource/img/nzk.png")));
					icnUpitNZK.setActionCommand("nzk");
					icnUpitNZK.setBounds(-30, 0, 58, 84);
					icnUpitNZK.addActionListener(this);
					icnUpitNZK.setShortcut("f5");

				}
				{
					jSeparator2 = new JSeparator();
					toolbar.add(jSeparator2);
					jSeparator2.setOrientation(SwingConstants.VERTICAL);
					jSeparator2.setPreferredSize(new java.awt.Dimension(8, 75));
				}
				{
					icnFakturisane = new PzToolBarIcon();
					toolbar.add(icnFakturisane);
					icnFakturisane.setText("Fakturisani|dokumenti|(F6)");
					icnFakturisane.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(
							"rs/evvinor/prodaja/resource/img/fakturisano.png")));
					icnFakturisane.setActionCommand("trazi_FakNapl");
					icnFakturisane.setVisible(false);
					icnFakturisane.addActionListener(this);
					// Delivery notes use F6/F7 for these two filters; other types use F4/F5.
					if (tipDokumenta.equals("OTPREMNICA"))
						icnFakturisane.setShortcut("F6");
					else
						icnFakturisane.setShortcut("F4");
				}
				{
					icnNefakturisane = new PzToolBarIcon();
					toolbar.add(icnNefakturisane);
					icnNefakturisane.setText("Nefakturisani|dokumenti|(F7)");
					icnNefakturisane.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource(
							"rs/evvinor/prodaja/resource/img/nefakturisano.png")));
					icnNefakturisane.setActionCommand("trazi_NefakNenapl");
					icnNefakturisane.setVisible(false);
					icnNefakturisane.addActionListener(this);
					if (tipDokumenta.equals("OTPREMNICA"))
						icnNefakturisane.setShortcut("F7");
					else
						icnNefakturisane.setShortcut("F5");
				}
				{
					jSeparator1 = new JSeparator();
					toolbar.add(jSeparator1);
					jSeparator1.setOrientation(SwingConstants.VERTICAL);
					jSeparator1.setPreferredSize(new java.awt.Dimension(2, 75));
				}
				{
					icnStorniraj = new PzToolBarIcon();
					toolbar.add(icnStorniraj);
					icnStorniraj.setText("Storniranje|dokumenta|(F10)");
					icnStorniraj.setIcon(new ImageIcon(this
							.getClass()
							.getClassLoader()
							.getResource(
									"rs/evvinor/prodaja/resource/img/document_edit.png")));
					// Matched by the cancellation branch of actionPerformed.
					icnStorniraj.setActionCommand("PzDialogStornoFakture");
					icnStorniraj.addActionListener(this);
					icnStorniraj.setShortcut("f10");
				}
				{
					// Hidden until postInit shows it for services invoices, advance invoices and
					// outgoing invoices.
					icnEFaktura = new PzToolBarIcon();
					toolbar.add(icnEFaktura);
					icnEFaktura.setText("Eksportuj|e-fakturu|(CTRL+E)");
					icnEFaktura.setIcon(new ImageIcon(this.getClass().getClassLoader()
							.getResource("rs/evvinor/prodaja/resource/img/document_edit.png")));
					icnEFaktura.setActionCommand("efaktura");
					icnEFaktura.addActionListener(this);
					icnEFaktura.setShortcut("ctrl+e");
					icnEFaktura.setVisible(false);
				}
			}
			{
				// The brDok label in the status bar holds the document count set by
				// setSumarneVrednosti.
				statusBar = new PzStatusBar();
				mainPanel.add(statusBar, BorderLayout.SOUTH);
				statusBar.add(jlStatusBar);
				jlStatusBar.setText("Broj dokumenata");
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
			}

			setSize(950, 600);
			setMinimumSize(new java.awt.Dimension(950, 600));
			pack();
			Application.getInstance().getContext().getResourceMap(getClass())
					.injectComponents(getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
			e.printStackTrace();
		}
	}

	/**
	 * Listener for a button panel keyed by action commands. faktura, storno and sve set op and
	 * izbor; svi and izabrani clear or enable the customer code.
	 */
	@SuppressWarnings("unused")
	private PzButtonPanelSelectionListener getSelectionListener() {
		return new PzButtonPanelSelectionListener() {
			public void buttonSelected(AbstractButton button) {
				String ac = button.getActionCommand();
				if (ac.equals("faktura")) {
					icnStorniraj.setEnabled(true);
					op = "=";
					izbor = 0;
				} else if (ac.equals("storno")) {
					icnStorniraj.setEnabled(false);
					op = "=";
					izbor = 1;
				} else if (ac.equals("sve")) {
					icnStorniraj.setEnabled(false);
					op = "<";
					izbor = 2;
				} else if (ac.equals("svi")) {
					sfrKomitenta.setEnabled(false);
					sfrKomitenta.setText("");
					nazKomitenta.setText("SVI KUPCI");
				} else if (ac.equals("izabrani")) {
					nazKomitenta.setText("");
					sfrKomitenta.setEnabled(true);
					sfrKomitenta.requestFocus();
				}
			}
		};
	}

	/**
	 * Stores the selected document in the session under "faktura" and opens it in
	 * IzradaFaktureIzRJ; nothing happens when no row is selected.
	 */
	private void ulazakUDok() {
		if (table.getSelectedRow() != -1) {
			Faktura fak = (Faktura) getSelectedEntity();
			getSession().putParameter("faktura", fak);
			showDialog(IzradaFaktureIzRJ.class, true, table, fak);
		}
	}

	/**
	 * Dispatches on the source button's action command. The entity manager taken here is rolled
	 * back on error if a transaction is active, and it is closed in finally whatever the command.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		AbstractButton button = (AbstractButton) evt.getSource();
		String actionCommand = button.getActionCommand();
		EntityManager em = PzEntityManager.getEm();
		try{
			if (actionCommand.startsWith("trazi")) {				
				if (cursor != null)
					cursor.close();
				// Extra condition for the two filter icons: delivery notes get IS NOT or IS, other
				// types get = or <>. A plain search passes an empty string.
				String uslovOtpremnicaAvansni;
				if(actionCommand.equals("trazi_FakNapl")){
					if(tipDokumenta.equals("OTPREMNICA"))
						uslovOtpremnicaAvansni="IS NOT";
					else
						uslovOtpremnicaAvansni="=";
				}else if(actionCommand.equals("trazi_NefakNenapl")){
					if(tipDokumenta.equals("OTPREMNICA"))
						uslovOtpremnicaAvansni="IS";
					else
						uslovOtpremnicaAvansni="<>";
				}else
					uslovOtpremnicaAvansni="";
				// A wait dialog and a hidden table area cover the background query; done()
				// reverses both, even when the search fails.
				PzWorkerDialog.showStatus("Molimo sa\u010dekajte...", this);
				scrollPane.setVisible(false);
				SwingWorker<Object, Object> worker=new SwingWorker<Object, Object>() {
					@SuppressWarnings("unchecked")
					@Override
					protected Object doInBackground() throws Exception {						
						// The worker uses its own entity manager, closed in finally, separate from
						// the one actionPerformed closes when it returns.
						EntityManager emPom = PzEntityManager.getEm();
						try {
							Query q = null;
							data = new Vector<PzEntity>();
							// Fiscal reports and receipt images are queried here with archived =
							// 1, the chosen unit and the date range, ordered by date. All other
							// types get their query from PzProdajaUtil.
							if (tipDokumenta.equals("FISKALNI_IZVESTAJ") || tipDokumenta.equals("SLIKA_MALOPRODAJNOG_RACUNA")) {
								String upit;
								if (tipDokumenta.equals("FISKALNI_IZVESTAJ")){
							
								FetchGroup grp = new FetchGroup();
								grp.addAttribute("taksaopstidokuments");
							
								upit="SELECT f FROM FiskalniIzvestaj f where  f.arhiviran =1 "
									+"and f.radnajedinica=:rj and f.datum>=:datumOD and f.datum<=:datumDO";
								
								}else{
									upit="SELECT f FROM Faktura f where ";
									upit+=" f.tip=:tip";
									upit+=" and f.arhiviran =1";
									upit+=" and f.radnajedinica=:rj "
											+ "and f.datum>=:datumOD and f.datum<=:datumDO";
									
								}
								System.out.println("Oznaka dokumenata  je: "+oznDokument.getVal());
								// The document number condition and its parameter are added under
								// the same non-empty test, so the query text and its bound
								// parameters stay in step.
								if(!oznDokument.getVal().equals("")){
									if (tipDokumenta.equals("FISKALNI_IZVESTAJ")){
										upit+= " and f.oznDokumenta=:broj";
									}else{
										upit+=" and f.oznDokumenta=:broj";	
									}
								}
								upit+=" ORDER BY f.datum";
								q=emPom.createQuery(upit);								
								if(!oznDokument.getVal().equals("")){
									if (tipDokumenta.equals("FISKALNI_IZVESTAJ")){
										q.setParameter("broj", oznDokument.getVal());}
									else{
										q.setParameter("broj", oznDokument.getVal());	
									}
								}								
								// Only the receipt-image query has the :tip parameter.
								if (tipDokumenta.equals("SLIKA_MALOPRODAJNOG_RACUNA")){
									q.setParameter("tip", "SLIKA_MALOPRODAJNOG_RACUNA");}
								q.setParameter("datumOD", datumOD.getVal());
								q.setParameter("datumDO", datumDO.getVal());
								q.setParameter("rj", rj);
								
							} else {
								if (fUsluga != null) {
									// Za fakture usluga je drugi upit
									q = PzProdajaUtil.getPretragaIzArhiveQuery(emPom, fUsluga,
											op + izbor, datumOD.getVal(), datumDO.getVal(), rj,
											sfrKomitenta.getIntVal(), oznDokument.getVal(),uslovOtpremnicaAvansni);
									
								} else {
									q = PzProdajaUtil.getPretragaIzArhiveQuery(emPom, f, op + izbor,
																	   datumOD.getVal(), datumDO.getVal(), rj,
																	   sfrKomitenta.getIntVal(),oznDokument.getVal(),uslovOtpremnicaAvansni);
								}
							}
							// The two list types take a full result list. For the others, the
							// builder's query yields a ScrollableCursor as its single result; it
							// is closed before the next search.
							if(tipDokumenta.equals("FISKALNI_IZVESTAJ") || tipDokumenta.equals("SLIKA_MALOPRODAJNOG_RACUNA"))
								data = (Vector<PzEntity>) q.getResultList();
							else
								cursor = (ScrollableCursor) q.getSingleResult();
							// The table, its columns, the totals and the selection are Swing state, so they
							// are set on the event thread; the search waits for it.
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									table.setId(tableID);
									if (tipDokumenta.equals("FISKALNI_IZVESTAJ")) {
										((PzTable) table).setData(data, FiskalniIzvestaj.class);
									}
									else if(tipDokumenta.equals("SLIKA_MALOPRODAJNOG_RACUNA")){
										((PzTable) table).setData(data, Faktura.class);
									}else{
										if (fUsluga != null) {
											((PzScrollableTable) table).read(cursor, fUsluga.getDokColumnNames());
										} else {		
											((PzScrollableTable) table).read(cursor, f.getDokColumnNames());

										}
									}
									// The id column is looked up through the model type of the
									// table in use. For receipt images, the index from before is
									// kept.
									if (!tipDokumenta.equals("SLIKA_MALOPRODAJNOG_RACUNA")) {
										if (tipDokumenta.equals("FISKALNI_IZVESTAJ"))
											idDokColumnIndex = ((PzTableModel) table.getModel()).getColumnIndexByName("iddok");
										else
											idDokColumnIndex = ((PzScrollableTableModel) table.getModel()).getColumnIndexByName("iddok");
									}
									// The id column is hidden only while it is still in view.
									if(table.convertColumnIndexToView(idDokColumnIndex) != -1)
										table.getColumnExt(idDokColumnIndex).setVisible(false);
									// Totals run after the id column is hidden, matching the view
									// column numbers used in setSumarneVrednosti.
									setSumarneVrednosti();
									// The "Proknjižen" column, where present, shows DA/NE instead
									// of 1/0; this is skipped for advance invoices and for units
									// of gTip "E". A table without that column throws, and the
									// empty catch leaves the table as it is.
									if (!tipDokumenta.equals("AVANSNI_RACUN")
										&& !rj.getgTip().equals("E")) {
										try {
											table.getColumn("Proknji\u017een").setCellRenderer(new PzTableCellRenderer() {
												@Override
												public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
											
													// vazno!! za boolean ovde se očekuje 0/1 -> videti u bazi
													return (table.getDefaultRenderer(Object.class)).getTableCellRendererComponent(table
													, (value.toString().equals("1") ? "DA" : "NE"), isSelected, hasFocus, row, column);
												}
											});
										} catch (Exception e) {
										}
							
									}
									// Selects and focuses the first row only when the search
									// returned any rows.
									scrollPane.setViewportView(table);
									if (!tipDokumenta.equals("FISKALNI_IZVESTAJ") && !tipDokumenta.equals("SLIKA_MALOPRODAJNOG_RACUNA")) {
										if (cursor.size() > 0) {
											table.setRowSelectionInterval(0, 0);
											table.requestFocusInWindow();
										}
									}else{
										if (data.size() > 0) {
											table.setRowSelectionInterval(0, 0);
											table.requestFocusInWindow();
										}
									}
								}
							});
						} catch (Exception e) {
							// Errors are rolled back and reported with no parent window, because
							// this runs off the event thread.
							if (emPom.getTransaction().isActive())
								emPom.getTransaction().rollback();
							PzMysqlExceptionHandler.handle(null, e);
						} finally {
							emPom.close();
						}
						// done() does not read this value; it only restores the view.
						return false;
					}
					@Override
					protected void done() {
						scrollPane.setVisible(true);
						PzWorkerDialog.hideStatus();						
					}
				};
				worker.execute();
			} else if (actionCommand.equals("slika")) {
				// Shows the image of the selected document, if a table exists and a row is
				// selected.
				if (table != null && table.getSelectedRow() != -1) {
					izvestaj = "slika";
					showReport();
				}
			} else if (actionCommand.equals("nzk")) {
				// The NZK lookup is delegated to the registered "NZK_SERVICE", which receives the
				// selected document and this dialog as parent.
				PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				params.put("NZK_DOKUMENT", getSelectedEntity());
				params.put("NZK_PARENT_DIALOG", this);
				gs.run(params);
			} else if (actionCommand.equals("priprema")) {
				if (table != null) {
					int brojDok = 0;
					try {
						// Before the first search brDok is empty, so parsing fails and the
						// swallowed NumberFormatException means nothing is printed. A search with
						// no rows gives 0 and also prints nothing.
						brojDok = Integer.parseInt(brDok.getText());
						if (brojDok >= 1) {
							izvestaj = "priprema";
							showReport();
						}
					} catch (NumberFormatException ex) {
					}
				}

			} else if (actionCommand.equals("PzDialogStornoFakture")) {
				if (table == null || table.getSelectedRow() == -1) {
					return;
				}
				PzEntity entitet =getSelectedEntity() ;
				// Fakturaservisa is assignable to Faktura, so it must be tested before the Faktura
				// branch to reach its own dialog.
				if (entitet instanceof Fakturaservisa) {
					Fakturaservisa fServisa = (Fakturaservisa) entitet;
					if (fServisa.getStorno() == 1) {
						JOptionPane.showMessageDialog(this, "Storno dokument! Storniranje nije moguće!", "Informacija",
								JOptionPane.INFORMATION_MESSAGE);
						return;
					} else if (fServisa.getIznos().compareTo(fServisa.getStornoIznos()) == 0) {
						JOptionPane.showMessageDialog(this,
								"Dokument je u potpunosti storniran! Storniranje nije moguće!", "Informacija",
								JOptionPane.INFORMATION_MESSAGE);
						return;
					}else{
						// The services invoice is reloaded, detached and cloned with BeanUtils, so
						// StornoFaktureServisa receives a copy that this entity manager does not
						// track.
						Faktura temp = em.find(Fakturaservisa.class, fServisa.getIdDok());
						em.detach(temp);							
						Faktura kopija = (Faktura) BeanUtils.cloneBean(temp);
						getSession().putParameter("fakturaServisa", kopija);
						showDialog(StornoFaktureServisa.class);
						return;
					}
				} else if (entitet instanceof Fakturausluga) {
					Fakturausluga original = (Fakturausluga) entitet;
					if (original.getStorno() == 1) {
						JOptionPane.showMessageDialog(this, "Storno dokument! Storniranje nije moguće!", "Informacija",
								JOptionPane.INFORMATION_MESSAGE);
						return;
					} else if (original.getIznos().compareTo(original.getStornoIznos()) == 0) {
						JOptionPane.showMessageDialog(this,
								"Dokument je u potpunosti storniran! Storniranje nije moguće!", "Informacija",
								JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					// The cancellation draft built from the original goes to
					// PzDialogStornoFaktureZaUsluge together with the original, through session
					// parameters.
					Fakturausluga stornoDok = PzProdajaUtil.createStornoFakturaUsluga(original);
					getSession().putParameter("original", original);
					getSession().putParameter("storno", stornoDok);
					showDialog(PzDialogStornoFaktureZaUsluge.class);
					return;
					
				} else if (entitet instanceof Faktura) {
					Faktura faktura = (Faktura) entitet;

					if (faktura.getStorno() == 1) {
						JOptionPane.showMessageDialog(this, "Storno dokument! Storniranje nije moguće!", "Informacija",
								JOptionPane.INFORMATION_MESSAGE);
						return;
					}

					// A delivery note already invoiced on another document cannot be cancelled;
					// the message names that invoice.
					if (faktura.getFakturaBean() != null) {
						JOptionPane.showMessageDialog(this,
								"Otpremnica je fakturisana na dokumentu: "
										+ faktura.getFakturaBean().getOznDokumenta() + "! Storniranje nije moguće!",
								"Informacija", JOptionPane.INFORMATION_MESSAGE);
						return;
					} else {

						try {
							// Reloaded by id so the full-cancellation check uses the stored
							// amounts.
							Faktura dok = (Faktura) PzEntityManager.find(Faktura.class,
									Integer.valueOf(faktura.getIdDok()));
							if (dok.getIznos().equals(dok.getStornoIznos())) {
								JOptionPane.showMessageDialog(this,
										"Dokument je u potpunosti storniran! Storniranje nije moguće!", "Informacija",
										JOptionPane.INFORMATION_MESSAGE);
								return;
							}
							// The draft from createStorno is opened only if it still has items; an
							// empty draft means everything was already cancelled.
							Faktura stornoFaktura = (Faktura) PzEntityUtil.createStorno(dok);

							if (stornoFaktura.getArtikalfakturas().size() != 0) {
								getSession().putParameter("stornoFaktura", stornoFaktura);
								showDialog(PzDialogStornoFakture.class);
								return;
							} else {
								JOptionPane.showMessageDialog(this,
										"Dokument je u potpunosti storniran! Storniranje nije moguće!", "Informacija",
										JOptionPane.INFORMATION_MESSAGE);
								return;
							}
						} catch (Exception e1) {
							PzMysqlExceptionHandler.handle(this, e1);
							e1.printStackTrace();
							return;
						}

					}
				}
			}else if(actionCommand.equals("efaktura")){
				// Advance invoices go to the advance-invoice exporter, every other type to the
				// e-invoice exporter. This local f hides the template field.
				Faktura f = (Faktura) getSelectedEntity();
				if(f.getTip().equals(TipDokumentConfig.get().AVANSNI_RACUN))
					new EAvansniRacunExporter(f).init().export(this);
				else
					new EFakturaExporter((Faktura) getSelectedEntity()).init().export(this);
			}
		} catch (Exception e) {
			// Failures of any command end up here.
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e);
		}finally {
			em.close();
		}
	}

	/**
	 * @return true ako je izabrana radna jedinica (za avansne racune uvek),
	 *         a false u suprotnom
	 */
	@Override
	public boolean shouldBeShown() {
		// Paints the type's gradient first. Advance invoices need no unit: the template carries a
		// null unit and postInit runs at once. Other types first ask for a unit, offering only
		// unit types that suit the document type; cancelling the chooser leaves rj null and the
		// method returns false.
		paintPanel();
		if (this.tipDokumenta.equals("AVANSNI_RACUN")) {
			f = new Faktura();
			f.setTip(tipDokumenta);
			f.setArhiviran((short) 1);
			f.setRadnajedinica(null);
			tableID = "TABLE_AVANSNI_RACUN";
			setId("AVANSNI_RACUN");

			postInit();
			return true;
		} else {
			boolean result = false;

			if(tipDokumenta.equals("FISKALNI_IZVESTAJ") || tipDokumenta.equals("SLIKA_MALOPRODAJNOG_RACUNA")) {
				rj = PzDialogRJ.getRJ(this, new Character[] { 'E' });
			} else if (tipDokumenta.equals("PRENOSNICA_SA_KONSIGNACIJE")) {
				rj = PzDialogRJ.getRJ(this, new String[] {"T", "ET"});
			} else if (tipDokumenta.equals("FAKTURA_USLUGA")) {
				rj = PzDialogRJ.getRJ(this, new Character[] { 'V', 'E' });

				if (rj != null) {
					// A unit of type "ET" is rejected for services invoices by clearing rj, so the
					// dialog is not shown.
					if (rj.getTip().equals("ET")) {
						JOptionPane.showMessageDialog(getParent(), "Fakture usluga se ne izdaju u konsignacijama!",
								"Informacija", JOptionPane.INFORMATION_MESSAGE);
						rj = null;
					}
				}
			} else if (tipDokumenta.equals("FAKTURA")
					|| tipDokumenta.equals("FAKTURA_IZ_SERVISA")
					|| tipDokumenta.equals("FAKTURA_INTERNI_RACUN")
					|| tipDokumenta.equals("FAKTURA_TRANZITA")) {
				rj = PzDialogRJ.getRJ(this,
						new Character[] { 'V', 'E', 'T', 'K', 'G' });
			} else if (tipDokumenta.equals("PROFAKTURA")
					|| tipDokumenta.equals("AVANSNI_RACUN")) {
				rj = PzDialogRJ.getRJ(this,
						new Character[] { 'V', 'K', 'E' });
			} else if (tipDokumenta.equals("OTPREMNICA")) {
				rj = PzDialogRJ.getRJ(this,
						new Character[] { 'V', 'K', 'T', 'E', 'G' });
			} else {
				rj = PzDialogRJ.getRJ(this);
			}
			if (rj != null) {// ako nije odabrana RJ, ne ide dalje
				// nacinVodjenja decides prodajna before table ids and labels are picked.
				prodajna = rj.getNacinVodjenja().equals("PRODAJNA");
				result = true;
				try {
					if (tipDokumenta.equals("FISKALNI_IZVESTAJ")) {
						tableID = "TABLE_FISKALNI_IZVESTAJ";
						setId("FISKALNI_IZVESTAJ");
						table = new PzTable();
					}else if(tipDokumenta.equals("SLIKA_MALOPRODAJNOG_RACUNA")){
						tableID = "TABLE_SLIKA_M_RACUNA";
						setId("SLIKA_MALOPRODAJNOG_RACUNA");
						table = new PzTable();
					}else if(!tipDokumenta.equals("FAKTURA_USLUGA")){
						// Template for cursor-based searches; izMaloprodaje is evaluated with the
						// chosen unit already set on it.
						f = new Faktura();
						f.setTip(tipDokumenta);
						f.setArhiviran((short) 1);
						f.setRadnajedinica(rj);

						// ID ODREDJUJE FORMAT U KOME SE PRIKAZUJE TABELA

						// dok.tip = FAKTURA
						if (f.getTip().equals("FAKTURA")) {

							if (f.izMaloprodaje()) {
								tableID = "TABLE_FAKTURA_MALPRODAJA";
								setId("FAKTURA_MALOPRODAJA");

							}
							else {
								tableID = "TABLE_FAKTURA_VELIKOPRODAJA";
								setId("FAKTURA_VELIKOPRODAJA");

								// A wholesale unit not kept as PRODAJNA gets the PROSECNA variant
								// of the table.
								if (!prodajna) {
									tableID = "TABLE_FAKTURA_VELIKOPRODAJA_PROSECNA";
									setId("FAKTURA_VELIKOPRODAJA_PROSECNA");
								}
							}

						}

						// dok.tip = OTPREMNICA
						// mada za otpremnicu nemam odvojen MALO/VELIKO PRODAJA
						else if (f.getTip().equals("OTPREMNICA")) {
							tableID = "TABLE_OTPREMNICA";
							setId("OTPREMNICA");
						}

						// dok.tip = PRENOSNICA
						else if (f.getTip().equals("PRENOSNICA_SA_KONSIGNACIJE")) {
							tableID = "TABLE_PRENOSNICA";
							setId("PRENOSNICA");
						}
						// dok.tip = PROFAKTURA
						else if (f.getTip().equals("PROFAKTURA")) {
							tableID = "TABLE_PROFAKTURA";
							setId("PROFAKTURA");
						}

						// dok.tip = INTERNI_RACUN
						else if (f.getTip().equals("FAKTURA_INTERNI_RACUN")) {
							tableID = "TABLE_INTERNI_RACUN";
							setId("INTERNI_RACUN");

							if (!f.izMaloprodaje() && !prodajna) {
								setId("INTERNI_RACUN_PROSECNA");
								tableID = "TABLE_INTERNI_RACUN_PROSECNA";
							}

						}
						// dok.tip = FAKTURA_TRANZITA
						else if (f.getTip().equals("FAKTURA_TRANZITA")) {
							tableID = "TABLE_FAKTURA_TRANZITA";
							setId("TABLE_FAKTURA_TRANZITA");
							if (!f.izMaloprodaje() && !prodajna) {
								setId("FAKTURA_TRANZITA_PROSECNA");
								tableID = "TABLE_FAKTURA_TRANZITA_PROSECNA";
							}
						}
					}else{//ovo je formalno za fakturu usluga
							// Services invoices use their own template, and f stays null.
							fUsluga=new Fakturausluga();
							fUsluga.setTip("FAKTURA_USLUGA");
							tableID="TABLE_FAKTURA_USLUGA";
							setId("FAKTURA_USLUGA");
					}
					// Runs only once rj, prodajna, the template and tableID are in place.
					postInit();
				} catch (Exception e) {
					PzMysqlExceptionHandler.handle(this, e);
				}

			}
			return result;
		}
	}

	/**
	 * Callback for the customer foreign-key field: writes the chosen customer's code into the
	 * field that asked and its name next to it. Other entity types are ignored.
	 */
	public void setEntity(PzEntity entity,Component the) {
		if(entity instanceof Komitent){
			((PzFieldImpl)the).setVal(((Komitent)entity).getSfrKomitent());
			nazKomitenta.setText(((Komitent)entity).getNaziv());
		}
	}

	/**
	 * Maps the selected view row to its model row, reads the id from the hidden iddok column and
	 * loads the document of the current type by that id. A row must be selected. When no record
	 * has that id, getSingleResult throws NoResultException and get(0) throws
	 * IndexOutOfBoundsException.
	 */
	private PzEntity getSelectedEntity() {
		Integer idDok = (Integer) table.getModel()
				.getValueAt(table.convertRowIndexToModel(table.getSelectedRow()),
						idDokColumnIndex);
		EntityManager em = PzEntityManager.getEm();
		if (tipDokumenta.equals("FAKTURA_USLUGA")) {
			Fakturausluga fU = (Fakturausluga) em.createQuery("select f from Fakturausluga " +
													           "f where f.idDok="+idDok).getSingleResult();
				return fU;			
		}else if (tipDokumenta.equals("FISKALNI_IZVESTAJ")) {
			FiskalniIzvestaj fI = (FiskalniIzvestaj) em.createQuery("select f from FiskalniIzvestaj " +
												           			 "f where f.idDok="+idDok).getSingleResult();
			return fI;
			
		} 
		else {
			Query q = em.createQuery("select f from Faktura f where f.idDok="+idDok);
			Faktura fak = (Faktura) q.getResultList().get(0);
			return fak;

		} 
	}

	/**
	 * Shows either the image of the selected document ("slika") or a printed overview of every row
	 * in the table ("priprema"). Which one depends on izvestaj, set by the toolbar action just
	 * before the call.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void showReport() {
		try {
			// The two list types read the entity straight from the plain table; the others reload
			// it through getSelectedEntity.
			if(izvestaj.equals("slika")){
				if (tipDokumenta.equals("FISKALNI_IZVESTAJ")) {
					PzReportManager.createAndShowReport(this,(FiskalniIzvestaj)((PzTable)table).getSelectedEntity());
				}else if (tipDokumenta.equals("SLIKA_MALOPRODAJNOG_RACUNA")) {
					PzReportManager.createAndShowReport(this,(Faktura)((PzTable)table).getSelectedEntity());
				}else if(tipDokumenta.equals("FAKTURA_USLUGA")){
					Fakturausluga faktura =(Fakturausluga) getSelectedEntity();
					PzReportManager.createAndShowReport(this,faktura);
				}else{		
					Faktura f = (Faktura) getSelectedEntity();
					// Invoices of subtype FISKALNI_RACUN are shown as their fiscal receipt instead
					// of the invoice layout.
					if("FAKTURA".equals(f.getTip()) && "FISKALNI_RACUN".equals(f.getPodTip())){
						prikaziFiskalniRacun(f.getOznDokumenta());
						return;
					}
					PzReportManager.createAndShowReport(this, (Faktura) getSelectedEntity());
				} 
			}else if(izvestaj.equals("priprema")){

				// Report data: the company first, then the unit, except for advance invoices,
				// which have none. This local data hides the field.
				Vector<PzEntity> data = new Vector<PzEntity>();
				data.add(PzFirma.getFirma());
				if (!tipDokumenta.equals("AVANSNI_RACUN")) {
					((Vector) data).add(rj);
				}

				// The data source combines the table rows with these extra entities.
				PzTableDataSource ds = new PzTableDataSource(table, data);

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("datumOd", datumOD.getVal());
				params.put("datumDo", datumDO.getVal());
				params.put("datum", new Date(new java.util.Date().getTime()));
				String title = null;
				String fname = null;

				// The template follows the type and, for invoices and internal receipts, also unit
				// type "V" and prodajna. A type with no entry leaves title and fname null.
				if (tipDokumenta.equals("FAKTURA")) {
					title = "PREGLED URA\u0110ENIH FAKTURA";
					if(rj.getTip().equals("V")){										
						if (prodajna) {
							fname = "rs/evvinor/reports/compiled/faktura.v.stampa.jasper";
						} else {
							fname = "rs/evvinor/reports/compiled/faktura.v.prnc.stampa.jasper";

						}
					} else {
						System.out.println("Ulaiz u maloprodaju");
						fname = "rs/evvinor/reports/compiled/faktura.m.stampa.jasper";
					}
				} else if (tipDokumenta.equals("PROFAKTURA")) {
					title = "PREGLED PROFAKTURA";
					if(rj.getTip().equals("V")){	
						fname = "rs/evvinor/reports/compiled/profaktura.v.stampa.jasper";
					}
					else{
						fname = "rs/evvinor/reports/compiled/profaktura.v.stampa.jasper";
					}

				} else if (tipDokumenta.equals("FAKTURA_TRANZITA")) {
					title = "PREGLED URA\u0110ENIH FAKTURA TRANZITA";
					fname = "rs/evvinor/reports/compiled/faktura.tranzita.v.stampa.jasper";
				} else if (tipDokumenta.equals("OTPREMNICA")) {
					title = "PREGLED URA\u0110ENIH OTPREMNICA";
					fname = "rs/evvinor/reports/compiled/otpremnica.stampa.jasper";
				} else if (tipDokumenta.equals("PRENOSNICA_SA_KONSIGNACIJE")) {
					title = "PREGLED URA\u0110ENIH PRENOSNICA";
					fname = "rs/evvinor/reports/compiled/prenosnica.stampa.jasper";
				} else if (tipDokumenta.equals("AVANSNI_RACUN")) {
					title = "PREGLED AVANSNIH RA\u010cUNA";
					fname = "rs/evvinor/reports/compiled/avansni.racun.stampa.jasper";
				} else if (tipDokumenta.equals("FAKTURA_INTERNI_RACUN"))
				{
					title = "PREGLED INTERNIH RA\u010cUNA (KUPI ZA SEBE)";
					if(!prodajna)
						fname = "rs/evvinor/reports/compiled/interni.racun.v.prnc.stampa.jasper";
					else
						fname = "rs/evvinor/reports/compiled/interni.racun.stampa.jasper";
				} else if (tipDokumenta.equals("FAKTURA_USLUGA")) {
					title = "PREGLED URA\u0110ENIH FAKTURA USLUGA";
					fname = "rs/evvinor/reports/compiled/faktura.usluga.stampa.jasper";
				}else if (tipDokumenta.equals("FISKALNI_IZVESTAJ")) {
					title = "PREGLED URA\u0110ENIH FISKALNIH IZVESTAJA";
					fname = "rs/evvinor/reports/compiled/fiskalni.izvestaj.stampa.jasper";
				}else if (tipDokumenta.equals("SLIKA_MALOPRODAJNOG_RACUNA")) {
					title = "PREGLED MALOPRODAJNIH RA\u010cUNA";
					fname = "rs/evvinor/reports/compiled/slikaMaloprodajnogRacuna.stampa.jasper";
				}

				params.put("title", title);
				try {
					PzReportManager.createAndShowReport(this, ds, fname,params, title);
				} catch (Exception e) {
					PzMysqlExceptionHandler.handle(this, e);
				}
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Looks up the fiscal receipt by its number and shows the stored journal image if one exists,
	 * otherwise a report of the receipt.
	 */
	private void prikaziFiskalniRacun(String pfrBroj) throws Exception {
		// apostrofi se dupliraju da broj ne bi menjao upit
		String pfrBrojUpit = pfrBroj == null ? null : pfrBroj.replace("'", "''");
		// get(0) throws IndexOutOfBoundsException when no receipt matches.
		Fiskalniracun racun = (Fiskalniracun) PzEntityManager.select(
				"SELECT d FROM Fiskalniracun d WHERE d.lpfrBroj = '" + pfrBrojUpit + "'").get(0);

		// The journal folder is named after the part of lpfrVreme before the first "T", and the
		// file after the receipt number with ".png".
		File dir = PzCacheUtility.getJournalDir(racun.getLpfrVreme().split("T")[0]);
		File file = new File(dir.getAbsolutePath() + File.separator + pfrBroj + ".png");
		if (!file.exists()) {
			PzReportManager.createAndShowReport(this, racun);
		} else {
			BufferedImage receipt = ImageIO.read(file);
			getSession().putParameter("RECEIPT", receipt);
			getSession().putParameter("PFR-BROJ", pfrBroj);
			showDialog(PzDialogJournal.class);
		}
	}

	/**
	 * 
	 * Metoda koja bira fakturu koju vraća kao rezultat
	 * 
	 * @param parent
	 *            Dijalog u centar koga se pozicionira novi dijalog.
	 * @return <code>Faktura</code> objekat predmetne fakture. Ako nema
	 *         izabranog objekta, vraća <code>null</code>.
	 */
	public static Faktura getFakturaIzArhive(final PzDialog parent, String parameter) {
		// Returns null straight away when no unit is chosen, so the dialog is never shown.
		final PzDialogFaktureArhiva dlg = new PzDialogFaktureArhiva(parent,parameter);

		if (!dlg.shouldBeShown()) {
			return null;
		}

		// Replaces the Enter action set in postInit: Enter now records the selected document in
		// the static field and closes the dialog instead of opening the document.
		dlg.table.setEnterAction(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent evt) {
				selected = (Faktura) dlg.getSelectedEntity();
				dlg.dispose();
			}
		});
		dlg.restoreSize();

		// A modal setVisible blocks until dispose, so the result is read only after the user has
		// picked a document or closed the dialog; closing without Enter leaves null.
		dlg.setModal(true);
		dlg.setVisible(true);
		Faktura res = selected;
		// Cleared so that a later call does not return this selection.
		selected = null;
		return res;
	}
	/**
	 * Picks the panel gradient for the type and also stores it in the session under "gradient".
	 * Types without an entry get the default gradient.
	 */
	private void paintPanel(){
		mainPanel.setPaintGradient(true);
		if(tipDokumenta.equals("FAKTURA")
				|| tipDokumenta.equals("FAKTURA_TRANZITA")){
			mainPanel.setGradient(ProdajaGradientUtil.FAKTURA_GRADIENT);
			getSession().putParameter("gradient",ProdajaGradientUtil.FAKTURA_GRADIENT);
		}else if(tipDokumenta.equals("OTPREMNICA")){
			mainPanel.setGradient(ProdajaGradientUtil.OTPREMNICA_GRADIENT);
			getSession().putParameter("gradient",ProdajaGradientUtil.OTPREMNICA_GRADIENT);
		}else if(tipDokumenta.equals("PRENOSNICA_SA_KONSIGNACIJE")){
			mainPanel.setGradient(ProdajaGradientUtil.PRENOSNICA_GRADIENT);
			getSession().putParameter("gradient",ProdajaGradientUtil.PRENOSNICA_GRADIENT);
		}else if(tipDokumenta.equals("AVANSNI_RACUN")){
			mainPanel.setGradient(ProdajaGradientUtil.AVANSNI_RACUN_GRADIENT);
			getSession().putParameter("gradient",ProdajaGradientUtil.AVANSNI_RACUN_GRADIENT);
		}else if(tipDokumenta.equals("PROFAKTURA")){
			mainPanel.setGradient(ProdajaGradientUtil.PROFAKTURA_GRADIENT);
			getSession().putParameter("gradient",ProdajaGradientUtil.PROFAKTURA_GRADIENT);
		}else if(tipDokumenta.equals("FISKALNI_IZVESTAJ") || tipDokumenta.equals("SLIKA_MALOPRODAJNOG_RACUNA")){
			mainPanel.setGradient(ProdajaGradientUtil.FISKALNI_MALOPRODAJNI_GRADIENT);
			getSession().putParameter("gradient",ProdajaGradientUtil.FISKALNI_MALOPRODAJNI_GRADIENT);
		}else if(tipDokumenta.equals("FAKTURA_USLUGA")){
			mainPanel.setGradient(ProdajaGradientUtil.FAKTURA_USLUGA_GRADIENT);
			getSession().putParameter("gradient",ProdajaGradientUtil.FAKTURA_USLUGA_GRADIENT);
		}else if(tipDokumenta.equals("FAKTURA_INTERNI_RACUN")){
			mainPanel.setGradient(ProdajaGradientUtil.INTERNI_RACUN_GRADIENT);
			getSession().putParameter("gradient",ProdajaGradientUtil.INTERNI_RACUN_GRADIENT);
		}
		else{
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
			getSession().putParameter("gradient",PzGradient.DEFAULT_GRADIENT);
		}	
	}
	/**
	 * Repeats a plain search with the current criteria by clicking the search button.
	 */
	public void refreshData() {
		btnTrazi.doClick();
	}
	
}
