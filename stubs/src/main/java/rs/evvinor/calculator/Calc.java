package rs.evvinor.calculator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.MathContext;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the host's calculator: a small pocket calculator dialog (digits, the four
 * operations worked left to right, percent, clear) over the window that asks for it.
 */
public class Calc extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	private final JTextField ekran = new JTextField("0");
	private BigDecimal akumulator;
	private String operacija;
	private boolean noviBroj = true;

	private Calc(Component parent)
	{
		super(prozor(parent), "Kalkulator", Dialog.ModalityType.MODELESS);
		ekran.setEditable(false);
		ekran.setHorizontalAlignment(JTextField.RIGHT);
		ekran.setFont(ekran.getFont().deriveFont(Font.BOLD, 18f));
		JPanel tasteri = new JPanel(new GridLayout(5, 4, 3, 3));
		String[] oznake = { "C", "%", "\u00b1", "/", "7", "8", "9", "*", "4", "5", "6", "-", "1", "2", "3", "+", "0", ".", "\u2190", "=" };
		for (String o : oznake)
		{
			JButton b = new JButton(o);
			b.setActionCommand(o);
			b.addActionListener(this);
			tasteri.add(b);
		}
		getContentPane().setLayout(new BorderLayout(3, 3));
		getContentPane().add(ekran, BorderLayout.NORTH);
		getContentPane().add(tasteri, BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(parent);
	}

	private static Window prozor(Component c)
	{
		if (c == null || c instanceof Window)
			return (Window) c;
		return SwingUtilities.getWindowAncestor(c);
	}

	/** Opens a calculator over the given component's window. */
	public static void showCalculator(Component parent)
	{
		new Calc(parent).setVisible(true);
	}

	private BigDecimal vrednost()
	{
		return new BigDecimal(ekran.getText());
	}

	private void prikazi(BigDecimal v)
	{
		ekran.setText(v.round(MathContext.DECIMAL64).stripTrailingZeros().toPlainString());
	}

	private BigDecimal izracunaj(BigDecimal a, String op, BigDecimal b)
	{
		if (op == null)
			return b;
		switch (op)
		{
			case "+":
				return a.add(b);
			case "-":
				return a.subtract(b);
			case "*":
				return a.multiply(b);
			default:
				if (b.signum() == 0)
					throw new ArithmeticException("Deljenje nulom");
				return a.divide(b, MathContext.DECIMAL64);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		String k = e.getActionCommand();
		try
		{
			if (k.length() == 1 && Character.isDigit(k.charAt(0)))
			{
				ekran.setText(noviBroj || ekran.getText().equals("0") ? k : ekran.getText() + k);
				noviBroj = false;
			} else if (k.equals("."))
			{
				if (noviBroj)
					ekran.setText("0.");
				else if (!ekran.getText().contains("."))
					ekran.setText(ekran.getText() + ".");
				noviBroj = false;
			} else if (k.equals("C"))
			{
				akumulator = null;
				operacija = null;
				ekran.setText("0");
				noviBroj = true;
			} else if (k.equals("\u2190"))
			{
				String t = ekran.getText();
				ekran.setText(noviBroj || t.length() <= 1 || (t.length() == 2 && t.startsWith("-")) ? "0" : t.substring(0, t.length() - 1));
			} else if (k.equals("\u00b1"))
			{
				prikazi(vrednost().negate());
			} else if (k.equals("%"))
			{
				// a op b% : b percent of a
				BigDecimal b = vrednost().divide(BigDecimal.valueOf(100));
				prikazi(akumulator == null ? b : akumulator.multiply(b));
				noviBroj = true;
			} else
			{
				BigDecimal v = vrednost();
				akumulator = noviBroj && operacija != null && !k.equals("=") ? akumulator : izracunaj(akumulator, operacija, v);
				prikazi(akumulator);
				operacija = k.equals("=") ? null : k;
				if (k.equals("="))
					akumulator = null;
				noviBroj = true;
			}
		} catch (ArithmeticException | NumberFormatException ex)
		{
			ekran.setText("Greška");
			akumulator = null;
			operacija = null;
			noviBroj = true;
		}
	}
}
