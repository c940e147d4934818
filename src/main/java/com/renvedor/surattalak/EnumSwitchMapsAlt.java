/*
 * Lookup tables that turn enum constants into small consecutive case numbers, with one int array
 * per enum, indexed by ordinal. Each array is sized from its enum's values() and filled in the
 * static initializer. For example, indexing the PlaybackState array with
 * PlaybackState.Paused.ordinal() yields 4. Constants that are not listed read 0.
 */
package com.renvedor.surattalak;

final class EnumSwitchMapsAlt {
    /**
     * Indexed by PlayOrder ordinals: SEQUENTIAL gives 1 and SHUFFLE gives 2.
     */
    static final int $SwitchMap$com$renvedor$surattalak$PlaybackOrder[];
    /**
     * Indexed by PlaylistStatus ordinals: ERROR_SAVING gives 1, ERROR_LOADING 2 and
     * ERROR_EXPANDING 3. Other statuses read 0.
     */
    static final int $SwitchMap$com$renvedor$surattalak$ErrorType[];
    /**
     * Indexed by PlaybackState ordinals: Preparing 1, Stopped 2, Playing 3 and Paused 4.
     */
    static final int $SwitchMap$com$renvedor$surattalak$PlaybackState[];
    /**
     * Indexed by RepeatMode ordinals: OFF 1, ONE_TRACK 2 and ALL_TRACKS 3.
     */
    static final int $SwitchMap$com$renvedor$surattalak$RepeatMode[];

    static {
        $SwitchMap$com$renvedor$surattalak$PlaybackOrder = new int[PlayOrder.values().length];
        // Each assignment sits in its own try block. If a constant is missing from the enum at run
        // time, the NoSuchFieldError affects only that entry, which stays 0, while the others
        // still fill.
        try {
            $SwitchMap$com$renvedor$surattalak$PlaybackOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$renvedor$surattalak$PlaybackOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror1) { }
        $SwitchMap$com$renvedor$surattalak$ErrorType = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$renvedor$surattalak$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror2) { }
        try {
            $SwitchMap$com$renvedor$surattalak$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror3) { }
        try {
            $SwitchMap$com$renvedor$surattalak$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror4) { }
        $SwitchMap$com$renvedor$surattalak$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$renvedor$surattalak$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror5) { }
        try {
            $SwitchMap$com$renvedor$surattalak$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror6) { }
        try {
            $SwitchMap$com$renvedor$surattalak$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror7) { }
        try {
            $SwitchMap$com$renvedor$surattalak$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror8) { }
        $SwitchMap$com$renvedor$surattalak$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$renvedor$surattalak$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror9) { }
        try {
            $SwitchMap$com$renvedor$surattalak$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror10) { }
        try {
            $SwitchMap$com$renvedor$surattalak$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror11) { }
    }
}
