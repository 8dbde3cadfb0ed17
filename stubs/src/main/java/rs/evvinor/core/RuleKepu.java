package rs.evvinor.core;

/**
 * Stand-in for the host's RuleKepu: decides which documents enter the KEPU book (the retail trade
 * record). Only retail units (gTip "E") keep it, and only for the sales documents that take goods
 * or services out of the shop.
 */

import java.util.Arrays;
import java.util.List;

import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;

public class RuleKepu
{
	private static final List<String> TIPOVI = Arrays.asList(TipDokumentConfig.get().FAKTURA,
			TipDokumentConfig.get().FAKTURA_USLUGA, TipDokumentConfig.get().FAKTURA_SERVISA,
			TipDokumentConfig.get().FAKTURA_INTERNI_RACUN, TipDokumentConfig.get().FISKALNI_IZVESTAJ);

	public static boolean isInKepu(Radnajedinica rj, String tip)
	{
		return rj != null && tip != null && "E".equals(String.valueOf(rj.getgTip())) && TIPOVI.contains(tip);
	}
}
