/*
 * Reads each .mdb playbook database in a fixed folder with Jackcess and builds one basketball
 * FastDraw project from all of them, saved as Master.fdb in the same folder. main turns each file
 * name into a team label, loads the diagram, topic, term and play-term tables into in-memory maps,
 * then creates one Play per row of the Plays table with its team, series, season, name, notes and
 * dates. Each play's diagram rows are given in sequence order to a new instance of this class,
 * which splits the frame's parenthesised serialization into tokens and parses it by recursive
 * descent, adding player and movement stencils to the frame. The static fieldnotes buffer is
 * shared: main clears it before a play's frames are parsed, field labels append to it, and main
 * appends it to the play's notes afterwards.
 */
package com.wellarel.fastdraw.converter;

import com.wellarel.commons.Commons;
import com.wellarel.commons.dictionary.Sport;
import com.wellarel.fastdraw.FastDrawModule;
import com.wellarel.fastdraw.FlexField;
import com.wellarel.fastdraw.LabelSet;
import com.wellarel.fastdraw.Project;
import com.wellarel.fastdraw.drawing.Frame;
import com.wellarel.fastdraw.drawing.Play;
import com.wellarel.fastdraw.sport.SportFeatureSelector;
import com.wellarel.fastdraw.sport.basketball.court.NBACourt;
import com.wellarel.fastdraw.stencil.AngledCutStencil;
import com.wellarel.fastdraw.stencil.AngledDribbleStencil;
import com.wellarel.fastdraw.stencil.AngledPassStencil;
import com.wellarel.fastdraw.stencil.AngledScreenStencil;
import com.wellarel.fastdraw.stencil.BasketballPlayerStencil;
import com.wellarel.fastdraw.stencil.PathCutStencil;
import com.wellarel.fastdraw.stencil.PathDribbleStencil;
import com.wellarel.fastdraw.stencil.PathPassStencil;
import com.wellarel.fastdraw.stencil.PathScreenStencil;
import com.wellarel.fastdraw.stencil.StraightCutStencil;
import com.wellarel.fastdraw.stencil.StraightDribbleStencil;
import com.wellarel.fastdraw.stencil.StraightPassStencil;
import com.wellarel.fastdraw.stencil.StraightScreenStencil;
import com.google.inject.Guice;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Table;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Converts X's and O's from the format they use into the FastDraw format
 * 
 */
public class XOSconverter  {
	/** Returns the string form of an object, or an empty string for null */
	static String deNull(Object obj)
	{
		if (obj == null)
			return "";
		return obj.toString();
	}

	
	/**
	 * Map key pairing a play id with a topic id (or the team field id) for plays2topics; equals
	 * and hashCode compare both ints, so a Tuple built later from the same two numbers finds the
	 * stored entry.
	 */
	static class Tuple	{
		private int first;
		private int second;

		 Tuple(int first, int second) {
			this.first = first;
			this.second = second;
		}

		 @Override
		 public boolean equals(Object o) {
			 if (this == o) return true;
			 if (o == null || getClass() != o.getClass()) return false;

			 Tuple tuple = (Tuple) o;

			 if (first != tuple.first) return false;
			 if (second != tuple.second) return false;

			 return true;
		 }

		 @Override
		 public int hashCode() {
			 int result = first;
			 // Example: (5, 91) hashes to 31*5+91 = 246.
			 result = 31 * result + second;
			 return result;
		 }

	 }

	/**
	 * Holds the field label text of only the play being converted: main clears it before that
	 * play's frames are parsed and reads it after, so plays must be converted one after another.
	 */
	static StringBuffer fieldnotes = new StringBuffer();
	
	 /**
	  * Both the source of the .mdb files and the place where Master.fdb is written.
	  */
	 static String folder = "C:\\Users\\user\\Documents\\Playbooks";

	public static boolean isConverterRunning =false ; // used to determine if the conversion is in progress

    /**
	 * Converts every XOS .mdb playbook in the folder into one FastDraw project
	 * @param args -- not used
	 */
	public static void main(String []args)
	{
		try
	{
		String[] ms = new File(folder).list();

		// The injectors that FastDrawGUI.main sets up: the root one, then basketball's
		Commons.setInjector(Guice.createInjector(new FastDrawModule()));
		// Order matters: the SportFeatureSelector comes from the root injector set on the line
		// before, and the basketball injector it returns then replaces the root one in Commons.
		Commons.setInjector(Commons.getInstance(SportFeatureSelector.class).getInjector(Commons.getInjector(), Sport.BASKETBALL));

		// Setup the project

        Project project = Project.createEmptyProjectForSport(Sport.BASKETBALL);
		// Set before the project is made current and never cleared here; the project is saved
		// without the main window.
		isConverterRunning =true;
		project.setRunningOnServer(isConverterRunning);
		// A failure to make the project current is swallowed and conversion goes on.
		try {
			Project.forceCurrent(project);
		} catch (Exception e1) {
		
		}
		// Season used when a play's season name matches none of the year patterns below.
		int seasonID = 2009;
		


        // Get the Field Labels for this project
		int series_field_id = 89, team_field_id = 91;

		int[] topic_ids = new int[] {0};
		// Cleared after the first database, so flex field columns are created at most once per
		// run.
		boolean addFlexfields = true;
		
		// An exception in any file leaves this loop through the outer catch, and Master.fdb is
		// then not saved.
		for(String filename: ms)
		{
		
			// skip non mdb files
			if (filename.toLowerCase().endsWith(".mdb")==false)
				continue;

			// Open the database
			Database db = Database.open(new File(folder, filename));

			System.out.println(filename);
			
			// Create the team label
			String team = filename.trim().replace('-', ' ').replace('_',' ');

			// Example: "xos-West_High_ipb3.mdb" becomes "xos West High ipb3.mdb", then " West High
			// ipb3.mdb", then " West High ipb3", then " West High ", and finally "West High"; the
			// ".mdb" suffix has to go before "ipb3" can be seen as the ending.
			if (team.toLowerCase().startsWith("xos"))
				team = team.substring(3);
			if (team.toLowerCase().startsWith("smith"))
				team = team.substring(5);
			if (team.toLowerCase().startsWith("jmorrison"))
				team = team.substring(9);
			
			if (team.toLowerCase().endsWith(".mdb"))
				team = team.substring(0, team.length() - 4);
			if (team.toLowerCase().endsWith("ipb3"))
				team = team.substring(0, team.length() - 4);

			team = team.trim();

			// The returned label is shared by every play of this file.
			LabelSet.Label teamLabel = project.getTeamSet().add(team);
			
			// Load all the diagrams
			Table tblDiagrams = db.getTable("tblDiagramFrame");
			// One row per diagram frame: [0] DiagramID, [1] Sequence, [2] serialization text;
			// Jackcess returns the numbers as Double, and they are stored as Integer because the
			// play loop casts them back to Integer.
			Object[][] diagrams = new Object[tblDiagrams.getRowCount()][3];
			Iterator tblDaigramIterator = tblDiagrams.iterator();
			int iplay = 0;
			while(tblDaigramIterator.hasNext())
			{
				Map<String, Object> ms1 = (Map<String, Object>) tblDaigramIterator.next();
				diagrams[iplay][0] = ((Double) ms1.get("DiagramID")).intValue();
				diagrams[iplay][1] = ((Double) ms1.get("Sequence")).intValue();
				diagrams[iplay][2] = (String) ms1.get("Serialization");

				iplay++;
			}

			// Load all the topics the whole topics table
			Table sportTopics = db.getTable("Topics");

			Map<Integer, String> sportTopicNames = new HashMap<Integer, String>();
			// Topic id to (term id to term name).
			Map<Integer, HashMap<Integer, String>> terms = new HashMap<Integer, HashMap<Integer, String>>();// map of map resolve term number to name NOTE
            // this contains ALL terms including year , team, defense, offense ETC
			ArrayList cols = new ArrayList();
			cols.add("TopicID");
			cols.add("Topic");
			Iterator iterator = sportTopics.iterator(cols);
			while(iterator.hasNext())
			{
				Map<String, Object> ms1 = (Map<String, Object>) iterator.next();

				Integer topicId = ((Double) ms1.get("TopicID")).intValue();
				try {
					// A null Topic makes trim throw; that topic then has no name, but its empty
					// term map is still created below.
					sportTopicNames.put(topicId, ((String) ms1.get("Topic")).trim());
				} catch (NullPointerException npe)
				{
				}
				// Every topic gets an empty term map here so the Terms loop can fill it; a term
				// whose TopicID is not in Topics would find no map.
				terms.put(topicId, new HashMap<Integer, String>());
			}

			// Load all of the terms
			Table tblTerms = db.getTable("Terms");
			Map<Integer, Integer> term2topic = new HashMap<Integer, Integer>(); // this links the term id to the topic id
             // this adds to the terms resolver NOTE several TERMS map to a TOPIC
			iterator = tblTerms.iterator();
			while(iterator.hasNext())
			{
				Map<String, Object> ms1 = (Map<String, Object>) iterator.next();

				int topic_id = ((Double) ms1.get("TopicID")).intValue();
				int term_id = ((Double) ms1.get("TermID")).intValue();
				String term = ((String) ms1.get("Term")).trim();
				terms.get(topic_id).put(term_id, term);
				// Reverse lookup used by the Plays_Terms loop to find which topic a term belongs
				// to.
				term2topic.put(term_id, topic_id);
			}

			// build Map plays to terms as complex map
			Table tblPlay2Term = db.getTable("Field_Terms");
			Map<Integer, Integer> play2term = new HashMap<Integer, Integer>();
			
			iterator = tblPlay2Term.iterator();
			while(iterator.hasNext())
			{
				Map<String, Object> ms1 = (Map<String, Object>) iterator.next();
				
				Integer play_id = ((Double) ms1.get("PlayID")).intValue();
				Integer term_id = ((Double) ms1.get("TermID")).intValue();
				
				// Only one term per play is kept: a later Field_Terms row for the same play
				// overwrites an earlier one; this term is used below for the season name.
				play2term.put(play_id, term_id);
			}
			
			
			// build a list of all all the other random crap data
			Table tblPlays2Topics = db.getTable("Plays_Terms");
			Map<Tuple, Object> plays2topics = new HashMap<Tuple, Object>(); // this map contains all extra records for each play keyed by tuple play to topic
            // this also contains FREETEXT extra info for the team field NOTE prefaced by special team tag
			
			iterator = tblPlays2Topics.iterator();
			while(iterator.hasNext())
			{
				Map<String, Object> ms1 = (Map<String, Object>) iterator.next();
				
				Integer play_id = ((Double) ms1.get("PlayID")).intValue();
				Integer term_id = ((Double) ms1.get("TermID")).intValue();
			    // Unboxing to int throws if the term is not listed in Terms.
			    int topic_id = term2topic.get(term_id);

                // This one term is stored under the team field key and keeps the row's free text
                // instead of a term name.
                if (term_id == 1168) { // is team id? 
					plays2topics.put(new Tuple(play_id, team_field_id), deNull((String)ms1.get("FreeTextColumn")).trim());
				} else {
					// For the same (play, topic) pair a later row overwrites an earlier one.
					plays2topics.put(new Tuple(play_id, topic_id), terms.get(topic_id).get(term_id));
				}

			}
			
			// create the columns
			if (addFlexfields)
			{
				// One column per topic id after the first, named after its topic; starting at 1
				// means the first id never gets a column.
				for(int ii=1;ii < topic_ids.length; ii++)
				{
				
					FlexField f = new FlexField(sportTopicNames.get(topic_ids[ii]), 20,ii, ii-1, true);
					project.flexfields.add(f);
				}
			}
			addFlexfields = false;
			
			// create plays
			Table tblPlays = db.getTable("Plays");
			iterator = tblPlays.iterator();

			while(iterator.hasNext())
			{
				Map<String, Object> ms1 = (Map<String, Object>) iterator.next();

				int play_id = ((Double) ms1.get("PlayID")).intValue();
				StringBuffer sb = new StringBuffer();
				// Get the Flex info for course
				for(int ii=0 ; ii< topic_ids.length; ii++)
				{
					
					// One line per topic id, empty when the play has no value for it.
					Object o = plays2topics.get(new Tuple(play_id,topic_ids[ii]));
					sb.append(deNull(o)).append("\n");
				}

				// custom code for year ( because data is not reliable for dates) we use new method
				String seasonName = "2009";
 				try {
 					// Looks up the play's term in topic 3's term map; a missing topic, term or
 					// play mapping throws, which is printed and leaves the name at "2009".
 					seasonName = terms.get(3).get (play2term.get(play_id)).toString();
 				} catch (Exception e) { System.out.println(e.toString()); }
				int season;
				// The year digits must not start the name: "Fall 08" has "08" at index 5 and gives
				// 2008, while "09 season" has "09" at index 0 and falls through to seasonID.
				if (seasonName.indexOf("05") > 0) season = 2005 ;
				else if (seasonName.indexOf("06") > 0) season = 2006 ; 
				else if (seasonName.indexOf("07") > 0) season = 2007 ;
				else if (seasonName.indexOf("08") > 0) season = 2008 ;
				else if (seasonName.indexOf("09") > 0) season = 2009 ;
				else if (seasonName.indexOf("10") > 0) season = 2010 ;
				else season = seasonID;

				// Must run before this play's frames are parsed, since parseFieldLabel appends to
				// this buffer while parsing them.
				fieldnotes.setLength(0); // clear the notes we are going to collect according to code in field serialization
                  // notes are AUGMENTED
				Play p = new Play(project);
				p.setTeam(teamLabel);
				// A play without a series value gets the label for the empty string.
				Object o = plays2topics.get(new Tuple(play_id,series_field_id));
				p.setSeries(project.getSeriesSet().add(deNull(o)));
				p.setName(((String)ms1.get("Description")).replace("\n", " "));
				p.setNotes(((String)ms1.get("Description")).replace("\n", " "));
				p.setSeason(season);
                // Both dates are copied into new Date objects.
                p.setModified(new  Date(((Date)ms1.get("LastModified")).getTime()));
				p.setCreated(new  Date(((Date)ms1.get("Created")).getTime()));
				
				project.addPlay(p);
			
				// Frames are taken in table row order but only when their sequence is the next one
				// expected: rows with sequences 1, 3, 2 take frame 1, skip 3, then take 2.
				int seq_id_expected = 1;
				for (Object[] line : diagrams)
				{
					if ((Integer) line[0] != play_id)
						continue;
					int seq_id =((Integer) line[1]) ;
					if (seq_id != seq_id_expected )
						continue;
					// A new frame is added only when the play has fewer frames than this sequence
					// number, so a frame the play already has is reused.
					if (seq_id > p.size())
						p.add(new Frame(p));

					Frame f = p.get(seq_id-1);
					try {
						// A frame that fails to parse is printed and skipped; stencils added
						// before the failure stay in the frame, and later frames are still
						// converted.
						new XOSconverter((String) line[2], f).parse();
					} catch (Exception e) {
						e.printStackTrace();
					}
					seq_id_expected++;
				}	


				// append the collected field notes to the play notes
					if (fieldnotes.length() > 0)
					  p.setNotes(p.getNotes() + " " + fieldnotes.toString()) ;
		} // end plays




		}
		
		
		// Runs once, after every database has been converted into the same project.
		project.save(new File(folder, "Master.fdb"));
	} catch(Exception e) { e.printStackTrace(); }	
}
	
	/** remaining parser tokens */
	private final ArrayList<String> tokens = new ArrayList<String>();

	/** token we're currently evaluating */
	private String token;

	/** frame to write drawing to */
	private Frame frame;

	/**
	 * parseSegment uses the same numbers for its style: 1 cut, 2 screen, 3 pass, 4 dribble.
	 */
	public static final int UNKNOWN = 0;
	public static final int CUT = 1;
	public static final int SCREEN = 2;
	public static final int PASS = 3;
	public static final int DRIBBLE = 4;
	
	/**
	 * Constructor
	 * @param serialization serialized frame
	 * @param frame frame to draw on
	 */
	public XOSconverter(String serialization, Frame frame)
	{
		// "(" and ")" become tokens of their own and spaces stay inside the other tokens, so
		// "Symbol(0)Label(A B)" gives Symbol, (, 0, ), Label, (, A B, ).
		this.frame = frame;

		// split into tokens, keeping the parentheses
		StringTokenizer st = new StringTokenizer(serialization, "()", true);

		while (st.hasMoreTokens())
		{
			String s = st.nextToken();
			tokens.add(s);
		}
	}
	
	/**
	 * next token in file
	 */
	private String nextToken()
	{

		if (tokens.size() == 0)
		{
			// A null token is how parse detects the end of the input.
			token = null;
			return null;
		}

		
		token = tokens.remove(0);
		
		return token;
	}

	/**
	 * Same as the peek method of standard queues
	 * @return the next token but doesn't change our position in the list of tokens
	 */
	private String peekToken()
	{
		// Returns null at the end of input without touching token.
		if(tokens.size() == 0)
			return null;
		return tokens.get(0);
	}
	
	/**
	 * throws an exception if the next expected token isn't what was expected
	 */
	private void expect(String nt)
	{
		// The token is consumed even on a mismatch, and the message shows it through the token
		// field.
		if (!nt.equals(nextToken()))
			throw new IllegalStateException("Expected " + nt + ", found " + token);
	}
	
	/**
	 * Parses an integer
	 */
	private Integer parseInt()
	{
		// For an empty "()" the ")" is read as the number, parsing fails, and null is returned
		// with the ")" already consumed; any other non-number throws. Integer.parseInt does not
		// accept spaces around the digits.
		try {
			expect("(");
			int i = Integer.parseInt(nextToken());
			expect(")");
			
			return i;
		} catch (NumberFormatException ex) {
			if (token.equals(")"))
				return null;
			
			throw new IllegalStateException("Expected int, found " + token);
		}
	}
	
	/**
	 * Parses an double
	 */
	private Double parseDouble()
	{
		try {
			expect("(");
			// Double.parseDouble accepts leading and trailing whitespace.
			double d = Double.parseDouble(nextToken());
			expect(")");
			return d;
		} catch (NumberFormatException ex) {
			if (token.equals(")"))
				return null;
			
			throw new IllegalStateException("Expected double, found " + token);
		}
	}
	
	/**
	 * Parses a string
	 */
	private String parseString()
	{
		expect("(");

		StringBuffer sb = new StringBuffer();
		for(;;)
		{
			String s = nextToken();

			// A token ending in a backslash escapes the next token: tokens "x\", ")", "y", ")"
			// give "x)y", since the backslash is dropped and the escaped ")" is appended as text.
			if (s.endsWith("\\"))
			{
				sb.append(s);
				sb.setLength(sb.length() - 1);
				sb.append(nextToken());
			}
			else if (s.equals(")"))
				break;
			else
				sb.append(s);
		}

		return sb.toString();
	}

	/**
	 * Parses a boolean
	 */
	private Boolean parseBoolean()
	{
		expect("(");
		// An empty "()" returns null after consuming only the ")".
		String b = nextToken().toLowerCase();

		if (token.equals(")"))
			return null;
		expect(")");
		
		// Comparison is on the lower-cased text, so "True" and "TRUE" are accepted.
		if (b.equals("false"))
			return Boolean.FALSE;
		if (b.equals("true"))
			return Boolean.TRUE;
		throw new IllegalStateException("Expected boolean, found " + token);
	}
	
	/**
	 * Parses an empty ()
	 */
	private void parseEmpty()
	{
		expect("(");
		expect(")");
	}


	/**
	 * Parses the frame serialization
	 */
	public void parse()
	{
		// Top-level names not listed below, and any stray tokens, are consumed one token at a time
		// and ignored; the nested parsers instead throw on unknown names.
		for(;;)
		{
			nextToken();

			// should have reached EOS
			if (token == null)
				break;
			if ("FieldSerialization".equals(token))
				parseFieldSerialization();
			else if ("PlayerSerialization".equals(token))
				parsePlayerSerialization();
			else if ("HasBall".equals(token))
			{
				// The value is read only to step past it.
				parseString();
			}
            else if ("InitiallyHasBall".equals(token))
				parseString();
			else if ("FrameDescription".equals(token)) {
				// Runs of spaces in the description collapse to one and the ends are trimmed.
				frame.setDescription(trims(parseFrameDescription()));
				}
			else if ("FrameTitle".equals(token)) 
				parseString() ;
			else if ("CourtDisplayMode".equals(token))
{
				// Mode 3 replaces the play's court with an NBACourt, mode 0 keeps it, and other
				// values are printed.
				int courtDisplayMode = parseInt();

				// 0 Full Court
				if (courtDisplayMode == 3) // Half Court
					frame.getPlay().setCourt(new NBACourt());
				else if (courtDisplayMode == 0){ }// Full Court
			else  System.out.println("Unknown court display mode " + courtDisplayMode);
			}
			else if ("ExtraMargin".equals(token))
				parseBoolean();

		}
	}
	
	/**
	 * Reads the description tokens up to the next known section
	 * @return the description text
	 */
	private String parseFrameDescription()
	{
		// Description text is raw, so it is read token by token until a known section name shows
		// up or input ends: "(Drive left)FrameTitle(...)" yields "Drive left)" before the trailing
		// ")" is removed.
		expect("(");
		StringBuffer sb = new StringBuffer();
		for(;;)
		{
			String next = peekToken();
			if (next == null)
				break;
			if ("FrameTitle".equals(next))
				break;
			if ("CourtDisplayMode".equals(next))
				break;
			if ("ExtraMargin".equals(next))
				break;
			if ("InitiallyHasBall".equals(next))
				break;
			if ("FieldSerialization".equals(next))
				break;
			if ("PlayerSerialization".equals(next))
				break;
			
			String s = nextToken();
			sb.append(s);
		}
		
		// Removes the description's own closing parenthesis, which was read as text; at least one
		// token must follow the "(".
		if (sb.charAt(sb.length() - 1) == ')')
			sb.setLength(sb.length() - 1);
		return sb.toString();
	}
	
	// Field label values are collected into the play notes
	/**
	 * Parse the field serialization section
	 */
	private void parseFieldSerialization()
	{
		// Sections nest as FieldSerialization, Play, FieldLabel; any unexpected name throws and
		// stops the whole frame.
		expect("(");
		for(;;)
		{
			nextToken();

			if (")".equals(token))
				break;
			
			if ("Play".equals(token))
				parsePlay();
			else throw new IllegalStateException("Unknown token: " + token);
		}
	}

	private void parsePlay()
	{
		expect("(");
		for(;;)
		{
			nextToken();

			if (")".equals(token))
				break;
			else if ("FieldLabel".equals(token))
				parseFieldLabel();
			else throw new IllegalStateException("Unknown token: " + token);
		}
	}

	/**
	 * Only Value is kept; the other attributes are parsed just to step past their values.
	 */
	private void parseFieldLabel()
	{
		expect("(");
		for(;;)
		{
			nextToken();

			if (")".equals(token))
				break;
			else if ("Value".equals(token)) {
				String value = parseString().trim();
				// Blank values are not added; each kept value is followed by a space.
				if (value.length() > 0)
					fieldnotes.append(value).append(" ");
			}
			else if ("FontName".equals(token))
				parseString();
			else if ("FontColor".equals(token))
				parseInt();
			else if ("FontBold".equals(token))
				parseBoolean();
			else if ("FontHeightYards".equals(token))
				parseDouble();
			else if ("BackColor".equals(token))
				parseInt();
			else if ("FillBackground".equals(token))
				parseBoolean();
			else if ("DrawBorder".equals(token))
				parseBoolean();
			else if ("YardX".equals(token))
				parseDouble();
			else if ("YardY".equals(token))
				parseDouble();
			else if ("Enabled".equals(token))
				parseBoolean();
			else if ("IsPlayerLabel".equals(token))
				parseBoolean();
			else throw new IllegalStateException("Unknown token: " + token);
		}
	}
	
	private void parsePlayerSerialization()
	{
		expect("(");
		for(;;)
		{
			nextToken();

			if (")".equals(token))
				break;
			
			if ("Player".equals(token))
				parsePlayer();
			else throw new IllegalStateException("Unknown token: " + token);
		}
	}

	/**
	 * Segments use the x and y read so far as their origin, so YardX and YardY have to come before
	 * Segment in the player's serialization. After the loop the clamped position and Symbol choose
	 * which stencil, if any, is added.
	 */
	private void parsePlayer()
	{
		String label = null;
		Integer symbol = null;
		Double x = null, y = null;
		
		expect("(");
		for(;;)
		{
			nextToken();

			if (")".equals(token))
				break;
		
			if ("ID".equals(token))
				parseInt();
			else if ("ProgressionID".equals(token))
				parseInt();
			else if ("ProgressionString".equals(token))
				parseEmpty();
			else if ("Symbol".equals(token))
				symbol = parseInt();
			else if ("SymbolFill".equals(token))
				parseString();
			else if ("Abbrev".equals(token))
				parseString();
			else if ("Label".equals(token))
				label = parseString().trim();
			else if ("OverrideLabel".equals(token))
				parseBoolean();
			else if ("OverrideColor".equals(token))
				parseBoolean();
			else if ("OverrideSymbol".equals(token))
				parseBoolean();
			else if ("OverrideSymbolFill".equals(token))
				parseBoolean();
			else if ("OverrideShadingColor".equals(token))
				parseBoolean();
			else if ("CloudSelected".equals(token))
				parseInt();
			
			else if ("BackColor".equals(token))
				parseInt();
			else if ("ForeColor".equals(token))
				parseInt();
			else if ("ShadeColor".equals(token))
				parseInt();
			else if ("YardX".equals(token)) {
				// Player coordinates are scaled by 3, the same factor parseSegment applies to its
				// point offsets.
				x = 3 * parseDouble();
				}
			else if ("YardY".equals(token)) {
				y = 3 * parseDouble();
			}
			else if ("Descr".equals(token))
				parseEmpty();
			else if ("DefaultEndPoint".equals(token))
				parseInt();
			else if ("IsOffense".equals(token))
				parseBoolean();
			else if ("Angle".equals(token))
				parseInt();
			else if ("ShowAbbrev".equals(token))
				parseBoolean();
			else if ("ShowProgression".equals(token))
				parseBoolean();
			else if ("PlayingPosition".equals(token))
				parseEmpty();
			else if ("Enabled".equals(token))
				parseBoolean();
			else if ("IgnoreScriptPeriod".equals(token))
				parseBoolean();
			else if ("ZOrder".equals(token))
				parseInt();
			else if ("Tag".equals(token))
				parseBoolean();
			else if ("Segment".equals(token))
				parseSegment(x, y);
			else throw new IllegalStateException("Unknown token: " + token);
		}

		// d decides whether symbols 1 and 5 are drawn at all, while visRect only bounds the
		// position.
		Rectangle2D.Double d = frame.getCourt().getSubCourtRectangle();
		Rectangle2D.Double visRect = frame.getCourt().getVisibleRectangle();

		// clamp the position to the visible part of the court
		if (x < visRect.x)
			x = visRect.x;
		if (x > visRect.x + visRect.width)
			x = visRect.x + visRect.width;
		if (y < visRect.y)
			y = visRect.y;
		if (y > visRect.y + visRect.height)
			y = visRect.y + visRect.height;

		// Symbol 0 is always drawn; 1 and 5 only inside the sub-court rectangle; other symbols are
		// printed and skipped. The numbered label branches build the same stencil as the fallback
		// with that label.
		switch(symbol)
		{
		case 0:
			if ("1".equals(label))
				frame.add(new BasketballPlayerStencil("1", x, y, 0, true, false)) ;
			else if ("2".equals(label))
				frame.add(new BasketballPlayerStencil("2", x, y, 0, true, false)) ;
			else if ("3".equals(label))
				frame.add(new BasketballPlayerStencil("3", x, y, 0, true, false)) ;
			else if ("4".equals(label))
				frame.add(new BasketballPlayerStencil("4", x, y, 0, true, false)) ;
			else if ("5".equals(label))
				frame.add(new BasketballPlayerStencil("5", x, y, 0, true, false)) ;
			else
				frame.add(new BasketballPlayerStencil(label, x, y, 0, true, false)) ;
			break;
			
		// The break after the if ends this case whether or not the player was drawn.
		case 1: // Player with ball

			if (d.contains(x, y))
				if ("1".equals(label))
					frame.add(new BasketballPlayerStencil("1", x, y, 0, false, true)) ;
				else if ("2".equals(label))
					frame.add(new BasketballPlayerStencil("2", x, y, 0, false, true)) ;
				else if ("3".equals(label))
					frame.add(new BasketballPlayerStencil("3", x, y, 0, false, true)) ;
				else if ("4".equals(label))
					frame.add(new BasketballPlayerStencil("4", x, y, 0, false, true)) ;
				else if ("5".equals(label))
					frame.add(new BasketballPlayerStencil("5", x, y, 0, false, true)) ;
				else
					frame.add(new BasketballPlayerStencil(label, x, y, 0, false, true)) ;

				break;
				
		case 5: // dot
			if (d.contains(x, y))
				if ("1".equals(label))
					frame.add(new BasketballPlayerStencil("1", x, y, 0, false, false)) ;
				else if ("2".equals(label))
					frame.add(new BasketballPlayerStencil("2", x, y, 0, false, false)) ;
				else if ("3".equals(label))
					frame.add(new BasketballPlayerStencil("3", x, y, 0, false, false)) ;
				else if ("4".equals(label))
					frame.add(new BasketballPlayerStencil("4", x, y, 0, false, false)) ;
				else if ("5".equals(label))
					frame.add(new BasketballPlayerStencil("5", x, y, 0, false, false)) ;
				else
					frame.add(new BasketballPlayerStencil(label, x, y, 0, false, false)) ;

				break;
		default:
			System.out.println("Unknown player symbol " + symbol);
			break;
		}
	}

	/**
	 * Parse player segments
	 * @param X -- player coordinates
	 * @param Y -- player coordinates
	 */
	private void parseSegment(double X, double Y)
	{
		// Each X/Y pair becomes a corner and each Shape value the kind of one leg between two
		// corners; SegmentType and SegmentEndType pick the style, and the corner count picks a
		// straight, angled or path stencil.
		ArrayList<Point2D.Double> corners = new ArrayList<Point2D.Double>();
		ArrayList<Integer> shapes = new ArrayList<Integer>(); 
		Integer type = null, tipType = null, direction = null, style = 0;
		
		expect("(");
		for(;;)
		{
			nextToken();

			if (")".equals(token))
				break;
		
			if ("SegmentColor".equals(token))
				parseInt();
			else if ("SegmentType".equals(token))
				type = parseInt();
			else if ("SegmentEndType".equals(token))
				tipType = parseInt();
			else if ("SegmentEndDirection".equals(token))
				direction = parseInt();
			else if ("QBProgression".equals(token))
				parseInt();
			else if ("X".equals(token)) {
				// Points are offsets from the player, scaled by 3 like the player's own position,
				// and an X must be directly followed by its Y.
				double xx = X + 3 * parseDouble();
				expect("Y");
				double yy = Y + 3 * parseDouble();
				Rectangle2D.Double d = frame.getCourt().getVisibleRectangle();

				// clamp the coordinates to the visible part of the court
				if (xx < d.x)
					xx = d.x;
				if (xx > d.x + d.width)
					xx = d.x + d.width;
				if (yy < d.y)
					yy = d.y;
				if (yy > d.y + d.height)
					yy = d.y + d.height;

				corners.add(new Point2D.Double(xx, yy));
			}
			else if ("Y".equals(token))
				throw new IllegalStateException("Y without an X, found: " + token);
			else if ("Shape".equals(token))
				shapes.add(parseInt());
			else throw new IllegalStateException("Unknown token: " + token);
		}

		if (direction != 0)
		{
			System.out.println("direction = " + direction);
		}

		// There must be one shape per leg, one fewer than the corners: 3 corners need exactly 2
		// shapes.
		if (shapes.size() != corners.size() - 1)
		{
			throw new IllegalStateException(String.format("incorrect # of shapes: %d/%d ", shapes.size(), corners.size()));
		}

		// Based on the tip type and type we can determine style
			{
			// Type 1 or 3 gives dribble, 2 gives pass, 0 with end type 2 gives screen, and any
			// other end type with type 0 gives cut; otherwise style stays 0 and no stencil case
			// matches below.
			if (type == 1 || type == 3 )
				style = 4; // dribbling
			else if (type == 2)
				style = 3; // pass
			else if (type == 0 && tipType == 2)
				style = 2; // line with screen style
			else if (type == 0)
				style = 1; // line only 
			
				else System.out.println(String.format("Unknown style: type=%d end=%d ", type, tipType));
			}

		String result1 = shapes.toString();
		

		Rectangle2D.Double subCourt = frame.getCourt().getSubCourtRectangle();
		
		// 2 corners give a straight stencil, 3 an angled one, more a path; fewer than 2 throw.
		switch (corners.size())
		{
		case 0:
		case 1:
			throw new IllegalStateException(String.format("only %d point", corners.size()));
			
		case 2: // straight line
			// Both straight and angled legs must be shape 0; any other shape value throws.
			if (!shapeStartsWith(shapes, 0))
				throw new IllegalStateException("2 points with shape " + shapes.get(0));
				
			// Every style except screens has its last leg pulled back 2.6 units; the point is
			// changed in place inside corners.
			if (style != 2)
				shortenLine(corners.get(0), corners.get(1), 2.6f); // pull the end back from the target
			
			// Straight and angled stencils are added only when at least one corner lies inside the
			// sub-court.
			if (subCourt.contains(corners.get(0)) || subCourt.contains(corners.get(1)))
			{
				switch (style)
				{
				case 1: frame.add(new StraightCutStencil(corners.get(0).x, corners.get(0).y, corners.get(1).x, corners.get(1).y)); break;
				case 2: frame.add(new StraightScreenStencil(corners.get(0).x, corners.get(0).y, corners.get(1).x, corners.get(1).y)); break;
				case 3: frame.add(new StraightPassStencil(corners.get(0).x, corners.get(0).y, corners.get(1).x, corners.get(1).y)); break;
				case 4: frame.add(new StraightDribbleStencil(corners.get(0).x, corners.get(0).y, corners.get(1).x, corners.get(1).y)); break;
				}
			}
			return;
			
		case 3: // two lines
			if (!shapeStartsWith(shapes,  0, 0))
				throw new IllegalStateException("3 points with shape " + shapes.get(0) + " " + shapes.get(1));
				
			if (style != 2)
				shortenLine(corners.get(1), corners.get(2), 2.6f); // pull the end back from the target
			
			if (subCourt.contains(corners.get(0)) || subCourt.contains(corners.get(1)) || subCourt.contains(corners.get(2)))
			{
				switch (style)
				{
				case 1: frame.add(new AngledCutStencil(corners.get(0).x, corners.get(0).y, corners.get(1).x, corners.get(1).y, corners.get(2).x, corners.get(2).y)); break;
				case 2: frame.add(new AngledScreenStencil(corners.get(0).x, corners.get(0).y, corners.get(1).x, corners.get(1).y, corners.get(2).x, corners.get(2).y)); break;
				case 3: frame.add(new AngledPassStencil(corners.get(0).x, corners.get(0).y, corners.get(1).x, corners.get(1).y, corners.get(2).x, corners.get(2).y)); break;
				case 4: frame.add(new AngledDribbleStencil(corners.get(0).x, corners.get(0).y, corners.get(1).x, corners.get(1).y, corners.get(2).x, corners.get(2).y)); break;
				}
			}
			return;
			
		default:
			// Paths are added without the sub-court test used for two or three corners.
			if (style != 2)
				shortenLine(corners.get(corners.size() - 2), corners.get(corners.size() - 1), 2.6f); // pull the end back from the target

				// more than 3 -- polyline
				Point2D.Float[] points = new Point2D.Float[corners.size()];
				// The path stencils take float points and a plain int array, so the lists are
				// copied into both.
				for(int ii=0;ii<points.length;ii++)
					points[ii] = new Point2D.Float((float)corners.get(ii).x, (float)corners.get(ii).y);

				int[] finalShapes = new int[shapes.size()];
				for(int ii=0;ii<finalShapes.length;ii++)
					finalShapes[ii] = shapes.get(ii);

			{
				switch (style)
				{
					case 1: frame.add(new PathCutStencil(points, finalShapes)); break;
					case 2: frame.add(new PathScreenStencil(points, finalShapes)); break;
					case 3: frame.add(new PathPassStencil(points, finalShapes)); break;
					case 4: frame.add(new PathDribbleStencil(points, finalShapes)); break;

				}
			}
		}
	}

	/**
	 * @return true if shapes starts with all of the values in stuff
	 */
	static boolean shapeStartsWith(ArrayList<Integer> shapes, Integer ... stuff)
	{
		// Returns false if shapes is shorter than stuff, since the failed index lookup is caught;
		// extra entries in shapes are not checked.
		try {
		int x = 0;
		for(Integer t : stuff)
		{
			if (t != shapes.get(x++))
				return false;
		}
		}
		catch (Exception ex)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Shrinks one of the ends of a line
	 */
	static void shortenLine(Point2D.Double a, Point2D.Double b, double radius)
	{
		// Example: a=(0,0), b=(10,0), radius 2.6 gives length 7.4, so b moves to (7.4,0).
		double length = Math.hypot(b.x-a.x, b.y-a.y);
		length -= radius;
		// When the segment is no longer than the radius, b is put 0.01 from a along the same
		// direction.
		if (length<0)
			length = .01; // you have at least something
		double angle = Math.atan2(b.y-a.y, b.x-a.x);
		
		// Only b changes, in place, so whatever list holds b sees the shortened point.
		b.x = a.x + length * Math.cos(angle);
		b.y = a.y + length * Math.sin(angle);
	}

	/** Removes whitespace */
	static String trims(String s)
	{
		// Repeats until no double space is left: "a    b " becomes "a b".
		while (s.contains("  "))
			s = s.replaceAll("  ", " ");
		return s.trim();
	}
}
