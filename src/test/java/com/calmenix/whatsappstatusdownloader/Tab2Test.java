/*
 * Tests the status screen at position 0 against files placed in the status folder. It covers
 * listing videos newest first, opening them, saving under a chosen name, sharing with or without
 * saving, and deleting. It also covers the ad and billing path for an unpaid user. Copies land in
 * the save folder, so that folder's absence after a cancel shows nothing was written.
 */
package com.calmenix.whatsappstatusdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class Tab2Test extends AppTest {

    @Test
    public void listsOnlyStatusVideosNewestFirst() throws Exception {
        // note.txt falls between the two videos in time but must be left out, leaving two cells
        // with new.mp4 first.
        put(STATUS, "old.mp4", 1000);
        put(STATUS, "new.mp4", 3000);
        put(STATUS, "note.txt", 2000);
        Tab2 tab = open(0);

        assertEquals(2, shown(tab));
        assertEquals(View.GONE, emptyText(tab).getVisibility());
        tap(tab, 0, R.id.thumbImage);
        assertEquals("new.mp4", nextStarted().getData().getLastPathSegment());
        tap(tab, 1, R.id.thumbImage);
        assertEquals("old.mp4", nextStarted().getData().getLastPathSegment());

        // The pager drops this page's view while the third page shows and rebuilds it on return.
        open(2);
        assertEquals(2, shown(open(0)));
    }

    @Test
    public void missingStatusFolderShowsTheEmptyText() {
        Tab2 tab = open(0);

        assertEquals(0, shown(tab));
        assertEquals(View.VISIBLE, emptyText(tab).getVisibility());
    }

    @Test
    public void tappingAThumbnailOpensTheVideo() throws Exception {
        File clip = put(STATUS, "clip.mp4", 1000);
        Tab2 tab = open(0);

        tap(tab, 0, R.id.thumbImage);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(contentUri(clip), view.getData());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void savesUnderTheTypedNameAndNumbersATakenName() throws Exception {
        File clip = put(STATUS, "clip.mp4", 1000);
        Tab2 tab = open(0);

        tap(tab, 0, R.id.download);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The edit field starts with the base name and a separate label shows the extension, so
        // the typed name never carries the extension.
        assertEquals("clip", ((EditText) dialog.findViewById(R.id.alertEditText)).getText().toString());
        assertEquals(".mp4", ((TextView) dialog.findViewById(R.id.dialogEditTextTextView)).getText().toString());
        ((EditText) dialog.findViewById(R.id.alertEditText)).setText("mine");
        inDialog(R.id.dialogPositiveButton);
        assertEquals("Saved Successfully !", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(SAVED, "mine.mp4").exists());

        // mine.mp4 is now taken, so the second save goes to mine(2).mp4, holding the same bytes as
        // the source.
        tap(tab, 0, R.id.download);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.alertEditText)).setText("mine");
        inDialog(R.id.dialogPositiveButton);
        File second = new File(SAVED, "mine(2).mp4");
        assertEquals(Files.readString(clip.toPath()), Files.readString(second.toPath()));
    }

    @Test
    public void cancelAndCrossSaveNothing() throws Exception {
        put(STATUS, "clip.mp4", 1000);
        Tab2 tab = open(0);

        tap(tab, 0, R.id.download);
        inDialog(R.id.dialogNegativeButton);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(tab, 0, R.id.download);
        inDialog(R.id.crossImage);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cancel and cross both close the dialog, and a save folder that was never created proves
        // no copy was made.
        assertFalse(SAVED.exists());
    }

    @Test
    public void shareEitherSavesAndSharesOrOnlyShares() throws Exception {
        File clip = put(STATUS, "clip.mp4", 1000);
        Tab2 tab = open(0);

        // The negative button shares without saving. The positive button saves clip.mp4 first, yet
        // both share the status file's own URI, not the copy's.
        menu(tab, 0, "Share");
        inDialog(R.id.dialogNegativeButton);
        assertFalse(SAVED.exists());
        assertShared(clip, "video/*", nextStarted());

        menu(tab, 0, "Share");
        inDialog(R.id.dialogPositiveButton);
        assertTrue(new File(SAVED, "clip.mp4").exists());
        assertShared(clip, "video/*", nextStarted());
    }

    @Test
    public void deleteRemovesTheFileAndShowsTheEmptyTextAfterTheLast() throws Exception {
        File older = put(STATUS, "a.mp4", 1000);
        File newer = put(STATUS, "b.mp4", 2000);
        Tab2 tab = open(0);

        // Cell 0 is b.mp4, the newer file. Cancelling keeps it, and the empty text appears only
        // after the last cell is deleted.
        menu(tab, 0, "Delete");
        inDialog(R.id.dialogNegativeButton);
        assertTrue(newer.exists());

        menu(tab, 0, "Delete");
        inDialog(R.id.dialogPositiveButton);
        assertFalse(newer.exists());
        assertEquals(1, shown(tab));
        assertEquals(View.GONE, emptyText(tab).getVisibility());

        menu(tab, 0, "Delete");
        inDialog(R.id.dialogPositiveButton);
        assertFalse(older.exists());
        assertEquals(0, shown(tab));
        assertEquals(View.VISIBLE, emptyText(tab).getVisibility());
    }

    @Test
    public void unpaidUsersTakeTheAdPathAndABillingErrorLeadsToThePurchase() throws Exception {
        put(STATUS, "clip.mp4", 1000);
        Tab2 tab = open(0);
        // Clears startup log entries so the checks below see only the share flow.
        ShadowLog.clear();

        menu(tab, 0, "Share");
        inDialog(R.id.dialogNegativeButton);
        // InterstitialAd.isLoaded always returns false, so the ad branch logs that nothing loaded.
        // No Premium_user entry means the paid branch was skipped.
        assertTrue(logged("AD_SHOULD_SHOW"));
        assertTrue(logged("The interstitial wasn't loaded yet."));
        assertFalse(logged("Premium_user"));

        // Billing error code 1 shows no toast, while a remove_ads purchase shows the
        // congratulations toast.
        tab.onBillingError(1, null);
        assertNull(ShadowToast.getTextOfLatestToast());
        tab.onProductPurchased("remove_ads", null);
        assertEquals("Congratulations.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Looks for an exact match among messages logged under the tag TAG.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
