package rs.evvinor.exceptions;

/**
 * Stand-in for the host's PzInfoException: a checked exception whose message is meant for the
 * user as information (for example a missing stock row), not as a program error.
 */
public class PzInfoException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PzInfoException(String poruka)
	{
		super(poruka);
	}
}
