package ss.supersync;

public class SuperSyncConstants
{
    /** True only in development builds, for their extra checks. */
    public static final boolean supersync_dev_only = false;
}
