package rs.evvinor.core.transformation;

/** Stand-in for the host's DokumentTransformerCollection: a module hands its transformers over through it. */

import java.util.List;

public interface DokumentTransformerCollection
{
	List<DokumentTransformer> getTransformers();
}
