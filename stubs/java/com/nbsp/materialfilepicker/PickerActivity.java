/*
 * Stand-in for the file picker library's screen (not served): lists the folder through
 * "arg_filter" and finishes with "result_file_path" set to the tapped file.
 */
package com.nbsp.materialfilepicker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class PickerActivity extends ListActivity {

    private File[] files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String folder = intent.getStringExtra("arg_current_path");
        if (folder == null)
            folder = intent.getStringExtra("arg_start_path");
        File dir = folder == null ? Environment.getExternalStorageDirectory() : new File(folder);
        files = dir.listFiles((FileFilter) intent.getSerializableExtra("arg_filter"));
        if (files == null)
            files = new File[0];
        Arrays.sort(files);
        if (intent.getStringExtra("arg_title") != null)
            setTitle(intent.getStringExtra("arg_title"));
        ArrayList<String> names = new ArrayList<>();
        for (File file : files)
            names.add(file.getName());
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // In this stub a tapped folder is returned as the result just like a file, unlike the
        // library's picker screen, which opens a tapped folder and returns only files.
        setResult(RESULT_OK, new Intent().putExtra("result_file_path", files[position].getAbsolutePath()));
        finish();
    }
}
