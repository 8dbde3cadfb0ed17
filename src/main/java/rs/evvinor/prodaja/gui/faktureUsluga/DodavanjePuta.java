/*
 * Dialog for adding or editing one travel-cost row (PutniTrosak) of the service invoice selected
 * in the session's invoice table. The parent-aware constructor reads three session parameters: the
 * travel-cost table, an edit flag, and the invoice table, whose selected entity becomes fu. In
 * edit mode it loads the table's selected row into the fields. initGUI builds a header, six
 * labelled inputs in a two-column grid and a confirm button. On confirm the form is validated and,
 * when not editing, a new entity with a composite key is created; the field values are then copied
 * in, its value is computed, and the row is inserted into or updated in the table, with the dialog
 * closing only when that call reports success.
 */
package rs.evvinor.prodaja.gui.faktureUsluga;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import rs.evvinor.db.entity.Fakturausluga;
import rs.evvinor.db.entity.PutniTrosak;
import rs.evvinor.db.entity.PutniTrosakPK;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;

public class DodavanjePuta extends PzDialog {
	private static final long serialVersionUID = -4704780490611641750L;
	private final PzPanel contentPanel = new PzPanel();
	private PzPanelHeader header;
	private PzPanel pnlCenter;
	private JLabel lblDatum;
	private JLabel lblRelacija;
	private JLabel lblKmUOdlasku;
	private JLabel lblKmUPovratku;
	private JLabel lblCenaLitraGoriva;
	private JLabel lblPotronjaNa;
	private PzDateField datDatum;
	private PzTextField txtRelacija;
	private PzDoubleField dblOdlazak;
	private PzDoubleField dblPovratak;
	private PzDoubleField dblCenaLitra;
	private PzDoubleField dblPotrosnja;
	private PzTable table;
	/**
	 * Edit flag read from the session parameter "izmena_puta": true changes the table's selected
	 * row, false adds a new one. It is unboxed in the constructor and on confirm, so a missing
	 * parameter makes either place throw NullPointerException.
	 */
	private Boolean izmena;
	/**
	 * Row being edited or created; taken from the table's selection in edit mode, otherwise built
	 * fresh in okButtonactionPerformed.
	 */
	private PutniTrosak putniTrosak;
	/**
	 * Invoice selected in the "table_fakture" table; it holds the travel-cost list and supplies
	 * the document id for new keys.
	 */
	private Fakturausluga fu;

	/**
	 * Builds the layout without reading any session state, so table, izmena and fu stay null and
	 * the header gets no client line.
	 */
	public DodavanjePuta() {
		initGUI();
	}

	/**
	 * Uses the session's "gradient" parameter when it is set, otherwise
	 * PzGradient.DEFAULT_GRADIENT.
	 */
	private void paintPanel() {
		contentPanel.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null) {
			contentPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
		} else {
			contentPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}

	}

	/**
	 * Session values are read before initGUI because the header text depends on fu. initData runs
	 * after initGUI because it writes into the fields that initGUI creates.
	 */
	public DodavanjePuta(PzDialog parent) {
		super(parent);
		table = (PzTable) getSession().getParameter("table_put");
		izmena = (Boolean) getSession().getParameter("izmena_puta");
		fu = (Fakturausluga) ((PzTable) getSession().getParameter("table_fakture")).getSelectedEntity();
		initGUI();
		if (izmena) {
			putniTrosak = (PutniTrosak) table.getSelectedEntity();
			initData();
		}
	}

	/**
	 * Mirrors the copy done on confirm: the fuel-price field maps to litarGoriva, outbound km to
	 * kmTamo and return km to kmOvamo, so a row round-trips unchanged.
	 */
	private void initData() {
		datDatum.setVal(putniTrosak.getDatum());
		txtRelacija.setVal(putniTrosak.getRelacija());
		dblCenaLitra.setVal(putniTrosak.getLitarGoriva());
		dblOdlazak.setVal(putniTrosak.getKmTamo());
		dblPovratak.setVal(putniTrosak.getKmOvamo());
		dblPotrosnja.setVal(putniTrosak.getPotrosnjaNa100());
	}

	/**
	 * Initialize the contents of the dialog.
	 */
	private void initGUI() {
		setTitle("Dodavanje / izmena putnog troška");
		setBounds(100, 100, 466, 350);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));

		JPanel buttonPane = new JPanel();
		buttonPane.setOpaque(false);
		contentPanel.add(buttonPane, BorderLayout.SOUTH);
		buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));

		JButton okButton = new JButton("Potvrdi");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				okButtonactionPerformed(event);
			}
		});
		okButton.setIcon(new ImageIcon(DodavanjePuta.class.getResource("/rs/evvinor/prodaja/resource/img/check.png")));
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);

		header = new PzPanelHeader();
		header.setOpaque(false);
		// fu is null after the no-arg constructor, so the client line is skipped.
		if (fu != null) {
			header.setText("Za komitenta [" + fu.getKomitent().getSfrKomitent() + "] " + fu.getKomitent().getNaziv());
		}
		header.setTitle("Putni trošak");
		header.setIcon(new ImageIcon(DodavanjePuta.class.getResource("/rs/evvinor/prodaja/resource/img/putni_trosak.png")));
		contentPanel.add(header, BorderLayout.NORTH);
		pnlCenter = new PzPanel();
		pnlCenter.setBorder(new EmptyBorder(10, 10, 10, 10));
		pnlCenter.setOpaque(false);
		contentPanel.add(pnlCenter, BorderLayout.CENTER);
		// Column 0 holds the labels with weight 0, and column 1 holds the inputs and takes all
		// extra width with weight 1.0. The six rows have weight 0, and the trailing
		// Double.MIN_VALUE entries sit after the last used column and row.
		GridBagLayout gbl_pnlCenter = new GridBagLayout();
		gbl_pnlCenter.columnWidths = new int[]{0, 0, 0};
		gbl_pnlCenter.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0};
		gbl_pnlCenter.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_pnlCenter.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		pnlCenter.setLayout(gbl_pnlCenter);

		lblDatum = new JLabel("Datum:");
		GridBagConstraints gbc_lblDatum = new GridBagConstraints();
		gbc_lblDatum.anchor = GridBagConstraints.EAST;
		gbc_lblDatum.insets = new Insets(0, 0, 5, 5);
		gbc_lblDatum.gridx = 0;
		gbc_lblDatum.gridy = 0;
		pnlCenter.add(lblDatum, gbc_lblDatum);

		datDatum = new PzDateField();
		datDatum.setVerifyInput(true);
		datDatum.setColumns(8);
		GridBagConstraints gbc_datDatum = new GridBagConstraints();
		gbc_datDatum.anchor = GridBagConstraints.WEST;
		gbc_datDatum.insets = new Insets(0, 0, 5, 0);
		gbc_datDatum.gridx = 1;
		gbc_datDatum.gridy = 0;
		pnlCenter.add(datDatum, gbc_datDatum);

		lblRelacija = new JLabel("Relacija:");
		GridBagConstraints gbc_lblRelacija = new GridBagConstraints();
		gbc_lblRelacija.anchor = GridBagConstraints.EAST;
		gbc_lblRelacija.insets = new Insets(0, 0, 5, 5);
		gbc_lblRelacija.gridx = 0;
		gbc_lblRelacija.gridy = 1;
		pnlCenter.add(lblRelacija, gbc_lblRelacija);

		txtRelacija = new PzTextField();
		txtRelacija.setVerifyInput(true);
		GridBagConstraints gbc_txtRelacija = new GridBagConstraints();
		gbc_txtRelacija.insets = new Insets(0, 0, 5, 0);
		gbc_txtRelacija.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtRelacija.gridx = 1;
		gbc_txtRelacija.gridy = 1;
		pnlCenter.add(txtRelacija, gbc_txtRelacija);

		lblKmUOdlasku = new JLabel("Km u odlasku:");
		GridBagConstraints gbc_lblKmUOdlasku = new GridBagConstraints();
		gbc_lblKmUOdlasku.anchor = GridBagConstraints.EAST;
		gbc_lblKmUOdlasku.insets = new Insets(0, 0, 5, 5);
		gbc_lblKmUOdlasku.gridx = 0;
		gbc_lblKmUOdlasku.gridy = 2;
		pnlCenter.add(lblKmUOdlasku, gbc_lblKmUOdlasku);

		// Unlike the date, route, price and consumption fields, the two km fields do not call
		// setVerifyInput(true).
		dblOdlazak = new PzDoubleField();
		dblOdlazak.setColumns(8);
		GridBagConstraints gbc_dblOdlazak = new GridBagConstraints();
		gbc_dblOdlazak.anchor = GridBagConstraints.WEST;
		gbc_dblOdlazak.insets = new Insets(0, 0, 5, 0);
		gbc_dblOdlazak.gridx = 1;
		gbc_dblOdlazak.gridy = 2;
		pnlCenter.add(dblOdlazak, gbc_dblOdlazak);

		lblKmUPovratku = new JLabel("Km u povratku:");
		GridBagConstraints gbc_lblKmUPovratku = new GridBagConstraints();
		gbc_lblKmUPovratku.anchor = GridBagConstraints.EAST;
		gbc_lblKmUPovratku.insets = new Insets(0, 0, 5, 5);
		gbc_lblKmUPovratku.gridx = 0;
		gbc_lblKmUPovratku.gridy = 3;
		pnlCenter.add(lblKmUPovratku, gbc_lblKmUPovratku);

		dblPovratak = new PzDoubleField();
		dblPovratak.setColumns(8);
		GridBagConstraints gbc_dblPovratak = new GridBagConstraints();
		gbc_dblPovratak.anchor = GridBagConstraints.WEST;
		gbc_dblPovratak.insets = new Insets(0, 0, 5, 0);
		gbc_dblPovratak.gridx = 1;
		gbc_dblPovratak.gridy = 3;
		pnlCenter.add(dblPovratak, gbc_dblPovratak);

		lblCenaLitraGoriva = new JLabel("Cena litra goriva:");
		GridBagConstraints gbc_lblCenaLitraGoriva = new GridBagConstraints();
		gbc_lblCenaLitraGoriva.anchor = GridBagConstraints.EAST;
		gbc_lblCenaLitraGoriva.insets = new Insets(0, 0, 5, 5);
		gbc_lblCenaLitraGoriva.gridx = 0;
		gbc_lblCenaLitraGoriva.gridy = 4;
		pnlCenter.add(lblCenaLitraGoriva, gbc_lblCenaLitraGoriva);

		dblCenaLitra = new PzDoubleField();
		dblCenaLitra.setVerifyInput(true);
		dblCenaLitra.setColumns(8);
		GridBagConstraints gbc_dblCenaLitra = new GridBagConstraints();
		gbc_dblCenaLitra.anchor = GridBagConstraints.WEST;
		gbc_dblCenaLitra.insets = new Insets(0, 0, 5, 0);
		gbc_dblCenaLitra.gridx = 1;
		gbc_dblCenaLitra.gridy = 4;
		pnlCenter.add(dblCenaLitra, gbc_dblCenaLitra);

		lblPotronjaNa = new JLabel("Potrošnja na 100 km:");
		GridBagConstraints gbc_lblPotronjaNa = new GridBagConstraints();
		gbc_lblPotronjaNa.insets = new Insets(0, 0, 0, 5);
		gbc_lblPotronjaNa.anchor = GridBagConstraints.EAST;
		gbc_lblPotronjaNa.gridx = 0;
		gbc_lblPotronjaNa.gridy = 5;
		pnlCenter.add(lblPotronjaNa, gbc_lblPotronjaNa);

		dblPotrosnja = new PzDoubleField();
		dblPotrosnja.setVerifyInput(true);
		dblPotrosnja.setColumns(8);
		GridBagConstraints gbc_dblPotrosnja = new GridBagConstraints();
		gbc_dblPotrosnja.anchor = GridBagConstraints.WEST;
		gbc_dblPotrosnja.gridx = 1;
		gbc_dblPotrosnja.gridy = 5;
		pnlCenter.add(dblPotrosnja, gbc_dblPotrosnja);
		// Painting is set up last, after contentPanel has received all its children. The dialog
		// keeps the fixed 466x350 size given to setBounds.
		paintPanel();
		setResizable(false);
	}

	/**
	 * Empty override of the inherited handler; the confirm button calls okButtonactionPerformed
	 * through its own listener instead.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

	}

	protected void okButtonactionPerformed(ActionEvent event) {
		// When validation fails the method returns at once, leaving the dialog open and nothing
		// changed.
		if (!pnlCenter.validateForm(true)) {
			return;
		}
		if (!izmena) {
			// Creates the invoice's list on first use, so the index scan below sees an empty list
			// and starts at 0.
			if (fu.getPutnitrosaks() == null) {
				fu.setPutnitrosaks(new ArrayList<PutniTrosak>());
			}
			putniTrosak = new PutniTrosak();

			// Composite key made of the invoice's document id plus a per-invoice index.
			PutniTrosakPK id = new PutniTrosakPK();
			id.setIddok(fu.getIdDok());
			// The new index is one above the highest of fu's entries, so it stays free after a
			// deletion. For example, with entries 0 and 2 the new one gets idPutniTrosak 3.
			int sledeci = 0;
			for (PutniTrosak p : fu.getPutnitrosaks())
				sledeci = Math.max(sledeci, p.getId().getIdPutniTrosak() + 1);
			id.setIdPutniTrosak(sledeci);

			// Key and owner link are set only for new rows; an edited row keeps the ones it
			// already has.
			putniTrosak.setId(id);
			putniTrosak.setFakturausluga(fu);
		}

		// Both modes copy all six inputs into the entity, overwriting every earlier value of an
		// edited row.
		putniTrosak.setDatum(datDatum.getVal());
		putniTrosak.setKmOvamo(dblPovratak.getBigDecimal());
		putniTrosak.setKmTamo(dblOdlazak.getBigDecimal());
		putniTrosak.setRelacija(txtRelacija.getVal());
		putniTrosak.setLitarGoriva(dblCenaLitra.getBigDecimal());
		putniTrosak.setPotrosnjaNa100(dblPotrosnja.getBigDecimal());
		// Called only after every input has been copied in.
		putniTrosak.calculateVrednost();
		boolean success = false;
		// Both table calls get true as their second argument. If the call reports failure the
		// dialog stays open with the entered data, so the user can retry.
		if (izmena) {
			success = table.updateSelectedEntity(putniTrosak, true);
		} else {
			success = table.insert(putniTrosak, true);
		}
		if (success) {
			dispose();
		}

	}

}
