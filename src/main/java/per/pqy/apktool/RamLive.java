/*
 * Reads memory figures for the RAM views: free memory from ActivityManager and total memory from
 * the first line of /proc/meminfo, both in MiB. The used amount is total minus free, and the
 * shared constants set those views' timing, units and placeholder text.
 */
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

	public static int KIB_PER_MIB = 1024;
	public static long BYTES_PER_MIB = 1048576;
	public static int updateInterval = 1000;
	public static String runningLoading = " ";
	public static String freeLoading = "Ram free...";
	public static int firstDelay = 2000;
	public static String freeUnit = "mb";
	public static String runningUnit = "mb / ";	


	public static int ramFree(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// availMem is in bytes; for example 2147483648 / 1048576 gives 2048.
		return (int) (mi.availMem / BYTES_PER_MIB);
	}
	
	public static int ramAktif(Context context) {
		// If ramTotal failed and returned 0, this result is negative.
		return (ramTotal() - ramFree(context));
	}
	
	private static int ramTotal() {
		int total = 0;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			// The first line reads like "MemTotal:   3876544 kB"; substring(9) drops the
			// 9-character label and the next line drops the trailing "kB".
			String line = reader.readLine().substring(9);
			line = line.substring(0, line.length() - 2);
			line = line.replaceAll("\\s", "");
			// After the spaces are removed, 3876544 KiB / 1024 gives 3785 by integer division.
			total = Integer.parseInt(line) / KIB_PER_MIB;
			reader.close();
		}
		catch (IOException e) {
		}
		// On an IOException the result stays 0.
		return total;
	}

}
