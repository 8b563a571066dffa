package org.fourthline.cling.model.types;

/**
 * Stand-in for Cling's UPnP service type; the app only hands it on.
 */
public class ServiceType {
}
