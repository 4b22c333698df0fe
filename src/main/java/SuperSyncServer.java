/*
 * Prints a startup banner to standard error, then delegates to Headless.main.
 */
import ss.headless.Headless;

public class SuperSyncServer
{
    public static void main(String[] args) {
        System.err.println("Starting SuperSync Server 7.0.9 (build 20191029)");
        Headless.main(args);
    }
}
