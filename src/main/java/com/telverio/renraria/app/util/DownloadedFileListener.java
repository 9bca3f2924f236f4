/*
 * Callbacks for a download's outcome: open the file, or report a failure with an untyped value.
 */
package com.telverio.renraria.app.util;

public interface DownloadedFileListener {
    void openDownloadedFile();

    void downloadFailed(Object o);
}
