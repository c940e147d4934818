package com.renvedor.surattalak;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start: lists the audio screens by name and opens the one that is tapped.
 */
public class MainActivity extends ListActivity {
    /**
     * The screens, in the order listed: the activity's class name in this package, then the name
     * shown. A screen joins the list with one more line here (and its activity in the manifest).
     */
    static final String[][] SCREENS = {
        { "Audio61791", "Audio 61791" },
        { "Audio61792", "Audio 61792" },
        { "Audio61793", "Audio 61793" },
        { "Audio61794", "Audio 61794" },
        { "Audio61795", "Audio 61795" },
        { "Audio61796", "Audio 61796" },
        { "Audio61797", "Audio 61797" },
        { "Audio61798", "Audio 61798" },
        { "Audio61799", "Audio 61799" },
        { "Audio61800", "Audio 61800" },
        { "Audio61801", "Audio 61801" },
        { "Audio61802", "Audio 61802" },
        { "Audio61803", "Audio 61803" },
    };

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        String[] names = new String[SCREENS.length];
        for (int i = 0; i < SCREENS.length; i++) {
            names[i] = SCREENS[i][1];
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        startActivity(new Intent().setClassName(this, getPackageName() + "." + SCREENS[position][0]));
    }

    /**
     * The position of the screen with this class name in SCREENS, or -1.
     */
    static int indexOf(String className) {
        for (int i = 0; i < SCREENS.length; i++) {
            if (SCREENS[i][0].equals(className)) {
                return i;
            }
        }
        return -1;
    }
}
