import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.NodeIterator;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Seq;
import org.apache.jena.util.PrintUtil;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class BPP {
	// ---------------------------------------- CONFIGURATION
	public static boolean TRACE = false;
	/**
	 * nom du fichier de résultat
	 */
	public static String outFilename = "BPPOntologie";
	public static String outExtension = "ttl"; // 'ttl' or 'rdf'
												// (for rdf/xml)

	// ----------------------------------- namespaces
	// STANDARDS

	// ESCO
	public static final String ESCO = "http://ec.europa.eu/esco/model#";
	public static final String SKOS = "http://www.w3.org/2004/02/skos/core#";
	public static final String DCTERMS = "http://purl.org/dc/terms/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema#";

	public static final String BPP = "http://rali.iro.umontreal.ca/BPP/";
	public static final String UNI = BPP + "univers/";
	public static final String OCC = BPP + "occupation/";
	public static final String SKL = BPP + "skill/";
	public static final String SKLS = SKL + "soft/";

	// DEFINITIONS
	private static Model model;

	// ----- properties
	private static Property prefLabel;
	private static Property comprises;
	private static Property requires;
	private static Property hasScore;
	private static Property theSkill;
	private static Property isRequiredBy;

	// ----- ontology types
	private static Resource universType;
	private static Resource skillType;
	private static Resource softSkillType;
	private static Resource occupationType;

	// associate a no to an univers
	private static Map<String, Integer> noDUnivers;

	// map to avoid reentrent doubles
	private static Map<String, Resource> occupationsMap;
	private static Map<String, Resource> skillsMap;
	private static Map<String, Resource> softSkillsMap;

	// ----------------------------------------  UTILITAIRES
	/**
	 * extract int in last part of URI
	 */
	private static int getURINumber(Resource res) {
		// Keeps only the digits after the last slash, dropping an optional "en-" or "fr-" prefix:
		// ".../univers/12" gives 12 and ".../occupation/fr-1203" gives 1203. Any other prefix
		// leaves letters in, and parseInt throws.
		return Integer.parseInt(res.getURI().replaceAll(".*/((en|fr)-)?(\\d+)",
				"$3"));
	}

	// ---------------------------------------- MAIN LOOP

	/**
	 * 
	 * @param topDir
	 *            : directory with langs below it
	 */
	public static void createOntologies(String topDir) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream("UniversTable.txt")));
			noDUnivers = new HashMap<String, Integer>();
			String line = in.readLine(); // ignore header
			// Each row is a univers number, a tab, then the univers name exactly as it appears as
			// a directory name.
			while ((line = in.readLine()) != null) {
				String[] fields = line.split("\t");
				noDUnivers.put(fields[1], Integer.parseInt(fields[0]));
			}
			in.close();
		} catch (FileNotFoundException e1) {
			System.out.println("pas trouvé fichier UniversTable.txt");
			System.exit(1);
		} catch (IOException e) {
			System.out.println("erreur d'entrée/sortie sur UniversTable.txt");
			System.exit(1);
		}

		for (String lang : new File(topDir).list(noDotFile)) {
			// init global decls
			// definitions
			occupationsMap = new HashMap<String, Resource>();
			skillsMap = new HashMap<String, Resource>();
			softSkillsMap = new HashMap<String, Resource>();

			File f = new File(topDir, lang);
			// This replaces the static model. The write and the counts below must run before the
			// next language replaces it again.
			createOntology(lang, f.list(noDotFile), f.getPath());
			// write it
			try {
				PrintUtil.init();
				PrintUtil.registerPrefixMap(model.getNsPrefixMap());
				String fileName = outFilename + "-" + lang + "." + outExtension;
				FileOutputStream out = new FileOutputStream(fileName);
				model.write(out,
						outExtension.equals("rdf") ? "RDF/XML" : "TTL");
				out.close();
				System.out.println("\nOntologie créée sur " + fileName + ":"
						+ model.size() + " énoncés");
				System.out.println(noDUnivers.size() + " univers "
						+ occupationsMap.size() + " occupations "
						+ skillsMap.size() + " skills " + softSkillsMap.size()
						+ " soft skills");

				// save the file under src/main/resources too
				String filePath = BPP.class.getResource(fileName).getPath()
						.replace("/target/classes/", "/src/main/resources/");
				FileOutputStream fos = new FileOutputStream(new File(filePath));
				model.write(fos,
						outExtension.equals("rdf") ? "RDF/XML" : "TTL");
				fos.close();
				System.out.println("Ontologie aussi sauvée sous: " + filePath);

				System.out.println("----------------");

			} catch (IOException e) {
				System.out.println("Erreur d'écriture:" + e);
			}
		}

	}

	// created for each lang
	public static void createOntology(String lang, String[] names,
			String parentDir) {

		model = ModelFactory.createDefaultModel();
		// namespaces
		model.setNsPrefix("rdf", RDF.getURI());
		model.setNsPrefix("rdfs", RDFS.getURI());
		model.setNsPrefix("esco", ESCO);
		model.setNsPrefix("skos", SKOS);
		model.setNsPrefix("dcterms", DCTERMS);
		model.setNsPrefix("xsd", XSD);
		model.setNsPrefix("bpp", BPP);
		model.setNsPrefix("uni", UNI);
		model.setNsPrefix("occ", OCC);
		model.setNsPrefix("skl", SKL);
		model.setNsPrefix("skls", SKLS);

		// definitions
		prefLabel = model.createProperty(SKOS + "prefLabel");
		comprises = model.createProperty(BPP + "comprises");
		requires = model.createProperty(BPP + "requires");
		hasScore = model.createProperty(BPP + "hasScore");
		theSkill = model.createProperty(BPP + "theSkill");
		isRequiredBy = model.createProperty(BPP + "isRequiredBy");

		universType = model.createProperty(BPP + "univers");
		skillType = model.createProperty(BPP + "skill");
		softSkillType = model.createProperty(BPP + "softSkill");
		occupationType = model.createProperty(BPP + "occupation");

		// creation loop
		processUnivers(lang, names, parentDir);
	}

	// ---------------------------------------- PROCESSING
	//
	private static void processUnivers(String lang, String[] names,
			String parentDir) {
		if (TRACE)
			System.out.printf("processUnivers(%s,%s,%s)%n", lang,
					Arrays.toString(names), parentDir);
		// list() gives null when the path is not a readable directory.
		if (names == null)
			return; // rien dans ce niveau

		Arrays.sort(names);
		for (String name : names) {
			// SoftSkill is skipped before the table lookup, so it needs no entry in
			// UniversTable.txt.
			if (name.equals("SoftSkill"))
				continue; // est un univers 'virtuel'
			Integer no = noDUnivers.get(name);
			// Every univers directory must be listed in UniversTable.txt. The name lengths are
			// printed so that stray spaces or invisible characters show up in the comparison.
			if (no == null) {
				// signaler erreur et quitter
				System.out.println("Dir:" + parentDir);
				System.out.println("Univers non reconnu:" + name + name.length());
				for (Map.Entry<String, Integer> e : noDUnivers.entrySet())
					System.out.println(e.getKey() + ":" + e.getValue() + ":"
							+ e.getKey().length());
				System.exit(1);

			}
			// construction de l'univers
			Resource univers = model.createResource(UNI + no);
			univers.addProperty(RDF.type, universType);
			univers.addProperty(prefLabel, model.createLiteral(name, lang));

			// construction des occupations dans univers
			File f = new File(parentDir, name);
			processOccupations(lang, univers, f.list(noDotFile), f.getPath());
		}

	}

	private static void processOccupations(String lang, Resource univers,
			String[] names, String parentDir) {
		if (TRACE)
			System.out.printf("processOccupations(%s,%s,%s,%s)%n", lang,
					univers, Arrays.toString(names), parentDir);
		Arrays.sort(names);
		Seq seq = model.createSeq();
		int nbOcc = 1;

		for (String name : names) {
			// occupationsMap lasts for a whole language, so an occupation name met again under
			// another univers reuses its first URI and ends up in both univers sequences.
			Resource occupationR = occupationsMap.get(name);
			if (occupationR == null) {
				// on construit le nouvel URI
				String noOcc = String.format("%d%02d", getURINumber(univers),
						nbOcc++);
				occupationR = model.createResource(OCC + lang + "-" + noOcc);
				occupationR.addProperty(RDF.type, occupationType);
				occupationsMap.put(name, occupationR);
			}

			// ajout du nom.
			occupationR.addProperty(prefLabel, model.createLiteral(name, lang));

			seq.add(occupationR);
			// construction des skills donnés par l'occupation
			// et ajout d'ici à univers+occ les hardskills et softskills
			File f = new File(parentDir, name);
			processSkills(lang, occupationR, f.list(noDotFile), f.getPath());
		}

		// partie rdf:seq des occupations de l'univers
		univers.addProperty(comprises, seq);
	}

	private static void processSkills(String lang, Resource metier,
			String[] names, String parentDir) {
		if (TRACE)
			System.out.printf("processSkills(%s,%s,%s,%s)%n", lang, metier,
					Arrays.toString(names), parentDir);
		// list() gives null when the occupation is a plain file, not a directory.
		if (names == null)
			return; // pas de skills
		Arrays.sort(names);
		for (String name : names) {
			File f = new File(parentDir, name);
			String fileName = f.getName();
			if (fileName.contains("DictionnarySkill"))
				continue;
			// The file name alone selects the parser: names containing "-SoftSkills" are read as
			// "name,score" lines, and all others as hard-skill n-gram lines.
			Seq skillSeq = fileName.contains("-SoftSkills") ? //
			processSoftSkillFile(lang, f) //
					: processSkillFile(lang, f); //
			// hard skills & soft skills requis par
			metier.addProperty(requires, skillSeq);

			// chaque ressource dans skillSeq contient des skill et ces skill
			// sont demandés par metier : on ajoute donc occupation dans les
			// isRequiredBy
			// rappel:
			// chaque ressource dans skillSeq:
			// => theSkill: resource du skill
			// => hasScore: le score en triplet {occ skill score}
			NodeIterator it = skillSeq.iterator();
			while (it.hasNext()) {
				Resource node = it.next().asResource(); // s'assurer que c'en
														// est un
				Resource aSkill = node.getProperty(theSkill).getResource();
				// ajouter metier au isRequiredBy (construire si premier)
				Seq occupationSeq;
				// One isRequiredBy sequence is created per skill and then shared by every
				// occupation that requires it. A skill listed twice for the same occupation adds
				// that occupation twice.
				if (!aSkill.hasProperty(isRequiredBy)) {
					occupationSeq = model.createSeq();
					aSkill.addProperty(isRequiredBy, occupationSeq);
				} else
					occupationSeq = aSkill.getProperty(isRequiredBy).getSeq();
				occupationSeq.add(metier);
			}
		}
	}

	/**
	 * hard skills (skills pas soft) a ignorer
	 */
	public static final Pattern HARD_SKILL_BLACKPATTERN = Pattern
			.compile("^(word|access|windows|office|windows xp|english|french)$"
					+ "|bilingual" + "|(ms|microsoft) (office|word)"
					+ "|\\bexcel\\b" + "|powerpoint");

	/**
	 * lit un fichier de hard skills (n-grammes suivis d'un score)
	 * 
	 * @param lang
	 */
	private static Seq processSkillFile(String lang, File f) {
		if (TRACE)
			System.out.printf("processSkillFile(%s,%s)%n", lang, f);
		Seq seq = model.createSeq();
		// lire le contenu
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(f)))) {
			String line = in.readLine(); // passer l'entete
			String[] fields = line.split(",");
			// Reading stops at the first empty line, so anything after a blank line is never read.
			while ((line = in.readLine()) != null && line.length() > 0) {
				fields = line.split(",");
				// construire ngram depuis les _ngramWords
				int nb = fields.length - 1; // nb champs ngram
				StringBuilder sb = new StringBuilder(fields[0]);
				for (int i = 1; i < nb; i++)
					sb.append(" ").append(fields[i]);
				String nGram = sb.toString();
				// find() searches anywhere in the n-gram. The anchored alternatives still only
				// reject an exact whole n-gram such as "word", while "excel", "bilingual" and the
				// others reject any n-gram containing them.
				if (HARD_SKILL_BLACKPATTERN.matcher(nGram).find()) {
					// on ignore hard skill vite fait
					System.out.println(f.toString().replaceAll(".*/(.*)", "$1")
							+ ": Hard ignore:" + nGram);
					continue;
				}

				// un seul spawn par skill
				// chaque skill est construit une seule fois et toutes les
				// occurrences du skill pointent vers la même ressource
				// chaque ressource dans skillSeq:
				// => theSkill: resource du skill
				// => hasScore: le score en triplet {occ skill score}

				// s'il existe, chercher seul spawn du skill dans map
				Resource skillR = skillsMap.get(nGram);
				if (skillR == null) {
					skillR = model.createResource(SKL + lang + "-"
							+ (skillsMap.size() + 1));
					skillR.addProperty(RDF.type, skillType);
					skillR.addProperty(prefLabel, nGram, lang);
					skillsMap.put(nGram, skillR);
				}
				// ajouter le triplet et l'ajouter dans le seq
				seq.add(model
						.createResource() //
						.addProperty(theSkill, skillR) //
						.addProperty(hasScore,
								model.createTypedLiteral(Double
										.parseDouble(fields[nb]))) //

				);

			}
		} catch (IOException e) {
			System.out.println("erreur de lecture sur:" + f.getPath());
		}

		catch (NumberFormatException e) {
			System.out.println("erreur de formatage sur:" + f.getPath());
		}
		return seq;
	}

	private static Seq processSoftSkillFile(String lang, File f) {
		if (TRACE)
			System.out.printf("processSoftSkillFile(%s,%s)%n", lang, f);
		Seq seq = model.createSeq();
		// lire le contenu
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(f)))) {
			String line = in.readLine(); // passer l'entete
			while ((line = in.readLine()) != null && line.length() > 0) {
				String[] fields = line.split(",");
				String nGram = fields[0];

				// s'il existe, chercher seul spawn du skill dans map
				Resource skillR = softSkillsMap.get(nGram);
				if (skillR == null) {
					skillR = model.createResource(SKLS + lang + "-"
							+ (softSkillsMap.size() + 1));
					skillR.addProperty(RDF.type, softSkillType);
					skillR.addProperty(prefLabel, //
							model.createLiteral(nGram, lang));
					softSkillsMap.put(nGram, skillR);
				}

				// ajouter le triplet et l'ajouter dans le seq
				seq.add(model
						.createResource() //spawn
						.addProperty(theSkill, skillR) //
						.addProperty(hasScore, //
								model.createTypedLiteral(Double
										.parseDouble(fields[1]))) //

				);

			}
		} catch (IOException e) {
			System.out.println("erreur de lecture sur:" + f.getPath());
		}

		catch (NumberFormatException | ArrayIndexOutOfBoundsException e) { // score absent aussi
			System.out.println("erreur de formatage sur:" + f.getPath());
		}
		return seq;
	}

	private static FilenameFilter noDotFile = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			// Skips hidden entries, anything starting with "A Classer", and folders named "old",
			// at every directory level.
			if (name.startsWith(".") || name.startsWith("A Classer")
					|| name.equals("old"))
				return false;
			else
				return true;
		}
	};

	// ---------------------------------------- MAIN
	public static void main(String[] args) {
		// Turns off log4j output, so only this class's own console messages appear.
		Logger.getRootLogger().setLevel(Level.OFF);

		String dir = "/Volumes/storage/results/Agohra_Ontology";
		createOntologies(args.length > 0 ? args[0] : dir);

	}

}
