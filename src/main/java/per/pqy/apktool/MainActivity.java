/*
 * Hosts the file list in its container and adds a settings item and a device-information item to
 * the options menu. On every resume it applies the stored theme again and recreates the screen
 * only when that call changes apktoolSetTheme. It also opens the microSD root in the list, or
 * warns when there is none.
 */
package per.pqy.apktool;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;

/**
 * The main screen: the header with the profile picture and the RAM read-out over the file list.
 */
public class MainActivity extends AppCompatActivity {
    private static final int MENU_SETTINGS = 1;
    private static final int MENU_DEVICE = 2;

    /**
     * The theme index in use. onResume compares it before and after the theme call to see a
     * change, and tests read it directly.
     */
    public int apktoolSetTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the views
        // inflated below take it.
        ApktoolUtil.setApktoolTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On a restart after a recreate, the fragment manager restores the existing list fragment
        // itself, so a new one is added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new SimpleListFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A theme picked in the settings since this screen was made takes effect here.
        int shown = apktoolSetTheme;
        ApktoolUtil.setApktoolTheme(this);
        if (shown != apktoolSetTheme) {
            recreate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.settings);
        menu.add(Menu.NONE, MENU_DEVICE, Menu.NONE, R.string.device_info);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SETTINGS) {
            startActivity(new Intent(this, PreferencesFragmentActivity.class));
        } else if (item.getItemId() == MENU_DEVICE) {
            // The model, the Android release and the primary ABI, one per line; the device test
            // checks the first two lines.
            String device = Build.MODEL + "\nAndroid " + Build.VERSION.RELEASE + "\n" + Build.CPU_ABI;
            AlertDialogFragment.newInstance("DEVICE", device).show(getSupportFragmentManager(), "DEVICE");
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Opens the microSD card's root, the first path of SECONDARY_STORAGE, in the file list.
     */
    public void onMicrosdPathClick() {
        String storage = System.getenv("SECONDARY_STORAGE");
        // SECONDARY_STORAGE may hold several colon-separated paths and only the first is used,
        // e.g. "/a:/b" gives /a.
        File microsd = storage == null ? null : new File(storage.split(":")[0]);
        // An unset variable or a path that is not a folder shows the warning. The cast holds
        // because onCreate puts a SimpleListFragment in the container.
        if (microsd != null && microsd.isDirectory()) {
            ((SimpleListFragment) getSupportFragmentManager().findFragmentById(R.id.container)).openDir(microsd);
        } else {
            AlertDialogFragment.newInstance("WARNING", "microsd").show(getSupportFragmentManager(), "WARNING");
        }
    }
}
