/*
 * Scans external storage recursively when created and keeps the matching files in a list. Their
 * names are shown in the same order, so one list position indexes both. A tap writes the file's
 * path and name to markAddAudio's static fields, then sets status to 1 and finishes.
 */
package renvetro.videoapps.audiovideomixer;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import renvetro.videoapps.model.markAddAudio;

/**
 * Lists the audio files under external storage. Choosing one hands it to the add-audio screen
 * through markAddAudio; leaving without a choice leaves status 0.
 */
public class markRingdroidSelectActivity extends ListActivity {
    private final ArrayList<File> audioFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findAudio(Environment.getExternalStorageDirectory());
        ArrayList<String> names = new ArrayList<>();
        for (File audio : audioFiles) {
            names.add(audio.getName());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void findAudio(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null for a folder that can't be read, and that folder is skipped without
        // ending the scan.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findAudio(file);
            } else if (file.getName().toLowerCase().matches(".*\\.(mp3|m4a|aac|amr|ogg)")) {
                audioFiles.add(file);
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File audio = audioFiles.get(position);
        markAddAudio.audio_path = audio.getAbsolutePath();
        markAddAudio.audio_name = audio.getName();
        markAddAudio.status = 1;
        finish();
    }
}
