/*
 * Checks that the test runtime uses the manifest's AnalyticsApplication and that opening the home
 * screen leaves a database at user_version 4 with all twelve expected tables. It also checks that
 * a banner saved beforehand appears as the only item of the banner grid.
 */
package com.ixrorex.ixrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.GridView;

import com.ixrorex.ixrorex.analytics.AnalyticsApplication;
import com.ixrorex.ixrorex.model.Banner;
import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.sync.Controller;
import com.ixrorex.ixrorex.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestSupport {

    @Test
    public void launcherOpensSchemaFourDatabaseAndShowsStoredBanners() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AnalyticsApplication);
        Banner banner = new Banner();
        banner.setImmagine("banner1.png");
        banner.setOrdine(1);
        // Saved before the screen opens, so the grid's first load includes it.
        Controller.save(banner);

        // checkedHome marks the update check as just done, so the home screen shows only what is
        // already stored.
        MainActivity home = checkedHome();

        Cursor version = Controller.wrapper.execQuery("PRAGMA user_version");
        version.moveToFirst();
        assertEquals(4, version.getInt(0));
        version.close();
        Set<String> tables = new HashSet<>();
        Cursor c = Controller.wrapper.execQuery("SELECT name FROM sqlite_master WHERE type = 'table'");
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        for (String table : new String[]{"Config", "Banner", "Prodotti", "Keywords", "Cataloghi", "Categorie",
                "Pubblicazioni", "Documenti", "Pagine", "Pagine2Documenti", "Gruppi", "Sottogruppi"}) {
            // The table name is the failure message, so a failure names the missing table.
            assertTrue(table, tables.contains(table));
        }
        assertEquals(1, ((GridView) home.findViewById(R.id.banner_list)).getAdapter().getCount());
    }
}
