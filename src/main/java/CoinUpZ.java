import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main
 */

public class CoinUpZ extends MIDlet {

	// Display pointer
    private Display _disp;

    // Menu canvas
    private MenuCanvas mcanvas;

    // Game canvas
    private GameCanvas gcanvas = null;

    // Text scroller canvas
    private TextScrollerCanvas tcanvas = null;

    // Menu loop thread, started by the first call to startApp
    private Thread menuThread = null;

    // Keypad state flags
    private boolean key2, key4, key5, key6, key8, left, right, up, down, fire;

    // Constructor
    public CoinUpZ() {
	// Capture display object
	_disp = Display.getDisplay(this);
	// The menu canvas is built here rather than in startApp, so centerX and centerY take the
	// canvas size at construction time and never update.
	mcanvas = new MenuCanvas(this);
    }

    public void startApp() {
	// A resume after pauseApp finds the loop running and the screen as it was left
	if (menuThread != null)
	    return;

	// Set current canvas
	_disp.setCurrent(mcanvas);

	// Run the menu loop in its own thread
	menuThread = new Thread(mcanvas);
	// The menu loop runs on its own thread so the event thread stays free for key presses.
	menuThread.start();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void waitMillis(long millis) {
	try {
	    // The sleep is best effort. An interruption is printed and the wait simply ends early.
	    Thread.sleep(millis);
	} catch (Exception e) {
	    System.err.println(e);
	}
    }

    //****************************************************************************** MenuCanvas clase

    private static class MenuCanvas extends Canvas implements Runnable {
	String[] options;
	String helpText;
	String meaningText;

	// Font items for drawing up a menu
	Font normalFont, selectedFont;
	int centerX, centerY;

	// Logo for splash screen
	Image logo;

	// Fire effect
	Image fireIm;
	int fireWidth, fireHeight;
	int[][] fireBuffer;
	int[] firePal;
	boolean evenFrame;

	// Controla l'opció seleccionada
	int selected;

	// Typical booleans... whether a game is being played or help window is shown
	boolean playing;
	boolean helping;

	// Current match being played
	Partida p;

	// Has a story
	Story story;

	// Needed for the fire effect
	Random ran;

		private final CoinUpZ owner;

		// Constructor
		public MenuCanvas(CoinUpZ owner) {
			this.owner = owner;
	    options = new String[] {"Normal", "Endless", "Help", "meaning of life"};
	    helpText = "       HELP       ****************** You move on the  left side. Push   rows to find lines" +
		       "of the same color in any direction. ------------------" +
		       "The basic rule to win a match is    " +
		       "getting more than     100 points." +
		       "                     \u9811\u5f35\u308c\uff01";
	    meaningText = "You want to know " +
		    " the meaning of    " +
		    "life?             " +
		    "Well, ask inside  " +
		    "yourself ........." +
		    "Or finish this    " +
		    "game! ;D";

	    // Some init of the FIRE
	    fireWidth = 12;
	    fireHeight = 20;
	    // The buffer is indexed [column][row], and row fireHeight-1 is the bottom row that gets
	    // seeded each frame. Values stay within 0..255 so they can index firePal.
	    fireBuffer = new int[fireWidth][fireHeight];
	    firePal = new int[256];
	    evenFrame = false;

	    // Some init
	    selected = 0;
	    playing = false;
	    helping = false;
	    p = null;
	    story = null;

	    // Center coordinates in actual canvas
	    centerX = getWidth() / 2;
	    centerY = getHeight() / 2;

	    // Load the logo
	    try {
		logo = Image.createImage("/coinUpZ.png");
	    } catch (Exception e) {
		System.err.println("MenuCanvas: "+e);
	    }

	    // Still init'g the FIRE
	    fireIm = Image.createImage(fireWidth<<1, fireHeight<<1);

	    // Draw black bg for FIRE
	    Graphics g = fireIm.getGraphics();
	    g.setColor(0, 0, 0);
	    g.fillRect(0, 0, fireWidth<<1, fireHeight<<1);

	    // Random source for the fire
	    ran = new Random();

	    // Build the fire palette
	    iniFirePal();

	    // Fonts for menu items
	    normalFont = Font.getFont(Font.FACE_MONOSPACE,
			      Font.STYLE_PLAIN,
			      Font.SIZE_SMALL);
	    selectedFont = Font.getFont(Font.FACE_MONOSPACE,
			      Font.STYLE_BOLD,
			      Font.SIZE_LARGE);

	}

	// Painter Method
	public void paint(Graphics g) {
	    // Initally erase canvas
	    g.setColor(0, 0, 0);
	    g.fillRect(0, 0, getWidth(), getHeight());

	    // Draw logo
	     g.setColor(255, 255, 255);
	    g.drawImage(logo, centerX, 5, Graphics.TOP|Graphics.HCENTER);
	    // Items start 10 pixels below the logo and are spaced 20 pixels apart. Item i sits at
	    // startY+20*(i+1).
	    int startY = 10 + logo.getHeight();

	    // Draw menu items
	    for (int i=0; i<options.length; i+=1) {
		if (i == selected) {
		    g.setColor(0, 220, 0);	// Green for selected item
		    g.setFont(selectedFont);		// Bold font used for selected item
		}
		else {
		    g.setColor(0, 128, 0);
		    g.setFont(normalFont);
		}
		g.drawString(options[i], centerX, startY + 20*(i+1),
			     Graphics.TOP|Graphics.HCENTER);
	    }

	    // Draw FIRE
	    updateFire();
	    // The same fire image is drawn in both bottom corners.
	    g.drawImage(fireIm, 0, getHeight()-(fireHeight<<1), 0);
	    g.drawImage(fireIm, getWidth()-(fireWidth<<1), getHeight()-(fireHeight<<1), 0);
	}

	// Updates the FIRE pixel array
	public void updateFire() {
	    Graphics g = fireIm.getGraphics();
		// Each frame, the bottom row gets 0 or 255 in every other column, and which columns
		// alternates by frame. Each cell above becomes a quarter of itself plus a quarter of the
		// three cells below it. For example, a single 255 below with zeros elsewhere gives 63. The
		// edge columns above the bottom row are never recomputed.
		int i, j;

	    /*Rellena la linea mas inferior*/
	    // seed every other pixel of the bottom row
	    for (i=(evenFrame ? 0 : 1); i<fireWidth; i += 2)
		fireBuffer[i][fireHeight-1] = 255 * (Math.abs(ran.nextInt()%2));

	    /*Traslada todos los puntos un lugar mas arriba*/
	    for (j=fireHeight-2; j>=0; j--) {
		/*Pixel*/
		for (i=1; i<fireWidth-1; i++) {
		    /*Se queda el calculo simple*/
		    fireBuffer[i][j] = (fireBuffer[i][j]>>2) + (fireBuffer[i-1][j+1]>>2) + (fireBuffer[i][j+1]>>2) + (fireBuffer[i+1][j+1]>>2);

		    /*Para que no se vaya de la paleta*/
		    if (fireBuffer[i][j] > 255)
			fireBuffer[i][j] = 255;

		    /*Pone el color*/
		    g.setColor(firePal[fireBuffer[i][j]]);
		    // Only one of the two pixel rows of a cell is redrawn per frame, alternating. The
		    // other row keeps the previous frame's colour, which gives an interlaced look.
		    if (evenFrame)
			g.drawLine(i<<1, (j<<1)+1, (i<<1)+1, (j<<1)+1);
		    else
			g.drawLine(i<<1, (j<<1), (i<<1)+1, j<<1);
		}
	    }

	    // Alternate between even and odd rows each frame
	    evenFrame = !evenFrame;
	}

	// Builds the fire palette, from blue through red and yellow to white
	private void iniFirePal() {
	    // Colours are packed 0xRRGGBB, so a shift of 0 is blue and a shift of 16 is red. Indices
	    // 0..40 ramp blue up to 128, so i=20 gives blue 64.
	    for (int i = 0; i<=40; i++)
		firePal[i] = (128*i/40<<0) | (0<<8) | (0<<16);

	    // Blue fades out as red rises to 128.
	    for (int i = 40; i<80; i++)
		firePal[i] = (128-(128*(i-40)/40)<<0) | (0<<8) | (128*(i-40)/40<<16);

	    // Red goes on rising, reaching 252 at index 119.
	    for (int i = 80; i<120; i++)
		firePal[i] = (0<<0) | (0<<8) |  (128+(128*(i-80)/40)<<16);

	    // Green rises on top of full red, moving towards yellow.
	    for (int i = 120; i<160; i++)
		firePal[i] = (0<<0) | ((255*(i-120)/40)<<8) |  (255<<16);

	    // Blue rises on top of yellow towards white. Index 255 gives 255*95/96 = 252.
	    for (int i = 160; i<256; i++)
		firePal[i] = ((255*(i-160)/96)<<0) | (255<<8) |  (255<<16);
	}

	// Keys pressed on menu interface
	protected void keyPressed(int keyCode) {
	    // The d-pad gives game actions; 2, 8 and 5 have none here and come as key codes
	    switch (getGameAction(keyCode) == 0 ? keyCode : getGameAction(keyCode)) {
		case UP:
			case KEY_NUM2:
		    // Selection wraps from the first item to the last.
		    selected--;
		    if (selected < 0)
			selected = options.length-1;
		    break;
		case DOWN:
			case KEY_NUM8:
		    // Selection wraps from the last item to the first.
		    selected++;
		    if (selected >= options.length)
			selected = 0;
		    break;
		case FIRE:
			case KEY_NUM5:
		    switch (selected) {
			case 0: // Note there is no "break;" statement
			case 1:
			    // This must run before setCurrent, because it creates the game canvas that is
			    // shown next.
			    matchFromSelection();
			    owner._disp.setCurrent(owner.gcanvas);
			    owner.gcanvas.setMatch(p, story);
			    // The run loop sees this flag and waits for the game thread to end.
			    playing = true;
			    repaint();
			    return;
			case 2:
			    // A new scroller is made for each visit. The run loop starts its thread.
			    owner.tcanvas = new TextScrollerCanvas(helpText);
			    owner._disp.setCurrent(owner.tcanvas);
			    helping = true;
			    repaint();
			    return;
			case 3:
			    owner.tcanvas = new TextScrollerCanvas(meaningText);
			    owner._disp.setCurrent(owner.tcanvas);
			    helping = true;
			    repaint();
			    return;
		    }
	    }
	    repaint();
	}

	/**
	 * Only Normal and Endless build a canvas. Any other selection leaves gcanvas as it was and p
	 * null.
	 */
	void matchFromSelection() {
	    switch (selected) {
		case 0: // Normal
		    story = new Story();
		    p = story.getMatch();
		    owner.gcanvas = new GameCanvas(story.getBoard());
		    break;
		case 1: // Endless
		    owner.gcanvas = new GameCanvas(new Tablero(6, 7, 7));
		    p = new Partida(Partida.ENDLESS_GAME);
		    p.addPlayer(new Jugador());
		    p.addPlayer("CPU", Jugador.LOCAL_CPU);
		    story = null;
		    break;
		default: // For undefined game mode
		    p = null;
		    break;
	    }
	}

	/**
	 * The loop repaints every 50 ms for the fire. While a game or text is showing, it blocks on
	 * that screen's thread and then returns to the menu.
	 */
	public void run() {
	    while (true) {
		if (playing||helping) {
		    if (playing) {

			// Must wait till GameCanvas thread is initialized
			while (owner.gcanvas.thread == null) {
			    CoinUpZ.waitMillis(10);
			}
			// The join blocks this loop, so the menu is not repainted until the game thread ends.
			try {
				owner.gcanvas.thread.join();
			}
			catch (Exception e) {
			    System.err.println("join: "+e);
			}

			System.out.println("Clearing up");

			// Clear refs
			owner.gcanvas.clearThread();
			// Dropping the canvas forces the next selection to build a fresh one.
			owner.gcanvas = null;
			playing = false;
		    }
		    else if (helping) {
			Thread ths = new Thread(owner.tcanvas);
			ths.start();

			try {
			    ths.join();
			}
			catch (Exception e) {
			    System.err.println("join: "+e);
			}
			owner.tcanvas = null;
			helping = false;
		    }
		    // The display returns to the menu, and continue skips the sleep so painting resumes at
		    // once.
		    owner._disp.setCurrent(owner.mcanvas);
		    continue;
		}

		// Waits 50 ms (loop intervals)
		CoinUpZ.waitMillis(50);

		// Updates FIRE effect
		repaint();
	    }
	}
    }
}
