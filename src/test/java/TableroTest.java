import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The board's rules: lines, drops, shifts and the CPU's choice
 */
public class TableroTest {

	// A 6x7 board with no line and no 6: (i + 3j) % 6 differs between any two neighbours
	static Tablero sinLineas() {
		Tablero t = new Tablero(6, 7, 7);
		for (int i = 0; i < t.tablex; i++)
			for (int j = 0; j < t.tabley; j++)
				t.coinTable[i][j] = (i + 3*j) % 6;
		return t;
	}

	@Test
	public void detectColsFindsLinesOfThreeInEachDirection() {
		Tablero t = sinLineas();
		assertFalse(t.detectCols());
		int[][][] lines = {
			{{1, 2}, {2, 2}, {3, 2}},	// horizontal
			{{4, 1}, {4, 2}, {4, 3}},	// vertical
			{{0, 3}, {1, 4}, {2, 5}},	// down-right
			{{2, 6}, {3, 5}, {4, 4}}	// up-right
		};
		for (int l = 0; l < lines.length; l++) {
			Tablero c = new Tablero(sinLineas());
			for (int k = 0; k < 3; k++)
				c.coinTable[lines[l][k][0]][lines[l][k][1]] = 6;
			assertTrue("line " + l, c.detectCols());
			int labeled = 0;
			for (int i = 0; i < c.tablex; i++)
				for (int j = 0; j < c.tabley; j++)
					labeled += c.labeledTable[i][j];
			assertEquals("line " + l, 3, labeled);
			for (int k = 0; k < 3; k++)
				assertEquals(1, c.labeledTable[lines[l][k][0]][lines[l][k][1]]);
			int[] stats = new int[7];
			assertEquals(30, c.puntuar(stats));
			assertEquals(3, stats[6]);
		}
		// two in a row are no line
		t.coinTable[0][0] = t.coinTable[1][0] = 6;
		assertFalse(t.detectCols());
	}

	@Test
	public void desplazarDropsTheColumnAndTakesFromNextRow() {
		Tablero t = sinLineas();
		t.nextRow[2] = 5;
		t.labeledTable[2][3] = 1;
		t.labeledTable[2][5] = 1;
		int[] col = t.coinTable[2].clone();
		assertTrue(t.desplazar());
		// the topmost labeled coin went first
		assertEquals(5, t.coinTable[2][0]);
		assertEquals(col[0], t.coinTable[2][1]);
		assertEquals(col[2], t.coinTable[2][3]);
		assertEquals(col[4], t.coinTable[2][4]);
		assertEquals(1, t.labeledTable[2][5]);
		assertTrue(t.desplazar());
		assertEquals(col[4], t.coinTable[2][5]);
		assertFalse(t.desplazar());
		assertEquals(col[6], t.coinTable[2][6]);
	}

	@Test
	public void shiftsReturnThePushedOutCoin() {
		Tablero t = sinLineas();
		int[] row = new int[6];
		for (int i = 0; i < 6; i++)
			row[i] = t.coinTable[i][4];
		assertEquals(row[0], t.shiftLeft(4, 6));
		assertEquals(row[1], t.coinTable[0][4]);
		assertEquals(6, t.coinTable[5][4]);
		assertEquals(6, t.shiftRight(4, row[0]));
		for (int i = 0; i < 6; i++)
			assertEquals(row[i], t.coinTable[i][4]);
	}

	@Test
	public void cpuBrainPicksTheRowThatMakesALineOrNone() {
		Tablero t = sinLineas();
		t.coinLado = 1;
		t.coinVal = 6;
		assertEquals(-1, t.cpuBrain());
		// pushed from the right, 6 lands beside two 6s of row 2
		t.coinTable[4][2] = t.coinTable[5][2] = 6;
		assertEquals(2, t.cpuBrain());
		assertFalse(t.detectCols());
	}
}
