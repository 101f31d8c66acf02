/*
 * Listener for sync progress: each update gives the current SyncAction and a Float progress value.
 */
package pl.norvoria.interfaces;

import pl.norvoria.sync.SyncAction;

public interface SyncCallback {
    void onSyncUpdate(SyncAction status, Float progress);
}
