/*
 * Drives the app under Robolectric the way a user would, by preparing fake external storage,
 * building MainActivity, reading its list rows and clicking rows and dialog items. start must run
 * first, because it points the app's external storage at a test folder and builds the activity.
 * Every helper that triggers work then calls idle, which runs the tasks queued on the main looper.
 * Results are read back through ShadowDialog's latest dialog, so click, choose and finish each
 * return whatever dialog appeared most recently.
 */
package per.pqy.apktool;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Drives the app as a person does: starts the main screen, picks rows, clicks dialog items. */
final class Screen {
    static MainActivity start(File storage, boolean granted) {
        // The storage folder and the permission are set before the activity is built, so
        // MainActivity sees both during setup.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs tasks the activity posted while being built, such as filling the list, so callers
        // see the rows at once.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    @SuppressWarnings("unchecked")
    static String row(MainActivity activity, int position, String column) {
        // Each adapter item is a map from column name to text, and the column chooses which value
        // comes back.
        return ((Map<String, String>) list(activity).getAdapter().getItem(position)).get(column);
    }

    static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
            names.add(row(activity, i, "name"));
        }
        return names;
    }

    /** Clicks the named row, a long click for a folder, and returns the dialog shown then. */
    static AlertDialog click(MainActivity activity, String name) {
        ListView list = list(activity);
        // If the name is not listed, indexOf gives -1, and that -1 is passed on as the clicked
        // position.
        int position = names(activity).indexOf(name);
        SimpleListFragment fragment = (SimpleListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Folders get a long click, passed straight to the listener with a null view and an id
        // equal to the position, while files get an ordinary item click.
        if (new File(fragment.currentDir, name).isDirectory()) {
            list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        } else {
            list.performItemClick(null, position, position);
        }
        idle();
        return latest();
    }

    /** Picks the named row's menu item and returns the dialog shown then. */
    static AlertDialog choose(MainActivity activity, String name, int item) {
        // The item index counts rows in the list of the dialog that click opened.
        click(activity, name).getListView().performItemClick(null, item, item);
        idle();
        return latest();
    }

    static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    /** Waits for the runner behind its progress dialog; returns the INFO text, or "" for none. */
    static String finish(Dialog progress) throws InterruptedException {
        // Polls every 20 ms, at most 6000 times (about 120 s), and idles the looper each time so
        // results posted to the main thread can close the dialog.
        for (int i = 0; i < 6000 && progress.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        // If no dialog appeared after the progress dialog, the latest is still the progress dialog
        // itself, so the result is "".
        return latest() == progress ? "" : message(latest());
    }
}
