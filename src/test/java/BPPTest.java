/*
 * Tests ontology generation against a sample folder tree. The sample ontology is copied into a
 * temporary folder, with hidden entries, a plain file where an occupation folder is expected, and
 * a soft skill file that has an unscored line. Output goes to files named after the swapped static
 * BPP.outFilename, and Jena reads them back. Helpers flatten each model into sorted maps of
 * strings, so whole universes, occupations and requires sequences can be compared as single
 * strings. A second test checks which n-grams the hard skill black pattern rejects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.vocabulary.RDF;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BPPTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static Property bpp(Model m, String name) {
    return m.createProperty(BPP.BPP + name);
  }

  static String label(Model m, Resource r) {
    // Every resource passed here must carry a skos:prefLabel, because getString is called on the
    // statement without a null check.
    return r.getProperty(m.createProperty(BPP.SKOS + "prefLabel")).getString();
  }

  /* Libellés des sujets de type bpp:type, par URI. */
  static Map<String, String> labels(Model m, String type) {
    Map<String, String> labels = new TreeMap<String, String>();
    for (Resource r : m.listSubjectsWithProperty(RDF.type, m.createResource(BPP.BPP + type)).toList())
      labels.put(r.getURI().replaceAll(".*/", ""), label(m, r));
    return labels;
  }

  /* Pour chaque occupation, l'ensemble de ses séquences requires, en "skill=score". */
  static Map<String, Set<String>> requires(Model m) {
    Map<String, Set<String>> requires = new TreeMap<String, Set<String>>();
    // Each requires statement points to an RDF Seq whose items hold theSkill and hasScore, and
    // each Seq becomes one string such as "[triage=0.92, medication=0.81]".
    for (Statement s : m.listStatements(null, bpp(m, "requires"), (RDFNode) null).toList()) {
      List<String> skills = new ArrayList<String>();
      for (RDFNode node : s.getSeq().iterator().toList()) {
        Resource skill = node.asResource().getPropertyResourceValue(bpp(m, "theSkill"));
        skills.add(label(m, skill) + "=" + node.asResource().getProperty(bpp(m, "hasScore")).getDouble());
        // each skill points back to the occupation
        assertTrue(skill.getProperty(bpp(m, "isRequiredBy")).getSeq().contains(s.getSubject()));
      }
      String occupation = label(m, s.getSubject());
      // The map is keyed by occupation label. Its TreeSet sorts the sequences and merges identical
      // ones, so the expected values do not depend on the order of the statements.
      if (!requires.containsKey(occupation))
        requires.put(occupation, new TreeSet<String>());
      requires.get(occupation).add(skills.toString());
    }
    return requires;
  }

  static Model read(String fileName) throws Exception {
    Model m = ModelFactory.createDefaultModel();
    m.read(new FileInputStream(fileName), null, "TTL");
    return m;
  }

  @Test
  public void createOntologiesWritesOneOntologyPerLanguage() throws Exception {
    // The basedir system property must be set, since the sample folder is resolved from it.
    File basedir = new File(System.getProperty("basedir"));
    Path sample = basedir.toPath().resolve("bpp-sample");
    final Path top = tmp.getRoot().toPath();
    // Files.walk visits a directory before its contents, and copying a directory creates it empty,
    // so every target directory exists before its files are copied in. The root itself relativizes
    // to "" and maps onto top.
    try (Stream<Path> paths = Files.walk(sample.resolve("ontology"))) {
      for (Path p : (Iterable<Path>) paths::iterator)
        Files.copy(p, top.resolve(sample.resolve("ontology").relativize(p).toString()),
            StandardCopyOption.REPLACE_EXISTING);
    }
    // hidden entries at the univers and skill file levels
    Files.createDirectories(top.resolve("en/.cache"));
    Files.write(top.resolve("en/Health/Nurse/.DS_Store"), "x\nplumbing,0.5\n".getBytes());
    // a plain file where an occupation folder is expected, and a soft skill line with no score
    Files.write(top.resolve("en/Construction/notes.txt"), "x\n".getBytes());
    Files.createDirectories(top.resolve("en/Construction/Roofer"));
    Files.write(top.resolve("en/Construction/Roofer/Roofer-SoftSkills-1gram.csv"),
        "skill,score\npunctuality,0.5\nhonesty\n".getBytes());
    // UniversTable.txt goes into the working directory, not the temporary folder.
    Files.copy(sample.resolve("UniversTable.txt"), new File("UniversTable.txt").toPath(),
        StandardCopyOption.REPLACE_EXISTING);
    // the second copy goes beside the classpath resource: here in target/test-classes
    File classes = new File(BPPTest.class.getResource("/").toURI());
    String outFilename = BPP.outFilename;
    // The output file name is swapped so the run writes BPPTest-en.ttl and BPPTest-fr.ttl. It is
    // restored in finally even when generation throws.
    BPP.outFilename = "BPPTest";
    try {
      for (String lang : new String[] {"en", "fr"})
        Files.write(new File(classes, "BPPTest-" + lang + ".ttl").toPath(), new byte[0]);
      BPP.createOntologies(top.toString());
    } finally {
      BPP.outFilename = outFilename;
    }

    Model en = read("BPPTest-en.ttl");
    assertEquals("{1=Health, 2=Construction}", labels(en, "univers").toString());
    // notes.txt becomes occupation en-203: the plain file is numbered after Roofer like a folder.
    assertEquals("{en-101=Nurse, en-102=Pharmacist, en-201=Plumber, en-202=Roofer, en-203=notes.txt}",
        labels(en, "occupation").toString());
    Map<String, Set<String>> requires = requires(en);
    assertEquals(new TreeSet<String>(Arrays.asList("[triage=0.92, medication=0.81]", "[patient care=0.95, wound dressing=0.77]",
        "[administer intravenous medication=0.71]", "[empathy=0.88, teamwork=0.64]",
        "[stress management=0.7]", "[attention to detail=0.66]")), requires.get("Nurse"));
    // Each sample occupation yields six distinct requires sequences.
    assertEquals(6, requires.get("Pharmacist").size());
    assertEquals(6, requires.get("Plumber").size());
    // reading stops at the line with no score
    assertEquals("[[punctuality=0.5]]", requires.get("Roofer").toString());
    // rejected n-grams, the DictionnarySkill file and the SoftSkill folder left no trace
    assertFalse(labels(en, "skill").containsValue("excel"));
    assertFalse(labels(en, "skill").containsValue("microsoft word"));
    // honesty too: it is created before its missing score stops the reading
    assertEquals(10, labels(en, "softSkill").size());
    // Both written copies of the English ontology hold the same number of statements.
    assertEquals(en.size(), read(new File(classes, "BPPTest-en.ttl").getPath()).size());

    Model fr = read("BPPTest-fr.ttl");
    assertEquals("{1=Soins, 2=Construction}", labels(fr, "univers").toString());
    // French has no Roofer, because the extra entries were added only under en.
    assertEquals("{fr-101=Infirmier, fr-102=Pharmacien, fr-201=Plombier}", labels(fr, "occupation").toString());
    assertTrue(requires(fr).get("Infirmier").contains("[soins infirmiers=0.94]"));
    assertFalse(labels(fr, "skill").containsValue("excel"));
  }

  @Test
  public void hardSkillBlackPatternRejectsOfficeToolsAndLanguagesOnly() {
    // find() matches anywhere in the string, so a blacklisted word inside a longer n-gram such as
    // "advanced excel" is rejected.
    for (String nGram : new String[] {"word", "french", "ms office", "microsoft word processing",
        "advanced excel", "bilingual communication", "powerpoint slides"})
      assertTrue(nGram, BPP.HARD_SKILL_BLACKPATTERN.matcher(nGram).find());
    // These contain the same letters without the whole blacklisted word ("excellence", "word
    // processing") and must pass.
    for (String nGram : new String[] {"word processing", "excellence", "office management", "english teaching"})
      assertFalse(nGram, BPP.HARD_SKILL_BLACKPATTERN.matcher(nGram).find());
  }
}
