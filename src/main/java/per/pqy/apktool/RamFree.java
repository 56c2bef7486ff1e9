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
	 * First update runs after garzaWorking (2000 ms), then again every garzaUpdateRAM (1000 ms).
	 */
	private Runnable	DYCO 			= new FreeUpdater();
	private Handler 	Update 			= new Handler();
	private int 		UpdateTime 		= RamLive.garzaUpdateRAM;

	private Context		dycoContext;

	public RamFree(Context context, AttributeSet attrs) {
		super(context);
		final int colorRamFree = Color.parseColor("#d56643");
		dycoContext = context;
		setText(RamLive.dycoLoading);
		setTextColor(colorRamFree);
		setTextSize(16);
		// Removing before posting keeps at most one pending update.
		Update.removeCallbacks(DYCO);
		Update.postDelayed(DYCO, RamLive.garzaWorking);

	}

	@Override
	protected void onDetachedFromWindow() {
		// The view leaves its window when the main screen ends; polling ends with it.
		Update.removeCallbacks(DYCO);
		super.onDetachedFromWindow();
	}

	class FreeUpdater implements Runnable {

		@Override
		public void run() {
			final int colorRamFree = Color.parseColor("#D56643");
			// Shows free memory in MiB, for example "512mb".
			setText(Math.round(RamLive.ramFree(dycoContext)) + RamLive.garza_Ram);
			setTextColor(colorRamFree);
			setTextSize(16);
			Update.postDelayed(DYCO, UpdateTime);
		}

	}

}
