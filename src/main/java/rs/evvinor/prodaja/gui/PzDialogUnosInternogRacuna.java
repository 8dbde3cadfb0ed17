/*
 * Dialog for creating an internal invoice document or changing the date of an existing one, driven
 * by session parameters set by its caller. The "update" parameter picks the mode. onInsert or
 * onUpdate takes the target table from the "tabela" parameter and sets the confirm button's action
 * command. In edit mode, onUpdate also loads the selected document. shouldBeShown fixes the work
 * unit: in edit mode it takes it from that document; otherwise it asks the user, and cancelling
 * means the dialog is not shown. actionPerformed then inserts or updates through the table.
 */
package rs.evvinor.prodaja.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.util.PzDateUtility;

public class PzDialogUnosInternogRacuna extends PzDialogInsert {

	private PzDateField dfDatumIzrade;
	private JLabel lblDatumIzrade;
	private PzPanel pnlGlavni;
	private PzButton btnPotvrdi;
	private PzPanel pnlFields;
	private Radnajedinica rj;

	private PzPanelHeader header;

	/**
	 * Evaluated once, after the superclass constructor returns. In shouldBeShown it decides
	 * between reusing the edited document's unit and asking for one.
	 */
	private final boolean izmena = Boolean.parseBoolean(getSession().getParameter("update").toString());
	private Faktura f;
	private PzTable table;

	/**
	 * paintPanel runs after super(dialog). pnlGlavni is only assigned in initGUI, so initGUI must
	 * already have run or this would fail with a NullPointerException.
	 */
	public PzDialogUnosInternogRacuna(PzDialog dialog) {
		super(dialog);
		paintPanel();
	}

	/**
	 * Uses the gradient stored under the session's "gradient" key when one exists, so the dialog
	 * matches its caller; otherwise it uses the default.
	 */
	private void paintPanel() {
		pnlGlavni.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null) {
			pnlGlavni.setGradient((PzGradient) getSession().getParameter("gradient"));
		} else {
			pnlGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	@Override
	protected void initGUI() {
		try {

			pnlGlavni = new PzPanel();
			BorderLayout pnlGlavniLayout = new BorderLayout();
			pnlGlavni.setLayout(pnlGlavniLayout);
			getContentPane().add(pnlGlavni, BorderLayout.CENTER);

			header = new PzPanelHeader();
			pnlGlavni.add(header, BorderLayout.NORTH);
			header.setIcon(getHeaderIcon());
			header.setTitle(getHeaderTitle());
			header.setOpaque(false);

			pnlFields = new PzPanel();
			GridBagLayout plGlavniLayout = new GridBagLayout();
			pnlFields.setLayout(plGlavniLayout);
			pnlGlavni.add(pnlFields, BorderLayout.CENTER);
			// Two rows (25 px for the date, 40 px for the button) and four columns, with 20 px
			// gutters on both sides. Only the last column has weight, so any extra width goes to
			// the right edge.
			plGlavniLayout.rowWeights = new double[] { 0.0, 0.0 };
			plGlavniLayout.rowHeights = new int[] { 25, 40 };
			plGlavniLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
			plGlavniLayout.columnWidths = new int[] { 20, 110, 110, 20 };
			pnlFields.setOpaque(false);
			{
				lblDatumIzrade = new JLabel();
				pnlFields.add(
						lblDatumIzrade,
						new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
								new Insets(0, 10, 1, 0), 0, 0));
				lblDatumIzrade.setText("Datum izrade");
			}
			{
				dfDatumIzrade = new PzDateField();
				pnlFields.add(dfDatumIzrade, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
				dfDatumIzrade.setFont(new Font("Tahoma", 0, 14));
				// New documents default to today; in edit mode onUpdate overwrites this with the
				// stored date.
				dfDatumIzrade.setDefaultDate(PzDateUtility.getCurrentDate());

			}

			{
				btnPotvrdi = new PzButton();
				pnlFields.add(btnPotvrdi, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
				btnPotvrdi.setText("Potvrdi");
				btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/check.png")));
				// The dialog itself handles the click. The button's action command, set in
				// onInsert or onUpdate, decides which branch runs.
				btnPotvrdi.addActionListener(this);
			}

			pack();
			setResizable(false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings({ "unchecked", "static-access" })
	@Override
	public void actionPerformed(ActionEvent e) {
		// Nothing is saved unless every field in pnlFields passes validation.
		if (!pnlFields.validateForm(true))
			return;
		else {
			try {
				String actionCommand = ((PzButton) e.getSource()).getActionCommand();
				if (actionCommand.equals("insert")) {
					// This local f shadows the field, so the new invoice never replaces the
					// document held for editing. It gets the fixed type, the unit chosen in
					// shouldBeShown and the entered date.
					Faktura f = new Faktura();
					f.setTip("FAKTURA_INTERNI_RACUN");
					f.setRadnajedinica(rj);
					f.setDatum(dfDatumIzrade.getVal());
					table.insert(f, true);

				} else if (actionCommand.equals("update")) {
					// Only the date changes on the edited document; its unit and type stay as
					// loaded in onUpdate.
					this.f.setDatum(dfDatumIzrade.getVal());
					table.updateSelectedEntity(this.f, true);
					((PzDialogIzradaFaktureZaProdajuRobe) getParent()).initializeTable(false);
				}

				// Reached only when the save succeeded. On an exception the handler reports it and
				// the dialog stays open for another try.
				dispose();

			} catch (Exception ee) {
				PzMysqlExceptionHandler.handle(this, ee);
			}
		}
	}

	@Override
	protected void onInsert() {
		table = (PzTable) getSession().getParameter("tabela");
		btnPotvrdi.setActionCommand("insert");

	}

	@Override
	protected void onUpdate() {
		// The table must be in the session before the dialog opens; the selected row becomes the
		// document being edited.
		table = (PzTable) getSession().getParameter("tabela");
		btnPotvrdi.setActionCommand("update");
		f = (Faktura) table.getSelectedEntity();
		dfDatumIzrade.setVal(f.getDatum());
	}

	@Override
	protected void setHeaderOnInsert() {
		setHeaderTitle("Unos novog dokumenta");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/document_new.png")));
	}

	@Override
	protected void setHeaderOnUpdate() {
		setHeaderTitle("Izmena dokumenta");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/prodaja/resource/img/document_edit.png")));
	}

	/**
	 * Returning false keeps the dialog from opening. In edit mode this reads f, which only
	 * onUpdate assigns, so onUpdate must run first.
	 */
	@Override
	public boolean shouldBeShown() {

		boolean result = true;

		if (izmena) {
			rj = f.getRadnajedinica();
			setTitle("Izmena dokumenta iz [ " + rj.getId().getOznRj() + " ] " + rj.getNaziv());
		} else {

			// Only the three listed unit kinds can be chosen. A null result means the user picked
			// nothing, so the dialog is not shown.
			rj = PzDialogRJ.getRJ(this, new Character[] { "V".charAt(0), "E".charAt(0), "T".charAt(0) });

			if (rj != null)
				setTitle("Otvaranje novog dokumenta u " + rj.getOgranak().getNaziv() + "-" + rj.getNaziv());
			else
				result = false;
		}

		return result;
	}

	/**
	 * Entities picked in other dialogs are ignored here.
	 */
	@Override
	public void setEntity(PzEntity entity, Component source) {
	}

}
