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

	private Runnable	GARZA 		= new RunningUpdater();
	private Handler 	Update 		= new Handler();
	private int 		UpdateTime 	= RamLive.garzaUpdateRAM;

    private Context 	garzaContext;

	public RamRunning(Context context, AttributeSet attrs) {
		super(context);
		final int colorRamRunning = Color.parseColor("#ddbb75");
		garzaContext = context;
		setText(RamLive.garzaLoading);
		setTextColor(colorRamRunning);
		setTextSize(16);
		Update.removeCallbacks(GARZA);
		// Starts blank, updates after 2000 ms, then every 1000 ms.
		Update.postDelayed(GARZA, RamLive.garzaWorking);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The view leaves its window when the main screen ends; polling ends with it.
		Update.removeCallbacks(GARZA);
		super.onDetachedFromWindow();
	}

	class RunningUpdater implements Runnable {

		@Override
		public void run() {
			final int colorRamRunning = Color.parseColor("#ddbb75");
			// For example, 2000 total minus 512 free gives "1488mb / ".
			setText(Math.round(RamLive.ramAktif(garzaContext)) + RamLive.dyco_Ram);
			setTextColor(colorRamRunning);
			setTextSize(16);
			Update.postDelayed(GARZA, UpdateTime);
		}
	
	}

}
