package com.zenrelor;

import android.util.Log;

public class LogStorage
{
    // Writes the entry to the Android log at its level; it never throws, because it is called
    // inside catch blocks and from any thread.
    public static void saveLog(LogEntry entry)
    {
        try
        {
            int priority = entry.Level == LogEntry.LogLevel.ERROR ? Log.ERROR : entry.Level == LogEntry.LogLevel.INFO ? Log.INFO : Log.VERBOSE;
            String text = entry.MethodName + ": " + entry.Message;
            if (entry.RequestParameters != null) text += "\n" + entry.RequestParameters;
            if (entry.StackTrace != null) text += "\n" + entry.StackTrace;
            Log.println(priority, String.valueOf(entry.ClassName), text);
        }
        catch (Exception ignored) { }
    }

    public static String GetExceptionStackTrace(Thread thread, Throwable throwable)
    {
        return thread.getName() + ": " + Log.getStackTraceString(throwable);
    }

    public static String GetLogStackTrace(StackTraceElement[] stack)
    {
        StringBuilder trace = new StringBuilder();
        for (int i = CallerIndex(stack); i < stack.length; i++) trace.append("\tat ").append(stack[i]).append('\n');
        return trace.toString();
    }

    public static String GetCurrentMethodNameFromStackTrace(StackTraceElement[] stack)
    {
        int caller = CallerIndex(stack);
        return caller < stack.length ? stack[caller].getMethodName() : "";
    }

    // The first frame that is neither the VM's nor Thread.getStackTrace itself: the method that
    // took the trace.
    private static int CallerIndex(StackTraceElement[] stack)
    {
        int i = 0;
        while (i < stack.length && (stack[i].getClassName().equals("java.lang.Thread") || stack[i].getClassName().startsWith("dalvik.system."))) i++;
        return i;
    }
}
