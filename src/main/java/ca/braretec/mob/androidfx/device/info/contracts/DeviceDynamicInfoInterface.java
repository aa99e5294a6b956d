package ca.braretec.mob.androidfx.device.info.contracts;

import ca.braretec.mob.androidfx.device.info.DeviceConnectionType;

/**
 * Device information that changes while the app runs.
 */
public interface DeviceDynamicInfoInterface {

    DeviceConnectionType getCurrentConnectionType();
}
