/*
 * Static helpers that sort a file name by its extension into the controller's type codes and read
 * the pixel size of an activity's default display.
 */
package com.ixrorex.ixrorex.paginae;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

import com.ixrorex.ixrorex.sync.Controller;

public class Util {

    /**
     * Returns the text after the last dot, e.g. "a.b.pdf" gives "pdf". A name without a dot comes
     * back whole.
     */
    public static String getFileNameEnd(String fileName) {
        String[] fileNameArray = fileName.split("\\.");
        String extension = fileNameArray[fileNameArray.length-1];
        return extension;
    }

    // 1 = pdf, 2 = video, 3 = other, 4 = no name
    public static int getFileExtension(String fileName) {
        // Null or empty names are classed as links. Any extension not matched below stays an
        // image, including upper-case forms such as "PDF", because the switch is case-sensitive.
        if(fileName==null || fileName.equals("")) return Controller.EXTENSION_LINK;
        String extension = Util.getFileNameEnd(fileName);
        int type = Controller.EXTENSION_IMMAGINE;

        switch (extension) {
            case "pdf":
                type = Controller.EXTENSION_PDF;
                break;
            case "mp4":
                type = Controller.EXTENSION_VIDEO;
                break;
            case "m4v":
                type = Controller.EXTENSION_VIDEO;
                break;
            case "mov":
                type = Controller.EXTENSION_VIDEO;
                break;
            default:
                break;
        }
        return type;
    }

    public static Point dimensionScreen(Activity parent) {

        Point point = new Point();
        // Reads the pixel size of the default display through the activity's window manager.
        Display display = parent.getWindowManager().getDefaultDisplay();
        display.getSize(point);
        return point;
    }
}
