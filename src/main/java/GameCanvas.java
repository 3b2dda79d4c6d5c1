/*
 * Draws a two-player coin-pushing board game on a J2ME Canvas and animates each move, frame by
 * frame, into offscreen images for the board, the two side columns, the score and the stats. Moves
 * come from two places: key presses for a local human, and a background thread that drives CPU
 * players and timeouts. Both go through the synchronized moveChoice, which either moves the
 * waiting coin up or down or pushes it into its row. A push shifts the row, then repeatedly clears
 * matches and drops columns, then updates score, stats and the match turn. Each animation sets
 * animationState so paint knows which images to blit, and resets it to STOP when done.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	
	/**
	 * Indexed by coin value in clearCoins and by stat index in showStats, so both must stay below
	 * 7; STARVAL has no colour here.
	 */
	public static final int[] COIN_COLORS = {0x00ff00, 0xff0000, 0x00aaff, 0xffff00, 0xffffff, 0x888888, 0xff0088};
	/**
	 * Frames per coin in coins; frame 0 is the still image used for static drawing.
	 */
	public static final int N_FRAMES = 9;
	/**
	 * Values of animationState; paint chooses which layers to blit from it, and INIT falls through
	 * into STOP after clearing the whole screen.
	 */
	public static final int STOP = 0;
	public static final int MOVING = 1;
	public static final int SHOWINFO = 2;
	public static final int UPDATING = 3;
	public static final int PUSHING = 4;
	public static final int INIT = 5;
	/**
	 * Coin index of the star images and the last row loaded by loadCoins.
	 */
	public static final int STARVAL = 7;
	/**
	 * Pixel size of one cell; SIZE_X also serves as the board's x offset past the left column and
	 * part of the columns' y offset.
	 */
	public static final int SIZE_X = 22, SIZE_Y = 22;
	public static final int INC_STEP = 2, INC_DSTEP = 2;
	/**
	 * Seven stat bars of 10 px each fill the 70 px width exactly.
	 */
	public static final int STATS_W = 70, STATS_H = 35;
	/**
	 * Measured from the default font in the constructor so six digits fit.
	 */
	public int SC_SIZE_X = 0, SC_SIZE_Y = 0;
	
	Image	nextSet;
	/**
	 * Indexed as coins[value][frame].
	 */
	Image			coins[][];
	/**
	 * One-cell scratch image; animations compose a cell here, then stamp it onto the board or a
	 * column image.
	 */
	private Image	mImage;
	/**
	 * The next row sits at y 0, then an offsetNext gap, then the tabley board rows, so cell (i,j)
	 * is drawn at y (j+1)*SIZE_Y+offsetNext.
	 */
	private Image	mTablero;
	/**
	 * One cell wide and tabley cells tall; the waiting coin is drawn at librePos*SIZE_Y in the
	 * column on its side.
	 */
	private Image	mLeft;
	private Image	mRight;
	private Image	mScore;
	private Image	mStats;
	/**
	 * Starts as INIT so the first paint clears the whole screen.
	 */
	private int animationState = GameCanvas.INIT;
	/**
	 * Cached background tile, built on first use and dropped by clearBackground.
	 */
	private Image	bg_hz = null;
	Tablero	t;
	Partida match;
	Story story = null;
	int expression = Story.HAPPY;
	Thread	thread;
	/**
	 * libreVal is the waiting coin's value, libreLado its side (0 left, 1 right), librePos its row
	 * from 0 to tabley-1.
	 */
	int 	libreVal = 0, libreLado = 0, librePos = 0;
	int		offsetX =5, offsetY = 3, offsetNext = 16;
	/**
	 * Milliseconds since the last push or clearing; run compares it with the player's timeout.
	 */
	private long timepassed = 0;
	Font defaultFont;
	
	
	/**
	 * Runs on the UI event thread while run may also call moveChoice; only a local human's UP,
	 * DOWN or FIRE act, and row bounds are checked here so moveUp and moveDown never leave the
	 * column.
	 */
	public void keyPressed(int k){
		try{
			int key = getGameAction(k);
			if(playing()){
				Jugador j = match.whoIsPlaying();
				if (j != null && j.getType() == Jugador.LOCAL_HUMAN) {
					if (key == Canvas.UP) {
						if(librePos > 0){
							moveChoice(0, j);
							
						}
					}else if(key == Canvas.DOWN){
						if(librePos < t.tabley-1){
							moveChoice(1, j);
						}
					}else if(key == Canvas.FIRE){
						moveChoice(2, j);
					}
				}
			}
		} catch (Exception e){
			System.out.println(e);
		}
	}
	

	public GameCanvas(Tablero t) {
		
		loadCoins();
		// mImage must exist before its default font is measured a few lines below.
		mImage = Image.createImage(SIZE_X, SIZE_Y);
		updateGameCanvas(t);
		Font f = mImage.getGraphics().getFont();
		SC_SIZE_X = f.stringWidth("000000");
		SC_SIZE_Y = f.getHeight();
		mScore = Image.createImage(SC_SIZE_X, SC_SIZE_Y);
		defaultFont = f;
		
		mStats = Image.createImage(STATS_W, STATS_H);
		Graphics g = mStats.getGraphics();
		g.setColor(0,0,0);
		g.fillRect(0,0,STATS_W, STATS_H);
	}
	
	/**
	 * Images are resized from the board; for a 6x7 board the board image is 132x192 and each
	 * column 22x154. librePos is kept as it was.
	 */
	public void updateGameCanvas(Tablero t){
		this.t = t;
		mTablero = Image.createImage(SIZE_X*t.tablex, SIZE_Y*(t.tabley+1) + offsetNext);
		mLeft = Image.createImage(SIZE_X, SIZE_Y*t.tabley);
		mRight = Image.createImage(SIZE_X, SIZE_Y*t.tabley);
		Graphics g = mTablero.getGraphics();
		g.setColor(0,0,0);
		g.fillRect(0,0,mTablero.getWidth(),mTablero.getHeight());

		Graphics g2 = mLeft.getGraphics();
		g2.setColor(0,0,0);
		g2.fillRect(0,0,mTablero.getWidth(),mLeft.getHeight());

		Graphics g3 = mRight.getGraphics();
		g3.setColor(0,0,0);
		g3.fillRect(0,0,mTablero.getWidth(),mRight.getHeight());

		// Side and value of the waiting coin are copied from the board.
		libreVal = t.coinVal;
		libreLado = t.coinLado;
		
	}


	/**
	 * Each state blits only the layers its animation changes, and the background strip is redrawn
	 * over every state.
	 */
	public void paint(Graphics g) {
		
		// The first paint after a match is set starts the game thread and draws both zeroed
		// scores; mScore is drawn in one colour, blitted left, redrawn in the other and blitted
		// right.
		if(thread == null && playing()){
			System.out.println("ini thread");
			thread = new Thread(this);
			thread.start();
			g.setColor(0,0,0);
			g.fillRect(0,0,this.getWidth(),this.getHeight());
			Graphics g_ = mScore.getGraphics();
			g_.setColor(0,0,0);
			g_.fillRect(0,0,SC_SIZE_X,SC_SIZE_Y);
			g_.setColor(210, 160, 120);
			g_.drawString("000000", 0, 0, 0);
			
			g.drawImage(mScore, 2, this.getHeight() - SC_SIZE_Y - 2, 0);
			g_.setColor(120, 160, 210);
			g_.drawString("000000", 0, 0, 0);
			g.drawImage(mScore, this.getWidth() - SC_SIZE_X - 2, this.getHeight() - SC_SIZE_Y - 2, 0);
		
		}
		if(playing())
			try{
			
			switch(animationState){
				case INIT:
					g.setColor(0,0,0);
					g.fillRect(0,0,this.getWidth(),this.getHeight());
				// Rebuilds the board image from the board state before blitting it.
				case STOP:
					Graphics g_ = mTablero.getGraphics();
					g_.setColor(0,0,0);
					g_.fillRect(0,0,SIZE_X*t.tablex,SIZE_Y*(t.tabley+1) + offsetNext);
					dibujarTablero(g_);
					dibujarNext(g_);
					
					g.drawImage(mTablero, SIZE_X + offsetX, offsetY, 0);
					// Redrawing the columns wipes any star, so the still star is laid back on top.
					dibujarFicha();
					dibujarStar(false);
					g.drawImage(mLeft, offsetX, SIZE_X + offsetY + offsetNext, 0);
					// The right column sits just past the board, at offsetX plus (tablex+1) cells.
					g.drawImage(mRight, offsetX + SIZE_X*(1+t.tablex), SIZE_X + offsetY + offsetNext, 0);
					
					//Imagen Story
					if(story != null) {
						Image imgExp = story.getExpression(expression);
						g.drawImage(imgExp, this.getWidth() - imgExp.getWidth(), offsetY, 0);
						
						String []instructions;
						Random r = new Random();						
						// one time in four show a match comment instead of the instructions
						if(r.nextInt() % 4 == 0)
							 instructions = match.comment();
						else instructions = story.getInstructions();
						int max = instructions.length;
						Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
						g.setFont(f);
						g.setColor(0x20, 0x20, 0x20);
						// The dark box is two 8-character widths wide and four lines tall; the
						// text is centred in it, one such width from the right edge.
						g.fillRect(this.getWidth() - (2*f.stringWidth("12345678")) - 1, 90 + offsetY + f.getHeight() - 1, 2*f.stringWidth("12345678") + 2, f.getHeight() * 4 + 3);
						
						for(int i=0; i<max; i++){
							int x_ = this.getWidth() - f.stringWidth("12345678");
							int y_ = 90 + offsetY + f.getHeight() + i*(f.getHeight() + 1);
							// A darker copy one pixel lower is drawn first as a shadow under the
							// bright text.
							g.setColor(0x40, 0x80, 0x50);
							g.drawString(instructions[i], x_, y_ + 1, Graphics.TOP|Graphics.HCENTER);
							
							g.setColor(0xa0fac8);
							g.drawString(instructions[i], x_, y_, Graphics.TOP|Graphics.HCENTER);
						}
					}
					
					break;
				case MOVING:
					g.drawImage(mLeft, offsetX, SIZE_X + offsetY + offsetNext, 0);
					g.drawImage(mRight, offsetX + SIZE_X*(1+t.tablex), SIZE_X + offsetY + offsetNext, 0);
					break;
				case SHOWINFO:
					// empujar has already flipped libreLado, so 1 here means the push came from
					// the left column; stats and score are shown on the pusher's side.
					if(libreLado == 1){
						g.setColor(0x404040);
						g.drawRect(39, this.getHeight() - SC_SIZE_Y - STATS_H - 10 - 1,STATS_W + 2, STATS_H + 2);
						g.drawImage(mStats, 40, this.getHeight() - SC_SIZE_Y - STATS_H - 10, 0);
						g.drawImage(mScore, 2, this.getHeight() - SC_SIZE_Y - 2, 0);
					}else{
						g.setColor(0x404040);
						g.drawRect(this.getWidth() - STATS_W - 41, this.getHeight() - SC_SIZE_Y - STATS_H - 10 - 1,STATS_W + 2, STATS_H + 2);
						g.drawImage(mStats, this.getWidth() - STATS_W - 40, this.getHeight() - SC_SIZE_Y - STATS_H - 10, 0);
						g.drawImage(mScore, this.getWidth() - SC_SIZE_X - 2, this.getHeight() - SC_SIZE_Y - 2, 0);
					}
					g.setColor(0x000000);
					// Clears a strip before drawing the turn count centred at the bottom.
					g.fillRect((this.getWidth()/2) - 24, this.getHeight() - 12 , 48, 12);
					g.setColor(0x808080);
					Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
					g.setFont(f);
					g.drawString(match.getTurnCount() + "", this.getWidth()/2, this.getHeight() - f.getHeight() - 2, Graphics.TOP|Graphics.HCENTER);
					break;
				case UPDATING:
					g.drawImage(mTablero, SIZE_X + offsetX, offsetY, 0);
					break;
				case PUSHING:
					g.drawImage(mTablero, SIZE_X + offsetX, offsetY, 0);
					g.drawImage(mLeft, offsetX, SIZE_X + offsetY + offsetNext, 0);
					g.drawImage(mRight, offsetX + SIZE_X*(1+t.tablex), SIZE_X + offsetY + offsetNext, 0);
					
					break;
				default:
					break;
			}
			
			drawBackground(g);
		} catch(Exception e){
			System.err.println("paint: "+e);
		}
	}
	
	/**
	 * serviceRepaints waits until paint has run, so each frame drawn into the shared images is
	 * shown before the next overwrites it.
	 */
	private void blockingRepaint(){
		repaint();
		serviceRepaints();
	}
	
	/**
	 * The reference is dropped only once the thread has finished, letting the next paint with a
	 * match start a new one.
	 */
	public void clearThread(){
		if (thread != null && !thread.isAlive()) thread = null;
	}
	
	/**
	 * The tile is taken from the story, or is a plain 32x16 grey block; six copies span 192 px at
	 * y SIZE_X+offsetY.
	 */
	void drawBackground(Graphics g){
		if(bg_hz == null){
			if(story != null) {
				bg_hz = story.getHPattern();
			}else {
				bg_hz = Image.createImage(32, 16);
				Graphics g_ = bg_hz.getGraphics();
				g_.setColor(0x282828);
				g_.fillRect(0, 0, 32, 16);
			}
		}
		for(int i = 0; i<6; i++){
			g.drawImage(bg_hz, bg_hz.getWidth() * i, SIZE_X + offsetY, 0);
		}
	}
	
	void clearBackground(){
		bg_hz = null;
	}

	/**
	 * Cells with a nonzero label are skipped, leaving whatever is already there, which is black
	 * after paint's fill.
	 */
	public void dibujarTablero(Graphics g){
		
		g.setColor(0,0,0);
		for(int i = 0; i<t.tablex; i++){
			for(int j = 0; j<t.tabley; j++){
				if(t.labeledTable[i][j] == 0){
					int v = t.coinTable[i][j];
					g.drawImage(coins[v][0], i*SIZE_X, (j+1)*SIZE_Y + offsetNext, 0);
				}
			}
		}
		
	}
	
	/**
	 * Over nine frames each board cell plays frames 0 to 8 while the next row plays 8 to 0. The
	 * new state is then redrawn still, and any exception is dropped so the state always ends as
	 * STOP.
	 */
	public void barajar(){
		Graphics g = mTablero.getGraphics();
		animationState = GameCanvas.UPDATING;
		try{
		for(int f = 0; f<N_FRAMES; f++){
			for(int i = 0; i<t.tablex; i++){
				for(int j = 0; j<t.tabley; j++){
						int v = t.coinTable[i][j];
						g.drawImage(coins[v][f], i*SIZE_X, (j+1)*SIZE_Y + offsetNext, 0);
						int v2 = t.nextRow[i];
						g.drawImage(coins[v2][8-f], i*SIZE_X, 0, 0);
				}
			}
			blockingRepaint();
		}
		dibujarTablero(g);
		dibujarNext(g);
		blockingRepaint();
		}catch(Exception e){}
		animationState = GameCanvas.STOP;
	}
	
	public void dibujarNext(Graphics g){
		for(int i = 0; i<t.tablex; i++){
				int v = t.nextRow[i];
				g.drawImage(coins[v][0], i*SIZE_X, 0, 0);
		}
	}
	
	/**
	 * Both columns are blanked before the waiting coin is drawn on its side.
	 */
	public void dibujarFicha(){
		Graphics g = mLeft.getGraphics();
		Graphics g2 = mRight.getGraphics();
		g.setColor(0,0,0);
		g2.setColor(0,0,0);
		g.fillRect(0,0,SIZE_X,SIZE_Y*t.tabley);
		g2.fillRect(0,0,SIZE_X,SIZE_Y*t.tabley);
		if(libreLado == 0)
			g.drawImage(coins[libreVal][0], 0, SIZE_Y*librePos, 0);
		else g2.drawImage(coins[libreVal][0], 0, SIZE_Y*librePos, 0);
		
	}
	
	public void paintCoin(Graphics g, int x, int y, int v, int f){
		g.drawImage(coins[v][f], x, y, 0);
	}
	
	
	
	/**
	 * The star goes in the column opposite the waiting coin, at the board's star row, playing
	 * frames 8 down to 0.
	 */
	public void dibujarStar(){
		animationState = GameCanvas.MOVING;
		Graphics g2 = mLeft.getGraphics();
		Graphics g3 = mRight.getGraphics();
		for(int i = N_FRAMES-1; i>=0; i--){
			if(libreLado == 1) g2.drawImage(coins[STARVAL][i], 0, SIZE_Y*t.getStarPos(), 0);
			else g3.drawImage(coins[STARVAL][i], 0, SIZE_Y*t.getStarPos(), 0);
			blockingRepaint();
		}
		animationState = GameCanvas.STOP;
	}
	
	/**
	 * Without animation only frame 0 is drawn and nothing is repainted.
	 */
	public void dibujarStar(boolean anim){
		if (anim) dibujarStar();
		else {
			Graphics g2 = mLeft.getGraphics();
			Graphics g3 = mRight.getGraphics();
			if(libreLado == 1) g2.drawImage(coins[STARVAL][0], 0, SIZE_Y*t.getStarPos(), 0);
			else g3.drawImage(coins[STARVAL][0], 0, SIZE_Y*t.getStarPos(), 0);
		}
	}
	
	/**
	 * The side test is inverted against dibujarStar because libreLado has flipped once since the
	 * star was drawn. Frames 0 to 8 play, then the cell is blanked black with mImage.
	 */
	public void borrarStar(){
		animationState = GameCanvas.MOVING;
		Graphics g = mImage.getGraphics();
		Graphics g2 = mLeft.getGraphics();
		Graphics g3 = mRight.getGraphics();
		for(int i = 0; i<N_FRAMES; i++){
			if(libreLado == 0) g2.drawImage(coins[STARVAL][i], 0, SIZE_Y*t.getStarPos(), 0);
			else g3.drawImage(coins[STARVAL][i], 0, SIZE_Y*t.getStarPos(), 0);
			blockingRepaint();
		}
		g.setColor(0,0,0);
		g.fillRect(0, 0, SIZE_X, SIZE_Y);
		if(libreLado == 0) g2.drawImage(mImage, 0, SIZE_Y*t.getStarPos(), 0);
		else g3.drawImage(mImage, 0, SIZE_Y*t.getStarPos(), 0);
		blockingRepaint();
		animationState = GameCanvas.STOP;
	}
	
	/**
	 * Cells labelled 1 are flashed one by one in their coin's colour, then after a 10 ms pause
	 * blanked one by one.
	 */
	void clearCoins(){
		Graphics g = mImage.getGraphics();
		Graphics g_ = mTablero.getGraphics();
		animationState = GameCanvas.UPDATING;
		
		// flash every matched coin in its own color
		for(int i = 0; i<t.tablex; i++){
			for(int j = 0; j<t.tabley; j++){
				if( t.labeledTable[i][j] == 1 ){
					g.setColor(COIN_COLORS[t.coinTable[i][j]]);
					g.fillRect(0,0,SIZE_X,SIZE_Y);
					g_.drawImage(mImage, i*SIZE_X, (j+1)*SIZE_Y + offsetNext, 0);
					blockingRepaint();
				}
			}
		}
		CoinUpZ.waitMillis(10);
		
		// then blank them out
		g.setColor(0,0,0);
		g.fillRect(0, 0, SIZE_X, SIZE_Y);
		for(int i = 0; i<t.tablex; i++){
			for(int j = 0; j<t.tabley; j++){
				if(t.labeledTable[i][j] == 1){
					
					g_.drawImage(mImage, i*SIZE_X, (j+1)*SIZE_Y + offsetNext, 0);
				blockingRepaint();
				}
			}
		}
		animationState = GameCanvas.STOP;
	}

	/**
	 * t is the board after one drop step and t2 the board before it. d runs 22, 20, ... 0, which
	 * is 12 frames. At d 22 each cell still shows t2's coin, at d 0 it shows t's.
	 */
	void desplazarCoins(Tablero t2){
		int df = 2;
		Graphics g = mImage.getGraphics();
		Graphics g_ = mTablero.getGraphics();
		animationState = GameCanvas.UPDATING;
		g.setColor(0,0,0);
		g_.setColor(0,0,0);
		for(int d = SIZE_Y; d >= 0; d-=df){
			for(int i = 0; i<t.tablex; i++){
				int j = 0; 
				
				// find the first labeled cell of the column in the previous board
				boolean existeCoin = true;
				// The scan stops at the column's first labelled row, or at the last row with
				// existeCoin false.
				while(t2.labeledTable[i][j] == 0 && existeCoin){
					if(j < t.tabley-1){
						j++;
					} else existeCoin = false;
				}
				
				// A column with no labelled cell in t2 is left untouched.
				if(t2.labeledTable[i][j] != 0 || existeCoin){
					g.fillRect(0, 0, SIZE_X, SIZE_Y);
					g.drawImage(coins[t.coinTable[i][j]][0], 0, -d, 0);
					g_.drawImage(mImage, i*SIZE_X, (j+1)*SIZE_Y + offsetNext, 0);
					
					// Every cell above the gap, and the next-row cell, slides down: t's coin comes
					// in from above while t2's coin leaves below.
					for(int k = j-1; k>=0; k--){
						g.fillRect(0, 0, SIZE_X, SIZE_Y);
						g.drawImage(coins[t.coinTable[i][k]][0], 0, -d, 0);
						g.drawImage(coins[t2.coinTable[i][k]][0], 0, SIZE_Y - d, 0);
						g_.drawImage(mImage, i*SIZE_X, (k+1)*SIZE_Y + offsetNext, 0);
					}
					
					g.fillRect(0, 0, SIZE_X, SIZE_Y);
					g.drawImage(coins[t.nextRow[i]][0], 0, -d, 0);
					g.drawImage(coins[t2.nextRow[i]][0], 0, SIZE_Y - d, 0);
					g_.drawImage(mImage, i*SIZE_X, 0, 0);
				}
			}
			blockingRepaint();
		}
		
		animationState = GameCanvas.STOP;
	}

	/**
	 * Used when the waiting coin is on the right. Over 12 frames each board cell's coin leaves to
	 * the left while its right neighbour enters. The last cell gets the waiting coin, and column
	 * 0's coin slides into the left column.
	 */
	void shiftLeft(){
		Graphics g = mImage.getGraphics();
		Graphics g_ = mTablero.getGraphics();
		Graphics g2 = mLeft.getGraphics();
		Graphics g3 = mRight.getGraphics();
		
		animationState = GameCanvas.PUSHING;
		g.setColor(0,0,0);
		g2.setColor(0,0,0);
		g3.setColor(0,0,0);
		
		for(int i = SIZE_X; i>=0; i-=2){
			g.setColor(0,0,0);
			g.fillRect(0,0,SIZE_X,SIZE_Y);
			g.drawImage(coins[t.coinTable[0][librePos]][0], i, 0, 0);
			g2.drawImage(mImage, 0, librePos*SIZE_Y, 0);
			
			
			for(int j = 0; j<t.tablex; j++){
				g.setColor(0,0,0);
				g.fillRect(0,0,SIZE_X,SIZE_Y);
				g.drawImage(coins[t.coinTable[j][librePos]][0], i - SIZE_X, 0, 0);
				int nextVal = (0 <= j && j < t.tablex -1) ? t.coinTable[j+1][librePos] : libreVal;
				g.drawImage(coins[nextVal][0], i, 0, 0);
				g_.drawImage(mImage, j*SIZE_X, (librePos+1)*SIZE_Y + offsetNext, 0);
				
			}
			
			g.setColor(0,0,0);
			g.fillRect(0,0,SIZE_X,SIZE_Y);
			g.drawImage(coins[libreVal][0], i - SIZE_X, 0, 0);
			g3.drawImage(mImage, 0, librePos*SIZE_Y, 0);
			
			blockingRepaint();
		}
		animationState = GameCanvas.STOP;
	}
	
	/**
	 * Mirror of shiftLeft for a coin on the left. Cells slide right, cell 0 gets the waiting coin,
	 * and the last board coin enters the right column.
	 */
	void shiftRight(){
		Graphics g = mImage.getGraphics();
		Graphics g_ = mTablero.getGraphics();
		Graphics g2 = mLeft.getGraphics();
		Graphics g3 = mRight.getGraphics();
		
		animationState = GameCanvas.PUSHING;
		g.setColor(0,0,0);
		g2.setColor(0,0,0);
		g3.setColor(0,0,0);
		
		for(int i = SIZE_X; i>=0; i-=2){
			
			g.fillRect(0,0,SIZE_X,SIZE_Y);
			g.drawImage(coins[libreVal][0], SIZE_X - i, 0, 0);
			g2.drawImage(mImage, 0, librePos*SIZE_Y, 0);
			
			
			for(int j = 0; j<t.tablex; j++){
				g.setColor(0,0,0);
				g.fillRect(0,0,SIZE_X,SIZE_Y);
				g.drawImage(coins[t.coinTable[j][librePos]][0], SIZE_X - i, 0, 0);
				int nextVal = (0 < j && j < t.tablex) ? t.coinTable[j-1][librePos] : libreVal;
				g.drawImage(coins[nextVal][0], -i, 0, 0);
				
				g_.drawImage(mImage, j*SIZE_X, (librePos+1)*SIZE_Y + offsetNext, 0);
				
			}
			
			g.fillRect(0,0,SIZE_X,SIZE_Y);
			g.drawImage(coins[t.coinTable[t.tablex - 1][librePos]][0], -i, 0, 0);
			g3.drawImage(mImage, 0, librePos*SIZE_Y, 0);
			
			blockingRepaint();
		}
		animationState = GameCanvas.STOP;
	}
	
	/**
	 * The coin leaves the librePos cell upward while entering the cell above; the caller
	 * decrements librePos afterwards and must ensure it is above 0.
	 */
	void moveUp(){
		Graphics g = mImage.getGraphics();
		Graphics g2 = mLeft.getGraphics();
		Graphics g3 = mRight.getGraphics();
		
		animationState = GameCanvas.MOVING;
		g.setColor(0,0,0);
		g2.setColor(0,0,0);
		g3.setColor(0,0,0);
		for(int i = SIZE_Y; i>=0; i-=2){
			
			g.fillRect(0,0,SIZE_X,SIZE_Y);
			g.drawImage(coins[libreVal][0], 0, i - SIZE_Y, 0);
			if(libreLado == 0)
				g2.drawImage(mImage, 0, SIZE_Y*librePos, 0);
			else g3.drawImage(mImage, 0, SIZE_Y*librePos, 0);
			
			g.fillRect(0,0,SIZE_X,SIZE_Y);
			g.drawImage(coins[libreVal][0], 0, i, 0);
			if(libreLado == 0)
				g2.drawImage(mImage, 0, (librePos-1)*SIZE_Y, 0);
			else g3.drawImage(mImage, 0, (librePos-1)*SIZE_Y, 0);
			blockingRepaint();
		}
		animationState = GameCanvas.STOP;
	}

	/**
	 * The coin moves down into the cell below; the caller increments librePos afterwards.
	 */
	void moveDown(){
		Graphics g = mImage.getGraphics();
		Graphics g2 = mLeft.getGraphics();
		Graphics g3 = mRight.getGraphics();
		animationState = GameCanvas.MOVING;
		g.setColor(0,0,0);
		g2.setColor(0,0,0);
		g3.setColor(0,0,0);
		for(int i = SIZE_Y; i>=0; i-=2){
			
			g.fillRect(0,0,SIZE_X,SIZE_Y);
			g.drawImage(coins[libreVal][0], 0, SIZE_Y - i, 0);
			if(libreLado == 0)
				g2.drawImage(mImage, 0, SIZE_Y*librePos, 0);
			else g3.drawImage(mImage, 0, SIZE_Y*librePos, 0);
			
			g.fillRect(0,0,SIZE_X,SIZE_Y);
			g.drawImage(coins[libreVal][0], 0, -i, 0);
			if(libreLado == 0)
				g2.drawImage(mImage, 0, (librePos+1)*SIZE_Y, 0);
			else g3.drawImage(mImage, 0, (librePos+1)*SIZE_Y, 0);
			blockingRepaint();
		}
		animationState = GameCanvas.STOP;
	}
	
	/**
	 * Colour follows the already flipped libreLado, matching the side colours paint used for the
	 * zeroed scores.
	 */
	public void showScore(int sc){
		Graphics g = mScore.getGraphics();
		g.setColor(0,0,0);
		g.setFont(defaultFont);
		g.fillRect(0,0,SC_SIZE_X,SC_SIZE_Y);
		if(libreLado == 1)
			g.setColor(210, 160, 120);
		else g.setColor(120, 160, 210);
		g.drawString(num2str(sc,6), 0, 0, 0);
	}
	
	public void showStats(int[] stats){
		Graphics g = mStats.getGraphics();
		g.setColor(0,0,0);
		g.fillRect(0,0,STATS_W,STATS_H);
		for(int i = 0; i<stats.length; i++){
			g.setColor(COIN_COLORS[i]);
			// Bars are scaled to the top stat with integer division; a stat of 4 with top 10 gives
			// 4*35/10 = 14 px.
			int h = stats[i]*GameCanvas.STATS_H/match.getTopStat();
			g.fillRect(i*10, GameCanvas.STATS_H-h, 10, h);
		}
	}
	
	/**
	 * SHOWINFO lasts for one synchronous repaint only.
	 */
	void showInfo(){
		animationState = GameCanvas.SHOWINFO;
		
		blockingRepaint();
		animationState = GameCanvas.STOP;
	}
	
	/**
	 * Out-of-range rows are ignored. Each step is animated, and the null player is fine because
	 * moves 0 and 1 never read it.
	 */
	public void moveToPos(int pos){
		if(pos < 0 || pos >= t.tabley) return;
		while(pos < librePos){
			moveChoice(0, null);
		}
		while(pos > librePos){
			moveChoice(1, null);
		}
	}
	
	/**
	 * If the star shares the waiting coin's row, the board is refilled and shuffled first. The row
	 * shift returns the pushed-out coin, which becomes the waiting coin on the other side. Matches
	 * are then cleared and columns dropped until none remain, and the total points are returned.
	 */
	public int empujar(){
		int sc = 0;
		if(t.getStarPos() == librePos){
			t.inicializarCoins();
			barajar();
			repaint();
		}
		if(libreLado == 1){
			shiftLeft();
			libreVal = t.shiftLeft(librePos, libreVal);
		}else{
			shiftRight();
			libreVal = t.shiftRight(librePos, libreVal);
		}
		libreLado = not(libreLado);
		t.coinLado = libreLado;
		t.coinVal = libreVal;
		boolean endedSc = true;
		
		Jugador j = match.whoIsPlaying();
		
		while(t.detectCols()){
			endedSc = false;
			sc += t.puntuar(j.getStats());
			clearCoins();
			
			timepassed = 0;
			
			// Snapshot taken before each drop step so desplazarCoins can animate from the old
			// board to the new.
			Tablero t2 = new Tablero(t);
			
			while(t.desplazar()){
				desplazarCoins(t2);
				t2 = new Tablero(t);
			}
			
		}
		// a push that scored nothing leaves a star on its row
		if(endedSc){
			setStar();
		} else {
			clearStar();
		}
		return sc;
	}
	
	/**
	 * Any existing star is erased with its animation before the star is placed on the waiting
	 * coin's row.
	 */
	public void setStar(){
		if(t.getStarPos() >= 0) borrarStar();
		t.setStarPos(librePos);
		dibujarStar();
	}
	
	public void clearStar(){
		if(t.getStarPos() >= 0) borrarStar();
		t.setStarPos(-1);
	}
	
	/**
	 * Coin value i, frame j is loaded from "/i+1/j+1.png", so value 0, frame 0 is /1/1.png. A
	 * missing file leaves a null slot and prints a message.
	 */
	private void loadCoins(){
		coins = new Image[STARVAL + 1][N_FRAMES];
		for(int i = 0; i<=STARVAL; i++){
			for(int j = 0; j<N_FRAMES; j++){
				try{
					coins[i][j] = Image.createImage("/"+(i+1)+"/"+(j+1)+".png");
				} catch (Exception e){
					System.err.println("couldn't find image");
				}
			}
		}
	}
	public boolean playing(){
		return (match != null);
	}
    
	/**
	 * Refills the board and drops the cached background so the story's tile is loaded on the next
	 * paint.
	 */
	public void setMatch(Partida match, Story story){
		this.story = story;
		t.inicializarCoins();
		this.match = match;
		clearBackground();
		repaint();
	}

	/**
	 * Resizes all images for the new board.
	 */
	public void setMatch(Partida match, Tablero t){
		updateGameCanvas(t);
		this.match = match;
		repaint();
	}

	/**
	 * The run loop and paint stop at their next playing check.
	 */
	public void endMatch(){
		match = null;
	}

	/**
	 * Returns 0 for any positive input and 1 otherwise, toggling a 0/1 side.
	 */
	public static int not(int a){
		return a > 0 ? 0 : 1;
	}
	
	/**
	 * Synchronized so key presses and the game thread never run moves at once. Moves 0 and 1
	 * animate before updating librePos, so the animation reads the old row.
	 */
	synchronized void moveChoice(int key, Jugador cur){
		switch(key){
			case 0:
				moveUp();
				librePos--;
				break;
			case 1:
				moveDown();
				librePos++;
				break;
			case 2:
				timepassed = 0;
				// Only a local human's push calls shiftOrigin on the board before it.
				if(cur.getType() == Jugador.LOCAL_HUMAN)
					t.shiftOrigin();
				int gained = empujar();
				cur.addPoints(gained);
				// Stats are trimmed before showStats draws them scaled to the same top stat.
				cur.trimStats(match.getTopStat());
				showScore(cur.getScore());
				showStats(cur.getStats());
				showInfo();
				if (match != null) {
					if (match.seAcabo()) {
						match.announceWinner();
						if(story != null) {
							// A next stage loads its match and board and sets INIT, so the
							// following paint clears the screen; with no next stage the match
							// ends.
							if(story.nextStage()){
								setMatch(story.getMatch(), story.getBoard());
								animationState = INIT;
								repaint();
							} else {
								endMatch();
							}
						}
					} else {
						match.next();
					}
				}
				timepassed = 0;
				break;
			default:
		}
	}

	/**
	 * Loops while a match is set. A CPU player moves to a random row, then to the row cpuBrain
	 * picks, then pushes. A human is pushed automatically once timepassed exceeds the timeout in
	 * seconds.
	 */
	public void run(){
		long timeout = 0;
		long expr = 0;
		long tinit = 0;
		
		Random r = new Random();
		
		while (playing()) {//match running
			tinit = System.currentTimeMillis();
			Jugador cur = match.whoIsPlaying();
			if (cur != null) {
				if (cur.getType() == Jugador.LOCAL_CPU) {
					
					// The modulo keeps the value between -(tabley-1) and tabley-1, and abs maps it
					// to a valid row.
					moveToPos(Math.abs(r.nextInt()%t.tabley));
					
					moveToPos(t.cpuBrain());
					
					moveChoice(2, cur);
				} else if(cur.getType() == Jugador.LOCAL_HUMAN){
					// a human who waits too long pushes automatically
					if(timepassed > cur.getTimeout()*1000){
						moveChoice(2, cur);
					}
				}
				
			} 
			
			// After more than 5 s the face changes to a random expression from 1 to 9;
			// match.comment's result is discarded here.
			if(expr > 5000){
				if(playing()) match.comment();
				expression = Math.abs(r.nextInt()%9) + 1;
				blockingRepaint();
				expr = 0;
			}
			CoinUpZ.waitMillis(30);
			// Elapsed time is measured from the loop's start, so time spent animating moves also
			// counts toward the timeout.
			timepassed += System.currentTimeMillis() - tinit;
			expr += System.currentTimeMillis() - tinit;
			
		}
	}
	
	/**
	 * dig starts at 10^(digits-1), and a zero is added for each power of ten above n. For 42 and 6
	 * digits, four zeros come before 42, giving "000042"; 0 gives "000000".
	 */
	public static String num2str(int n, int digits){
		int dig = 1;
		for(int i = 1; i<digits; i++){
			dig *= 10;
		}
		String ret = "";
		while(dig > 1 && n < dig){
			ret += "0";
			dig /= 10;
		}
		ret += n;
		return ret;
	}
}
