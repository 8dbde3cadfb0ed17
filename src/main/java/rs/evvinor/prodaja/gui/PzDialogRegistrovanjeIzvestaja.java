/*
 * A dialog for registering a daily fiscal report for one work unit. shouldBeShown picks the unit
 * and then loads an archived report for correction (parametar "ispravka"), resumes an unarchived
 * one, or creates a new one, and binds the goods and tax tables to it. The payment fields, the tax
 * table and the goods table keep the running totals. actionPerformed carries out each toolbar or
 * button command in a transaction on an EntityManager opened for that call. The fields izvestaj,
 * izmena, mapaKolicina and saveChanges link setup, the commands and thisWindowClosing, so
 * shouldBeShown has to run before any command.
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
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.indirection.IndirectList;
import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDefaultDokumentCustomizer;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentCustomizer;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.commons.PzBrojacRj;
import rs.evvinor.db.commons.PzIdGen;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.ArtikalopstidokumentPK;
import rs.evvinor.db.entity.Brojacrj;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.FiskalniIzvestaj;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.prodaja.gui.dnevniFiskalniIzvestaj.AutomatskoRegistrovanjeIzvestaja;
import rs.evvinor.prodaja.gui.dnevniFiskalniIzvestaj.IspravkaIzvestaja;
import rs.evvinor.prodaja.gui.dnevniFiskalniIzvestaj.PreuzimanjeArtikala;
import rs.evvinor.prodaja.util.ProdajaGradientUtil;
import rs.evvinor.prodaja.util.PzProdajaUtil;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.custom.PzDialogMaloprodajaPorezIznos;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzCacheUtility;
import rs.evvinor.util.PzDateUtility;

/**
 * Holds the report being edited in izvestaj and shows it in the form. Totals change as the user
 * presses Enter in a payment field. Commands are dispatched on their action command strings.
 */
public class PzDialogRegistrovanjeIzvestaja extends PzDialog {

	private static final long serialVersionUID = 7178062992105887703L;
	/**
	 * The two labels are also the radio group's values; the invoice button compares the selection
	 * against FIZICKA_LICA to choose the fLice flag.
	 */
	private static final String FIZICKA_LICA = "Fizička lica";
	private static final String PRAVNA_LICA = "Pravna lica";
	private PzPanel pnlTableArtikli;
	private JToolBar toolbar;
	private JToolBar Racuntoolbar;
	private PzToolBarIcon btnArhiviranje;
	private PzToolBarIcon btnBrisiSve;
	private PzToolBarIcon btnRacunDodavanje;
	private PzPanel plElementiIzvestaja;
	private PzDateField dfDatumReg;
	private JLabel lbDatumReg;
	private PzTextField tfBrojIzvestaja;
	private PzCalculatedField dfRacunUkupno;
	private PzCalculatedField dfUkupnoElemPdv;
	private JLabel lbUkupnoElemPdc;
	private PzDoubleField tfPdv;
	private PzDoubleField tfBezPdv;
	private JLabel lbPdv;
	private JLabel lbBezPdv;
	private PzPanel plUsluge;
	private PzDoubleField tfRoba;
	private JLabel lbRoba;
	private JLabel lbRacunUkupno;
	private JPanel plRacunPolja;
	private JPanel plRacunToolbar;
	private PzPanel plRacun;
	private PzTablePorez tableTakse;
	private JScrollPane scPaneTableTakse;
	private PzPanel pnlTableTakse;
	private PzPanel plElementiPdv;
	private PzDoubleField tfUkupno;
	private JLabel lbUkupno;
	private PzDoubleField tfFakture;
	private JLabel lbFakture;
	private PzDoubleField tfPlKartice;
	private JLabel lbPlKartice;
	private PzDoubleField tfCekovi;
	private JLabel lbCekovi;
	private PzDoubleField tfGotovina;
	private JLabel lbGotovina;
	private JLabel lbBrojIzvestaja;
	private PzDateField dfDatumIzvestaja;
	private JLabel lbDatumIzvestaja;
	private PzPanel plDatum;
	private PzPanel plGlavni;
	private JScrollPane scPanelTableArtikli;
	private PzTable tableArtikli;
	private PzToolBarIcon btnIzmena;
	private Radnajedinica rj;
	private PzToolBarIcon btnBrisiIzvestaj;
	/**
	 * Mode string passed to the two-argument constructor. The value "ispravka" switches every
	 * branch to correcting an archived report; it is compared case-sensitively everywhere except
	 * before a delete.
	 */
	private String parametar;
	/**
	 * The report the form edits. createIzvestaj makes it, getIzvestaj(false) or IspravkaIzvestaja
	 * loads it, or the automatic registration dialog replaces it through the session.
	 */
	private FiskalniIzvestaj izvestaj = null;
	/**
	 * Stays null until shouldBeShown sets it. It is true once the report exists in the database
	 * and false for a report not yet saved. confirmChanges(Boolean) does nothing while it is null.
	 */
	private Boolean izmena;
	/**
	 * Last value accepted by Enter in the cash field; cekovi, plKartice and faktura play the same
	 * role for their fields. On Enter the difference from this value is added to tfUkupno. For
	 * example, a stored 100 and a typed 150 add 50. All of these must be set before the first
	 * Enter, because the subtraction unboxes them.
	 */
	private Double gotovina;
	private Double cekovi;
	private PzFieldIndikator indBrojIzvestaja;
	private PzRadioGroup<String> panelRbs;
	private PzDoubleField dfPravna;
	private JLabel lblPravna;
	private PzDoubleField dfFizicka;
	private JLabel lblFizicka;
	private JLabel lblUkupanIznos;
	private JButton btnIzdateFakture;
	private PzPanel pnlButton;
	private PzPanel pnlFields;
	private PzPanel pnlIzdateFakture;
	private Double plKartice;
	private Double faktura;
	/**
	 * When true, closing the window writes the form into the report through confirmChanges.
	 * Archive, delete and correction setup clear it so a close does not write again.
	 */
	private boolean saveChanges = true;
	/**
	 * Running values for the two service fields, kept like gotovina. Their Enter handlers only
	 * recompute tfRoba and do not touch tfUkupno.
	 */
	private Double usluga;
	private Double uslugaPdvIznos;
	private PzToolBarIcon btnRacunBrisiSve;
	private PzButton btnPotvrdi;
	private PzButton btnOdustani;
	/**
	 * Set only on the automatic registration branch of shouldBeShown. It makes the number verifier
	 * and arhiviraj skip the manual save steps.
	 */
	private boolean automatskoRegistrovanje = false;
	/**
	 * Maps "productCode/rBroj" to the item quantity as it was when a correction started. It is
	 * filled only in correction mode. The stock updates compare the edited items against it to
	 * move only the differences.
	 */
	private HashMap<String, Double> mapaKolicina =null;
	/**
	 * Items removed from the table during a correction. They stay in the database until
	 * confirmChanges deletes them in the archive transaction.
	 */
	private final Vector<Artikalopstidokument> deleteLista = new Vector<Artikalopstidokument>();
	/**
	 * When true, closing the window deletes izvestaj. The OK command clears it after archiving.
	 */
	private boolean deleteAutoIzvestaj;
	/**
	 * Sum of archived fiscal receipts for the unit on the report date. getPrometNaDan fills it,
	 * and archiving compares tfUkupno against it.
	 */
	private double prometNaDan = 0.0;
	
	/**
	 * Opens the dialog in a new empty frame on the Swing event thread, using the constructor that
	 * sets no parametar.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogRegistrovanjeIzvestaja inst = new PzDialogRegistrovanjeIzvestaja(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogRegistrovanjeIzvestaja(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	/**
	 * parametar is stored before initGUI runs.
	 */
	public PzDialogRegistrovanjeIzvestaja(JFrame frame,String param) {
		super(frame);
		parametar=param;
		initGUI();
	}
	
	/**
	 * Builds the whole form on nested GridBagLayouts. Row and column arrays give fixed pixel
	 * sizes, and only cells with a non-zero weight stretch. Any exception is printed and the
	 * dialog is left partly built.
	 */
	private void initGUI() {
		try {
			setTitle("Registrovanje dnevnog fiskalnog izveštaja");
			plGlavni = new PzPanel();
			GridBagLayout PzPanelLayout = new GridBagLayout();
			getContentPane().add(plGlavni, BorderLayout.CENTER);
			// Only rows 7 and 13 and the last column carry weight, so they take all extra space.
			PzPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
			PzPanelLayout.rowHeights = new int[] {100, 63, 50, 50, 40, 42, 5, 7, 60, 65, 39, 71, 44, 7};
			PzPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
			PzPanelLayout.columnWidths = new int[] {19, 103, 94, 18, 45, 93, 99, 79, 101, 86, 181, 7};
			plGlavni.setLayout(PzPanelLayout);
			{
				plDatum = new PzPanel();
				GridBagLayout plDatumLayout = new GridBagLayout();
				plGlavni.add(plDatum, new GridBagConstraints(1, 1, 10, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				plDatumLayout.rowWeights = new double[] {0.0};
				plDatumLayout.rowHeights = new int[] {25};
				plDatumLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
				plDatumLayout.columnWidths = new int[] {58, 135, 104, 135, 145, 135};
				plDatum.setLayout(plDatumLayout);
				plDatum.setOpaque(false);
				{
					lbDatumIzvestaja = new JLabel();
					plDatum.add(lbDatumIzvestaja, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 8), 0, 0));
					lbDatumIzvestaja.setText("Datum izveštaja");
				}
				{
					dfDatumIzvestaja = new PzDateField();
					dfDatumIzvestaja.setDefaultDate(PzDateUtility.getCurrentDate());
					plDatum.add(dfDatumIzvestaja, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					lbBrojIzvestaja = new JLabel();
					plDatum.add(lbBrojIzvestaja, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 8), 0, 0));
					lbBrojIzvestaja.setText("Broj izveštaja");
				}
				{
					tfBrojIzvestaja = new PzTextField();
					plDatum.add(tfBrojIzvestaja, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 20), 0, 0));
					tfBrojIzvestaja.setMaxLength(8);
					// The verifier runs when focus leaves the number field, and returning false
					// keeps the focus there. An empty number is always rejected. A number used by
					// another report in this unit is rejected. For a new report, an accepted
					// number saves the report at once. For a stored report, a changed number is
					// written with update.
					tfBrojIzvestaja.setInputVerifier(new InputVerifier() {

						@Override
						public boolean verify(JComponent input) {
							try {
								PzField field=(PzField)input;
								if(tfBrojIzvestaja.getVal().equals("")){
									field.setState(PzFieldIndikator.STATE_INVALID);
									JOptionPane.showMessageDialog(getParent(), "Nije popunjen broj fiskalnog izveštaja!","Greška",JOptionPane.ERROR_MESSAGE);
									return false;
								}
								else if(automatskoRegistrovanje){
									// getIzvestaj(true) only checks whether any report in this
									// unit, archived or not, already has the typed number.
									if(getIzvestaj(true)){
										JOptionPane.showMessageDialog(getParent(), "Fiskalni izveštaj broj "+tfBrojIzvestaja.getVal()+" je već registrovan!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
										tfBrojIzvestaja.setText("");
										return false;
									}
									else{
										field.setState(PzFieldIndikator.STATE_VALID);
										return true;
									}
								}
								else if(!izmena){
									if(getIzvestaj(true)){
										JOptionPane.showMessageDialog(getParent(), "Fiskalni izveštaj broj "+tfBrojIzvestaja.getVal()+" je već registrovan!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
										tfBrojIzvestaja.setText("");
										return false;
									}
									else{
										field.setState(PzFieldIndikator.STATE_VALID);
										// A new report is saved as soon as a free number is
										// accepted, so it already exists in the database when
										// items are added or the window is closed. From then on
										// it is edited as a stored report.
										izvestaj.setDatum(dfDatumIzvestaja.getVal());
										izvestaj.setOznDokumenta(tfBrojIzvestaja.getVal());
										PzDokumentManager.getInstance().snimiDokument(izvestaj, false, null);
										izmena = true;
										return true;
									}
								}
								else if(izvestaj.getOznDokumenta().equals(tfBrojIzvestaja.getVal())){
										return true;
								}								
								else if(getIzvestaj(true)){
									JOptionPane.showMessageDialog(getParent(), "Fiskalni izveštaj broj "+tfBrojIzvestaja.getVal()+" je već registrovan!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
									// A number already taken is replaced with the stored number,
									// so the field never shows an unsaved change.
									tfBrojIzvestaja.setText(izvestaj.getOznDokumenta());
									return false;
								}
								else {
									izvestaj.setOznDokumenta(tfBrojIzvestaja.getVal());
									PzEntityManager.update(izvestaj);
									return true;
								}
							} catch (Exception e) {
								PzMysqlExceptionHandler.handle(SwingUtilities.getRoot(input),e);
								return false;
							}
						}

					});
				}
				{
					lbDatumReg = new JLabel();
					plDatum.add(lbDatumReg, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 8), 0, 0));
					lbDatumReg.setText("Datum registrovanja");
				}
				{
					dfDatumReg = new PzDateField();
					dfDatumReg.setDefaultDate(PzDateUtility.getCurrentDate());
					plDatum.add(dfDatumReg, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					indBrojIzvestaja = new PzFieldIndikator();
					// The indicator shares grid cell (3,0) with the number field and is anchored
					// east. The field's 20-pixel right inset leaves room for it.
					plDatum.add(indBrojIzvestaja, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				}
			}
			{
				plElementiIzvestaja = new PzPanel();
				GridBagLayout plElementiIzvestajaLayout = new GridBagLayout();
				plGlavni.add(plElementiIzvestaja, new GridBagConstraints(1, 2, 2, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				plElementiIzvestajaLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
				plElementiIzvestajaLayout.rowHeights = new int[] {10, 25, 25, 25, 25, 25, 16};
				plElementiIzvestajaLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
				plElementiIzvestajaLayout.columnWidths = new int[] {61, 74, 7};
				plElementiIzvestaja.setLayout(plElementiIzvestajaLayout);
				plElementiIzvestaja.setBorder(BorderFactory.createTitledBorder("Elementi izveštaja"));
				plElementiIzvestaja.setOpaque(false);
				{
					lbGotovina = new JLabel();
					plElementiIzvestaja.add(lbGotovina, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
					lbGotovina.setText("Gotovina");
				}
				{
					tfGotovina = new PzDoubleField();
					plElementiIzvestaja.add(tfGotovina, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 5), 0, 0));
					// Enter adds only the change since the last Enter, so retyping 150 over 100
					// adds 50 to tfUkupno instead of 150. It then recomputes tfRoba.
					tfGotovina.addKeyListener(new KeyAdapter() {
						@Override
						public void keyPressed(KeyEvent evt) {
							if(evt.getKeyCode()==KeyEvent.VK_ENTER) {
								double value=0.0;
									value=tfGotovina.getVal()-gotovina;
									gotovina=tfGotovina.getVal();
								tfUkupnoKeyPressed(value);
							}
						}
					});
					tfGotovina.setLimit(7, 2);
				}
				{
					lbCekovi = new JLabel();
					plElementiIzvestaja.add(lbCekovi, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
					lbCekovi.setText("Čekovi");
				}
				{
					tfCekovi = new PzDoubleField();
					plElementiIzvestaja.add(tfCekovi, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 5), 0, 0));
					tfCekovi.addKeyListener(new KeyAdapter() {
						@Override
						public void keyPressed(KeyEvent evt) {
							if(evt.getKeyCode()==KeyEvent.VK_ENTER) {
								double value=0.0;
									value=tfCekovi.getVal()-cekovi;
									cekovi=tfCekovi.getVal();
								tfUkupnoKeyPressed(value);
							}
						}
					});
					tfCekovi.setLimit(7, 2);
				}
				{
					lbPlKartice = new JLabel();
					plElementiIzvestaja.add(lbPlKartice, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
					lbPlKartice.setText("Pl.kartice");
				}
				{
					tfPlKartice = new PzDoubleField();
					plElementiIzvestaja.add(tfPlKartice, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 5), 0, 0));
					tfPlKartice.addKeyListener(new KeyAdapter() {
						@Override
						public void keyPressed(KeyEvent evt) {
							if(evt.getKeyCode()==KeyEvent.VK_ENTER) {
								double value=0.0;
									value=tfPlKartice.getVal()-plKartice;
									plKartice=tfPlKartice.getVal();
								tfUkupnoKeyPressed(value);
							}
						}
					});
					tfPlKartice.setLimit(7, 2);
				}
				{
					lbFakture = new JLabel();
					plElementiIzvestaja.add(lbFakture, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
					lbFakture.setText("Fakture");
				}
				{
					tfFakture = new PzDoubleField();
					plElementiIzvestaja.add(tfFakture, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 5), 0, 0));
					tfFakture.addKeyListener(new KeyAdapter() {
						@Override
						public void keyPressed(KeyEvent evt) {
							if(evt.getKeyCode()==KeyEvent.VK_ENTER) {
								double value=0.0;
									value=tfFakture.getVal()-faktura;
									faktura=tfFakture.getVal();
								tfUkupnoKeyPressed(value);
								// Invoices are the last payment element, so Enter moves focus on
								// to the tax table.
								tableTakse.requestFocus();
							}
						}
					});
					tfFakture.setLimit(7, 2);
				}
				{
					lbUkupno = new JLabel();
					plElementiIzvestaja.add(lbUkupno, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
					lbUkupno.setText("Ukupno");
				}
				{
					// tfUkupno is read-only. Only the Enter deltas and popuniPolja change it, so
					// it is the sum of the four payment elements.
					tfUkupno = new PzDoubleField();
					plElementiIzvestaja.add(tfUkupno, new GridBagConstraints(1, 5, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 5), 0, 0));
					tfUkupno.setForeground(new Color(0,0,0));
					tfUkupno.setBackground(new Color(224,224,224));
					tfUkupno.setEditable(false);
					tfUkupno.setFocusable(false);
				}
			}
			{
				plElementiPdv = new PzPanel();
				GridBagLayout plElementiPdvLayout = new GridBagLayout();
				plGlavni.add(plElementiPdv, new GridBagConstraints(4, 2, 5, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				plElementiPdvLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.0};
				plElementiPdvLayout.rowHeights = new int[] {7, 7, 7, 29};
				plElementiPdvLayout.columnWeights = new double[] {0.0, 0.0, 0.1, 0.1};
				plElementiPdvLayout.columnWidths = new int[] {158, 115, 7, 7};
				plElementiPdv.setLayout(plElementiPdvLayout);
				plElementiPdv.setBorder(BorderFactory.createTitledBorder("Elementi PDV-a"));
				plElementiPdv.setOpaque(false);
				{
					pnlTableTakse = new PzPanel();
					BorderLayout plTableLayout = new BorderLayout();
					pnlTableTakse.setLayout(plTableLayout);
					plElementiPdv.add(pnlTableTakse, new GridBagConstraints(0, 0, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					{
						scPaneTableTakse = new JScrollPane();
						pnlTableTakse.add(scPaneTableTakse, BorderLayout.CENTER);
						{
							// Tax rows are of class Taksaopstidokument. confirmChanges copies them
							// into the report, and the invoice button reloads them from the
							// automatic result.
							tableTakse=new PzTablePorez(Taksaopstidokument.class, PzDialogMaloprodajaPorezIznos.class, true);
							tableTakse.setTip("I");
							tableTakse.setId("TABLE_TAKSE");
							scPaneTableTakse.setViewportView(tableTakse);
							//TAB iz tabele taksi prebacuje fokus na polje usluga bez PDV-a
							tableTakse.addKeyListener(new KeyAdapter() {
								
								@Override
								public void keyPressed(KeyEvent evt) {
									if(evt.getKeyCode()==KeyEvent.VK_TAB)
										tfBezPdv.requestFocus();
									
								}
								
							});

						}
					}
				}
				{
					lbUkupnoElemPdc = new JLabel();
					plElementiPdv.add(lbUkupnoElemPdc, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(2, 0, 2, 10), 0, 0));
					lbUkupnoElemPdc.setText("Ukupno");
				}
				{
					// The table computes this total from its rows using the expression. Archiving
					// refuses to continue when it differs from tfUkupno.
					dfUkupnoElemPdv = tableTakse.createExpresionField("$2$+$3$");
					plElementiPdv.add(dfUkupnoElemPdv, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 2, 0), 0, 0));
					dfUkupnoElemPdv.setBackground(new Color(224,224,224));
					dfUkupnoElemPdv.setEditable(false);
					dfUkupnoElemPdv.setFocusable(false);
				}
			}
			{
				plRacun = new PzPanel();
				GridBagLayout plRacunLayout = new GridBagLayout();
				plGlavni.add(plRacun, new GridBagConstraints(4, 7, 7, 6, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				plRacunLayout.rowWeights = new double[] {0.0, 0.1, 0.0, 0.0};
				plRacunLayout.rowHeights = new int[] {98, 7, 80, 44};
				plRacunLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				plRacunLayout.columnWidths = new int[] {7, 7, 7, 7};
				plRacun.setLayout(plRacunLayout);
				plRacun.setBorder(BorderFactory.createTitledBorder("Roba sa maloprodajnog računa(ako je potrebno)"));
				// setEnabled on a Swing container does not disable its children, so the item
				// buttons stay active unless setTableDisabled runs.
				plRacun.setEnabled(false);
				plRacun.setOpaque(false);
				{
					plRacunToolbar = new JPanel();
					GridBagLayout plRacunToolbarLayout = new GridBagLayout();
					plRacunToolbar.setLayout(plRacunToolbarLayout);
					plRacun.add(plRacunToolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					plRacunToolbarLayout.rowWeights = new double[] {0.0, 0.1};
					plRacunToolbarLayout.rowHeights = new int[] {85, 7};
					plRacunToolbarLayout.columnWeights = new double[] {0.1};
					plRacunToolbarLayout.columnWidths = new int[] {7};
					plRacunToolbar.setOpaque(false);
					{
						Racuntoolbar = new JToolBar();
						plRacunToolbar.add(Racuntoolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						FlowLayout toolbarLayout = new FlowLayout();
						toolbarLayout.setAlignment(FlowLayout.LEFT);
						toolbarLayout.setHgap(10);
						Racuntoolbar.setLayout(toolbarLayout);
						Racuntoolbar.setOpaque(false);
						{
							btnRacunDodavanje = new PzToolBarIcon();
							Racuntoolbar.add(btnRacunDodavanje);
							btnRacunDodavanje.setText("Dodavanje|(INS)");
							btnRacunDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_add.png")));
							btnRacunDodavanje.setActionCommand("dodavanje");
							btnRacunDodavanje.addActionListener(this);
							btnRacunDodavanje.setShortcut("INSERT");
						}
						{
							btnIzmena = new PzToolBarIcon();
							Racuntoolbar.add(btnIzmena);
							btnIzmena.setText("Izmena|(F3)");
							btnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_edit.png")));
							btnIzmena.setActionCommand("izmena");
							btnIzmena.addActionListener(this);
							btnIzmena.setShortcut("F3");
						}
						{
							btnRacunBrisiSve = new PzToolBarIcon();
							Racuntoolbar.add(btnRacunBrisiSve);
							btnRacunBrisiSve.setText("Briši |(Alt+Delete)");
							btnRacunBrisiSve.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_delete.png")));
							btnRacunBrisiSve.setActionCommand("brisi");
							btnRacunBrisiSve.addActionListener(this);
							btnRacunBrisiSve.setShortcut("ALT+DELETE");
						}
					}
				}
				{
					pnlTableArtikli = new PzPanel();
					BorderLayout plRacunTableLayout = new BorderLayout();
					pnlTableArtikli.setLayout(plRacunTableLayout);
					plRacun.add(pnlTableArtikli, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlTableArtikli.setOpaque(false);
					{
						scPanelTableArtikli = new JScrollPane();
						pnlTableArtikli.add(scPanelTableArtikli, BorderLayout.CENTER);
						scPanelTableArtikli.setPreferredSize(new Dimension(678, 109));
						{
							tableArtikli = new PzTable();
							tableArtikli.setId("TABLE_ARTIKLI");
							scPanelTableArtikli.setViewportView(tableArtikli);
						}
					}
					{
						plRacunPolja = new JPanel();
						GridBagLayout plRacunPoljaLayout = new GridBagLayout();
						pnlTableArtikli.add(plRacunPolja, BorderLayout.SOUTH);
						plRacunPoljaLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
						plRacunPoljaLayout.rowHeights = new int[] {10, 25, 7};
						plRacunPoljaLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
						plRacunPoljaLayout.columnWidths = new int[] {114, 146, 112, 146, 7};
						plRacunPolja.setLayout(plRacunPoljaLayout);
						plRacunPolja.setOpaque(false);
						{
							lbRacunUkupno = new JLabel();
							plRacunPolja.add(lbRacunUkupno, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 5), 0, 0));
							lbRacunUkupno.setText("Ukupno");
						}
						{
							// The goods total comes from the goods table expression. popuniPolja
							// overwrites it with the stored goods value plus services.
							dfRacunUkupno = tableArtikli.createExpresionField("$4$");
							plRacunPolja.add(dfRacunUkupno, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							dfRacunUkupno.setEditable(false);
							dfRacunUkupno.setFocusable(false);
						}
						{
							lbRoba = new JLabel();
							plRacunPolja.add(lbRoba, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
							lbRoba.setText("Roba u pazaru");
						}
						{
							tfRoba = new PzDoubleField();
							plRacunPolja.add(tfRoba, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							// tfRoba is display-only; setRoba is what writes it.
							tfRoba.setEnabled(false);
							tfRoba.setFocusable(false);
						}
					}
				}
			}
			{
				plUsluge = new PzPanel();
				GridBagLayout plUslugeLayout = new GridBagLayout();
				plGlavni.add(plUsluge, new GridBagConstraints(1, 7, 2, 2, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				plUsluge.setBorder(BorderFactory.createTitledBorder("Sadržane usluge"));
				plUslugeLayout.rowWeights = new double[] {0.1, 0.0, 0.0, 0.1};
				plUslugeLayout.rowHeights = new int[] {7, 25, 25, 7};
				plUslugeLayout.columnWeights = new double[] {0.0, 0.1, 0.1, 0.1};
				plUslugeLayout.columnWidths = new int[] {75, 7, 7, 7};
				plUsluge.setLayout(plUslugeLayout);
				plUsluge.setOpaque(false);
				{
					lbBezPdv = new JLabel();
					plUsluge.add(lbBezPdv, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
					lbBezPdv.setText("Bez PDV-a");
				}
				{
					lbPdv = new JLabel();
					plUsluge.add(lbPdv, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
					lbPdv.setText("PDV u uslugama");
				}
				{
					tfBezPdv = new PzDoubleField();
					plUsluge.add(tfBezPdv, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					// Enter here updates the running service value and recomputes tfRoba. tfUkupno
					// is left unchanged, because services are part of the payment elements already
					// summed.
					tfBezPdv.addKeyListener(new KeyAdapter() {
						@Override
						public void keyPressed(KeyEvent evt) {
							if(evt.getKeyCode()==KeyEvent.VK_ENTER){
								double value=0.0;
										value = tfBezPdv.getVal()-usluga;
										usluga = tfBezPdv.getVal();
								tfPazarKeyPressed(value);	
							}
						}
					});
					tfBezPdv.setLimit(7, 2);
				}
				{
					tfPdv = new PzDoubleField();
					plUsluge.add(tfPdv, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					tfPdv.addKeyListener(new KeyAdapter() {
						@Override
						public void keyPressed(KeyEvent evt) {
							if(evt.getKeyCode()==KeyEvent.VK_ENTER){
								double value=0.0;
										value = tfPdv.getVal()-uslugaPdvIznos;
										uslugaPdvIznos = tfPdv.getVal();
								tfPazarKeyPressed(value);
							}
						}
					});
					tfPdv.setLimit(7, 2);
				}
			}
			{
				pnlIzdateFakture = new PzPanel();
				GridBagLayout pnlIzdateFaktureLayout = new GridBagLayout();
				plGlavni.add(pnlIzdateFakture, new GridBagConstraints(9, 2, 2, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				pnlIzdateFakture.setBorder(BorderFactory.createTitledBorder("Prema prodatoj robi"));
				pnlIzdateFaktureLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				pnlIzdateFaktureLayout.rowHeights = new int[] {33, 38, 56, 7};
				pnlIzdateFaktureLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				pnlIzdateFaktureLayout.columnWidths = new int[] {7, 7, 7, 7};
				pnlIzdateFakture.setLayout(pnlIzdateFaktureLayout);
				pnlIzdateFakture.setOpaque(false);
				{
					pnlFields = new PzPanel();
					GridBagLayout pnlFieldsLayout = new GridBagLayout();
					pnlIzdateFakture.add(pnlFields, new GridBagConstraints(0, 0, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlFieldsLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
					pnlFieldsLayout.rowHeights = new int[] {7, 26, 25, 25, 25, 20};
					pnlFieldsLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
					pnlFieldsLayout.columnWidths = new int[] {107, 56, 44, 31, 7};
					pnlFields.setLayout(pnlFieldsLayout);
					pnlFields.setOpaque(false);
					{
						btnIzdateFakture = new JButton();
						pnlFields.add(btnIzdateFakture, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 80, 0, 60), 0, 0));
						btnIzdateFakture.setText("Izdate fakture");
						btnIzdateFakture.setFont(new Font("Tahoma",1,12));
						// The unit, number, date and buyer-type flag (1 for natural persons, 0 for
						// legal) go into the session, and the automatic registration dialog opens.
						// If that dialog leaves an "izvestaj" parameter, it replaces this dialog's
						// report. Its total is shown in the field for its buyer type and its taxes
						// are loaded into the table.
						btnIzdateFakture.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								try {
									getSession().putParameter("radnajedinica", rj);
									getSession().putParameter("brIzvestaja", tfBrojIzvestaja.getVal());
									getSession().putParameter("datumIzvestaja", dfDatumIzvestaja.getVal());
									if (panelRbs.getSelectedValue().equals(FIZICKA_LICA)) {
										getSession().putParameter("fLice", 1);
									} else {
										getSession().putParameter("fLice", 0);
									}
									showDialog(AutomatskoRegistrovanjeIzvestaja.class);

									izvestaj=(FiskalniIzvestaj)getSession().getParameter("izvestaj");
									if(izvestaj!=null) {
										if (izvestaj.getFizickoLice() == 1) {
											dfFizicka.setVal(izvestaj.getUkupno());
										} else {
											dfPravna.setVal(izvestaj.getUkupno());
										}
										System.out.println("Izvestaj ima poraza"+izvestaj.getTaksaopstidokuments().size());
										tableTakse.setPorezi(izvestaj.getTaksaopstidokuments(), false);
									}
								} catch (Exception e1) {
									PzMysqlExceptionHandler.handle(PzDialogRegistrovanjeIzvestaja.this, e1);
								}
							}
						});
					}
					{
						lblUkupanIznos = new JLabel();
						pnlFields.add(lblUkupanIznos, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
						lblUkupanIznos.setName("lblUkupanIznos");
					}
					{
						lblFizicka = new JLabel();
						pnlFields.add(lblFizicka, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 5, 0, 0), 0, 0));
						lblFizicka.setName("lblFizicka");
					}
					{
						dfFizicka = new PzDoubleField();
						pnlFields.add(dfFizicka, new GridBagConstraints(2, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfFizicka.setBackground(new Color(224,224,224));
						dfFizicka.setFocusable(false);
						dfFizicka.setEditable(false);
					}
					{
						lblPravna = new JLabel();
						pnlFields.add(lblPravna, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
						lblPravna.setName("lblPravna");
					}
					{
						dfPravna = new PzDoubleField();
						pnlFields.add(dfPravna, new GridBagConstraints(2, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfPravna.setBackground(new Color(224,224,224));
						dfPravna.setFocusable(false);
						dfPravna.setEditable(false);
					}
					{
						// Legal persons are selected by default, so fLice is 0 unless the user
						// changes the choice.
						panelRbs = new PzRadioGroup<String>(new String[] {PRAVNA_LICA, FIZICKA_LICA});
						BoxLayout panelRBsLayout = new BoxLayout(panelRbs, javax.swing.BoxLayout.Y_AXIS);
						panelRbs.setLayout(panelRBsLayout);
						pnlFields.add(panelRbs, new GridBagConstraints(0, 2, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0));
						panelRbs.setBorder(BorderFactory.createTitledBorder("Izbor"));
						panelRbs.setSelectedValue(PRAVNA_LICA);
						panelRbs.setOpaque(false);
					}
				}
				{
					pnlButton = new PzPanel();
					GridBagLayout pnlButtonLayout = new GridBagLayout();
					pnlIzdateFakture.add(pnlButton, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlButtonLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
					pnlButtonLayout.rowHeights = new int[] {8, 15, 13, 7};
					pnlButtonLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
					pnlButtonLayout.columnWidths = new int[] {56, 82, 82, 7};
					pnlButton.setLayout(pnlButtonLayout);
					pnlButton.setOpaque(false);
					{
						btnOdustani = new PzButton();
						pnlButton.add(btnOdustani, new GridBagConstraints(2, 1, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 0), 0, 0));
						btnOdustani.setText("Odustani");
						btnOdustani.setBounds(195, 12, 133, 30);
						btnOdustani.setFont(new Font("Tahoma",1,12));
						btnOdustani.setActionCommand("odustani");
						btnOdustani.addActionListener(this);
					}
					{
						btnPotvrdi = new PzButton();
						pnlButton.add(btnPotvrdi, new GridBagConstraints(1, 1, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 2), 0, 0));
						btnPotvrdi.setText("OK");
						btnPotvrdi.setBounds(195, 12, 133, 30);
						btnPotvrdi.setFont(new Font("Tahoma",1,12));
						btnPotvrdi.setActionCommand("potvrdi");
						btnPotvrdi.addActionListener(this);
					}
				}
			}
			{
				toolbar = new JToolBar();
				plGlavni.add(toolbar, new GridBagConstraints(0, 0, 11, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbarLayout.setHgap(10);
				toolbar.setLayout(toolbarLayout);
				toolbar.setOpaque(false);
				{
					btnBrisiSve = new PzToolBarIcon();
					toolbar.add(btnBrisiSve);
					btnBrisiSve.setText("Brisanje dokumenta|(Ctrl+Q)");
					btnBrisiSve.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/note_delete.png")));
					btnBrisiSve.setActionCommand("brisiSve");
					btnBrisiSve.addActionListener(this);
					btnBrisiSve.setShortcut("CTRL+Q");
				}
				{
					btnBrisiIzvestaj = new PzToolBarIcon();
					toolbar.add(btnBrisiIzvestaj);
					btnBrisiIzvestaj.setText("Brisanje izveštaja|(Delete)");
					btnBrisiIzvestaj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/product_delete.png")));
					btnBrisiIzvestaj.setActionCommand("brisiIzvestaj");
					btnBrisiIzvestaj.addActionListener(this);
					btnBrisiIzvestaj.setShortcut("Delete");
					// Deleting an archived report is only possible in correction mode, where
					// shouldBeShown enables this button.
					btnBrisiIzvestaj.setEnabled(false);
				}
				{
					btnArhiviranje = new PzToolBarIcon();
					toolbar.add(btnArhiviranje);
					btnArhiviranje.setText("Arhiviranje|(Ctrl+W)");
					btnArhiviranje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/printer_preferences.png")));
					btnArhiviranje.setActionCommand("arhiviranje");
					btnArhiviranje.addActionListener(this);
					btnArhiviranje.setShortcut("CTRL+W");
				}
			}
			// Linking the indicator lets setState calls on the number field show valid or invalid
			// next to it.
			tfBrojIzvestaja.setStateIndikator(indBrojIzvestaja);
			pack();
			// The fixed size set after pack sets the final window size, and resizing is then
			// disabled.
			this.setSize(960, 736);
			this.setResizable(false);
			// Resource injection matches components by name. This is how the labels that only have
			// setName get their text.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Metod koji setuje vrednosti iznosa u poljima za prikazivanje ukupnog iznosa po tipu poreskog obveznika
	 */
	public void setUkupanIznos(Double fizickoLice, double pravnoLice) {
		dfFizicka.setVal(fizickoLice);
		dfPravna.setVal(pravnoLice);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!plGlavni.validateForm(true)) {
			return;
		}
		EntityManager em = PzEntityManager.getEm();
		try {
			getSession().putParameter("tabela", tableArtikli);
			getSession().putParameter("fiskalniIzvestaj", izvestaj);
			PzButton button = (PzButton) e.getSource();
			String actionCommand = button.getActionCommand();

			// After a yes answer, a correction first gives the stock back. Then every Dokument
			// whose original is the report's dokument is deleted, the flush sends that delete
			// before the report itself is removed, and the dialog closes before the commit.
			if (actionCommand.equals("brisiSve") || actionCommand.equals("brisiIzvestaj")) {
				int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Da li ste sigurni?!", "Brisanje", null, false);
				if (rez == JOptionPane.YES_OPTION) {
					em.getTransaction().begin();
					if(parametar.equalsIgnoreCase("ispravka"))updateStanjeBrisanjeIzvestaj(izvestaj, em);
					em.createQuery("DELETE FROM Dokument d WHERE d.original=:o").setParameter("o", izvestaj.getDokument()).executeUpdate();
					em.flush();
					em.remove(em.find(FiskalniIzvestaj.class, izvestaj.getIdDok()));
					saveChanges = false;
					dispose();
					if (em.getTransaction().isActive()) {
						em.getTransaction().commit();
					}
				}
			}

			else if (actionCommand.equals("arhiviranje")) {

				// Empty payment elements or an empty VAT total only produce a warning the user can
				// confirm. A mismatch between the two totals stops archiving.
				if (tfGotovina.getVal() == 0 && tfPlKartice.getVal() == 0 && tfCekovi.getVal() == 0 && tfFakture.getVal() == 0) {
					int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Nisu uneti elementi izveštaja! Da li je to OK?", "Informacija", null, false);
					if (rez != JOptionPane.YES_OPTION) {
						return;
					}
				}
				if (dfUkupnoElemPdv.getVal() == 0) {
					int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Nisu uneti elementi PDV-a! Da li je to OK?", "Informacija", null, false);
					if (rez != JOptionPane.YES_OPTION) {
						return;
					}
				}
				// The two totals are compared as BigDecimal values, so 100.0 and 100.00 count as
				// equal.
				if (tfUkupno.getBigDecimal().compareTo(dfUkupnoElemPdv.getBigDecimal()) != 0) {
					System.out.println(tfUkupno.getVal());
					System.out.println(dfUkupnoElemPdv.getVal());
					JOptionPane.showMessageDialog(getParent(), "Zbir elemenata izveštaja se ne slaže sa zbirom elemenata PDV-a!", "Greška", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// The goods check runs only when the goods table has rows. Both sides are rounded
				// to two decimals with HALF_UP, so 99.995 and 100.00 match.
				if (tableArtikli.getRowCount() != 0 && tfUkupno.getBigDecimal().setScale(2, RoundingMode.HALF_UP).compareTo(tfRoba.getBigDecimal().setScale(2, RoundingMode.HALF_UP)) != 0) {
					int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Zbir elemenata izveštaja se ne slaže sa zbirom robe! Da li je to OK?", "Informacija", null, false);
					if (rez != JOptionPane.YES_OPTION) {
						return;
					}
				}
				// The turnover is read again for the report date as it is now.
				prometNaDan = getPrometNaDan();
				// For example, a total of 100.004 and a turnover of 100.0 both round to 100.00, so
				// no question is asked. A difference only warns, and the user may continue.
				if (BigDecimal.valueOf(tfUkupno.getVal()).setScale(2, RoundingMode.HALF_UP).compareTo(BigDecimal.valueOf(prometNaDan).setScale(2, RoundingMode.HALF_UP)) != 0) {
					int rez = PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(null), "Ukupan iznos se ne slaže sa prometom na dan " + PzDateUtility.formatDate(dfDatumIzvestaja.getVal()) + "! Da li želite da nastavite?", "Informacija", null, false);
					if (rez != JOptionPane.YES_OPTION) {
						return;
					}
				}

				em.getTransaction().begin();

				// A correction recomputes the goods value, saves the form, moves stock by the item
				// differences, rewrites or creates the four payment documents and drops the report
				// from the cache, all in one transaction. A new report goes through arhiviraj.
				if (parametar.equals("ispravka")) {
					izvestaj.izracunajVrednostRobe();
					confirmChanges(izmena, em);
					updateStanjeArhiviranjeIzvestaj(izvestaj, em);
					saveChanges = false;
					updateKepu(izvestaj, em);
					PzCacheUtility.removeReportFromCache(izvestaj);
				} else {				    
					arhiviraj(automatskoRegistrovanje, em);
					saveChanges = false;
				}			
				if (em.getTransaction().isActive()) {
					em.getTransaction().commit();
				}
				// The printed report is shown after the commit, so it reflects the archived data.
				PzReportManager.createAndShowReport(this,izvestaj);
				dispose();
			} else if (actionCommand.equals("dodavanje")) {
				// Items can only be added once the report has a number; by then the number
				// verifier has saved the report.
				if (!tfBrojIzvestaja.getVal().equals("")) {
					getSession().putParameter("update", false);
					getSession().putParameter("parametar", parametar);
					showDialog(PreuzimanjeArtikala.class);
				} else {
					JOptionPane.showMessageDialog(getParent(), "Nije popunjen broj fiskalnog izveštaja!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
				}

			} else if (actionCommand.equals("izmena")) {
				// Editing needs a selected row. The "update" flag tells the item dialog to change
				// that row instead of adding one.
				if (tableArtikli.getSelectedRow() != -1) {
					getSession().putParameter("update", true);
					getSession().putParameter("parametar", parametar);
					showDialog(PreuzimanjeArtikala.class);
				}
			} else if (actionCommand.equalsIgnoreCase("brisi")) {
				// In correction mode the item only leaves the table and is queued in deleteLista
				// until archiving. Otherwise it is deleted from the database at once. In both
				// cases tfRoba is recomputed.
				em.getTransaction().begin();
				Artikalopstidokument art = (Artikalopstidokument) tableArtikli.getSelectedEntity();
				if (parametar.equals("ispravka")) {
					deleteLista.add(art);
					tableArtikli.removeSelectedEntityGUI();
				} else {
					tableArtikli.removeSelectedEntity(true, em);
				}
				tfPazarKeyPressed(-(art.getCenaBezPoreza() * art.getKolicina()));
				em.getTransaction().commit();
				tableArtikli.commitRemove();			
				if (em.getTransaction().isActive()) {
					em.getTransaction().commit();
				}
			} else if (actionCommand.equals("odustani")) {
				// Cancelling deletes the report and its payment documents in this command's
				// transaction.
				em.getTransaction().begin();
				deleteIzvestaj(izvestaj, em);
				dispose();
				if (em.getTransaction().isActive()) {
					em.getTransaction().commit();
				}
			} else if (actionCommand.equals("potvrdi")) {
				// deleteAutoIzvestaj is cleared before archiving, so closing the window afterwards
				// does not delete the archived report.
				em.getTransaction().begin();
				deleteAutoIzvestaj = false;
				arhiviraj(automatskoRegistrovanje, em);
				em.getTransaction().commit();
				PzReportManager.createAndShowReport(this,izvestaj);
				dispose();
			}
		} catch (Exception e1) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e1);
		}finally{
			em.close();
		}
	}

	/**
	 * Sums amount minus storno amount of archived, non-storno fiscal receipts for this unit on the
	 * report date. GROUP BY date returns at most one row, so an empty result means 0.0. It uses
	 * its own EntityManager, closed in finally, so it works outside the caller's transaction. The
	 * date is bound as the string form of the field value.
	 */
	private double getPrometNaDan() {
		double rez=0.0;
		Query q = null;
		String upit = "select sum(CASE WHEN (d.tip = 'FISKALNI_RACUN' and d.storno = 0) THEN  d.iznos-d.stornoiznos ELSE 0 END) from dokument d "+
				"where d.arhiviran = 1 and d.storno = 0 and d.oznrj = ?1 and d.tip ='" +TipDokumentConfig.get().FISKALNI_RACUN+"' and "+"d.datum=?2 group by d.datum order by d.datum ";
		EntityManager emPromet = PzEntityManagerFactory.getInstance().createEm();
		try {
			q=emPromet.createNativeQuery(upit);
			q.setParameter(1, rj.getId().getOznRj());
			q.setParameter(2, dfDatumIzvestaja.getVal().toString());
			List<BigDecimal> data=(List<BigDecimal>)q.getResultList();
			if(data.size()!=0)rez=data.get(0).doubleValue();
		} finally {
			emPromet.close();
		}
		return rez;
	}

	/**
	 * Manual registration saves the form, recomputes the goods value and takes the items out of
	 * stock. It then archives with a customizer that adds the four payment documents. Automatic
	 * registration archives the report as the other dialog prepared it, without a customizer.
	 */
	private void arhiviraj(Boolean automatska, EntityManager em) throws Exception {
		if(!automatska){
			confirmChanges(izmena,em);
			izvestaj.izracunajVrednostRobe();
			PzProdajaUtil.updateStanjeArhiviranjeIzvestaj(izvestaj, em);
			System.out.println("Ima artikala: "+izvestaj.getArtikalopstidokuments().size());
			PzDokumentManager.getInstance().arhivirajDokument(izvestaj, true, createCustomizer(), em);			
		}else{
			PzDokumentManager.getInstance().arhivirajDokument(izvestaj, false, null, em);
		}
	}

	/** Ažurira stanje u magacinu pri ispravci izveštaja koji je već arhiviran.
	 * @param f - nove karakteristike izveštaja - artiklOpstiDokument
	 */
	private boolean updateStanjeArhiviranjeIzvestaj(FiskalniIzvestaj f, EntityManager em) throws Exception {

		Iterator<String> i = mapaKolicina.keySet().iterator();

		while (i.hasNext()) {
			String key = i.next();
			System.out.println("Kljuc je "+key);
			boolean izbrisan = true;

			for (Artikalopstidokument af : f.getArtikalopstidokuments()) {
				// A stock row is found for every item on each pass, keyed by product code, branch
				// and unit of the report's work unit.
				StanjePK spk = new StanjePK(af.getId().getSfrProizvod(), f.getRadnajedinica().getId().getOznOgranak(), f.getRadnajedinica().getId().getOznRj());
				Stanje s = em.find(Stanje.class, spk);

				if (key.equals(af.getId().getSfrProizvod() + "/" + af.getId().getrBroj())) {
					//slučaj kada je artikal i u staroj i u novoj verziji izveštaja

					izbrisan = false;		
					Double kolicina=getKolicinaFor(af);
					System.out.println("Sifra af je: "+af.getId().getSfrProizvod());
					System.out.println("Kolicina na af "+af.getKolicina());
					if(kolicina==af.getKolicina())continue;
					s.setKolicina(s.getKolicina()-(af.getKolicina()-kolicina));
					s.setDatZadIzlaza(f.getDatum());
					if(af.getKolicina()-kolicina>0)s.setKumIzlaza(s.getKumIzlaza()+(af.getKolicina()-kolicina));
					else s.setKumUlaza(s.getKumUlaza()+(kolicina-af.getKolicina()));	    			
					PzEntityManager.update(s, em);	    			
					break;
				}
			}
			// No item in the new list matched the key, so the item was removed from the report and
			// its old quantity goes back into stock as an input.
			if (izbrisan) {
				// The product code is the part of the key before the first slash, so this relies
				// on codes that contain no slash.
				String[] sifra=key.split("/");
				StanjePK spk = new StanjePK(sifra[0], f.getRadnajedinica().getId().getOznOgranak(), f.getRadnajedinica().getId().getOznRj());
				Stanje s = em.find(Stanje.class, spk);

				Double kolicina = mapaKolicina.get(key);
				s.setKolicina(s.getKolicina() + kolicina);
				s.setDatZadIzlaza(f.getDatum());
				s.setKumUlaza(s.getKumUlaza()+(kolicina));	    					
				PzEntityManager.update(s, em);
			}
		}

		for (Artikalopstidokument af : f.getArtikalopstidokuments()) {
			//slučaj kada u novom izveštaju postoji novi artikal
			if (getKolicinaFor(af) == null) {
				StanjePK spk = new StanjePK(af.getId().getSfrProizvod(), f.getRadnajedinica().getId().getOznOgranak(), f.getRadnajedinica().getId().getOznRj());
				Stanje s = em.find(Stanje.class, spk);

				s.setKolicina(s.getKolicina() - af.getKolicina());
				s.setDatZadIzlaza(f.getDatum());
				s.setKumIzlaza(s.getKumIzlaza()+(af.getKolicina()));	    					
			}
		}
		return true;
	}

	/**
	 * Gives back every quantity recorded when the correction started. For example, a map entry of
	 * 4 raises both stock and kumUlaza by 4.
	 */
	private boolean updateStanjeBrisanjeIzvestaj(FiskalniIzvestaj f, EntityManager em) throws Exception {

		Iterator<String> i = mapaKolicina.keySet().iterator();

		while (i.hasNext()) {
			String key = i.next();
			String[] sifra=key.split("/");
			StanjePK spk = new StanjePK(sifra[0], f.getRadnajedinica().getId().getOznOgranak(), f.getRadnajedinica().getId().getOznRj());
			Stanje s = em.find(Stanje.class, spk);

			Double kolicina = mapaKolicina.get(key);
			s.setKolicina(s.getKolicina() + kolicina);
			s.setDatZadIzlaza(f.getDatum());
			s.setKumUlaza(s.getKumUlaza()+(kolicina));	    					
			PzEntityManager.update(s, em);
		}
		return true;
	}


	/**
	 * Keys combine product code and rBroj, so the same product on two rows gets two entries. An
	 * identical key keeps the last quantity.
	 */
	private HashMap<String, Double> setMapaKolicina(FiskalniIzvestaj f) {
		HashMap<String,Double> rez = new HashMap<String,Double>();
		for (Artikalopstidokument a : f.getArtikalopstidokuments()) {
			rez.put(a.getId().getSfrProizvod()+"/"+a.getId().getrBroj(), a.getKolicina());
		}
		return rez;
	}

	/**
	 * Returns null for an item that was not on the report when mapaKolicina was built.
	 */
	public Double getKolicinaFor(Artikalopstidokument af) {
		return mapaKolicina.get(af.getId().getSfrProizvod()+"/"+af.getId().getrBroj());
	}

	/**
	 * Adds the Enter delta to the payment total, then refreshes the goods amount.
	 */
	private void tfUkupnoKeyPressed(Double value) {
		tfUkupno.setVal(tfUkupno.getVal()+value);
		setRoba();
	}

	/**
	 * Recomputes tfRoba from the current field values.
	 */
	public void tfPazarKeyPressed(Double value) {
		setRoba();
	}

	/**
	 * Builds an unsaved, unarchived report for the selected unit with empty item and tax lists. rj
	 * must already be set. The number verifier saves it the first time a free number is accepted.
	 */
	private void createIzvestaj() {
		izvestaj = new FiskalniIzvestaj();
		izvestaj.setArhiviran((short)0);
		izvestaj.setTip("FISKALNI_IZVESTAJ");
		izvestaj.setRadnajedinica(rj);
		izvestaj.setRjUlaz(rj.getPunNaziv());
		izvestaj.setDatum(dfDatumIzvestaja.getVal());
		izvestaj.setDatValute(dfDatumReg.getVal());
		izvestaj.setArtikalopstidokuments(new IndirectList());
		izvestaj.setTaksadokuments(new IndirectList());
	}

	/**
	 * With brIzv false, the first unarchived report of the unit is loaded into izvestaj. With
	 * brIzv true, the query only checks whether the typed number exists in the unit and izvestaj
	 * is left alone. Either way it returns whether anything was found and closes its own
	 * EntityManager.
	 */
	private boolean getIzvestaj(boolean brIzv) {
		Boolean res = false;
		EntityManager em = PzEntityManager.getEm();
		Query q = null;

		if (!brIzv) {
			q = em.createQuery("SELECT f FROM FiskalniIzvestaj f where f.arhiviran = 0 and f.radnajedinica=:rj");
			q.setParameter("rj", rj);
		} else {
			q = em.createQuery("SELECT f FROM FiskalniIzvestaj f where f.oznDokumenta=:broj and f.radnajedinica=:rj");
			q.setParameter("broj", tfBrojIzvestaja.getVal());
			q.setParameter("rj", rj);
		}
		Iterator i = q.getResultList().iterator();
		if (i.hasNext()) {
			if (!brIzv) {
				izvestaj = (FiskalniIzvestaj) i.next();
			}
			res = true;
		}
		em.close();
		return res;
	}

	/**
	 * Runs the save in a transaction of its own, for callers such as window closing that have
	 * none. A null izmena means setup never finished, so nothing is written.
	 */
	private void confirmChanges(Boolean izmena) {
		if(izmena==null)return;
		EntityManager em=PzEntityManager.getEm();
		try {
			em.getTransaction().begin();

			confirmChanges(izmena,em);

			em.getTransaction().commit();
		} catch (Exception e1) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e1);
		}
		finally {
			em.close();
		}		
	}

	/**
	 * Deletes the payment documents, then the report, in a transaction of its own; a failure is
	 * rolled back and reported.
	 */
	private void deleteIzvestaj(FiskalniIzvestaj f){
		EntityManager em = PzEntityManager.getEm();

		try {
			em.getTransaction().begin();
			brisiKepuDokumente(f, em);
			em.flush();
			em.remove(em.find(FiskalniIzvestaj.class, f.getIdDok()));
			em.getTransaction().commit();
		} catch (Exception e1) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e1);
		}
		finally {
			em.close();
		}		
	}

	/**
	 * Runs inside the caller's transaction. The payment documents are chosen by the dialog's
	 * izvestaj and the removed report by f.
	 */
	private void deleteIzvestaj(FiskalniIzvestaj f, EntityManager em) throws Exception {
		brisiKepuDokumente(izvestaj, em);
		em.flush();
		em.remove(em.find(FiskalniIzvestaj.class, f.getIdDok()));		
	}

	/**
	 * A new report without a number is skipped because it has nothing to save yet. Otherwise every
	 * form value is copied into the report. For a stored report the tax list is cleared and
	 * rebuilt from the table. Each tax is keyed by the report id and tariff group and marked as
	 * included.
	 */
	private void confirmChanges(Boolean izmena, EntityManager em) throws Exception {
		if (!izmena) {
			if (tfBrojIzvestaja.getVal().equals("")) {
				return;
			}
		} else {
			izvestaj.getDokument().update(izvestaj,true);
		}

		izvestaj.setDatum(dfDatumIzvestaja.getVal());
		izvestaj.setOznDokumenta(tfBrojIzvestaja.getVal());
		izvestaj.setDatValute(dfDatumReg.getVal());
		izvestaj.setGotovina(tfGotovina.getVal());
		izvestaj.setCekovi(tfCekovi.getVal());
		izvestaj.setPlatneKartice(tfPlKartice.getVal());
		izvestaj.setFakture(tfFakture.getVal());
		izvestaj.setUkupno(tfUkupno.getVal());
		izvestaj.setIznosSaPorezom(tfUkupno.getBigDecimal());
		izvestaj.setUslugePdvIznos(tfPdv.getVal());
		izvestaj.setUslugeBezPdv(tfBezPdv.getVal());
		IndirectList lista = new IndirectList();
		Taksaopstidokument taksa = null;

		if(!izmena){
			lista.addAll(tableTakse.getPorezi());
			for (int i = 0; i < lista.size(); i++) {
				taksa = (Taksaopstidokument) lista.elementAt(i);
				taksa.setId(izvestaj.getIdDok(), taksa.getTarifnagrupa().getOznTarGr());
				taksa.setOpstidokument(izvestaj);
				taksa.setTip(PzTaksaDokument.TIP_UKALKULISANI);
				izvestaj.getTaksaopstidokuments().add(taksa);
			}
		}
		else{
			lista.addAll(tableTakse.getPorezi());
			izvestaj.getTaksaopstidokuments().clear();
			for (int i = 0; i < lista.size(); i++) {
				taksa = (Taksaopstidokument) lista.elementAt(i);
				taksa.setId(izvestaj.getIdDok(), taksa.getTarifnagrupa().getOznTarGr());
				taksa.setOpstidokument(izvestaj);
				taksa.setTip(PzTaksaDokument.TIP_UKALKULISANI);
				izvestaj.getTaksaopstidokuments().add(taksa);
			}
			izvestaj.getDokument().update(izvestaj, false);
		}
		// In correction mode every item is written through the table, and the items queued in
		// deleteLista are removed by their composite key.
		if(parametar.equals("ispravka")) {
			for (Artikalopstidokument ad: izvestaj.getArtikalopstidokuments()) {						
				tableArtikli.updateSelectedEntity(ad,em);			
			}
			Iterator<Artikalopstidokument> i = deleteLista.iterator();
			while (i.hasNext()) {
				Artikalopstidokument ad = i.next();
				em.remove(em.find(Artikalopstidokument.class, new ArtikalopstidokumentPK(ad.getId().getIdDok(), ad.getId().getSfrProizvod(), ad.getId().getrBroj())));
			}
		}
		PzEntityManager.update(izvestaj,em);
	}

	/**
	 * Sets all six running values at once; a new report starts them at 0.0, so the first Enter
	 * adds the whole typed amount.
	 */
	private void setCurrentValue(Double value) {
		gotovina=value;
		cekovi=value;
		plKartice = value;
		faktura=value;
		usluga=value;
		uslugaPdvIznos=value;
	}
	/**
	 * Takes the running values from the fields after loading, so the next Enter adds only the
	 * change from the stored amounts.
	 */
	private void getCurrentValue() {
		gotovina=tfGotovina.getVal();
		cekovi=tfCekovi.getVal();
		plKartice = tfPlKartice.getVal();
		faktura=tfFakture.getVal();
		usluga=tfBezPdv.getVal();
		uslugaPdvIznos=tfPdv.getVal();
	}

	/**
	 * Fills the form from izvestaj. The goods total is the stored goods value plus both service
	 * fields, for example 1000 + 200 + 40 = 1240. The running values are synced afterwards, and
	 * the field indicators are refreshed.
	 */
	private void popuniPolja() {
		dfDatumIzvestaja.setVal(izvestaj.getDatum());
		dfDatumReg.setVal(izvestaj.getDatValute());
		tfBrojIzvestaja.setVal(izvestaj.getOznDokumenta());
		tfGotovina.setVal(izvestaj.getGotovina());
		tfCekovi.setVal(izvestaj.getCekovi());
		tfPlKartice.setVal(izvestaj.getPlatneKartice());
		tfFakture.setVal(izvestaj.getFakture());
		tfUkupno.setVal(izvestaj.getUkupno());
		tfBezPdv.setVal(izvestaj.getUslugeBezPdv());
		tfPdv.setVal(izvestaj.getUslugePdvIznos());
		dfRacunUkupno.setVal(izvestaj.getVrednostRobe().doubleValue()+tfBezPdv.getVal()+tfPdv.getVal());
		tableTakse.setPorezi(izvestaj.getTaksaopstidokuments(),false);
		getCurrentValue();

		plDatum.updateAllFieldsState();
	}

	/**
	 * Turns off the item add, edit and delete buttons; the goods table itself stays as it is.
	 */
	public void setTableDisabled() {
		btnRacunDodavanje.setEnabled(false);
		btnIzmena.setEnabled(false);
		btnRacunBrisiSve.setEnabled(false);
	}

	/**
	 * Locks every manual entry field, the tax table, archiving, document delete and the item
	 * buttons, as used on the automatic registration branch.
	 */
	public void disebledAllStandardFields() {
		lbGotovina.setEnabled(false);
		tfGotovina.setEnabled(false);
		lbCekovi.setEnabled(false);
		tfCekovi.setEnabled(false);
		lbPlKartice.setEnabled(false);
		tfPlKartice.setEnabled(false);
		lbFakture.setEnabled(false);
		tfFakture.setEnabled(false);
		lbUkupno.setEnabled(false);
		tfUkupno.setEnabled(false);
		lbUkupnoElemPdc.setEnabled(false);
		dfUkupnoElemPdv.setEnabled(false);

		//		Editabilni elementi izvestaja i PDV-a
		lbBezPdv.setEnabled(false);
		tfBezPdv.setEnabled(false);
		lbPdv.setEnabled(false);
		tfPdv.setEnabled(false);
		lbRoba.setEnabled(false);
		tfRoba.setEnabled(false);

		btnArhiviranje.setEnabled(false);
		btnBrisiSve.setEnabled(false);
		tableTakse.setEnabled(false);
		setTableDisabled();
	}

	/**
	 * Locks the automatic-invoice panel, including its OK and Cancel buttons, as the standard
	 * branch does.
	 */
	public void disabledPnlIzdateFakture() {
		lblUkupanIznos.setEnabled(false);
		lblFizicka.setEnabled(false);
		lblPravna.setEnabled(false);
		dfPravna.setEnabled(false);
		dfFizicka.setEnabled(false);
		btnIzdateFakture.setEnabled(false);
		btnPotvrdi.setEnabled(false);
		btnOdustani.setEnabled(false);
		panelRbs.setEnabled(false);
	}

	@Override
	public boolean shouldBeShown() {
		System.out.println("3");
		boolean res = false;
		Vector<ActionListener> izlaz = new Vector<ActionListener>();
		String standardno = new String("Standardno registrovanje");
		String automatski = new String("Automatsko registrovanje");
		String izborKartice="";
		izborKartice=standardno;
		plGlavni.setPaintGradient(true);
		plGlavni.setGradient(ProdajaGradientUtil.FISKALNI_MALOPRODAJNI_GRADIENT);
		getSession().putParameter("gradient", ProdajaGradientUtil.FISKALNI_MALOPRODAJNI_GRADIENT);
		if (izborKartice == null) {
			return false;
		}

		if (izborKartice.equals(standardno)) {
			rj = PzDialogRJ.getRJ(this, new Character[]{ 'E' });
			if (rj == null) {
				saveChanges = false;
				return false;
			}
			setTitle("Registrovanje dnevnog fiskalnog izveštaja u radnoj jedinici "+rj.getPunNaziv());
			disabledPnlIzdateFakture();
			// Only units of type "EL" may edit the goods table.
			if (!rj.getTip().equals("EL")) {
				setTableDisabled();
			}
			if (parametar.equals("ispravka")) {
				izvestaj = IspravkaIzvestaja.getFiskalniIzvestaj(rj, this);
				if (izvestaj == null) {
					saveChanges = false;
					return res;
				}
				// A report already booked in financial accounting (proknjizen 1) cannot be
				// corrected, so the dialog closes.
				if(izvestaj.getDokument().getProknjizen()==1) {
					izvestaj=null;
					PzSwingUtility.showErrorMessage(this, "Dokument je proknjižen u finansijskom knjigovodstvu i zato je njegova izmena onemogućena");
					dispose();					
					return res;
				}
				btnBrisiIzvestaj.setEnabled(true);
				tfBrojIzvestaja.setEditable(false);
				tfBrojIzvestaja.setEnabled(false);
				izmena = true;
				// A correction is saved only by archiving, so closing the window must not write
				// partial changes.
				saveChanges = false;
				tfBrojIzvestaja.setState(PzFieldIndikator.STATE_VALID);
			} else {
				// A report left unarchived earlier in this unit is resumed with its stored values
				// and counts as stored.
				if (getIzvestaj(false)) {
					popuniPolja();
					tfBrojIzvestaja.setState(PzFieldIndikator.STATE_VALID);
					izmena = true;
				} else {
					createIzvestaj();
					izmena = false;
					setCurrentValue(0.0);
				}
			}
			tableArtikli.setData(izvestaj.getArtikalopstidokuments(), Artikalopstidokument.class);
			tableArtikli.calculateFields();
			if(parametar.equals("ispravka")) {
				popuniPolja();
				// The quantities are recorded after the table is loaded and before any edit, so
				// the stock updates can compare against them.
				mapaKolicina=setMapaKolicina(izvestaj);
			}
			res = true;
			
			// The first tax row is selected only after the current event finishes, once the table
			// is shown.
			SwingUtilities.invokeLater(new Runnable() {				
				@Override
				public void run() {
					tableTakse.setRowSelectionInterval(0, 0);					
				}
			});
			prometNaDan = getPrometNaDan();
		} 
		else {
			rj = PzDialogRJ.getRJ(this, new Character[]{ 'E' });
			if (rj != null) {
				disebledAllStandardFields();
				automatskoRegistrovanje = true;
				saveChanges = false;
				deleteAutoIzvestaj = true;
				res = true;
				prometNaDan = getPrometNaDan();
			}
		}

		return res;
	}

	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		System.out.println("Ulazi u thisWindowClosing");
		if (saveChanges) {
			confirmChanges(izmena);
		}

		if (deleteAutoIzvestaj && izvestaj != null) {
			deleteIzvestaj(izvestaj);
		}
		super.thisWindowClosing(evt);
	}

	/**
	 * Returns an instance made by the Boolean constructor, which builds no components.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogRegistrovanjeIzvestaja(Boolean.FALSE);
	}

	public PzDialogRegistrovanjeIzvestaja(Boolean initGUI) {}

	/**
	 * The KEPU sequence for the report itself is 0. After archiving, finalize adds one Dokument
	 * for each payment type (cash, cheques, cards, invoices), each linked to the report's dokument
	 * through original. The delete query and updateSingleDokument find them by that link.
	 */
	private PzDokumentCustomizer createCustomizer() {
		return new PzDefaultDokumentCustomizer() {

			@Override
			public int getRbrKepu(PzDokument dokument, EntityManager em)
			throws Exception {
				return 0;
			}

			@Override
			public void finalize(PzDokument dokumentK, EntityManager em) throws Exception {
				FiskalniIzvestaj fi = (FiskalniIzvestaj) dokumentK;

				Dokument g = createKepuDokument(fi, em, TipDokumentConfig.get().FISKALNI_IZVESTAJ + "_GOT", fi.getGotovina());
				em.persist(g);

				Dokument c = createKepuDokument(fi, em, TipDokumentConfig.get().FISKALNI_IZVESTAJ + "_CEK", fi.getCekovi());
				em.persist(c);


				Dokument pl = createKepuDokument(fi, em, TipDokumentConfig.get().FISKALNI_IZVESTAJ + "_PLK", fi.getPlatneKartice());
				em.persist(pl);


				Dokument f = createKepuDokument(fi, em, TipDokumentConfig.get().FISKALNI_IZVESTAJ + "_FAK", fi.getFakture());
				em.persist(f);
			}

		};
	}
	/**
	 * The new Dokument copies the header of the report's dokument, is marked archived and booked,
	 * and gets a new id. The unit's KEPU counter is raised by one and its new value is taken, so a
	 * counter at 41 gives this document 42.
	 */
	private Dokument createKepuDokument(FiskalniIzvestaj fi, EntityManager em, String tip, double iznos) throws Exception {
		Dokument d = new Dokument();
		d.setIdDok(PzIdGen.getNextId("DOKUMENT_ID", 1, em).getIdVal());
		d.setTip(tip);
		d.setOznDokumenta(fi.getOznDokumenta());
		d.setIznos(BDConverter.getIznos(iznos));

		d.setArhiviran((short) 1);
		d.setDatum(fi.getDokument().getDatum());
		d.setDatArh(fi.getDokument().getDatArh());

		d.setProknjizen((short) 1);

		d.setrBroj(fi.getDokument().getrBroj());
		d.setRbrDok(fi.getDokument().getRbrDok());

		d.setOpis(fi.getDokument().getOpis());
		d.setUserKraj(fi.getDokument().getUserKraj());
		d.setUserPoc(fi.getDokument().getUserPoc());
		d.setRadnajedinica(fi.getDokument().getRadnajedinica());
		d.setOriginal(fi.getDokument());

		d.setVrsta(fi.getDokument().getVrsta());
		d.setCvProdajna(fi.getDokument().getCvProdajna());

		d.setVrednostRobe(fi.getDokument().getVrednostRobe());
		d.setVrednostUsluga(fi.getDokument().getVrednostUsluga());

		Brojacrj rbrKepu = PzBrojacRj.getRbrKepu(d, em);
		rbrKepu.setRBroj(rbrKepu.getRBroj() + 1);
		d.setRbrKepu(rbrKepu.getRBroj());
		return d;
	}
	/**
	 * Brings the four payment documents in line with the corrected amounts, creating any that are
	 * missing.
	 */
	private void updateKepu(FiskalniIzvestaj fi, EntityManager em) throws Exception {
		updateSingleDokument(fi, TipDokumentConfig.get().FISKALNI_IZVESTAJ + "_GOT", fi.getGotovina(), em);
		updateSingleDokument(fi, TipDokumentConfig.get().FISKALNI_IZVESTAJ + "_CEK", fi.getCekovi(), em);
		updateSingleDokument(fi, TipDokumentConfig.get().FISKALNI_IZVESTAJ + "_FAK", fi.getFakture(), em);
		updateSingleDokument(fi, TipDokumentConfig.get().FISKALNI_IZVESTAJ + "_PLK", fi.getPlatneKartice(), em);
	}
	@SuppressWarnings("unchecked")
	private void removeSingleDokument(FiskalniIzvestaj fi, String tip, EntityManager em) throws IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException {
		List<Dokument> list = em.createQuery("SELECT d FROM Dokument d WHERE d.original=:o AND d.tip=:tip").setParameter("o", fi.getDokument()).setParameter("tip", tip).getResultList();
		if (list.size() > 0) {
			Dokument rem = list.get(0);
			Dokument greska = PzEntityUtil.createDokumentGreska(rem);
			greska.setIdDok(PzIdGen.getNextId("DOKUMENT_ID", 1, em).getIdVal());
			em.remove(rem);
			em.persist(greska);
		}
	}
	@SuppressWarnings("unchecked")
	private void updateSingleDokument(FiskalniIzvestaj fi, String tip, double iznos, EntityManager em) throws Exception {
		List<Dokument> list = em.createQuery("SELECT d FROM Dokument d WHERE d.original=:o AND d.tip=:tip").setParameter("o", fi.getDokument()).setParameter("tip", tip).getResultList();
		if (list.size() > 0) {
			Dokument d = list.get(0);
			d.setIznos(BDConverter.getIznos(iznos));
			d.setDatum(fi.getDatum());
		} else {
			Dokument d = createKepuDokument(fi, em, tip, iznos);
			em.persist(d);
		}
	}

	/**
	 * Deletes every Dokument whose original is the dokument of the dialog's current izvestaj.
	 */
	private void brisiKepuDokumente(FiskalniIzvestaj fi, EntityManager em) {
		em.createQuery("DELETE FROM Dokument d WHERE d.original=:o").setParameter("o", izvestaj.getDokument()).executeUpdate();
	}

	/**
	 * Goods in the takings are cash plus cheques plus cards minus both service fields; invoices do
	 * not count. For example, 500 + 100 + 200 − 150 − 30 = 620.
	 */
	private void setRoba() {
		tfRoba.setVal(tfGotovina.getVal()+tfCekovi.getVal()+tfPlKartice.getVal()-tfBezPdv.getVal()-tfPdv.getVal());
	}
}
