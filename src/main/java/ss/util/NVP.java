package ss.util;

/**
 * A name and its value, as shown in the library info.
 */
public class NVP
{
    public final String name;
    public final String value;

    public NVP(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString()
    {
        return name + ": " + value;
    }
}
