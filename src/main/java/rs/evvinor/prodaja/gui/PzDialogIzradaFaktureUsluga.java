/*
 * Builds and runs a Swing dialog that creates a service invoice for one business unit, one
 * customer and one described service. The constructor reads the firm and the ENABLE_FAKTURA_UI
 * switch before building the form, then loads the saved description from a properties file.
 * shouldBeShown picks the business unit and calls postInit, which fills the currency list and sets
 * the shared currency code `valuta` that the verifiers and setEntity depend on. Field verifiers,
 * Enter-key handlers and setEntity keep the net amount, gross amount, VAT rate and exchange rate
 * in step. The archive action packs a Fakturausluga with one Stavkafaktureusl into the session and
 * opens ArhivaFaktureZaUsluge.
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
import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Iterator;

import javax.persistence.EntityManager;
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
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.eclipse.persistence.indirection.IndirectList;
import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Kurs;
import rs.evvinor.db.entity.KursPK;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Sfutaksa;
import rs.evvinor.db.entity.SfutaksaPK;
import rs.evvinor.db.entity.Stavkafaktureusl;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prodaja.PzExtensionLoader;
import rs.evvinor.prodaja.gui.faktureUsluga.ArhivaFaktureZaUsluge;
import rs.evvinor.prodaja.gui.faktureUsluga.FakturaUI;
import rs.evvinor.prodaja.util.ProdajaGradientUtil;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.sifarnici.gui.PzDialogStopePoreza;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

/**
 * The dialog state is spread across the Swing fields, the entities picked in lookups (komitent,
 * tarifnaGrupa), the business unit chosen in shouldBeShown and the currency code in valuta. The
 * archive action reads all of them together, so each must be set before that action runs.
 */
public class PzDialogIzradaFaktureUsluga extends PzDialog {

	private static String CRNA_GRUPA_TIP = "CRNA";
	private static final long serialVersionUID = 8835902771032086792L;
	private PzPanel plGlavniPanel;
	private PzDoubleField dfIznosBezPoreza;
	private PzDoubleField dfIznosSaPorezom;
	private PzTextField tfSifraKomitenta;
	private PzTextField tfNazivKomitenta;
	private PzDateField dfDatumIzrade;
	private PzTextField tgTarifnaGrupa;
	private PzComboBox cbSaBezPoreza;

	private PzDoubleField dfIznosValuta;
	private JLabel lblIznosValuta;

	private PzDoubleField tfKurs;
	private PzComboBox cbValuta;
	private JLabel lblValuta;

	private PzFieldIndikator indTarifnaGrupa;
	private PzFieldIndikator indKupac;
	private PzComboBox cbSaBezPravaNaOdbitak;
	private PzDoubleField dfStopaPDV;
	private PzTextAreaPanel taOpis;
	private JScrollPane scPane1;
	private PzPanel plGornji;
	private PzDateField dfDatumPrometa;
	private JLabel lblDatumPrometa;
	private JLabel lblIznosSaPorezom;
	private JLabel lblTarifnaGrupa;
	private JLabel lblIznosBezPoreza;
	private JLabel lblSifraKupca;
	private JLabel lblDatumIzrade;
	/**
	 * Set only by shouldBeShown; postInit and the archive action read its gTip, where "E" changes
	 * both the currency list and which amount is stored as the invoice value.
	 */
	private Radnajedinica rjRadnaJedinica;
	/**
	 * Filled by setEntity when a tariff group is chosen; the archive action reads its key, rate
	 * and type description when the invoice is with tax.
	 */
	private Tarifnagrupa tarifnaGrupa;
	/**
	 * Filled by setEntity when a customer is chosen; the customer field's verifier rejects input
	 * while this is still null.
	 */
	private Komitent komitent;
	private JToolBar toolbar;
	private PzToolBarIcon icnArhiviraj;
	private JSeparator sep;
	private PzToolBarIcon icnFUI;
	/**
	 * Read from the ENABLE_FAKTURA_UI parameter, default false; it decides whether initGUI adds
	 * the third toolbar button and whether the constructor creates fuiDialog.
	 */
	private boolean enableFakturaUI = false;
	/**
	 * Stays null unless enableFakturaUI is true; actionPerformed uses it only when icnFUI is the
	 * event source, and that button exists only in that case.
	 */
	FakturaUI fuiDialog = null;
	private PzToolBarIcon icnSnimiOpis;
	/**
	 * Holds the saved description; filled by loadProperties and written back to confFile by the
	 * save-description button.
	 */
	private PropertiesConfiguration props;
	private File confFile;
	/**
	 * Key for the saved description text; the constructor may extend it with the firm's
	 * registration number before any read or write.
	 */
	private String OPIS = "OPIS";
	/**
	 * Code of the selected currency, "RSD" for dinars; null until postInit runs, and compared with
	 * "RSD" by the verifiers, by setEntity and by the turnover-date check.
	 */
	private String valuta;
	private Firma firma;

	public PzDialogIzradaFaktureUsluga(JFrame parent) {
		super(parent);

		// If reading the parameter or the firm fails, the handler reports it and the dialog
		// continues with enableFakturaUI false and firma null, so OPIS keeps no suffix.
		try {
			enableFakturaUI = PzParameter.getBoolean("ENABLE_FAKTURA_UI",
					false);
			firma = PzFirma.getFirma();
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}

		// When the firm is known, the description key is suffixed with the firm's registration
		// number, so each firm keeps its own saved description in the same properties file.
		if (firma != null)
			OPIS += "_" + firma.getMatBroj();

		// Must come after enableFakturaUI is read, because initGUI adds the invoice import/export
		// button only when that flag is set.
		initGUI();

		// Runs after initGUI, and the saved text is applied to taOpis only after this call,
		// because that text area exists only once initGUI has run.
		loadProperties();

		// The child dialog is modal, so setVisible(true) in actionPerformed blocks until it closes
		// and its session results can be read right away.
		if (enableFakturaUI) {
			fuiDialog = new FakturaUI(this);
			setChildDialog(fuiDialog);
			fuiDialog.setModal(true);
			fuiDialog.restoreSize();
		}

		// A missing key, or a properties load that failed and left props empty, gives an empty
		// description instead of an error.
		taOpis.getArea().setText(props.getProperty(OPIS) == null ? "" : props.getProperty(OPIS).toString());

		try {
			// For a firm that is not a VAT payer, the form is locked to index 1 ("Bez poreza"):
			// tariff group, gross amount and VAT rate are cleared and disabled. The deduction
			// choice is enabled and set to index 1 ("Bez prava na odbitak"). Any failure here,
			// including a null firm, is only printed and leaves the form in its default with-tax
			// state.
			if (PzFirma.getFirma().getPdvObveznik() == 0) { // nije PDV
															// obveznik
				cbSaBezPoreza.setSelectedIndex(1);
				cbSaBezPoreza.setEnabled(false);
				lblTarifnaGrupa.setEnabled(false);
				lblIznosSaPorezom.setEnabled(false);
				tgTarifnaGrupa.setEnabled(false);
				tgTarifnaGrupa.setVal("");
				dfIznosSaPorezom.setEnabled(false);
				dfIznosSaPorezom.setVal(0);
				dfStopaPDV.setVal(0);
				dfStopaPDV.setEnabled(false);
				indTarifnaGrupa.setEnabled(false);

				cbSaBezPravaNaOdbitak.setEnabled(true);
				cbSaBezPravaNaOdbitak.setSelectedIndex(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the user's copy from the application data folder when it exists; otherwise it loads
	 * the default bundled with the classes. Saving always writes to the data-folder file, so after
	 * the first save that copy takes over. A load error is reported and props stays empty.
	 */
	private void loadProperties() {
		props = new PropertiesConfiguration();

		confFile = new File(PzApplication.getApplication().getDataFolder().getAbsolutePath()
				+ File.separator
				+ "PzDialogIzradaFaktureUsluga.properties");

		try {
			if (!confFile.exists()) {
				props.load(getClass().getClassLoader()
						.getResource(
								"rs/evvinor/prodaja/gui/resources/PzDialogIzradaFaktureUsluga.properties"));
			} else {
				props.load(confFile);
			}
		} catch (ConfigurationException e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/*
	 * Posle inicijalizacije setuje vrednosti parametara
	 */
	private void postInit() {
		// Units of type "E" get only the dinar choice; every other unit gets dinar first and then
		// each currency row from the Valuta table. With dinar added first, the combo starts on
		// RSD, and that value is copied into valuta below.
		if (!rjRadnaJedinica.getgTip().equals("E")) {
			@SuppressWarnings("unchecked")
			Iterator<Valuta> i = PzEntityManager.getList("Select v from Valuta v").iterator();
			Valuta v;

			cbValuta.addItem(new PzChoice("Dinar", "RSD"));

			while (i.hasNext()) {
				v = i.next();
				cbValuta.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
			}
		} else
			cbValuta.addItem(new PzChoice("Dinar", "RSD"));

		setFirstComponentInFocus(cbValuta);

		// Until a foreign currency is chosen, the label shows the DEF_VALUTA parameter (default
		// EUR), and the amount-in-currency field stays disabled.
		lblIznosValuta.setText("Iznos u valuti: "
				+ PzParameter.getParameterValue("DEF_VALUTA", "EUR"));
		enableIznosValuta(false);

		valuta = cbValuta.getSelectedChoice().getValue().toString();

		getSession().putParameter("tgr", "U");
	}

	/** This method is called from within the constructor to 
	 * initialize the form.
	 */
	private void initGUI() {
		try {
			plGlavniPanel = new PzPanel();
			GridBagLayout plDugmiciLayout = new GridBagLayout();
			getContentPane().add(plGlavniPanel, BorderLayout.CENTER);

			// The grid has nine rows and seven columns. Row 0 holds the toolbar, rows 1 to 7 hold
			// the fields, and row 8 holds the description panel. Only row 8 and the last two
			// columns have weight, so they take up any extra space when the dialog is resized.
			plDugmiciLayout.rowWeights = new double[] { 0, 0, 0, 0, 0, 0, 0,
					0, 0.1 };
			plDugmiciLayout.rowHeights = new int[] { 100, 20, 25, 25, 20, 25,
					25, 25, 20 };

			plDugmiciLayout.columnWeights = new double[] { 0, 0, 0, 0, 0,
					0.1, 0.1 };
			plDugmiciLayout.columnWidths = new int[] { 115, 84, 60, 140, 120,
					20, 7 };
			plGlavniPanel.setLayout(plDugmiciLayout);

			toolbar = new JToolBar();
			toolbar.setFloatable(false);
			plGlavniPanel.add(toolbar, new GridBagConstraints(0, 0, 6, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 5), 0, 0));
			FlowLayout toolbarLayout = new FlowLayout();
			toolbarLayout.setAlignment(FlowLayout.LEFT);
			toolbarLayout.setHgap(10);
			toolbar.setLayout(toolbarLayout);
			toolbar.setOpaque(false);

			icnArhiviraj = new PzToolBarIcon();
			toolbar.add(icnArhiviraj);
			icnArhiviraj.setText("Arhiva i|štampa|(Ctrl+W)");
			icnArhiviraj.setIcon(new ImageIcon(this.getClass()
					.getClassLoader()
							.getResource(
									"rs/evvinor/prodaja/resource/img/printer_preferences.png")));
			icnArhiviraj.setActionCommand("arhiviranje");
			icnArhiviraj.addActionListener(this);
			icnArhiviraj.setShortcut("ctrl+w");

			icnSnimiOpis = new PzToolBarIcon();
			toolbar.add(icnSnimiOpis);
			icnSnimiOpis.setText("Sačuvaj|opis|(Ctrl+S)");
			icnSnimiOpis.setIcon(new ImageIcon(this.getClass()
					.getClassLoader()
							.getResource(
									"rs/evvinor/prodaja/resource/img/save48.png")));
			icnSnimiOpis.setActionCommand("sacuvaj");
			icnSnimiOpis.addActionListener(this);
			icnSnimiOpis.setShortcut("ctrl+s");
			// The separator and the invoice import/export button are added only when the feature
			// is enabled; actionPerformed tells this button apart by its source.
			if (enableFakturaUI) {
				sep = new JSeparator();
				toolbar.add(sep);
				sep.setOrientation(SwingConstants.VERTICAL);
				sep.setPreferredSize(new Dimension(2, 75));

				icnFUI = new PzToolBarIcon();
				toolbar.add(icnFUI);
				icnFUI.setText("Faktura|izvoza/uvoza|(Ctrl+F)");
				icnFUI.setIcon(new ImageIcon(this.getClass()
						.getClassLoader()
								.getResource(
										"rs/evvinor/prodaja/resource/img/fakturaUI.png")));
				icnFUI.setActionCommand("fui");
				icnFUI.addActionListener(this);
				icnFUI.setShortcut("ctrl+f");
			}

			lblValuta = new JLabel();
			plGlavniPanel.add(lblValuta, new GridBagConstraints(0, 1, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH,
					new Insets(10, 12, 0, 0), 0, 0));
			lblValuta.setName("lblValuta");

			cbValuta = new PzComboBox();
			plGlavniPanel.add(cbValuta, new GridBagConstraints(1, 1, 1, 1, 0.0,
					0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH,
					new Insets(10, 0, 1, 0), 0, 0));
			// Runs when focus leaves the currency combo and always returns true, so it never
			// blocks focus. A foreign currency turns on the amount-in-currency field and switches
			// all three amount fields to the currency number format. Going back to RSD restores
			// the dinar format, disables that field and clears the exchange rate.
			cbValuta.setInputVerifier(new InputVerifier() {

				@Override
				public boolean verify(JComponent input) {
					valuta = cbValuta.getSelectedChoice().getValue()
							.toString();
					if (!valuta.equals("RSD")) {
						enableKurs(true);
						lblIznosValuta.setText("Iznos u valuti: "
								+ valuta);
						enableIznosValuta(true);
						dfIznosBezPoreza
						.setDecimalFormat(PzFormatFactory
								.getIznosValutaFormat());
						dfIznosSaPorezom
						.setDecimalFormat(PzFormatFactory
								.getIznosValutaFormat());
						dfIznosValuta.setDecimalFormat(PzFormatFactory
								.getIznosValutaFormat());
					} else {
						lblIznosValuta
						.setText("Iznos u valuti: "
								+ PzParameter
								.getParameterValue(
										"DEF_VALUTA",
										"EUR"));
						enableKurs(false);
						enableIznosValuta(false);
						dfIznosBezPoreza
						.setDecimalFormat(PzFormatFactory
								.getIznosFormat());
						dfIznosSaPorezom
						.setDecimalFormat(PzFormatFactory
								.getIznosFormat());
						dfIznosValuta
						.setDecimalFormat(PzFormatFactory
								.getIznosFormat());
					}
					return true;
				}
			});

			// Holds the exchange rate for the chosen currency. enableKurs keeps it disabled and
			// unfocusable, so its value comes only from the turnover-date verifier, or 0 for
			// dinars.
			tfKurs = new PzDoubleField();
			plGlavniPanel.add(tfKurs, new GridBagConstraints(2, 1, 1, 1, 0.0,
					0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH,
					new Insets(10, 0, 1, 0), 0, 0));

			lblDatumIzrade = new JLabel();
			plGlavniPanel.add(lblDatumIzrade, new GridBagConstraints(0, 2, 1,
					1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(0, 12, 0, 0), 0, 0));
			lblDatumIzrade.setText("Datum izrade");

			lblSifraKupca = new JLabel();
			plGlavniPanel.add(lblSifraKupca, new GridBagConstraints(0, 3, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(0, 12, 0, 0), 0, 0));
			lblSifraKupca.setText("Šifra kupca");

			lblIznosBezPoreza = new JLabel();
			plGlavniPanel.add(lblIznosBezPoreza, new GridBagConstraints(0, 5,
					1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(0, 12, 0, 0), 0, 0));
			lblIznosBezPoreza.setText("Iznos bez poreza");

			lblTarifnaGrupa = new JLabel();
			plGlavniPanel.add(lblTarifnaGrupa, new GridBagConstraints(0, 6, 1,
					1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(0, 12, 0, 0), 0, 0));
			lblTarifnaGrupa.setText("Tarifna grupa");

			lblIznosSaPorezom = new JLabel();
			plGlavniPanel.add(lblIznosSaPorezom, new GridBagConstraints(0, 7,
					1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE,
					new Insets(0, 12, 0, 0), 0, 0));
			lblIznosSaPorezom.setText("Iznos sa porezom");

			lblDatumPrometa = new JLabel();
			plGlavniPanel.add(lblDatumPrometa, new GridBagConstraints(3, 2, 1,
					1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE,
					new Insets(0, 0, 0, 10), 0, 0));
			lblDatumPrometa.setText("Datum prometa");

			dfDatumIzrade = new PzDateField();
			plGlavniPanel.add(dfDatumIzrade, new GridBagConstraints(1, 2, 2, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH,
					new Insets(0, 0, 1, 0), 0, 0));
			dfDatumIzrade.setFont(new java.awt.Font("Tahoma", 0, 14));
			dfDatumIzrade.setDefaultDate(PzDateUtility.getCurrentDate());

			tfSifraKomitenta = new PzTextField();
			plGlavniPanel.add(tfSifraKomitenta, new GridBagConstraints(1, 3, 1,
					1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH,
					new Insets(0, 0, 1, 20), 0, 0));
			tfSifraKomitenta.setFont(new java.awt.Font("Tahoma", 0, 14));
			// Makes the code field a lookup on Komitent, with PzDialogKomintenti as the picker and
			// the given message when the code is not found.
			tfSifraKomitenta
			.setFKField(Komitent.class,
					PzDialogKomintenti.class, true,
					"Šifra komitenta nije nađena!");
			// Blocks leaving the field until a customer has been stored by setEntity, and while
			// PzProdajaUtil.grupeKomitenata rejects this customer for the logged-in user.
			tfSifraKomitenta.setCustomInputVerifier(new InputVerifier() {

				@Override
				public boolean verify(JComponent input) {
					if (komitent == null)
						return false;
					if (!PzProdajaUtil.grupeKomitenata(
							PzDialogIzradaFaktureUsluga.this, PzApplication
							.getApplication().getSession()
							.getLoggedUser(), komitent))
						return false;
					return true;
				}
			});

			// Shows the chosen customer's name in red; it is filled only by setEntity and cannot
			// take focus.
			tfNazivKomitenta = new PzTextField();
			plGlavniPanel.add(tfNazivKomitenta, new GridBagConstraints(2, 3, 3,
					1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH,
					new Insets(0, 3, 1, 0), 0, 0));
			tfNazivKomitenta.setForeground(new java.awt.Color(255, 0, 0));
			tfNazivKomitenta.setFocusable(false);

			dfIznosBezPoreza = new PzDoubleField();
			plGlavniPanel
			.add(dfIznosBezPoreza, new GridBagConstraints(1, 5, 2, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH,
					new Insets(0, 0, 1, 0), 0, 0));
			dfIznosBezPoreza.setFont(new java.awt.Font("Tahoma", 0, 14));
			// A zero or negative net amount shows a message and keeps focus in the field.
			dfIznosBezPoreza.setInputVerifier(new InputVerifier() {

				@Override
				public boolean verify(JComponent input) {
					if (dfIznosBezPoreza.getVal() <= 0) {
						JOptionPane
						.showMessageDialog(
								null,
								"Iznos bez poreza mora biti veći 0!",
								"Informacija",
								JOptionPane.INFORMATION_MESSAGE);
						return false;
					}
					return true;
				}
			});

			tgTarifnaGrupa = new PzTextField();
			plGlavniPanel.add(tgTarifnaGrupa, new GridBagConstraints(1, 6, 1,
					1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH,
					new Insets(0, 0, 1, 20), 0, 0));
			tgTarifnaGrupa.setFont(new java.awt.Font("Tahoma", 0, 14));
			// The not-found message is null at first; choosing "Sa porezom" in actionPerformed
			// sets the lookup again with a message.
			tgTarifnaGrupa.setFKField(Tarifnagrupa.class,
					PzDialogStopePoreza.class, true, null);

			tgTarifnaGrupa.setToUpperCase(true);
			// Pressing Enter here recomputes the gross amount from the net amount and the rate
			// shown in dfStopaPDV.
			tgTarifnaGrupa.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent evt) {
					tfTarifnaGrupaKeyPressed(evt);
				}
			});

			dfStopaPDV = new PzDoubleField();
			plGlavniPanel.add(dfStopaPDV, new GridBagConstraints(2, 6, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH,
					new Insets(0, 3, 1, 0), 0, 0));
			dfStopaPDV.setLimit(7, 2);
			dfStopaPDV.setForeground(new java.awt.Color(255, 0, 0));
			// Display only: the VAT rate is filled by setEntity from the chosen tariff group, and
			// cleared when tax is switched off.
			dfStopaPDV.setFocusable(false);

			dfIznosSaPorezom = new PzDoubleField();
			plGlavniPanel.add(dfIznosSaPorezom, new GridBagConstraints(1, 7, 2,
					1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH,
					new Insets(0, 0, 1, 0), 0, 0));
			dfIznosSaPorezom.setFont(new java.awt.Font("Tahoma", 0, 14));
			dfIznosSaPorezom.setActionCommand("saPorezom");
			dfIznosSaPorezom.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent evt) {
					dfIznosSaPorezomKeyPressed(evt);
				}
			});
			// A zero or negative gross amount clears both gross and net to 0, shows a message and
			// keeps focus in the field.
			dfIznosSaPorezom.setInputVerifier(new InputVerifier() {

				@Override
				public boolean verify(JComponent input) {
					if (dfIznosSaPorezom.getVal() <= 0) {
						dfIznosSaPorezom.setVal(0);
						dfIznosBezPoreza.setVal(0);
						JOptionPane.showMessageDialog(null,
								"Iznos sa porezom mora biti veći 0!",
								"Informacija",
								JOptionPane.INFORMATION_MESSAGE);
						return false;
					}
					return true;
				}
			});

			dfDatumPrometa = new PzDateField();
			plGlavniPanel
			.add(dfDatumPrometa, new GridBagConstraints(4, 2, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH,
					new Insets(0, 0, 1, 0), 0, 0));
			dfDatumPrometa.setFont(new java.awt.Font("Tahoma", 0, 14));
			dfDatumPrometa.setDefaultDate(PzDateUtility.getCurrentDate());
			// Turnover-date changes run the exchange-rate lookup built in getInputVerifier.
			dfDatumPrometa.setCustomInputVerifier(getInputVerifier());

			// Each indicator shares its field's grid cell and is anchored EAST, so it sits in the
			// 20-pixel right inset that the customer and tariff fields leave free.
			indKupac = new PzFieldIndikator();
			plGlavniPanel.add(indKupac, new GridBagConstraints(1, 3, 1, 1, 0.0,
					0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));

			indTarifnaGrupa = new PzFieldIndikator();
			plGlavniPanel.add(indTarifnaGrupa, new GridBagConstraints(1, 6, 1,
					1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));

			// Index 0 means with the right to deduct and index 1 without; the combo is enabled
			// only while "Bez poreza" is selected, and the archive action reads it only in that
			// case.
			cbSaBezPravaNaOdbitak = new PzComboBox();
			plGlavniPanel.add(cbSaBezPravaNaOdbitak, new GridBagConstraints(4,
					5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			cbSaBezPravaNaOdbitak.addItem("Sa pravom na odbitak");
			cbSaBezPravaNaOdbitak.addItem("Bez prava na odbitak");
			cbSaBezPravaNaOdbitak.setActionCommand("sa_bez_prava_na_odbitak");
			cbSaBezPravaNaOdbitak.setSelectedIndex(0);
			cbSaBezPravaNaOdbitak.addActionListener(this);
			cbSaBezPravaNaOdbitak.setEnabled(false);

			// Index 0 ("Sa porezom") is stored as saPorezom 1; switching the choice fires the
			// "sa_bez_poreza" command in actionPerformed.
			cbSaBezPoreza = new PzComboBox();
			plGlavniPanel.add(cbSaBezPoreza, new GridBagConstraints(3, 5, 1, 1,
					0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH,
					new Insets(0, 10, 0, 10), 0, 0));
			cbSaBezPoreza.addItem("Sa porezom");
			cbSaBezPoreza.addItem("Bez poreza");
			cbSaBezPoreza.setActionCommand("sa_bez_poreza");
			cbSaBezPoreza.setSelectedIndex(0);
			cbSaBezPoreza.addActionListener(this);

			// The description panel fills row 8 across all seven columns, and inside it the scroll
			// pane takes the whole weighted cell.
			plGornji = new PzPanel();
			plGlavniPanel.add(plGornji, new GridBagConstraints(0, 8, 7, 1, 0.0,
					0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH,
					new Insets(10, 0, 0, 0), 0, 0));
			GridBagLayout plGornjiLayout = new GridBagLayout();
			plGornjiLayout.rowWeights = new double[] { 0.1 };
			plGornjiLayout.rowHeights = new int[] { 100 };
			plGornjiLayout.columnWeights = new double[] { 0.1 };
			plGornjiLayout.columnWidths = new int[] { 7 };
			plGornji.setLayout(plGornjiLayout);
			plGornji.setOpaque(false);

			scPane1 = new JScrollPane();
			plGornji.add(scPane1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER,
					GridBagConstraints.BOTH,
					new Insets(0, 10, 10, 10), 0, 0));
			scPane1.setBorder(BorderFactory.createTitledBorder("Opis"));

			taOpis = new PzTextAreaPanel();
			scPane1.setViewportView(taOpis);

			lblIznosValuta = new JLabel();
			plGlavniPanel.add(lblIznosValuta, new GridBagConstraints(0, 4, 1,
					1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.VERTICAL,
					new Insets(0, 12, 0, 0), 0, 0));
			lblIznosValuta.setName("lblIznosValuta");

			dfIznosValuta = new PzDoubleField();
			plGlavniPanel
			.add(dfIznosValuta, new GridBagConstraints(1, 4, 2, 1,
					0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH,
					new Insets(0, 0, 1, 0), 0, 0));
			// A non-zero amount in currency is converted to dinars and written into the net
			// amount: iznos × kurs, rounded through BDConverter with the dinar or currency rule
			// that matches valuta. For example, 100 at a rate of 117.25 gives 11725. Zero leaves
			// the net amount unchanged, and the verifier always returns true.
			dfIznosValuta.setInputVerifier(new InputVerifier() {

				@Override
				public boolean verify(JComponent input) {
					if (dfIznosValuta.getVal() != 0) {
						BigDecimal kurs = BDConverter.getKurs(tfKurs
								.getVal());
						BigDecimal iznos = valuta.equals("RSD") ? BDConverter
								.getIznos(
										dfIznosValuta.getVal())
										: BDConverter
										.getIznosValuta(dfIznosValuta
												.getVal());
										BigDecimal iznosUDin = valuta
												.equals("RSD") ? BDConverter
														.getIznos(iznos
																.multiply(kurs))
																: BDConverter
																.getIznosValuta(iznos
																		.multiply(kurs));
										dfIznosBezPoreza
										.setVal(iznosUDin
												.doubleValue());
					}
					return true;
				}
			});

			// Links each lookup field to the indicator placed beside it.
			tfSifraKomitenta.setStateIndikator(indKupac);
			tgTarifnaGrupa.setStateIndikator(indTarifnaGrupa);

			// lblValuta gets no text in code; its component name lets injectComponents fill it
			// from this class's resource map, which is why names are set on both labels.
			pack();
			setSize(725, 600);
			Application
			.getInstance()
			.getContext()
			.getResourceMap(getClass())
			.injectComponents(
					getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * In either case the rate field stays disabled and unfocusable; passing false also resets the
	 * rate to 0, and that 0 is what the archive action stores for dinar invoices.
	 */
	private void enableKurs(boolean enable) {
		tfKurs.setEnabled(false);
		tfKurs.setFocusable(false);
		if (!enable)
			tfKurs.setVal(0);
	}

	/**
	 * Label, field and focusability change together, so a disabled amount-in-currency field is
	 * also skipped when tabbing.
	 */
	private void enableIznosValuta(boolean enable) {
		lblIznosValuta.setEnabled(enable);
		dfIznosValuta.setEnabled(enable);
		dfIznosValuta.setFocusable(enable);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		String actionCommand = e.getActionCommand();

		if (e.getSource() == icnFUI) {
			// The import/export dialog needs a net amount, so the action stops with a message
			// while it is 0.
			if (dfIznosBezPoreza.getVal() == 0) {
				JOptionPane.showMessageDialog(cbSaBezPoreza,
						"Nije unet iznos bez poreza!", "Informacija",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			fuiDialog.setIznosBezPoreza(dfIznosBezPoreza.getVal());

			fuiDialog.setKurs(dfDatumPrometa.getVal());
			fuiDialog.setVisible(true);

			// After the modal dialog closes, a "poruka" value in the session replaces the
			// description. If an "iznos" value is also present, it replaces the net amount, and
			// focus returns to that field so its verifier runs again.
			Object o = getSession().getParameter("poruka");
			if (o != null) {
				taOpis.getArea().setText(o.toString());
				Object izn = getSession().getParameter("iznos");
				if (izn != null) {
					dfIznosBezPoreza.setVal(izn);
				}
				dfIznosBezPoreza.requestFocus();
			}
			return;
		}

		else if (e.getSource() == icnSnimiOpis) {
			// Stores the description under the firm-specific key and writes the whole
			// configuration to the data-folder file, which loadProperties prefers from then on.
			props.setProperty(OPIS, taOpis.getArea().getText());
			try {
				props.save(confFile);
			} catch (ConfigurationException e1) {
				PzMysqlExceptionHandler.handle(this, e1);
			}
			return;
		} else if (actionCommand.equalsIgnoreCase("sa_bez_poreza")) {
			if (cbSaBezPoreza.getSelectedItem().equals("Sa porezom")) {
				lblTarifnaGrupa.setEnabled(true);
				lblIznosSaPorezom.setEnabled(true);
				tgTarifnaGrupa.setEnabled(true);
				dfIznosSaPorezom.setEnabled(true);
				dfStopaPDV.setEnabled(true);
				indTarifnaGrupa.setEnabled(true);
				cbSaBezPravaNaOdbitak.setEnabled(false);

				// Switching to with-tax sets the tariff lookup again, now with a not-found
				// message, and disables the deduction choice.
				tgTarifnaGrupa.setFKField(Tarifnagrupa.class,
						PzDialogStopePoreza.class, true,
						"Uneta tarifna grupa nije nađena!");
			} else if (cbSaBezPoreza.getSelectedItem().equals("Bez poreza")) {
				// Switching to without-tax clears the tariff code, gross amount and VAT rate, so
				// the invoice total below falls back to the net amount.
				lblTarifnaGrupa.setEnabled(false);
				lblIznosSaPorezom.setEnabled(false);
				tgTarifnaGrupa.setEnabled(false);
				tgTarifnaGrupa.setVal("");
				dfIznosSaPorezom.setEnabled(false);
				dfIznosSaPorezom.setVal(0);
				dfStopaPDV.setVal(0);
				dfStopaPDV.setEnabled(false);
				indTarifnaGrupa.setEnabled(false);
				cbSaBezPravaNaOdbitak.setEnabled(true);
			}

		} else if (actionCommand.equalsIgnoreCase("arhiviranje")
				|| e.getSource() == icnArhiviraj) {

			// validateForm(true) checks the main panel's fields; the archive stops if it fails.
			if (!plGlavniPanel.validateForm(true))
				return;

			// A with-tax invoice for a foreign customer (domaciKomitent 0) needs the user to
			// confirm VAT. The positive net-amount check below runs only when this branch is not
			// taken.
			if (cbSaBezPoreza.getSelectedItem().equals("Sa porezom")
					&& komitent.getDomaciKomitent() == 0) {
				int rez = JOptionPane.showConfirmDialog(
						SwingUtilities.getRoot(this),
						"Inostrani komitent! Obračun PDV-a?",
						"",
						JOptionPane.YES_NO_OPTION);
				if (rez != JOptionPane.YES_OPTION)
					return;
			} else if (dfIznosBezPoreza.getVal() <= 0) {
				JOptionPane.showMessageDialog(this.getParent(),
						"Iznos bez poreza mora biti veći od 0!",
						"Informacija",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			Fakturausluga fUsluga = new Fakturausluga();

			fUsluga.setKomitent(komitent);
			fUsluga.setRadnajedinica(rjRadnaJedinica);
			fUsluga.setTip(TipDokumentConfig.get().FAKTURA_USLUGA);
			fUsluga.setPodTip(TipDokumentConfig.get().PODTIP_FAKTURA_USLUGA);

			fUsluga.setDatum(dfDatumIzrade.getVal());
			fUsluga.setDatPrometa(dfDatumPrometa.getVal());

			// For business units of type "E", the stored service value is the gross amount; for
			// all other units it is the net amount.
			if (fUsluga.getRadnajedinica().getgTip().equals("E")) // ako je u
																	// pitanju
																	// trgovina
																	// i
																	// fakture
																	// usluge se
																	// rade sa
																	// cenama sa
																	// porezom
				fUsluga.setVrednostUsluga(BDConverter
						.getIznos(dfIznosSaPorezom.getVal()));
			else // za sve ostale rj
				fUsluga.setVrednostUsluga(BDConverter
						.getIznos(dfIznosBezPoreza.getVal()));

			// For dinar invoices this is 0, because switching back to RSD resets the rate through
			// enableKurs.
			fUsluga.setKurs(tfKurs.getVal());

			// The deduction flag is set only for invoices without tax; with tax, only saPorezom is
			// set.
			if (cbSaBezPoreza.getSelectedIndex() == 0) {
				fUsluga.setSaPorezom(1);
			} else {
				fUsluga.setSaPorezom(0);

				if (cbSaBezPravaNaOdbitak.getSelectedIndex() == 0) {
					fUsluga.setSaPravomNaOdbitak(1);
				} else {
					fUsluga.setSaPravomNaOdbitak(0);
				}
			}

			fUsluga.setUserKraj(PzExtensionLoader
					.getLoggedUser());

			// The invoice carries exactly one item with quantity 1, named after the description
			// text. Its price follows the same unit-type rule: gross for "E" units with tax, net
			// otherwise.
			Stavkafaktureusl stavka = new Stavkafaktureusl();

			if (fUsluga.getRadnajedinica().getgTip().equals("E")) { // ako je u
																	// pitanju
																	// trgovina
																	// i
																	// fakture
																	// usluge se
																	// rade sa
																	// cenama sa
																	// porezom
				if (cbSaBezPoreza.getSelectedIndex() == 0)
					stavka.setCena(dfIznosSaPorezom.getVal());
				else
					stavka.setCena(dfIznosBezPoreza.getVal());
			} else { // za sve ostale rj
				stavka.setCena(dfIznosBezPoreza.getVal());
			}
			stavka.setNaziv(taOpis.getVal().toString());
			stavka.setKolicina(1D);

			// With tax, the item gets one PDV tax row with sequence number 1 and the tariff
			// group's key, rate and type description. Both sides of the item–tax link are set.
			// This relies on tarifnaGrupa having been stored by setEntity.
			if (cbSaBezPoreza.getSelectedItem().equals("Sa porezom")) {
				if (stavka.getSfutaksas() == null)
					stavka.setSfutaksas(new IndirectList<Sfutaksa>());

				Sfutaksa stavkaTaksa = new Sfutaksa();
				SfutaksaPK sfutaksaPK = new SfutaksaPK();

				sfutaksaPK.setrBroj(1);
				sfutaksaPK.setOznTarGr(tarifnaGrupa.getOznTarGr());

				stavkaTaksa.setOznVrstaTG("PDV");
				stavkaTaksa.setStopa(tarifnaGrupa.getStopa());
				stavkaTaksa.setOpis(tarifnaGrupa.getVrstatg().getOpis());

				stavkaTaksa.setId(sfutaksaPK);

				stavka.getSfutaksas().add(stavkaTaksa);
				stavkaTaksa.setStavkafaktureusl(stavka);
			}
			// The item is not added to this list here; it travels to the archive dialog separately
			// under the "stavkaFU" session key.
			if (fUsluga.getStavkafaktureusls() == null)
				fUsluga.setStavkafaktureusls(new IndirectList<Stavkafaktureusl>());

			// The total is the gross amount when it is non-zero, otherwise the net amount. For
			// example, net 1000 and gross 1200 give 1200; without tax the gross was reset to 0, so
			// net 1000 is used.
			fUsluga.setIznos(
					dfIznosSaPorezom
					.getBigDecimal()
					.compareTo(
							BigDecimal.ZERO) != 0 ? dfIznosSaPorezom
									.getBigDecimal() : dfIznosBezPoreza
									.getBigDecimal());

			// The archive dialog receives the invoice, its item and the selected currency code
			// through these session keys; a failed group check for archiving stops before that
			// dialog opens.
			getSession().putParameter("fakturaU", fUsluga);
			getSession().putParameter("stavkaFU", stavka);
			getSession().putParameter("VALUTA",
					cbValuta.getSelectedValue().toString());
			if (!PzProdajaUtil
					.grupeKomitenataArhiva(this, fUsluga))
				return;

			showDialog(ArhivaFaktureZaUsluge.class);
		}

	}

	/**
	 * Stores an entity picked for a lookup field and shows its key in the given component. A
	 * tariff group also sets the VAT rate and the gross amount (net 1000 at rate 20 gives 1000 ×
	 * 1.2 = 1200). A customer also shows its name and moves focus to the amount field that matches
	 * valuta, so postInit must have set valuta before this is called.
	 */
	public void setEntity(PzEntity entity, Component component) {
		if (entity instanceof Tarifnagrupa) {
			tarifnaGrupa = (Tarifnagrupa) entity;
			((PzTextField) component).setVal(tarifnaGrupa.getOznTarGr());
			dfStopaPDV.setVal(tarifnaGrupa.getStopa());
			dfIznosSaPorezom.setVal(dfIznosBezPoreza.getVal()
					* (1 + dfStopaPDV.getVal() / 100));
			dfIznosSaPorezom.requestFocus();
		} else if (entity instanceof Komitent) {
			komitent = (Komitent) entity;
			((PzTextField) component).setVal(komitent.getSfrKomitent());
			tfNazivKomitenta.setVal(komitent.getNaziv());
			if (valuta.equals("RSD"))
				dfIznosBezPoreza.requestFocus();
			else
				dfIznosValuta.requestFocus();
		}

	}

	/**
	 * Enter derives the net amount back from the gross amount: 1200 at rate 20 gives 1200 / 1.2 =
	 * 1000; at rate 0 both are equal.
	 */
	private void dfIznosSaPorezomKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			dfIznosBezPoreza.setVal(dfIznosSaPorezom.getVal()
					/ (1 + dfStopaPDV.getVal() / 100));
		}
	}

	private void tfTarifnaGrupaKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			dfIznosSaPorezom.setVal(dfIznosBezPoreza.getVal()
					* (1 + dfStopaPDV.getVal() / 100));
		}
	}

	/**
	 * Acts only when the turnover date is verified and valuta is not RSD. It looks up the Kurs row
	 * for that currency and date in a short-lived EntityManager. A missing row shows how to import
	 * the rate and keeps focus on the date. A found row sets the rate to the middle rate divided
	 * by its unit, for example 1500 per 100 units gives 15.
	 */
	private InputVerifier getInputVerifier() {
		return new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				dfDatumPrometa.getVal();

				if (input == dfDatumPrometa) {
					dfDatumIzrade.getVal();

					if (!valuta.equals("RSD")) {
						EntityManager em = PzEntityManagerFactory
								.getInstance().createEm();

						Kurs kurs = em.find(
								Kurs.class,
								new KursPK(valuta,
										dfDatumPrometa
										.getVal()));
						em.close();

						if (kurs == null) {
							PzSwingUtility
							.showInformationMessage(
									PzDialogIzradaFaktureUsluga.this,
									"Na datum prometa ne postoji kurs valute! Preuzmite kurs za valutu - "
											+ valuta
											+ " na datum prometa kroz opciju: Šifarnici->Kursna lista");
							return false;

						}

						tfKurs.setVal(kurs.getSrednji()
								.doubleValue() / kurs.getJedinica());
					}
				}

				return true;
			}
		};
	}

	/**
	 * Returns an instance made by the Boolean constructor, so no form, properties or parent frame
	 * are set up.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogIzradaFaktureUsluga(Boolean.FALSE);
	}

	/**
	 * Runs no setup of its own, so every field stays null; such an instance only serves
	 * getGUIBuilderInstance.
	 */
	public PzDialogIzradaFaktureUsluga(Boolean initGUI) {
	}

	@Override
	public boolean shouldBeShown() {
		plGlavniPanel.setPaintGradient(true);
		plGlavniPanel
		.setGradient(ProdajaGradientUtil.FAKTURA_USLUGA_GRADIENT);
		getSession().putParameter("gradient",
				ProdajaGradientUtil.FAKTURA_USLUGA_GRADIENT);

		rjRadnaJedinica = PzDialogRJ
				.getRJ(this, new Character[] { "V".charAt(0), "E".charAt(0) });
		if (rjRadnaJedinica != null && rjRadnaJedinica.getTip().equals("ET")) {
			JOptionPane.showMessageDialog(this.getParent(),
					"Fakture usluga se ne izdaju u konsignacijama!",
					"Informacija",
					JOptionPane.INFORMATION_MESSAGE);
			rjRadnaJedinica = null;
		}
		if (rjRadnaJedinica != null) {
			setVisible(false);
			setTitle("Izrada fakture usluga iz rj: "
					+ rjRadnaJedinica.getPunNaziv());
			postInit();
			return true;
		}

		return false;
	}

	@SuppressWarnings("unused")
	private DecimalFormat getFormatCena() {
		return komitent != null && komitent.getDomacaValuta() == 0 ? PzFormatFactory
				.getProdCenaValutaFormat() : PzFormatFactory
				.getProdCenaFormat();
	}

}
