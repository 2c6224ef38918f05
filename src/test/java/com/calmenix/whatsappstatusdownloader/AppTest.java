package com.calmenix.whatsappstatusdownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Starts the app from MainActivity on one fixed external-storage folder, emptied before each
 * test, and drives it through its own views, dialogs and popup menus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Absolute, since contentUri relativizes file paths against it and Path.relativize throws when
     * one path is absolute and the other is not.
     */
    static final File SDCARD = new File("target/sdcard").getAbsoluteFile();
    static final File STATUS = new File(SDCARD, "WhatsApp/Media/.Statuses");
    static final File SAVED = new File(SDCARD, "StatusDownloader");
    /**
     * Must equal the authority in the content URIs the app hands out, or every URI assertion
     * fails.
     */
    static final String AUTHORITY = "com.scriptorient.status.story.downloader";

    MainActivity activity;

    @Before
    public void fixedStorage() {
        // Emptied first so files from an earlier test never reach the grids; a missing tree is
        // simply skipped.
        deleteTree(SDCARD);
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
    }

    /**
     * Depth first: File.delete removes only empty folders, so children go before their parent.
     * Failed deletes are ignored.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** Writes a file whose content is its name, with the given last-modified time in seconds. */
    static File put(File folder, String name, long modifiedSeconds) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes(StandardCharsets.UTF_8));
        }
        // setLastModified takes milliseconds, so 3000 becomes 3,000,000 ms; a larger number always
        // means newer.
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    static void idle() {
        // Runs main-looper work due within one second, so posted and delayed UI updates land
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Starts MainActivity and goes to the page at position, in the state that a swipe or a tab tap
     * settles in: pages beyond the pager's offscreen limit lose their views.
     */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T open(int position) {
        // One activity per test; later calls only switch pages on it.
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
        }
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(position, false);
        idle();
        // FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>";
        // a page never created gives null.
        return (T) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    static GridView grid(Fragment fragment) {
        return fragment.getView().findViewById(R.id.PhoneImageGrid);
    }

    static int shown(Fragment fragment) {
        return grid(fragment).getAdapter().getCount();
    }

    static View emptyText(Fragment fragment) {
        return fragment.getView().findViewById(R.id.textView);
    }

    /** Clicks the view with this id in the grid cell at position. */
    static void tap(Fragment fragment, int position, int id) {
        idle();
        // getChildAt counts attached cells only, so position must be a cell that is laid out on
        // screen.
        grid(fragment).getChildAt(position).findViewById(id).performClick();
        idle();
    }

    /** Opens the cell's menu and clicks the item with this title. */
    static void menu(Fragment fragment, int position, String title) {
        tap(fragment, position, R.id.menu);
        // The cell menu is read from the last popup window the application shadow recorded.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getTitle().toString().equals(title)) {
                list.performItemClick(list, i, items.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Clicks the view with this id in the dialog on screen. */
    static void inDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertShared(File file, String type, Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        assertEquals(contentUri(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    static Uri contentUri(File file) {
        return Uri.parse("content://" + AUTHORITY + "/external_files/" + SDCARD.toPath().relativize(file.toPath()));
    }
}
