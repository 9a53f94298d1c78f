/*
 * Occupation pillar: constructing one registers it in a static map keyed by its resource URI, so a
 * later one with the same URI replaces the earlier entry; it is drawn in blue with the type letter
 * "O".
 */
import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.apache.jena.rdf.model.Resource;

public class Occupation extends Pillar{
	static Map<String,Occupation> occupations = new HashMap<String,Occupation>();
	static Color color = Color.BLUE;
	static String type = "O";
	
	Occupation(int identifier,String prefLabel,Resource res) {
		super(identifier,prefLabel,res);
		occupations.put(res.getURI(),this);
	}
	
	public static Map<String,Occupation> all() {
		return occupations;
	}
	public static ImageIcon makeIcon() {
		return makeIcon(color);
	}

	@Override
	public String type() {
		return "O";
	}
}
