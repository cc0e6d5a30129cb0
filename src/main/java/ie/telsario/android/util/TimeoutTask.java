/*
 * Runs once after a delay on a Timer thread of its own, posts an empty Message to the handler and
 * then stops that Timer; calling cancel stops the Timer as well.
 */
package ie.telsario.android.util;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TimeoutTask extends TimerTask {

	private final Handler timeoutHandler;

	private volatile Timer timer;

	public TimeoutTask(Handler timeoutHandler) {
		this.timeoutHandler = timeoutHandler;
	}

	@Override
	public void run() {
		TMGLog.d("TimeoutTask::Timeout");
		timeoutHandler.sendMessage(new Message());
		stopTimerThread();
	}

	@Override
	public boolean cancel() {
		boolean result = super.cancel();
		stopTimerThread();
		return result;
	}

	private void stopTimerThread() {
		Timer t = timer;
		if (t != null) {
			t.cancel();
		}
	}

	/**
	 * Starts the timer and calls the handler after milliseconds specified.
	 */
	public void startTimer(final long milliseconds) {
		// A TimerTask can be scheduled only once, so calling startTimer a second time on the same
		// task throws IllegalStateException.
		timer = new Timer();
		timer.schedule(this, milliseconds);
	}
	
}
