/*
 * Supplies a file's bytes, a part name and a file name with extension.
 */
package com.selsadex.observer;

public interface XtrFileUploadObserver {

    byte[] getFileData();

    String getFILE_PART_NAME();

    String getFileNameWithExtension();
}
