package com.lorladex.kronos.components.memo;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * <code>MemoTimer</code>
 * <br>
 * Purpose:
 *    This timer enables the memo to save memos when started,
 *    and provides a way to shutdown that timer
 */
class MemoTimer {
	private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private static ScheduledFuture sf;

	/**
	* Start a timer to save all memo (overwrite the file)
	*
	* @param minute	Trigger event every minute
	*/
	protected static void startTimer(int minute) {
		// Call cancelTimer before this, because sf is overwritten and an earlier future would keep
		// firing.
		final Runnable saveFunction = new Runnable() {
			public void run() {
				MemoUtility.saveAllMemo();
			}
		};

		// Timed on one background thread, while the save itself runs on the event thread, where the
		// memo pane and memo.xml are changed. The first save comes one full period after the start,
		// not right away. For example, 5 minutes gives 300 seconds. The minute value must be at
		// least 1, because a zero period makes scheduleAtFixedRate throw.
		sf = scheduler.scheduleAtFixedRate(new Runnable() {
			public void run() {
				SwingUtilities.invokeLater(saveFunction);
			}
		}, minute*60L, minute*60L, TimeUnit.SECONDS);
	}

	/**
	* Cancel timer
	*/
	protected static void cancelTimer() {
		// A save already handed to the event thread still runs.
		sf.cancel(true);
	}
}
