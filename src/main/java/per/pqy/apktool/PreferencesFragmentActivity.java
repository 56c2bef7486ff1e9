/*
 * Shows the app's settings in a toolbar activity whose fragment reads its preferences from XML and
 * handles two of them. The "clean_button" preference asks for confirmation, then doWork runs an rm
 * command in a shell on a background thread while a progress dialog is shown. The thread posts the
 * shell's output to the handler, which dismisses that dialog and shows the output as a toast. The
 * "restart" preference sends a pkill for the app's package through su.
 */
package per.pqy.apktool;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PreferencesFragmentActivity extends AppCompatActivity {

    public int apktoolxSetTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the window and inflated
        // views use it.
        ApktoolUtilSettings.setApktoolxTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar has just installed the toolbar as the action
        // bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up arrow, acts as Back and is reported as
        // handled.
        onBackPressed();
        return true;
    }

    public static class SettingsFragment extends android.preference.PreferenceFragment {
        PreferenceScreen mKillApktoolX;
        /**
         * Created by doWork and dismissed by the handler when the clean command's result arrives.
         */
        AlertDialog dialog;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            Preference clean = findPreference("clean_button");
            clean.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.delete)
                            .setMessage(getString(R.string.delete_message)+" "+getString(R.string.frame_and_res)+ "?")
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    doWork();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                    // Returning false leaves the click unconsumed, so the usual preference click
                    // handling still runs after the dialog is shown.
                    return false;
                }
            });
            // The "restart" key must be a PreferenceScreen in the XML, or this cast throws.
            mKillApktoolX = (PreferenceScreen) getPreferenceScreen().findPreference("restart");
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            if (preference == mKillApktoolX) {
                apktoolxKiller("per.pqy.apktool");
            }
            // Every click is reported as handled, including ones that are not the restart item.
            return true;
        }

        private void apktoolxKiller(String pkgName) {
            Process process = null;
            try {
                // If su cannot be started, process stays null and no command is sent.
                process = Runtime.getRuntime().exec("su");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                try {
                    DataOutputStream os = new DataOutputStream(process.getOutputStream());
                    // With -f, pkill matches the whole command line, so any process whose command
                    // line contains the package name gets SIGTERM, including this app.
                    os.writeBytes("busybox pkill -TERM -f " + pkgName + "\n");
                    os.flush();
                    // The exit line ends the shell; without it waitFor would block this caller,
                    // which is the UI thread for a preference click.
                    os.writeBytes("exit\n");
                    os.flush();
                    process.waitFor();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        //Shows the result of the clean command
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
                super.handleMessage(msg);
                String output = msg.getData().getString("output");
                // An empty string means the shell wrote nothing to either stream, which is read as
                // a successful removal.
                if("".equals(output))
                    output = getString(R.string.frames_removed);
                Toast.makeText(getActivity(),output, Toast.LENGTH_SHORT).show();
            }
        };

        public void doWork() {
            // The "root" preference, false by default, chooses between su and sh.
            final String shell = PreferenceManager.getDefaultSharedPreferences(
                    getActivity()).getBoolean("root", false) ? "su" : "sh";
            // The glob is outside the quotes, so the shell expands it.
            final String command = " rm -r '/data/data/per.pqy.apktool/'*.apk";
            // The shell runs off the UI thread; its result goes back only through the handler.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    Bundle bundle = new Bundle();
                    Process p = null;
                    DataOutputStream inputstream = null;

                    try {
                        p = Runtime.getRuntime().exec(shell);
                        inputstream = new DataOutputStream(p.getOutputStream());
                        InputStream outs = p.getErrorStream();
                        InputStream outinfo= p.getInputStream();
                        // exit follows the command so the shell ends and both of its streams reach
                        // end of file.
                        inputstream.writeBytes(command + "\n");
                        inputstream.writeBytes("exit\n");
                        inputstream.flush();
                        String line = null;
                        BufferedReader br = new BufferedReader(new InputStreamReader(outs));
                        String output = "";
                        // The Handler was created on the fragment's thread, so handleMessage runs
                        // there and not on this worker.
                        Message msg = handler.obtainMessage();
                        // Reading stderr to the end before waitFor keeps the shell from stalling
                        // on a full pipe; each line gets back its newline.
                        while ((line = br.readLine()) != null) {
                            output += line + "\n";
                        }
                        br.close();
                        p.waitFor();
                        // The text sent is all of stderr followed by stdout.
                        bundle.putString("output",output + RunExec.inputStream2String(outinfo,"utf-8"));
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }catch (Exception e) {
                        // Shown like the shell's output, so the dialog closes and the failure is seen.
                        bundle.putString("output", e.toString());
                        Message msg = handler.obtainMessage();
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } finally {
                        try {
                            if (inputstream != null) {
                                inputstream.close();
                            }
                            // If exec failed, p is null; the exception from destroy is swallowed
                            // together with any close failure.
                            p.destroy();
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            thread.start();

            //For progress dialog
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_progressbar_inflate, null);
            dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.please_wait)
                    .setView(view)
                    .setPositiveButton(R.string.to_hide_process, null)
                    .create();
            dialog.show();
        }
    }
}
