/*
 * Loads two local PNG files into one ImageView back to back, as a recycled list row would, and
 * checks that only the second load's success callback runs. Images are written to a temporary
 * folder and passed by file URI. The main looper is idled by hand so that callbacks posted to it
 * run.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParvazImageCacheTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aRecycledViewShowsOnlyItsLatestImage() throws Exception {
        String first = png("first.png", 40), second = png("second.png", 20);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();

        ParvazImageCache.load(view, first, "1", 10, 10, ImageView.ScaleType.CENTER_CROP,
                () -> events.add("first loaded"), () -> events.add("first failed"));
        // The row is recycled for another item before the first image arrives.
        ParvazImageCache.load(view, second, "1", 10, 10, ImageView.ScaleType.CENTER_CROP,
                () -> events.add("second loaded"), () -> events.add("second failed"));
        // Polls up to 100 times, 20 ms apart (about 2 s), until any callback has run.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further 300 ms and idle give a late callback of the first load time to show up before
        // the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("second loaded"), events);
    }

    private String png(String name, int size) throws Exception {
        File file = folder.newFile(name);
        // A new BufferedImage starts with every pixel zero, so this writes a black square of size
        // by size pixels.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
        // The file URI string is what load receives as the image address.
        return file.toURI().toString();
    }
}
