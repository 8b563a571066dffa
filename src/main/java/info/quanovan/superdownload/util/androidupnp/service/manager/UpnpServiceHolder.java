package info.quanovan.superdownload.util.androidupnp.service.manager;

import info.quanovan.superdownload.util.upnp.entity.DeviceContext;
import info.quanovan.superdownload.util.upnp.entity.UpnpContext;

/**
 * Holds the chosen device and the UPnP service's context; each stays null until the part that
 * discovers devices or starts the service sets it.
 */
public class UpnpServiceHolder
{
    private static final UpnpServiceHolder INSTANCE = new UpnpServiceHolder();

    private DeviceContext deviceContext;
    private UpnpContext upnpContext;

    public static UpnpServiceHolder getInstance()
    {
        return INSTANCE;
    }

    public DeviceContext getDeviceContext()
    {
        return deviceContext;
    }

    public UpnpContext getUpnpContext()
    {
        return upnpContext;
    }

    public void setDeviceContext(DeviceContext deviceContext)
    {
        this.deviceContext = deviceContext;
    }

    public void setUpnpContext(UpnpContext upnpContext)
    {
        this.upnpContext = upnpContext;
    }
}
