/*
 * Holds the Swing helpers shared with BPPBrowserTest: finding a component by type and index,
 * finding a visible frame by title prefix, reading child labels and the current selection, and
 * running a search on the event thread. The test writes an enriched copy of the ESCO data beside
 * the test classes, points ESCO.inputFileName at it and starts the browser. It then checks the
 * tree's top levels, one occupation's children and searches on each of the three types.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.junit.Test;

public class EscoBrowserTest {

  /* Tous les composants de c, en profondeur. */
  static List<Component> components(Component c) {
    // Lists c and then every descendant in pre-order, so component indexes follow the layout's
    // nesting order.
    List<Component> all = new ArrayList<Component>();
    all.add(c);
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents())
        all.addAll(components(child));
    return all;
  }

  static <T> T find(JFrame f, Class<T> type, int n) {
    for (Component c : components(f.getContentPane()))
      if (type.isInstance(c) && n-- == 0)
        return type.cast(c);
    return null;
  }

  static JFrame frame(String titleStart) {
    // The isVisible check skips frames already disposed by earlier tests, which Frame.getFrames
    // can still return.
    for (Frame f : Frame.getFrames())
      if (f.isVisible() && f.getTitle().startsWith(titleStart))
        return (JFrame) f;
    return null;
  }

  static List<String> children(TreeNode node) {
    List<String> labels = new ArrayList<String>();
    for (int i = 0; i < node.getChildCount(); i++)
      labels.add(node.getChildAt(i).toString());
    return labels;
  }

  static Set<String> selected(JTree tree) {
    Set<String> labels = new TreeSet<String>();
    // getSelectionPaths is null when nothing is selected, which gives an empty set.
    if (tree.getSelectionPaths() != null)
      for (TreePath path : tree.getSelectionPaths())
        labels.add(path.getLastPathComponent().toString());
    return labels;
  }

  /* Tape regex et Entrée, avec le bouton radio buttonText choisi. */
  static void search(final JFrame f, final String buttonText, final String regex) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // Every button whose text matches is clicked, which picks the search type. The first text
        // field is the search box, and postActionEvent fires its listeners as the Enter key would.
        for (Component c : components(f.getContentPane()))
          if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(buttonText))
            ((AbstractButton) c).doClick();
        JTextField searchTF = find(f, JTextField.class, 0);
        searchTF.setText(regex);
        searchTF.postActionEvent();
      }
    });
  }

  @Test
  public void mainShowsTheTreeAndSearchesEachType() throws Exception {
    // the data plus a related link to a concept of none of the three types
    Model model = ModelFactory.createDefaultModel();
    // The stream is read with the file name as it stands at that moment, before it is repointed to
    // the new file below.
    model.read(ESCO.class.getResourceAsStream(ESCO.inputFileName), null, "RDF/XML");
    // The object is an ISCO concept typed as none of Occupation, Skill or Qualification, so the
    // tree is built while this link is present.
    model.add(model.createResource("http://ec.europa.eu/esco/occupation/130"),
        model.createProperty("http://www.w3.org/2004/02/skos/core#related"), model.createResource("http://data.europa.eu/esco/isco/C7411"));
    File classes = new File(EscoBrowserTest.class.getResource("/").toURI());
    // The copy goes to the test-classes root so a classpath lookup of the new name finds it.
    model.write(new FileOutputStream(new File(classes, "EscoBrowserTest.ttl")), "TTL");
    ESCO.inputFileName = "EscoBrowserTest.ttl";
    EscoBrowser.main(new String[0]);
    JFrame f = frame("Esco Ontology");
    JTree tree = find(f, JTree.class, 0);
    JTextField count = find(f, JTextField.class, 1);

    TreeNode root = (TreeNode) tree.getModel().getRoot();
    assertEquals(" ESCO ontology", root.toString());
    // One branch per type, numbered from 1, in this fixed order.
    assertEquals(Arrays.asList(" 1:Occupation", " 2:Skill", " 3:Qualification"), children(root));
    TreeNode occupations = root.getChildAt(0);
    assertEquals(Arrays.asList("O 130:electrician || électricien",
        "O 100:health professionals || professionnels de la santé"), children(occupations));
    // The nurse is the second child of health professionals.
    TreeNode nurse = occupations.getChildAt(1).getChildAt(1);
    // broader child and related skills and qualification
    assertEquals(Arrays.asList("S 210:administer medication || administrer des médicaments",
        "S 220:communicate with patients || communiquer avec les patients",
        "O 111:nurse assistant || aide-soignant",
        "Q 300:nursing diploma || diplôme en soins infirmiers"), children(nurse));

    search(f, "Occupations", "nurse");
    assertEquals("2", count.getText());
    // "nurse" matches the English half of both labels, so 2 occupations are selected.
    assertEquals(new TreeSet<String>(Arrays.asList("O 110:nurse || infirmier",
        "O 111:nurse assistant || aide-soignant")), selected(tree));

    search(f, "Skills", "patients");
    assertEquals("3", count.getText());
    assertEquals(new TreeSet<String>(Arrays.asList(
        "S 211:diagnose patients || établir un diagnostic",
        "S 220:communicate with patients || communiquer avec les patients",
        "S 221:assist patients with hygiene || aider les patients à se laver")), selected(tree));

    // "DIPL.ME" selects "diplôme" labels, so the match ignores case and the dot covers "ô".
    search(f, "Qualifications", "DIPL.ME");
    assertEquals("2", count.getText());
    assertEquals(new TreeSet<String>(Arrays.asList(
        "Q 300:nursing diploma || diplôme en soins infirmiers",
        "Q 310:health diplomas || diplômes de santé")), selected(tree));

    search(f, "Qualifications", "plombier");
    assertEquals("0", count.getText());
    // With no match the count is 0 and any earlier selection is cleared.
    assertNull(tree.getSelectionPaths());
    f.dispose();
  }
}
