/*
 * Callbacks that receive a device's DeviceContext when it is added and when it is removed.
 */
package info.quanovan.superdownload.util.upnp.listener;

import info.quanovan.superdownload.util.upnp.entity.DeviceContext;

public interface UpnpDeviceListener
{
    void onDeviceAdded(DeviceContext device);

    void onDeviceRemoved(DeviceContext device);
}
