package com.renvedor.surattalak;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's settings that the players read.
 */
final class PodcastPreferences {
    /** Key of the player mode in the default shared preferences; it holds a PlayerMode name. */
    private static final String PLAYER_MODE = "player_mode";

    private PodcastPreferences() {
    }

    /**
     * The saved player mode, STREAM when none is saved.
     */
    static PlayerMode getPlayerMode(Context context) {
        return PlayerMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PLAYER_MODE, PlayerMode.STREAM.name()));
    }
}
