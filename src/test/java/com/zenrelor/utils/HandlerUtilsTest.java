package com.zenrelor.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HandlerUtilsTest
{
    /** A task that runs over 1000 ms is dropped as stuck by the next post, which posts the next head; when the slow
     *  task then completes, that head is not posted a second time. */
    @Test
    public void theHeadAfterAStuckTaskRunsOnce() throws Exception
    {
        HandlerUtils.MainLooperHandlerManager manager = new HandlerUtils.MainLooperHandlerManager("Test", true);
        HandlerUtils.HandlerContainer slow = manager.GetHandlerContainer("Slow");
        HandlerUtils.HandlerContainer next = manager.GetHandlerContainer("Next");
        HandlerUtils.HandlerContainer last = manager.GetHandlerContainer("Last");
        AtomicInteger runsOfNext = new AtomicInteger();
        slow.MainLooperHandler.initialPostDelayedCoordinated(() -> {
            SystemClock.sleep(1500);
            next.MainLooperHandler.initialPostDelayedCoordinated(runsOfNext::incrementAndGet, next.HandlerId, 0);
            last.MainLooperHandler.initialPostDelayedCoordinated(() -> { }, last.HandlerId, 0);
            try { Thread.sleep(500); } catch (InterruptedException e) { }
        }, slow.HandlerId, 0);
        Thread.sleep(500);
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        assertEquals(1, runsOfNext.get());
    }

    /** Resetting the handler whose task is about to run drops that task, and the task queued behind it runs without
     *  waiting for another post. */
    @Test
    public void theTaskBehindAResetHeadRuns() throws Exception
    {
        HandlerUtils.MainLooperHandlerManager manager = new HandlerUtils.MainLooperHandlerManager("Test", true);
        HandlerUtils.HandlerContainer reset = manager.GetHandlerContainer("Reset");
        HandlerUtils.HandlerContainer behind = manager.GetHandlerContainer("Behind");
        AtomicInteger runsOfReset = new AtomicInteger(), runsOfBehind = new AtomicInteger();
        reset.MainLooperHandler.initialPostDelayedCoordinated(runsOfReset::incrementAndGet, reset.HandlerId, 0);
        Thread.sleep(200);
        behind.MainLooperHandler.initialPostDelayedCoordinated(runsOfBehind::incrementAndGet, behind.HandlerId, 0);
        Thread.sleep(200);
        reset.MainLooperHandler.removeCoordinatedCallback();
        for (int i = 0; i < 10; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        assertEquals(0, runsOfReset.get());
        assertEquals(1, runsOfBehind.get());
    }
}
