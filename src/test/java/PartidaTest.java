/*
 * Checks the match rules on Partida and Jugador objects made directly, with no screen. Each test
 * builds a match through partida, which seats a human first and a CPU second, then moves turns
 * with next and adds points or gauge stats before asserting the end, winner, loser, comment or
 * names.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Match rules: ends, winner and loser, names, gauges
 */
public class PartidaTest {

	/**
	 * Players are seated in this order, so whoIsPlaying starts on the human and one next passes to
	 * the CPU.
	 */
	static Partida partida(Partida p) {
		p.addPlayer(new Jugador());
		p.addPlayer("CPU", Jugador.LOCAL_CPU);
		return p;
	}

	@Test
	public void eachRuleEndsItsOwnWay() {
		Partida turns = partida(new Partida(Partida.FIXED_TURNS_GAME, 10));
		// Nine of ten turns leave the match open, and the tenth next ends it.
		for (int i = 0; i < 9; i++)
			turns.next();
		assertFalse(turns.seAcabo());
		turns.next();
		assertTrue(turns.seAcabo());

		Partida score = partida(new Partida(Partida.REACH_SCORE_GAME, 150));
		score.whoIsPlaying().addPoints(140);
		assertFalse(score.seAcabo());
		score.whoIsPlaying().addPoints(10);
		assertTrue(score.seAcabo());

		Partida color = partida(new Partida(Partida.REACH_COLOR_GAME, 100, 3));
		color.next();
		Jugador cpu = color.whoIsPlaying();
		cpu.addStats(0, 99);
		// Colour 3 at 96 is not enough even with colour 0 at 99, but one more in colour 3 ends the
		// match.
		cpu.addStats(3, 96);
		assertFalse(color.seAcabo());
		cpu.addStats(3, 1);
		assertTrue(color.seAcabo());

		Partida endless = partida(new Partida(Partida.ENDLESS_GAME));
		endless.whoIsPlaying().addPoints(100000);
		assertFalse(endless.seAcabo());
	}

	@Test
	public void winnerLoserAndCommentFollowTheScore() {
		Partida p = partida(new Partida(Partida.REACH_SCORE_GAME, 150));
		Jugador player = p.whoIsPlaying();
		p.next();
		Jugador cpu = p.whoIsPlaying();
		p.next();
		assertSame(player, p.whoIsPlaying());
		assertEquals(2, p.getTurnCount());
		// a tie goes to the first player
		assertSame(player, p.whoWins());
		// With both scores at zero, the same player is both the winner and the loser.
		assertSame(player, p.whoLoses());
		assertEquals(2, p.comment().length);
		cpu.addPoints(160);
		assertSame(cpu, p.whoWins());
		assertSame(player, p.whoLoses());
		assertEquals("I'm gonna win!", p.comment()[0]);

		// announceWinner prints to System.out, so output goes to a buffer and the stream is
		// restored in finally even if the call throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			p.announceWinner();
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString(), buf.toString().contains("CPU") && buf.toString().contains("160"));
	}

	@Test
	public void namesStayUnique() {
		Partida p = partida(new Partida(Partida.ENDLESS_GAME));
		p.addPlayer("CPU", Jugador.LOCAL_CPU);
		p.addPlayer(new Jugador("CPU"));
		p.addPlayer(new Jugador());
		// Repeated names get numbers in order of arrival: CPU1, CPU2, then Player1.
		assertEquals("CPU1", ((Jugador)p.userList.elementAt(2)).getName());
		assertEquals("CPU2", ((Jugador)p.userList.elementAt(3)).getName());
		assertEquals("Player1", ((Jugador)p.userList.elementAt(4)).getName());
	}

	@Test
	public void trimStatsLowersAllGaugesByTheExcess() {
		Jugador j = new Jugador();
		j.addStats(2, 120);
		j.addStats(5, 50);
		j.addStats(6, 10);
		// The top gauge is 20 over 100, so each gauge drops by 20: 50 becomes 30 and 10 stops at
		// 0. A second trim finds nothing over.
		j.trimStats(100);
		assertEquals(100, j.getStats()[2]);
		assertEquals(30, j.getStats()[5]);
		assertEquals(0, j.getStats()[6]);
		j.trimStats(100);
		assertEquals(100, j.getStats()[2]);

		// a copy starts with its own empty gauges
		Partida color = new Partida(Partida.REACH_COLOR_GAME, 100, 2);
		color.addPlayer(new Jugador(j));
		assertFalse(color.seAcabo());
		color.whoIsPlaying().addStats(2, 97);
		assertTrue(color.seAcabo());
		assertEquals(100, j.getStats()[2]);
	}
}
