/*
 * Builds a dialog that creates or edits a service invoice record of type "DEFINICIJA" with exactly
 * one item: a customer, a net amount, a tax mode with an optional tax group, and a
 * foreign-currency flag. The parent-dialog constructor reads "izmena" and "table_fakture" from the
 * session and takes the table's selected record. It builds the form and, in edit mode, fills it
 * from that record. setEntity receives a picked customer or tax group and updates the derived
 * fields, and actionPerformed switches the tax controls when the tax-mode combo changes. On
 * confirm, okButtonactionPerformed validates and asks its questions, then writes the record and
 * its item in one transaction through the table, and commits the table change only after the
 * database commit.
 */
package rs.evvinor.prodaja.gui.faktureUsluga;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Sfutaksa;
import rs.evvinor.db.entity.Stavkafaktureusl;
import rs.evvinor.db.entity.StavkafaktureuslPK;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.prodaja.PzExtensionLoader;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogStopePoreza;
import rs.evvinor.swing.PzCheckbox;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class DodavanjeDefinicije extends PzDialog {
	
	private static final long serialVersionUID = 5383600479442179677L;
	private final PzPanel contentPanel = new PzPanel();
	
	/**
	 * Display texts of the two combos. updateGUI and okButtonactionPerformed compare selections
	 * against these constants, while actionPerformed compares against the same literals, so the
	 * texts must stay identical.
	 */
	private static final String SA_POREZOM = "Sa porezom";
	private static final String BEZ_POREZA = "Bez poreza";
	private static final String SA_PRAVOM_NA_DOBITAK = "Sa pravom na dobitak";
	private static final String BEZ_PRAVA_NA_DOBITAK = "Bez prava na dobitak";
	
	private PzPanelHeader header;
	private PzPanel pnlCenter;
	private PzCheckbox cbDevizniIznos;
	private JComboBox cbSaBezPoreza;
	private JComboBox cbSaBezPravaNaOdbitak;
	private JLabel lblifraKupca;
	private JLabel lblIznosBezPoreza;
	private JLabel lblTarifnaGrupa;
	private JLabel lblIznosSaPorezom;
	private PzTextField txtSfrKomitenta;
	private PzTextField txtNazivKomitenta;
	private PzDoubleField dblIznosBezPoreza;
	private PzTextField txtOznTarGr;
	private PzDoubleField dblProcenat;
	private PzDoubleField dblIznosSaPorezom;
	private JLabel lblPercent;
	/**
	 * True when the dialog edits the table's selected record. It is read from the session and
	 * unboxed by the if statements, so the parameter must be present.
	 */
	private Boolean izmena;
	private PzTable table;
	/**
	 * The selected table record. In add mode it is replaced on confirm by a new record.
	 */
	private Fakturausluga fu;
	
	/**
	 * The customer currently chosen, set by updateGUI or setEntity and written to the record on
	 * confirm.
	 */
	private Komitent komitent;
	/**
	 * The chosen tax group; its rate drives the gross amount and the tax row. It stays null until
	 * a group is looked up or loaded.
	 */
	private Tarifnagrupa tarGr;
	private PzFieldIndikator indKupac;
	private PzFieldIndikator indTarGr;
	/**
	 * The customer the edited record had when the dialog opened; it stays null in add mode. It
	 * lets confirm skip the duplicate-customer question when the customer is unchanged.
	 */
	private Komitent komitentStart;
	
	/**
	 * Create the dialog.
	 * @wbp.parser.constructor
	 */
	public DodavanjeDefinicije() {
		
		initGUI();
	}
	
	/**
	 * Session values are read before initGUI, and updateGUI runs after it, because updateGUI
	 * writes into the fields initGUI creates. The edit title replaces the default set in initGUI.
	 */
	public DodavanjeDefinicije(PzDialog parent) {
		super(parent);
		this.izmena = (Boolean) this.getSession().getParameter("izmena");
		this.table = (PzTable) this.getSession().getParameter("table_fakture");
		this.fu = (Fakturausluga) this.table.getSelectedEntity();
		
		initGUI();
		if(izmena) {
			updateGUI();
			setTitle("Izmena definicije");
		}
	}

	/**
	 * Copies the edited record into the form. Net and gross come from the record; the tax group
	 * comes from the "PDV" tax of the record's first item, and its rate from the Tarifnagrupa row
	 * found by that code.
	 */
	private void updateGUI() {
		txtSfrKomitenta.setVal(fu.getKomitent().getSfrKomitent());
		txtNazivKomitenta.setVal(fu.getKomitent().getNaziv());
		dblIznosBezPoreza.setVal(fu.getVrednostUsluga().doubleValue());
		dblIznosSaPorezom.setVal(fu.getIznos().doubleValue());
		// Only the sub-type "DEV" checks the box, matching confirm, which writes "DEV" or "DIN".
		cbDevizniIznos.setSelected("DEV".equals(fu.getPodTip()));
		komitent = fu.getKomitent();
		komitentStart = fu.getKomitent();
		
		// Selecting a combo item notifies the listener added in initGUI, so actionPerformed runs
		// and enables or disables and clears the tax controls for the chosen mode.
		if(fu.getSaPorezom() == 1) {
			cbSaBezPoreza.setSelectedItem(SA_POREZOM);
			
			txtOznTarGr.setVal(fu.getStavkafaktureusls().get(0)
					.getTaksa("PDV").getOznTarGr());
			try {
				tarGr = PzEntityManager.find(Tarifnagrupa.class,
						fu.getStavkafaktureusls().get(0)
						.getTaksa("PDV").getOznTarGr());
			} catch (Exception e) {
				PzMysqlExceptionHandler.handle(this, e);
			}
			dblProcenat.setVal((tarGr.getStopa()));
		} else {
			cbSaBezPoreza.setSelectedItem(BEZ_POREZA);
			// The deduction choice is read only for records without tax, as confirm writes it only
			// in that case.
			if(fu.getSaPravomNaOdbitak() == 1)
				cbSaBezPravaNaOdbitak.setSelectedItem(SA_PRAVOM_NA_DOBITAK);
			else
				cbSaBezPravaNaOdbitak.setSelectedItem(BEZ_PRAVA_NA_DOBITAK);
		}
		
		pnlCenter.updateAllFieldsState();
	}

	/**
	 * Init GUI
	 */
	private void initGUI() {
		// Lays out a header at the top, a field grid in the centre and the confirm button at the
		// bottom; the grid has rows for customer, amount, tax group, gross amount and the currency
		// checkbox.
		setTitle("Dodavanje definicije");
		setBounds(0, 0, 718, 353);
		getContentPane().setLayout(new BorderLayout());
		
		contentPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		
		JPanel buttonPane = new JPanel();
		buttonPane.setOpaque(false);
		contentPanel.add(buttonPane, BorderLayout.SOUTH);
		buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
		
		JButton okButton = new JButton("Potvrdi");
		// The confirm button only delegates to okButtonactionPerformed, which holds all save
		// logic.
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okButtonactionPerformed(e);
			}
		});
		okButton.setIcon(new ImageIcon(DodavanjeDefinicije.class.getResource("/rs/evvinor/prodaja/resource/img/check.png")));
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		
		
		header = new PzPanelHeader();
		header.setOpaque(false);
		header.setText("Unesite parametre definicije za generisanje fakture");
		header.setTitle("Definicija za grupno fakturisanje");
		header.setIcon(new ImageIcon(DodavanjeDefinicije.class.getResource("/rs/evvinor/prodaja/resource/img/grupno_fakturisanje.png")));
		contentPanel.add(header, BorderLayout.NORTH);
		
		pnlCenter = new PzPanel();
		GridBagLayout gbl_pnlCenter = new GridBagLayout();
		pnlCenter.setOpaque(false);
		pnlCenter.setBorder(new EmptyBorder(10, 10, 10, 10));
		contentPanel.add(pnlCenter, BorderLayout.CENTER);
		gbl_pnlCenter.columnWidths = new int[]{0, 101, 0, 125, 260, 0};
		gbl_pnlCenter.rowHeights = new int[]{0, 0, 0, 0, 0};
		gbl_pnlCenter.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_pnlCenter.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		pnlCenter.setLayout(gbl_pnlCenter);
		
		lblifraKupca = new JLabel("\u0160ifra kupca:");
		GridBagConstraints gbc_lblifraKupca = new GridBagConstraints();
		gbc_lblifraKupca.anchor = GridBagConstraints.EAST;
		gbc_lblifraKupca.insets = new Insets(0, 0, 5, 5);
		gbc_lblifraKupca.gridx = 0;
		gbc_lblifraKupca.gridy = 0;
		pnlCenter.add(lblifraKupca, gbc_lblifraKupca);
		
		txtSfrKomitenta = new PzTextField();
		// Makes the code field a lookup of Komitent through PzDialogKomintenti; its state is shown
		// by indKupac, linked near the end of initGUI.
		txtSfrKomitenta.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
		GridBagConstraints gbc_txtSfrKomitenta = new GridBagConstraints();
		gbc_txtSfrKomitenta.insets = new Insets(0, 0, 5, 5);
		gbc_txtSfrKomitenta.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtSfrKomitenta.gridx = 1;
		gbc_txtSfrKomitenta.gridy = 0;
		pnlCenter.add(txtSfrKomitenta, gbc_txtSfrKomitenta);
		
		indKupac = new PzFieldIndikator();
		GridBagConstraints gbc_indKupac = new GridBagConstraints();
		gbc_indKupac.insets = new Insets(0, 0, 5, 5);
		gbc_indKupac.anchor = GridBagConstraints.EAST;
		gbc_indKupac.gridx = 2;
		gbc_indKupac.gridy = 0;
		pnlCenter.add(indKupac, gbc_indKupac);
		
		txtNazivKomitenta = new PzTextField();
		txtNazivKomitenta.setFocusable(false);
		txtNazivKomitenta.setEditable(false);
		GridBagConstraints gbc_txtNazivKomitenta = new GridBagConstraints();
		gbc_txtNazivKomitenta.gridwidth = 2;
		gbc_txtNazivKomitenta.insets = new Insets(0, 0, 5, 0);
		gbc_txtNazivKomitenta.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtNazivKomitenta.gridx = 3;
		gbc_txtNazivKomitenta.gridy = 0;
		pnlCenter.add(txtNazivKomitenta, new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
		
		lblIznosBezPoreza = new JLabel("Iznos bez poreza:");
		GridBagConstraints gbc_lblIznosBezPoreza = new GridBagConstraints();
		gbc_lblIznosBezPoreza.anchor = GridBagConstraints.EAST;
		gbc_lblIznosBezPoreza.insets = new Insets(0, 0, 5, 5);
		gbc_lblIznosBezPoreza.gridx = 0;
		gbc_lblIznosBezPoreza.gridy = 1;
		pnlCenter.add(lblIznosBezPoreza, gbc_lblIznosBezPoreza);
		
		dblIznosBezPoreza = new PzDoubleField();
		dblIznosBezPoreza.setVerifyInput(true);
		GridBagConstraints gbc_dblIznosBezPoreza = new GridBagConstraints();
		gbc_dblIznosBezPoreza.insets = new Insets(0, 0, 5, 5);
		gbc_dblIznosBezPoreza.fill = GridBagConstraints.HORIZONTAL;
		gbc_dblIznosBezPoreza.gridx = 1;
		gbc_dblIznosBezPoreza.gridy = 1;
		pnlCenter.add(dblIznosBezPoreza, gbc_dblIznosBezPoreza);
		
		lblTarifnaGrupa = new JLabel("Tarifna grupa:");
		GridBagConstraints gbc_lblTarifnaGrupa = new GridBagConstraints();
		gbc_lblTarifnaGrupa.anchor = GridBagConstraints.EAST;
		gbc_lblTarifnaGrupa.insets = new Insets(0, 0, 5, 5);
		gbc_lblTarifnaGrupa.gridx = 0;
		gbc_lblTarifnaGrupa.gridy = 2;
		pnlCenter.add(lblTarifnaGrupa, gbc_lblTarifnaGrupa);
		
		txtOznTarGr = new PzTextField();
		// Tax group codes are typed in upper case, so the lookup sees the same form of the code.
		txtOznTarGr.setToUpperCase(true);
		txtOznTarGr.setFKField(Tarifnagrupa.class, PzDialogStopePoreza.class, true, null);
		GridBagConstraints gbc_txtOznTarGr = new GridBagConstraints();
		gbc_txtOznTarGr.insets = new Insets(0, 0, 5, 5);
		gbc_txtOznTarGr.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtOznTarGr.gridx = 1;
		gbc_txtOznTarGr.gridy = 2;
		pnlCenter.add(txtOznTarGr, gbc_txtOznTarGr);
		
		indTarGr = new PzFieldIndikator();
		GridBagConstraints gbc_indTarGr = new GridBagConstraints();
		gbc_indTarGr.insets = new Insets(0, 0, 5, 5);
		gbc_indTarGr.anchor = GridBagConstraints.EAST;
		gbc_indTarGr.gridx = 2;
		gbc_indTarGr.gridy = 2;
		pnlCenter.add(indTarGr, gbc_indTarGr);
		
		dblProcenat = new PzDoubleField();
		dblProcenat.setFocusable(false);
		dblProcenat.setEditable(false);
		GridBagConstraints gbc_dblProcenat = new GridBagConstraints();
		gbc_dblProcenat.fill = GridBagConstraints.HORIZONTAL;
		gbc_dblProcenat.insets = new Insets(0, 0, 5, 5);
		gbc_dblProcenat.gridx = 3;
		gbc_dblProcenat.gridy = 2;
		pnlCenter.add(dblProcenat, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
		
		lblPercent = new JLabel("%");
		GridBagConstraints gbc_lblPercent = new GridBagConstraints();
		gbc_lblPercent.anchor = GridBagConstraints.WEST;
		gbc_lblPercent.insets = new Insets(0, 0, 5, 0);
		gbc_lblPercent.gridx = 4;
		gbc_lblPercent.gridy = 2;
		pnlCenter.add(lblPercent, gbc_lblPercent);
		
		lblIznosSaPorezom = new JLabel("Iznos sa porezom:");
		GridBagConstraints gbc_lblIznosSaPorezom = new GridBagConstraints();
		gbc_lblIznosSaPorezom.anchor = GridBagConstraints.EAST;
		gbc_lblIznosSaPorezom.insets = new Insets(0, 0, 0, 5);
		gbc_lblIznosSaPorezom.gridx = 0;
		gbc_lblIznosSaPorezom.gridy = 3;
		pnlCenter.add(lblIznosSaPorezom, gbc_lblIznosSaPorezom);
		
		dblIznosSaPorezom = new PzDoubleField();
		dblIznosSaPorezom.setVerifyInput(true);
		GridBagConstraints gbc_dblIznosSaPorezom = new GridBagConstraints();
		gbc_dblIznosSaPorezom.insets = new Insets(0, 0, 0, 5);
		gbc_dblIznosSaPorezom.fill = GridBagConstraints.HORIZONTAL;
		gbc_dblIznosSaPorezom.gridx = 1;
		gbc_dblIznosSaPorezom.gridy = 3;
		pnlCenter.add(dblIznosSaPorezom, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
		
		cbDevizniIznos = new PzCheckbox();
		// The negative left inset pulls the checkbox left to line up with the fields above.
		pnlCenter.add(cbDevizniIznos, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, -4, 0, 5), 0, 0));
		// The name is the key under which the resource-map injection at the end of initGUI sets
		// the checkbox's properties.
		cbDevizniIznos.setName("cbDevizniIznos");
		cbDevizniIznos.setOpaque(false);
		
		cbSaBezPoreza = new PzComboBox();
		pnlCenter.add(cbSaBezPoreza, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
		cbSaBezPoreza.addItem(SA_POREZOM); //$NON-NLS-1$
		cbSaBezPoreza.addItem(BEZ_POREZA);
		cbSaBezPoreza.setActionCommand("sa_bez_poreza");
		// The default selection is set before the listener is added, so no event fires during
		// construction. For that reason the deduction combo is disabled explicitly below, to match
		// the default "Sa porezom".
		cbSaBezPoreza.setSelectedIndex(0);
		cbSaBezPoreza.addActionListener(this);
		
		cbSaBezPravaNaOdbitak = new PzComboBox();
		pnlCenter.add(cbSaBezPravaNaOdbitak, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
		cbSaBezPravaNaOdbitak.addItem(SA_PRAVOM_NA_DOBITAK); //$NON-NLS-1$
		cbSaBezPravaNaOdbitak.addItem(BEZ_PRAVA_NA_DOBITAK);
		cbSaBezPravaNaOdbitak.setActionCommand("sa_bez_prava_na_odbitak");
		cbSaBezPravaNaOdbitak.setSelectedIndex(0);
		cbSaBezPravaNaOdbitak.addActionListener(this);
		cbSaBezPravaNaOdbitak.setEnabled(false);
		
		txtSfrKomitenta.setStateIndikator(indKupac);
		txtOznTarGr.setStateIndikator(indTarGr);
		
		// setSize runs after pack, so the fixed size wins over the packed size.
		pack();
		
		setResizable(true);
		setRestorable(false);
		setSize(629, 315);
		
		// Injects resource properties into components of the content pane by their component
		// names.
		ResourceMap map = Application.getInstance().getContext().getResourceMap(getClass());
	    map.injectComponents(getContentPane());
	}
	
	/**
	 * Takes an entity picked for one of the lookup fields; other entity types are ignored. For a
	 * tax group it also recomputes gross = net × (1 + rate / 100); for example, net 1000 at rate
	 * 20 gives 1000 × 1.2 = 1200.
	 */
	public void setEntity(PzEntity en, Component comp) {
		if(en instanceof Komitent) {
			komitent = (Komitent) en;
			txtSfrKomitenta.setVal(komitent.getSfrKomitent());
			txtNazivKomitenta.setVal(komitent.getNaziv());
		} else if (en instanceof Tarifnagrupa) {
			tarGr = (Tarifnagrupa) en;
			txtOznTarGr.setVal(tarGr.getOznTarGr());
			dblProcenat.setVal(tarGr.getStopa());
			dblIznosSaPorezom.setVal(dblIznosBezPoreza.getVal()*(1+tarGr.getStopa()/100));
		}
	}
	
	/**
	 * Saves in a fixed order: form validation, duplicate-customer question, foreign-customer tax
	 * question, positive-amount check, gross recomputation, field copy, then the transactional
	 * write. Any refusal returns with the dialog still open.
	 */
	protected void okButtonactionPerformed(ActionEvent e) {
		if (!pnlCenter.validateForm(true)) {
			return;
		}
		
		// Asks only when another record in the table has the same customer code, and the record is
		// new or its customer changed. For example, editing a record of customer 100 without
		// changing the customer gives no question, even though that record itself matches.
		if(postojiKomitent() 
				&& (komitentStart == null || 
						!komitent.getSfrKomitent().equals(
								komitentStart.getSfrKomitent()))) {
			int rez = PzSwingUtility.daNeDijalog(pnlCenter,
					"Ve\u0107 postoji definicija za izabranog komitenta. Da li ste sigurni do \u017eelite da dodate jo\u0161 jednu?",
					"Pitanje", null, false);
			// Any answer other than 0 from the yes/no dialog cancels the save.
			if(rez != 0)
				return;
		}
		
		// A customer with domaciKomitent 0 combined with the tax mode needs explicit confirmation;
		// "No" or closing the question cancels.
		if(cbSaBezPoreza.getSelectedItem().equals(SA_POREZOM) 
				&& komitent.getDomaciKomitent() == 0) {
			int rez = JOptionPane.showConfirmDialog(
					SwingUtilities.getRoot(DodavanjeDefinicije.this), 
					"Inostrani komitent! Obra\u010dun PDV-a?", "", JOptionPane.YES_NO_OPTION);
			if(rez != JOptionPane.YES_OPTION)
				return;
		}
		// The amount must be positive also after the foreign-customer question.
		if(dblIznosBezPoreza.getVal() <= 0) {
			JOptionPane.showMessageDialog(this.getParent(), "Iznos bez poreza mora biti ve\u0107i od 0!", 
					"Informacija", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		// The gross amount is always recomputed from net, overriding what was typed. With rate 10,
		// net 500 gives 550; without tax, gross equals net.
		if(cbSaBezPoreza.getSelectedItem().equals(SA_POREZOM)) {
			dblIznosSaPorezom.setVal(dblIznosBezPoreza.getVal()*(1+tarGr.getStopa()/100));
		} else {
			dblIznosSaPorezom.setVal(dblIznosBezPoreza.getVal());
		}
		
		
		// In edit mode the existing table record is changed in place, so its identity in the table
		// is kept.
		if(!izmena) {
			fu = new Fakturausluga();
			fu.setTip("DEFINICIJA");
		}
		
		fu.setPodTip(cbDevizniIznos.isSelected() ? "DEV" : "DIN");
		fu.setKomitent(komitent);
		// Both user fields and the date are reset to the logged user and today on every save,
		// edits included.
		fu.setUserKraj(PzExtensionLoader.getLoggedUser());
		fu.setUserPoc(PzExtensionLoader.getLoggedUser());
		fu.setDatum(PzDateUtility.getCurrentDate());
		fu.setVrednostUsluga(dblIznosBezPoreza.getBigDecimal());
		fu.setIznos(dblIznosSaPorezom.getBigDecimal());
		
		if(cbSaBezPoreza.getSelectedItem().equals(SA_POREZOM))
			fu.setSaPorezom(1);
		else {
			fu.setSaPorezom(0);
			if(cbSaBezPravaNaOdbitak.getSelectedIndex() == 0)
				fu.setSaPravomNaOdbitak(1);
			else
				fu.setSaPravomNaOdbitak(0);
		}
		
		Stavkafaktureusl stavka = null;
		
		// Keeps the first existing item before the item list is replaced. Any further items are
		// dropped from the record's list.
		if(izmena) {
			stavka = fu.getStavkafaktureusls().size() > 0 ? 
					fu.getStavkafaktureusls().get(0) : null;
		}
		fu.setStavkafaktureusls(null);
		
		// One entity manager serves the whole save and is closed in the finally block on every
		// path.
		EntityManager em = PzEntityManager.getEm();
		try {
			fu.setStavkafaktureusls(new Vector<Stavkafaktureusl>());
			
			em.getTransaction().begin();
			
			if(izmena) {
				// Deletes the stored item and flushes, so the delete reaches the database before
				// the same item object, with its existing key, is attached again and saved through
				// updateSelectedEntity.
				em.remove(em.find(Stavkafaktureusl.class, stavka.getId()));
				em.flush();
				
				// If a tax row already exists, its group and rate are updated in place. Otherwise
				// a new one-entry tax list is built with the tax group; without tax the item keeps
				// no tax row.
				if(cbSaBezPoreza.getSelectedItem().equals(SA_POREZOM) 
						&& stavka.getSfutaksas().size() > 0) {
					
					stavka.getSfutaksas().get(0).getId().setOznTarGr(
							tarGr.getOznTarGr());
					stavka.getSfutaksas().get(0).setStopa(tarGr.getStopa());
				} else if (tarGr != null && cbSaBezPoreza.getSelectedItem().equals(SA_POREZOM)){
					stavka.setSfutaksas(new Vector<Sfutaksa>());
					Sfutaksa sft = new Sfutaksa(stavka, tarGr);
					stavka.getSfutaksas().add(sft);
					sft.setStavkafaktureusl(stavka);
				} else {
					stavka.setSfutaksas(new Vector<Sfutaksa>());
				}
			} else {
				stavka = new Stavkafaktureusl();
				stavka.setId(new StavkafaktureuslPK(0, 1));
				
				// A tax row is attached only when a group was chosen and the tax mode is selected;
				// otherwise the new item has no tax list set.
				if(tarGr != null && cbSaBezPoreza.getSelectedItem().equals(SA_POREZOM)) {
					stavka.setSfutaksas(new Vector<Sfutaksa>());
					Sfutaksa sft = new Sfutaksa(stavka, tarGr);
					stavka.getSfutaksas().add(sft);
					sft.setStavkafaktureusl(stavka);
				}
			}
			
			// Price equals net and quantity is 1, so the item total equals the net amount of the
			// record.
			stavka.setCena(dblIznosBezPoreza.getVal());
			stavka.setKolicina(1.0);
			stavka.setNaziv("");
			
			stavka.setFakturausluga(fu);
			// In edit mode the item is attached before the table update. In add mode the record is
			// inserted and flushed first, and the item is attached afterwards.
			if(izmena) {
				fu.getStavkafaktureusls().add(stavka);
				table.updateSelectedEntity(fu, em);
			} else {
				table.insert(fu, em);
				em.flush();
				fu.getStavkafaktureusls().add(stavka);
			}
			
			fu.adjust(); 
			
			// The table's pending change is committed only after the database commit succeeds, and
			// the dialog closes only then.
			em.getTransaction().commit();
			
			if(izmena)
				table.commitUpdate();
			else
				table.commitInsert();
			
			this.dispose();
		} catch (Exception ex) {
			// On any failure the open transaction is rolled back and the error is shown; the
			// dialog stays open, so the user can retry.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, ex);
			
			return;
		} finally {
			em.close();
		}
	}
	
	/**
	 * Scans every record in the table and stops at the first whose customer code equals the text
	 * in the code field, not the stored customer. An empty table gives false.
	 */
	private boolean postojiKomitent() {
		List list = table.getAllEntities();
		boolean found = false;
		Iterator iterator = list.iterator();
		while(iterator.hasNext() && !found) {
			Fakturausluga fakturausluga = (Fakturausluga) iterator.next();
			
			if(fakturausluga.getKomitent().getSfrKomitent().equals(
					txtSfrKomitenta.getText())) {
				found = true;
			}
		}
		
		return found;
	}
	
	/**
	 * Handles only the "sa_bez_poreza" command, case-insensitively; events from the deduction
	 * combo carry another command and do nothing here.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		if (actionCommand.equalsIgnoreCase("sa_bez_poreza")) {
			if (cbSaBezPoreza.getSelectedItem().equals("Sa porezom")) {
				lblTarifnaGrupa.setEnabled(true);
				lblIznosSaPorezom.setEnabled(true);
				txtOznTarGr.setEnabled(true);
				dblIznosSaPorezom.setEnabled(true);
				
				dblProcenat.setEnabled(true);
				
				indTarGr.setEnabled(true);
				cbSaBezPravaNaOdbitak.setEnabled(false);
				// Reapplies the lookup for the tax group field, this time with the message shown
				// when the typed group is not found.
				txtOznTarGr.setFKField(Tarifnagrupa.class, PzDialogStopePoreza.class, 
						true, "Uneta tarifna grupa nije na\u0111ena!");
			} else if (cbSaBezPoreza.getSelectedItem().equals("Bez poreza")) {
				// Without tax, the group, rate and gross are cleared and disabled, and the
				// deduction choice is enabled. tarGr itself is kept, so the tax-mode checks in
				// okButtonactionPerformed decide whether it is used.
				lblTarifnaGrupa.setEnabled(false);
				lblIznosSaPorezom.setEnabled(false);
				txtOznTarGr.setEnabled(false);
				txtOznTarGr.setVal("");
				dblIznosSaPorezom.setEnabled(false);
				dblIznosSaPorezom.setVal(0);
				dblProcenat.setVal(0);
				dblProcenat.setEnabled(false);
				
				indTarGr.setEnabled(false);
				cbSaBezPravaNaOdbitak.setEnabled(true);
				
			}
		}
	}

	
	
}
