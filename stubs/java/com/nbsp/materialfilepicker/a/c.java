/* Stand-in for the file picker library's name filter (not served). */
package com.nbsp.materialfilepicker.a;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.regex.Pattern;

public class c implements FileFilter, Serializable {
    private final Pattern pattern;
    private final boolean directoriesFiltered;

    public c(Pattern pattern, boolean directoriesFiltered) {
        this.pattern = pattern;
        this.directoriesFiltered = directoriesFiltered;
    }

    @Override
    public boolean accept(File file) {
        return (file.isDirectory() && !directoriesFiltered) || pattern.matcher(file.getName()).matches();
    }
}
