/*
 * Shows the right-hand profile picture as a circular image, loaded from the URI string stored
 * under apktoolPictR in ApktoolPrefsFile. Clicking it opens the TabImage picker screen and tries
 * to collapse the status bar. Two receivers reload the same key and redraw the picture: one fires
 * when TabImage broadcasts CHANGE_PICTURE_RIGHT, the other when a media scan of a file URI
 * finishes. Both are registered in the constructor and released on detach, so the picture follows
 * the stored value rather than any broadcast extra.
 */
package per.pqy.apktool.pictures;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Method;

public class CirlProfile extends CircleImageView implements View.OnClickListener {
	public CirlProfile(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A non-group view's findViewById matches only its own id, so this returns the view itself
		// when it carries apktool_profile and null otherwise, and a null makes the next call
		// throw.
		cirlProfile = findViewById(context.getResources()
				.getIdentifier("apktool_profile", "id",
						context.getPackageName()));
		imageUri = context
				.getSharedPreferences("ApktoolPrefsFile", Context.MODE_PRIVATE)
				.getString("apktoolPictR", "null");
		cirlProfile.setOnClickListener(this);
		cirlProfile.setImageURI(Uri.parse(imageUri));

		mMediaReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				SharedPreferences settings;
				settings = context.getSharedPreferences("ApktoolPrefsFile",
						Context.MODE_PRIVATE);
				imageUri = settings.getString("apktoolPictR", "null");
				cirlProfile.setImageURI(Uri.parse(imageUri));
			}
		};
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				SharedPreferences settings = context.getSharedPreferences("ApktoolPrefsFile", Context.MODE_PRIVATE);
				// The key is reread instead of using the broadcast's URI extra; TabImage commits
				// it before sending, so the value is already current.
				uri = settings.getString("apktoolPictR", "null");
				cirlProfile.setImageURI(Uri.parse(uri));
			}
		};
		context.registerReceiver(mReceiver, new IntentFilter(
				"per.pqy.apktool.CHANGE_PICTURE_RIGHT"));
		IntentFilter iF = new IntentFilter(
				Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// An intent that carries a file URI matches only a filter listing that scheme, so without
		// this line the receiver would never fire.
		iF.addDataScheme("file");
		context.registerReceiver(mMediaReceiver, iF);
	}

	String imageUri;
	String uri;
	CircleImageView cirlProfile;
	BroadcastReceiver mMediaReceiver;
	BroadcastReceiver mReceiver;

	@Override
	protected void onDetachedFromWindow() {
		// Registered in the constructor; released when the main screen ends.
		getContext().unregisterReceiver(mReceiver);
		getContext().unregisterReceiver(mMediaReceiver);
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
        // Starting an activity from a context that is not an Activity requires a new task, and the
        // view's context need not be one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("per.pqy.apktool","per.pqy.apktool.pictures.TabImage"));
        Context context = v.getContext();
        context.startActivity(intent);
        // Collapse the status bar through the hidden StatusBarManager API
        try
        {
            // Any failure in this block, such as a missing class or method or a refused call, is
            // caught and ignored, so the picker still opens.
            Object service = context.getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method collapsePanels = statusbarManager.getMethod("collapsePanels");
            collapsePanels.invoke(service);
        }
        catch (Exception e){};
	}
}
