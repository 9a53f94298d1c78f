/*
 * Reads an RDF model through the parent constructor, records the namespace URIs the data binds to
 * the esco, skos and dcterms prefixes, and builds a display label from a resource's English and
 * French SKOS preferred labels.
 */
import java.io.InputStream;

import org.apache.jena.rdf.model.Literal;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.StmtIterator;

public class ESCOModel extends MyModel {
	/**
	 * Static, so each new ESCOModel overwrites them, and other classes build property URIs from
	 * them only after a model has been constructed.
	 */
	public static String ESCO, SKOS, DCTERMS;
	
	Property prefLabel;
	
	ESCOModel(InputStream input,String fileType) {
		super(input,fileType);
		ESCO = model.getNsPrefixURI("esco");
		SKOS = model.getNsPrefixURI("skos");
		DCTERMS = model.getNsPrefixURI("dcterms");
		prefLabel = model.createProperty(SKOS+"prefLabel");
	}

	
	public String getPrefLabel(Resource r) {
		StmtIterator it = r.listProperties(prefLabel);
		String labelEN = "";
		String labelFR = "";
		while (it.hasNext()) {
			RDFNode o = it.nextStatement().getObject();
			if (o.isLiteral()) {
				Literal l = (Literal)o;
				String lang = l.getLanguage();
				// Untagged literals have language "" and are ignored, and when several labels
				// share a language the last one read wins.
				if (lang.equals("en"))
					labelEN = l.getString();
				else if (lang.equals("fr")) {
					labelFR = l.getString();
				}
			}
		}
		// "nurse"@en with "infirmier"@fr gives "nurse || infirmier"; English alone gives "nurse",
		// French alone " || infirmier".
		return labelEN+(labelFR.length() >0 ?" || ":"")+labelFR;
	}
}
