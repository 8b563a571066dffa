/*
 * Null checks, plus a parser that turns colon-separated hour, minute and second text into int
 * milliseconds.
 */
package info.quanovan.superdownload.util.upnp.util;

public class ValueUtils
{
    // Parses an "HH:mm:ss" duration into milliseconds
    public static int parseDurationMillis(String duration)
    {
        if (isNull(duration))
        {
            return 0;
        }
        // Example: "01:02:03" gives (3600 + 120 + 3) * 1000 = 3723000. Fewer than three parts
        // gives 0, parts after the third are ignored, and non-numeric text such as "3.5" makes
        // Integer.valueOf throw NumberFormatException.
        String[] parts = duration.split(":");
        if (parts.length < 3)
        {
            return 0;
        }
        return (Integer.valueOf(parts[0]) * 3600 +
                Integer.valueOf(parts[1]) * 60 +
                Integer.valueOf(parts[2])) * 1000;
    }

    public static boolean isNotNull(Object object)
    {
        return !isNull(object);
    }

    public static boolean isNull(Object object)
    {
        return object == null;
    }
}
