package com.sohu.sonmi.upload.event;

/**
 * This event is used to send information when the network is changed.
 */

public class ConnectionChangeEvent {

    /**
     * This event carries no data; its class alone is the signal.
     */
    public ConnectionChangeEvent() {
    }
}
