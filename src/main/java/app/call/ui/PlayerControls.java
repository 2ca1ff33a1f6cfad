/*
 * Playback controls for a media player; pendingIds is an implicitly static final set shared by
 * every implementer.
 */
package app.call.ui;

import java.util.HashSet;

public interface PlayerControls {
    HashSet<Integer> pendingIds = new HashSet<>();

    void pause();

    void resume();

    void seekTo(int positionMs, int flags);

    void release();

    int getPosition();
}
