package rs.evvinor.util;

/**
 * Stand-in for the host's PzCacheUtility: folders under the application's data folder that keep
 * generated files. Reports made for a document are cached in cache/izvestaji as files named
 * "idDok.*" (or "idDok_*"); fiscal receipt images are kept per day in journal/yyyy-MM-dd.
 */

import java.io.File;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Dokument;

public class PzCacheUtility
{
	private static File getDataFolder()
	{
		if (PzApplication.getApplication() != null)
		{
			return PzApplication.getApplication().getDataFolder();
		}
		return new File(System.getProperty("user.home"), ".prodaja");
	}

	/** Folder of the cached reports; created when missing. */
	public static File getReportCacheDir()
	{
		File dir = new File(getDataFolder(), "cache" + File.separator + "izvestaji");
		dir.mkdirs();
		return dir;
	}

	/** Folder of the fiscal journal of one day (datum as yyyy-MM-dd); created when missing. */
	public static File getJournalDir(String datum)
	{
		File dir = new File(getDataFolder(), "journal" + File.separator + datum);
		dir.mkdirs();
		return dir;
	}

	/** Drops the cached reports of the document, so the next print is built from the changed data. */
	public static void removeReportFromCache(Dokument dok)
	{
		if (dok != null)
		{
			removeReportFromCache(String.valueOf(dok.getIdDok()));
		}
	}

	public static void removeReportFromCache(PzDokument dok)
	{
		if (dok != null)
		{
			removeReportFromCache(String.valueOf(dok.getIdDok()));
		}
	}

	private static void removeReportFromCache(String idDok)
	{
		File[] fajlovi = getReportCacheDir().listFiles();
		if (fajlovi == null)
		{
			return;
		}
		for (File f : fajlovi)
		{
			String ime = f.getName();
			if (ime.startsWith(idDok + ".") || ime.startsWith(idDok + "_"))
			{
				if (!f.delete())
				{
					f.deleteOnExit();
				}
			}
		}
	}
}
