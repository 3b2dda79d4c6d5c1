import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The jobs, played on the MIDlet in the headless emulator: keys in, screens out. The tests run in
 * name order, as a player goes from the menu through Help, Normal and at last Endless.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CoinUpZTest {

	// Key codes of the emulator's d-pad and digits
	static final int UP = -1, DOWN = -2, FIRE = -5, KEY_2 = 50, KEY_5 = 53, KEY_8 = 56;

	static DisplayAccess display;
	static Displayable menu;

	@BeforeClass
	public static void start() throws Exception {
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--device", "device/device.xml", "CoinUpZ"});
		waitFor(() -> MIDletBridge.getMIDletAccess() != null && current() != null, 10000);
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		menu = current();
	}

	static Displayable current() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	static void waitFor(BooleanSupplier cond, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static int selected() throws Exception {
		Field f = menu.getClass().getDeclaredField("selected");
		f.setAccessible(true);
		return f.getInt(menu);
	}

	static void key(int code) throws InterruptedException {
		display.keyPressed(code);
		display.keyReleased(code);
		Thread.sleep(100);
	}

	static int pixel(Image img, int x, int y) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	// Pixels of a rectangle that are not black
	static int lit(Image img, int x, int y, int w, int h) {
		int n = 0;
		for (int i = x; i < x + w; i++)
			for (int j = y; j < y + h; j++)
				if (pixel(img, i, j) != 0)
					n++;
		return n;
	}

	@Test
	public void a_startShowsLogoItemsAndFire() throws Exception {
		assertEquals("CoinUpZ$MenuCanvas", menu.getClass().getName());
		assertEquals(240, menu.getWidth());
		assertEquals(320, menu.getHeight());
		Thread.sleep(500);
		Image screen = Image.createImage(240, 320);
		display.paint(screen.getGraphics());
		// the logo, the selected item in bright green, the fire in both bottom corners
		assertEquals(0xd4a017, pixel(screen, 120, 20));
		int green = 0;
		for (int y = 70; y < 200; y++)
			for (int x = 0; x < 240; x++)
				if (pixel(screen, x, y) == 0x00dc00)
					green++;
		assertTrue(green > 0);
		assertTrue(lit(screen, 0, 280, 24, 40) > 0);
		assertTrue(lit(screen, 216, 280, 24, 40) > 0);
	}

	@Test
	public void b_menuKeysMoveAndWrap() throws Exception {
		assertEquals(0, selected());
		key(UP);
		assertEquals(3, selected());
		key(KEY_8);
		assertEquals(0, selected());
		key(DOWN);
		assertEquals(1, selected());
		key(KEY_2);
		assertEquals(0, selected());
	}

	@Test
	public void c_helpScrollsAndAKeyBringsTheMenuBack() throws Exception {
		key(DOWN);
		key(DOWN);
		key(FIRE);
		waitFor(() -> current() instanceof TextScrollerCanvas, 2000);
		key(KEY_5);
		waitFor(() -> current() == menu, 1000);
	}

	@Test
	public void d_meaningOfLifeScrollsPastAndTheMenuComesBack() throws Exception {
		key(DOWN);
		key(KEY_5);
		waitFor(() -> current() instanceof TextScrollerCanvas, 2000);
		Thread.sleep(2000);
		assertTrue(current() instanceof TextScrollerCanvas);
		waitFor(() -> current() == menu, 20000);
	}

	// Presses fire for the player; callers hold the canvas so that the CPU waits
	static void pushForPlayer(GameCanvas g) {
		assertTrue(g.match.whoIsPlaying().isHuman());
		g.keyPressed(FIRE);
	}

	static void waitForPlayer(GameCanvas g, long millis) throws InterruptedException {
		waitFor(() -> g.match != null && g.match.whoIsPlaying().isHuman(), millis);
	}

	@Test
	public void e_normalPlaysThreeOpponentsThenTheMenu() throws Exception {
		key(DOWN);
		key(FIRE);
		waitFor(() -> current() instanceof GameCanvas, 2000);
		GameCanvas g = (GameCanvas)current();
		int[][] boards = {{4, 5, 7}, {5, 6, 6}, {4, 7, 5}};
		int[] rules = {Partida.FIXED_TURNS_GAME, Partida.REACH_SCORE_GAME, Partida.REACH_COLOR_GAME};
		for (int stage = 0; stage < 3; stage++) {
			Partida m = g.match;
			assertNotNull(g.story);
			assertEquals(rules[stage], m.rule);
			assertEquals(boards[stage][0], g.t.tablex);
			assertEquals(boards[stage][1], g.t.tabley);
			assertEquals(boards[stage][2], g.t.colores);
			long end = System.currentTimeMillis() + 120000;
			while (g.match == m) {
				assertTrue("stage " + stage, System.currentTimeMillis() < end);
				synchronized (g) {
					if (g.match == m && m.whoIsPlaying().isHuman()) {
						// the yellow gauge would take long to fill
						if (stage == 2)
							m.whoIsPlaying().addStats(3, 97);
						pushForPlayer(g);
					}
				}
				Thread.sleep(20);
			}
			assertTrue(m.seAcabo());
		}
		waitFor(() -> current() == menu, 5000);
	}

	@Test
	public void f_endlessPushCpuAndTimeout() throws Exception {
		key(KEY_8);
		key(KEY_5);
		waitFor(() -> current() instanceof GameCanvas, 2000);
		GameCanvas g = (GameCanvas)current();
		// a pause and a resume keep the game on screen and a single menu loop
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		assertSame(g, current());
		assertEquals(1, Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s)
				.anyMatch(e -> e.getClassName().equals("CoinUpZ$MenuCanvas") && e.getMethodName().equals("run"))).count());
		assertNull(g.story);
		assertEquals(6, g.t.tablex);
		assertEquals(7, g.t.tabley);
		assertEquals(7, g.t.colores);
		waitForPlayer(g, 2000);
		Jugador player = g.match.whoIsPlaying();
		Jugador cpu;
		synchronized (g) {
			// the player's coin 6 lines up with two 6s at the start of row 0
			Tablero t = g.t;
			Tablero b = TableroTest.sinLineas();
			t.coinTable = b.coinTable;
			t.coinTable[0][0] = t.coinTable[1][0] = 6;
			// turned one column round before the push
			t.nextRow = new int[] {4, 0, 0, 1, 2, 3};
			g.libreVal = 6;
			assertEquals(0, g.librePos);
			assertEquals(0, g.libreLado);
			pushForPlayer(g);
			assertEquals(30, player.getScore());
			assertEquals(3, player.getStats()[6]);
			int[] row0 = {0, 0, 1, 2, 3, 4};
			for (int i = 0; i < 6; i++)
				assertEquals("column " + i, row0[i], t.coinTable[i][0]);
			// the coin pushed out at the far end is the CPU's, on the right
			assertEquals(5, g.libreVal);
			assertEquals(1, g.libreLado);
			assertEquals(-1, t.getStarPos());
			cpu = g.match.whoIsPlaying();
			assertFalse(cpu.isHuman());

			// only row 3 makes a line for the CPU's 6
			t.coinTable = TableroTest.sinLineas().coinTable;
			t.coinTable[4][3] = t.coinTable[5][3] = 6;
			g.libreVal = t.coinVal = 6;
		}
		waitForPlayer(g, 10000);
		assertEquals(3, g.librePos);
		assertTrue(cpu.getScore() >= 30);
		assertTrue(cpu.getStats()[6] >= 3);
		assertEquals(2, g.match.getTurnCount());

		// up and down stay within the board
		for (int i = 0; i < 5; i++)
			key(DOWN);
		key(UP);
		waitFor(() -> g.librePos == 5, 2000);
		// after 10 s the row is pushed for the player
		Thread.sleep(7000);
		assertEquals(2, g.match.getTurnCount());
		waitFor(() -> g.match.getTurnCount() > 2, 6000);
	}

	// A canvas that is never shown: its game thread does not start, the test plays both sides
	@Test
	public void g_aPushWithoutLineLeavesAStarAndPushingItsRowReshuffles() {
		Tablero t = TableroTest.sinLineas();
		Partida p = PartidaTest.partida(new Partida(Partida.ENDLESS_GAME));
		GameCanvas g = new GameCanvas(t);
		g.setMatch(p, t);
		Jugador player = p.whoIsPlaying();
		g.libreVal = 6;
		g.moveChoice(2, player);
		assertEquals(0, t.getStarPos());
		assertEquals(0, player.getScore());
		// the CPU pushes the star's row: the board is reshuffled first
		g.moveChoice(2, p.whoIsPlaying());
		int[][] before = TableroTest.sinLineas().coinTable;
		int same = 0;
		for (int i = 0; i < 6; i++)
			for (int j = 1; j < 7; j++)
				if (before[i][j] == t.coinTable[i][j])
					same++;
		assertTrue(same < 30);
	}

	@Test
	public void h_gaugesGrowInProportionToTopStat() throws Exception {
		Tablero t = new Tablero(6, 7, 7);
		GameCanvas g = new GameCanvas(t);
		g.setMatch(new Partida(Partida.REACH_COLOR_GAME, 100, 3), t);
		g.showStats(new int[] {100, 50, 0, 0, 0, 0, 0});
		Field f = GameCanvas.class.getDeclaredField("mStats");
		f.setAccessible(true);
		Image stats = (Image)f.get(g);
		assertEquals(35, lit(stats, 5, 0, 1, 35));
		assertEquals(17, lit(stats, 15, 0, 1, 35));
		assertEquals(0, lit(stats, 25, 0, 1, 35));
	}
}
