import java.util.Random;

/**
 * Extends Random class
 */

public class ExtendedRandom extends Random {

    // Remainder of nextInt() by mod; may be negative
    public int nextInt(int mod) {
		// For example, nextInt() = -7 with mod 3 gives -1, so results span -(mod-1)..mod-1.
		return nextInt() % mod;
	}
}
