/*
 * Connection states for a media stream, each with a display label from getLabel;
 * MediaPortConnection reports them through the camera's state callbacks.
 */
package com.ixlavex.media;

public enum MediaStateEnum {
    INACTIVE("Inactive"), CONNECTING("Connecting"), CONNECTED("Connected"), ERROR("Error"),
    DISCONNECTING("Disonnecting"), DISCONNECTED("Disconnected");

    private String label;
    private MediaStateEnum(String label) {
        this.label = label;
    }

    public String getLabel() {return label; }
}
