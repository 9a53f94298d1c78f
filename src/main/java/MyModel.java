/*
 * Reads an RDF stream into a Jena model and registers its prefixes with PrintUtil, so resources
 * print in short form. The query helpers copy matching statements, subjects or objects into lists,
 * with null as a wildcard. Two comparators order resources by the number ending their URI, and
 * statements by their subject. getType derives a one-letter kind from a URI suffix.
 */
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.NodeIterator;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Seq;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.rdf.model.StmtIterator;
import org.apache.jena.util.PrintUtil;

public class MyModel {
	protected Model model;
	
	MyModel(InputStream input,String fileType) {
		model = ModelFactory.createDefaultModel();
		// fileType is a Jena language name such as "TTL" or "RDF/XML"; no base URI is given.
		model.read(input,null,fileType);
		System.out.println("*** Modèle: "+model.size()+" énoncés");
		PrintUtil.init();
		// PrintUtil's prefix table is static, so each new model adds its prefixes to the one
		// global table that showURI uses.
		PrintUtil.registerPrefixMap(model.getNsPrefixMap());
	}

	/**
	 * Static and shared by every instance; it only grows, so blank-node names stay stable for the
	 * whole run.
	 */
	protected static List<RDFNode> anons = new ArrayList<RDFNode>();

	protected static String anonName(RDFNode n) {
		int i = anons.indexOf(n);
		if (i < 0) {
			i = anons.size();
			anons.add(n);
		}
		return "_:b"+i;
	}

	protected static String showURI(RDFNode n) {
		if (n.isAnon()) 
			return anonName(n);
		return PrintUtil.print(n);
	}
	/**
	 * The reluctant prefix leaves the whole trailing digit run to the group: for ".../occ/1234" it
	 * captures "1234", where a greedy ".*" would capture only "4".
	 */
	protected static Pattern numberPat = Pattern.compile(".*?(\\d+)$");
	/**
	 * Both resources need a URI. When both URIs end in digits, the numbers are compared, so
	 * ".../9" sorts before ".../12", unlike string order, however many digits they have. A URI
	 * ending in digits sorts before one that does not, and two that do not compare by their
	 * printed forms.
	 */
	protected static final Comparator<Resource> compareRes = new Comparator<Resource>() {

		@Override
		public int compare(Resource r1, Resource r2) {
			// comparer des numéros à la fin s'ils existent
			Matcher m1=numberPat.matcher(r1.getURI());
			Matcher m2=numberPat.matcher(r2.getURI());
			if (m1.matches() && m2.matches())
				return new BigInteger(m1.group(1)).compareTo(new BigInteger(m2.group(1)));
			if (m1.matches() != m2.matches())
				return m1.matches() ? -1 : 1;
			return showURI(r1).compareTo(showURI(r2));
		}

	};

	/**
	 * Orders statements by subject only, so two statements about the same subject compare as
	 * equal.
	 */
	protected static final Comparator<Statement> compareStat = new Comparator<Statement>() {

		@Override
		public int compare(Statement s1, Statement s2) {
			return compareRes.compare(s1.getSubject(),s2.getSubject());
		}
		
	};

	public List<Statement> getStatements(Resource subject, Property property,RDFNode object) {
		List<Statement> statements = new ArrayList<Statement>();
		// Copying into a list lets callers change the model while going through the result.
		StmtIterator it = model.listStatements(subject,property,object);
		while(it.hasNext())
			statements.add(it.nextStatement());
		return statements;
	}
	//Obtenir la liste de sujets ayant une certaine propriété
		public List<Resource> getSubjects(Property property,RDFNode object) {
			List<Resource> resources = new ArrayList<Resource>();
			for (Statement statement: getStatements(null,property,object))
				resources.add(statement.getSubject());
			return resources;
		}
		

	public List<Resource> getSubjects(String propertyS,RDFNode object) {
		return getSubjects(model.createProperty(propertyS),object);
	}

	public List<RDFNode> getObjects(Property property,Resource subject) {
		List<RDFNode> nodes = new ArrayList<RDFNode>();
		for (Statement statement: getStatements(subject,property,null))
			nodes.add(statement.getObject());
		return nodes;
	}
	
	public List<RDFNode> getObjects(String propertyS,Resource subject) {
		return getObjects(model.createProperty(propertyS),subject);
	}
	
	
		public List<Resource> getResourcesSeq(Seq seq) {
		List<Resource> res = new ArrayList<Resource>();
		for (NodeIterator it = seq.iterator();it.hasNext(); ) 
			res.add((Resource) it.next());
		return res;
	}
	
	
	public Property createProperty(String string) {
		return model.createProperty(string);
	}

	public Resource getResource(String string) {
		return model.getResource(string);
	}
	/**
	 * Returns "O", "S" or "Q" when the URI ends in "occupation", "skill" or "qualification", the
	 * same letters the cell renderer and Occupation.type use, and "?" otherwise; a blank node has
	 * no URI and makes endsWith throw.
	 */
	public static String getType(Resource res) {
		String uri = res.getURI();
		if (uri.endsWith("occupation"))
			return "O";
		else if (uri.endsWith("skill"))
			return "S";
		else if (uri.endsWith("qualification"))
			return "Q";
		return "?";
	}
	
}
