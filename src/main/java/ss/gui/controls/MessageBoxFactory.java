/*
 * Opens SWT message boxes from any thread. Each public method turns an icon and its buttons into a
 * style and hands it to open. open runs the box on the display's thread through SWTAsync.block and
 * passes back the code of the button pressed.
 */
package ss.gui.controls;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

import ss.gui.SWTAsync;

/**
 * Message boxes that any thread may open, with or without a shell.
 */
public class MessageBoxFactory
{
    /** True for Yes. */
    public static boolean showGeneralYesNo(Shell shell, String title, String message)
    {
        // Any code other than SWT.YES counts as No.
        return open(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO, title, message) == SWT.YES;
    }

    public static void showError(Shell shell, String message)
    {
        showGeneral(shell, SWT.ICON_ERROR, "Error", message);
    }

    public static void showGeneral(Shell shell, int icon, String title, String message)
    {
        open(shell, icon | SWT.OK, title, message);
    }

    /** Opens the box on the display's thread and returns the button pressed. */
    static int open(Shell shell, int style, String title, String message)
    {
        // The box runs on the display's thread, so its answer comes back through this holder.
        // block waits for the task to finish, so get sees the value it set.
        AtomicInteger answer = new AtomicInteger();
        SWTAsync.block(new SWTAsync(title) {
            @Override
            public void task()
            {
                // With no shell, a temporary one is made on the current display and disposed once
                // the box closes. A caller's shell is left open.
                Shell parent = shell != null ? shell : new Shell(Display.getCurrent());
                MessageBox box = new MessageBox(parent, style);
                box.setText(title);
                box.setMessage(message);
                answer.set(box.open());
                if (parent != shell) parent.dispose();
            }
        });
        return answer.get();
    }
}
