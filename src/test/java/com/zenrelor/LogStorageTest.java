/*
 * Checks that each log level written through LogStorage reaches the Android log, as Robolectric's
 * ShadowLog records it under the entry's tag, with the expected level and message text.
 */
package com.zenrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogStorageTest
{
    @Test
    public void eachLevelReachesTheAndroidLogWithItsMessage()
    {
        // ShadowLog keeps entries across calls, so clearing it first makes the count of three
        // under the "Caller" tag refer only to the entries saved here.
        ShadowLog.clear();
        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.TRACE, "swiped", "{ \"ticket\": \"7\" }", LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), "Caller", LogStorage.GetCurrentMethodNameFromStackTrace(Thread.currentThread().getStackTrace())));
        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.INFO, "LOGOUT", null, null, "Caller", "logout"));
        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, "failed", null, LogStorage.GetExceptionStackTrace(Thread.currentThread(), new IllegalStateException("boom")), "Caller", "run"));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Caller");
        assertEquals(3, logs.size());
        assertEquals(Log.VERBOSE, logs.get(0).type);
        // The method name taken from the current stack trace comes first, so the TRACE entry,
        // logged at VERBOSE, must start with this test's own name.
        assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("eachLevelReachesTheAndroidLogWithItsMessage: swiped"));
        assertTrue(logs.get(0).msg.contains("\"ticket\""));
        assertEquals(Log.INFO, logs.get(1).type);
        assertEquals("logout: LOGOUT", logs.get(1).msg);
        assertEquals(Log.ERROR, logs.get(2).type);
        // Only the exception's class and message are checked, not the frames around them.
        assertTrue(logs.get(2).msg.contains("IllegalStateException: boom"));
    }
}
