package info.quanovan.superdownload.util.upnp.entity;

/**
 * The running UPnP service's parts; the control point is kept untyped so callers cast it to the
 * library's ControlPoint.
 */
public class UpnpContext
{
    private final Object controlPoint;

    public UpnpContext(Object controlPoint)
    {
        this.controlPoint = controlPoint;
    }

    public Object getControlPoint()
    {
        return controlPoint;
    }
}
