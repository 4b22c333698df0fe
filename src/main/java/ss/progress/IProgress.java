package ss.progress;

/**
 * Where a long task shows what it is doing, and learns whether the user canceled it.
 */
public interface IProgress
{
    void setTask(String task, String detail);

    void setDone();

    boolean getCanceled();
}
