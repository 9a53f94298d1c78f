/*
 * Builds a Swing browser over the ESCO occupations, skills and qualifications. main loads the RDF
 * into an ESCOModel, createPillarTree turns each typed resource into a pillar and links
 * skos:broader within the same pillar map, createRelated then links skos:related across maps, and
 * createJTree hangs each pillar under its first broader pillar or under a per-kind root. The three
 * roots go under one top node shown in a JTree. The search field selects every pillar of the
 * chosen kind whose text matches a regular expression and scrolls to the first match.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.ResourceFactory;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.rdf.model.StmtIterator;
import org.apache.jena.vocabulary.RDF;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class EscoBrowser extends JFrame
{	
    /**
     * Static widgets shared by main, the constructor and the search listener; jTree must be set by
     * the constructor before any search runs.
     */
    private static JTextField searchTF;
    private static JTextField nbResultsTF;
    private static JTree jTree;
    private static JRadioButton occupationRB;
    private static JRadioButton skillRB;
    private static JRadioButton qualificationRB;
    
    EscoBrowser(Pillar top) {
		jTree = new JTree(top);
		jTree.setCellRenderer(new EscoCellRenderer(Occupation.makeIcon(),Skill.makeIcon(),Qualification.makeIcon()));
    }
    
    /**
     * Uses Pillar's natural ordering; pillars that compare equal are printed once, since a TreeSet
     * keeps only one of them.
     */
    private static void printPillars(Map<String,Pillar> pillars,String title) {
		System.out.println(title);
		SortedSet<Pillar> entries =new TreeSet<Pillar>();
		entries.addAll(pillars.values());
		for (Pillar e: entries)
			System.out.println(e);
    }

    /**
     * Climbs parent links and inserts each ancestor at the front, so a leaf under topOccupation
     * under top yields [top, topOccupation, leaf]; a null node gives null.
     */
    private static TreePath makeTreePath(TreeNode treeNode) {
		List<Object> nodes = new ArrayList<Object>();
		if (treeNode != null) {
			nodes.add(treeNode);
			treeNode = treeNode.getParent();
			while (treeNode != null) {
				nodes.add(0, treeNode);
				treeNode = treeNode.getParent();
			}
		}
		return nodes.isEmpty() ? null : new TreePath(nodes.toArray());
    }
    
    private static JPanel makeSearchPanel() {
		JPanel p = new JPanel();
		p.setBackground(Color.WHITE);
		p.setLayout(new BoxLayout(p,BoxLayout.X_AXIS));
		p.add(new JLabel("Chercher"));
		searchTF = new JTextField(30);
		p.add(searchTF);
		nbResultsTF = new JTextField(3);
		nbResultsTF.setEditable(false);
		nbResultsTF.setText("0");
		nbResultsTF.setHorizontalAlignment(SwingConstants.RIGHT);
		p.add(nbResultsTF);
		
		// The group keeps exactly one pillar kind selected, with occupations as the default.
		ButtonGroup pillarsBG = new ButtonGroup();
		occupationRB = new JRadioButton("Occupations");
		occupationRB.setSelected(true);
		occupationRB.setForeground(Occupation.color);
		pillarsBG.add(occupationRB);
		p.add(occupationRB);
		skillRB = new JRadioButton("Skills");
		skillRB.setForeground(Skill.color);
		pillarsBG.add(skillRB);
		p.add(skillRB);
		qualificationRB = new JRadioButton("Qualifications");
		qualificationRB.setForeground(Qualification.color);
		pillarsBG.add(qualificationRB);
		p.add(qualificationRB);
		
		searchTF.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				jTree.clearSelection();
				// Collapsing from the last row upward keeps the indices of rows still to visit
				// unchanged, since collapsing a row only removes rows below it.
				for (int row = jTree.getRowCount() -1; row >= 0;row--)
					jTree.collapseRow(row);
				// The typed text is compiled as a regular expression, so characters like "." or
				// "(" keep their regex meaning. It matches anywhere in the node's text.
				// An invalid expression counts as no match.
				Pattern searchPat;
				try {
					searchPat = Pattern.compile(searchTF.getText(),Pattern.CASE_INSENSITIVE | Pattern.CANON_EQ);
				} catch (PatternSyntaxException pse) {
					nbResultsTF.setText("0");
					return;
				}
				List<Pillar> res = new ArrayList<Pillar>();
				// The checked radio button picks which pillar map is searched.
				Collection<? extends Pillar> vals = (occupationRB.isSelected() ? Occupation.all() : (skillRB.isSelected()?Skill.all():Qualification.all())).values();
				
				for (Pillar p: vals)
					if (searchPat.matcher(p.toString()).find())
						res.add(p);
				
				nbResultsTF.setText(""+res.size());
				if (res.size() == 0) return;
				TreePath[] paths = new TreePath[res.size()];
				for (int i = 0; i < paths.length;i++) 
					paths[i]=makeTreePath(res.get(i));
				// JTree expands the parents of selected paths by default, so matches inside
				// collapsed branches become visible.
				jTree.setSelectionPaths(paths);
				// scroll pour voir le premier
			    jTree.scrollPathToVisible(paths[0]);
			}

		});
		return p;
    }
    
    /**
     * Sorts children by Pillar's natural ordering, depth first; a node with zero or one child
     * returns at once without descending further.
     */
    private static void trierEnfants(Pillar node) {
    	if (node.children.size() <= 1)
    		return;
    	Collections.sort(node.children);
    	for (Pillar p: node.children)
    		trierEnfants(p);
    }

    /**
     * Pillars with no broader link go under a new root whose label is the type string; for a
     * pillar with broader [B, C], B becomes its parent and C is not used in the tree. After
     * sorting, each pillar's related pillars are appended as extra children and the list is sorted
     * again, so one pillar object can appear in several places while its parent field still points
     * at its tree position.
     */
    public static Pillar createJTree(String type, int identifier, Map<String,? extends Pillar> pillars) {
    	Pillar topPillar = new Pillar(identifier,type,null);
    	for (Map.Entry<String,? extends Pillar> e: pillars.entrySet()) {
    		Pillar pillar = e.getValue();
    		if (!pillar.broader.isEmpty()) {
    			pillar.parent = pillar.broader.get(0); // le premier est le parent
    			pillar.parent.children.add(pillar);
    		} else {
    			pillar.parent = topPillar;
    			topPillar.children.add(pillar);
    		}
    	}
    	trierEnfants(topPillar);
    	// ajouter les relations comme enfants
    	for (Map.Entry<String,? extends Pillar> e: pillars.entrySet()) {
    		Pillar pillar = e.getValue();
    		for (Pillar rel: pillar.related)
    			pillar.children.add(rel);
    		Collections.sort(pillar.children);
    	}
    	return topPillar;
    }
    
    private static void dumpPillars(Map<String,? extends Pillar> pillars) {
    	for (Map.Entry<String,? extends Pillar> e: pillars.entrySet()) 
    		dumpBroader(e.getValue(),0);
    }
    /**
     * Prints a pillar and then its broader chain, three spaces deeper per level.
     */
    private static void dumpBroader(Pillar pillar,int level) {
    	for (int i=0; i < level; i++)
    		System.out.print(" ");
    	System.out.println(pillar);
    	for (Pillar broaderP: pillar.broader)
    		dumpBroader(broaderP, level+3);
    }
    /**
     * First pass: each resource of rdf:type type becomes an Occupation, Skill or Qualification
     * chosen by the suffix of type, with its dcterms:identifier as an int (0 when absent; a
     * non-numeric value makes parseInt throw) and its English/French label. The constructor must
     * register the object in pillars, since nothing here adds it. Second pass resolves
     * skos:broader by URI in that same map; targets outside it are reported and skipped.
     */
    private static void createPillarTree(Map<String,? extends Pillar> pillars,ESCOModel model,String type) {
    	Resource typeR = ResourceFactory.createResource(type);
    	for (Statement stat: model.getStatements(null, RDF.type, typeR)) {
    		Resource subject = stat.getSubject();
    		Statement idS = subject.getProperty(model.createProperty(ESCOModel.DCTERMS+"identifier"));
    		int id = idS==null?0:Integer.parseInt(idS.getString());
    		String prefLabel = model.getPrefLabel(subject);
    		if (type.endsWith("Occupation")) 
    			new Occupation(id,prefLabel,subject);
    		else if (type.endsWith("Skill"))
    			new Skill(id,prefLabel,subject);
    		else
    			new Qualification(id,prefLabel,subject);
    	}
    	System.out.println(type+":"+pillars.size());
    	Property broaderP = model.createProperty(ESCOModel.SKOS+"broader");
    	
    	for (Map.Entry<String,? extends Pillar> e: pillars.entrySet()) {
    		Pillar pillar = e.getValue();
    		Resource res = pillar.res;
    		StmtIterator it = res.listProperties(broaderP);
    		while (it.hasNext()) {
    			Statement broaderStat = it.nextStatement();
    			RDFNode broaderNode = broaderStat.getObject();
    			if (broaderNode != null && broaderNode.isResource()) {
    				Resource broaderRes = (Resource) broaderNode;
    				Pillar broaderPillar=pillars.get(broaderRes.getURI());
    				if (broaderPillar == null) {
    					System.out.println("pas trouvé broaderPillar:"+broaderRes);
    					System.out.println(res);
    				} else
    					pillar.broader.add(broaderPillar);
    			} else {
					System.out.println("broaderNode non resource:"+broaderNode+"\n"+res+"\n"+pillar);
    			}
    		}
    	}
    	
    
    }
    /**
     * The map is picked by a substring of the URI, tested in this order. The method returns null
     * when none matches, and the link is then reported as not found.
     */
    private static Map<String,? extends Pillar> getPillarMap(String uri) {
    	// A URI containing both "occupation" and "skill" resolves to the occupation map; the tests
    	// are case sensitive.
    	if (uri.contains("occupation")) 
    		return Occupation.all();
    	else if (uri.contains("skill"))
    		return Skill.all();
    	else if (uri.contains("qualification"))
    		return Qualification.all();
    	System.out.println("getPillarMap:"+uri);
    	return null;
    }
    /**
     * Looks up related targets in whichever map their URI names, so all three maps must be filled
     * first, which is why main calls it after every createPillarTree.
     */
    private static void createRelated(ESCOModel model,Map<String,? extends Pillar> pillars) {
    	Property relatedP = model.createProperty(ESCOModel.SKOS+"related");
    	
    	for (Map.Entry<String,? extends Pillar> e: pillars.entrySet()) {
    		Pillar pillar = e.getValue();
    		Resource res = pillar.res;
    		StmtIterator it = res.listProperties(relatedP);
    		while (it.hasNext()) {
    			Statement relatedStat = it.nextStatement();
    			RDFNode relatedNode = relatedStat.getObject();
    			if (relatedNode != null && relatedNode.isResource()) {
    				Resource relatedRes = (Resource) relatedNode;
    				String uri = relatedRes.getURI();
    				Map<String,? extends Pillar> relatedMap = getPillarMap(uri);
    				Pillar relatedPillar=relatedMap == null ? null : relatedMap.get(uri);
    				if (relatedPillar == null) {
    					System.out.println("pas trouvé relatedPillar:"+relatedRes);
    					System.out.println(res);
    				} else
    					pillar.related.add(relatedPillar);
    			} else {
					System.out.println("relatedNode non resource:"+relatedNode+"\n"+res+"\n"+pillar);
    			}
    		}
    	}
    	
    
    }
    
	public static void main(String[] args) {
		// Turns off log4j output from the libraries.
		Logger.getRootLogger().setLevel(Level.OFF);
		
		// Without a leading "/", getResourceAsStream resolves the name relative to ESCO's package
		// on the classpath.
		InputStream input = ESCO.class.getResourceAsStream(ESCO.inputFileName);
		if (input == null) {
	    	System.out.println("Ressource inaccessible: "+ESCO.inputFileName);
	    	System.exit(1);
		}
		
		// Names ending in "rdf" are read as RDF/XML, all others as Turtle.
		ESCOModel model = new ESCOModel(input,(ESCO.inputFileName.endsWith("rdf")?"RDF/XML":"TTL"));
		createPillarTree(Occupation.all(),model,ESCOModel.ESCO+"Occupation");
		createPillarTree(Skill.all(),model,ESCOModel.ESCO+"Skill");
		createPillarTree(Qualification.all(),model,ESCOModel.ESCO+"Qualification");
		createRelated(model,Occupation.all());
		createRelated(model,Skill.all());
		createRelated(model,Qualification.all());
		// Root with identifier 0 above the roots numbered 1 to 3; their parent links are set by
		// hand so makeTreePath reaches this node.
		Pillar top = new Pillar(0,"ESCO ontology",null);
		Pillar topOccupation = createJTree("Occupation", 1,Occupation.all());
		top.children.add(topOccupation);
		topOccupation.parent = top;
		Pillar topSkill      = createJTree("Skill",2,Skill.all());
		top.children.add(topSkill);
		topSkill.parent = top;
		Pillar topQualification  = createJTree("Qualification", 3,Qualification.all());
		top.children.add(topQualification);
		topQualification.parent = top;
		JPanel panel = new JPanel();
		// Creates jTree, which the scroll pane below and makeSearchPanel's listener both use.
		EscoBrowser f = new EscoBrowser(top);
		panel.setLayout(new BorderLayout());
		panel.add(makeSearchPanel(),BorderLayout.NORTH);
		panel.add(new JScrollPane(jTree),BorderLayout.CENTER);
		f.getContentPane().add(panel);
        f.setSize(800,800);
        f.setLocation(100,100);
        f.setVisible(true);
        f.setTitle("Esco Ontology");
        f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);        		
	}

}
