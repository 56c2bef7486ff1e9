/*
 * Applies a style to the main activity from a stored index: the "theme" preference selects one of
 * seven styles, and out-of-range values fall back to 0, so a stored 9 gives index 0.
 */
package per.pqy.apktool;

public final class ApktoolUtil {
	private static int[] APKTOOL = new int[] { R.style.AppTheme, 2131296604, 2131296605, 2131296606, 2131296655, 2131296656, 2131296663 };

	private static int apktoolChangeTheme() {
		int themeId = ApktoolBaseTheme.getPreferences().getInt("theme", 0);
		if ((themeId < 0) || (themeId >= APKTOOL.length)) {
			themeId = 0;
		}
		return themeId;
	}
	
    public static void setApktoolTheme(MainActivity mainActivity) {
    	mainActivity.apktoolSetTheme = apktoolChangeTheme();
    	mainActivity.setTheme(APKTOOL[mainActivity.apktoolSetTheme]);

    }
}
