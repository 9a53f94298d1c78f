/*
 * Records each qualification by its resource URI in a static map, which all returns live, and
 * gives it a green icon and the type prefix Q.
 */
import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.apache.jena.rdf.model.Resource;

public class Qualification extends Pillar {

	static Map<String, Qualification> qualifications = new HashMap<String, Qualification>();
	static Color color = new Color(0, 128, 0);

	Qualification(int identifier, String prefLabel, Resource res) {
		super(identifier, prefLabel, res);
		// A later qualification with the same URI replaces the earlier entry.
		qualifications.put(res.getURI(), this);
	}

	public static Map<String, Qualification> all() {
		return qualifications;
	}

	public static ImageIcon makeIcon() {
		return Pillar.makeIcon(color);
	}
	
	@Override
	public String type() {
		return "Q";
	}
}
