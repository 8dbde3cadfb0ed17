package rs.evvinor.core.transformation;

/** Stand-in for the host's TransformationException: a document/list conversion that cannot go on. */
public class TransformationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TransformationException(String poruka)
	{
		super(poruka);
	}
}
