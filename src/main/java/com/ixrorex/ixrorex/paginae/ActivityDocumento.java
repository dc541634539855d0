/*
 * Shows the pages of one publication in a swipeable pager, one page per item in portrait and a
 * pair of pages per item in landscape, under a bar of buttons that open a shared horizontal list.
 * The list holds page previews, the first pages of the category's publications, or the documents
 * attached to the visible pages. onCreate loads the publication named by the intent and the
 * publications of its category; loadPubblicazione then builds the pager adapter, and reloadData
 * queries the attachments of the visible pages. The fields current and currentRight hold the
 * visible page indexes; onPageSelected, changePageFromMenu and configuration changes update them,
 * and reloadData reads them. Each panel method closes the panels opened by the other buttons
 * before it toggles its own.
 */
package com.ixrorex.ixrorex.paginae;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorex.ixrorex.R;
import com.ixrorex.ixrorex.model.paginae.Documenti;
import com.ixrorex.ixrorex.model.paginae.Pagine;
import com.ixrorex.ixrorex.model.paginae.Pubblicazioni;
import com.ixrorex.ixrorex.sync.Controller;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import java.util.ArrayList;

/**
 * Activity che mostra le pagine di un numero
 *
 */
public class ActivityDocumento extends Activity implements ViewPager.OnPageChangeListener {


    private static final String TAG = "ActivityDocumento";
    JazzyViewPager viewPager;

    /**
     * The publication being shown. changePubblicazioneFromMenu replaces it, and loadPubblicazione
     * then reloads its pages.
     */
    Pubblicazioni pubblicazione;
    /**
     * Pages of the current publication, refilled by loadPubblicazione. reloadData, setupPage and
     * onPageSelected index into this list with current and currentRight.
     */
    ArrayList<Pagine> pagine;
    /**
     * Publications of the category of the publication opened in onCreate. It is loaded once and is
     * not refreshed when the publication changes.
     */
    ArrayList<Pubblicazioni> allPub;

    Button btnPubblicazioni,btnAllegati,btnPreview,btnClose;
    View btnCloseCont;
    RecyclerView recyclerView;
    TextView numDocumentiText;
    TextView lblDocumento;

    RelativeLayout containerButton;
    /**
     * True when the adapter was built for landscape, where one pager item holds two pages. Every
     * conversion between a pager item and a page index (doubling or halving) depends on it.
     * setupAdapter sets it before anything reads it.
     */
    Boolean duePagine;

    Boolean scompari;

    // utility varibali
    Boolean isDocumenti;
    Boolean isPreview;

    /**
     * current is the page shown, the left one when two are shown. currentRight is the right-hand
     * page, or -1 when there is none. clicked is the page picked from the preview list, or -1 when none is pending.
     */
    int current;
    int currentRight = -1;
    int clicked = -1;

    /**
     * Documents attached to the one or two visible pages, as last queried by reloadData.
     * selectedDocumento indexes into it with the position it receives, and reloadDocumenti shows
     * the button bar only when the list is non-empty.
     */
    ArrayList<Documenti> docForP;

    AdapterRVPagine adapterPagine  = null;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        scompari = true;

        // The value is -1 when the intent carries no publication id.
        int cidPubblicazione = getIntent().getIntExtra(Controller.PASSING_PUBBLICAZIONE_CID,-1);

        pubblicazione = Controller.getPubblicazione(cidPubblicazione);

        // The layout must be set before any findViewById call below, which would otherwise find no
        // views.
        setContentView(R.layout.layout_documenti);


        containerButton = (RelativeLayout)findViewById(R.id.containerButtonDocument);
        // se voglio che si possa cliccare senza far uscire i pulsanti
        findViewById(R.id.containerButtonSotto).setOnClickListener(new View.OnClickListener() {
            // Having a click listener makes the lower bar consume its own taps. This matches the
            // comment above about clicking without the buttons being dismissed.
            @Override
            public void onClick(View view) {
                // faccio nockdown all'evento
            }
        });

        viewPager = (JazzyViewPager)findViewById(R.id.viewPager);
        // onPageSelected is where current and currentRight are kept in step with swipes.
        viewPager.addOnPageChangeListener(this);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);

        // prendo le referenze ai componenti grafici

        // pulsanti
        btnPubblicazioni = (Button)findViewById(R.id.btnPubblcazioniDoc);
        btnAllegati = (Button)findViewById(R.id.btnAllegatiDoc);
        numDocumentiText = (TextView)findViewById(R.id.textNumDoc);
        btnPreview = (Button)findViewById(R.id.btnPreviewDoc);

        // btn per chiudere
        btnCloseCont = findViewById(R.id.buttonCloseDocumentContainer);
        btnClose = (Button)findViewById(R.id.buttonCloseDocument);

        lblDocumento = (TextView)findViewById(R.id.lblDocumenti);

        // Creo i layout manager per il recyclerView
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager lmanager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(lmanager);
        // Hidden until one of the three panel buttons opens it.
        recyclerView.setVisibility(View.INVISIBLE);

        // creo listener
        btnPubblicazioni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true closes the preview or attachments panel first if one is open.
                pubblicazioni(true);
            }
        });

        btnAllegati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allegati(true);
            }
        });

        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preview(true);
            }
        });

        // btn per chiudere
        btnCloseCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        isDocumenti = true;
        isPreview = false;

        // Loaded here from the category of the first publication only.
        allPub = Controller.getPubblicazioniOfCategory(pubblicazione.id_categorie);

        // pongo a null ogni filtro dell'immagine
        ContextCompat.getDrawable(this,R.drawable.preview_pages).setColorFilter(null);
        // Both button drawables start untinted. Preview and pubblicazioni tint them green while
        // their panel is open and clear the tint when they close it.
        ContextCompat.getDrawable(this,R.drawable.preview_library).setColorFilter(null);

        // This must run before reloadData: it fills pagine and resets current, and reloadData
        // reads both.
        loadPubblicazione();

        reloadData();

    }


    /**
     * The adapter is rebuilt on every call, with the third argument false in landscape and true
     * otherwise. setupPage then positions the pager.
     */
    public void setupAdapter(Configuration config ,boolean newPub){
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            viewPager.setAdapter(new PagineSwipeAdapter(pagine, this, false, viewPager));
            duePagine = true;
        }else {
            viewPager.setAdapter(new PagineSwipeAdapter(pagine, this, true, viewPager));
            duePagine = false;
        }
        setupPage(config,newPub);
    }


    /**
     * When newPub is true, current restarts at 0. In landscape, current is halved to a pager item:
     * for example, current 7 becomes 3, currentRight becomes 4 if the page list has more than 4
     * entries, and the pager moves to item 3.
     */
    private void setupPage(Configuration config ,boolean newPub){

        if(newPub)
            current = 0;

        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE ){
            current /=2;
            if(current +1 < pagine.size())
                currentRight = current +1;
            else
                currentRight = -1;
            viewPager.setCurrentItem(current);
        }else {
            viewPager.setCurrentItem(current);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // The right page is cleared first, because the portrait branch of setupPage never sets
        // currentRight.
        if(currentRight != -1)
            currentRight = -1;

        setupAdapter(newConfig, false);
        reloadData();

        super.onConfigurationChanged(newConfig);
    }

    /**
     * The steps run in this order: load the pages, close the publications panel if it is open,
     * rebuild the adapter with current reset to 0, copy the pager position into current and
     * currentRight, then show or hide the button bar. reloadDocumenti uses docForP as last
     * queried; on the first run docForP is null and the bar is hidden.
     */
    private void loadPubblicazione(){

        pagine = Controller.getPaginePubblicazione(pubblicazione.id_remoto);


        // quando cambio pubblicazione se l'ho aperto lo chiudo
        if(btnPubblicazioni.isSelected())
            pubblicazioni(false);

        setupAdapter(this.getResources().getConfiguration(),true);

        reloadPubblicazione();

        reloadDocumenti();

    }

    @Override
    protected void onResume(){
        super.onResume();
        // Restores the pager position kept in current, the pair holding it in landscape.
        viewPager.setCurrentItem(duePagine ? current / 2 : current);
    }


    private void reloadDocumenti(){
        // metodo chiamato per ricaricare i vari documenti in base alla pagina
        @SuppressWarnings({"UnusedAssignment", "UnusedAssignmentS"}) boolean old_is_documenti = isDocumenti;

        isDocumenti = true;

        // The button bar is shown only when the visible pages have at least one attached document.
        // Null or empty hides it.
        if(docForP != null && docForP.size() > 0){
            containerButton.setVisibility(View.VISIBLE);
        }else{
            containerButton.setVisibility(View.INVISIBLE);
        }
        isDocumenti = old_is_documenti;
    }

    /**
     * Requires a non-empty page list and a current that is a valid index into it. It gathers the
     * ids of the one or two visible pages and queries their documents.
     */
    private void reloadData(){
        // in base alla pagina reperisco o i  2 o la singola  documenti
        ArrayList<Integer> cids = new ArrayList<>();
        // For example, in landscape with current 6 and currentRight 7, the ids of pages 6 and 7
        // are both queried.
        cids.add(pagine.get(current).id_remoto);
        if(currentRight != -1){
            Log.d(TAG, "current right: " + currentRight);
            cids.add(pagine.get(currentRight).id_remoto);
        }
        docForP = Controller.getDocumentPage(cids);
        // If the attachments panel is open, it is closed when the new pages have no documents.
        // Otherwise its list is rebuilt for the new documents.
        if(btnAllegati.isSelected()){
            if(docForP.size() <= 0){
                allegati(false);
            }else{
                reloadViewExtra(true);
            }
        }
        // With no documents, the attachments button is disabled and its count is blanked. The
        // background swap and the dimming need setBackground, which exists only from API 16, so
        // older devices get only the enabled state and the text.
        if(docForP.size() == 0){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                btnAllegati.setBackground(getResources().getDrawable(R.drawable.preview_links));
                btnAllegati.setAlpha(0.3f);
            }
            btnAllegati.setEnabled(false);
            numDocumentiText.setText("");
        }else{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                btnAllegati.setBackground(getResources().getDrawable(R.drawable.preview_links_active));
                btnAllegati.setAlpha(1f);
            }
            btnAllegati.setEnabled(true);
            // Shows the number of attached documents next to the attachments button.
            numDocumentiText.setText(""+docForP.size());
        }
        refreshLblDocumento();
        reloadDocumenti();
    }

    /**
     * Builds the label as the title, the one-based number of the first visible page, and the page
     * total. For example, with 20 pages, pager item 3 gives "7/20" in landscape (3*2+1) and "4/20"
     * in portrait.
     */
    private void refreshLblDocumento(){
        String numeroPagina;
        if(!duePagine){
            numeroPagina = Integer.toString(viewPager.getCurrentItem() + 1);
        }else{
            numeroPagina = Integer.toString((viewPager.getCurrentItem() * 2) + 1);
        }
        lblDocumento.setText(pubblicazione.titolo + " " + numeroPagina + "/" +pagine.size());
    }

    private void reloadPubblicazione(){
        // metodo chiamato per ricaricare il pdf in base alla pagina corrente
        // se lo scrollo partendo da sinistra e torno riprendo da sinistra

        current = viewPager.getCurrentItem();
        if(duePagine){
            // currentRight is set only when a following page exists; otherwise it keeps its
            // previous value.
            if(current +1<  pagine.size())
                currentRight = current +1;
        }
    }

    /**
     *
     * Metodo chiamato quando clicko l'immagine su di un btn
     *
     */
    public void imageTap(){
        // vedi se qualcosa è aperto
        if(btnAllegati.isSelected())
            allegati(false);
        if(btnPreview.isSelected())
            Preview(false);
        if(btnPubblicazioni.isSelected())
            pubblicazioni(false);

        if(containerButton.isShown()){
            containerButton.setVisibility(View.INVISIBLE);
        }else{
            containerButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }
    }

    private void Preview(boolean click){

        // The flags are set before the toggle, so they record this panel even when the call closes
        // it.
        isDocumenti = false;
        isPreview = true;

        // Only a click from the button closes the other panels. Calls with false come from those
        // panels themselves, and closing them again here would toggle them back.
        if(click){
            if(btnPubblicazioni.isSelected())
                pubblicazioni(false);
            if(btnAllegati.isSelected())
                allegati(false);
        }

        if(btnPreview.isSelected()){
            btnPreview.setSelected(false);
            recyclerView.setVisibility(View.INVISIBLE);
            ContextCompat.getDrawable(this,R.drawable.preview_pages).setColorFilter(null);
        }else{
            btnPreview.setSelected(true);
            ContextCompat.getDrawable(this,R.drawable.preview_pages).setColorFilter(ContextCompat.getColor(this,R.color.col_verdino), PorterDuff.Mode.SRC_ATOP);
            // The preview list is rebuilt over every page of the publication, with current passed
            // as its position, so it reflects the page shown when it opens.
            adapterPagine = new AdapterRVPagine(pagine,this,current,false);
            recyclerView.setAdapter(adapterPagine);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }


    private void pubblicazioni(boolean click){

        isDocumenti = false;
        isPreview = false;

        if(click){
            if(btnPreview.isSelected())
                Preview(false);
            if(btnAllegati.isSelected())
                allegati(false);
        }

        // Both other buttons are unselected unconditionally, even when click is false.
        btnPreview.setSelected(false);
        btnAllegati.setSelected(false);

        if(btnPubblicazioni.isSelected()){
            btnPubblicazioni.setSelected(false);
            recyclerView.setVisibility(View.INVISIBLE);
            ContextCompat.getDrawable(this,R.drawable.preview_library).setColorFilter(null);
        }else{
            btnPubblicazioni.setSelected(true);
            ContextCompat.getDrawable(this,R.drawable.preview_library).setColorFilter(ContextCompat.getColor(this,R.color.col_verdino), PorterDuff.Mode.SRC_ATOP);

            // mi prendo tutte le prime pagine della categoria e creo un adapter
            int actualPub = -1;
            for(int i = 0 ;i < allPub.size();i++){
                if(allPub.get(i).id_remoto == pubblicazione.id_remoto){
                    actualPub = i;
                }
            }
            // The list holds the first page of each publication in the category.
            // changePubblicazioneFromMenu later indexes allPub with a position it receives.
            adapterPagine = new AdapterRVPagine(Controller.getPrimePagineCategoria(pubblicazione.id_categorie),this,actualPub,true);
            recyclerView.setAdapter(adapterPagine);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void allegati(boolean click){
        isDocumenti = true;
        isPreview = false;

        if(click){
            if(btnPreview.isSelected())
                Preview(false);
            if(btnPubblicazioni.isSelected())
                pubblicazioni(false);
        }

        if(btnAllegati.isSelected()){
            btnAllegati.setSelected(false);
            recyclerView.setVisibility(View.INVISIBLE);
        }else{
            btnAllegati.setSelected(true);
            // Documents are re-queried before the list is built, so it matches the pages visible
            // now.
            reloadData();
            recyclerView.setAdapter(new AdapterRVDocumenti(this,docForP));
            recyclerView.setVisibility(View.VISIBLE);

        }
        btnPreview.setSelected(false);
        btnPubblicazioni.setSelected(false);
    }

    /**
     * Requires position to be a valid index into allPub. loadPubblicazione restarts at the first
     * page, and reloadData refreshes the attachments for it.
     */
    public void changePubblicazioneFromMenu(int position ){
        // cambia la pubblicazione mostrata con quella nella posizione indicata
        pubblicazione = allPub.get(position);
        loadPubblicazione();
        reloadData();
    }


    private void Alert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Attenzione!");
        builder.setMessage("Non posso aprire il pdf");
        builder.setCancelable(true);

        AlertDialog dlg =builder.create();
        dlg.show();
    }

    /**
     * Apre il documento nella posizione indicata
     *
     * @param position posizione del documento
     */
    public void selectedDocumento(int position){
        Intent intent ;
        // Requires position to be a valid index into docForP, the list that the documents adapter
        // was built on.
        Documenti doc = docForP.get(position);
        // The file extension picks which flag extra tells the viewer activity how to show the
        // document. An extension matching none of the four cases opens nothing.
        switch(Util.getFileExtension(doc.file)){
            case Controller.EXTENSION_PDF:
                intent = new Intent(this,ActivityVisualizzazioneDocumenti.class);
                intent.putExtra(Controller.PASSING_DOCUMENTO,doc);
                intent.putExtra(Controller.PASSING_PDF, true);
                startActivity(intent);
                break;
            case Controller.EXTENSION_VIDEO:
                intent = new Intent(this,ActivityVisualizzazioneDocumenti.class);
                intent.putExtra(Controller.PASSING_DOCUMENTO,doc);
                intent.putExtra(Controller.PASSING_VIDEO,true);
                startActivity(intent);
                break;
            case Controller.EXTENSION_IMMAGINE:
                intent = new Intent(this,ActivityVisualizzazioneDocumenti.class);
                intent.putExtra(Controller.PASSING_DOCUMENTO,doc);
                intent.putExtra(Controller.PASSING_IMMAGINE,true);
                startActivity(intent);
                break;
            case Controller.EXTENSION_LINK:
                intent = new Intent(this,ActivityVisualizzazioneDocumenti.class);
                intent.putExtra(Controller.PASSING_DOCUMENTO,doc);
                intent.putExtra(Controller.PASSING_LINK,true);
                startActivity(intent);
                break;
        }
    }

    /**
     * The parameter hides the field of the same name. Only this argument decides whether the
     * adapter is rebuilt.
     */
    private void reloadViewExtra(boolean isDocumenti){
        // metodo chiamato per riempiere la view dei documenti

        // creo la adaptor per i documenti
        if(isDocumenti)
            recyclerView.setAdapter(new AdapterRVDocumenti(this,docForP));
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // ogni volta che scrollo capisco se sono in 1 o 2 pagine è qui che mantengo il dato

        int position_page = viewPager.getCurrentItem() *2;

        // The two-page branch runs only when the pair has a right page. Otherwise a single page is
        // shown and currentRight is cleared.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && position_page + 1 <  pagine.size()){
            current = position_page;
            currentRight = position_page + 1;
            reloadDocumenti();
            reloadData();
            // devo cambiare la scelta di preview
            int pagina;
            // clicked is set by changePageFromMenu in landscape. If the picked page was the right
            // one of the pair, say 7, the preview list gets 7 instead of 6. clicked is then reset,
            // so later swipes use the pair's left page.
            if(clicked == -1){
                pagina = position_page;
            }else{
                if(current == clicked){
                    pagina = current;
                }else{
                    pagina = clicked;
                }
                clicked = -1;
            }
            if(btnPreview.isSelected()){
                adapterPagine = new AdapterRVPagine(pagine,this,pagina,false);
                recyclerView.setAdapter(adapterPagine);
            }
        }else{
            // In portrait, the pager item is the page index itself. In landscape, the last page,
            // which has no right neighbour, is shown alone at the doubled index.
            current = duePagine ? position_page : viewPager.getCurrentItem();
            currentRight = -1;
            reloadDocumenti();
            reloadData();
            // devo cambiare la scelta di preview
            if(btnPreview.isSelected()){
                adapterPagine = new AdapterRVPagine(pagine,this,current,false);
                recyclerView.setAdapter(adapterPagine);
            }
        }



    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * In portrait, page is used directly as the pager item.
     */
    public void changePageFromMenu(int page){
        // porta il viewPager alla pagina indicata
        if(!duePagine){
            current = page;
        }else{
            clicked = page;
            // The left page of the pair, e.g. page 7 goes to page 6, shown as item 3.
            current = page - page % 2;
            // If page is the last page and has no following page, currentRight keeps its previous
            // value.
            if(current +1< pagine.size())
                currentRight = current+1;
        }
        // If this changes the item, ViewPager also calls onPageSelected, which recomputes current
        // and currentRight from the new item.
        viewPager.setCurrentItem(duePagine ? current / 2 : current);
        reloadData();
    }
}
