/*
 * Three integer levels, 1 to 3, kept as named constants.
 */
package com.jalrolix.dmscore.constant;

public class LevelConstants {
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
}
