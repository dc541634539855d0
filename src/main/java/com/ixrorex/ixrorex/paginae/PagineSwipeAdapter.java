/*
 * Feeds the document pager with page images read from the local pages folder: one page per item in
 * portrait, and two side by side in landscape. The context must be an ActivityDocumento, because
 * each tap on a page is forwarded to its imageTap. Every created view is registered with the
 * JazzyViewPager by position. destroyItem later removes whatever view the pager holds for that
 * position, so the two methods rely on that registration.
 */
package com.ixrorex.ixrorex.paginae;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrorex.ixrorex.R;
import com.ixrorex.ixrorex.model.paginae.Pagine;
import com.ixrorex.ixrorex.sync.Controller;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;

import java.util.List;

public class PagineSwipeAdapter extends PagerAdapter {

    private static final String TAG = "PagineSwipeAdapter";
    private List<Pagine> pagine;
    private Context context;
    boolean portrait=true;
    private JazzyViewPager mJazzy;

    public PagineSwipeAdapter(List<Pagine> _pagine, Context _context, boolean portrait, JazzyViewPager mJazzy) {
        pagine = _pagine;
        context = _context;
        this.portrait = portrait;
        this.mJazzy = mJazzy;
    }

    @Override
    public int getCount() {
        // In landscape pages are paired, rounding up for an odd count: 5 pages give 2 + 1 = 3
        // items, and 4 pages give 2.
        return portrait?pagine.size():(pagine.size() % 2 > 0)?pagine.size() / 2 + 1:pagine.size() / 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // When the pager wraps page views in an OutlineContainer, the key object returned by
        // instantiateItem is the wrapper's first child, so the comparison looks inside the
        // wrapper.
        if (view instanceof OutlineContainer) {
            return ((OutlineContainer) view).getChildAt(0) == o;
        } else {
            return view == o;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;

        LayoutInflater inflater = LayoutInflater.from(context);
        final ActivityDocumento parent = (ActivityDocumento)context;
        if(portrait) {
            view = inflater.inflate(R.layout.swipe_layout, container, false);

            Pagine p = pagine.get(position);
            String img = p.immagine;
            // Only the last path segment of the page's image reference is used as the local file
            // name, e.g. "x/y/p3.jpg" gives "p3.jpg". With no slash, lastIndexOf gives -1 and the
            // whole string is kept.
            String imgNameLocal = img.substring(img.lastIndexOf("/")+1);
            String path = Controller.getFolderPagine() + "/" + imgNameLocal;

            Point size = Util.dimensionScreen(parent);

            // Decodes the file sampled down toward the full screen size to limit the memory used
            // per page.
            Bitmap b = Util_immagini.decodeSampleBitmap(path, size.x, size.y);

            ImageView imageView = (ImageView)view.findViewById(R.id.immagine_pagina);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parent.imageTap();
                }
            });
            imageView.setImageBitmap(b);

            container.addView(view);
        } else {
            view = inflater.inflate(R.layout.swipe_layout_landscape, container, false);

            // in landscape each item shows two pages side by side
            int position_page = position * 2;

            Pagine p = pagine.get(position_page);
            String img = p.immagine;
            String imgNameLocal = img.substring(img.lastIndexOf("/") + 1);
            String path = Controller.getFolderPagine() + "/" + imgNameLocal;

            Point size = Util.dimensionScreen(parent);

            // Each of the two landscape slots gets half the screen width as its decode target.
            Bitmap b = Util_immagini.decodeSampleBitmap(path, size.x/2, size.y);

            ImageView imL = (ImageView)view.findViewById(R.id.immagine_pagina_left);
            imL.setImageBitmap(b);

            // An odd last page leaves the right slot empty; for example, with 5 pages item 2 shows
            // only page index 4.
            if(position_page + 1 < pagine.size()) {
                Pagine p1 = pagine.get(position_page + 1);
                String img1 = p1.immagine;

                String imgNameLocal1 = img1.substring(img1.lastIndexOf("/") + 1);
                String path1 = Controller.getFolderPagine() + "/" + imgNameLocal1;

                Point size1 = Util.dimensionScreen(parent);

                Bitmap b1 = Util_immagini.decodeSampleBitmap(path1, size1.x/2, size1.y);

                ImageView imR = (ImageView)view.findViewById(R.id.immagine_pagina_right);
                imR.setImageBitmap(b1);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parent.imageTap();
                }
            });
            container.addView(view);
        }
        // Registering the view by position lets the pager apply its transition effects and lets
        // destroyItem find the view again.
        mJazzy.setObjectForPosition(view, position);
        return view;
    }

    //destroy view if out of screen
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks the view up by position in the pager's registry instead of using the object passed
        // in.
        container.removeView(mJazzy.findViewFromObject(position));
    }
}
