package com.nativex.monetization.util;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * This class allows easy cancellation of background threads. Example:
 * 
 * AsyncRunnable.cancel();
 * 
 * new AsyncRunnable() { public void task() { // code to run asynchronously;
 * should regularly check if (isCancelled()) then return } }.start();
 * 
 * You might also want to reach out to android's AsyncTask. From Android docs:
 * 
 * AsyncTask enables proper and easy use of the UI thread. This class allows to
 * perform background operations and publish results on the UI thread without
 * having to manipulate threads and/or handlers.
 * 
 */
public abstract class AsyncRunnable
{
    /**
     * Instances created since the last cancel() or since the list last emptied; null means none
     * are tracked.
     */
    private static List<AsyncRunnable> runnables;
    /**
     * A Handler built without a Looper binds to the thread that first loads this class, so
     * end-of-task removals run on that thread, not on the worker threads.
     */
    private static final Handler    handler     = new Handler()
                                                {
                                                    @Override
                                                    public void handleMessage(Message msg)
                                                    {
                                                        try
                                                        {
                                                            if (runnables != null)
                                                            {
                                                                // A task that ends after cancel() finds the list
                                                                // null, or a newer list without it, so this removal
                                                                // does nothing.
                                                                runnables.remove(msg.obj);
                                                                if (runnables.size() == 0)
                                                                {
                                                                    // Dropping the empty list lets the next constructor
                                                                    // start a fresh one.
                                                                    runnables = null;
                                                                }
                                                            }
                                                        }
                                                        catch (Exception ex)
                                                        {
                                                        }
                                                    }
                                                };
    private volatile boolean cancelled = false;
    private Thread     thread;

    public abstract void task();

    /**
     * Registration happens at construction, before start(), so cancel() reaches every created
     * instance.
     */
    public AsyncRunnable()
    {
        if (runnables == null)
        {
            runnables = new ArrayList<AsyncRunnable>();
        }
        runnables.add(this);
    }

    public void start()
    {
        final AsyncRunnable self = this;
        // The message carries this instance as obj so the handler knows which entry to remove.
        final Message endMessage = handler.obtainMessage(0, self);

        thread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    self.task();
                }
                catch (Exception ex)
                {
                }
                // Sent whether task() returned or threw, since exceptions are swallowed above.
                endMessage.sendToTarget();
            }
        });
        thread.start();
    }

    protected boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Sets the flag and interrupts each started thread, then forgets them all. A task stops only
     * when it polls isCancelled(); interrupt() only wakes blocking calls.
     */
    public static void cancel()
    {
        if (runnables != null)
        {
            for (AsyncRunnable runnable : runnables)
            {
                runnable.cancelled = true;
                if (runnable.thread != null)
                    runnable.thread.interrupt();
            }
            runnables.clear();
            runnables = null;
        }
    }
}
