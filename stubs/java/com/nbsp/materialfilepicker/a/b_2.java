/* Stand-in for the file picker library's hidden-file filter (not served). */
package com.nbsp.materialfilepicker.a;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;

public class b_2 implements FileFilter, Serializable {

    @Override
    public boolean accept(File file) {
        return !file.isHidden();
    }
}
