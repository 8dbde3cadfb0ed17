package rs.evvinor.globals;

/**
 * Stand-in for the host's TipDokumentConfig: the document type and subtype names. Each field holds
 * the same literal name that the module also writes by hand (for example FAKTURA_SERVISA is
 * "FAKTURA_IZ_SERVISA"). get() returns the single shared instance whose fields are read.
 */
public class TipDokumentConfig
{
	private static final TipDokumentConfig instance = new TipDokumentConfig();

	// tipovi dokumenata
	public final String FAKTURA = "FAKTURA";
	public final String FAKTURA_USLUGA = "FAKTURA_USLUGA";
	public final String FAKTURA_SERVISA = "FAKTURA_IZ_SERVISA";
	public final String FAKTURA_INTERNI_RACUN = "FAKTURA_INTERNI_RACUN";
	public final String OTPREMNICA = "OTPREMNICA";
	public final String PROFAKTURA = "PROFAKTURA";
	public final String AVANSNI_RACUN = "AVANSNI_RACUN";
	public final String PROPUSTENA_PRODAJA = "PROPUSTENA_PRODAJA";
	public final String FISKALNI_IZVESTAJ = "FISKALNI_IZVESTAJ";
	public final String FISKALNI_RACUN = "FISKALNI_RACUN";
	public final String RACUN_KUPCA = "RACUN_KUPCA";
	public final String UPLATA_PRIMLJEN_AVANS = "UPLATA_PRIMLJEN_AVANS";
	public final String ZATVARANJE_AVANSOM_KUPAC = "ZATVARANJE_AVANSOM_KUPAC";

	// podtipovi fakture
	public final String PODTIP_FAKTURA_RACUN = "RACUN";
	public final String PODTIP_FAKTURA_OTPREMNICA_RACUN = "OTPREMNICA_RACUN";
	public final String PODTIP_FAKTURA_SA_NALOGA = "SA_NALOGA";
	public final String PODTIP_FAKTURA_SPEDICIJE = "FAKTURA_SPEDICIJE";
	public final String PODTIP_FAKTURA_USLUGA = "FAKTURA_USLUGA";
	public final String PODTIP_FAKTURA_AUTOMOBILA = "FAKTURA_AUTOMOBILA";

	private TipDokumentConfig()
	{
	}

	public static TipDokumentConfig get()
	{
		return instance;
	}
}
