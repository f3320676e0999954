/*
 * Sets only the screen title, from the "name" extra of the starting intent; the type and id extras
 * are not read here.
 */
package com.fennonor.countrymusicsongs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The songs of one category, artist or album (extras type, id, name), opened e.g. from a push;
 * shows the item's name as its title.
 */
public class SongByCatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));
    }
}
