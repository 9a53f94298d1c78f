/*
 * Runs ESCO.main with System.out captured and compares the printed lines with an expected table.
 * The second test writes a small Turtle file into the test-classes folder and swaps the static
 * ESCO.inputFileName to it, restoring the name in finally so later tests read the usual data.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ESCOTest {

  static List<String> mainLines() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream out = System.out;
    // The stream autoflushes and encodes UTF-8, the same encoding used to decode it below, so the
    // accented labels compare exactly. System.out is restored even if main throws.
    System.setOut(new PrintStream(bytes, true, "UTF-8"));
    try {
      ESCO.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    // split drops trailing empty strings, so the final newline adds no empty line.
    return Arrays.asList(bytes.toString("UTF-8").split("\n"));
  }

  @Test
  public void mainPrintsOccupationsWithTheirSkillsInFrench() throws Exception {
    List<String> lines = mainLines();
    // rows in fr-CA order ("électricien" before "infirmier"), skills in String order,
    // "professionnels de la santé" has no related skill and is left out
    assertEquals(Arrays.asList(
        "*** Modèle: 72 énoncés",
        "Occupations\tSkills",
        "aide-soignant\taider les patients à se laver",
        "électricien\tcertificat d'électricien\tinstaller le câblage électrique",
        "infirmier\tadministrer des médicaments\tcommuniquer avec les patients\tdiplôme en soins infirmiers",
        "médecin\tcommuniquer avec les patients\tétablir un diagnostic"), lines);
  }

  @Test
  public void mainLeavesOutAnOccupationWithNoFrenchLabel() throws Exception {
    File classes = new File(ESCOTest.class.getResource("/").toURI());
    // The file goes to the root of the test classes, where the classpath lookup of inputFileName
    // finds it.
    Files.write(new File(classes, "ESCOTest.ttl").toPath(), String.join("\n",
        "@prefix skos: <http://www.w3.org/2004/02/skos/core#> .",
        "@prefix esco: <http://ec.europa.eu/esco/model#> .",
        "@prefix dcterms: <http://purl.org/dc/terms/> .",
        "<http://ec.europa.eu/esco/occupation/1> a esco:Occupation ; skos:prefLabel \"nurse\"@en , \"infirmière\"@fr-CA ;",
        "  skos:related <http://ec.europa.eu/esco/skill/3> .",
        "<http://ec.europa.eu/esco/occupation/2> a esco:Occupation ; skos:prefLabel \"médecin\"@fr ;",
        "  skos:related <http://ec.europa.eu/esco/skill/3> .",
        "<http://ec.europa.eu/esco/skill/3> a esco:Skill ; skos:prefLabel \"triage\"@fr .",
        "").getBytes(StandardCharsets.UTF_8));
    String inputFileName = ESCO.inputFileName;
    ESCO.inputFileName = "ESCOTest.ttl";
    try {
      // 9 statements: 4 for occupation 1 (type, two labels, related), 3 for occupation 2 and 2 for
      // the skill. The nurse has only an fr-CA label and is left out, so a fr-CA tag alone does
      // not count as French here.
      assertEquals(Arrays.asList("*** Modèle: 9 énoncés", "Occupations\tSkills", "médecin\ttriage"), mainLines());
    } finally {
      ESCO.inputFileName = inputFileName;
    }
  }
}
