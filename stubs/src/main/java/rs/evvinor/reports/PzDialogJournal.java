package rs.evvinor.reports;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import rs.evvinor.swing.PzDialog;

/**
 * Stand-in for the host's journal viewer: shows the stored image of a fiscal receipt that the
 * opening dialog put into the session as "RECEIPT" (a BufferedImage), titled with its number
 * "PFR-BROJ".
 */
public class PzDialogJournal extends PzDialog
{
	private static final long serialVersionUID = 1L;

	public PzDialogJournal(PzDialog parent)
	{
		super(parent);
		BufferedImage slika = (BufferedImage) getSession().getParameter("RECEIPT");
		Object broj = getSession().getParameter("PFR-BROJ");
		setTitle("\u017durnal ra\u010duna" + (broj != null ? " " + broj : ""));
		JLabel prikaz = slika != null ? new JLabel(new ImageIcon(slika)) : new JLabel("Slika ra\u010duna nije dostupna", JLabel.CENTER);
		JScrollPane sp = new JScrollPane(prikaz);
		JButton zatvori = new JButton("Zatvori");
		zatvori.addActionListener(e -> dispose());
		JPanel dugmad = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		dugmad.add(zatvori);
		getContentPane().add(sp, BorderLayout.CENTER);
		getContentPane().add(dugmad, BorderLayout.SOUTH);
		int sirina = slika != null ? Math.min(slika.getWidth() + 40, 800) : 400;
		int visina = slika != null ? Math.min(slika.getHeight() + 90, 900) : 200;
		setPreferredSize(new Dimension(sirina, visina));
		pack();
		setLocationRelativeTo(parent);
	}
}
