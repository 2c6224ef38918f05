/*
 * Tests the two saved-file screens against files placed in the save folder. Each screen must list
 * only its own kind, newest first, and must open, share, delete and show details of its files.
 * Each must show its empty text when the folder is missing, and the video screen must pick up a
 * video saved from the status screen. Storage is emptied before each test, and every action goes
 * through taps, popup-menu items and dialog buttons.
 */
package com.calmenix.whatsappstatusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class CollectionTabsTest extends AppTest {

    /**
     * Pager positions as MainActivity's adapter lays them out: CollectionTab1 at 1 and
     * CollectionTab2 at 2.
     */
    private static final int IMAGES = 1;
    private static final int VIDEOS = 2;

    @Test
    public void eachScreenListsOnlyItsOwnKindNewestFirst() throws Exception {
        // Times are in seconds, so newest first puts new.png before old.jpg and new.mp4 before
        // old.mp4. notes.txt is the newest file of all but must appear on neither screen.
        put(SAVED, "old.jpg", 1000);
        put(SAVED, "new.png", 3000);
        put(SAVED, "old.mp4", 2000);
        put(SAVED, "new.mp4", 4000);
        put(SAVED, "notes.txt", 5000);

        Fragment images = open(IMAGES);
        assertEquals(2, shown(images));
        assertOpens(images, 0, "new.png", "image/*");
        assertOpens(images, 1, "old.jpg", "image/*");

        Fragment videos = open(VIDEOS);
        assertEquals(2, shown(videos));
        assertOpens(videos, 0, "new.mp4", "video/*");
        assertOpens(videos, 1, "old.mp4", "video/*");

        // The pager drops the videos page's view while the first page shows and rebuilds it.
        open(0);
        assertEquals(2, shown(open(VIDEOS)));
    }

    /**
     * A viewer app can only read a file it doesn't own through the granted read permission on its
     * content URI, so the permission flag is checked along with the action, type and URI.
     */
    private void assertOpens(Fragment screen, int position, String name, String type) {
        tap(screen, position, R.id.thumbImage);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(type, view.getType());
        assertEquals(contentUri(new File(SAVED, name)), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Storage is emptied before each test, so the save folder never exists here.
     */
    @Test
    public void missingSaveFolderShowsTheEmptyTextOnBothScreens() {
        assertEquals(View.VISIBLE, emptyText(open(IMAGES)).getVisibility());
        assertEquals(View.VISIBLE, emptyText(open(VIDEOS)).getVisibility());
    }

    @Test
    public void shareIconOpensTheChooserForAnImage() throws Exception {
        File image = put(SAVED, "a.jpg", 1000);
        // On a saved-file cell the download icon shares rather than saves: it starts a chooser
        // around a SEND intent for the file's content URI.
        tap(open(IMAGES), 0, R.id.download);
        assertShared(image, "image/*", nextStarted());
    }

    @Test
    public void shareIconOpensTheChooserForAVideo() throws Exception {
        File video = put(SAVED, "a.mp4", 1000);
        tap(open(VIDEOS), 0, R.id.download);
        assertShared(video, "video/*", nextStarted());
    }

    @Test
    public void deleteRemovesASavedImage() throws Exception {
        File image = put(SAVED, "a.jpg", 1000);
        put(SAVED, "b.jpg", 500);
        Fragment images = open(IMAGES);

        // a.jpg (1000 s) is newer than b.jpg (500 s), so cell 0 is a.jpg both times. The negative
        // button must leave it, and only the positive button deletes it.
        menu(images, 0, "Delete");
        inDialog(R.id.dialogNegativeButton);
        assertTrue(image.exists());
        menu(images, 0, "Delete");
        inDialog(R.id.dialogPositiveButton);
        assertFalse(image.exists());
        assertEquals(1, shown(images));
    }

    @Test
    public void deleteRemovesASavedVideo() throws Exception {
        File video = put(SAVED, "a.mp4", 1000);
        Fragment videos = open(VIDEOS);

        menu(videos, 0, "Delete");
        inDialog(R.id.dialogPositiveButton);
        assertFalse(video.exists());
        assertEquals(0, shown(videos));
        // Deleting the only video leaves no cells, so the screen must switch to its empty text.
        assertEquals(View.VISIBLE, emptyText(videos).getVisibility());
    }

    @Test
    public void aFailedDeleteKeepsTheCell() throws Exception {
        File image = put(SAVED, "a.jpg", 1000);
        Fragment images = open(IMAGES);
        // Removing the file behind a shown cell makes the delete fail, which must keep the cell
        // and show the failure toast.
        image.delete();

        menu(images, 0, "Delete");
        inDialog(R.id.dialogPositiveButton);
        assertEquals("Deleted Unsuccessfully !", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shown(images));
    }

    @Test
    public void imageDetailsShowTheFileAndShareAndDeleteIt() throws Exception {
        assertDetails(IMAGES, put(SAVED, "photo.jpg", 1000), ".jpg", "image/*");
    }

    @Test
    public void videoDetailsShowTheFileAndShareAndDeleteIt() throws Exception {
        assertDetails(VIDEOS, put(SAVED, "clip.mp4", 1000), ".mp4", "video/*");
    }

    /**
     * Checks the details dialog's name, extension and absolute path. It then shares through the
     * dialog's icon, reopens the details, and deletes through the delete icon followed by the
     * confirmation's positive button.
     */
    private void assertDetails(int page, File file, String extension, String type) {
        Fragment screen = open(page);
        menu(screen, 0, "Details");
        assertEquals(file.getName(), text(R.id.fileName));
        assertEquals(extension, text(R.id.fileFormat));
        assertEquals(file.getAbsolutePath(), text(R.id.filePath));

        inDialog(R.id.dialogShareImage);
        assertShared(file, type, nextStarted());

        menu(screen, 0, "Details");
        inDialog(R.id.dialogDeleteImage);
        inDialog(R.id.dialogPositiveButton);
        assertFalse(file.exists());
        assertEquals(0, shown(screen));
    }

    /**
     * Reads from the most recent dialog, which is the details dialog just opened.
     */
    private static String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void aVideoSavedOnTheStatusScreenShowsOnTheVideosScreen() throws Exception {
        put(STATUS, "clip.mp4", 1000);
        // Position 0 is the status screen. The typed name plus the original extension gives
        // kept.mp4 in the save folder.
        tap(open(0), 0, R.id.download);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.alertEditText)).setText("kept");
        inDialog(R.id.dialogPositiveButton);

        Fragment videos = open(VIDEOS);
        assertEquals(1, shown(videos));
        assertOpens(videos, 0, "kept.mp4", "video/*");
    }
}
