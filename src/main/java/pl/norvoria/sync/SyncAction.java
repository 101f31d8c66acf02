/*
 * Named stages of a sync run, ending in Finished or Error.
 */
package pl.norvoria.sync;

public enum SyncAction {
    Connecting,
    Downloading,
    Uploading,
    Finished,
    Error
}
