package com.lorladex.kronos.components.sticky;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * Timer that saves multiple dialogs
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
		final Runnable task = new Runnable()
		{
			public void run()
			{
				StickyUtility.saveAll();
			}
		};
		// Minutes are turned into seconds, so 5 gives a save every 300 seconds, the first one 300
		// seconds after the start. The save runs on the event thread, where the stickies are
		// created and closed.
		scheduledFuture = scheduler.scheduleAtFixedRate(new Runnable()
		{
			public void run()
			{
				SwingUtilities.invokeLater(task);
			}
		}, 60L * min, 60L * min, TimeUnit.SECONDS);
	}

	/**
	 * Cancel the timer
	 */
	protected static void cancelTimer()
	{
		// Needs an earlier startTimer call. A save already handed to the event thread still runs.
		scheduledFuture.cancel(true);
	}
}
