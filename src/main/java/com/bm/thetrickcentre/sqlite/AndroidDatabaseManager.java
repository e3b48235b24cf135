/*
 * Shows the app database's table names in a plain list. onCreate builds a ListView in code, asks
 * DbHandler.getData for a cursor over sqlite_master and feeds each name to an ArrayAdapter.
 */
package com.bm.thetrickcentre.sqlite;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Debug screen (opened from the menu's about item on a 192.168.0 backend): lists the tables of the
 * app database, read through DbHandler.getData.
 */
public class AndroidDatabaseManager extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);

        ArrayList<String> tables = new ArrayList<String>();
        // Only the first cursor in the list that getData returns is read; each row's first column
        // is one table name.
        Cursor c = new DbHandler(this).getData("SELECT name FROM sqlite_master WHERE type='table'").get(0);
        if (c != null) {
            do {
                tables.add(c.getString(0));
            } while (c.moveToNext());
            c.close();
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tables));
    }
}
