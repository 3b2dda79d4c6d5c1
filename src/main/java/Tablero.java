/**
 * Board of coins: the coins, the waiting row above them and the free coin
 */

public class Tablero {

	// Columns and rows
	int tablex, tabley;
	// How many coin colours are used
	int colores;

	// Coin values, row 0 at the top; 1 in labeledTable marks a coin of a line
	int[][] coinTable;
	int[][] labeledTable;
	// The coins waiting above each column
	int[] nextRow;

	// The free coin and its side (0 left, 1 right)
	int coinVal, coinLado;

	// Row of the star, -1 when there is none
	private int starPos = -1;

	private ExtendedRandom ran;

	// Board filled at random
	public Tablero(int tablex, int tabley, int colores) {
		this.tablex = tablex;
		this.tabley = tabley;
		this.colores = colores;
		coinTable = new int[tablex][tabley];
		labeledTable = new int[tablex][tabley];
		nextRow = new int[tablex];
		ran = new ExtendedRandom();
		inicializarCoins();
		coinVal = randomCoin();
		coinLado = 0;
	}

	// Copy constructor
	public Tablero(Tablero t) {
		tablex = t.tablex;
		tabley = t.tabley;
		colores = t.colores;
		coinTable = new int[tablex][];
		labeledTable = new int[tablex][];
		for (int i=0; i<tablex; i++) {
			coinTable[i] = t.coinTable[i].clone();
			labeledTable[i] = t.labeledTable[i].clone();
		}
		nextRow = t.nextRow.clone();
		coinVal = t.coinVal;
		coinLado = t.coinLado;
		starPos = t.starPos;
		ran = t.ran;
	}

	private int randomCoin() {
		return Math.abs(ran.nextInt(colores));
	}

	// Fills the board and the waiting row again
	public void inicializarCoins() {
		for (int i=0; i<tablex; i++) {
			for (int j=0; j<tabley; j++) {
				coinTable[i][j] = randomCoin();
				labeledTable[i][j] = 0;
			}
			nextRow[i] = randomCoin();
		}
	}

	// The row moves one cell left; val comes in at the last column and the first coin comes out
	public int shiftLeft(int row, int val) {
		int out = coinTable[0][row];
		for (int i=0; i<tablex-1; i++)
			coinTable[i][row] = coinTable[i+1][row];
		coinTable[tablex-1][row] = val;
		return out;
	}

	// The row moves one cell right; val comes in at the first column and the last coin comes out
	public int shiftRight(int row, int val) {
		int out = coinTable[tablex-1][row];
		for (int i=tablex-1; i>0; i--)
			coinTable[i][row] = coinTable[i-1][row];
		coinTable[0][row] = val;
		return out;
	}

	// Labels every coin in a line of three or more of one colour, in any direction
	public boolean detectCols() {
		// right, down, down-right and up-right
		int[][] dirs = {{1, 0}, {0, 1}, {1, 1}, {1, -1}};
		boolean found = false;
		for (int i=0; i<tablex; i++) {
			for (int j=0; j<tabley; j++) {
				for (int d=0; d<dirs.length; d++) {
					int dx = dirs[d][0], dy = dirs[d][1];
					int i2 = i + 2*dx, j2 = j + 2*dy;
					if (i2 >= tablex || j2 < 0 || j2 >= tabley)
						continue;
					int v = coinTable[i][j];
					if (coinTable[i+dx][j+dy] == v && coinTable[i2][j2] == v) {
						labeledTable[i][j] = labeledTable[i+dx][j+dy] = labeledTable[i2][j2] = 1;
						found = true;
					}
				}
			}
		}
		return found;
	}

	// Adds each labeled coin to its colour's stat; 10 points a coin
	public int puntuar(int[] stats) {
		int points = 0;
		for (int i=0; i<tablex; i++) {
			for (int j=0; j<tabley; j++) {
				if (labeledTable[i][j] == 1) {
					stats[coinTable[i][j]] += 1;
					points += 10;
				}
			}
		}
		return points;
	}

	// One drop step: in each column the topmost labeled coin goes and the coins above fall one row
	public boolean desplazar() {
		boolean moved = false;
		for (int i=0; i<tablex; i++) {
			int j = 0;
			while (j < tabley && labeledTable[i][j] == 0)
				j++;
			if (j == tabley)
				continue;
			for (int k=j; k>0; k--)
				coinTable[i][k] = coinTable[i][k-1];
			labeledTable[i][j] = 0;
			coinTable[i][0] = nextRow[i];
			nextRow[i] = randomCoin();
			moved = true;
		}
		return moved;
	}

	// The waiting row turns one column round
	public void shiftOrigin() {
		int first = nextRow[0];
		for (int i=0; i<tablex-1; i++)
			nextRow[i] = nextRow[i+1];
		nextRow[tablex-1] = first;
	}

	// Row where the free coin makes the most labeled coins; -1 when no row makes a line
	public int cpuBrain() {
		int best = -1, max = 0;
		for (int row=0; row<tabley; row++) {
			Tablero t = new Tablero(this);
			if (coinLado == 1)
				t.shiftLeft(row, coinVal);
			else
				t.shiftRight(row, coinVal);
			t.detectCols();
			int n = t.puntuar(new int[colores]);
			if (n > max) {
				max = n;
				best = row;
			}
		}
		return best;
	}

	public int getStarPos() {
		return starPos;
	}

	public void setStarPos(int starPos) {
		this.starPos = starPos;
	}
}
