/*
 * Formats a file's length with a binary unit and its modification time as text for display.
 */
package per.pqy.apktool;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SizeDataFile {

	/**
	 * Merupakan kelas untuk mengetahui jumlah size data file
	 *
	 */
	public static String fileSize(File file) {
		String size = "";
		DecimalFormat df = new DecimalFormat("#0.00");
		double sizeGB = 1024*1024*1024;
		double sizeMB = 1024*1024;
		double sizeKB = 1024;
		long bytes = file.length();
		// The largest unit the length reaches is used: for example 1536 bytes gives "1.50K", and
		// 500 bytes gives "500B" without decimals.
		if(bytes>=sizeGB)size=df.format(bytes/sizeGB)+"G";
		else if(bytes>=sizeMB)size=df.format(bytes/sizeMB)+"M";
		else if(bytes>=sizeKB)size=df.format(bytes/sizeKB)+"K";
		else size=Long.toString(bytes)+"B";
		return size;
	}

	/**
	 * Merupakan kelas untuk mengetahui tanggal data file
	 *
	 */
	public static String fileDate(File f) {
		// There are two spaces between the date and the time, for example "05-03-2021  14:07:09".
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss");
		return sdf.format(new Date(f.lastModified()));
	}
}
