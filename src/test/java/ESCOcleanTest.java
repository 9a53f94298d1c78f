/*
 * Writes a small multilingual ESCO Turtle file into a temporary folder and runs ESCOclean.main on
 * it. It then reads the esco-new.ttl written beside the input, flattens each statement to "subject
 * predicate object" with short names, and compares the sorted set with the statements expected to
 * remain.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.rdf.model.StmtIterator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ESCOcleanTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void mainKeepsEnglishFrenchAndUntaggedLabelsBesideTheInput() throws Exception {
    File input = tmp.newFile("esco.ttl");
    // The input mixes English, French, German, Spanish and untagged literals, plus SKOS-XL label
    // resources with a language-tagged literalForm each.
    Files.write(input.toPath(), String.join("\n",
        "@prefix skos: <http://www.w3.org/2004/02/skos/core#> .",
        "@prefix xl: <http://www.w3.org/2008/05/skos-xl#> .",
        "@prefix occ: <http://ec.europa.eu/esco/occupation/> .",
        "@prefix lab: <http://ec.europa.eu/esco/label/> .",
        "occ:1 skos:prefLabel \"nurse\"@en , \"infirmier\"@fr , \"Pfleger\"@de ;",
        "  skos:altLabel \"RN\" , \"enfermero\"@es ;",
        "  xl:prefLabel lab:English_nurse , lab:French_infirmier , lab:German_Pfleger .",
        "lab:English_nurse xl:literalForm \"nurse\"@en .",
        "lab:French_infirmier xl:literalForm \"infirmier\"@fr .",
        "lab:German_Pfleger xl:literalForm \"Pfleger\"@de .",
        "").getBytes(StandardCharsets.UTF_8));

    // The output name comes from the input's: esco.ttl gives esco-new.ttl in the same folder.
    ESCOclean.main(new String[] {input.getPath()});

    Model model = ModelFactory.createDefaultModel();
    model.read(new FileInputStream(new File(tmp.getRoot(), "esco-new.ttl")), null, "TURTLE");
    Set<String> statements = new TreeSet<String>();
    for (StmtIterator it = model.listStatements(); it.hasNext();) {
      Statement s = it.nextStatement();
      // Subjects are cut to their last URI segment and predicates to their local name, so
      // skos:prefLabel and xl:prefLabel both read "prefLabel". Literals print as "nurse@en", or
      // bare when untagged.
      statements.add(s.getSubject().getURI().replaceAll(".*/", "")+" "+s.getPredicate().getLocalName()+" "+s.getObject());
    }
    // The German and Spanish literals are dropped and the untagged "RN" kept. The German label
    // resource is removed both as an xl:prefLabel object and as a subject.
    assertEquals(new TreeSet<String>(Arrays.asList(
        "1 prefLabel nurse@en", "1 prefLabel infirmier@fr", "1 altLabel RN",
        "1 prefLabel http://ec.europa.eu/esco/label/English_nurse",
        "1 prefLabel http://ec.europa.eu/esco/label/French_infirmier",
        "English_nurse literalForm nurse@en", "French_infirmier literalForm infirmier@fr")), statements);
  }
}
