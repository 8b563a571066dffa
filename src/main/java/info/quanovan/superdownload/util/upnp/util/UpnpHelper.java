/*
 * Reads the current device and UPnP contexts from the UpnpServiceHolder singleton and casts their
 * stored objects to the cling library's Device and ControlPoint types. getService looks up a
 * service of the given type on the selected device, and getControlPoint returns the context's
 * control point. Each returns null when its context is not set, so callers must check the result.
 */
package info.quanovan.superdownload.util.upnp.util;

import info.quanovan.superdownload.util.androidupnp.service.manager.UpnpServiceHolder;
import info.quanovan.superdownload.util.upnp.entity.DeviceContext;
import info.quanovan.superdownload.util.upnp.entity.UpnpContext;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.ServiceType;

public class UpnpHelper
{
    public static Service getService(ServiceType serviceType)
    {
        DeviceContext context = UpnpServiceHolder.getInstance().getDeviceContext();
        if (ValueUtils.isNull(context))
        {
            return null;
        }
        Device device = (Device) context.getDevice();
        return device.findService(serviceType);
    }

    public static ControlPoint getControlPoint()
    {
        UpnpContext upnpContext = UpnpServiceHolder.getInstance().getUpnpContext();
        if (ValueUtils.isNull(upnpContext))
        {
            return null;
        }
        return (ControlPoint) upnpContext.getControlPoint();
    }
}
