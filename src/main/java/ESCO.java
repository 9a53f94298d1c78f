/*
 * Reads the ESCO RDF resource into an ESCOModel and prints or writes views of it built from SKOS
 * labels and relations. main prints, in French, one tab-separated line per occupation: its name
 * followed by its related skills in sorted order. The other routines print each skill with its
 * related occupations, or write per-concept label files in English and French under a vocabulary
 * directory. getLabels filters labels by language, and shortenURI keeps the last URI segment for
 * output.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.jena.rdf.model.Literal;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.ResourceFactory;
import org.apache.jena.rdf.model.StmtIterator;
import org.apache.jena.vocabulary.RDF;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ESCO {
  public static String inputFileName = "ESCO-enfr.rdf";

  private static String showIdentifier(Model model, Resource r) {
    // The first dcterms:identifier found on r is returned as a string.
    return r.getProperty(model.createProperty(ESCOModel.DCTERMS+"identifier")).getString();
  }

  private static void dumpSkillsRelatedOccupations(ESCOModel model) {
    System.out.println("Skills\tOccupations");

    for (Resource skill : model.getSubjects(RDF.type, ResourceFactory.createResource(ESCOModel.ESCO+"Skill"))) {
      System.out.print(shortenURI(skill.getURI())+"\t");

      Iterator<RDFNode> it = model.getObjects(ESCOModel.SKOS+"related", skill).iterator();
      while (it.hasNext()) {
        System.out.print(shortenURI(((Resource)it.next()).getURI()));
        // A tab goes between items only, so no line ends with a trailing tab.
        if (it.hasNext()) System.out.print("\t");
      }

      System.out.println();
    }
  }

  /**
   * A French-Canadian collator orders names by language rules, not code points, so accented names
   * sort next to their plain forms.
   */
  private static final Collator qcColl = Collator.getInstance(new Locale("fr", "CA")); 
  private static void dumpOccupationsWithSkills(ESCOModel model, String lang) {
    System.out.println("Occupations\tSkills");
    List<List<String>> occupationSkills = new ArrayList<List<String>>();

    for (Resource occupation : model.getSubjects(RDF.type, ResourceFactory.createResource(ESCOModel.ESCO+"Occupation"))) {
      List<RDFNode> relatedSkills = model.getObjects(ESCOModel.SKOS+"related", occupation);
      // Occupations with no related skills, or with no prefLabel in lang, are left out.
      if (relatedSkills.isEmpty()) continue;
      List<String> occupationNames = getLabels(model, occupation, ESCOModel
          .SKOS+"prefLabel", lang, null);
      if (occupationNames.isEmpty()) continue;
      String occupationName = occupationNames.get(0);
      List<String> skillLabels = new ArrayList<String>();
      for (RDFNode skillNode : relatedSkills) {
        List<String> labels = getLabels(model, (Resource)skillNode, ESCOModel.SKOS+"prefLabel", lang, null);
        if (labels.isEmpty()) continue;
        skillLabels.add(labels.get(0));
      }
      // Skill labels are sorted by plain String order. The occupation name is inserted at index 0
      // afterwards, so it stays first and is the key the collator sorts on.
      Collections.sort(skillLabels);
      skillLabels.add(0, occupationName);
      occupationSkills.add(skillLabels);
    }

    Collections.sort(occupationSkills, new Comparator<List<String>>(){
      public int compare(List<String> o1, List<String> o2) {
        return qcColl.compare(o1.get(0), o2.get(0));
      }
    });

    for (List<String> occupationSkill : occupationSkills) {
        Iterator<String> it = occupationSkill.iterator();

        while (it.hasNext()) {
          System.out.print(it.next());
          if (it.hasNext()) System.out.print("\t");
        }

        System.out.println();
    }
  }

  private static void createUserDir(String dirName) throws IOException {
    File dir = new File(dirName);

    if (dir.exists())
      System.out.println(dirName+" existe déjà");
    else {
      // An existing directory only prints a message. A failed mkdirs throws IOException, which
      // stops the whole dumpJobsSpecificSkills loop.
      if (!dir.mkdirs())
        throw new IOException("Unable to create "+dir.getAbsolutePath());
    }
  }

  private static void writeList(PrintStream out, List<String> elems) {
    for (String elem : elems) {
      out.println(elem);
    }
  }

  public static String shortenURI(String url) {
    // The greedy .* swallows everything up to the last slash, so "a/b/c" gives "c". A string with
    // no slash is returned unchanged.
    return url.replaceAll(".*/(.*)", "$1");
  }

  private static List<String> getLabels(ESCOModel model, Resource r,
                                        String labelType, String lang, String info) {
    StmtIterator it = r.listProperties(model.createProperty(labelType));

    List<String> labels = new ArrayList<String>();
    while (it.hasNext()) {
      RDFNode o = it.nextStatement().getObject();
      if (o.isLiteral()) {
        Literal l = (Literal)o;
        // The language tag must equal lang exactly: "en" does not match "en-GB", and untagged
        // literals have an empty tag.
        if (l.getLanguage().equals(lang))
          labels.add(l.getString()+(info == null ? "" : "\t"+info));
      }
    }
    return labels;
  }

  /*
   * Ajoute à labels les prefLabel et altLabel de res dans la langue lang et,<br>
   * pour une compétence (type S), récursivement ceux des concepts dont res est le skos:broader.
   */
  private static void dumpSkillsVoc(ESCOModel model, Resource res, String lang,
                                    List<String> labels) {
    String type = ESCOModel.getType(res);
    // Each line reads label, type, label kind and short URI, separated by tabs, for example
    // "tool\tS\tprefLabel\t123".
    labels.addAll(getLabels(model, res, ESCOModel.SKOS+"prefLabel", lang, type+"\t"+
        "prefLabel"+"\t"+shortenURI(res.getURI())));
    labels.addAll(getLabels(model, res, ESCOModel.SKOS+"altLabel", lang, type+"\t"+
        "altLabel"+"\t"+shortenURI(res.getURI())));
    // Only concepts whose type is "S" recurse into the concepts that name them as skos:broader.
    // Any other type adds its own labels only.
    if (!type.equals("S")) return;
    for (Resource narrower : model.getSubjects(ESCOModel.SKOS+"broader", res))
      dumpSkillsVoc(model, narrower, lang, labels);
  }

  private static void dumpJobsSpecificSkills(ESCOModel model) {
    String dirName = "JobsSpecificSkillsVocabulary";

    try {
      // Créer les répertoires en et fr s'ils n'existent pas
      createUserDir(dirName+"/en");
      createUserDir(dirName+"/fr");
      List<String> labels = new ArrayList<String>();
      System.out.println("skills-broader:"+
                         model.getSubjects(ESCOModel.SKOS+
                                           "broader",
                                           model.getResource("http://ec.europa.eu/esco/skill/14262")));

      for (Resource subject : model.getSubjects(ESCOModel.SKOS+
                                                "broader",
                                                model.getResource("http://ec.europa.eu/esco/skill/14262"))) {
        // The same list is reused for both languages of each concept, so it is cleared before each
        // fill.
        labels.clear();
        dumpSkillsVoc(model, subject, "en", labels);
        System.out.println("***"+subject+"*** EN ("+labels.size()+")");

        String prefLabel = model.getPrefLabel(subject);
        // The prefLabel is expected in the form "English || French". The part before the separator
        // names the en file, and ix+4 skips the four characters of " || " for the fr file. A label
        // with no separator names both files.
        if (prefLabel.indexOf(" || ") < 0) prefLabel += " || "+prefLabel;
        int ix = prefLabel.indexOf(" || ");
        // Runs of non-word characters become one underscore, so "Use tools & machines" gives
        // "Use_tools_machines".
        String fileName = prefLabel.substring(0, ix).replaceAll("[\\W]+",
                                                                "_");
        File en = new File(dirName+"/en/"+fileName);
        // try-with-resources closes the file after writing. PrintStream on a File replaces any
        // existing file.
        try (PrintStream out = new PrintStream(en)) { writeList(out, labels); }
        System.out.println("Écriture:"+en.getName());

        labels.clear();
        dumpSkillsVoc(model, subject, "fr", labels);
        System.out.println("***"+subject+"*** FR ("+labels.size()+")");

        fileName = prefLabel.substring(ix+4);
        // NFD decomposition splits accented letters into base letter plus combining mark, and
        // removing the marks turns "Gérer" into "Gerer". Without this step, \W would turn each
        // accented letter into an underscore.
        fileName = Normalizer.normalize(fileName, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}", "");
        fileName = fileName.replaceAll("[\\W]+", "_");
        File fr = new File(dirName+"/fr/"+fileName);
        try (PrintStream out = new PrintStream(fr)) { writeList(out, labels); }
        System.out.println("Écriture:"+fr.getName());
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static void main(String[] args) {
    Logger.getRootLogger().setLevel(Level.OFF);

    // The resource is looked up relative to this class on the classpath, not in the working
    // directory.
    InputStream input = ESCO.class.getResourceAsStream(inputFileName);

    if (input == null) {
      System.out.println("Ressource inaccessible: "+inputFileName);
      System.exit(1);
    }

    // The parser format follows the file name: ".rdf" means RDF/XML, and anything else is read as
    // Turtle.
    ESCOModel model = new ESCOModel(input, inputFileName.endsWith(".rdf") ? "RDF/XML" : "TTL");

    dumpOccupationsWithSkills(model, "fr");
  }
}
