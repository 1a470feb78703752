package com.zenrelor;

import java.util.Date;

public class LogEntry
{
    public enum LogLevel
    {
        TRACE,
        INFO,
        ERROR
    }

    public final Date DateTime = new Date();
    public final LogLevel Level;
    public final String Message;
    public final String RequestParameters;
    public final String StackTrace;
    public final String ClassName;
    public final String MethodName;

    public LogEntry(LogLevel level, String message, String requestParameters, String stackTrace, String className, String methodName)
    {
        Level = level;
        Message = message;
        RequestParameters = requestParameters;
        StackTrace = stackTrace;
        ClassName = className;
        MethodName = methodName;
    }
}
