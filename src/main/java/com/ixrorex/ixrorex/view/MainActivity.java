/*
 * Runs the home screen: a search bar, a grid of banners read from the local "Banner" table, and
 * the checks that start a sync. onCreate picks a Device type from whichever root layout id is
 * present, and bindView sizes every banner by that type and the screen width. onResume starts a
 * Check when no check time is stored, when it cannot be parsed, when four or more hours have
 * passed, or after a version change. The syncing flag blocks repeat checks until backFromSync, the
 * SyncDelegate callback, clears it, reloads the banners and opens any publication queued by a push
 * launch.
 */
package com.ixrorex.ixrorex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixrorex.ixrorex.analytics.AnalyticsApplication;
import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.model.paginae.Pubblicazioni;
import com.ixrorex.ixrorex.paginae.ActivityPubblicazioni;
import com.ixrorex.ixrorex.push.MyFirebaseInstanceIDService;
import com.ixrorex.ixrorex.push.MyFirebaseMessagingService;
import com.ixrorex.ixrorex.sync.Check;
import com.ixrorex.ixrorex.sync.Controller;
import com.ixrorex.ixrorex.sync.HttpHandler;
import com.ixrorex.ixrorex.sync.Sync;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;

public class MainActivity extends MenuActivity implements
        View.OnKeyListener,
        View.OnClickListener,
        SyncDelegate{

    /**
     * Intent extra key for the search text passed to ProductsActivity; the reader has to use the
     * same key.
     */
    private static final String KEYWORDS = "keywords";

    private GridView bannerGrid;

    /**
     * Set once in onCreate from which root layout id exists; bindView's size rules switch on it.
     */
    private Device deviceType;

    /**
     * Filled only for phablet and tablet layouts. Smartphones are locked to portrait and never
     * read it.
     */
    private int orientation;

    /**
     * stopProgress hides this only when it is non-null and currently shown.
     */
    private DilatingDotsProgressBar progress;

    private BannerAdapter adapter;

    /**
     * True from the start of a Sync or Check until backFromSync. While it is true, onResume does
     * not start another Check.
     */
    boolean syncing;

    /**
     * Queued in onCreate for a push launch, then started and cleared in backFromSync once the
     * synced data is available.
     */
    private Intent pushIntent;

    /**
     * Reloads the banners from the freshly synced data and then opens the queued push screen, if
     * there is one.
     */
    @Override
    public void backFromSync() {
        syncing = false;
        Controller.showSchermataIniziale(this);

        this.caricaBanner();

        if(pushIntent != null) {
            // A push names a publication: its category is known once the sync has stored it.
            int id_pubblicazione = pushIntent.getIntExtra(MyFirebaseMessagingService.ID_ELEMENTO, -1);
            // An id of 0 or less means the extra was absent, since -1 is the default.
            Pubblicazioni pubblicazione = id_pubblicazione > 0 ? Controller.getPubblicazione(id_pubblicazione) : null;
            if(pubblicazione != null) {
                pushIntent.putExtra(Controller.PASSING_CATEGORIA_CID, pubblicazione.id_categorie);
            }
            // Started even when no publication is found; it then keeps the category id that
            // onCreate put in.
            this.startActivity(pushIntent);
            pushIntent = null;
        }
    }

    public void caricaBanner() {
        // Builds a new cursor ordered by "ordine". The old cursor is closed only after the grid
        // holds the new adapter, so the grid never reads a closed cursor.
        Cursor cursor = Controller.getCursorWhereOrder(null, "ordine", "Banner");
        Cursor previous = adapter == null ? null : adapter.getCursor();
        adapter = new BannerAdapter(this, cursor, true);
        bannerGrid.setAdapter(adapter);
        if (previous != null) previous.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main);
        // Runs before caricaBanner, which makes the first query through Controller.
        Controller.startup(this);

        IxroRexEditText searchBar = (IxroRexEditText) this.findViewById(R.id.product_search);
        searchBar.setOnKeyListener(this);
        searchBar.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        this.bannerGrid = (GridView) this.findViewById(R.id.banner_list);
        this.caricaBanner();

        // The layout picked for the device decides the Device type. Smartphone layouts are also
        // locked to portrait, and only the larger ones record their orientation for bindView.
        if (this.findViewById(R.id.main_smartphone) != null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.deviceType = Device.SMARTPHONE;

            // search_button is an ImageButton in the smartphone layout and a IxroRexButton in
            // the others, so each branch casts to its own type.
            ImageButton searchButtonSmartphone = (ImageButton) this.findViewById(R.id.search_button);
            searchButtonSmartphone.setOnClickListener(this);

        } else if (this.findViewById(R.id.main_phablet) != null) {
            this.orientation = getResources().getConfiguration().orientation;
            this.deviceType = Device.PHABLET;

            IxroRexButton searchButton = (IxroRexButton) this.findViewById(R.id.search_button);
            searchButton.setOnClickListener(this);
        } else if (this.findViewById(R.id.main_tablet) != null || this.findViewById(R.id.main_tablet_land) != null) {
            this.orientation = getResources().getConfiguration().orientation;
            this.deviceType = Device.TABLET;

            IxroRexButton searchButton = (IxroRexButton) this.findViewById(R.id.search_button);
            searchButton.setOnClickListener(this);
        }

        // The token refresh runs on its own thread rather than the UI thread.
        final MyFirebaseInstanceIDService tokenService = new MyFirebaseInstanceIDService();
        new Thread(new Runnable() {
            public void run() {
                tokenService.onTokenRefresh();
            }
        }).start();

        // A launch with "check" set to true starts a Sync. A "categoria" or a push's publication id
        // above 0 also queues the publications screen for that category. syncing is set here because onResume runs right
        // after onCreate and would otherwise start a Check too.
        boolean doCheck = this.getIntent().getBooleanExtra(MyFirebaseMessagingService.DO_CHECK, false);
        int id_categorie = this.getIntent().getIntExtra(Controller.PASSING_CATEGORIA_CID, -1);
        int id_pubblicazione = this.getIntent().getIntExtra(MyFirebaseMessagingService.ID_ELEMENTO, -1);

        if(doCheck) {
            if(id_categorie > 0 || id_pubblicazione > 0){
                pushIntent = new Intent(this, ActivityPubblicazioni.class);
                pushIntent.putExtra(Controller.PASSING_CATEGORIA_CID, id_categorie);
                pushIntent.putExtra(MyFirebaseMessagingService.ID_ELEMENTO, id_pubblicazione);
            }
            new Sync(MainActivity.this, true);
            syncing = true;
        }
    }

    /**
     * Key-up events are handled. Enter runs the search. Delete removes the selection, or the
     * character before the cursor; its key-down is consumed so that one press removes one
     * character. All other events return false.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                    keyEvent.getAction() == KeyEvent.ACTION_UP) {
                String keywords = ((IxroRexEditText) view).getText().toString();

                prepareIntent(keywords);

                return true;
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL &&
                    keyEvent.getAction() == KeyEvent.ACTION_UP) {
                IxroRexEditText searchView = (IxroRexEditText) view;
                int start = searchView.getSelectionStart(), end = searchView.getSelectionEnd();
                // Worked cases: with the cursor at 5 and no selection, start and end are both 5,
                // so [4,5) is deleted. With a selection from 2 to 5, [2,5) is deleted. When end is
                // 0 there is nothing before the cursor, so nothing is removed.
                if (end > 0) {
                    searchView.getText().delete(start < end ? start : end - 1, end);
                }

                return true;
            }
        }


        return keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL;

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_button) {
            IxroRexEditText searchView =
                    (IxroRexEditText) this.findViewById(R.id.product_search);
            String keywords = searchView.getText().toString();

            prepareIntent(keywords);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void prepareIntent(String keywords) {
        // Text made only of whitespace counts as empty and shows the "no text" dialog instead of
        // searching.
        if (!keywords.isEmpty() && !keywords.trim().isEmpty()) {
            // Assumes the app's Application class is AnalyticsApplication; otherwise this cast
            // throws.
            AnalyticsApplication application = (AnalyticsApplication)this.getApplication();
            Tracker tracker = application.getDefaultTracker();

            tracker.setScreenName("Home Page");
            // Each search sends one analytics event labelled with the raw keywords.
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setLabel("Cerca: " + keywords)
                    .setAction("Click")
                    .build());

            Intent intent = new Intent(this, ProductsActivity.class);
            intent.putExtra(MainActivity.KEYWORDS, keywords);

            this.startActivity(intent);
        } else {
            this.showDialog();
        }
    }

    public void setOrientation(int orientation) {
        this.setRequestedOrientation(orientation);
    }

    public void stopProgress() {
        if (this.progress != null && this.progress.isShown()) {
            this.progress.hideNow();
        }
    }

    /**
     * Chosen once in onCreate from the inflated layout.
     */
    private enum Device {
        SMARTPHONE,
        TABLET,
        PHABLET
    }

    /**
     * Caches the banner ImageView per row. newView stores it in the row's tag and bindView reads
     * it back, which avoids a findViewById on every bind.
     */
    private static class ViewHolder {
        private ImageView bannerImage;

        public void initializeComponents(View view) {
            this.bannerImage = (ImageView) view.findViewById(R.id.banner_image);
        }
    }

    private final class BannerAdapter extends CursorAdapter {
        private boolean left = true;

        /**
         * caricaBanner passes autoRequery as true.
         */
        public BannerAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            ViewHolder viewHolder = new ViewHolder();

            View convertView = LayoutInflater.from(context).inflate(R.layout.banner_row, viewGroup, false);

            viewHolder.initializeComponents(convertView);
            convertView.setTag(viewHolder);

            return convertView;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public void bindView(final View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();

            String immagineBanner;

            int viewHeight = 0, viewWidth = 0;
            String image = null;

            // Read for every row, including rows without an image, so any banner can carry a link.
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            // Size examples in pixels. Tablet portrait with a 1200 screen gives 600×200, using
            // immagine_tablet. Tablet landscape with 1920 gives 480×320, using immagine. Phablet
            // landscape with 1600 gives 400×133 after integer division. Smartphone with a grid
            // height of 1600 gives a height of 400 and a width of 400/2*3 = 600. Division
            // truncates before the multiply, so a height of 401 also gives 600.
            switch (deviceType) {
                case TABLET:
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Horizontal image

                        viewWidth = getScreenWidth() / 2;
                        viewHeight = viewWidth / 3;

                        image = cursor.getString(cursor.getColumnIndexOrThrow("immagine_tablet"));
                    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        viewWidth = getScreenWidth() / 4;
                        viewHeight = viewWidth / 3 * 2;

                        image = cursor.getString(cursor.getColumnIndexOrThrow("immagine"));
                    }

                    break;
                case PHABLET:
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Horizontal image

                        viewWidth = getScreenWidth() / 2;
                        viewHeight = viewWidth / 3;

                        image = cursor.getString(cursor.getColumnIndexOrThrow("immagine_tablet"));
                    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Horizontal image

                        viewWidth = getScreenWidth() / 4;
                        viewHeight = viewWidth / 3;

                        image = cursor.getString(cursor.getColumnIndexOrThrow("immagine_tablet"));
                    }

                    break;
                case SMARTPHONE:
                    viewHeight = bannerGrid.getHeight() / 4;
                    // The grid height is 0 before the grid is laid out, so the width falls back to
                    // half the screen. A 1080 screen gives 540×360.
                    if (viewHeight > 0) {
                        viewWidth = viewHeight / 2 * 3;
                    } else {
                        viewWidth = getScreenWidth() / 2;
                        viewHeight = viewWidth / 3 * 2;
                    }

                    image = cursor.getString(cursor.getColumnIndexOrThrow("immagine"));
                    break;

                default:
                    break;
            }

            // Rows with no image name keep their default size and load nothing, but still get the
            // link listener below.
            if (image != null && !image.isEmpty()) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = viewHeight;

                // On smartphones the row keeps its layout width. viewWidth is still used for the
                // URL and for the resize.
                if (deviceType != Device.SMARTPHONE) {
                    params.width = viewWidth;
                }

                view.setLayoutParams(params);

                // Puts the target pixel size into the image URL, so the server can send an image
                // of that size.
                immagineBanner = HttpHandler.getBannerImageLink(image, viewWidth, viewHeight);

                // The GifDrawable constructor can throw IOException while reading the loader
                // resource. The fallback then loads the same URL with no placeholder and no
                // resize.
                try {
                    Picasso.get()
                            .load(immagineBanner)
                            .resize(viewWidth, viewHeight)
                            .placeholder(new GifDrawable(context.getResources(), R.drawable.loader_banner))
                            .into(holder.bannerImage);

                } catch (IOException e) {
                    Picasso.get()
                            .load(immagineBanner)
                            .into(holder.bannerImage);
                }
            }

            // The listener reads the link from the tag at click time. A null or empty link makes
            // the click do nothing.
            holder.bannerImage.setTag(link);
            holder.bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String address = (String) view.getTag();

                    if (address != null && !address.isEmpty()) {
                        Uri url = Uri.parse(address);
                        Intent intent = new Intent(Intent.ACTION_VIEW, url);

                        MainActivity.this.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Returns the absolute difference in whole hours as text, truncated, so 4 h 59 min gives "4".
     * Locale.ITALY fixes the output to plain ASCII digits.
     */
    private String getTimeDiff(Date dateOne, Date dateTwo) {
        String timeDiff;

        long diff = Math.abs(dateOne.getTime() - dateTwo.getTime());
        timeDiff = String.format(Locale.ITALY, "%d", TimeUnit.MILLISECONDS.toHours(diff));

        return timeDiff;
    }

    /**
     * Shown when the search text is blank. OK also clears the search box, so any spaces typed are
     * removed.
     */
    private void showDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        // The container only provides layout parameters to inflate; the dialog view is not
        // attached to it.
        ViewGroup container;
        if (this.findViewById(R.id.products_list_smartphone) == null) {
            container = (ViewGroup) this.findViewById(R.id.products_list);
        } else {
            container = (ViewGroup) this.findViewById(R.id.products_list_smartphone);
        }

        View dialogView = layoutInflater.inflate(R.layout.alert_dialog, container, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        IxroRexButton okButton = (IxroRexButton) dialogView.findViewById(R.id.ok_button);
        IxroRexTextView message = (IxroRexTextView) dialogView.findViewById(R.id.message);

        message.setText(this.getResources().getString(R.string.no_text));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                IxroRexEditText searchView = (IxroRexEditText) MainActivity.this.findViewById(R.id.product_search);
                searchView.getText().clear();
            }
        });

        dialog.show();
    }



    /**
     * Asks before leaving the app. Only this dialog shows the cancel button.
     */
    private void showCloseDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        ViewGroup container;
        if (this.findViewById(R.id.products_list_smartphone) == null) {
            container = (ViewGroup) this.findViewById(R.id.products_list);
        } else {
            container = (ViewGroup) this.findViewById(R.id.products_list_smartphone);
        }

        View dialogView = layoutInflater.inflate(R.layout.alert_dialog, container, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        IxroRexButton okButton = (IxroRexButton) dialogView.findViewById(R.id.ok_button);
        IxroRexButton cancelButton = (IxroRexButton) dialogView.findViewById(R.id.cancel_button);
        cancelButton.setVisibility(View.VISIBLE);

        IxroRexTextView message = (IxroRexTextView) dialogView.findViewById(R.id.message);

        message.setText(this.getResources().getString(R.string.close_app));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // OK sends the user to the home screen and finishes this activity; cancel only
                // closes the dialog.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MainActivity.this.startActivity(intent);
                MainActivity.this.finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onResume() {

        super.onResume();
        // The pattern has to match the format in which config.last_check is stored, or parse
        // throws and a full Check starts.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if(!syncing) {
            Config config = Controller.getConfig(MainActivity.this);

            try {
                // controllo stato aggiornamento versione
                PackageInfo pInfo = this.getPackageManager().
                        getPackageInfo(this.getPackageName(), 0);
                String current_version = pInfo.versionName;

                // On a version change last_check is set to null. The block below then starts
                // Check(this, true) during this same resume, so this block has to run first.
                if (current_version != null && !current_version.equals(config.versione)) {
                    System.out.println("AUMENTO VERSIONE " + current_version + " " +
                            config.versione + " prec. " + config.versione_precedente);
                    config.versione_precedente = config.versione;
                    config.versione = current_version;
                    config.last_check = null;

                    Controller.save(config);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (config != null && config.last_check != null) {
                    Date date = formatter.parse(config.last_check);
                    Integer hours = Controller.parseInt(getTimeDiff(date, new Date()) == null ?
                            "0" :
                            this.getTimeDiff(date, new Date()));

                    // If the last check was at 10:00 and it is now 14:30, hours is 4 and a
                    // Check(false) starts. At 13:59 hours is 3 and nothing runs.
                    if(hours >= 4) {
                        new Check(this, false);
                        syncing = true;
                    }
                } else {
                    new Check(this, true);
                    syncing = true;
                }

            } catch (ParseException e) {
                new Check(this, true);
                syncing = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        this.showCloseDialog();
    }
}
