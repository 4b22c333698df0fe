package ss.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Runs a helper program that answers each command line on its stdin with one JSON line on its
 * stdout.
 */
public class CLIRunner
{
    private final String executable;
    private final Process process;
    private final PrintStream in;
    private final BufferedReader out;

    public CLIRunner(String executable) throws Exception
    {
        this.executable = executable;
        process = new ProcessBuilder(executable).redirectError(Redirect.INHERIT).start();
        in = new PrintStream(process.getOutputStream(), true, StandardCharsets.UTF_8);
        out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
    }

    public boolean isAlive()
    {
        return process.isAlive();
    }

    /**
     * Sends one command and waits for its answer; callers take turns.
     */
    public synchronized JSONObject command(String cmd) throws Exception
    {
        if (!isAlive()) throw new Exception(executable + " has ended, exit code " + process.exitValue());
        in.println(cmd);
        String line = out.readLine();
        if (line == null) throw new Exception(executable + " gave no answer to '" + cmd + "'");
        return new JSONObject(line);
    }
}
