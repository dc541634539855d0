/*
 * Covers the publications catalogue. This includes the categories grid with its badge of
 * undownloaded items, the publications grid of one category, and the download of a publication's
 * pages and documents. It also covers the page viewer with its previews, attachments and other
 * publications, and the attachment viewer. Every test starts from the synced catalogue with
 * ActivityCategorie already built. The download helper opens category 1, taps the given cells and
 * waits until Controller.inDownload is empty. Download state is checked through files, page images
 * under getFolderPagine named like p1_3.png and documents under getFolderDocumenti, so deleting a
 * file is how a test makes content missing.
 */
package com.ixrorex.ixrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixrorex.ixrorex.model.paginae.Documenti;
import com.ixrorex.ixrorex.paginae.ActivityCategorie;
import com.ixrorex.ixrorex.paginae.ActivityDocumento;
import com.ixrorex.ixrorex.paginae.ActivityPubblicazioni;
import com.ixrorex.ixrorex.paginae.ActivityVisualizzazioneDocumenti;
import com.ixrorex.ixrorex.paginae.AdapterRVPagine;
import com.ixrorex.ixrorex.paginae.Util_immagini;
import com.ixrorex.ixrorex.sync.Controller;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PublicationsTest extends AppTestSupport {

    /**
     * The categories screen built before each test. It is the context for the intents the tests
     * build, and its grid is checked again after a download to see the badge change.
     */
    private ActivityCategorie categories;

    @Before
    public void catalogue() throws Exception {
        syncedHome();
        categories = Robolectric.buildActivity(ActivityCategorie.class).setup().get();
    }

    /**
     * Builds the cell with no convertView, so every call reflects the adapter's current data
     * rather than a recycled view.
     */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Taps the publications of category 1 in the grid, which downloads them, and waits. */
    private ActivityPubblicazioni download(int... positions) throws Exception {
        Intent intent = new Intent(categories, ActivityPubblicazioni.class);
        intent.putExtra("categoria", 1);
        ActivityPubblicazioni publications = Robolectric.buildActivity(ActivityPubblicazioni.class, intent).setup().get();
        GridView grid = (GridView) publications.findViewById(R.id.griglia);
        // Each click passes the adapter's own item id, so the click handler receives the same id a
        // real tap would.
        for (int position : positions) {
            grid.performItemClick(cell(grid, position), position, grid.getAdapter().getItemId(position));
        }
        // The test waits until Controller.inDownload is empty, taken as every started download
        // having finished, before the caller checks any file.
        idleUntil(() -> Controller.inDownload.isEmpty());
        return publications;
    }

    /**
     * Creates and binds a holder directly rather than waiting for the RecyclerView to lay out, so
     * an item at any position can be clicked. View type 0 is passed for every position.
     */
    private static RecyclerView.ViewHolder bound(RecyclerView recycler, int position) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(recycler, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void categoriesShowBadgesAndPaddingThenPublicationsDownloadAndOpen() throws Exception {
        GridView grid = (GridView) categories.findViewById(R.id.griglia);
        assertEquals(4, grid.getAdapter().getCount()); // 2 categories padded to 2 x 2 cells
        View listini = cell(grid, 0);
        assertEquals("Listini", text(listini, R.id.nome_categoria_text));
        assertEquals("1", text(listini, R.id.num_pubb_per_cat)); // "Novità" came whole with the sync
        assertEquals("1", text(cell(grid, 1), R.id.num_pubb_per_cat));
        // Padding cells hide their name. Reusing a padding cell as convertView for a real category
        // must make the name and the badge visible again, or a recycled cell would stay blank.
        assertEquals(View.INVISIBLE, cell(grid, 2).findViewById(R.id.nome_categoria_text).getVisibility());
        View recycled = grid.getAdapter().getView(0, cell(grid, 2), grid); // a blank cell reused
        assertTrue(visible(recycled.findViewById(R.id.nome_categoria_text)));
        assertTrue(visible(recycled.findViewById(R.id.layout_pallino_numelementi)));
        // Tapping Listini starts ActivityPubblicazioni with categoria 1, the same category the
        // download helper opens.
        grid.performItemClick(listini, 0, 1);
        assertEquals(1, nextStarted(categories).getIntExtra("categoria", -1));

        ActivityPubblicazioni publications = download();
        GridView pubGrid = (GridView) publications.findViewById(R.id.griglia);
        assertEquals(4, pubGrid.getAdapter().getCount());
        View listino = cell(pubGrid, 0);
        assertEquals("Listino 2026", text(listino, R.id.titolo_pubblicazione));
        // Before download the cover is drawn at 0.4 alpha, but it still shows the first page that
        // came with the sync; after download the alpha is expected back at 1.0.
        assertEquals(0.4f, listino.findViewById(R.id.copertina).getAlpha(), 0.01);
        assertNotNull(((ImageView) listino.findViewById(R.id.copertina)).getDrawable()); // first page, from the sync
        assertTrue(visible(pubGrid.getAdapter().getView(0, cell(pubGrid, 3), pubGrid).findViewById(R.id.titolo_pubblicazione)));

        // Tapping a publication that has not been downloaded starts its download. After the wait
        // it is no longer new, its third page and its document file exist, and the category's
        // undownloaded count and badge both drop to zero.
        pubGrid.performItemClick(listino, 0, 1);
        idleUntil(() -> Controller.inDownload.isEmpty());
        assertFalse(Controller.isPubblicazioneNew(1));
        assertTrue(Util_immagini.checkifImageExists("p1_3.png"));
        assertTrue(new File(Controller.getFolderDocumenti(), "scheda.pdf").exists());
        assertEquals(0, Controller.getNumeroPubblicazioniNonScaricate(1));
        assertFalse(visible(cell(grid, 0).findViewById(R.id.layout_pallino_numelementi)));
        assertEquals(1.0f, cell(pubGrid, 0).findViewById(R.id.copertina).getAlpha(), 0.01);

        // A second tap, now on a downloaded publication, opens ActivityDocumento with its id as
        // cidPubblicazione.
        pubGrid.performItemClick(cell(pubGrid, 0), 0, 1);
        Intent open = nextStarted(publications);
        assertEquals(ActivityDocumento.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("cidPubblicazione", -1));

        // a missing page image or document file makes the publication new again
        new File(Controller.getFolderDocumenti(), "foto.png").delete();
        assertTrue(Controller.isPubblicazioneNew(1));
        // a cell reused for a publication without a local first page shows no cover
        new File(Controller.getFolderPagine(), "p2_1.png").delete();
        // Position 1 is bound into a cell that already held a cover, so this also checks that the
        // old drawable is cleared.
        assertNull(((ImageView) pubGrid.getAdapter().getView(1, cell(pubGrid, 0), pubGrid).findViewById(R.id.copertina)).getDrawable());
    }

    @Test
    public void pageViewerPreviewsOtherPublicationsAndAttachments() throws Exception {
        // Downloads both publications of category 1, so the viewer can also switch to the other
        // publication.
        download(0, 1);
        Intent intent = new Intent(categories, ActivityDocumento.class);
        intent.putExtra("cidPubblicazione", 1);
        // The controller is kept because the orientation change later goes through it.
        ActivityController<ActivityDocumento> controller = Robolectric.buildActivity(ActivityDocumento.class, intent).setup();
        ActivityDocumento viewer = controller.get();
        JazzyViewPager pager = (JazzyViewPager) viewer.findViewById(R.id.viewPager);
        RecyclerView recycler = (RecyclerView) viewer.findViewById(R.id.recycler_view);
        // Portrait shows one page per screen, so there are three screens. The label shows the
        // title with page/total, and textNumDoc shows the number of attachments on the current
        // page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Listino 2026 1/3", text(viewer.getWindow().getDecorView(), R.id.lblDocumenti));
        assertEquals("2", text(viewer.getWindow().getDecorView(), R.id.textNumDoc));

        // previews: picking the third page shows it
        viewer.findViewById(R.id.btnPreviewDoc).performClick();
        assertEquals(3, recycler.getAdapter().getItemCount());
        // The holder for position 2 is bound by hand and its image clicked. The pager moves to
        // index 2, the label to 3/3, and the attachments button is disabled because that page has
        // none.
        bound(recycler, 2).itemView.findViewById(R.id.imgView_preview).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Listino 2026 3/3", text(viewer.getWindow().getDecorView(), R.id.lblDocumenti));
        assertFalse(viewer.findViewById(R.id.btnAllegatiDoc).isEnabled());

        // attachments of the first page
        pager.setCurrentItem(0);
        viewer.findViewById(R.id.btnAllegatiDoc).performClick();
        // The first page has two attachments. Clicking the first starts
        // ActivityVisualizzazioneDocumenti with the pdf flag set, and that flag chooses which view
        // the attachment viewer shows.
        assertEquals(2, recycler.getAdapter().getItemCount());
        View scheda = bound(recycler, 0).itemView;
        assertEquals("Scheda tecnica", text(scheda, R.id.titoloDocumento));
        scheda.findViewById(R.id.containerDoc).performClick();
        Intent attachment = nextStarted(viewer);
        assertEquals(ActivityVisualizzazioneDocumenti.class.getName(), attachment.getComponent().getClassName());
        assertTrue(attachment.getBooleanExtra("pdf", false));

        // other publications of the category
        viewer.findViewById(R.id.btnPubblcazioniDoc).performClick();
        assertEquals(2, recycler.getAdapter().getItemCount());
        // Picking the second publication shows its single page as 1/1.
        // changePubblicazioneFromMenu(0) then returns to the first publication before the
        // rotation.
        bound(recycler, 1).itemView.findViewById(R.id.imgView_preview).performClick();
        assertEquals("Novità 1/1", text(viewer.getWindow().getDecorView(), R.id.lblDocumenti));
        viewer.changePubblicazioneFromMenu(0);

        // landscape: two pages a screen, with the attachments of both
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = new Configuration(viewer.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("4", text(viewer.getWindow().getDecorView(), R.id.textNumDoc));
        viewer.findViewById(R.id.btnAllegatiDoc).performClick();
        assertEquals(4, recycler.getAdapter().getItemCount());

        // the third page, alone on the second screen, has no attachments
        pager.setCurrentItem(1);
        assertEquals("Listino 2026 3/3", text(viewer.getWindow().getDecorView(), R.id.lblDocumenti));
        // When the shown pages have no attachments, the count is an empty string, not "0".
        assertEquals("", text(viewer.getWindow().getDecorView(), R.id.textNumDoc));
        assertFalse(viewer.findViewById(R.id.btnAllegatiDoc).isEnabled());
        // picking that page from the previews keeps its own (no) attachments
        viewer.findViewById(R.id.btnPreviewDoc).performClick();
        // Reselecting page 3 from the previews must not bring back the attachment count of the
        // paired first screen.
        bound(recycler, 2).itemView.findViewById(R.id.imgView_preview).performClick();
        assertEquals("", text(viewer.getWindow().getDecorView(), R.id.textNumDoc));

        // a preview reused for a downloaded publication is not faded
        viewer.findViewById(R.id.btnPubblcazioniDoc).performClick();
        // The first page of publication 2 is deleted so its preview is faded. The same holder is
        // then rebound to position 0, a downloaded publication, and its alpha must be reset to 1.
        new File(Controller.getFolderPagine(), "p2_1.png").delete();
        RecyclerView.ViewHolder preview = bound(recycler, 1);
        recycler.getAdapter().onBindViewHolder(preview, 0);
        assertEquals(1f, ((AdapterRVPagine.ViewHolder) preview).imageView.getAlpha(), 0.01);
    }

    @Test
    public void attachmentsOpenByTypeAndShareByMail() throws Exception {
        download(0);
        // Fetches the attachments of pages 11 and 12. The loop needs at least four, ordered pdf,
        // image, video and link, to match the flags and views arrays by index.
        ArrayList<Documenti> documents = Controller.getDocumentPage(new ArrayList<>(Arrays.asList(11, 12)));
        String[] flags = {"pdf", "immagine", "video", "link"};
        int[] views = {R.id.pdfView, R.id.touchView, R.id.videoView, R.id.webView};
        for (int i = 0; i < 4; i++) {
            Intent intent = new Intent(categories, ActivityVisualizzazioneDocumenti.class);
            intent.putExtra("documento", documents.get(i));
            intent.putExtra(flags[i], true);
            ActivityVisualizzazioneDocumenti shown = Robolectric.buildActivity(ActivityVisualizzazioneDocumenti.class, intent).setup().get();
            // The flag name is passed as the assertion message, so a failure shows which type
            // broke.
            assertTrue(flags[i], visible(shown.findViewById(views[i])));
            assertEquals(documents.get(i).nome, text(shown.getWindow().getDecorView(), R.id.textNomeDocumento));
            View share = shown.findViewById(R.id.btnCondividi);
            // Share is enabled only when the document's mail field is 1. A link is shared as text
            // ending with the link. A file is shared as a stream whose path must exist, with type
            // application/pdf for index 0 and image/png for the other file entries.
            assertEquals(flags[i], documents.get(i).mail == 1, share.isEnabled());
            if (share.isEnabled()) {
                share.performClick();
                Intent mail = nextStarted(shown);
                assertEquals(Intent.ACTION_SEND, mail.getAction());
                if (i == 3) {
                    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(documents.get(i).link));
                } else {
                    assertEquals(i == 0 ? "application/pdf" : "image/png", mail.getType());
                    assertTrue(new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
                }
            }
        }
        assertTrue(ShadowLog.getLogsForTag("VisulizzazioneDocumenti").isEmpty()); // the pdf loaded without error
        // The image and link viewers are built again to check that the image view has a drawable
        // and that the web view last loaded the document's link.
        assertNotNull(((ImageView) Robolectric.buildActivity(ActivityVisualizzazioneDocumenti.class,
                new Intent(categories, ActivityVisualizzazioneDocumenti.class).putExtra("documento", documents.get(1))
                        .putExtra("immagine", true)).setup().get().findViewById(R.id.touchView)).getDrawable());
        assertEquals(documents.get(3).link, shadowOf((android.webkit.WebView) Robolectric.buildActivity(ActivityVisualizzazioneDocumenti.class,
                new Intent(categories, ActivityVisualizzazioneDocumenti.class).putExtra("documento", documents.get(3))
                        .putExtra("link", true)).setup().get().findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
