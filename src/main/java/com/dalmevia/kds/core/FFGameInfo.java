package com.dalmevia.kds.core;

/**
 * The game's language and versions, as FFAppData.setGameInfo reads them.
 */
public class FFGameInfo {
    /**
     * Each starts as an empty string, so the getters give "" rather than null when nothing fills
     * it.
     */
    private String gameLanguage = "";
    private String gameVersion = "";
    private String resVersion = "";

    public String getGameLanguage() {
        return gameLanguage;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getResVersion() {
        return resVersion;
    }
}
