/*
 * Tests the main screen under Robolectric on a small temporary folder: a subfolder with one file,
 * an empty a.txt and a 1536-byte B.txt. They cover the list order and sizes, folder navigation,
 * the theme chosen from its stored index, the RAM text after its delay, the device item, the
 * permission request and reload, and the microSD warning.
 */
package per.pqy.apktool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity start(boolean granted) throws Exception {
        new File(tmp.getRoot(), "Zdir").mkdir();
        new File(tmp.getRoot(), "Zdir/in.txt").createNewFile();
        new File(tmp.getRoot(), "a.txt").createNewFile();
        try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "B.txt"))) {
            // 1536 bytes, which is 1536 / 1024 = 1.50K in the row's info.
            out.write(new byte[1536]);
        }
        return Screen.start(tmp.getRoot(), granted);
    }

    @Test
    public void listsFoldersFirstThenNamesWithSizesAndOpensFolders() throws Exception {
        MainActivity activity = start(true);
        // Expected order: the folder first, then names ignoring case, so a.txt comes before B.txt.
        assertEquals(Arrays.asList("..", "Zdir", "a.txt", "B.txt"), Screen.names(activity));
        assertTrue(Screen.row(activity, 3, "info").startsWith("1.50K  "));
        // Row 1 is Zdir. Row 0 afterwards is "..", which leads back to the four rows.
        Screen.list(activity).performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("..", "in.txt"), Screen.names(activity));
        Screen.list(activity).performItemClick(null, 0, 0);
        assertEquals(4, Screen.names(activity).size());
    }

    @Test
    public void storedThemeIndexPicksTheStyleAndAWrongOneFallsBackToZero() throws Exception {
        // A valid stored index selects its own style, compared here as a raw resource id.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("theme", 4).commit();
        assertEquals(0x7f09018f, start(true).getThemeResId());
        // An index out of range falls back to AppTheme and sets the index to 0.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("theme", 9).commit();
        MainActivity activity = Screen.start(tmp.getRoot(), true);
        assertEquals(R.style.AppTheme, activity.getThemeResId());
        assertEquals(0, activity.apktoolSetTheme);
    }

    @Test
    public void ramViewsShowNumbersAfterTheirDelay() throws Exception {
        ViewGroup header = (ViewGroup) start(true).findViewById(R.id.apktool_profile).getParent();
        TextView free = (TextView) header.getChildAt(2);
        assertEquals("Ram free...", free.getText().toString());
        // Before the 2 seconds pass, the free view still shows its placeholder. After them both
        // read whole megabytes, e.g. "512mb / " and "256mb".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(((TextView) header.getChildAt(1)).getText().toString().matches("\\d+mb / "));
        assertTrue(free.getText().toString().matches("\\d+mb"));
    }

    @Test
    public void deviceItemShowsModelAndVersion() throws Exception {
        MainActivity activity = start(true);
        // 2 is MENU_DEVICE in MainActivity.
        shadowOf(activity).clickMenuItem(2);
        Screen.idle();
        assertEquals(activity.getString(R.string.device_info), Screen.title(Screen.latest()));
        assertTrue(Screen.message(Screen.latest()).contains(Build.MODEL + "\nAndroid " + Build.VERSION.RELEASE));
    }

    @Test
    public void missingPermissionIsRequestedAndTheResultReloads() throws Exception {
        MainActivity activity = start(false);
        AlertDialog dialog = Screen.latest();
        assertEquals(activity.getString(R.string.no_permission), Screen.title(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
        new File(tmp.getRoot(), "new.txt").createNewFile();
        // Called directly, as the system would after a grant. new.txt was made after the start, so
        // it shows only if this call reloads the list.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(Screen.names(activity).contains("new.txt"));
    }

    @Test
    public void microsdItemWarnsWhenSecondaryStorageIsUnset() throws Exception {
        MainActivity activity = start(true);
        // Item 2 of a file's menu reaches onMicrosdPathClick here. With no SECONDARY_STORAGE set,
        // it shows the warning.
        AlertDialog dialog = Screen.choose(activity, "a.txt", 2);
        assertEquals(activity.getString(R.string.warning_message), Screen.message(dialog));
    }
}
