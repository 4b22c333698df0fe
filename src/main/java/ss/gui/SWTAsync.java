package ss.gui;

import org.eclipse.swt.widgets.Display;

/**
 * A task for the SWT display's thread.
 */
public abstract class SWTAsync
{
    public final String name;

    public SWTAsync(String name)
    {
        this.name = name;
    }

    public abstract void task();

    /** Runs the task on the display's thread and waits for it, from any thread. */
    public static void block(SWTAsync a)
    {
        Display.getDefault().syncExec(a::task);
    }
}
