/*
 * Binds product rows from a Cursor into RecyclerView items for ProductsActivity.
 * onCreateViewHolder inflates one product_row layout per holder, and onBindViewHolder passes every
 * bind to MyViewHolder.bindData, which reads the current row's columns and fills the views. Which
 * price is shown, and which promotion badges appear, depends on the Config loaded once in the
 * constructor, mainly its user_tipo and visualizza_prezzo_listino. The selected map is owned by
 * the caller and changed in place by the check button. Wishlist and link clicks go through
 * Controller, FormActivity, the browser and the analytics tracker.
 */
package com.ixrorex.ixrorex.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorex.ixrorex.R;
import com.ixrorex.ixrorex.analytics.AnalyticsApplication;
import com.ixrorex.ixrorex.model.Config;
import com.ixrorex.ixrorex.model.Gruppi;
import com.ixrorex.ixrorex.model.Prodotti;
import com.ixrorex.ixrorex.model.Sottogruppi;
import com.ixrorex.ixrorex.sync.Controller;
import com.ixrorex.ixrorex.sync.HttpHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Holders are recycled, so every conditional view in a row is given an explicit visibility and
 * listener on each bind; otherwise state from a previous product would carry over.
 */
public class RVAdapter extends RecyclerViewCursorAdapter<RVAdapter.MyViewHolder> {

    private final LayoutInflater layoutInflater;
    private final Context context;
    /**
     * A description longer than this many lines starts collapsed to this limit and gets an expand
     * toggle.
     */
    private final static int MAX_LINES = 3;

    private final ProductsActivity activity;

    /**
     * Read once in the constructor, so a bind always uses the config as it was when this adapter
     * was built. bindData dereferences it directly when choosing prices.
     */
    Config config;

    /**
     * Keyed by product id and shared by reference with the activity. The check button adds or
     * removes entries, so the activity sees the change without a callback except for
     * PreferitiActivity.
     */
    HashMap<Integer, Prodotti> selected;
    /**
     * When true, each row shows the selection check button that edits selected; when false that
     * button is hidden.
     */
    boolean preferiti;

    /**
     * The context is used for inflation, resources and starting activities. The activity is used
     * for colors and for refresh callbacks after a wishlist toggle.
     */
    public RVAdapter(Context context, Cursor c, ProductsActivity activity, HashMap<Integer, Prodotti> selected, boolean preferiti) {
        super(c);
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = activity;
        this.config = Controller.getConfig(context);
        this.selected = selected;
        this.preferiti = preferiti;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        final View view = layoutInflater.inflate(R.layout.product_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, Cursor cursor) {
        // The adapter's context is passed along so click listeners created during the bind can
        // start activities and reach the application.
        holder.bindData(cursor, context);
    }

    /**
     * Looks up every child view once in the constructor. bindData then rewrites all of them for
     * whichever cursor row the holder is given.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Intent extra keys read by FormActivity for the product and supplier codes.
         */
        private final static String PRODUCT_CODE = "product_code";
        private final static String PRODUCT_SUPPLIER_CODE = "product_supplier_code";

        private ImageView productLogo;
        private LinearLayout productCatalog;

        private IxroRexTextView productCode;
        private IxroRexTextView productSupplierCode;
        private IxroRexTextView productPrice;
        private IxroRexTextView productPrice2;

        private IxroRexTextView ivaLabel;

        private IxroRexTextView productUM;
        private IxroRexTextView productDescription;
        private IxroRexButton productLink;

        private IxroRexTextView productSupplierNamePlaceholder;
        private LinearLayout productStatus;
        private ImageButton productExpandDescription;
        private LinearLayout productExpandDescriptionContainer;
        private LinearLayout logoContainer;

        /**
         * Each holder has its own formatter. It uses Italian grouping and decimal symbols, so
         * 1234.5 formats as "1.234,50".
         */
        private NumberFormat formatter = NumberFormat.getInstance(Locale.ITALIAN);

        private IxroRexButton button_preferiti;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Fixing both minimum and maximum fraction digits at 2 gives every price exactly two
            // decimals. The minimum of one integer digit keeps the leading zero, so 0.5 becomes
            // "0,50".
            formatter.setMaximumFractionDigits(2);
            formatter.setMinimumFractionDigits(2);
            formatter.setMinimumIntegerDigits(1);

            this.productLogo = (ImageView) itemView.findViewById(R.id.product_logo);
            // The row starts with no image; a logo is only loaded by Picasso in bindData when the
            // row has one.
            productLogo.setImageDrawable(null);

            this.productCatalog = (LinearLayout) itemView.findViewById(R.id.product_at_catalog);

            this.productCode = (IxroRexTextView) itemView.findViewById(R.id.product_code);
            this.productSupplierCode = (IxroRexTextView) itemView.findViewById(R.id.product_supplier_code);
            this.productPrice = (IxroRexTextView) itemView.findViewById(R.id.product_price);
            this.productPrice2 = (IxroRexTextView) itemView.findViewById(R.id.product_price2);
            this.ivaLabel = (IxroRexTextView) itemView.findViewById(R.id.iva_label);

            this.productUM = (IxroRexTextView) itemView.findViewById(R.id.product_um);
            this.productDescription = (IxroRexTextView) itemView.findViewById(R.id.product_description);

            this.productLink = (IxroRexButton) itemView.findViewById(R.id.product_link);

            this.productSupplierNamePlaceholder = (IxroRexTextView) itemView.findViewById(R.id.product_supplier);
            this.productStatus = (LinearLayout) itemView.findViewById(R.id.product_status);
            this.productExpandDescription = (ImageButton) itemView.findViewById(R.id.product_expand_description);
            this.productExpandDescriptionContainer = (LinearLayout) itemView.findViewById(R.id.product_expand_description_container);

            this.logoContainer = (LinearLayout) itemView.findViewById(R.id.logoContainer);

            this.button_preferiti = (IxroRexButton) itemView.findViewById(R.id.preferiti);

            // These promo, group and extra fields are declared further down in the class but
            // filled here with the other views.
            layout_promo = (LinearLayout) itemView.findViewById(R.id.product_promo_container);
            label_promo = (TextView) itemView.findViewById(R.id.product_promo);

            label_gruppo = (TextView) itemView.findViewById(R.id.label_gruppo);

            // The nine slots line up by index with the extra1..extra9 cursor columns, the
            // sottogruppo extra labels and layout_extra, and bindData walks all four together.
            label_extra_etichette = new TextView[9];
            label_extra_etichette[0] = (TextView) itemView.findViewById(R.id.label_etichetta_extra1);
            label_extra_etichette[1] = (TextView) itemView.findViewById(R.id.label_etichetta_extra2);
            label_extra_etichette[2] = (TextView) itemView.findViewById(R.id.label_etichetta_extra3);
            label_extra_etichette[3] = (TextView) itemView.findViewById(R.id.label_etichetta_extra4);
            label_extra_etichette[4] = (TextView) itemView.findViewById(R.id.label_etichetta_extra5);
            label_extra_etichette[5] = (TextView) itemView.findViewById(R.id.label_etichetta_extra6);
            label_extra_etichette[6] = (TextView) itemView.findViewById(R.id.label_etichetta_extra7);
            label_extra_etichette[7] = (TextView) itemView.findViewById(R.id.label_etichetta_extra8);
            label_extra_etichette[8] = (TextView) itemView.findViewById(R.id.label_etichetta_extra9);

            label_extra_valori = new TextView[9];
            label_extra_valori[0] = (TextView) itemView.findViewById(R.id.label_valore_extra1);
            label_extra_valori[1] = (TextView) itemView.findViewById(R.id.label_valore_extra2);
            label_extra_valori[2] = (TextView) itemView.findViewById(R.id.label_valore_extra3);
            label_extra_valori[3] = (TextView) itemView.findViewById(R.id.label_valore_extra4);
            label_extra_valori[4] = (TextView) itemView.findViewById(R.id.label_valore_extra5);
            label_extra_valori[5] = (TextView) itemView.findViewById(R.id.label_valore_extra6);
            label_extra_valori[6] = (TextView) itemView.findViewById(R.id.label_valore_extra7);
            label_extra_valori[7] = (TextView) itemView.findViewById(R.id.label_valore_extra8);
            label_extra_valori[8] = (TextView) itemView.findViewById(R.id.label_valore_extra9);

            layout_extra = new LinearLayout[9];
            layout_extra[0] = (LinearLayout) itemView.findViewById(R.id.layout_extra1);
            layout_extra[1] = (LinearLayout) itemView.findViewById(R.id.layout_extra2);
            layout_extra[2] = (LinearLayout) itemView.findViewById(R.id.layout_extra3);
            layout_extra[3] = (LinearLayout) itemView.findViewById(R.id.layout_extra4);
            layout_extra[4] = (LinearLayout) itemView.findViewById(R.id.layout_extra5);
            layout_extra[5] = (LinearLayout) itemView.findViewById(R.id.layout_extra6);
            layout_extra[6] = (LinearLayout) itemView.findViewById(R.id.layout_extra7);
            layout_extra[7] = (LinearLayout) itemView.findViewById(R.id.layout_extra8);
            layout_extra[8] = (LinearLayout) itemView.findViewById(R.id.layout_extra9);
        }

        /**
         * Both branches set background, text and text color. A recycled button therefore never
         * keeps part of the other state's look. True gives the bordered drawable with the remove
         * text; false gives a solid product_code background with colorPrimary text.
         */
        public void setupPreferitiButton(Button button, boolean aggiunto, Context context) {
            if(aggiunto) {
                button.setBackground(ContextCompat.getDrawable(context, R.drawable.preferiti_border));
                button.setText(context.getString(R.string.rimuovi_preferiti));
                button.setTextColor(ContextCompat.getColor(context, R.color.product_code));
            } else {
                button.setText(context.getString(R.string.aggiungi_preferiti));
                button.setBackgroundColor(ContextCompat.getColor(context,R.color.product_code));
                button.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }
        }

        private LinearLayout layout_promo;
        private TextView label_promo;

        private TextView label_gruppo;
        private TextView[] label_extra_etichette;
        private TextView[] label_extra_valori;

        private LinearLayout[] layout_extra;

        /**
         * Reads every needed column by name up front. getColumnIndexOrThrow fails fast if the
         * query lacks one, before any view is half updated.
         */
        public void bindData(Cursor cursor, final Context context) {
            final String code = cursor.getString(cursor.getColumnIndexOrThrow("codice"));
            final String description = cursor.getString(cursor.getColumnIndexOrThrow("descrizione"));
            String price = cursor.getString(cursor.getColumnIndexOrThrow("prezzo"));
            String price_2 = cursor.getString(cursor.getColumnIndexOrThrow("prezzo_2"));
            String price_3 = cursor.getString(cursor.getColumnIndexOrThrow("prezzo_3"));
            String price_4 = cursor.getString(cursor.getColumnIndexOrThrow("prezzo_4"));

            final String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            final String logo = cursor.getString(cursor.getColumnIndexOrThrow("logo"));
            final String supplierCode = cursor.getString(cursor.getColumnIndexOrThrow("codiceFornitore"));

            String um = cursor.getString(cursor.getColumnIndexOrThrow("um"));
            String supplier = cursor.getString(cursor.getColumnIndexOrThrow("fornitore"));

            // Any nonzero integer counts as true for stato, sponsor and wishlist.
            final boolean status = cursor.getInt(cursor.getColumnIndexOrThrow("stato")) == 0 ? false : true;
            final boolean sponsor = cursor.getInt(cursor.getColumnIndexOrThrow("sponsor")) == 0 ? false : true;

            final boolean wishlist = cursor.getInt(cursor.getColumnIndexOrThrow("wishlist")) == 0 ? false : true;

            String promo = cursor.getString(cursor.getColumnIndexOrThrow("promozione"));

            final Integer id_sottogruppi = cursor.getInt(cursor.getColumnIndexOrThrow("id_sottogruppi"));
            final Integer id = cursor.getInt(cursor.getColumnIndexOrThrow(Prodotti.TABLE_ID));

            // Only a recognised promotion label sets this. An unknown or empty label leaves the
            // badge hidden even though its text may already be set.
            boolean promo_ok = false;
            if(promo == null) {
                promo = "";
            }
            // Matching below is on the trimmed text but is case-sensitive. For example, " krio "
            // matches "krio", while "Krio" does not and stays hidden.
            promo = promo.trim();
            if(!promo.isEmpty()) {
                label_promo.setText(promo.toUpperCase());
                if(promo.equals("fuori tutto")) {
                    promo_ok = true;
                    layout_promo.setBackgroundColor(activity.getResources().getColor(R.color.promo_fuori));
                }
                else if(promo.equals("progetto benessere")) {
                    promo_ok = true;
                    layout_promo.setBackgroundColor(activity.getResources().getColor(R.color.promo_benessere));
                }
                else if(promo.equals("emporio") || promo.equals("in promozione") || promo.equals("krio") || promo.equals("hot for you")) {
                    // these promotions are shown only to agents and installers
                    if(config == null || config.user_tipo == null) {
                    }
                    else if(config.user_tipo.equals("agente") || config.user_tipo.equals("installatore")) {
                        // Reached only for agente or installatore users. For any other user, or
                        // when config or user_tipo is null, these four labels leave promo_ok false
                        // and the badge hidden.
                        promo_ok = true;
                        if(promo.equals("emporio"))
                            layout_promo.setBackgroundColor(ContextCompat.getColor(activity, R.color.promo_emporio));
                        else if(promo.equals("in promozione"))
                            layout_promo.setBackgroundColor(ContextCompat.getColor(activity, R.color.promo_promo));
                        else if(promo.equals("krio"))
                            layout_promo.setBackgroundColor(ContextCompat.getColor(activity, R.color.promo_krio));
                        else if(promo.equals("hot for you"))
                            layout_promo.setBackgroundColor(ContextCompat.getColor(activity, R.color.promo_hot));
                    }
                }
            }
            // Visibility is set in both branches so a recycled row showing a badge loses it when
            // the new product has none.
            if(promo_ok) {
                layout_promo.setVisibility(View.VISIBLE);
            } else {
                layout_promo.setVisibility(View.GONE);
            }

            // The spaces pad the code inside its label; supplierCode gets the same treatment
            // further down.
            productCode.setText(" " + code + " ");
            productDescription.setText(description);

            // The price column depends on user_tipo. "professionista" uses prezzo_2, and agente or
            // installatore use prezzo_4 when visualizza_prezzo_listino is 1, otherwise prezzo_3.
            // Any other type uses prezzo. Every branch except agente or installatore with the flag
            // at 1 hides the second price line.
            String prezzo = price;
            if("professionista".equals(config.user_tipo)) {
                prezzo = price_2;
                productPrice2.setVisibility(View.GONE);
            }
            else if("installatore".equals(config.user_tipo) || "agente".equals(config.user_tipo)) {
                if(config.visualizza_prezzo_listino == 1) {
                    prezzo = price_4;
                }
                else {
                    prezzo = price_3;
                    productPrice2.setVisibility(View.GONE);
                }
            }
            else {
                productPrice2.setVisibility(View.GONE);
            }

            // The IVA label appears only for agente or installatore with the flag at 0, which is
            // the prezzo_3 case. It may be hidden again below when the price is the information
            // marker.
            if("installatore".equals(config.user_tipo) || "agente".equals(config.user_tipo)) {
                if(config.visualizza_prezzo_listino == 0) ivaLabel.setVisibility(View.VISIBLE);
                else ivaLabel.setVisibility(View.GONE);
            } else {
                ivaLabel.setVisibility(View.GONE);
            }

            // This default stays when the chosen price column is null.
            productPrice.setText("A richiesta");

            if(prezzo != null) {
                // The letter "i" in either case marks a product priced on request. It shows an
                // ask-for-information text and hides the unit and IVA label.
                if (prezzo.equalsIgnoreCase("i")){
                    productPrice.setText("Chiedi Informazioni");
                    productUM.setVisibility(View.INVISIBLE);
                    ivaLabel.setVisibility(View.GONE);
                }else{
                    productUM.setVisibility(View.VISIBLE);
                    // The decimal comma is swapped for a dot before parsing, so "12,5" becomes
                    // 12.5 and is shown as the valute string followed by "12,50". A null parse
                    // result falls back to "A richiesta".
                    Double doublePrice = Controller.parseDouble(prezzo.replace(",","."));
                    if(doublePrice != null) {
                        if ("installatore".equals(config.user_tipo) || "agente".equals(config.user_tipo)) {
                            productPrice.setText(context.getResources().getString(R.string.valute) + formatter.format(doublePrice));
                        } else {
                            productPrice.setText(context.getResources().getString(R.string.valute) + formatter.format(doublePrice));
                        }
                    } else {
                        productPrice.setText("A richiesta");
                    }
                }
            }

            // VAT defaults to 22 when config.iva is null or the literal text "null". A value that
            // fails to parse also ends up as 22 through the catch below.
            String iva_text = config.iva;
            if (iva_text == null || iva_text.equals("null"))
                iva_text = "22";

            Double iva;
            try {
                iva = Double.parseDouble(iva_text);
            } catch (Exception ex) {
                ex.printStackTrace();
                iva = new Double(22);
            }

            // The second line is built only for agente or installatore with the flag at 1 and a
            // non-null prezzo_4. In that case the first line also shows prezzo_4, so the two lines
            // show the same amount without and with VAT.
            if(("installatore".equals(config.user_tipo) || "agente".equals(config.user_tipo)) && config.visualizza_prezzo_listino != null && config.visualizza_prezzo_listino == 1 && iva != null && price_4 != null) {
                String prezzo2 = price_4;
                // The "i" marker here also hides the unit and the IVA label, matching the first
                // price's handling.
                if (prezzo2.equalsIgnoreCase("i")){
                    productPrice2.setText("Chiedi Informazioni");
                    productUM.setVisibility(View.INVISIBLE);
                    ivaLabel.setVisibility(View.GONE);
                }else{
                    productUM.setVisibility(View.VISIBLE);
                    // Worked example: iva 22 gives a factor of 1.22. prezzo_4 "100,00" parses to
                    // 100.0 and becomes 122.0, displayed as the valute string plus "122,00 i.i.".
                    Double ivaPerc = 1 + (iva / 100);
                    Double doubleSecondPrice = Controller.parseDouble(prezzo2.replace(",","."));
                    if(doubleSecondPrice != null) {
                        Double finalDoubleSecondPrice = doubleSecondPrice * ivaPerc;
                        if(finalDoubleSecondPrice != null) {
                            String secondPrice = formatter.format(finalDoubleSecondPrice);
                            productPrice2.setText(context.getResources().getString(R.string.valute) + secondPrice + " i.i.");
                        } else {
                            productPrice2.setText("A richiesta");
                        }
                    } else {
                        productPrice2.setText("A richiesta");
                    }
                }
            } else {
                productPrice2.setText("A richiesta");
            }

            // The product id is stored on the button and read back in the click. A new listener is
            // attached on each bind, so the click always reads the id of the product currently
            // shown.
            button_preferiti.setTag(cursor.getInt(cursor.getColumnIndexOrThrow(Prodotti.TABLE_ID)));
            setupPreferitiButton(button_preferiti, wishlist, context);
            button_preferiti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Loads the product, flips its wishlist flag, saves it and asks the activity
                    // to refresh. The button's look is not changed here; it only changes when the
                    // row is bound again.
                    Integer id = (Integer) v.getTag();
                    Prodotti p = Controller.getProdotto(id);
                    p.wishlist = !p.wishlist;
                    Controller.save(p);
                    activity.notifyDataChanged();
                }
            });

            // Any non-null link containing "http" (which also covers "https") gets the site
            // button. All other links, including empty ones, get the request-form button instead.
            if(link != null && !link.isEmpty() && (link.contains("http") || link.contains("https"))) {
                productCatalog.setVisibility(View.VISIBLE);
                // The URL travels on the view tag, so the click handler opens whatever link the
                // last bind stored.
                productLink.setTag(link);

                productLink.setBackgroundColor(ContextCompat.getColor(context, R.color.product_button_background_site));
                productLink.setTextColor(ContextCompat.getColor(context, R.color.product_button_text_site));
                productLink.setText(context.getResources().getString(R.string.product_button_see_site));
                productLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast requires the app's Application class to be
                        // AnalyticsApplication; otherwise the click throws ClassCastException. The
                        // event label joins the action name with the product code captured at bind
                        // time.
                        AnalyticsApplication application = (AnalyticsApplication) context.getApplicationContext();
                        Tracker mTracker = application.getDefaultTracker();
                        mTracker.setScreenName("Lista Prodotti");
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setLabel("VEDI SITO - " + code)
                                .setAction("Click")
                                .build());
                        String url = (String) v.getTag();
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri); //ACTION_VIEW is a generic "open url in the appropriate app" intent
                        context.startActivity(intent);
                    }
                });
            }
            else {
                // Without a usable link the catalog area is hidden, and the same button is
                // restyled to open the request form.
                productCatalog.setVisibility(View.GONE);
                if(Build.VERSION.SDK_INT == 16) {
                    productLink.setBackground(ContextCompat.getDrawable(context, R.color.product_button_background_site));
                }
                else {
                    productLink.setBackground(ContextCompat.getDrawable(context, R.drawable.product_link_border));
                }

                productLink.setBackground(ContextCompat.getDrawable(context, R.drawable.product_link_border));
                productLink.setTextColor(ContextCompat.getColor(context, R.color.product_button_text_request));
                productLink.setText(context.getResources().getString(R.string.product_button_request));
                productLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsApplication application = (AnalyticsApplication) context.getApplicationContext();
                        Tracker mTracker = application.getDefaultTracker();
                        mTracker.setScreenName("Lista Prodotti");
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Action")
                                .setLabel("INVIA RICHIESTA - " + code)
                                .setAction("Click")
                                .build());
                        // The form receives the code and supplier code captured when this row was
                        // bound, under the holder's extra keys.
                        Intent intent = new Intent(context, FormActivity.class);
                        intent.putExtra(PRODUCT_CODE, code);
                        intent.putExtra(PRODUCT_SUPPLIER_CODE, supplierCode);
                        context.startActivity(intent);
                    }
                });
            }

            // Chooses among three layouts. With a logo, the image is shown and the supplier name
            // is filled but hidden. With only a supplier name, the name is shown without an image.
            // With neither, the whole container is hidden.
            if(logo != null && !logo.isEmpty()) {
                logoContainer.setVisibility(View.VISIBLE);
                productSupplierNamePlaceholder.setVisibility(View.GONE);
                productLogo.setVisibility(View.VISIBLE);
                productSupplierNamePlaceholder.setText(supplier);

                // A layout width of zero or less (such as MATCH_PARENT or WRAP_CONTENT) falls back
                // to the screen width in pixels. The height is passed through as it is.
                int height = productLogo.getLayoutParams().height;
                int width = productLogo.getLayoutParams().width <= 0 ? context.getResources().getDisplayMetrics().widthPixels : productLogo.getLayoutParams().width;

                String logoLink = HttpHandler.getImageLink(logo, width, height);
                // Building the animated placeholder can throw IOException. In that case the logo
                // is loaded without a placeholder rather than not at all.
                try {
                    Picasso.get()
                            .load(logoLink)
                            .placeholder(new GifDrawable(context.getResources(), R.drawable.loader))
                            .into(productLogo);
                } catch (IOException e) {
                    Picasso.get().load(logoLink).into(productLogo);
                }
            }
            else if (!(supplier == null || supplier.isEmpty())) {
                logoContainer.setVisibility(View.VISIBLE);
                productSupplierNamePlaceholder.setVisibility(View.VISIBLE);
                productLogo.setVisibility(View.GONE);
                productSupplierNamePlaceholder.setText(supplier);
            } else {
                logoContainer.setVisibility(View.GONE);
            }

            productSupplierCode.setText(" " + supplierCode + " ");
            productUM.setText(um);

            // A product whose stato is set shows the status strip, colored by sponsor. Otherwise
            // the strip is INVISIBLE, so it still takes its space and rows stay aligned.
            if(status) {
                productStatus.setVisibility(View.VISIBLE);
                if (sponsor) {
                    productStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.product_sponsor));
                }
                else {
                    productStatus.setBackgroundColor(ContextCompat.getColor(context, R.color.product_no_sponsor));
                }
            }
            else {
                productStatus.setVisibility(View.INVISIBLE);
            }

            // The line count is captured once after layout and reused as the expanded maxLines.
            // For a 5-line description the text collapses to 3 with a plus icon; a tap expands it
            // to 5 with a minus icon, and another tap collapses it again. Both branches reset
            // maxLines to MAX_LINES, so a recycled row never stays expanded.
            if(productExpandDescription != null) {
                // line count is only known after layout
                productExpandDescriptionContainer.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final int lineCount = productDescription.getLineCount();

                        if (lineCount > MAX_LINES) {

                            View.OnClickListener clickListener = new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (productDescription.getMaxLines() == MAX_LINES) {
                                        productDescription.setMaxLines(lineCount);
                                        productExpandDescription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.meno));
                                    }
                                    else {
                                        productDescription.setMaxLines(MAX_LINES);
                                        productExpandDescription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.plus));
                                    }
                                }
                            };
                            productDescription.setMaxLines(MAX_LINES);
                            productExpandDescription.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.plus));
                            productExpandDescriptionContainer.setVisibility(View.VISIBLE);
                            productDescription.setOnClickListener(clickListener);
                            productExpandDescriptionContainer.setOnClickListener(clickListener);
                        } else {
                            productExpandDescriptionContainer.setVisibility(View.GONE);
                            productExpandDescriptionContainer.setOnClickListener(null);
                            productDescription.setOnClickListener(null);
                            productDescription.setMaxLines(MAX_LINES);
                        }
                    }
                });
            }

            // These two views are looked up on every bind instead of being cached in the
            // constructor.
            LinearLayout button_check = (LinearLayout) itemView.findViewById(R.id.button_check);
            final Button image_check = (Button) itemView.findViewById(R.id.image_check);
            // In selection mode the check drawable reflects whether this product's id is already a
            // key in selected. A click toggles the entry, stores a freshly loaded Prodotti as the
            // value and tells a PreferitiActivity to update.
            if(preferiti) {
                if(selected.get(id) != null)
                    image_check.setBackground(ContextCompat.getDrawable(activity, R.drawable.check_on));
                else
                    image_check.setBackground(ContextCompat.getDrawable(activity, R.drawable.check_off));

                button_check.setVisibility(View.VISIBLE);
                button_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(selected.get(id) != null) {
                            selected.remove(id);
                            image_check.setBackground(ContextCompat.getDrawable(activity, R.drawable.check_off));
                        } else {
                            selected.put(id, Controller.getProdotto(id));
                            image_check.setBackground(ContextCompat.getDrawable(activity, R.drawable.check_on));
                        }
                        if(activity instanceof PreferitiActivity) {
                            ((PreferitiActivity)activity).aggiornaSelected();
                        }
                    }
                });
            } else {
                button_check.setVisibility(View.GONE);
            }

            // The group label and all nine extra rows are hidden first and shown again only when
            // data is found, so a recycled row never shows a previous product's group or extras.
            label_gruppo.setVisibility(View.GONE);
            for(int i = 0; i < 9; i++) {
                LinearLayout layout = layout_extra[i];
                layout.setVisibility(View.GONE);
            }
            // Resolves the subgroup, then its group, through Controller. If the id is not positive
            // or either lookup returns null, the group label and extras stay hidden.
            if(id_sottogruppi != null && id_sottogruppi > 0) {
                Sottogruppi sottogruppo = Controller.getSottogruppo(id_sottogruppi);
                if(sottogruppo != null && sottogruppo.id_gruppi != null && sottogruppo.id_gruppi > 0) {
                    Gruppi gruppo = Controller.getGruppo(sottogruppo.id_gruppi);
                    if(gruppo != null) {
                        // Null names become empty strings. For example, group "A" and subgroup "B"
                        // render as a bold "A" followed by "B".
                        String nome_gruppo = gruppo.nome == null ? "" : gruppo.nome;
                        String nome_sottogruppo = sottogruppo.nome == null ? "" : sottogruppo.nome;
                        String stringaHtml = "<b>" + nome_gruppo + "</b>   " + nome_sottogruppo;
                        // The flags argument of Html.fromHtml only exists from Android N; older
                        // versions use the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            label_gruppo.setText(Html.fromHtml(stringaHtml,Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            label_gruppo.setText(Html.fromHtml(stringaHtml));
                        }
                        label_gruppo.setVisibility(View.VISIBLE);
                        // The extra values come from the cursor row and their labels from the
                        // subgroup. They are read only when the group chain resolves.
                        String[] extra_valori = new String[] {
                                cursor.getString(cursor.getColumnIndexOrThrow("extra1")),
                                cursor.getString(cursor.getColumnIndexOrThrow("extra2")),
                                cursor.getString(cursor.getColumnIndexOrThrow("extra3")),
                                cursor.getString(cursor.getColumnIndexOrThrow("extra4")),
                                cursor.getString(cursor.getColumnIndexOrThrow("extra5")),
                                cursor.getString(cursor.getColumnIndexOrThrow("extra6")),
                                cursor.getString(cursor.getColumnIndexOrThrow("extra7")),
                                cursor.getString(cursor.getColumnIndexOrThrow("extra8")),
                                cursor.getString(cursor.getColumnIndexOrThrow("extra9")),
                        };
                        String[] extra_etichette = new String[] {
                                sottogruppo.extra1,
                                sottogruppo.extra2,
                                sottogruppo.extra3,
                                sottogruppo.extra4,
                                sottogruppo.extra5,
                                sottogruppo.extra6,
                                sottogruppo.extra7,
                                sottogruppo.extra8,
                                sottogruppo.extra9,
                        };
                        for(int i = 0; i < 9; i++) {
                            String etichetta = extra_etichette[i];
                            String valore = extra_valori[i];
                            TextView label_etichetta = label_extra_etichette[i];
                            TextView label_valore = label_extra_valori[i];
                            LinearLayout layout = layout_extra[i];
                            // Row i is shown only when both its label and its value are non-empty.
                            // For example, a label with an empty value leaves that row hidden from
                            // the reset above.
                            if(etichetta != null && valore != null && !etichetta.isEmpty() && !valore.isEmpty()) {
                                layout.setVisibility(View.VISIBLE);
                                label_etichetta.setText(etichetta);
                                label_valore.setText(valore);
                            }
                        }
                    }
                }
            }
        }
    }
}
