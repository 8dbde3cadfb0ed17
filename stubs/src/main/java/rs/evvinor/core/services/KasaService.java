package rs.evvinor.core.services;

/**
 * Stand-in for the host's fiscal cash register service (KASA_SERVICE). run() takes DOKUMENT (the
 * document to fiscalize), EntityManager (the caller's open one; the receipt record joins its
 * transaction) and optionally DIALOG_PARENT. It issues a sale receipt, or a refund receipt for a
 * storno document, for the document's items and total: numbers it (PFR number LOKAL-oznRj-n from
 * the Id_gen counter FISKALNI_RACUN_ID), stores a Fiskalniracun row with the receipt text, writes
 * the receipt image to the fiscal journal folder of the day as pfrBroj.png and shows it. Returns
 * the PFR number.
 */

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzArtikalDokument;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.commons.PzIdGen;
import rs.evvinor.db.entity.Fiskalniracun;
import rs.evvinor.util.PzCacheUtility;

public class KasaService implements PzGenericService
{
	private static final int SIRINA = 40;

	@Override
	public Object run(Map<Object, Object> parametri) throws Exception
	{
		PzDokument dok = (PzDokument) parametri.get("DOKUMENT");
		EntityManager em = (EntityManager) parametri.get("EntityManager");
		Component parent = (Component) parametri.get("DIALOG_PARENT");
		if (dok == null || em == null)
		{
			throw new IllegalArgumentException("Kasa: nedostaje dokument ili EntityManager!");
		}

		boolean refundacija = dok.getStorno() == 1;
		LocalDateTime sada = LocalDateTime.now().withNano(0);
		String vreme = sada.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
		String oznRj = dok.getRadnajedinica() != null ? dok.getRadnajedinica().getId().getOznRj() : "0";
		String pfrBroj = "LOKAL-" + oznRj + "-" + PzIdGen.getNextId("FISKALNI_RACUN_ID", 1, em).getIdVal();

		List<String> redovi = new ArrayList<String>();
		BigDecimal ukupno = BigDecimal.ZERO;
		redovi.add(centriraj("============ FISKALNI RAČUN ============"));
		redovi.add(centriraj(refundacija ? "PROMET REFUNDACIJA" : "PROMET PRODAJA"));
		redovi.add("Dokument: " + dok.getTip() + " " + (dok.getOznDokumenta() == null ? "" : dok.getOznDokumenta()));
		if (dok.getKomitent() != null)
		{
			redovi.add("Kupac: " + dok.getKomitent().getSfrKomitent() + " " + dok.getKomitent().getNaziv());
		}
		redovi.add(ponovi('-'));
		for (PzArtikalDokument stavka : dok.getArtikalDocuments())
		{
			BigDecimal kolicina = BigDecimal.valueOf(stavka.getKolicina());
			BigDecimal cena = BigDecimal.valueOf(stavka.getCena()).setScale(2, RoundingMode.HALF_UP);
			BigDecimal vrednost = kolicina.multiply(cena).setScale(2, RoundingMode.HALF_UP);
			ukupno = ukupno.add(vrednost);
			redovi.add(skrati(stavka.getId().getSfrProizvod() + " " + stavka.getNaziv()));
			redovi.add(desno(kolicina.stripTrailingZeros().toPlainString() + " x " + cena.toPlainString() + " = " + vrednost.toPlainString()));
		}
		redovi.add(ponovi('-'));
		// The document's total is what is paid; a difference to the items (discounts) is shown.
		if (dok.getIznos() != null && dok.getIznos().abs().setScale(2, RoundingMode.HALF_UP).compareTo(ukupno.abs()) != 0)
		{
			BigDecimal iznos = dok.getIznos().abs().setScale(2, RoundingMode.HALF_UP);
			redovi.add(desno("Popust: " + iznos.subtract(ukupno).toPlainString()));
			ukupno = iznos;
		}
		if (refundacija)
		{
			ukupno = ukupno.abs().negate();
		}
		redovi.add(desno("UKUPNO: " + ukupno.toPlainString()));
		redovi.add(ponovi('='));
		redovi.add("PFR broj: " + pfrBroj);
		redovi.add("PFR vreme: " + sada.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss")));
		redovi.add(centriraj("======== KRAJ FISKALNOG RAČUNA ========"));

		Fiskalniracun racun = new Fiskalniracun();
		racun.setLpfrBroj(pfrBroj);
		racun.setLpfrVreme(vreme);
		racun.setIznos(ukupno);
		racun.setTip(refundacija ? "REFUNDACIJA" : "PRODAJA");
		racun.setIdDok(dok.getIdDok());
		racun.setTekst(String.join("\n", redovi));
		em.persist(racun);

		BufferedImage slika = nacrtaj(redovi);
		File dir = PzCacheUtility.getJournalDir(vreme.split("T")[0]);
		ImageIO.write(slika, "png", new File(dir, pfrBroj + ".png"));

		JOptionPane.showMessageDialog(parent, new JScrollPane(new JLabel(new ImageIcon(slika))), "Fiskalni račun " + pfrBroj,
				JOptionPane.PLAIN_MESSAGE);
		return pfrBroj;
	}

	private static BufferedImage nacrtaj(List<String> redovi)
	{
		Font font = new Font(Font.MONOSPACED, Font.PLAIN, 13);
		int visinaReda = 17;
		BufferedImage slika = new BufferedImage(SIRINA * 8 + 20, redovi.size() * visinaReda + 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = slika.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, slika.getWidth(), slika.getHeight());
		g.setColor(Color.BLACK);
		g.setFont(font);
		int y = 10 + visinaReda - 4;
		for (String red : redovi)
		{
			g.drawString(red, 10, y);
			y += visinaReda;
		}
		g.dispose();
		return slika;
	}

	private static String ponovi(char c)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < SIRINA; i++)
		{
			sb.append(c);
		}
		return sb.toString();
	}

	private static String skrati(String s)
	{
		return s.length() > SIRINA ? s.substring(0, SIRINA) : s;
	}

	private static String desno(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < SIRINA; i++)
		{
			sb.append(' ');
		}
		return sb.append(s).toString();
	}

	private static String centriraj(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < (SIRINA - s.length()) / 2; i++)
		{
			sb.append(' ');
		}
		return sb.append(s).toString();
	}
}
