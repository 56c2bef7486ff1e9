/*
 * Builds an AlertDialog whose content depends on a type key passed in the arguments: plain message
 * dialogs for the permission, info, device and warning cases, and item lists for different kinds
 * of file. newInstance stores the type in the argument bundle but the file name or message in a
 * static field that every instance reads, so whichever value the latest newInstance call passed is
 * the one used. Item clicks become command strings forwarded to the target fragment, or in some
 * lists to the hosting activity. Rename and delete open a second confirmation dialog whose
 * positive button also reports back to the target fragment, so callers must set a
 * SimpleListFragment as the target.
 */
package per.pqy.apktool;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class AlertDialogFragment extends DialogFragment {
    /**
     * Static and shared by every instance; it is not saved in the arguments, so it holds whatever
     * the last newInstance call passed. It carries a file name for the list types, message text
     * for INFO and DEVICE, and a warning key for WARNING.
     */
    static String strFile;
    /**
     * The title parameter is a type key, not displayed text; onCreateDialog picks its branch by
     * comparing it against fixed strings.
     */
    public static AlertDialogFragment newInstance(String title, String str) {
        strFile = str;
        AlertDialogFragment fragment= new AlertDialogFragment();
        Bundle args = new Bundle();
        // Kept in the argument bundle, which Android restores when the fragment is recreated,
        // unlike strFile.
        args.putString("type", title);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Declared final so the anonymous click listeners below can read it; keys are matched
        // case-sensitively with equals.
        final String mType = getArguments().getString("type");
        if (mType.equals("NOPERMISSION")) {
            builder.setTitle(R.string.no_permission);
            builder.setMessage(R.string.permission);
            builder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        // Only the positive button reaches the target fragment; the cancel button
                        // has no listener and just closes the dialog.
                        public void onClick(DialogInterface dialog, int which) {
                            ((SimpleListFragment) getTargetFragment())
                                    .onPermissionClick();
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel, null);
        } else if (mType.equals("INFO")) {
            builder.setTitle(R.string.menu_information);
            // strFile is shown verbatim here, so for INFO the caller passes the whole message text
            // rather than a file name.
            builder.setMessage(strFile);
            // The label joins two strings with ", ", giving a button like "OK, Close" in an
            // English locale.
            builder.setPositiveButton(getString(android.R.string.ok) + ", " + getString(R.string.close), null);
        }else if (mType.equals("DEVICE")) {
            // Same layout as INFO, with the title taken from a raw resource id.
            builder.setTitle(2131099770);
            builder.setMessage(strFile);
            builder.setPositiveButton(getString(android.R.string.ok) + ", " + getString(R.string.close), null);
        } else if (mType.equals("WARNING")) {
            // WARNING treats strFile as a key naming one of five messages; any other key leaves
            // str null.
            String str = null;
            builder.setTitle(R.string.warning);
            if (strFile.equals("microsd"))
                str = getString(R.string.warning_message);
            else if (strFile.equals("dir_exists"))
                str = getString(R.string.dir_exists);
            else if (strFile.equals("dir_not_exists"))
                str = getString(R.string.dir_not_exists);
            else if (strFile.equals("apk_not_exists"))
                str = getString(R.string.apk_not_exists);
            else if (strFile.equals("jar_not_exists"))
                str = getString(R.string.jar_not_exists);
            builder.setMessage(str);
            builder.setPositiveButton(getString(android.R.string.yes) + ", " + getString(R.string.close), null);
        } else if (mType.equals("APK")) {
            builder.setTitle(R.string.dialog_selecting);
            // Item positions in this array resource must follow the switch order, for example
            // picking the sixth item (which 5) sends "zipalign".
            builder.setItems(R.array.dialog_item_apk,
                    new DialogInterface.OnClickListener() {
                        // A field of the listener, overwritten on each click before it is
                        // forwarded.
                        String command;

                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    command = "decompile_all";
                                    break;
                                case 1:
                                    command = "decompile_dex";
                                    break;
                                case 2:
                                    command = "decompile_res";
                                    break;
                                case 3:
                                    command = "create_odex";
                                    break;
                                case 4:
                                    command = "sign_apk";
                                    break;
                                case 5:
                                    command = "zipalign";
                                    break;
                                case 6:
                                    command = "install_apk";
                                    break;
                                case 7:
                                    command = "extract_meta_inf";
                                    break;
                                case 8:
                                    command = "add_meta_inf";
                                    break;
                                case 9:
                                    command = "del_dex";
                                    break;
                                case 10:
                                    command = "del_meta_inf";
                                    break;
                                case 11:
                                    command = "import_framework";
                                    break;
                                // Any index outside 0 to 11 sends "Default", so adding items to
                                // the array without adding a case leads here.
                                default:
                                    command = "Default";
                                    break;
                            }
                            ((SimpleListFragment) getTargetFragment())
                                    .onApkClick(command);
                        }
                    });
        } else if (mType.equals("SRC") || mType.equals("DEX")
                || mType.equals("ODEX") || mType.equals("DEC")) {
            // SRC, DEX, ODEX and DEC share one three-item list and differ only in the compile
            // command sent.
            builder.setTitle(R.string.dialog_selecting);
            builder.setItems(R.array.dialog_item_recompile,
                    new DialogInterface.OnClickListener() {
                        String command;

                        public void onClick(DialogInterface dialog, int which) {
                            // Exactly one of these four matches, because this branch is entered
                            // only for those keys; for example DEC gives "compile_jar".
                            if (mType.equals("SRC"))
                                command = "compile_src";
                            else if (mType.equals("DEC"))
                                command = "compile_jar";
                            else if (mType.equals("DEX"))
                                command = "compile_dex";
                            else if (mType.equals("ODEX"))
                                command = "compile_odex";
                            // Only item 0 uses the command; items 1 and 2 act on the file named in
                            // strFile.
                            switch (which) {
                                case 0:
                                    ((SimpleListFragment) getTargetFragment()).onCompileClick(command);
                                    break;
                                case 1:
                                    onRename(strFile);
                                    break;
                                case 2:
                                    onDelete(strFile);
                                    break;
                            }
                        }
                    });
        } else if (mType.equals("FOLDER") || mType.equals("FILE")) {
            // FOLDER and FILE share one listener but show different item arrays; item 2 casts the
            // host activity to MainActivity, so it needs that host.
            builder.setTitle(R.string.dialog_selecting);
            builder.setItems(
                    mType.equals("FOLDER") ? R.array.dialog_item_folder
                            : R.array.dialog_item_file,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            final int which) {
                            // An index with no case does nothing and the list just closes.
                            switch (which) {
                                case 0:
                                    onRename(strFile);
                                    break;
                                case 1:
                                    onDelete(strFile);
                                    break;
                                case 2:
                                    ((MainActivity) getActivity()).onMicrosdPathClick();
                                    break;
                            }
                        }
                    });
        } else if (mType.equals("FILEDEX")) {
            builder.setTitle(R.string.dialog_selecting);
            // Six items: the first four forward to the target fragment, the last two rename or
            // delete strFile.
            builder.setItems(R.array.dialog_item_file_dex,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    ((SimpleListFragment) getTargetFragment())
                                            .onDecompileClick("decompile_dex");
                                    break;
                                case 1:
                                    ((SimpleListFragment) getTargetFragment())
                                            .onOtherClick("dex2jar");
                                    break;
                                case 2:
                                    ((SimpleListFragment) getTargetFragment())
                                            .onOtherClick("add_to_apk");
                                    break;
                                case 3:
                                    ((SimpleListFragment) getTargetFragment())
                                            .onOtherClick("add_to_jar");
                                    break;
                                case 4:
                                    onRename(strFile);
                                    break;
                                case 5:
                                    onDelete(strFile);
                                    break;
                            }
                        }
                    });
        } else if (mType.equals("FILEODEX")) {
            builder.setTitle(R.string.dialog_selecting);
            builder.setItems(R.array.dialog_item_file_odex,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    ((SimpleListFragment) getTargetFragment())
                                            .onDecompileClick("decompile_odex");
                                    break;
                                case 1:
                                    ((SimpleListFragment) getTargetFragment())
                                            .onDecompileClick("decompiling_odex");
                                    break;
                                case 2:
                                    ((SimpleListFragment) getTargetFragment())
                                            .onOtherClick("oat2dex");
                                    break;
                                case 3:
                                    ((SimpleListFragment) getTargetFragment())
                                            .onOtherClick("oat2dex2");
                                    break;
                                case 4:
                                    ((SimpleListFragment) getTargetFragment())
                                            .onOtherClick("sign_odex");
                                    break;
                                case 5:
                                    onRename(strFile);
                                    break;
                                case 6:
                                    onDelete(strFile);
                                    break;
                            }
                        }
                    });
        } else if (mType.equals("JAR")) {
            builder.setTitle(R.string.dialog_selecting);
            // JAR reuses the generic file list and the same three actions as FILE.
            builder.setItems(R.array.dialog_item_file,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    onRename(strFile);
                                    break;
                                case 1:
                                    onDelete(strFile);
                                    break;
                                case 2:
                                    ((MainActivity) getActivity()).onMicrosdPathClick();
                                    break;
                            }
                        }
                    });
        } else if (mType.equals("FILEJAR")) {
            builder.setTitle(R.string.dialog_selecting);
            builder.setItems(R.array.dialog_item_file_jar,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    ((SimpleListFragment) getTargetFragment())
                                            .onApkClick("decompile_jar");
                                    break;
                                case 1:
                                    ((SimpleListFragment) getTargetFragment())
                                            .onApkClick("sign_jar");
                                    break;
                                case 2:
                                    ((SimpleListFragment) getTargetFragment())
                                            .onOtherClick("jar2dex");
                                    break;
                                case 3:
                                    onRename(strFile);
                                    break;
                                case 4:
                                    onDelete(strFile);
                                    break;
                            }
                        }
                    });
        } else if (mType.equals("OAT")) {
            builder.setTitle(R.string.dialog_selecting);
            // OAT also reuses the generic file list and its three actions.
            builder.setItems(R.array.dialog_item_file,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    onRename(strFile);
                                    break;
                                case 1:
                                    onDelete(strFile);
                                    break;
                                case 2:
                                    ((MainActivity) getActivity()).onMicrosdPathClick();
                                    break;
                            }
                        }
                    });
        } else if (mType.equals("FILEOAT")) {
            builder.setTitle(R.string.dialog_selecting);
            // The item array comes from a raw resource id; positions 0 to 2 map to the three cases
            // below.
            builder.setItems(2131558409,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    ((SimpleListFragment) getTargetFragment())
                                            .onDecompileClick("decompile_oat");
                                    break;
                                case 1:
                                    onRename(strFile);
                                    break;
                                case 2:
                                    onDelete(strFile);
                                    break;
                            }
                        }
                    });
        } else {
            // An unknown type shows a toast, but a dialog is still built and returned with no
            // title, message or buttons.
            Toast.makeText(getActivity(), "Unknown", Toast.LENGTH_SHORT).show();
        }
        return builder.create();
    }

    /**
     * Opens a second dialog prefilled with the old name; only the edited text is passed back, so
     * the target fragment must already know which file it renames.
     */
    public void onRename(String oldName) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_edittext_inflate, null);
        final EditText etRename = view.findViewById(R.id.edit_text);
        etRename.setText(oldName);
        AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
        // The chain ends in show(), so this dialog appears at once instead of being returned to
        // the framework.
        mDialog.setTitle(R.string.rename)
                .setMessage(R.string.rename_massage)
                .setView(view)
                .setPositiveButton(R.string.rename,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ((SimpleListFragment) getTargetFragment())
                                        .onRenameClick(etRename.getText()
                                                .toString());
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public void onDelete(String fileName) {
        // Builds the prompt as the localized message, a space, the name and "?", e.g. "<message>
        // app.apk?".
        String str = getString(R.string.delete_message) + " " + fileName + "?";
        AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
        mDialog.setTitle(R.string.delete)
                .setMessage(str)
                .setPositiveButton(R.string.delete,
                        new DialogInterface.OnClickListener() {
                            // onDeleteClick takes no argument, so the target fragment decides
                            // which file to remove from its own state.
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ((SimpleListFragment) getTargetFragment())
                                        .onDeleteClick();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null).show();
    }



}
