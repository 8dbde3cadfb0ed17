package rs.evvinor.msg.device.cashregister;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rs.evvinor.core.PzApplication;
import rs.evvinor.msg.device.cashregister.data.Article;
import rs.evvinor.msg.device.cashregister.data.CashRegisterBill;
import rs.evvinor.msg.device.cashregister.data.CashRegisterControl;

/**
 * Stand-in for the host's handler of the fiscal cash register device. There is no device: the
 * default register is a journal file, kasa/journal.txt in the host data folder, to which every
 * bill and control command is appended (tab-separated lines BILL, PREBILL, ITEM, X, Z). Like the
 * device it checks what it is given, numbers the fiscal bills, and answers with a map: CODE
 * (SUCCESS or ERROR), MESSAGE, and INFOS, ';'-separated parts each starting with a letter code
 * (B bill number, T total, P paid, K change, N count of bills, E error).
 */
public class CashRegisterHandler
{
	public static final String SUCCESS = "SUCCESS";
	public static final String ERROR = "ERROR";

	private static File getJournal()
	{
		File dir = new File(PzApplication.getApplication().getDataFolder(), "kasa");
		dir.mkdirs();
		return new File(dir, "journal.txt");
	}

	private static List<String> procitaj(File journal) throws IOException
	{
		if (!journal.exists())
			return new ArrayList<String>();
		return Files.readAllLines(journal.toPath(), StandardCharsets.UTF_8);
	}

	private static void dopisi(File journal, List<String> redovi) throws IOException
	{
		try (Writer w = new OutputStreamWriter(new FileOutputStream(journal, true), StandardCharsets.UTF_8))
		{
			for (String r : redovi)
				w.write(r + "\n");
		}
	}

	private static String vreme()
	{
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	private static String cist(String s)
	{
		return s == null ? "" : s.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
	}

	private static HashMap<String, String> odgovor(String code, String poruka, String infos)
	{
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("CODE", code);
		m.put("MESSAGE", poruka);
		m.put("INFOS", infos);
		return m;
	}

	private static HashMap<String, String> greska(String poruka)
	{
		return odgovor(ERROR, poruka, "E" + poruka.replace(';', ','));
	}

	/** Prints the bill on the default register (a pre-bill is recorded without a fiscal number). */
	public static synchronized HashMap<String, String> sendToDefaultCashRegister(CashRegisterBill bill) throws Exception
	{
		if (bill == null)
			throw new IllegalArgumentException("Racun nije zadat");
		if (bill.getOperaterCode() == null || bill.getOperaterCode().isEmpty() || bill.getOperaterPassword() == null
				|| bill.getOperaterPassword().isEmpty())
			return greska("Operater nije prijavljen");
		if (bill.getArticles().isEmpty())
			return greska("Racun nema stavki");
		for (Article a : bill.getArticles())
		{
			if (a.getName() == null || a.getName().trim().isEmpty())
				return greska("Stavka " + a.getSifra() + " nema naziv");
			if (a.getQuantity() == null || a.getQuantity().signum() <= 0)
				return greska("Stavka " + a.getSifra() + " nema pozitivnu kolicinu");
			if (a.getPrice() == null || a.getPrice().signum() < 0)
				return greska("Stavka " + a.getSifra() + " ima negativnu cenu");
		}
		BigDecimal ukupno = bill.getTotal();
		BigDecimal placeno = bill.getPaidAmountCash() == null ? ukupno : bill.getPaidAmountCash().setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal kusur = placeno.subtract(ukupno).max(BigDecimal.ZERO);

		File journal = getJournal();
		List<String> postojeci = procitaj(journal);
		int broj = 0;
		for (String r : postojeci)
			if (r.startsWith("BILL\t"))
				broj++;
		List<String> redovi = new ArrayList<String>();
		String vrsta = bill.isPreBill() ? "PREBILL" : "BILL";
		String brojRacuna = bill.isPreBill() ? "-" : String.valueOf(broj + 1);
		redovi.add(vrsta + "\t" + brojRacuna + "\t" + vreme() + "\t" + cist(bill.getOperaterCode()) + "\t"
				+ cist(bill.getCashRegisterCode()) + "\t" + ukupno.toPlainString() + "\t" + placeno.toPlainString());
		for (Article a : bill.getArticles())
		{
			redovi.add("ITEM\t" + cist(a.getSifra()) + "\t" + cist(a.getName()) + "\t" + a.getQuantity().toPlainString() + "\t"
					+ a.getPrice().toPlainString() + "\t" + a.getTaxRate() + "\t" + a.getAmount().toPlainString());
		}
		dopisi(journal, redovi);

		String infos = (bill.isPreBill() ? "" : "B" + brojRacuna + ";") + "T" + ukupno.toPlainString() + ";P" + placeno.toPlainString()
				+ ";K" + kusur.toPlainString();
		String poruka = bill.isPreBill() ? "Predracun je odstampan" : "Fiskalni racun " + brojRacuna + " je odstampan";
		return odgovor(SUCCESS, poruka, infos);
	}

	/**
	 * Runs a control command: "X" sums the fiscal bills since the last daily closing, "Z" does the
	 * same and closes the day; any other code is refused.
	 */
	public static synchronized HashMap<String, String> sendToDefaultCashRegister(CashRegisterControl control) throws Exception
	{
		if (control == null || control.getControlCode() == null)
			throw new IllegalArgumentException("Komanda nije zadata");
		String kod = control.getControlCode().trim().toUpperCase();
		if (!kod.equals("X") && !kod.equals("Z"))
			return greska("Nepoznata komanda " + control.getControlCode());

		File journal = getJournal();
		BigDecimal ukupno = BigDecimal.ZERO.setScale(2);
		int brojRacuna = 0;
		int brojZ = 0;
		for (String r : procitaj(journal))
		{
			String[] d = r.split("\t", -1);
			if (d[0].equals("Z"))
			{
				brojZ++;
				ukupno = BigDecimal.ZERO.setScale(2);
				brojRacuna = 0;
			} else if (d[0].equals("BILL") && d.length > 5)
			{
				ukupno = ukupno.add(new BigDecimal(d[5]));
				brojRacuna++;
			}
		}
		List<String> redovi = new ArrayList<String>();
		redovi.add(kod + "\t" + (kod.equals("Z") ? String.valueOf(brojZ + 1) : "-") + "\t" + vreme() + "\t" + ukupno.toPlainString() + "\t" + brojRacuna);
		dopisi(journal, redovi);
		String poruka = kod.equals("Z") ? "Dnevni izvestaj " + (brojZ + 1) + " je odstampan" : "Presek stanja je odstampan";
		return odgovor(SUCCESS, poruka, "T" + ukupno.toPlainString() + ";N" + brojRacuna);
	}
}
