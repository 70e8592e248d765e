/*
 * Lists the plain files of one folder by name, sorted, and returns the tapped file to the caller.
 * onCreate fills the files field and the adapter's name list in step, so a row position indexes
 * both; onItemClick maps the position back to its File and finishes with that file's Uri as the
 * result.
 */
package com.mitatix.stickfighter.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the files of the folder given as "nononsense.intent.START_PATH" and returns the tapped
 * one as a file:// Uri.
 */
public class AnimationFilePickerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Kept in step with the adapter's names: entry i is the file shown at row i.
     */
    private final ArrayList<File> files = new ArrayList<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_animation_file_picker;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // listFiles returns null when the path is not a readable folder; the list then stays empty
        // and the empty view shows.
        File[] entries = new File(getIntent().getStringExtra("nononsense.intent.START_PATH")).listFiles();
        ArrayList<String> names = new ArrayList<>();
        if (entries != null) {
            Arrays.sort(entries);
            for (File entry : entries) {
                // Folders go into neither list, so they get no row and the two lists keep the same
                // length.
                if (entry.isFile()) {
                    files.add(entry);
                    names.add(entry.getName());
                }
            }
        }

        ListView listView = (ListView) findViewById(R.id.fileListView);
        listView.setEmptyView(findViewById(R.id.emptyView));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes files because files and names were filled together in onCreate.
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(files.get(position))));
        finish();
    }
}
