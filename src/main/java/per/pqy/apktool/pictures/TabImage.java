/*
 * Lets the user pick a left and a right image, shows the current ones, and stores each pick as a
 * URI string under apktoolPictL or apktoolPictR in ApktoolPrefsFile. Each pick button launches a
 * chooser with its own request code. onActivityResult uses that code to route the result to the
 * matching view, key and broadcast action. Each accepted pick is committed before its broadcast is
 * sent, so a receiver that rereads the preferences sees the new value. The done button only closes
 * the screen.
 */
package per.pqy.apktool.pictures;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import per.pqy.apktool.ApktoolUtilImage;
import per.pqy.apktool.R;

public class TabImage extends Activity {
	Uri uri;
	Uri uri2;
	ImageView imageView;
	ImageView imageView2;
	String imageUri;
	String imageUri2;
	ImageView done;
	public int apktoolxSetTheme;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 ApktoolUtilImage.setApktoolxTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab1);
		ImageView pickL = findViewById(R.id.imagepickButtonLeft);
		ImageView pickR = findViewById(R.id.imagepickButtonRight);
		done = findViewById(R.id.AppCheckbox);
		imageView = findViewById(R.id.commonLebImage);
		imageUri=getSharedPreferences("ApktoolPrefsFile",MODE_PRIVATE).getString("apktoolPictL", "null");
		// When the key is absent, getString returns the very "null" literal passed as the default,
		// so this identity check selects the empty placeholder; a stored URI goes to setImageURI
		// instead.
		if(imageUri=="null"){
			 imageView.setImageResource(R.drawable.empty);
			}
		else {
		imageView.setImageURI(Uri.parse(imageUri));	
		}
		imageView2 = findViewById(R.id.commonRebImage);
		imageUri2=getSharedPreferences("ApktoolPrefsFile",MODE_PRIVATE).getString("apktoolPictR", "null");
		if(imageUri2=="null"){
			 imageView2.setImageResource(R.drawable.empty);
			}
		else {
		imageView2.setImageURI(Uri.parse(imageUri2));
		}
		
		pickL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				// Only a picked document can keep its read grant after a restart.
				intent.setAction(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Intent.ACTION_OPEN_DOCUMENT : Intent.ACTION_GET_CONTENT);
				// Request code 0 sends the result to the left-image branch of onActivityResult.
				startActivityForResult(Intent.createChooser(intent, "Select Picture"), 0);
			}
		});
		
		pickR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				// Only a picked document can keep its read grant after a restart.
				intent.setAction(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Intent.ACTION_OPEN_DOCUMENT : Intent.ACTION_GET_CONTENT);
				// Request code 1 selects the right-image branch.
				startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
			}
		});
		done.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				SharedPreferences settings;
				settings = getSharedPreferences("ApktoolPrefsFile", Context.MODE_PRIVATE);			
				SharedPreferences.Editor editSettings = settings.edit();
				// The editor holds no changes, so this commit writes nothing; picks are already
				// committed in onActivityResult.
				editSettings.commit();
				finish();
            }
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SharedPreferences settings;
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// An OK result is taken to always carry a non-null data intent.
				uri = Uri.parse(data.getDataString());
				// The provider sets this flag only when it offers a lasting grant, and taking one
				// without it throws, so the check guards the call.
				if ((data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0)
					getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
				imageView.setImageURI(uri);
				settings = getSharedPreferences("ApktoolPrefsFile", Context.MODE_PRIVATE);			
				SharedPreferences.Editor editSettings = settings.edit();
				editSettings.putString("apktoolPictL", uri.toString() );
				// Committed synchronously before the broadcast, so any receiver reading the key
				// gets the new URI.
				editSettings.commit();
				Intent i=new Intent();
				i.setAction("per.pqy.apktool.CHANGE_PICTURE_LEFT");
				i.putExtra("URI", uri.toString());
				sendBroadcast(i);
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				uri2 = Uri.parse(data.getDataString());
				if ((data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0)
					getContentResolver().takePersistableUriPermission(uri2, Intent.FLAG_GRANT_READ_URI_PERMISSION);
				imageView2.setImageURI(uri2);
				// This is the same preferences file as the left branch; the right URI goes under
				// apktoolPictR, the key CirlProfile reads.
				settings = getSharedPreferences("ApktoolPrefsFile", Context.MODE_WORLD_READABLE);		
				SharedPreferences.Editor editSettings = settings.edit();
				editSettings.putString("apktoolPictR", uri2.toString() );
				editSettings.commit();
				Intent i=new Intent();
				// CirlProfile listens for this action and reloads its picture from the
				// preferences, not from the URI extra.
				i.setAction("per.pqy.apktool.CHANGE_PICTURE_RIGHT");
				i.putExtra("URI", uri2.toString());
				sendBroadcast(i);
				}
			break;
		}
	}
}
