package per.pqy.apktool;

import java.io.File;
import java.util.Comparator;

/**
 * Raw type, so any element that is not a File throws ClassCastException.
 */
public class FileComparator implements Comparator {
	// Directories come first, then entries are ordered by name ignoring case
	@Override
	public final int compare(Object obj1, Object obj2) {
		if (((File) obj1).isDirectory()) {
			if (!((File) obj2).isDirectory()) {
				return -1;
			}
		} else {
			if (((File) obj2).isDirectory()) {
				return 1;
			}
		}
		// Names differing only in case compare as equal, returning 0.
		return Integer.signum(((File) obj1).getName().compareToIgnoreCase(((File) obj2).getName()));
	}
}
