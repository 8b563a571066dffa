package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

/**
 * Stand-in for Cling's UPnP device (a device is not rebuilt here): one that offers services and
 * finds one by type.
 */
public abstract class Device {
    public abstract Service findService(ServiceType serviceType);
}
