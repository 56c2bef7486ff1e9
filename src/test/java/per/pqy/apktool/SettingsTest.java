/*
 * Robolectric tests of the settings screen. The click helper builds PreferencesFragmentActivity
 * and clicks a preference row by its list position. Each test then checks an effect outside that
 * screen. The theme choice is stored as an int and applied when screens are recreated. The root
 * option makes commands run through su, which the test observes as child processes of the test
 * JVM. Cleaning deletes framework files from HOME but keeps the key. Restart ends a process whose
 * command line carries the package name.
 */
package per.pqy.apktool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import per.pqy.apktool.pictures.TabImage;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The application's default preference store, the same one the screens write to, so tests read
     * stored values directly.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Opens the settings screen and clicks the row of the preference at that position. */
    private PreferencesFragmentActivity click(int position) {
        PreferencesFragmentActivity settings = Robolectric.buildActivity(PreferencesFragmentActivity.class).setup().get();
        Screen.idle();
        // This is the platform PreferenceFragment, not the support one, so it is found through
        // getFragmentManager.
        ListView list = ((android.preference.PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.container)).getListView();
        list.performItemClick(null, position, position);
        Screen.idle();
        return settings;
    }

    @Test
    public void pickedThemeIsStoredAsIntAndStylesEveryScreen() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = main.get();
        assertEquals(R.style.AppTheme, before.getThemeResId());
        // Clicks menu item 1 of MainActivity, then checks that this started the settings activity.
        shadowOf(before).clickMenuItem(1);
        assertEquals(PreferencesFragmentActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        click(0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        Screen.idle();
        assertEquals(3, prefs.getInt("theme", -1));
        // Pausing and resuming after the theme change must produce a new activity instance, which
        // assertNotSame checks.
        main.pause().resume();
        Screen.idle();
        assertNotSame("recreated", before, main.get());
        // Each screen type is compared against its own fixed style resource id.
        assertEquals(0x7f09015e, main.get().getThemeResId());
        assertEquals(0x7f090194, Robolectric.buildActivity(PreferencesFragmentActivity.class).setup().get().getThemeResId());
        assertEquals(0x7f0901bf, Robolectric.buildActivity(TabImage.class).setup().get().getThemeResId());
    }

    @Test
    public void rootRunsTheAppsCommandsThroughSu() throws Exception {
        click(1);
        assertTrue(prefs.getBoolean("root", false));
        // The built app package is copied into the fake storage so it appears as the row "a.apk".
        Files.copy(Paths.get("target/app.apk"), tmp.getRoot().toPath().resolve("a.apk"));
        MainActivity activity = Screen.start(tmp.getRoot(), true);
        // Clicking a file opens its menu, and item 11 starts a command that shows a progress
        // dialog while it runs.
        Screen.click(activity, "a.apk").getListView().performItemClick(null, 11, 11);
        Dialog progress = Screen.latest();
        Set<String> shells = new HashSet<String>();
        while (progress.isShowing()) {
            // Samples the commands of child processes while the dialog shows, recording "" when a
            // command is not available.
            ProcessHandle.current().children().forEach(p -> shells.add(p.info().command().orElse("")));
            Thread.sleep(5);
            Screen.idle();
        }
        // Passes only if some child process ran a command whose path ends in "/su"; the failure
        // message lists every command seen.
        assertTrue(shells.toString(), shells.stream().anyMatch(c -> c.endsWith("/su")));
    }

    @Test
    public void cleanRemovesFrameworksAndKeepsTheKey() throws Exception {
        File framework = new File(SimpleListFragment.HOME, "99.apk");
        framework.createNewFile();
        PreferencesFragmentActivity settings = click(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits at most 500 × 20 ms, about 10 s, for the first toast to appear.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            Screen.idle();
        }
        assertEquals(settings.getString(R.string.frames_removed), ShadowToast.getTextOfLatestToast());
        assertFalse(framework.exists());
        // The key file in HOME must survive the cleanup.
        assertTrue(new File(SimpleListFragment.HOME, "testkey.pk8").exists());
    }

    @Test
    public void restartEndsTheAppsProcesses() throws Exception {
        // With sh -c, the argument after the script becomes $0, so this looping shell's command
        // line includes the package name.
        Process app = new ProcessBuilder("sh", "-c", "while :; do sleep 1; done", "per.pqy.apktool").start();
        click(3);
        // waitFor returns true only if the shell exited within 10 s of the restart row being
        // clicked.
        assertTrue(app.waitFor(10, TimeUnit.SECONDS));
    }
}
