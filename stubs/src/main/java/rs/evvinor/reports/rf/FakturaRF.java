package rs.evvinor.reports.rf;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.reports.PzDataSource;
import rs.evvinor.reports.PzReportManager;

/**
 * Stand-in for the host's invoice report factory: puts together the data of an invoice's
 * report (the firm, the invoice, its buyer and unit, its items and taxes) and, when the caller
 * has set AVANS, the advance payments that close it. AVANS applies to the next invoice report
 * only and is cleared after it.
 */
public class FakturaRF
{
	/** Advance payments to show on the next invoice report, or null. */
	public static List<Uplata> AVANS = null;

	public static PzDataSource createDataSource(Faktura f)
	{
		Map<String, List<? extends PzEntity>> dodatne = new LinkedHashMap<String, List<? extends PzEntity>>();
		if (AVANS != null && !AVANS.isEmpty())
			dodatne.put("avans", AVANS);
		AVANS = null;
		return PzReportManager.createDataSource(f, dodatne);
	}
}
