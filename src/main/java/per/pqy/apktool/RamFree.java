package per.pqy.apktool;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Merupakan kelas untuk menampilkan jumlah RAM bebas device
 *
 */
public class RamFree extends TextView {

	/**
	 * First update runs after firstDelay (2000 ms), then again every updateInterval (1000 ms).
	 */
	private Runnable	updater 			= new FreeUpdater();
	private Handler 	handler 			= new Handler();
	private int 		updateTime 		= RamLive.updateInterval;

	private Context		ramContext;

	public RamFree(Context context, AttributeSet attrs) {
		super(context);
		final int colorRamFree = Color.parseColor("#d56643");
		ramContext = context;
		setText(RamLive.freeLoading);
		setTextColor(colorRamFree);
		setTextSize(16);
		// Removing before posting keeps at most one pending update.
		handler.removeCallbacks(updater);
		handler.postDelayed(updater, RamLive.firstDelay);

	}

	@Override
	protected void onDetachedFromWindow() {
		// The view leaves its window when the main screen ends; polling ends with it.
		handler.removeCallbacks(updater);
		super.onDetachedFromWindow();
	}

	class FreeUpdater implements Runnable {

		@Override
		public void run() {
			final int colorRamFree = Color.parseColor("#D56643");
			// Shows free memory in MiB, for example "512mb".
			setText(Math.round(RamLive.ramFree(ramContext)) + RamLive.freeUnit);
			setTextColor(colorRamFree);
			setTextSize(16);
			handler.postDelayed(updater, updateTime);
		}

	}

}
