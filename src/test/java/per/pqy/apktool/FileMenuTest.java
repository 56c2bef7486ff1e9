/*
 * Drives the file menus end to end under Robolectric with the real command-line tools. setUp
 * builds sample inputs in a temporary folder with smali, cp and zip. Each case then clicks an item
 * of a file's menu by index and checks the file or archive entry that command should leave. More
 * tests cover rename, delete after its confirmation, and the warnings that stop a command whose
 * target is missing. The indexes follow the order of the menus' items.
 */
package per.pqy.apktool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileMenuTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File dir;
    private MainActivity activity;

    /** Inputs: x.dex from one smali class; a.apk is the build's app.apk with it; the rest copies. */
    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot();
        // A minimal smali class, enough for smali to assemble a dex.
        Files.write(new File(dir, "Hello.smali").toPath(), (".class public LHello;\n.super Ljava/lang/Object;\n"
                + ".method public static main([Ljava/lang/String;)V\n.registers 1\nreturn-void\n.end method\n").getBytes());
        String app = new File("target/app.apk").getAbsolutePath();
        // sh -e stops at the first failing step, so a missing tool fails the exit-code assertion.
        // x.dex is copied as the odex and oat inputs. j.jar holds a dex and x.jar does not, so the
        // two get different jar menus.
        Process p = new ProcessBuilder("sh", "-ec", "smali a -o x.dex Hello.smali; cp x.dex classes.dex;"
                + " for f in y.odex w.odex v.odex z.oat; do cp x.dex $f; done; cp " + app + " a.apk; cp " + app + " x.apk;"
                + " zip -q a.apk classes.dex; zip -q j.jar classes.dex; zip -q x.jar Hello.smali; rm classes.dex")
                .directory(dir).inheritIO().start();
        assertEquals(0, p.waitFor());
        // Same start as in MainScreenTest, with the permission granted.
        activity = Screen.start(dir, true);
    }

    private String run(String name, int item) throws Exception {
        // Clicks the menu item at index item on the named row and returns what Screen.finish gives
        // for the latest dialog; the install case checks this text.
        Screen.click(activity, name).getListView().performItemClick(null, item, item);
        return Screen.finish(Screen.latest());
    }

    private boolean holds(String zip, String entry) throws Exception {
        try (ZipFile file = new ZipFile(new File(dir, zip))) {
            return file.getEntry(entry) != null;
        }
    }

    @Test
    public void everyMenuCommandLeavesItsResult() throws Exception {
        // Each row holds the file to click, the menu index and the path that must appear. Later
        // rows use earlier results, e.g. a.apk item 0 makes a_src, which the a_src row compiles,
        // and y.odex item 0 makes y_odex before the y_odex row.
        Object[][] table = {
                { "a.apk", 0, "a_src/apktool.yml" }, { "a.apk", 1, "a_src/resources.arsc" },
                { "a.apk", 2, "a_src/classes.dex" }, { "a_src", 0, "a_src/dist/a.apk" },
                { "a.apk", 3, "a.odex" }, { "a.apk", 4, "a_signed.apk" }, { "a.apk", 5, "a_aligned.apk" },
                { "a.apk", 11, SimpleListFragment.HOME + "/127.apk" }, { "a_signed.apk", 7, "META-INF/MANIFEST.MF" },
                { "x.dex", 0, "x_dex/Hello.smali" }, { "x_dex", 0, "x_dex/dist/x.dex" },
                { "x.dex", 1, "x-dex2jar.jar" }, { "y.odex", 0, "y_odex/Hello.smali" },
                { "y_odex", 0, "y_odex/dist/y.odex" }, { "w.odex", 1, "w_odex/Hello.smali" },
                { "y.odex", 2, "y.dex" }, { "v.odex", 3, "v.dex" }, { "j.jar", 0, "j_dec/apktool.yml" },
                { "j_dec", 0, "j_dec/dist/j.jar" }, { "j.jar", 1, "j_signed.jar" }, { "j.jar", 2, "j.dex" },
                { "z.oat", 0, "z_oat/Hello.smali" } };
        // A copy left from an earlier run would fail the "before" check.
        new File(SimpleListFragment.HOME, "127.apk").delete();
        for (Object[] row : table) {
            // Absolute paths under HOME are checked as they are; the others are relative to the
            // temporary folder.
            File made = new File((String) row[2]).isAbsolute() ? new File((String) row[2]) : new File(dir, (String) row[2]);
            assertFalse(row[2] + " before", made.exists());
            run((String) row[0], (Integer) row[1]);
            assertTrue(row[0] + " item " + row[1] + " makes " + row[2], made.exists());
        }
        // Item 6 on the signed apk runs pm install, which prints Success.
        assertTrue(run("a_signed.apk", 6).contains("Success"));
        run("x.dex", 2);
        assertTrue(holds("x.apk", "classes.dex"));
        run("x.dex", 3);
        assertTrue(holds("x.jar", "classes.dex"));
        run("a.apk", 8);
        assertTrue(holds("a.apk", "META-INF/MANIFEST.MF"));
        run("a.apk", 9);
        assertFalse(holds("a.apk", "classes.dex"));
        run("a_signed.apk", 10);
        assertFalse(holds("a_signed.apk", "META-INF/MANIFEST.MF"));

        // sign_odex puts the header bytes 52..72 of the original odex back into the rebuilt one.
        try (RandomAccessFile odex = new RandomAccessFile(new File(dir, "y_odex/dist/y.odex"), "rw")) {
            odex.seek(52);
            odex.write(new byte[20]);
        }
        // Opens y_odex/dist, so the next row named y.odex is the rebuilt copy there, not the
        // original.
        Screen.list(activity).performItemClick(null, Screen.names(activity).indexOf("y_odex"), 0);
        Screen.list(activity).performItemClick(null, Screen.names(activity).indexOf("dist"), 0);
        run("y.odex", 4);
        assertArrayEquals(Arrays.copyOfRange(Files.readAllBytes(new File(dir, "y.odex").toPath()), 52, 72),
                Arrays.copyOfRange(Files.readAllBytes(new File(dir, "y_odex/dist/y.odex").toPath()), 52, 72));
    }

    /**
     * Picks menu entry item for the named row, types the new name, confirms, and returns the
     * dialog shown next.
     */
    private AlertDialog rename(String name, int item, String to) {
        AlertDialog dialog = Screen.choose(activity, name, item);
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(to);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
        return Screen.latest();
    }

    @Test
    public void renameWarnsOnAnExistingOrEmptyNameAndRenamesOtherwise() {
        // y.odex already sits beside x.dex; an empty name resolves to the folder itself, which
        // exists too.
        assertEquals(activity.getString(R.string.dir_exists), Screen.message(rename("x.dex", 4, "y.odex")));
        assertEquals(activity.getString(R.string.dir_exists), Screen.message(rename("x.dex", 4, "")));
        assertTrue(new File(dir, "x.dex").exists());
        rename("x.dex", 4, "renamed.dex");
        assertTrue(new File(dir, "renamed.dex").exists());
        assertTrue(Screen.names(activity).contains("renamed.dex"));
    }

    @Test
    public void deleteRunsAfterItsConfirmation() throws Exception {
        AlertDialog confirm = Screen.choose(activity, "Hello.smali", 1);
        assertTrue(new File(dir, "Hello.smali").exists());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
        Screen.finish(Screen.latest());
        assertFalse(new File(dir, "Hello.smali").exists());
        assertFalse(Screen.names(activity).contains("Hello.smali"));
    }

    @Test
    public void missingTargetsWarnAndRunNothing() throws Exception {
        // Without x.apk and x.jar the add-to commands have no target, and a.apk's folder has no
        // META-INF yet.
        new File(dir, "x.apk").delete();
        new File(dir, "x.jar").delete();
        String[][] cases = { { "x.dex", "2", "apk_not_exists" }, { "x.dex", "3", "jar_not_exists" },
                { "a.apk", "8", "dir_not_exists" } };
        for (String[] c : cases) {
            AlertDialog menu = Screen.click(activity, c[0]);
            menu.getListView().performItemClick(null, Integer.parseInt(c[1]), 0);
            // The latest dialog is still the menu, so run never opened its progress dialog.
            assertSame("no progress dialog: nothing runs", menu, Screen.latest());
            Screen.idle();
            assertEquals(activity.getString(activity.getResources().getIdentifier(c[2], "string", activity.getPackageName())),
                    Screen.message(Screen.latest()));
        }
    }
}
