/*
 * Models a labelled, RDF-backed node that Swing can show directly as a TreeNode. The children and
 * parent fields form the displayed tree, while the broader list forms a separate hierarchy that
 * broaderLevel measures. Equality, hashing and ordering all use prefLabel alone.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;

import org.apache.jena.rdf.model.Resource;

public class Pillar implements TreeNode, Comparable<Pillar> {

	int identifier;
	String prefLabel;
	Resource res;
	List<Pillar> broader;
	List<Pillar> related;
	List<Pillar> children;
	Pillar parent;

	Pillar(int identifier, String prefLabel, Resource res) {
		this.identifier = identifier;
		this.prefLabel = prefLabel;
		this.res = res;
		this.broader = new ArrayList<Pillar>();
		this.related = new ArrayList<Pillar>();
		this.children = new ArrayList<Pillar>();
	}

	@Override
	public String toString() {
		// For type "S", identifier 3 and label "Java", this yields "S 3:Java"; an identifier of
		// zero or less gives "S Java".
		String id = " ";
		if (identifier > 0) {
			id += identifier + ":";
		}
		return this.type() + id + prefLabel;
	}

	protected static ImageIcon makeIcon(Color c) {
		final int W = 15;
		BufferedImage img = new BufferedImage(W, W, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, W, W);
		g.setColor(c);
		g.fillOval(1, 1, W - 2, W - 2);
		return new ImageIcon(img);
	}

	public String type() {
		return "";
	}

	public void addToPrefLabel(String added) {
		// This changes hashCode and equality, so append before the node is stored in a hash set or
		// used as a map key.
		prefLabel += " " + added;
	}

	public void setParent(Pillar node) {
		// This does not add the node to the new parent's children, so callers must keep both sides
		// consistent.
		parent = node;
	}

	// Depth of the broader hierarchy above this node, counting the node itself.
	public int broaderLevel() {
		// The broader graph must be acyclic, or this recursion never ends; a node whose only
		// broader node has none returns 2.
		if (broader.isEmpty())
			return 1;
		List<Integer> blevels = new ArrayList<Integer>();
		for (Pillar p : broader) {
			blevels.add(p.broaderLevel());
		}
		return 1 + Collections.max(blevels);
	}

	@Override
	public boolean equals(Object that) {
		if (that == this)
			return true;
		if (!(that instanceof Pillar))
			return false;
		// Nodes of different subclasses or identifiers that share a label count as equal.
		return ((Pillar) that).prefLabel.equals(this.prefLabel);
	}

	@Override
	public int hashCode() {
		return this.prefLabel.hashCode();
	}

	@Override
	public int compareTo(Pillar that) {
		if (that == this) return 0;
		return this.prefLabel.compareTo(that.prefLabel);
	}

	@Override
	public Enumeration children() {
		return Collections.enumeration(this.children);
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public TreeNode getChildAt(int n) {
		return this.children.get(n);
	}

	@Override
	public int getChildCount() {
		return this.children.size();
	}

	@Override
	public int getIndex(TreeNode node) {
		return this.children.indexOf(node);
	}

	@Override
	public TreeNode getParent() {
		return this.parent;
	}

	@Override
	public boolean isLeaf() {
		return this.children.isEmpty();
	}
}
