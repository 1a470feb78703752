/*
 * Serializes work from many named main-looper handlers through one process-wide FIFO queue. A post
 * first waits on a single-thread scheduler for its delay, then postToTaskQueue checks the
 * handler's id and enqueues a wrapped task. postNext posts the head, the wrapper runs it, and
 * onTaskComplete pops it and posts the next. Handler ids act as generations: a reset gives a new
 * id, and anything captured with the old id is dropped. A handler that is not ready is requeued
 * after 100 ms, and a started head older than one second is skipped.
 */
package com.zenrelor.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.zenrelor.LogEntry;
import com.zenrelor.LogStorage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class HandlerUtils {

    /**
     * One thread means delayed posts, requeues and ready-flag changes run one at a time, in order
     * of their due times.
     */
    private static ScheduledExecutorService handlerExecutorService;
    private static Object handlerExecutorServiceSyncLock = new Object();

    /**
     * The lock keeps two callers from each creating a scheduler; a scheduler that was shut down is
     * replaced.
     */
    public static ScheduledExecutorService GetExecutorService() {

        synchronized (handlerExecutorServiceSyncLock) {
            if (handlerExecutorService != null) {
                if (handlerExecutorService.isShutdown() || handlerExecutorService.isTerminated()) {
                    handlerExecutorService = Executors.newSingleThreadScheduledExecutor();
                }
            } else {
                handlerExecutorService = Executors.newSingleThreadScheduledExecutor();
            }
        }
        return handlerExecutorService;
    }

    /**
     * Pairs the Name that GetHandler searches for with a CoordinatorHandler; the ready flag lives
     * on the handler, and this class only forwards to it.
     */
    public static class Route66Handler {

        public CoordinatorHandler MainLooperHandler;
        public String Name;

        public void SetReadyToRun(boolean readyToRun) {
            MainLooperHandler.SetReadyToRun(readyToRun);
        }

        public Route66Handler(String name, boolean isReadyToRun) {
            MainLooperHandler = new CoordinatorHandler(name, isReadyToRun);
            Name = name;
        }

        public boolean IsReadyToRun() {
            return MainLooperHandler.IsReadyToRun;
        }
    }

    /**
     * Shared by all handlers, so ids are unique in the process and start at 1.
     */
    private static final AtomicLong handlerIdGenerator = new AtomicLong();

    /**
     * Posts carry the HandlerId they were made with, so after a reset changes the id, old posts
     * can be told apart and dropped.
     */
    public static class CoordinatorHandler extends Handler {

        /**
         * postNext reads this flag before posting, and a task whose handler is not ready goes to
         * the back of the queue instead.
         */
        public boolean IsReadyToRun;
        public long HandlerId;
        public boolean Stopped;
        /**
         * The reference is weak so the handler does not keep its container alive; it is used only
         * to push a new id into the container.
         */
        public WeakReference<HandlerContainer> ParentContainer;
        /**
         * Set from dispatchHandlerId on each post and captured at scheduling; the task runs only
         * if the captured value still equals HandlerId.
         */
        public Long InitialParentContainerHandlerId;
        private String name;

        public void SetReadyToRun(boolean readyToRun) {
            IsReadyToRun = readyToRun;
        }

        public CoordinatorHandler(String name, boolean isReadyToRun) {
            // Assign to the main looper
            super(Looper.getMainLooper());
            this.name = name;
            IsReadyToRun = isReadyToRun;
            HandlerId = handlerIdGenerator.incrementAndGet();
            Stopped = false;
        }

        public void SetParentContainer(HandlerContainer c) {
            ParentContainer = new WeakReference(c);
        }

        /**
         * If the head belonged to this handler, its wrapper may be removed from the looper before
         * it runs, so no completion would ever come; the next head is therefore posted here. With
         * stop set, later posts are refused.
         */
        public void removeCoordinatedCallback(boolean stop) {

            boolean postNextHead = false;
            synchronized (taskQueueSyncLock) {
                CoordinatedRunnable cr = taskQueue.peek();
                // The head is matched by id and name. If it belongs to this handler, it is destroyed
                // and removed below, so at the end the new head, if any, is posted.
                boolean first = false;
                if (cr != null) {
                    if (cr.CoordinatorHandlerHost.HandlerId == HandlerId && cr.CoordinatorHandlerHost.name.equals(name)) {
                        first = true;
                    }
                }

                List<CoordinatedRunnable> runnablesToBeRemoved = new ArrayList();
                for (CoordinatedRunnable currentRunnable : taskQueue) {
                    if (currentRunnable.CoordinatorHandlerHost != null) {
                        if (currentRunnable.CoordinatorHandlerHost.HandlerId == HandlerId &&
                                currentRunnable.CoordinatorHandlerHost.name.equals(name)) {
                            runnablesToBeRemoved.add(currentRunnable);
                        }
                    }
                }
                runnablesToBeRemoved.forEach((r) -> r.Destroy());
                taskQueue.removeAll(runnablesToBeRemoved);

                // A null token removes every callback and message of this handler, including a
                // posted head wrapper that has not run yet.
                removeCallbacksAndMessages(null);

                // The new id invalidates everything captured with the old one: scheduled
                // posts are dropped in postToTaskQueue, and already wrapped tasks skip
                // their run.
                HandlerId = handlerIdGenerator.incrementAndGet();
                if (ParentContainer != null) {
                    HandlerContainer container = ParentContainer.get();
                    if (container != null) {
                        // The container gets the new id so later posts through it pass.
                        // This happens only while the container is still reachable.
                        container.HandlerId = HandlerId;
                    }
                }
                if (stop) {
                    Stopped = true;
                    ParentContainer = null;
                }

                // If that head's wrapper is running right now, its later completion finds another
                // head while the flag is set and does nothing, so the next head is posted only
                // once.
                if (MainLooperHandlerManager.isMainThreadRunning) {
                    if (first) {
                        MainLooperHandlerManager.isMainThreadRunning = !taskQueue.isEmpty();
                        postNextHead = MainLooperHandlerManager.isMainThreadRunning;
                    }
                }
            }
            if (postNextHead) {
                MainLooperHandlerManager.postNext();
            }
        }

        public void removeCoordinatedCallback() {
            removeCoordinatedCallback(false);
        }

        /**
         * The ids are captured by value at scheduling time, so postToTaskQueue compares them with
         * the handler's id at delivery time.
         */
        private static Runnable createPostRunnable(
                Runnable task,
                long dispatchHandlerId,
                long taskHandlerId,
                long parentContainerHandlerId,
                CoordinatorHandler coordinatedHandler) {

            return () -> MainLooperHandlerManager.postToTaskQueue(task, dispatchHandlerId, taskHandlerId, parentContainerHandlerId, coordinatedHandler);
        }

        /**
         * The delay passes on the scheduler thread, and the task joins the queue only afterwards,
         * so waiting does not block other handlers' tasks.
         */
        private void CreatePostRunnable(Runnable runnable, long dispatchHandlerId, CoordinatorHandler caller, long delayMillis) {

            if (delayMillis > 0) {
                GetExecutorService().schedule(
                        createPostRunnable(runnable, dispatchHandlerId, caller.HandlerId, caller.InitialParentContainerHandlerId, caller),
                        delayMillis,
                        TimeUnit.MILLISECONDS
                );
            } else {
                GetExecutorService().execute(
                        createPostRunnable(runnable, dispatchHandlerId, caller.HandlerId, caller.InitialParentContainerHandlerId, caller)
                );
            }
        }

        public void initialPostDelayedCoordinated(Runnable runnable, long dispatchHandlerId, long delayMillis) {
            InitialParentContainerHandlerId = dispatchHandlerId;
            CreatePostRunnable(runnable, dispatchHandlerId, this, delayMillis);
        }

        /**
         * Returns at once when the ids differ, for example a task captured with id 5 after the
         * handler moved to 6.
         */
        public void postDelayedCoordinated(Runnable runnable, long dispatchHandlerId, long taskHandlerId, long delayMillis) {
            if (taskHandlerId != dispatchHandlerId) return;
            postDelayedCoordinated(runnable, dispatchHandlerId, delayMillis);
        }

        private void postDelayedCoordinated(Runnable runnable, long dispatchHandlerId, long delayMillis) {
            this.InitialParentContainerHandlerId = dispatchHandlerId;
            CreatePostRunnable(runnable, dispatchHandlerId, this, delayMillis);
        }
    }

    /**
     * One queue entry: the wrapper, the host handler, and the id the post was made with.
     */
    public static class CoordinatedRunnable {

        public long RunnableId;
        public long HandlerId;
        public CoordinatorHandler CoordinatorHandlerHost;
        /**
         * Stays 0 until the wrapper starts. It then holds the uptime at which the entry was
         * enqueued, and the stuck check measures from that value.
         */
        public long PostedAtTime = 0;
        public long CreatedAtTime;
        public Runnable RunnableWrapper;

        public CoordinatedRunnable(long runnableId, long handlerId, CoordinatorHandler coordinatorHandlerHost) {
            CoordinatorHandlerHost = coordinatorHandlerHost;
            HandlerId = handlerId;
            RunnableId = runnableId;
            CreatedAtTime = SystemClock.uptimeMillis();
        }

        public void SetRunnableWrapper(Runnable r) {
            RunnableWrapper = r;
        }

        public void Post() {
            CoordinatorHandlerHost.post(RunnableWrapper);
        }

        /**
         * Clearing the host marks the entry as dead, so a delayed requeue does not put it back.
         */
        public void Destroy() {
            RunnableWrapper = null;
            CoordinatorHandlerHost = null;
        }
    }

    private static final AtomicLong runnableIdGenerator = new AtomicLong();
    private static final Object taskQueueSyncLock = new Object();
    /**
     * The head stays in the queue while it is posted and running. It leaves only on completion,
     * requeue, the stuck check or removal, and the lock also guards isMainThreadRunning.
     */
    private static final Queue<CoordinatedRunnable> taskQueue = new LinkedList<>();

    /**
     * Holds the id to pass as dispatchHandlerId. A handler reset updates this id through the weak
     * link, so posts made through the container afterwards pass the checks.
     */
    public static class HandlerContainer {
        public long HandlerId;
        public CoordinatorHandler MainLooperHandler;

        public HandlerContainer(CoordinatorHandler h) {
            HandlerId = h.HandlerId;
            MainLooperHandler = h;
        }
    }

    /**
     * Owns one class's handlers, named ClassName_handlerName, and the ready flag they share.
     */
    public static class MainLooperHandlerManager {

        private boolean IsReadyToRun;
        public List<Route66Handler> MainLooperHandlers = Collections.synchronizedList(new ArrayList<>());
        public String ClassName;

        public MainLooperHandlerManager(String className, boolean isReadyToRun) {
            ClassName = className;
            IsReadyToRun = isReadyToRun;
        }

        private Runnable ExecuteSetReadyToRun(boolean isReadyToRun) {
            return () -> {
                IsReadyToRun = isReadyToRun;
                MainLooperHandlers.forEach((handler) -> handler.SetReadyToRun(isReadyToRun));
            };
        }

        /**
         * Takes effect one second later on the scheduler thread; GetHandler calls made within that
         * second still use the old flag.
         */
        public void SetReadyToRun(boolean isReadyToRun) {
            HandlerUtils.GetExecutorService().schedule(ExecuteSetReadyToRun(isReadyToRun), 1, TimeUnit.SECONDS);
        }

        /**
         * Finding an existing name resets that handler: its queued and pending tasks are dropped
         * and its id changes. A new name creates a handler with the manager's ready flag.
         */
        public Handler GetHandler(String handlerName) {
            String fullHandlerName = ClassName + "_" + handlerName;
            boolean found = false;
            Route66Handler route66Handler = null;
            int size = MainLooperHandlers.size();
            for (int index = 0; (index < size) && !found; index++) {
                Route66Handler currentRoute66Handler = MainLooperHandlers.get(index);
                found = currentRoute66Handler.Name.equals(fullHandlerName);
                if (found) {
                    route66Handler = currentRoute66Handler;
                    break;
                }
            }
            if (found) {
                route66Handler.MainLooperHandler.removeCoordinatedCallback();
                route66Handler.SetReadyToRun(IsReadyToRun);
            } else {
                route66Handler = new Route66Handler(fullHandlerName, IsReadyToRun);
                MainLooperHandlers.add(route66Handler);
            }
            return route66Handler.MainLooperHandler;
        }

        /**
         * The container takes the id that the reset in GetHandler has just produced, and the
         * handler keeps a weak link back so later resets update it.
         */
        public HandlerContainer GetHandlerContainer(String handlerName) {
            Handler h = GetHandler(handlerName);
            HandlerContainer c = new HandlerContainer((CoordinatorHandler) h);
            ((CoordinatorHandler) h).SetParentContainer(c);
            return c;
        }

        /**
         * An exception ends the loop, gets logged, and leaves the list uncleared.
         */
        public void StopHandlers() {
            try {
                MainLooperHandlers.forEach(target -> {
                    target.MainLooperHandler.removeCoordinatedCallback(true);
                });
                MainLooperHandlers.clear();
            } catch (Exception e) {
                String st = LogStorage.GetExceptionStackTrace(Thread.currentThread(), e);
                String m = e.getMessage();
                LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, "StopHandlers exception " + m, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), "HandlerUtils", st));
            }
        }

        /**
         * True while a posted head awaits completion. It is set under the lock by the caller that
         * then calls postNext, so only one caller starts the chain.
         */
        private static boolean isMainThreadRunning = false;

        /**
         * Runs on the scheduler thread. A post is dropped if the handler is stopped or either
         * captured id differs from HandlerId. It is also dropped while an unstarted entry with the
         * same handler name and id is queued, so repeated posts collapse into one. Any exception
         * clears the running flag so a later post can restart the chain.
         */
        public static void postToTaskQueue(Runnable task,
                                           long dispatchHandlerId,
                                           long taskHandlerId,
                                           long parentContainerHandlerId,
                                           CoordinatorHandler coordinatedHandler) {
            try {
                boolean shouldExecutePostNext = false;

                boolean handlerIdChanged = false;
                boolean parentContainerHandlerIdChanged = false;
                if ((dispatchHandlerId != coordinatedHandler.HandlerId) || coordinatedHandler.Stopped) {
                    handlerIdChanged = true;
                } else if (parentContainerHandlerId != coordinatedHandler.HandlerId) {
                    parentContainerHandlerIdChanged = true;
                }
                if (!handlerIdChanged && !parentContainerHandlerIdChanged) {
                    synchronized (taskQueueSyncLock) {

                        boolean runnableAlreadyInQueue = false;
                        for (CoordinatedRunnable r : taskQueue) {
                            runnableAlreadyInQueue = (r.CoordinatorHandlerHost.name.equals(coordinatedHandler.name) &&
                                    r.HandlerId == taskHandlerId &&
                                    r.PostedAtTime == 0);
                            if (runnableAlreadyInQueue)
                                break;
                        }
                        if (!runnableAlreadyInQueue) {
                            long rId = runnableIdGenerator.incrementAndGet();
                            CoordinatedRunnable coordinatedRunnable = new CoordinatedRunnable(rId, taskHandlerId, coordinatedHandler);
                            Runnable rWrapper = wrapAndComplete(task, coordinatedRunnable, coordinatedHandler, parentContainerHandlerId, coordinatedHandler.name);
                            coordinatedRunnable.SetRunnableWrapper(rWrapper);
                            taskQueue.offer(coordinatedRunnable);
                            shouldExecutePostNext = CheckQueueForExecutePostNext();
                        }
                    }
                    if (shouldExecutePostNext) {
                        postNext();
                    }
                }
            } catch (Exception e) {
                synchronized (taskQueueSyncLock) {
                    isMainThreadRunning = false;
                }
            }
        }

        /**
         * The caller holds the lock. A head that started and was enqueued at uptime 5000 is
         * dropped without being destroyed when checked at 6200 (elapsed 1200 > 1000), but stays
         * when checked at 6000.
         */
        private static boolean CheckQueueForExecutePostNext() {
            boolean shouldExecutePostNext = false;
            if (!isMainThreadRunning) {
                isMainThreadRunning = true;
                shouldExecutePostNext = true;
            } else {
                long now = SystemClock.uptimeMillis();
                CoordinatedRunnable headRunnable = taskQueue.peek();
                if (headRunnable != null && headRunnable.PostedAtTime > 0) {
                    long elapsed = now - headRunnable.PostedAtTime;
                    if (elapsed > 1000) {
                        taskQueue.poll();
                        if (!taskQueue.isEmpty()) {
                            isMainThreadRunning = true;
                            shouldExecutePostNext = true;
                        } else {
                            isMainThreadRunning = false;
                        }
                    }
                }
            }
            return shouldExecutePostNext;
        }

        /**
         * Only posts the head, which stays queued until it is popped; the ready check and the post
         * happen outside the lock.
         */
        private static void postNext() {

            try {
                CoordinatedRunnable next;
                synchronized (taskQueueSyncLock) {
                    next = taskQueue.peek();
                    if (next == null) {
                        isMainThreadRunning = false;
                    }
                }
                if (next != null) {
                    if (next.CoordinatorHandlerHost.IsReadyToRun) {
                        try {
                            next.Post();
                        } catch (Exception e) {
                            RequeueAndPoll(next);
                        }
                    } else {
                        RequeueAndPoll(next);
                    }
                }
            } catch (Exception e) {
                synchronized (taskQueueSyncLock) {
                    isMainThreadRunning = false;
                }
            }
        }

        private static Runnable ExecuteRequeueAndPoll(CoordinatedRunnable cr) {
            return () -> {
                boolean shouldExecutePostNext = false;
                synchronized (taskQueueSyncLock) {
                    // A task destroyed while it was out of the queue (its handler's callbacks were
                    // removed meanwhile), or whose handler was stopped meanwhile, is not put back:
                    // its host is gone.
                    if (cr.CoordinatorHandlerHost != null && !cr.CoordinatorHandlerHost.Stopped)
                        taskQueue.offer(cr);
                    shouldExecutePostNext = CheckQueueForExecutePostNext();
                }
                if (shouldExecutePostNext) {
                    postNext();
                }
            };
        }

        /**
         * Pops the head at once so the queue moves on, and puts it back at the tail 100 ms later,
         * so a handler that is not ready is retried about every 100 ms, even when it is the only
         * entry.
         */
        private static void RequeueAndPoll(CoordinatedRunnable task) {
            HandlerUtils.GetExecutorService().schedule(ExecuteRequeueAndPoll(task), 100, TimeUnit.MILLISECONDS);
            onTaskComplete(task.RunnableId, false);
        }

        /**
         * The head is popped only when its id matches, so a late completion from a task already
         * dropped as stuck does not remove a different head, nor post again (run twice) the head
         * that the drop has already posted.
         */
        private static void onTaskComplete(long runnableId, boolean shouldDestroyCoordinatedRunnable) {

            try {
                CoordinatedRunnable currentRunnable = null;
                boolean shouldExecutePostNext = false;
                synchronized (taskQueueSyncLock) {
                    CoordinatedRunnable head = taskQueue.peek();
                    if (head != null && head.RunnableId == runnableId) {
                        currentRunnable = taskQueue.poll();
                    }
                    if (currentRunnable == null && isMainThreadRunning) {
                        // A late completion: the stuck drop has already posted the new head.
                    } else if (!taskQueue.isEmpty()) {
                        shouldExecutePostNext = true;
                        isMainThreadRunning = true;
                    } else {
                        isMainThreadRunning = false;
                    }
                }
                // Only normal completion destroys the entry, because a requeued entry must keep
                // its wrapper and host.
                if (shouldDestroyCoordinatedRunnable) {
                    if (currentRunnable != null) {
                        currentRunnable.Destroy();
                    }
                }
                if (shouldExecutePostNext) {
                    postNext();
                }
            } catch (Exception e) {
                synchronized (taskQueueSyncLock) {
                    isMainThreadRunning = false;
                }
            }
        }

        private static Runnable wrapAndComplete(Runnable task,
                                                CoordinatedRunnable coordinatedRunnable,
                                                CoordinatorHandler coordinatedHandler,
                                                long parentContainerHandlerId,
                                                String name) {
            // Taken when the entry is enqueued, not when it runs.
            long postedAtTime = SystemClock.uptimeMillis();

            return () -> {
                coordinatedRunnable.PostedAtTime = postedAtTime;
                try {
                    // If the handler was reset between enqueue and run, the ids differ, and the
                    // task is logged and skipped but still completed.
                    if (parentContainerHandlerId == coordinatedHandler.HandlerId) {
                        task.run();
                    } else {
                        Log.d("UI_HANDLER_NOT_POSTED", coordinatedHandler.name + " removed");
                    }
                } catch (Throwable t) {
                    try {
                        String st = LogStorage.GetExceptionStackTrace(Thread.currentThread(), t);
                        String m = t.getMessage();
                        LogStorage.saveLog(new LogEntry(LogEntry.LogLevel.ERROR, "TaskQueue exception " + name + ": " + m, null, LogStorage.GetLogStackTrace(Thread.currentThread().getStackTrace()), "HandlerUtils", st));
                    } catch (Throwable logError) {
                        onTaskComplete(coordinatedRunnable.RunnableId, true);
                        throw logError;
                    }
                }
                onTaskComplete(coordinatedRunnable.RunnableId, true);
            };
        }
    }

    public enum NameTypeEnum {
        HandlerName,
        ClassName
    }
}
