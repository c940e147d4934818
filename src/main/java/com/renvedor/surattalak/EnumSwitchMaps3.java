/*
 * Holds four lookup arrays, indexed by the ordinals of PlayOrder, PlaylistStatus, PlaybackState
 * and RepeatMode, each giving a case number from 1 upward. Any ordinal that is not assigned keeps
 * Java's default 0, which matches no case; for example, PlaylistStatus constants other than the
 * three error values map to 0.
 */
package com.renvedor.surattalak;

// Ordinal-to-case tables for switches over the player's enums.
final class EnumSwitchMaps3
{
    /**
     * This array is allocated at its declaration, before the static block runs; the other three
     * arrays are created inside the block, each just ahead of its own entries.
     */
    static final int shuffleModeMap[] = new int[PlayOrder.values().length];
    static final int playlistStatusMap[];
    static final int playbackStateMap[];
    static final int repeatModeMap[];

    static 
    {
        // Each store sits in its own try, so a NoSuchFieldError raised when the enum lacks that
        // constant at run time skips only that entry and class initialisation still completes.
        try
        {
            shuffleModeMap[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) {}

        try
        {
            shuffleModeMap[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) {}

        playlistStatusMap = new int[PlaylistStatus.values().length];

        try
        {
            playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) {}

        try
        {
            playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) {}

        try
        {
            playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) {}

        playbackStateMap = new int[PlaybackState.values().length];

        try
        {
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) {}

        try
        {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) {}

        try
        {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) {}

        try
        {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignored) {}

        repeatModeMap = new int[RepeatMode.values().length];

        try
        {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) {}

        try
        {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) {}

        try
        {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) {}
    }
}
