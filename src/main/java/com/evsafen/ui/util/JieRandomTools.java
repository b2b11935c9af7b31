/*
 * One shared static Random serves every caller of both helpers.
 */
package com.evsafen.ui.util;

import java.util.Random;

public class JieRandomTools {

    private static final Random random = new Random();

    // 50% 機率
    public static boolean getHalFProbability() {
        return random.nextBoolean();
    }

    /**
     * Returns 0 to n - 1.
     */
    public static int getRandomInt(int n) {
        // n must be positive; getRandomInt(3) gives 0, 1 or 2.
        return random.nextInt(n);
    }
}
