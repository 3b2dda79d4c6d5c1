/*
 * Steps through three opponents in order, each with its own Tablero size, Partida rule and set of
 * face images. The constructor moves to the first opponent and loads the single background
 * pattern. Each nextStage() call replaces board and match, adds a human and a CPU player, and
 * loads that opponent's face images. getExpression() draws eye and mouth overlays onto the base
 * face in one shared image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Story mode: a sequence of opponents, each with its own board, match and face.
 */

public class Story {

	public static final int NLEVELS=1;

	// Face expressions
	public static final int NORMAL= 1;
	public static final int CAUTIOUS= 2;
	public static final int KIDDING= 3;
	public static final int HAPPY= 4;
	public static final int AMUSED= 5;
	public static final int FUNNY= 6;
	public static final int UNEXPECTED= 7;
	public static final int WORRIED= 8;
	public static final int LOST= 9;

	/**
	 * Five images per face. getExpression() uses slot 0 as the base, slots 1 and 3 as eye overlays
	 * and slots 2 and 4 as mouth overlays.
	 */
	public static final int IPF= 5;  // Images per face
	public static final int PATTERNS= 1;
	public static final int OPPONENTS= 3;

	/**
	 * These arrays are indexed by opponent. The first two give the y offset of the eye and mouth
	 * overlays. CHARACTERS gives the file prefix, so opponent 1 loads "/d1.png" to "/d5.png".
	 */
	public static final int[] EYE_POS= {13,13,16};
	public static final int[] MOUTH_POS= {27,28,32};
	public static final String[] CHARACTERS= {"y","d","s"};

	private Image yatsu;		//Template for faces
	private Image[] expressions= new Image[IPF];
	private Image[] patterns= new Image[PATTERNS];
	/**
	 * Starts at -1 so the nextStage() call in the constructor moves to opponent 0.
	 */
	private int opponent=-1;

	private Tablero board;
	private Partida match;

	// Constructor
	public Story() {
		nextStage();
		loadPatterns();
	}

	// Advances to the next opponent; false when there are none left
	public boolean nextStage() {
		// Once opponent reaches OPPONENTS-1, the method returns false and leaves the board, match
		// and face images unchanged.
		if (opponent < OPPONENTS-1) {
			opponent++;
			switch (opponent) {
				case 0:
					board= new Tablero(4, 5, 7);
					match= new Partida(Partida.FIXED_TURNS_GAME, 10);
					break;
				case 1:
					board= new Tablero(5, 6, 6);
					match= new Partida(Partida.REACH_SCORE_GAME, 150);
					break;
				case 2:
					board= new Tablero(4, 7, 5);
					match= new Partida(Partida.REACH_COLOR_GAME, 100, 3);
					break;
			}

			// Add players to the match
			match.addPlayer(new Jugador());
			// The human is added first and Partida starts at turn 0, so the human moves first.
			match.addPlayer("CPU", Jugador.LOCAL_CPU);

			// Load the opponent's face
			loadFace(CHARACTERS[opponent]);
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Each text matches the rule set in nextStage(); for example, opponent 1 must reach 150
	 * points. The default case is reached only for an opponent outside 0..2.
	 */
	public String[] getInstructions() {
		switch (opponent) {
			case 0:
				return new String[] {
					"You've 10 turns",
					"Try to beat me",
					"..  uki!!! .."
				};
			case 1:
				return new String[] {
					"Do 150 points",
					"b4 me to win!"
				};
			case 2:
				return new String[] {
					"Fill the YELLOW ",
					"gauge b4 me to",
					"beat me!"
				};
			default:
				return new String[] {"Free play?!"};
		}
	}
		
	public Tablero getBoard() {
		return board;
	}

	public Partida getMatch() {
		return match;
	}

	// Composes the face for the given expression over the base image
	public Image getExpression(int expr) {
		// yatsu is one image that every call clears to black, redraws and returns. An image
		// returned earlier therefore changes too, and no overlay from the previous expression is
		// left on it.
		Graphics g= yatsu.getGraphics();
		g.setColor(0,0,0);
		g.fillRect(0,0, yatsu.getWidth(), yatsu.getHeight());
		
		// The base face always fills the image from the origin. For example, AMUSED for opponent 2
		// draws slot 1 at y 16 and slot 2 at y 32.
		g.drawImage(expressions[0],0,0,0);
		switch (expr) {
			case NORMAL:
				break;
			case CAUTIOUS:
				g.drawImage(expressions[2],
					   0,  //location
					   MOUTH_POS[opponent],
					   0);
				break;
			case HAPPY:
				g.drawImage(expressions[1],
					   0,  //location
					   EYE_POS[opponent],
					   0);
				break;
			case KIDDING:
				g.drawImage(expressions[4],
					   0,  //location
					   MOUTH_POS[opponent],
					   0);
				break;
			case AMUSED:
				g.drawImage(expressions[1],
					   0,  //location
					   EYE_POS[opponent],
					   0);
				g.drawImage(expressions[2],
					   0,  //location
					   MOUTH_POS[opponent],
					   0);
				break;
			case FUNNY:
				g.drawImage(expressions[1],
					   0,  //location
					   EYE_POS[opponent],
					   0);
				g.drawImage(expressions[4],
					   0,  //location
					   MOUTH_POS[opponent],
					   0);
				break;
			case UNEXPECTED:
				g.drawImage(expressions[3],
					   0,  //location
					   EYE_POS[opponent],
					   0);
				break;
			case WORRIED:
				g.drawImage(expressions[3],
					   0,  //location
					   EYE_POS[opponent],
					   0);
				g.drawImage(expressions[2],
					   0,  //location
					   MOUTH_POS[opponent],
					   0);
				break;
			case LOST:
				g.drawImage(expressions[3],
					   0,  //location
					   EYE_POS[opponent],
					   0);
				g.drawImage(expressions[4],
					   0,  //location
					   MOUTH_POS[opponent],
					   0);
				break;

		}
		return yatsu;
	}

	public Image getHPattern() {
		return patterns[0];
	}

	// Helper to load face and template components
	private void loadFace(String filename) {

		// A failed load is only logged, and that slot keeps what it held before, which is the
		// previous opponent's image or null.
		for (int i=0; i<expressions.length; i++) {
			try {
				expressions[i]= Image.createImage("/"+filename+(i+1)+".png");
			}
			catch (Exception e) {
				System.err.println("Story: Couldn't find image");
			}
		}
		// A blank image of the base face's size is created because MIDP images loaded from files
		// are immutable and cannot give a Graphics to draw on.
		yatsu= Image.createImage(expressions[0].getWidth(), expressions[0].getHeight());
	}

	private void loadPatterns() {
		try {
			patterns[0]= Image.createImage("/hz01.png");
		}
		catch (Exception e) {
			System.err.println("Story: Couldn't find image");
		}
	}
}
