package com.sohu.sonmi.upload.event;

/**
 * This event is used to send information when the Select Upload Album is finished.
 */

public class SelectUploadAlbumFinishEvent {

    /**
     * This event carries no data; its class alone is the signal.
     */
    public SelectUploadAlbumFinishEvent() {
    }
}
