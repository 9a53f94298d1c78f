/*
 * Reads a Turtle file, removes label statements whose language is not English or French, and
 * writes what remains as Turtle next to the input with "-new" before the extension. clean loops
 * over a snapshot list of statements, so it can remove statements from the model while looping.
 * Labels held as separate resources in the label namespace are judged by the part of their local
 * name before the first underscore.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.jena.rdf.model.Literal;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.util.IteratorCollection;
import org.apache.jena.util.PrintUtil;


public class ESCOclean {
	public static boolean trace = false;
	static String inputFileName = "/Users/someuser/Dropbox/PourExogene/ESCO/ESCO.ttl";
	/**
	 * "ESCO.ttl" gives "ESCO-new.ttl"; main recomputes this when a path argument is given.
	 */
	static String outputFileName = inputFileName.replace(".ttl","-new.ttl");
	static Set<String> allowedLangs = new HashSet<String>(Arrays.asList("en","fr"));
	/**
	 * Compared with the text before the first "_" of a label resource's local name, so a local
	 * name like "French_x" is kept.
	 */
	static Set<String> allowedLabelLangs = new HashSet<String>(Arrays.asList("English","French"));

// Mappages d'un préfix à un URI d'espace de nom
private static Map<String,String> prefixMap = new HashMap<String,String>();

static {
	prefixMap.put("occ",      "http://ec.europa.eu/esco/occupation/");
	prefixMap.put("lab",      "http://ec.europa.eu/esco/label/");
	prefixMap.put("skill",    "http://ec.europa.eu/esco/skill/");
	prefixMap.put("conc",     "http://ec.europa.eu/esco/ConceptScheme/");
}

private static List<RDFNode> anons = new ArrayList<RDFNode>();

/**
 * Gives each blank node a stable name in first-seen order: the first is "_:b0", the next new one
 * "_:b1"; lookup is a linear scan of the list.
 */
private static String anonName(RDFNode n) {
	int i = anons.indexOf(n);
	if (i < 0) {
		i = anons.size();
		anons.add(n);
	}
	return "_:b"+i;
}

private static String showURI(RDFNode n) {
	if (n.isAnon()) 
		return anonName(n);
	return PrintUtil.print(n);
}

/**
 * Only the given statement is removed, not the label resource's other statements; a local name
 * without "_" is tested whole.
 */
private static void removeLabelLang(Resource r, Statement s, Model model) {
	String[] labelLang=r.getLocalName().split("_");
	if (!allowedLabelLangs.contains(labelLang[0]))
		model.remove(s);
}
private static void clean(Model model) {
	model.setNsPrefixes(prefixMap);
	PrintUtil.init();
	PrintUtil.registerPrefixMap(model.getNsPrefixMap());
	// Copied to a list first, because removing statements from the model while walking its own
	// statement iterator would fail.
	List<Statement> statements = IteratorCollection.iteratorToList(model.listStatements());
	for (Iterator<Statement> it = statements.iterator();it.hasNext();) {
		Statement stat = it.next();
		Resource s = stat.getSubject();
		Resource p = stat.getPredicate();
		RDFNode o = stat.getObject();
		if (trace)
			System.out.print(showURI(s)+" "+showURI(p)+" "+showURI(o)+".");
		// Blank subjects have no namespace to test and are left untouched.
		if (s.isAnon()) continue;
		// When the subject is itself a label resource, the statement is judged by that resource's
		// name whatever the predicate is.
		if (s.getNameSpace().equals("http://ec.europa.eu/esco/label/")) {
			removeLabelLang(s,stat,model);
		} else 	if (p.getLocalName().endsWith("Label")) {
			if (o.isLiteral()) {
				String lang=((Literal)o).getLanguage();
				if (trace)
					System.out.print("lang:"+lang);
				// Untagged literals, with language "", are kept.
				if (lang.length() > 0 && !allowedLangs.contains(lang)) {
					model.remove(stat);
					if (trace)
						System.out.print("##");
				}
			} else {
				Resource r=(Resource) o;
				// Calling equals on the constant keeps a null namespace from throwing.
				if ("http://ec.europa.eu/esco/label/".equals(r.getNameSpace()))
					removeLabelLang(r,stat,model);
			}
		}
		if (trace)
			System.out.println();
	}
}

public static void main(String[] args) {
	if (args.length > 0) {
		inputFileName = args[0];
		outputFileName = inputFileName.replace(".ttl","-new.ttl");
	}

	Model model = ModelFactory.createDefaultModel(); 

	// Both streams close on exit; if the input is missing, the FileNotFoundException is reported
	// below and the output file is never opened.
	try (InputStream input = new FileInputStream(inputFileName);
				PrintStream output = new PrintStream(outputFileName)) {
				model.read(input, null,"TURTLE");
				// Statement counts before and after clean show how many were removed.
				System.out.println("*** Modèle initial ["+inputFileName+"] "+model.size());

				clean(model);
				System.out.println("*** Modèle final ["+outputFileName+"] "+model.size());
				
				model.write(output,"TURTLE");
		} catch (IOException e) {
			System.err.println("erreur d'entrée sortie:"+e);
		}
	}
}
