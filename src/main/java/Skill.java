/*
 * Works like Qualification for skills: each skill is recorded by resource URI in its own static
 * map, with a red icon and the type prefix S.
 */
import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.apache.jena.rdf.model.Resource;

public class Skill extends Pillar {

	static Map<String, Skill> skills = new HashMap<String, Skill>();
	static Color color = Color.RED;

	Skill(int identifier, String prefLabel, Resource res) {
		super(identifier, prefLabel, res);
		// A later skill with the same URI replaces the earlier entry.
		skills.put(res.getURI(), this);
	}

	public static Map<String, Skill> all() {
		return skills;
	}
	
	public static ImageIcon makeIcon() {
		return Pillar.makeIcon(color);
	}
	
	@Override
	public String type() {
		return "S";
	}
}
