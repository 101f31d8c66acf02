/*
 * Callback that receives the name of a file once its download has finished.
 */
package pl.norvoria.interfaces;

public interface DownloadCallback {
    void onDownloadCompleted(String fileName);
}
