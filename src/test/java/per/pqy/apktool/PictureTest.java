/*
 * Tests the profile picture path under Robolectric. Clicking the profile view starts TabImage.
 * Each of its two pick buttons starts an open-document request, and the uri that comes back is
 * shown in its image view and stored under apktoolPictL or apktoolPictR in ApktoolPrefsFile. The
 * main screen's profile later draws it. A persistable read grant on the result is kept for the
 * next start, and the done checkbox finishes the screen.
 */
package per.pqy.apktool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import per.pqy.apktool.pictures.TabImage;

/** Pictures are decoded for real, as the app does: native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void profileClickStartsThePictureScreen() {
        Screen.start(tmp.getRoot(), true).findViewById(R.id.apktool_profile).performClick();
        // The click only starts an activity; the next started intent tells which one.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TabImage.class.getName(), started.getComponent().getClassName());
    }

    /** Clicks a pick button and answers its image request with the file; returns the shown picture. */
    private Drawable pick(TabImage tab, int button, int image, Uri picture) {
        // Kept to prove the result replaced the drawable.
        Drawable before = ((ImageView) tab.findViewById(image)).getDrawable();
        tab.findViewById(button).performClick();
        IntentForResult request = shadowOf(tab).getNextStartedActivityForResult();
        // The request wraps the open-document intent in EXTRA_INTENT, as a chooser intent does.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Answers the request as if that file had been picked.
        shadowOf(tab).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
        Drawable after = ((ImageView) tab.findViewById(image)).getDrawable();
        assertNotSame(before, after);
        return after;
    }

    @Test
    public void pickedPicturesAreStoredShownAndReachTheProfile() throws Exception {
        File png = tmp.newFile("p.png");
        // A real PNG from the app's resources, so native decoding succeeds.
        Files.copy(Paths.get("src/main/res/drawable/empty.png"), png.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Uri picture = Uri.fromFile(png);
        ImageView profile = (ImageView) Screen.start(tmp.getRoot(), true).findViewById(R.id.apktool_profile);
        // No picture is stored yet, so the profile starts empty.
        assertNull(profile.getDrawable());
        TabImage tab = Robolectric.buildActivity(TabImage.class).setup().get();
        assertNotNull(pick(tab, R.id.imagepickButtonLeft, R.id.commonLebImage, picture));
        assertNotNull(pick(tab, R.id.imagepickButtonRight, R.id.commonRebImage, picture));
        assertEquals(picture.toString(), tab.getSharedPreferences("ApktoolPrefsFile", 0).getString("apktoolPictL", null));
        assertEquals(picture.toString(), tab.getSharedPreferences("ApktoolPrefsFile", 0).getString("apktoolPictR", null));
        // Runs pending main-thread work before the profile is checked again.
        Screen.idle();
        assertNotNull(profile.getDrawable());
    }

    @Test
    public void pickedDocumentsKeepTheirReadGrantForTheNextStart() {
        TabImage tab = Robolectric.buildActivity(TabImage.class).setup().get();
        for (int button : new int[] {R.id.imagepickButtonLeft, R.id.imagepickButtonRight}) {
            Uri picture = Uri.parse("content://docs/image" + button);
            tab.findViewById(button).performClick();
            // Both flags on the result let the screen take a persistable read grant.
            shadowOf(tab).receiveResult(shadowOf(tab).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
            // Index 0 works because each grant is released at the end of its turn, leaving one at
            // a time.
            assertEquals(picture, tab.getContentResolver().getPersistedUriPermissions().get(0).getUri());
            tab.getContentResolver().releasePersistableUriPermission(picture, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    @Test
    public void doneClosesThePictureScreen() {
        TabImage tab = Robolectric.buildActivity(TabImage.class).setup().get();
        // AppCheckbox serves as the done control.
        tab.findViewById(R.id.AppCheckbox).performClick();
        assertTrue(tab.isFinishing());
    }
}
