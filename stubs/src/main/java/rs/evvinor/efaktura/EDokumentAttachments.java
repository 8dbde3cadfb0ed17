package rs.evvinor.efaktura;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's e-invoice attachments: the files (document references) that go with
 * an e-invoice to the state e-invoice service stand-in.
 */
public class EDokumentAttachments
{
	private final List<File> references = new ArrayList<File>();

	/** The attached files; empty when none were chosen. */
	public List<File> getReferences()
	{
		return references;
	}

	public void addReference(File f)
	{
		if (f != null && !references.contains(f))
			references.add(f);
	}
}
