package rs.evvinor.efaktura.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the host's tax-exemption dialog of the e-invoice service: the user picks (or
 * types) the code of the VAT-law provision under which an invoice without VAT is exempt, in the
 * form PDV-RS-article[-paragraph[-point]]. Cancelling gives null.
 */
public class PzDialogTaxExemption extends JDialog
{
	private static final long serialVersionUID = 1L;

	/** Form of an exemption code. */
	public static final String OBRAZAC = "PDV-RS-\\d+(-\\d+){0,3}";

	private static final String[] KODOVI = { "PDV-RS-11-1", "PDV-RS-11-2", "PDV-RS-12-4", "PDV-RS-24-1-1", "PDV-RS-24-1-2",
			"PDV-RS-24-1-3", "PDV-RS-24-1-4", "PDV-RS-24-1-5", "PDV-RS-24-1-16", "PDV-RS-25-1-1", "PDV-RS-25-1-2", "PDV-RS-25-2-1",
			"PDV-RS-25-2-2", "PDV-RS-25-2-3", "PDV-RS-26-1", "PDV-RS-33", "PDV-RS-35" };

	private final JComboBox<String> izbor = new JComboBox<String>(KODOVI);
	private String kod;

	private PzDialogTaxExemption(Window vlasnik)
	{
		super(vlasnik, "Osnov oslobo\u0111enja od PDV-a", Dialog.ModalityType.APPLICATION_MODAL);
		izbor.setEditable(true);
		JPanel centar = new JPanel(new BorderLayout(4, 4));
		centar.add(new JLabel("Šifra osnova (član-stav-tačka Zakona o PDV):"), BorderLayout.NORTH);
		centar.add(izbor, BorderLayout.CENTER);
		JButton uRedu = new JButton("U redu");
		uRedu.addActionListener(e -> potvrdi());
		JButton otkazi = new JButton("Otkaži");
		otkazi.addActionListener(e -> dispose());
		JPanel dugmad = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		dugmad.add(uRedu);
		dugmad.add(otkazi);
		getContentPane().add(centar, BorderLayout.CENTER);
		getContentPane().add(dugmad, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(uRedu);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(vlasnik);
	}

	private void potvrdi()
	{
		Object v = izbor.getEditor().getItem();
		String s = v == null ? "" : v.toString().trim().toUpperCase();
		if (!s.matches(OBRAZAC))
		{
			JOptionPane.showMessageDialog(this, "Šifra mora biti oblika PDV-RS-član-stav-tačka, npr. PDV-RS-24-1-2.", "Greška",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		kod = s;
		dispose();
	}

	/** Asks for the exemption code; null when cancelled. */
	public static String getTaxExemptionCode(Component parent)
	{
		Window vlasnik = parent == null ? null : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		PzDialogTaxExemption d = new PzDialogTaxExemption(vlasnik);
		d.setVisible(true);
		return d.kod;
	}
}
