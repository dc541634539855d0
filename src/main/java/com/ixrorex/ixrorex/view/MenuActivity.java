/*
 * Inflates the shared main menu and turns each known item id into the start of the matching
 * screen; every subclass gets the same menu.
 */
package com.ixrorex.ixrorex.view;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.ixrorex.ixrorex.paginae.ActivityCategorie;

/**
 * Toolbar activity with the app menu: producers, favourites, publications and account.
 */
public class MenuActivity extends ToolbarActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays null for any id not listed here, and those items go to the parent's handling.
        Class<?> target = null;
        switch (item.getItemId()) {
            case R.id.menu_produttori:
                target = ProduttoriActivity.class;
                break;
            case R.id.menu_preferiti:
                target = PreferitiActivity.class;
                break;
            case R.id.menu_pubblicazioni:
                target = ActivityCategorie.class;
                break;
            case R.id.menu_account:
                target = AccountActivity.class;
                break;
        }
        if (target == null) {
            return super.onOptionsItemSelected(item);
        }
        // Starts a new screen on top of the current one every time, with no intent flags.
        startActivity(new Intent(this, target));
        return true;
    }
}
