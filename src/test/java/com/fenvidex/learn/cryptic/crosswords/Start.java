/*
 * Launches the app as its launcher does, prints the Contents screen's chapter list row by row to
 * standard output, then renders the whole window into a PNG under target. Each row is built fresh
 * from the adapter's getView, so rows below the visible screen are printed too. The screenshot
 * draws the decor view at the configured 360 by 640 dp size, and native graphics mode makes that
 * drawing produce real pixels.
 */
package com.fenvidex.learn.cryptic.crosswords;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Splash under Robolectric, as the launcher starts it, then the Contents screen it opens.
 * Prints the chapters, sections and progress shown, and saves a screenshot as target/contents.png.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        LearnCrosswordActivity activity = AppRun.start().get();
        System.out.println("Screen: " + activity.getSupportActionBar().getTitle());
        ListView list = (ListView) activity.findViewById(R.id.chapterList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Chapter details print only for rows whose header is visible; every row, header or
            // not, then prints its section line indented beneath.
            if (row.findViewById(R.id.chapterHeader).getVisibility() == View.VISIBLE) {
                System.out.println(text(row, R.id.chapterTitle) + " - " + text(row, R.id.chapterSubTitle)
                        + (row.findViewById(R.id.chapterLock).getVisibility() == View.VISIBLE ? " [locked]" : "")
                        + "  " + text(row, R.id.chapterPercent));
            }
            System.out.println("    " + text(row, R.id.chapterSectionButton)
                    + (row.findViewById(R.id.chapterSectionPercent).getVisibility() == View.VISIBLE
                    ? "  " + text(row, R.id.chapterSectionPercent) : ""));
        }

        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this relies on start() having laid out
        // the window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/contents.png");
        // Creates the target folder if it is missing; without it the output stream could not be
        // opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
