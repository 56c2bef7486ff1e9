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
	public static String fileSize(File fileD) {
		String size = "";
		DecimalFormat df = new DecimalFormat("#0.00");
		// These hold the byte size of one G, M and K unit in turn. For example, 1536 bytes gives
		// "1.50K", and anything under 1024 gives plain bytes such as "512B".
		double sizeSD = 1024*1024*1024;
		double sizeGB = 1024*1024;
		double sizeMB = 1024;
		long garzaSize;
			garzaSize = fileD.length();
		if(garzaSize>=sizeSD)size=df.format(garzaSize/sizeSD)+"G";
		else if(garzaSize>=sizeGB)size=df.format(garzaSize/sizeGB)+"M";
		else if(garzaSize>=sizeMB)size=df.format(garzaSize/sizeMB)+"K";
		else size=Long.toString(garzaSize)+"B";
		return size;
	}

	/**
	 * Merupakan kelas untuk mengetahui tanggal data file
	 *
	 */
	public static String fileDate(File f) {
		String d = "";
		// Formatted in the default time zone, with two spaces between date and time.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy  HH:mm:ss");
		Date date = new Date((new File(f.getAbsolutePath())).lastModified());
		d = sdf.format(date);
		return d;
	}
}
