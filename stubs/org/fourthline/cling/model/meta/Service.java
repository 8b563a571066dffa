package org.fourthline.cling.model.meta;

/**
 * Stand-in for Cling's UPnP service of a device; the app only hands it on.
 */
public abstract class Service {
}
