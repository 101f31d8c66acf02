/*
 * Runs as a task callback that cancels the held timer and then purges its cancelled tasks.
 */
package com.pelvinex.checkout;

import java.util.Timer;

final class TimerCanceller implements Callbacks.Task
{
    private Timer timer;

    TimerCanceller(final Timer timer)
    {
        this.timer = timer;
    }

    @Override
    public final void run()
    {
        this.timer.cancel();
        this.timer.purge();
    }
}
