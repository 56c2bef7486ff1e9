/*
 * Lists a folder as name/info rows and keeps a parallel list of File objects, so an adapter
 * position maps straight to its file. Row 0 is the parent whenever the folder has one. A click
 * opens a folder or shows a file's menu; a long click shows the menu of anything but the parent
 * row. Before the menu shows, the item is stored in picked and the menu type comes from typeOf.
 * The menu's callbacks turn a command name plus picked into a shell line through commandLine. run
 * executes that line on a worker thread, then posts its output and a reload of currentDir back to
 * the main looper.
 */
package per.pqy.apktool;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * The file list of the storage. A click opens a folder or shows a file's menu, a long click shows
 * the menu of either; the menu (AlertDialogFragment) calls back into the on...Click methods, which
 * run the picked tool through the shell.
 */
public class SimpleListFragment extends ListFragment {
    /** The tools' home: frameworks and the signing key. */
    static final String HOME = "/data/data/per.pqy.apktool";

    /**
     * The folder shown now. It stays set while the view is rebuilt, so onActivityCreated reopens
     * the same folder and falls back to external storage only the first time.
     */
    File currentDir;
    /** The file or folder whose menu was shown last. */
    File picked;
    /** The files of the rows, the parent folder first when there is one (the ".." row). */
    private final List<File> files = new ArrayList<File>();
    /**
     * The worker in run posts its result through this handler, because dialogs and the list may
     * only be touched on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The ".." row has no menu; returning false leaves the long press unconsumed.
                if (isUp(position)) {
                    return false;
                }
                showMenu(files.get(position));
                return true;
            }
        });
        // Without write permission the list below still opens; the dialog only offers the request.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            show("NOPERMISSION", null);
        }
        openDir(currentDir == null ? Environment.getExternalStorageDirectory() : currentDir);
    }

    /** Lists the folder: ".." first, then folders and files in FileComparator's order. */
    public void openDir(File dir) {
        currentDir = dir;
        // files is rebuilt in the same order as rows, so adapter position i is always
        // files.get(i).
        files.clear();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // A root folder has no parent, so it gets no ".." row, and isUp is then false for position
        // 0.
        if (dir.getParentFile() != null) {
            files.add(dir.getParentFile());
            rows.add(row("..", dir.getParent()));
        }
        // listFiles returns null for a folder that can't be read, which leaves only the ".." row.
        File[] list = dir.listFiles();
        if (list != null) {
            Arrays.sort(list, new FileComparator());
            for (File f : list) {
                files.add(f);
                // A folder shows only its date. A file shows size, two spaces, then date, e.g. a
                // 1536-byte file starts with "1.50K  ", as the main screen test checks.
                rows.add(row(f.getName(), f.isDirectory() ? SizeDataFile.fileDate(f)
                        : SizeDataFile.fileSize(f) + "  " + SizeDataFile.fileDate(f)));
            }
        }
        // simple_list_item_2 puts the "name" value in text1 and "info" in text2; a new adapter
        // replaces the old one each time.
        setListAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[] { "name", "info" }, new int[] { android.R.id.text1, android.R.id.text2 }));
    }

    private static Map<String, String> row(String name, String info) {
        Map<String, String> row = new HashMap<String, String>();
        row.put("name", name);
        row.put("info", info);
        return row;
    }

    private boolean isUp(int position) {
        // Position 0 is the ".." row exactly when openDir added a parent entry, i.e. when
        // currentDir has a parent.
        return position == 0 && currentDir.getParentFile() != null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The ".." row holds the parent folder, so a click on it takes the isDirectory branch and
        // opens the parent.
        File f = files.get(position);
        if (f.isDirectory()) {
            openDir(f);
        } else {
            showMenu(f);
        }
    }

    private void showMenu(File f) {
        // picked must be set before the menu shows, because every callback from the menu acts on
        // it.
        picked = f;
        show(typeOf(f), f.getName());
    }

    /** The menu type of a file or folder, by its suffix. */
    static String typeOf(File f) {
        String name = f.getName();
        if (f.isDirectory()) {
            for (String type : new String[] { "SRC", "DEC", "DEX", "ODEX", "OAT" }) {
                if (name.endsWith("_" + type.toLowerCase())) {
                    return type;
                }
            }
            return "FOLDER";
        }
        // The suffix checks are case-sensitive, so "A.APK" falls through to FILE.
        if (name.endsWith(".apk")) {
            return "APK";
        } else if (name.endsWith(".dex")) {
            return "FILEDEX";
        } else if (name.endsWith(".odex")) {
            return "FILEODEX";
        } else if (name.endsWith(".oat")) {
            return "FILEOAT";
        } else if (name.endsWith(".jar")) {
            // A jar that holds classes.dex gets the FILEJAR menu; any other jar, or one that can't
            // be opened, gets JAR.
            return holdsDex(f) ? "FILEJAR" : "JAR";
        }
        return "FILE";
    }

    /**
     * Looks for a top-level classes.dex entry. A file that isn't a valid zip throws a
     * ZipException, an IOException, and counts as holding no dex.
     */
    private static boolean holdsDex(File jar) {
        try {
            ZipFile zip = new ZipFile(jar);
            boolean dex = zip.getEntry("classes.dex") != null;
            zip.close();
            return dex;
        } catch (IOException e) {
            return false;
        }
    }

    private void show(String type, String str) {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(type, str);
        // The target fragment lets the dialog call back into the on...Click methods here; the type
        // doubles as the fragment tag.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), type);
    }

    public void onPermissionClick() {
        requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reloads whatever the answer was, so a folder that was unreadable before the grant shows
        // its files now.
        openDir(currentDir);
    }

    public void onRenameClick(String name) {
        // The new name stays in picked's folder. An empty name resolves to that folder itself,
        // which exists, so it warns too, as the rename test expects.
        File target = new File(picked.getParentFile(), name);
        if (target.exists()) {
            show("WARNING", "dir_exists");
            return;
        }
        picked.renameTo(target);
        openDir(currentDir);
    }

    public void onDeleteClick() {
        // rm -r removes a picked folder together with its contents.
        run("rm -r " + q(picked.getPath()));
    }

    /**
     * All four callbacks take the same path; commandLine alone decides by the command name.
     */
    public void onApkClick(String command) {
        run(commandLine(command));
    }

    public void onCompileClick(String command) {
        run(commandLine(command));
    }

    public void onDecompileClick(String command) {
        run(commandLine(command));
    }

    public void onOtherClick(String command) {
        run(commandLine(command));
    }

    private static String q(String path) {
        // Single quotes keep spaces and most shell characters in a path literal.
        return "'" + path + "'";
    }

    /**
     * The shell line of a menu command on the picked file, or null when a warning is shown
     * instead. F is the picked path, D its folder, N the path without its extension (for a folder:
     * without its "_suffix").
     */
    String commandLine(String command) {
        String name = picked.getName();
        String d = picked.getParent();
        // A file is cut at its last dot and a folder at its last underscore. cut > 0 keeps a name
        // whose only mark is at the start whole, e.g. ".hidden". Example: /s/a.apk gives base "a"
        // and n "/s/a"; the folder /s/a_src also gives base "a".
        int cut = picked.isDirectory() ? name.lastIndexOf('_') : name.lastIndexOf('.');
        String base = cut > 0 ? name.substring(0, cut) : name;
        String n = d + "/" + base;
        String f = q(picked.getPath());
        // Certificate first, then key. The trailing space lets the input path follow directly.
        String key = q(HOME + "/testkey.x509.pem") + " " + q(HOME + "/testkey.pk8") + " ";
        // Where compile_dex writes inside a source folder, e.g. the folder x_dex gives
        // x_dex/dist/x.dex.
        String dex = q(picked.getPath() + "/dist/" + base + ".dex");
        switch (command) {
            case "decompile_all":
                return "apktool d -f -p " + q(HOME) + " -o " + q(n + "_src") + " " + f;
            case "decompile_dex":
                // For an apk, apktool with -r skips the resources and writes n_src. A bare dex
                // goes to baksmali and writes n_dex.
                if (name.endsWith(".apk")) {
                    return "apktool d -f -r -p " + q(HOME) + " -o " + q(n + "_src") + " " + f;
                }
                return "baksmali d -o " + q(n + "_dex") + " " + f;
            case "decompile_res":
                return "apktool d -f -s -p " + q(HOME) + " -o " + q(n + "_src") + " " + f;
            case "create_odex":
                return "dexopt-wrapper " + f + " " + q(n + ".odex");
            case "sign_apk":
                return "signapk " + key + f + " " + q(n + "_signed.apk");
            case "zipalign":
                return "zipalign -f 4 " + f + " " + q(n + "_aligned.apk");
            case "install_apk":
                return "pm install -r " + f;
            case "extract_meta_inf":
                return "unzip -o " + f + " 'META-INF/*' -d " + q(d);
            case "add_meta_inf":
                if (!new File(d, "META-INF").isDirectory()) {
                    show("WARNING", "dir_not_exists");
                    return null;
                }
                // Runs inside the folder so the zip entries are named META-INF/..., not by their
                // full paths.
                return "cd " + q(d) + " && zip -r " + f + " META-INF";
            case "del_dex":
                return "zip -d " + f + " classes.dex";
            case "del_meta_inf":
                return "zip -d " + f + " 'META-INF/*'";
            case "import_framework":
                return "apktool if -p " + q(HOME) + " " + f;
            case "compile_src":
            case "compile_jar":
                return "apktool b -f -p " + q(HOME) + " " + f;
            case "compile_dex":
                return "mkdir -p " + q(picked.getPath() + "/dist") + " && smali a -o " + dex + " " + f;
            case "compile_odex":
                // Reuses the compile_dex line, then optimizes its output into dist/base.odex; &&
                // stops at the first step that fails.
                return commandLine("compile_dex") + " && dexopt-wrapper " + dex + " "
                        + q(picked.getPath() + "/dist/" + base + ".odex");
            case "dex2jar":
                return "dex2jar -o " + q(n + "-dex2jar.jar") + " " + f;
            case "add_to_apk":
            case "add_to_jar":
                // The dex goes into the archive of the same base name beside it, e.g. /s/x.dex
                // into /s/x.apk or /s/x.jar.
                String target = n + (command.equals("add_to_apk") ? ".apk" : ".jar");
                if (!new File(target).exists()) {
                    show("WARNING", command.equals("add_to_apk") ? "apk_not_exists" : "jar_not_exists");
                    return null;
                }
                // The copy is named classes.dex so zip stores that entry name. The rm after ';'
                // runs even when zip fails.
                return "cd " + q(HOME) + " && cp " + f + " classes.dex && zip " + q(target) + " classes.dex; rm classes.dex";
            case "decompile_odex":
                return "baksmali d -o " + q(n + "_odex") + " " + f;
            case "decompiling_odex":
                return "baksmali x -b \"\" -o " + q(n + "_odex") + " " + f;
            case "oat2dex":
                return "oat2dex " + f + " -b \"\"";
            case "oat2dex2":
                return "oat2dex " + f + " -b " + f;
            case "sign_odex":
                // Copies 20 bytes at offset 52 from the same-named file two folders up into the
                // picked file, in place (conv=notrunc). For y_odex/dist/y.odex the source is
                // y.odex, as the menu test checks.
                return "busybox dd if=" + q(d + "/../../" + name) + " of=" + f
                        + " bs=1 count=20 skip=52 seek=52 conv=notrunc";
            case "decompile_jar":
                return "apktool d -f -p " + q(HOME) + " -o " + q(n + "_dec") + " " + f;
            case "sign_jar":
                return "signapk --min-sdk-version 18 " + key + f + " " + q(n + "_signed.jar");
            case "jar2dex":
                return "unzip -p " + f + " classes.dex > " + q(n + ".dex");
            case "decompile_oat":
                return "baksmali d -o " + q(n + "_oat") + " " + f;
            default:
                // An unknown command gives null, which run ignores.
                return null;
        }
    }

    /**
     * Runs the line on a worker thread through su when the "root" setting is on, else sh, with the
     * progress dialog meanwhile; then shows what it printed, if anything, and reloads the list.
     */
    void run(final String command) {
        // Null means commandLine already showed a warning or knew no such command; no progress
        // dialog appears and nothing runs.
        if (command == null) {
            return;
        }
        // The setting is read on each run, so switching root takes effect on the next command.
        final String shell = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("root", false) ? "su" : "sh";
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_progressbar_inflate, null);
        // Its only button closes the dialog; the command keeps running on the worker.
        final AlertDialog progress = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.please_wait)
                .setView(view)
                .setPositiveButton(R.string.to_hide_process, null)
                .show();
        new Thread(new Runnable() {
            public void run() {
                // Blocks this worker thread until the shell exits.
                final String output = RunExec.exec(shell, command);
                handler.post(new Runnable() {
                    public void run() {
                        progress.dismiss();
                        // The output is stderr then stdout, or an exception's text; empty output
                        // shows no dialog.
                        if (!output.isEmpty()) {
                            show("INFO", output);
                        }
                        // Reloads currentDir as it stands when the command ends, so new or removed
                        // files show up.
                        openDir(currentDir);
                    }
                });
            }
        }).start();
    }
}
