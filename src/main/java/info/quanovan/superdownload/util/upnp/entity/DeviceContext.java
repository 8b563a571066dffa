package info.quanovan.superdownload.util.upnp.entity;

/**
 * A found UPnP device; the device is kept untyped so callers cast it to the library's Device.
 */
public class DeviceContext
{
    private final Object device;

    public DeviceContext(Object device)
    {
        this.device = device;
    }

    public Object getDevice()
    {
        return device;
    }
}
