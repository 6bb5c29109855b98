/* Stand-in for the file picker library's filter of filters (not served). */
package com.nbsp.materialfilepicker.a;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;

public class a_2 implements FileFilter, Serializable {
    private final ArrayList<FileFilter> filters;

    public a_2(ArrayList<FileFilter> filters) {
        this.filters = filters;
    }

    @Override
    public boolean accept(File file) {
        for (FileFilter filter : filters) {
            if (!filter.accept(file))
                return false;
        }
        return true;
    }
}
