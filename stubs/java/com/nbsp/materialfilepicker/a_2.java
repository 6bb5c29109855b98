/* Stand-in for the file picker library's builder (not served): what openFilePicker() sets. */
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.app.Fragment;

import java.util.regex.Pattern;

public class a_2 {
    public Activity a;
    public Fragment b;
    public Fragment c;
    /** The picker screen. */
    public Class<?> d = PickerActivity.class;
    /** Request code. */
    public Integer e;
    /** Names that pass. */
    public Pattern f;
    /** True when folders must match f too. */
    public Boolean g = false;
    public String h;
    public String i;
    /** Show hidden files. */
    public boolean j;
    public boolean k;
    public String l;
}
