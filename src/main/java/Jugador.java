/**
 * Class player
 */

public class Jugador {

    // Local constants of player type definition
    public static final int LOCAL_HUMAN = 1;
    public static final int LOCAL_CPU = 2;
    public static final int REMOTE = 3;

    // Player data; stats holds 7 counters
    private String nombre;
    private int tipo;
    private int puntuacion;
    private int[] stats;
    private int timeout;

    // Default constructor
    public Jugador() {
		this("Player", LOCAL_HUMAN);
    }

    // And another if only the name is provided
    public Jugador(String nombre) {
		this(nombre, LOCAL_HUMAN);
    }


    // Advanced player constructor -plus- names and types
    public Jugador(String nombre, int tipo) {
		this.nombre = nombre;
		this.tipo = tipo;
		puntuacion = 0;
		// Each new player starts with a timeout of 10.
		timeout = 10;

		// 7 stat counters
		stats = new int[7];
		for (int i=0; i<stats.length; i+=1)
			stats[i] = 0;
    }

    // Copy constructor; score starts at zero and stats are not copied
    public Jugador(Jugador j) {
		nombre = j.nombre;
		tipo = j.tipo;
		puntuacion = 0;
		timeout = j.timeout;
		// The copy gets its own 7 counters, all at zero
		stats = new int[7];
    }

    public void addPoints(int y) {
    	puntuacion += y;
    }

    public void addStats(int stat, int qty) {
		// The stat index must be in 0..6.
		stats[stat] += qty;
    }

    public void delStats(int stat, int qty) {
		stats[stat] -= qty;
		// Counters are floored at zero.
		if (stats[stat] < 0)
			stats[stat] = 0;
    }

    public int[] getStats() {
	    // This returns the live array, so changes made by callers affect the player.
	    return stats;
	}

    // Lowers all stats so the biggest one is at most trimStat
    public void trimStats(int trimStat) {
		int biggest = stats[0];
		for (int i=1; i<stats.length; i+=1) {
			if (stats[i] > biggest)
				biggest = stats[i];
		}
		if (biggest <= trimStat)
			return;
		// Every counter is lowered by the same amount. For example, a largest counter of 120 with
		// trimStat 100 lowers all counters by 20, each floored at 0.
		trimStat = biggest-trimStat;
		for (int i=0; i<stats.length; i+=1) {
			stats[i] -= trimStat;
			if (stats[i] < 0)
				stats[i] = 0;
		}
    }

    public void setName(String str) {
    	nombre = str;
    }

    public void setTimeout(int t) {
    	timeout = t;
    }

    public int getTimeout() {
    	return timeout;
    }

    public String getName() {
		return nombre;
	}

    public int getScore() {
		return puntuacion;
	}

    public int getType() {
		return tipo;
	}

    public boolean isHuman() {
		if (tipo == LOCAL_HUMAN)
			return true;
		else
			return false;
    }
}
