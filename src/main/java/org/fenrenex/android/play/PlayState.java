/*
 * Lists the play screen's states, each carrying a set of markers that callers query with is();
 * every state except PAUSE and STOP is marked PAUSABLE.
 */
package org.fenrenex.android.play;

import java.util.EnumSet;

/**
 * States of the play screen. Every state the activity can pause or be destroyed in is PAUSABLE.
 */
public enum PlayState
{
    START(Marker.PAUSABLE),
    RESUME(Marker.PAUSABLE),
    SHOW_HELP(Marker.PAUSABLE),
    SELECT_DEFAULT_OPTIONS(Marker.PAUSABLE),
    SELECT_LOGIN(Marker.PAUSABLE),
    CREATE_ACCOUNT(Marker.PAUSABLE),
    CREATING_ACCOUNT(Marker.PAUSABLE),
    LOGIN_EXISTING(Marker.PAUSABLE),
    LOGGING_IN(Marker.PAUSABLE),
    LOAD_CURRENT(Marker.PAUSABLE),
    NEW_MATCH(Marker.PAUSABLE),
    DOWNLOADING_MATCH(Marker.PAUSABLE),
    PLAYING(Marker.PAUSABLE),
    DOWNLOADING_GAME(Marker.PAUSABLE),
    REPLAYING(Marker.PAUSABLE),
    PAUSE,
    STOP;

    public enum Marker
    {
        PAUSABLE
    }

    /**
     * Each constant gets its own EnumSet, filled by the constructor from its varargs; a constant
     * declared with no markers, such as PAUSE or STOP, keeps an empty set, so is(PAUSABLE) returns
     * false for it.
     */
    private final EnumSet<Marker> markers = EnumSet.noneOf(Marker.class);

    private PlayState(Marker... markers)
    {
        for (Marker marker : markers)
            this.markers.add(marker);
    }

    public boolean is(Marker marker)
    {
        return markers.contains(marker);
    }
}
