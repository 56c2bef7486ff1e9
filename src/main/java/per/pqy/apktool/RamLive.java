package per.pqy.apktool;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Merupakan kelas untuk mengetahui jumlah RAM yang terpakai dan yang bebas
 *
 */
public class RamLive {

	public static int A = 1024;
	/**
	 * Bytes per MiB (1024 * 1024).
	 */
	public static long B = 1048576;
	public static int garzaUpdateRAM = 1000;
	public static String garzaLoading = " ";
	public static String dycoLoading = "Ram free...";
	public static int garzaWorking = 2000;
	public static String garza_Ram = "mb";
	public static String dyco_Ram = "mb / ";	


	public static int ramFree(Context dycoFVO82) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) dycoFVO82.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// For example, 536870912 available bytes / 1048576 = 512.
		return (int) (mi.availMem / B);
	}
	
	public static int ramAktif(Context context) {
		// Total minus available memory, both in MiB.
		return (ramRunning() - ramFree(context));
	}
	
	private static int ramRunning() {
		int garzaRunning = 0;
		try {
			FileReader dycoFVO82 = new FileReader("/proc/meminfo");
			BufferedReader dycoReader = new BufferedReader(dycoFVO82, 8192);
			// The first line has the form "MemTotal:  2048000 kB". Dropping 9 characters removes
			// "MemTotal:", the next step strips "kB", then spaces are removed, and 2048000 / 1024
			// = 2000. An IOException leaves the result at 0.
			String garzaKSO = dycoReader.readLine().substring(9);
			garzaKSO = garzaKSO.substring(0, garzaKSO.length() - 2);
			garzaKSO = garzaKSO.replaceAll("\\s", "");
			garzaRunning = Integer.parseInt(garzaKSO) / A;
			dycoReader.close();
		}
		catch (IOException e) {
		}
		return garzaRunning;
	}

}
