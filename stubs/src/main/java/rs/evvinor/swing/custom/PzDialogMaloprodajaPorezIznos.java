/*
 * Reads the tax row and the table from the session once, when the dialog is built, and fills the
 * three fields from the row's base and tax. Leaving the total or the base field recomputes the
 * other two fields. Confirming first recomputes from whichever of those two fields has focus, then
 * writes the rounded base and tax back to the row and refreshes the table. Without a row,
 * shouldBeShown reports false.
 */
package rs.evvinor.swing.custom;

/**
 * Stand-in for the host's PzDialogMaloprodajaPorezIznos: edits one row of a PzTablePorez (found in
 * the session under "taksa", the table under "table"). As in retail, the amount with tax may be
 * entered and is split by the group's rate into base and tax (1200 at 20% gives 1000 + 200); the
 * base may also be entered, which gives the tax (1000 at 20% gives 200). "Potvrdi" stores both,
 * rounded to two decimals, in the row.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;

public class PzDialogMaloprodajaPorezIznos extends PzDialog
{
	private static final long serialVersionUID = 1L;

	private static final BigDecimal STO = new BigDecimal(100);

	private final PzTaksaDokument taksa;
	private final PzTablePorez tabela;
	private final BigDecimal stopa;
	private final PzDoubleField dfUkupno = new PzDoubleField();
	private final PzDoubleField dfOsnovica = new PzDoubleField();
	private final PzDoubleField dfPorez = new PzDoubleField();

	public PzDialogMaloprodajaPorezIznos(PzDialog parent)
	{
		super(parent);
		taksa = (PzTaksaDokument) getSession().getParameter(PzTablePorez.PARAM_TAKSA);
		tabela = (PzTablePorez) getSession().getParameter(PzTablePorez.PARAM_TABELA);
		stopa = taksa != null && taksa.getTarifnagrupa() != null ? BigDecimal.valueOf(taksa.getTarifnagrupa().getStopa()) : BigDecimal.ZERO;
		initGUI();
		if (taksa != null)
		{
			BigDecimal osnovica = taksa.getOsnovica() == null ? BigDecimal.ZERO : taksa.getOsnovica();
			BigDecimal porez = taksa.getIznos() == null ? BigDecimal.ZERO : taksa.getIznos();
			dfOsnovica.setVal(osnovica);
			dfPorez.setVal(porez);
			dfUkupno.setVal(osnovica.add(porez));
		}
	}

	@Override
	public boolean shouldBeShown()
	{
		return taksa != null;
	}

	private void initGUI()
	{
		setTitle("Porez" + (taksa != null && taksa.getTarifnagrupa() != null ? " - tarifna grupa " + taksa.getTarifnagrupa().getOznTarGr() + " (" + stopa.stripTrailingZeros().toPlainString() + "%)" : ""));
		PzPanel glavni = new PzPanel();
		glavni.setPaintGradient(true);
		glavni.setGradient(PzGradient.DEFAULT_GRADIENT);
		glavni.setLayout(new BorderLayout());
		setContentPane(glavni);

		JPanel polja = new JPanel(new GridBagLayout());
		polja.setOpaque(false);
		dodaj(polja, 0, "Iznos sa porezom:", dfUkupno);
		dodaj(polja, 1, "Osnovica:", dfOsnovica);
		dodaj(polja, 2, "Porez:", dfPorez);
		glavni.add(polja, BorderLayout.CENTER);

		dfUkupno.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				izUkupnog();
			}
		});
		dfOsnovica.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				izOsnovice();
			}
		});

		JPanel dugmad = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		dugmad.setOpaque(false);
		JButton btnPotvrdi = new JButton("Potvrdi");
		btnPotvrdi.setActionCommand("potvrdi");
		btnPotvrdi.addActionListener(this);
		JButton btnOdustani = new JButton("Odustani");
		btnOdustani.setActionCommand("odustani");
		btnOdustani.addActionListener(this);
		dugmad.add(btnPotvrdi);
		dugmad.add(btnOdustani);
		glavni.add(dugmad, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(btnPotvrdi);
		setFirstComponentInFocus(dfUkupno);
		pack();
		setResizable(false);
	}

	/** base = amount * 100 / (100 + rate), tax = amount - base */
	private void izUkupnog()
	{
		BigDecimal ukupno = zaokruzi(dfUkupno.getBigDecimal());
		BigDecimal osnovica = ukupno.multiply(STO).divide(STO.add(stopa), 2, RoundingMode.HALF_UP);
		dfOsnovica.setVal(osnovica);
		dfPorez.setVal(ukupno.subtract(osnovica));
	}

	/** tax = base * rate / 100 */
	private void izOsnovice()
	{
		BigDecimal osnovica = zaokruzi(dfOsnovica.getBigDecimal());
		BigDecimal porez = zaokruzi(osnovica.multiply(stopa).divide(STO));
		dfPorez.setVal(porez);
		dfUkupno.setVal(osnovica.add(porez));
	}

	private static void dodaj(JPanel panel, int red, String naziv, PzDoubleField polje)
	{
		polje.setColumns(12);
		panel.add(new JLabel(naziv), new GridBagConstraints(0, red, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 10, 4, 5), 0, 0));
		panel.add(polje, new GridBagConstraints(1, red, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 4, 10), 0, 0));
	}

	private static BigDecimal zaokruzi(BigDecimal b)
	{
		return b.setScale(2, RoundingMode.HALF_UP);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if ("potvrdi".equals(e.getActionCommand()))
		{
			// Enter confirms without leaving the field, so its value is worked out here.
			if (dfUkupno.isFocusOwner())
			{
				izUkupnog();
			}
			else if (dfOsnovica.isFocusOwner())
			{
				izOsnovice();
			}
			taksa.setOsnovica(zaokruzi(dfOsnovica.getBigDecimal()));
			taksa.setIznos(zaokruzi(dfPorez.getBigDecimal()));
			if (tabela != null)
			{
				tabela.refreshData();
			}
		}
		dispose();
	}
}
