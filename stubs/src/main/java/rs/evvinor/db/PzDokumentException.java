package rs.evvinor.db;

/** Stand-in for the host's PzDokumentException: a document operation refused, with a code saying why. */
public class PzDokumentException extends Exception
{
	private static final long serialVersionUID = 1L;

	/** A storno whose idDok names no existing document to cancel. */
	public static final int EXCEPTION_NEMA_ORIGINALA = 1;

	private final int kod;

	public PzDokumentException(int kod, String poruka)
	{
		super(poruka);
		this.kod = kod;
	}

	public int getKod()
	{
		return kod;
	}
}
