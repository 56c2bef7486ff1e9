/*
 * Applies a style to a TabImage screen using the same "theme" preference index as the main
 * activity, picking the matching entry of its own seven-entry table; out-of-range values fall back
 * to 0.
 */
package per.pqy.apktool;

import per.pqy.apktool.pictures.TabImage;

public final class ApktoolUtilImage {
	private static int[] APKTOOL = new int[] { 2131296700, 2131296701, 2131296702, 2131296703, 2131296704, 2131296705, 2131296706 };

	private static int apktoolChangeTheme() {
		int themeId = ApktoolBaseTheme.getPreferences().getInt("theme", 0);
		if ((themeId < 0) || (themeId >= APKTOOL.length)) {
			themeId = 0;
		}
		return themeId;
	}

	public static void setApktoolxTheme(TabImage tabImage) {
		tabImage.apktoolxSetTheme = apktoolChangeTheme();
		tabImage.setTheme(APKTOOL[tabImage.apktoolxSetTheme]);

	}
}
