/*
 * Supplies the sales document transformers. Each call builds new instances in a fixed order,
 * FakturaTransformer first and InterniRacunTransformer last, so each caller gets its own priprema
 * flags.
 */
package rs.evvinor.prodaja.transformation;

import java.util.List;
import java.util.Vector;

import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.core.transformation.DokumentTransformerCollection;

public class ProdajaTransformersCollection implements DokumentTransformerCollection {

	@Override
	public List<DokumentTransformer> getTransformers() {
		// A new Vector is built on every call, so callers may change it without affecting one
		// another.
		List<DokumentTransformer> transformers = new Vector<DokumentTransformer>();
		
		transformers.add(new FakturaTransformer());
		transformers.add(new OtpremnicaTransformer());
		transformers.add(new ProfakturaTransformer());
		transformers.add(new AvansniRacunTransformer());
		transformers.add(new FakturaTranzitaTransformer());
		transformers.add(new InterniRacunTransformer());
		return transformers;
	}

}
