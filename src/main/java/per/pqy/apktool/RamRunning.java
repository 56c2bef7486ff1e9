/*
 * A TextView that polls RamLive on a Handler and shows memory in use followed by "mb / ". It shows
 * a blank placeholder first, refreshes after two seconds, then refreshes every second until it
 * leaves its window.
 */
package per.pqy.apktool;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Merupakan kelas untuk menampilkan jumlah RAM yang terpakai
 *
 */
public class RamRunning extends TextView {

	private Runnable	updater 		= new RunningUpdater();
	private Handler 	handler 		= new Handler();
	private int 		updateTime 	= RamLive.updateInterval;

    private Context 	ramContext;

	public RamRunning(Context context, AttributeSet attrs) {
		super(context);
		final int colorRamRunning = Color.parseColor("#ddbb75");
		ramContext = context;
		setText(RamLive.runningLoading);
		setTextColor(colorRamRunning);
		setTextSize(16);
		handler.removeCallbacks(updater);
		// Removing first makes sure only one updater is queued before the first delayed run.
		handler.postDelayed(updater, RamLive.firstDelay);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The view leaves its window when the main screen ends; polling ends with it.
		handler.removeCallbacks(updater);
		super.onDetachedFromWindow();
	}

	class RunningUpdater implements Runnable {

		@Override
		public void run() {
			final int colorRamRunning = Color.parseColor("#ddbb75");
			setText(Math.round(RamLive.ramAktif(ramContext)) + RamLive.runningUnit);
			setTextColor(colorRamRunning);
			setTextSize(16);
			// Each run queues the next one, so polling continues until onDetachedFromWindow
			// removes it.
			handler.postDelayed(updater, updateTime);
		}
	
	}

}
