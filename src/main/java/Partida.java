/*
 * Keeps the players of one match in a Vector and tracks whose turn it is and how many turns have
 * passed. It decides when the match ends under one of four rules. The turn index only moves
 * through next(), and whoIsPlaying() and next() wrap it back to 0 when it runs past the list.
 * Players added by either addPlayer get a unique name from changeNick(). seAcabo() applies the
 * match rule, and whoWins()/whoLoses() pick players by score.
 */
import java.util.Vector;

/**
 * A match between players
 */

public class Partida {

	//Types of game
	public static final int ENDLESS_GAME = 1;
	public static final int REACH_SCORE_GAME = 2;		//reach topScore to win
	public static final int FIXED_TURNS_GAME = 3;		//ends after topTurn turns
	public static final int REACH_COLOR_GAME = 4;		//fill the winnerColor stat to win

	int turn, turnCount;
	int rule;
	/**
	 * These are the defaults. The three-argument constructor overwrites only the one limit that
	 * belongs to its rule, so the other two keep these values.
	 */
	int topScore = 500, topTurn = 10, topStat = 100;
	int winnerColor = 0;

	//Players in the match
	Vector userList = new Vector();

	//Whether a move was made
	private boolean moved;

	private int pos;


	//Match with the given rule
	public Partida(int r) {
		rule = r;
		turn = 0;
		turnCount = 0;
	}

	public Partida(int r, int maxVal) {
		this(r, maxVal, 0);
	}

	/**
	 * maxVal goes into topScore, topTurn or topStat depending on the rule. winnerColor is stored
	 * only for REACH_COLOR_GAME, and both are ignored for ENDLESS_GAME or an unknown rule. For
	 * example, Partida(FIXED_TURNS_GAME, 10) sets topTurn to 10.
	 */
	public Partida(int r, int maxVal, int winnerColor) {
		this(r);
		switch (rule) {
			case REACH_SCORE_GAME:
				topScore = maxVal;
				break;
			case FIXED_TURNS_GAME:
				topTurn = maxVal;
				break;
			case REACH_COLOR_GAME:
				topStat = maxVal;
				this.winnerColor = winnerColor;
				break;
			case ENDLESS_GAME:
				break;
		}
	}


	//**Common methods To Any Game Turn
	public Jugador whoIsPlaying() {
		// The index is wrapped before it is read, so a turn left past the end of the list gives
		// player 0 instead of an out-of-range elementAt.
		if (userList.size() == 0)
			return null;
		validateTurn();
		return (Jugador)userList.elementAt(turn);
	}

	public void validateTurn() {
		if (turn >= userList.size())
			turn = 0;
	}

	/**
	 * turn wraps over the players while turnCount counts every call. With two players, turn goes
	 * 1,0,1,0 and turnCount goes 1,2,3,4, so topTurn 10 means five moves each.
	 */
	public void next() {
		turn += 1;
		validateTurn();
		turnCount += 1;
	}

	public void addPlayer(String str, int type) {
		str = changeNick(str);
		Jugador j = new Jugador(str, type);
		userList.addElement(j);
	}

	public void addPlayer(Jugador j) {
		// The name is changed on the passed Jugador object itself.
		j.setName(changeNick(j.getName()));
		userList.addElement(j);
	}

	public void delPlayer(String str) {
		Jugador p = null;
		for (int i=0; i<userList.size(); i += 1) {
			p = (Jugador)userList.elementAt(i);
			if (str.equals(p.getName()))
				userList.removeElement(p);
		}
	}

	public void delPlayer(Jugador j) {
		userList.removeElement(j);
	}

	// Appends a number to the name until it is unique
	private String changeNick(String str) {
		int i = 1;
		String aux = str;
		while (nomRepetit(aux)) {
			System.out.println("Repetit: "+aux);
			aux = (str+i);
			i += 1;
		}
		return aux;
	}

	boolean nomRepetit(String str) {
		for (int i=0; i<userList.size(); i++) {
			if (str.equals((((Jugador)userList.elementAt(i)).getName())))
				return true;
		}
		return false;
	}

	/**
	 * ENDLESS_GAME never ends here. REACH_COLOR_GAME ends when any player's winnerColor stat
	 * reaches topStat-3, so with topStat 100 it ends at 97. winnerColor indexes Jugador's
	 * seven-counter stats array.
	 */
	public boolean seAcabo() {
		boolean seFue = false;
		switch (rule) {
			case ENDLESS_GAME:
				break;
			case REACH_SCORE_GAME:
				for (int i=0; i<userList.size(); i += 1) {
					if (((Jugador)userList.elementAt(i)).getScore() >= topScore) {
						seFue = true;
						break;
					}
				}
				break;
			case FIXED_TURNS_GAME:
				if (turnCount >= topTurn)
					seFue = true;
				break;
			case REACH_COLOR_GAME:
				for (int i=0; i<userList.size(); i+=1) {
					if (((Jugador)userList.elementAt(i)).getStats()[winnerColor] >= (topStat-3)) {
						seFue = true;
						break;
					}
				}
			break;
		}
		return seFue;
    }

	public Jugador whoWins() {
		Jugador g = null;
		Jugador aux = null;
		int max_points = -1;
		// The comparison is strict, so in a tie the earlier player in the list is kept. whoLoses()
		// follows the same rule.
		for (int i = 0; i < userList.size(); i++) {
			aux = (Jugador)userList.elementAt(i);
			if (aux.getScore() > max_points) {
				max_points = aux.getScore();
				g = aux;
			}
		}
		return g;
	}

	public Jugador whoLoses() {
		Jugador b = null;
		Jugador aux = null;
		int min_points = 16521667;    /*starts above any expected score*/
		for (int i = 0; i < userList.size(); i += 1) {
			aux = (Jugador)userList.elementAt(i);
			if (aux.getScore() < min_points) {
				min_points = aux.getScore();
				b = aux;
			}
		}
		return b;
	}

	public void finalizar() {
	}

	public String[] comment() {
		// The line depends on whether the top scorer chosen by whoWins() is a human player.
		if (whoWins().isHuman()) {
			return new String[] {"You r just lucky", "... beware!"};
		}
		else
			return new String[] {"I'm gonna win!"};
	}

	public void announceWinner() {
		Jugador g = whoWins();
		System.out.println("Winner: "+g.getName()+" with "+g.getScore()+" points");
	}

	public int getPos() {
		return pos;
	}

	public void setMoved(boolean moved) {
		this.moved = moved;
	}

	public boolean hasMoved() {
		return moved;
	}

	public int getTopStat() {
		return topStat;
	}

	public int getTurnCount() {
		return turnCount;
	}

	public int getTurn() {
		return turn;
	}
}
