package com.norritec.misc;

import java.io.IOException;

public class LogcatRecorder implements Runnable
{
    private Listener listener = null;
    private Thread   thread   = null;
    private Process  process  = null;
    private boolean  running  = false;
    private String filePath = "";
    private int delay=200;

    //----------------------------------------------------
    /**
     * Constructor
     * @param filePath    target file absolute path name
     * @param delay       delay (ms)
     */
    public LogcatRecorder(String filePath, int delay)
    {
        this.filePath = filePath;
        this.delay = delay;
    }

    //----------------------------------------------------
    /**
     * logcat recorder runnable. A new process is created to perform the job
     */
    @Override
    public void run()
    {

        // -f writes logcat output straight to filePath, and -v time puts date and time on each
        // line. The child process keeps running on its own after run() returns.
        String[] command = {"logcat", "-f", this.filePath, "-v", "time"};   // create new process eg. #logcat -f /storage/emulated/legacy/__logcat.txt -v time


        try
        {
            synchronized(this)
            {
                // process is assigned under this object's lock, so other code that synchronizes on
                // it sees the new value.
                process = Runtime.getRuntime().exec(command);
            }
        }
        catch (IOException e)
        {
            // If exec fails, process stays null and nothing beyond the stack trace is reported.
            e.printStackTrace();
        }
    }

    public interface Listener
    {

    }
}
