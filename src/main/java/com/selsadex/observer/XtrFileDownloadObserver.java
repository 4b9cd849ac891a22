package com.selsadex.observer;

/**
 * Receives a downloaded file's bytes together with the name it was saved under.
 */
public interface XtrFileDownloadObserver {

    /**
     * Notify Listener when File Download is completed successfully.
     *
     * @param data     file data in byte[]
     * @param fileName name of the saved file
     */
    void notifyFileData(byte[] data, String fileName);
}
