/*
 * Applies a style to the settings activity from the shared "theme" index, choosing the matching
 * entry of a seven-entry table and falling back to index 0 when the stored value is out of range.
 */
package per.pqy.apktool;

public final class ApktoolUtilSettings {
	private static int[] APKTOOLX = new int[] { 2131296657, 2131296658, 2131296659, 2131296660, 2131296661, 2131296662, 2131296664 };

	private static int apktoolxChangeTheme() {
		int themeId = ApktoolBaseTheme.getPreferences().getInt("theme", 0);
		if ((themeId < 0) || (themeId >= APKTOOLX.length)) {
			themeId = 0;
		}
		return themeId;
	}

	public static void setApktoolxTheme(PreferencesFragmentActivity settingsActivity) {
		settingsActivity.apktoolxSetTheme = apktoolxChangeTheme();
		settingsActivity.setTheme(APKTOOLX[settingsActivity.apktoolxSetTheme]);
	}
}
