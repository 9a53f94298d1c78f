/*
 * Tests the BPP browser window through the helpers of EscoBrowserTest. The first test starts main,
 * finds the frame by its title prefix and runs regex searches, which select matching tree nodes
 * and write their number into the count field. It then switches the language combo box and the
 * score checkbox on the Swing event thread and reads the tree labels again after each change. The
 * second test builds a model from an inline Turtle string and checks the label given to a resource
 * that has no prefLabel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.Test;

public class BPPBrowserTest {

  /* Libellés des skills de l'arbre, sous root. */
  static List<String> skills(TreeNode node) {
    // Walks the tree depth first and collects only the labels of Skill nodes, without looking
    // below them, so get(0) is the first skill in display order under the first univers and
    // occupation.
    List<String> labels = new ArrayList<String>();
    for (int i = 0; i < node.getChildCount(); i++) {
      TreeNode child = node.getChildAt(i);
      if (child instanceof Skill)
        labels.add(child.toString());
      else
        labels.addAll(skills(child));
    }
    return labels;
  }

  static TreeNode root(JFrame f) {
    // The first JTree in the content pane is the browser's tree.
    return (TreeNode) EscoBrowserTest.find(f, JTree.class, 0).getModel().getRoot();
  }

  static void click(final Runnable action) throws Exception {
    // invokeAndWait runs the action on the event thread and returns only after it finishes, so the
    // tree has been rebuilt before the next assertion reads it.
    SwingUtilities.invokeAndWait(action);
  }

  @Test
  public void mainShowsBothLanguagesAndTheScoreCheckboxAppliesToBoth() throws Exception {
    BPPBrowser.main(new String[0]);
    final JFrame f = EscoBrowserTest.frame("BPP Ontology [");
    // Index 1 is the count field, since search() types into the first JTextField.
    JTextField count = EscoBrowserTest.find(f, JTextField.class, 1);
    assertEquals(" BPP ontology [2 univers, 3 métiers]", root(f).toString());

    EscoBrowserTest.search(f, "Occupations", "nurse|plumber");
    assertEquals("2", count.getText());
    assertEquals(new TreeSet<String>(Arrays.asList("O 101:Nurse [5 hard skills, 4 soft skills]",
        "O 201:Plumber [4 hard skills, 3 soft skills]")), EscoBrowserTest.selected(EscoBrowserTest.find(f, JTree.class, 0)));
    EscoBrowserTest.search(f, "Skills", "patient care");
    // The same skill is listed under two occupations with different scores, so both nodes are
    // selected and the count is 2.
    assertEquals("2", count.getText());
    assertEquals(new TreeSet<String>(Arrays.asList("S 7:patient care (   0.95)", "S 7:patient care (   0.60)")),
        EscoBrowserTest.selected(EscoBrowserTest.find(f, JTree.class, 0)));
    EscoBrowserTest.search(f, "Skills", "");
    // An empty regex leaves no selection, and getSelectionPaths then returns null rather than an
    // empty array.
    assertNull(EscoBrowserTest.find(f, JTree.class, 0).getSelectionPaths());

    @SuppressWarnings("unchecked")
    final JComboBox<String> langList = EscoBrowserTest.find(f, JComboBox.class, 0);
    final JCheckBox showScore = EscoBrowserTest.find(f, JCheckBox.class, 0);
    click(new Runnable() { public void run() { langList.setSelectedItem("fr"); } });
    assertEquals("Ontologie BPP [19 août 2016]", f.getTitle());
    assertEquals(" Ontologie BPP [2 univers, 3 métiers]", root(f).toString());
    assertEquals("S 1:plomberie (   0.92)", skills(root(f)).get(0));

    click(new Runnable() { public void run() { showScore.doClick(); } });
    // Unchecking the box drops the "(   0.92)" score suffix from each skill label.
    assertEquals("S 1:plomberie", skills(root(f)).get(0));
    click(new Runnable() { public void run() { langList.setSelectedItem("en"); } });
    assertEquals("BPP Ontology [19 août 2016]", f.getTitle());
    // The checkbox state survives a language switch: no English skill label carries a score in
    // parentheses.
    for (String skill : skills(root(f)))
      assertEquals(skill, -1, skill.indexOf('('));

    click(new Runnable() { public void run() { showScore.doClick(); } });
    // Each language keeps its own scores, 0.93 for plumbing against 0.92 for plomberie.
    assertEquals("S 1:plumbing (   0.93)", skills(root(f)).get(0));
    click(new Runnable() { public void run() { langList.setSelectedItem("fr"); } });
    assertEquals("S 1:plomberie (   0.92)", skills(root(f)).get(0));
    f.dispose();
  }

  @Test
  public void getPrefLabelGivesAnEmptyLabelWhenThereIsNone() throws Exception {
    BPPModel model = new BPPModel(new ByteArrayInputStream(String.join("\n",
        "@prefix skos: <http://www.w3.org/2004/02/skos/core#> .",
        "@prefix bpp: <http://rali.iro.umontreal.ca/BPP/> .",
        "bpp:u1 a bpp:univers .", "").getBytes(StandardCharsets.UTF_8)), "TTL");
    // The resource has a type but no skos:prefLabel, and the label returned is the empty string.
    assertEquals("", model.getPrefLabel(model.getResource("http://rali.iro.umontreal.ca/BPP/u1")));
  }
}
