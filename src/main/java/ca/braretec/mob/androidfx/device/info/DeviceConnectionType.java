package ca.braretec.mob.androidfx.device.info;

/**
 * The kind of network the device is connected through.
 */
public enum DeviceConnectionType {
    WI_FI,
    MOBILE,
    NONE
}
