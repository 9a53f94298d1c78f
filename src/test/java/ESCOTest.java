import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ESCOTest {

  @Test
  public void mainPrintsOccupationsWithTheirSkillsInFrench() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream out = System.out;
    System.setOut(new PrintStream(bytes, true, "UTF-8"));
    try {
      ESCO.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    List<String> lines = Arrays.asList(bytes.toString("UTF-8").split("\n"));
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
}
