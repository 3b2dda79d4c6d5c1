import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrolls a text up the screen, cut in lines of 18 characters
 */

public class TextScrollerCanvas extends Canvas implements Runnable {

	public static final int LINE_LEN = 18;

	private String[] lines;
	private Font font;
	// Top of the first line
	private int y;
	private boolean keyHit = false;

	// Constructor
	public TextScrollerCanvas(String text) {
		lines = new String[(text.length() + LINE_LEN - 1) / LINE_LEN];
		for (int i=0; i<lines.length; i++)
			lines[i] = text.substring(i*LINE_LEN, Math.min(text.length(), (i+1)*LINE_LEN));
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Starts below the bottom of the screen
		y = getHeight();
	}

	public void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(font);
		g.setColor(0, 220, 0);
		for (int i=0; i<lines.length; i++)
			g.drawString(lines[i], getWidth()/2, y + i*font.getHeight(), Graphics.TOP|Graphics.HCENTER);
	}

	// Any key ends the scroll
	protected void keyPressed(int keyCode) {
		keyHit = true;
	}

	// Moves the text up until the last line has left the top, or a key is pressed
	public void run() {
		while (!keyHit && y + lines.length*font.getHeight() > 0) {
			CoinUpZ.waitMillis(50);
			y -= 2;
			repaint();
		}
	}
}
