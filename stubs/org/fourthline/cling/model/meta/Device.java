package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

/**
 * Stand-in for Cling's UPnP device: a plain device that holds its services and finds one by type.
 */
public class Device {
    private final Service[] services;

    public Device(Service... services) {
        this.services = services;
    }

    public Service findService(ServiceType serviceType) {
        for (Service service : services) {
            if (service.getServiceType().equals(serviceType)) {
                return service;
            }
        }
        return null;
    }
}
