/*
 * Small helpers: one prints a map's entries to stdout as key=value, one per line; the other
 * formats a date in the default locale's short date and time style.
 */
package ss.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

public class NuUtils
{
    public static void inspectMap(Map<?, ?> map)
    {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            System.out.println(e.getKey() + "=" + e.getValue());
        }
    }

    public static String shortDateTime(Date d)
    {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(d);
    }
}
