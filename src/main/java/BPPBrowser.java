/*
 * Shows the BPP ontology as a searchable Swing tree in English or French. main builds the search
 * panel first, which creates the static widgets, then builds one tree per language with
 * createJTree. createJTree loads a language's resource file into a BPPModel, then createUnivers,
 * createOccupations and createSkills turn it into Pillar nodes: a top node, univers, occupations,
 * hard/soft groups, n-gram groups, skills, and under each skill the occupations that require it.
 * The listeners share the static fields: the language box swaps trees, the score box rebuilds
 * both, and the search field selects matches found by matchPillar and located with makeTreePath.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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

import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.ResourceFactory;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.vocabulary.RDF;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/*
 * Application graphique servant à explorer l'ontologie BPP.
 */
public class BPPBrowser extends JFrame {
  private static JPanel panel;

  private static JScrollPane scrollPane;
  private static JTextField searchTF;
  private static JTextField nbResultsTF;

  private static JTree jTree;
  private static JTree jTreeEn, jTreeFr;

  private static JRadioButton occupationRB, skillRB;
  private static JComboBox<String> langList;
  private static JCheckBox showScore;

  private static String ontologyCreationDate = "19 août 2016";

  /*
   * L'URI se termine par un numéro, éventuellement précédé d'un indicateur
   * de langue (en- ou fr-); on en extrait le numéro.
   */
  private static int getURINumber(Resource res){
    // The regex keeps only the final digit group: a URI ending in /fr-123 gives 123 and one ending
    // in /456 gives 456. A URI that does not end in digits comes back unchanged from replaceAll,
    // so parseInt throws NumberFormatException.
    return Integer.parseInt(res.getURI().replaceAll(".*/((en|fr)-)?(\\d+)", "$3"));
  }

  static private void printPillars(Map<String,? extends Pillar> pillars, String title) {
    System.out.println(title);
    // The TreeSet prints the pillars in Pillar's natural order, and pillars that compare as equal
    // are printed once.
    SortedSet<Pillar> entries = new TreeSet<Pillar>();
    entries.addAll(pillars.values());
    for(Pillar e : entries)
      System.out.println(e);
  }

  static private TreePath makeTreePath(TreeNode treeNode) {
    List<Object> nodes = new ArrayList<Object>();
    if (treeNode != null) {
      nodes.add(treeNode);
      treeNode = treeNode.getParent();
      while (treeNode != null) {
        // Each ancestor is inserted at index 0, so the finished list runs from the root down to
        // the given node, the order TreePath needs.
        nodes.add(0, treeNode);
        treeNode = treeNode.getParent();
      }
    }
    // A null node gives a null path instead of an empty TreePath.
    return nodes.isEmpty() ? null : new TreePath(nodes.toArray());
  }

  static private void dumpChildren(TreeNode node, int level) {
    // Indentation grows by 3 per level, so only levels 0, 3, ..., 15 are printed: six generations
    // below and including the start node.
    if (node == null || level > 15) return;

    for (int i = 0; i < level; i++)
      System.out.print(" ");
    System.out.println(node);

    int nbChildren = node.getChildCount();
    for (int i = 0; i < nbChildren; i++)
      dumpChildren(node.getChildAt(i), level + 3);
  }

  // prend p, le vérifie, et appelle matchPillar récursivement
  static private void matchPillar(List<Pillar> res, Pillar p, Class<? extends Pillar> searchClass, Pattern searchPat) {
    // The class test is exact, so subclasses do not count. The descent stops at the first node of
    // the searched class and never looks below it. Searching occupations therefore stops at the
    // occupations under each univers and never reaches the copies listed under skills.
    if (!p.getClass().equals(searchClass)) {
      int nbChildren = p.getChildCount();
      for (int i = 0; i < nbChildren; i++)
        matchPillar(res, (Pillar) p.getChildAt(i), searchClass, searchPat);
    }

    else {
      // find() accepts a match anywhere in the node's label, which may include the counts and
      // score added by addToPrefLabel.
      if (searchPat.matcher(p.toString()).find()) {
        res.add(p);
      }
    }
  }

  /*
   * Appelée quand la langue ou l'affichage du score change.
   * Change l'arbre et le titre.
   */
  static private void updateJTree(JTree newJTree) {
    jTree = newJTree;

    panel.remove(scrollPane);
    scrollPane = new JScrollPane(jTree);
    panel.add(scrollPane, BorderLayout.CENTER);
    // After validate, the title is set on the frame reached by four getParent() calls: content
    // pane, layered pane, root pane, JFrame. The cast works only while panel is the frame's
    // content pane child.
    panel.validate();

    ((JFrame)panel.getParent().getParent().getParent().getParent()).
      setTitle((langList.getSelectedItem().equals("en") ? "BPP Ontology" : "Ontologie BPP")+
               " [" + ontologyCreationDate + "]");
  }

  /*
   * Construit le panneau de recherche; appelée par main.
   */  
  static private JPanel makeSearchPanel() {
    JPanel p = new JPanel();
    p.setBackground(Color.WHITE);

    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

    p.add(new JLabel("Chercher"));
    searchTF = new JTextField(30);
    p.add(searchTF);

    // The counter is read-only and shows the size of the last search result.
    nbResultsTF = new JTextField(3);
    nbResultsTF.setEditable(false);
    nbResultsTF.setText("0");
    nbResultsTF.setHorizontalAlignment(SwingConstants.RIGHT);
    p.add(nbResultsTF);

    // The ButtonGroup keeps exactly one of the two kinds selected, and occupations are the
    // default.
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

    // The first item, "en", is selected initially, so main starts on the English tree.
    langList = new JComboBox<String>(new String[] { "en", "fr" });
    p.add(langList);
    langList.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {          
          // Both trees already exist, so switching language only swaps the displayed tree and does
          // not reload any file.
          updateJTree(langList.getSelectedItem().equals("en") ? jTreeEn : jTreeFr);
        }
      });

    showScore = new JCheckBox("score", true);
    p.add(showScore);
    showScore.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Both language trees are rebuilt, so the language list swaps in a tree that follows
          // the score setting too.
          jTreeEn = createJTree("en");
          jTreeFr = createJTree("fr");
          updateJTree(langList.getSelectedItem().equals("en") ? jTreeEn : jTreeFr);
        }
      });

    searchTF.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          jTree.clearSelection();
          // Rows are collapsed from the bottom up, so collapsing one row never shifts the indices
          // of rows still to be visited.
          for (int row = jTree.getRowCount() - 1; row >= 0; row--)
            jTree.collapseRow(row);

          String searchString = searchTF.getText();
          // Empty text leaves the tree collapsed and the previous count on display.
          if (searchString.length() == 0) return;

          // The search text is used as a regular expression, matched anywhere in the label and
          // ignoring case. An invalid pattern counts as no match.
          Pattern searchPat;
          try {
            searchPat = Pattern.compile(searchString, Pattern.CASE_INSENSITIVE | Pattern.CANON_EQ);
          } catch (PatternSyntaxException pse) {
            nbResultsTF.setText("0");
            return;
          }
          List<Pillar> res = new ArrayList<Pillar>();

          // The search starts at the root of the tree now shown, so it covers only the selected
          // language.
          matchPillar(res, (Pillar)jTree.getModel().getRoot(),
                      occupationRB.isSelected() ? Occupation.class : Skill.class,
                      searchPat);

          nbResultsTF.setText(""+res.size());
          if (res.size() == 0) return;

          TreePath[] paths = new TreePath[res.size()];

          for (int i = 0; i < paths.length; i++)
            paths[i] = makeTreePath(res.get(i));

          // JTree expands selected paths by default, so every match becomes visible.
          jTree.setSelectionPaths(paths);
          jTree.scrollPathToVisible(paths[0]);
        }
      });

    return p;
  }

  /*
   * Produit les univers, i.e. les ressources de type bpp:univers
   */
  static private List<Pillar> createUnivers(BPPModel model) {
    List<Pillar> lesUnivers = new ArrayList<Pillar>();
    // BPPModel.BPP is a static that the BPPModel constructor sets, so the namespace comes from the
    // model most recently loaded.
    Resource universR = ResourceFactory.createResource(BPPModel.BPP + "univers");

    for (Statement stat : model.getStatements(null, RDF.type, universR)) {
      Resource subject = stat.getSubject();

      String prefLabel = model.getPrefLabel(subject);

      lesUnivers.add(new Pillar(getURINumber(subject), prefLabel, subject));
    }
    return lesUnivers;
  }

  /*
   * Construit les occupations à partir des instances de comprises pour<br>
   * univers.   
   */
  static private void createOccupations(Pillar univers, BPPModel model) {
    Resource universR = univers.res;
    // The univers's bpp:comprises value must be an RDF Seq, and its members become occupations in
    // Seq order.
    Statement stat = universR.getProperty(BPPModel.comprises);

    for (Resource occupationR : model.getResourcesSeq(stat.getSeq())) {

      String label = model.getPrefLabel(occupationR);

      Pillar occupation = new Occupation(getURINumber(occupationR), label, occupationR);

      univers.children.add(occupation);
      // Pillar keeps its links in two fields, the children list and parent, so both are set by
      // hand.
      occupation.parent = univers;
    }
  }

  /*
   * Skill requis avec son score, pour le tri par score décroissant.
   */
  private static class SkillScore {
    String  label;
    double  score;
    Resource res;
    
    SkillScore(String label, double score, Resource res) {
      this.label = label;
      this.score = score;
      this.res   = res;
    }
  }
  
  /*
   * Construit les skills requis par occupation, groupés en hard et soft skills
   * puis par n-gramme; chaque skill a pour enfants les occupations qui le requièrent.
   */
  static private void createSkills(Pillar occupation, BPPModel model) {
    Resource occupationR = occupation.res;

    // nb counts the requires statements of this occupation, and nbHard and nbSoft add up the
    // skills placed under each group.
    int nb = 0;
    int nbSoft  = 0;
    int nbHard = 0;
    Pillar hsSkill = null;
    for (Statement stat : model.getStatements(occupationR, BPPModel.requires, null)) {
      /*
       * nb: 0..2: 1- à 3-grammes des hard skills
       *     3..5: 1- à 3-grammes des soft skills
       */   
      if (nb%3 == 0) {
        // A new group starts at nb 0, 3, 6 and so on. It is named hard only at nb 0 and soft at
        // every later start.
        hsSkill = new Pillar(0, (nb == 0 ? "hard" : "soft") + " skills", null);
        occupation.children.add(hsSkill);
        hsSkill.parent = occupation;
      }

      // The n-gram size repeats every three statements: nb 4 gives 4%3+1 = 2, so "2-gram" under
      // the soft group.
      Pillar nGramPillar = new Pillar(0, (nb%3+1) + "-gram", null);
      
      List<SkillScore> skillScores = new ArrayList<SkillScore>();
      for (Resource node : model.getResourcesSeq(stat.getSeq())) {
        Resource skillR = node.getProperty(BPPModel.theSkill).getResource();
        String label = model.getPrefLabel(skillR);
        
        Statement scoreStat = node.getProperty(BPPModel.hasScore);
        // Each Seq member is a node that carries the skill and its bpp:hasScore literal, read as a
        // double.
        skillScores.add(new SkillScore(label, scoreStat.getObject().asLiteral().getDouble(), skillR));
      }
      /*
       * Ordonner decroissant
       */
      Collections.sort(skillScores, new Comparator<SkillScore>() {
          public int compare(SkillScore o1, SkillScore o2) {
            // Using signum keeps small gaps from truncating to 0. With scores 2.5 and 3.0, the
            // value is signum(0.5) = 1, so 3.0 sorts first, in decreasing order.
            return (int)Math.signum(o2.score-o1.score);
          }
        });
      
      for (SkillScore skillScore: skillScores) {          
        String label = skillScore.label;
        // With %7.2f the score is right-aligned to width 7. For example, 3.14159 becomes " (
        // 3.14)".
        if (showScore.isSelected())           
          label += String.format(" (%7.2f)", skillScore.score);
        
        Pillar skill = new Skill(getURINumber(skillScore.res), label, skillScore.res);

        nGramPillar.children.add(skill);
        skill.parent = nGramPillar;

        // Each occupation that requires the skill is looked up by URI in Occupation.all() and
        // added as a child without setting its parent, so its parent stays its univers.
        for (Resource occR : model.getResourcesSeq(skillScore.res.getProperty(BPPModel.isRequiredBy).getSeq()))
          skill.children.add(Occupation.all().get(occR.getURI()));
      }

      int n = nGramPillar.children.size();
      if (nb < 3) nbHard += n;
      else        nbSoft += n;
      // For example, one skill gives "[1 skill]" and three give "[3 skills]".
      nGramPillar.addToPrefLabel("["+n+" skill"+(n > 1 ? "s" : "")+"]");    
      
      hsSkill.children.add(nGramPillar);
      nGramPillar.parent = hsSkill;
      nb++;
    }

    occupation.addToPrefLabel("["+nbHard+" hard skills, "+nbSoft+" soft skills]");
  }

  /*
   * Construction de l'arbre et de ses éléments
   */
  static private JTree createJTree(String lang) {
    System.out.printf("createJTree(%s)%n", lang);
    // ConstruireLireModel
    // The file name is outFilename, a dash, the language, then outExtension, loaded relative to
    // the ESCO class. If the file is missing, the program ends with status 1.
    InputStream input = ESCO.class.getResourceAsStream(BPP.outFilename+"-"+lang+"."+BPP.outExtension);
    if (input == null) {
      System.out.println("Ressource inaccessible: " + BPP.outFilename + "-" + lang + "." + BPP.outExtension);
      System.exit(1);
    }

    int        nbMetiers = 0;
    // The file format follows BPP.outExtension: "rdf" means RDF/XML, and anything else is read as
    // Turtle.
    BPPModel   model = new BPPModel(input, BPP.outExtension.equals("rdf") ? "RDF/XML" : "TTL");

    // Construire les univers...
    List<Pillar> lesUnivers = createUnivers(model);
    // The univers are sorted by Pillar's natural order before they are attached, so the tree shows
    // them in that order.
    Collections.sort(lesUnivers);

    // Construire le top...
    Pillar top = new Pillar(0, lang.equals("en") ? "BPP ontology" : "Ontologie BPP", null);

    // Every univers gets its occupations in this first loop before any createSkills call in the
    // next one. Each occupation object therefore exists before skills look occupations up by URI.
    for (Pillar univers : lesUnivers) {
      createOccupations(univers, model);

      top.children.add(univers);
      univers.parent = top;
    }

    // Construire les occupations... et les skills...
    for (Pillar univers : lesUnivers) {
      int n = univers.children.size();
      // For example, three occupations give "[3 métiers]" on the univers label, and the total is
      // added to nbMetiers for the top label.
      univers.addToPrefLabel("["+n+" métier"+(n > 1 ? "s" : "")+"]");
      nbMetiers += n;

      for (Pillar occupation : univers.children)
        createSkills(occupation, model);
    }

    top.addToPrefLabel("["+lesUnivers.size()+" univers, "+nbMetiers+" métiers]");

    JTree jt = new JTree(top);
    // The renderer receives an icon per pillar kind, built here for each tree.
    jt.setCellRenderer(new EscoCellRenderer(Occupation.makeIcon(), Skill.makeIcon(), Qualification.makeIcon()));

    return jt;
  }

  static public void main(String[] args) {
    // Turning the root log4j logger off hides Jena's log output while the models load.
    Logger.getRootLogger().setLevel(Level.OFF);

    panel = new JPanel();

    BPPBrowser f = new BPPBrowser();

    panel.setLayout(new BorderLayout());
    // makeSearchPanel must run before createJTree, because createSkills reads the showScore
    // checkbox it creates.
    panel.add(makeSearchPanel(), BorderLayout.NORTH);

    // Both language trees are built at startup, and again by the score checkbox. Changing the
    // language only swaps them.
    jTreeEn = createJTree("en");
    jTreeFr = createJTree("fr");

    // The first tree is chosen here directly, because updateJTree is only called by the listeners.
    jTree = langList.getSelectedItem().equals("en") ? jTreeEn : jTreeFr;
    scrollPane = new JScrollPane(jTree);
    panel.add(scrollPane, BorderLayout.CENTER);

    f.getContentPane().add(panel);

    f.setSize(800, 800);
    f.setLocation(100, 100);
    f.setVisible(true);

    // The title is set here with the same rule updateJTree uses, because updateJTree does not run
    // at startup.
    f.setTitle((langList.getSelectedItem().equals("en") ? "BPP Ontology" : "Ontologie BPP")
               +" ["+ontologyCreationDate+"]");
    // Closing the window ends the whole program.
    f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
  }
}
