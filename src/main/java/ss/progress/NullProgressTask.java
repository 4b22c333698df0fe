package ss.progress;

/**
 * Progress for work that nobody watches: shows nothing and is never canceled.
 */
public class NullProgressTask implements IProgress
{
    @Override public void setTask(String task, String detail) { }

    @Override public void setDone() { }

    @Override public boolean getCanceled() { return false; }
}
