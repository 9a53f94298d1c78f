import java.io.InputStream;

import org.apache.jena.rdf.model.Literal;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;

/*
 * Modèle de l'ontologie BPP: espaces de noms et propriétés.
 */
public class BPPModel extends MyModel {
  // URIs des espaces de noms ...............................................................
  public static String ESCO;
  public static String SKOS;
  public static String DCTERMS;
  public static String BPP;
  public static String UNI;
  public static String OCC;
  public static String SKL;

  public static Property prefLabel;
  public static Property comprises;
  public static Property requires;
  public static Property hasScore;
  public static Property theSkill;
  public static Property isRequiredBy;

  /*
   * Usage: BPPModel(input, fileType)
   * Charge le modèle depuis input (RDF/XML ou TTL), puis ses espaces de noms et propriétés.
   */
  BPPModel(InputStream input, String fileType) {
    super(input, fileType);

    // These fields are static and overwritten by every new model. After the en and fr trees are
    // built, they hold the values of the last model loaded. A missing prefix gives null, and the
    // property URIs then start with "null".
    ESCO    = model.getNsPrefixURI("esco");
    SKOS    = model.getNsPrefixURI("skos");
    DCTERMS = model.getNsPrefixURI("dcterms");

    BPP = model.getNsPrefixURI("bpp");
    UNI = model.getNsPrefixURI("uni");
    OCC = model.getNsPrefixURI("occ");
    SKL = model.getNsPrefixURI("skl");

    prefLabel = model.createProperty(SKOS+"prefLabel");

    comprises = model.createProperty(BPP+"comprises");
    requires  = model.createProperty(BPP+"requires");
    hasScore  = model.createProperty(BPP+"hasScore");  
    theSkill = model.createProperty(BPP+"theSkill");
    isRequiredBy = model.createProperty(BPP+"isRequiredBy");
  }

  /**
   * The lexical form of one skos:prefLabel is returned without its language tag. If there are
   * several, any one of them may be picked. With none, a message is printed and "" is returned.
   */
  public String getPrefLabel(Resource r) {
    Statement s = r.getProperty(prefLabel);

    if (s == null) {
      System.out.println("Resource sans prefLabel:"+r.getURI()+":"+Skill.all().get(r.getURI()));
      return "";
    }

    Literal label = s.getObject().asLiteral();

    return label.getString();
  }
}
