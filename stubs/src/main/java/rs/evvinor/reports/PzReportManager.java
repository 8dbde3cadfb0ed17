package rs.evvinor.reports;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.reports.rf.FakturaRF;

/**
 * Stand-in for the host's report renderer, without compiled report designs: a report is the
 * text of its data (title, parameters, the header entities as "property: value" lines and each
 * list as a table). It is written to reports/TITLE.txt in the host data folder and shown in a
 * modal window, a tab per document. With GENERATE_ONLY set (or with no screen) the next report
 * is only written, and the flag goes back to false.
 */
public class PzReportManager
{
	/** When true, the next report is generated (written to its file) but not shown. */
	public static boolean GENERATE_ONLY = false;

	/** Gives the title of each document's report when several are shown together. */
	public interface ReportDescriptor
	{
		String getTitle(PzDokument d);
	}

	/** One generated report: its title, text and data. */
	private static class Izvestaj
	{
		String naslov;
		PzDataSource izvor;
		Map<String, Object> parametri;
		String tekst;
	}

	/** The report of one document or other entity (a fiscal receipt, a leveling, ...). */
	public static void createAndShowReport(Component parent, PzEntity entitet)
	{
		List<Izvestaj> l = new ArrayList<Izvestaj>();
		l.add(napravi(naslov(entitet), izvorZa(entitet), null));
		zavrsi(parent, l);
	}

	/** A report over the given data; the design file name only names the output. */
	public static void createAndShowReport(Component parent, PzDataSource izvor, String fname, Map<String, Object> parametri, String title)
	{
		String naslov = title;
		if (naslov == null || naslov.isEmpty())
		{
			naslov = fname == null ? "Izvestaj" : new File(fname).getName().replace(".jasper", "");
		}
		List<Izvestaj> l = new ArrayList<Izvestaj>();
		l.add(napravi(naslov, izvor, parametri));
		zavrsi(parent, l);
	}

	/** The reports of several documents in one window, a tab each, titled by the descriptor. */
	public static void createAndShowReports(Component parent, List<? extends PzDokument> dokumenti, ReportDescriptor rd,
			Map<String, Object> parametri)
	{
		List<Izvestaj> l = new ArrayList<Izvestaj>();
		for (PzDokument d : dokumenti)
		{
			String naslov = rd != null ? rd.getTitle(d) : naslov(d);
			l.add(napravi(naslov, izvorZa(d), parametri));
		}
		zavrsi(parent, l);
	}

	private static String naslov(PzEntity e)
	{
		String naslov = e.getClass().getSimpleName();
		if (e instanceof PzDokument && ((PzDokument) e).getOznDokumenta() != null)
			naslov += " " + ((PzDokument) e).getOznDokumenta();
		return naslov;
	}

	/** An invoice's data comes from FakturaRF; any other entity shows itself and what it holds. */
	private static PzDataSource izvorZa(PzEntity e)
	{
		if (e instanceof Faktura)
			return FakturaRF.createDataSource((Faktura) e);
		return createDataSource(e, null);
	}

	/**
	 * The firm, the entity, the entities it refers to (buyer, unit, ...), then its item lists and
	 * any extra lists.
	 */
	public static PzDataSource createDataSource(PzEntity e, Map<String, List<? extends PzEntity>> dodatneListe)
	{
		List<PzEntity> zaglavlje = new ArrayList<PzEntity>();
		try
		{
			PzEntity firma = PzFirma.getFirma();
			if (firma != null)
				zaglavlje.add(firma);
		} catch (Exception ex)
		{
			// without the firm's data the report still shows the document
		}
		zaglavlje.add(e);
		zaglavlje.addAll(PzDataSource.povezani(e).values());
		List<List<? extends PzEntity>> liste = new ArrayList<List<? extends PzEntity>>(PzDataSource.kolekcije(e).values());
		if (dodatneListe != null)
			liste.addAll(dodatneListe.values());
		return new PzDataSource(zaglavlje, liste);
	}

	private static Izvestaj napravi(String naslov, PzDataSource izvor, Map<String, Object> parametri)
	{
		Izvestaj iz = new Izvestaj();
		iz.naslov = naslov;
		iz.izvor = izvor;
		iz.parametri = parametri == null ? new LinkedHashMap<String, Object>() : parametri;
		iz.tekst = tekst(iz);
		return iz;
	}

	/** Writes every report to its file, then shows them unless only generating. */
	private static void zavrsi(Component parent, List<Izvestaj> izvestaji)
	{
		boolean samoGenerisi = GENERATE_ONLY;
		GENERATE_ONLY = false;
		File dir = new File(PzApplication.getApplication().getDataFolder(), "reports");
		dir.mkdirs();
		for (Izvestaj iz : izvestaji)
		{
			File f = new File(dir, iz.naslov.replaceAll("[^\\p{L}\\p{N}._-]+", "_") + ".txt");
			try
			{
				Files.write(f.toPath(), iz.tekst.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e)
			{
				throw new UncheckedIOException("Izveštaj nije upisan u " + f, e);
			}
		}
		if (samoGenerisi || GraphicsEnvironment.isHeadless() || izvestaji.isEmpty())
			return;
		prikazi(parent, izvestaji);
	}

	static String format(Object v)
	{
		if (v == null)
			return "";
		if (v instanceof java.util.Date)
			return new SimpleDateFormat("dd.MM.yyyy").format((java.util.Date) v);
		if (v instanceof BigDecimal)
			return ((BigDecimal) v).toPlainString();
		return String.valueOf(v);
	}

	private static String zaglavljeTekst(Izvestaj iz)
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> p : iz.parametri.entrySet())
			sb.append(p.getKey()).append(": ").append(format(p.getValue())).append('\n');
		for (Map.Entry<String, Map<String, Object>> sekcija : iz.izvor.getZaglavlje().entrySet())
		{
			sb.append('\n').append("[").append(sekcija.getKey()).append("]\n");
			for (Map.Entry<String, Object> p : sekcija.getValue().entrySet())
				sb.append("  ").append(p.getKey()).append(": ").append(format(p.getValue())).append('\n');
		}
		return sb.toString();
	}

	private static String tekst(Izvestaj iz)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(iz.naslov).append('\n');
		sb.append(zaglavljeTekst(iz));
		for (Map.Entry<String, TableModel> t : iz.izvor.getTabele().entrySet())
		{
			TableModel m = t.getValue();
			sb.append('\n').append("[").append(t.getKey()).append("]\n");
			for (int c = 0; c < m.getColumnCount(); c++)
				sb.append(c == 0 ? "" : "\t").append(m.getColumnName(c));
			sb.append('\n');
			for (int r = 0; r < m.getRowCount(); r++)
			{
				for (int c = 0; c < m.getColumnCount(); c++)
					sb.append(c == 0 ? "" : "\t").append(format(m.getValueAt(r, c)));
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	/** The header text above, the tables below, split so that both are in view. */
	private static JComponent panel(Izvestaj iz)
	{
		JTextArea zaglavlje = new JTextArea(zaglavljeTekst(iz));
		zaglavlje.setEditable(false);
		zaglavlje.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		zaglavlje.setCaretPosition(0);
		JScrollPane gore = new JScrollPane(zaglavlje);
		gore.setBorder(BorderFactory.createTitledBorder(iz.naslov));
		Map<String, TableModel> tabele = iz.izvor.getTabele();
		if (tabele.isEmpty())
			return gore;
		JPanel sadrzaj = new JPanel();
		sadrzaj.setLayout(new BoxLayout(sadrzaj, BoxLayout.Y_AXIS));
		for (Map.Entry<String, TableModel> t : tabele.entrySet())
		{
			JTable tabela = new JTable(t.getValue());
			tabela.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			JScrollPane sp = new JScrollPane(tabela);
			sp.setBorder(BorderFactory.createTitledBorder(t.getKey()));
			int visina = Math.min(400, tabela.getRowHeight() * (t.getValue().getRowCount() + 1) + 60);
			sp.setPreferredSize(new Dimension(800, visina));
			sadrzaj.add(sp);
			sadrzaj.add(Box.createVerticalStrut(6));
		}
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, gore, new JScrollPane(sadrzaj));
		split.setResizeWeight(0.5);
		return split;
	}

	private static void prikazi(Component parent, List<Izvestaj> izvestaji)
	{
		Window vlasnik = parent == null ? null : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		final JDialog d = new JDialog(vlasnik, izvestaji.size() == 1 ? izvestaji.get(0).naslov : "Izve\u0161taji",
				java.awt.Dialog.ModalityType.APPLICATION_MODAL);
		if (izvestaji.size() == 1)
		{
			d.getContentPane().add(panel(izvestaji.get(0)), BorderLayout.CENTER);
		} else
		{
			JTabbedPane tabovi = new JTabbedPane();
			for (Izvestaj iz : izvestaji)
				tabovi.addTab(iz.naslov, panel(iz));
			d.getContentPane().add(tabovi, BorderLayout.CENTER);
		}
		JPanel dugmad = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton zatvori = new JButton("Zatvori");
		zatvori.addActionListener(e -> d.dispose());
		dugmad.add(zatvori);
		d.getContentPane().add(dugmad, BorderLayout.SOUTH);
		d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		d.setSize(900, 700);
		d.setLocationRelativeTo(vlasnik);
		d.setVisible(true);
	}
}
