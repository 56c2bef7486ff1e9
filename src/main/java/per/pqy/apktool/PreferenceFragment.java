/*
 * Stores a list choice as an int in shared preferences and converts it back to a decimal string
 * when read, so list entries are matched by numeric value rather than by text.
 */
package per.pqy.apktool;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;

/* ListPreference that persists its values as ints (decimal or 0x-prefixed hex). */
public class PreferenceFragment extends ListPreference {
    @Override
    protected String getPersistedString(String defaultReturnValue) {
        SharedPreferences preferences = getPreferenceManager()
                .getSharedPreferences();
        String key = getKey();
        int i = 0;
        if (shouldPersist() && preferences.contains(key))
            i = preferences.getInt(key, 0);
        else
            return defaultReturnValue;
        // A stored 16 reads back as "16" even if the entry values are written as "0x10", which is
        // why findIndexOfValue compares numbers.
        return String.valueOf(i);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // Calling notifyChanged after saving refreshes views bound to this preference, so the
        // shown summary follows the new choice.
        notifyChanged();
    }

    private static int getIntValue(String strValue) {
        if (strValue == null) {
            return 0;
        } else if (strValue.startsWith("0x")) {
            // The hex digits are parsed as a long and then cast, so "0xFFFFFFFF" becomes -1.
            return (int) Long.parseLong(strValue.substring(2), 16);
        } else {
            return (int) Long.parseLong(strValue);
        }
    }

    @Override
    public int findIndexOfValue(String value) {
        CharSequence[] entryValues = getEntryValues();
        int intValue = getIntValue(value);
        if (value != null && entryValues != null) {
            // Searching from the end means that when two entries have the same numeric value, such
            // as "16" and "0x10", the later index is returned.
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (getIntValue(entryValues[i].toString()) == intValue) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected boolean persistString(String value) {
        if (value == null) {
            return false;
        } else {
            return persistInt(getIntValue(value));
        }
    }

    public PreferenceFragment(Context context) {
        super(context);
    }

    public PreferenceFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
