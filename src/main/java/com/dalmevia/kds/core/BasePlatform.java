package com.dalmevia.kds.core;

/**
 * What every platform entry point shares: the player the game entered with. Until the game
 * calls enterGame the player is an empty one, never null.
 */
public abstract class BasePlatform {
    private static volatile FFPlayer player = new FFPlayer();

    public static FFPlayer getPlayer() {
        return player;
    }

    /**
     * The field is static, so every instance and getPlayer see the player set here.
     */
    public void enterGame(FFPlayer player) {
        BasePlatform.player = player;
    }
}
