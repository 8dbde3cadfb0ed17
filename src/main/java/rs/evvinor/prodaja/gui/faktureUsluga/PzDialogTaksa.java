/*
 * A dialog for editing the base (osnovica) and amount (iznos) of a tax document that the calling
 * form places in the session under "taksa", along with the largest allowed base under "osnovica"
 * and a tax table under "table". The constructor reads these values, builds the form, fills both
 * fields and sets the confirm button's action command. It sets "insert" when the stored base is
 * zero and "update" otherwise. On confirm, the rounded field values are written back into the same
 * tax object. When the parent is the storno dialog, that dialog's table and a new invoice total in
 * the session are updated; otherwise the tax table is refreshed.
 */
package rs.evvinor.prodaja.gui.faktureUsluga;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.prodaja.gui.PzDialogStornoFaktureZaUsluge;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.util.PzMathUtility;

public class PzDialogTaksa extends PzDialog {

	private static final long serialVersionUID = 1L;
	private PzPanelHeader header;
	private PzTaksaDokument taksa;
	private PzPanel panel;
	private PzButton btnOK;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzDoubleField iznos;
	private PzDoubleField osnovica;
	/**
	 * Tax table taken from the session; it is refreshed after a confirm outside the storno case.
	 */
	private PzTablePorez table;
	/**
	 * Row that was selected before the refresh, so the same row can be selected again afterwards.
	 */
	private int index;
	/**
	 * Upper bound that the base field's verifier checks against.
	 */
	private double maxOsnovica;
	private PzPanel mainPanel;

	// -------------------------------------KONSTRUKTORI---------------------------------------------

	/**
	 * Konstruktor koji kreira objekat tipa PzDialogTaksa
	 * 
	 * @param dialog
	 *            - roditeljska forma
	 */
	public PzDialogTaksa(PzDialog dialog) {
		super(dialog);
		taksa = (PzTaksaDokument) getSession().getParameter("taksa");
		// The value is parsed from its text form, so any session object whose toString is a number
		// works; a missing parameter throws here, before the form is built.
		maxOsnovica = Double.parseDouble(getSession().getParameter("osnovica").toString());
		table = (PzTablePorez) getSession().getParameter("table");
		// initGUI must run before the fields and header are used below; the title it sets is
		// replaced on the next line.
		initGUI();
		header.setTitle("Izmena takse");
		iznos.setVal(taksa.getIznos());
		osnovica.setVal(taksa.getOsnovica());
		// A zero base is taken to mean a tax not yet entered; for example a tax with osnovica 0
		// gets "insert", and one with 500 gets "update".
		if (osnovica.getVal() == 0) {
			btnOK.setActionCommand("insert");
		} else {
			btnOK.setActionCommand("update");
		}
	}

	/**
	 * Uses the gradient stored in the session if there is one, else the default gradient.
	 */
	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null) {
			mainPanel.setGradient((PzGradient) (getSession().getParameter("gradient")));
		} else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	protected void initGUI() {
		mainPanel = new PzPanel();
		mainPanel.setLayout(new BorderLayout());
		try {
			setContentPane(mainPanel);
			header = new PzPanelHeader();
			header.setOpaque(false);
			header.setTitle("Unos poreza");
			getContentPane().add(header, BorderLayout.NORTH);
			{
				panel = new PzPanel();
				panel.setOpaque(false);
				GridBagLayout jPanel1Layout = new GridBagLayout();
				// Three rows (base, amount, button); the last row and column carry the weight, so
				// they absorb any extra space.
				jPanel1Layout.rowWeights = new double[] {0.0, 0.0, 0.1};
				jPanel1Layout.rowHeights = new int[] {25, 25, 7};
				jPanel1Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				jPanel1Layout.columnWidths = new int[] {85, 95, 128, 7};
				panel.setLayout(jPanel1Layout);
				getContentPane().add(panel, BorderLayout.CENTER);
				panel.setPreferredSize(new java.awt.Dimension(359, 122));
				{
					btnOK = new PzButton();
					panel.add(btnOK, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					btnOK.setText("Potvrdi");
					btnOK.setPreferredSize(new java.awt.Dimension(130, 30));
					btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"rs/evvinor/prodaja/resource/img/check.png")));
					btnOK.addActionListener(this);
				}
				{
					jLabel2 = new JLabel();
					panel.add(jLabel2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
					jLabel2.setText("Iznos:");
				}
				{
					jLabel1 = new JLabel();
					panel.add(jLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
							GridBagConstraints.NONE, new Insets(0, 0, 1, 5), 0, 0));
					jLabel1.setText("Osnovica:");
				}
				{
					iznos = new PzDoubleField();
					panel.add(iznos, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					iznos.setPreferredSize(new java.awt.Dimension(108, 25));
					iznos.addFocusListener(new FocusAdapter() {
						public void focusGained(FocusEvent evt) {
							iznosFocusGained(evt);
						}
					});
					// While the amount is zero or negative, the verifier keeps focus in the field
					// and shows a message.
					iznos.setInputVerifier(new InputVerifier() {
						public boolean verify(JComponent comp) {
							if (iznos.getVal() <= 0) {
								JOptionPane.showMessageDialog(null, "Iznos mora biti veći od 0!", "Informacija",
										JOptionPane.INFORMATION_MESSAGE);
								return false;
							}
							return true;
						}
					});
				}
				{
					osnovica = new PzDoubleField();
					panel.add(osnovica, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
					osnovica.setPreferredSize(new java.awt.Dimension(108, 25));
					// The base must be above zero and no more than maxOsnovica; with maxOsnovica
					// 1000, entering 1200 is rejected and focus stays in the field.
					osnovica.setInputVerifier(new InputVerifier() {
						public boolean verify(JComponent comp) {
							if (osnovica.getVal() <= 0) {
								JOptionPane.showMessageDialog(null, "Osnovica mora biti veća od 0!", "Informacija",
										JOptionPane.INFORMATION_MESSAGE);
								return false;
							} else if (osnovica.getVal() > maxOsnovica) {
								JOptionPane.showMessageDialog(null, "Osnovica ne može biti veća od " + maxOsnovica
										+ "!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
								return false;
							}
							return true;
						}
					});
				}
			}
			// pack() computes a size, but setSize then fixes the dialog at 440x200.
			pack();
			setSize(440, 200);
			this.setResizable(false);
			paintPanel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logika za klik dugmeta
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			String actionCommand = ((PzButton) e.getSource()).getActionCommand();
			// The branch depends on the parent type, not on the action command, so in the storno
			// case insert and update behave the same.
			if (getParent() instanceof PzDialogStornoFaktureZaUsluge) {
				// ako se taksa nalazi u PzDialogStornoFaktureZaUsluge
				// dijalogu
				taksa.setOsnovica(PzMathUtility.roundToBigDecimal(osnovica.getVal()));
				taksa.setIznos(PzMathUtility.roundToBigDecimal(iznos.getVal()));

				// ubacujemo modifikovanu taksu u tabelu u dijalogu za storno
				PzTable tab = (PzTable) getSession().getParameter("tabela");
				// Pushes the edited tax object into the storno dialog's table, which is read from
				// the session under "tabela".
				tab.updateSelectedEntity(taksa, false);

				// The new total is base plus amount; for example, a base of 1000 and an amount of
				// 200 store 1200 under "noviIznosFakture".
				BigDecimal noviIznosFakture = new BigDecimal(0);
				noviIznosFakture = noviIznosFakture.add(taksa.getOsnovica()).add(taksa.getIznos());
				// ubacujemo novi iznos fakture u sesiju, koji kasnije
				// uzimamo u dijalogu za storno fakture
				getSession().putParameter("noviIznosFakture", noviIznosFakture);
			} else {
				// u suprotnom, ako se taksa nalazi u nekoj obicnoj fakturi
				if (actionCommand.equalsIgnoreCase("insert")) {
					taksa.setOsnovica(PzMathUtility.roundToBigDecimal(osnovica.getVal()));
					taksa.setIznos(PzMathUtility.roundToBigDecimal(iznos.getVal()));
					table.refreshData();
				} else {
					taksa.setOsnovica(PzMathUtility.roundToBigDecimal(osnovica.getVal()));
					taksa.setIznos(PzMathUtility.roundToBigDecimal(iznos.getVal()));
					// The index is read before refreshData so the row can be selected again; it is
					// -1 when nothing was selected, and then selection is skipped.
					index = table.getSelectedRow();
					table.refreshData();
					if (index >= 0) {
						table.setRowSelectionInterval(index, index);
					}
				}
			}
			// Reached only on success; if anything above throws, the handler reports the error and
			// the dialog stays open.
			dispose();
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}

	// ---------------------------------POMOĆNE METODE-----------------------------------------------

	/**
	 * @return new PzDialogTaksa(false)
	 */
	public static Object getGUIBuilderInstance() {
		// Uses the empty constructor, which reads no session values and builds no form.
		return new PzDialogTaksa(false);
	}

	/**
	 * Pomoćni konstruktor koji kreira objekat tipa PzDialogTaksa
	 * 
	 * @param initGUI
	 *            indikator za inicijalizaciju GUI-ja
	 */
	public PzDialogTaksa(Boolean initGUI) {
	}

	/**
	 * Metoda koja popunjava dijalog za unos taksa sa prethodno izračunatim vrednostima za osnovicu i iznos
	 * 
	 * @param evt
	 *            - focus event
	 */
	private void iznosFocusGained(FocusEvent evt) {
		// Fills the amount as base times rate divided by 100 each time the field gains focus,
		// overwriting what was typed; for example, a base of 1000 and a rate of 20 give 200.
		iznos.setVal(osnovica.getVal()
				* Double.valueOf(taksa.getTarifnagrupa().getStopa()) / 100);

	}

}
