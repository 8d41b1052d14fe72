package com.lorladex.kronos.components.sticky;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Timer that saves mutiple dialogs
 */
class StickyTimer
{
	private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private static ScheduledFuture scheduledFuture;

	/**
	 * Start a timer that triggers every given number of minutes
	 */
	protected static void startTimer(final int min)
	{
		Runnable task = new Runnable()
		{
			public void run()
			{
				StickyUtility.saveAll();
			}
		};
		// Minutes are turned into seconds, so 5 gives a save every 300 seconds, the first one 300
		// seconds after the start.
		scheduledFuture = scheduler.scheduleAtFixedRate(task, 60 * min, 60 * min, TimeUnit.SECONDS);
	}

	/**
	 * Cancel the timer
	 */
	protected static void cancelTimer()
	{
		// Needs an earlier startTimer call. Passing true may interrupt a save that is running.
		scheduledFuture.cancel(true);
	}
}
