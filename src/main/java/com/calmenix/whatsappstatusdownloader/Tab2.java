/*
 * Lists the video files found in the WhatsApp status folder on external storage and shows them in
 * a grid. Each cell can open, save under a chosen name, share or delete its video. onCreateView
 * fills two parallel lists through getFromSdcard, reverses them and hands them to ImageAdapter,
 * whose click handlers call copyFile, share and delete by list index. Saves go to a separate
 * folder, with "(n)" added before the extension when the name is taken. At each confirmed save,
 * share or delete, showAd uses the BillingProcessor's purchase state to decide whether an
 * interstitial ad may be shown.
 */
package com.calmenix.whatsappstatusdownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Fragment that also receives billing callbacks. It must be attached to an Activity when its view
 * is built, because onCreateView and the adapter call getActivity() directly.
 */
public class Tab2 extends Fragment implements BillingProcessor.IBillingHandler {

    /**
     * Source folder of the statuses, with a trailing slash so that copyFile can append a bare file
     * name. getFromSdcard lists the same folder through its own File.
     */
    private static final String inputPath = Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses/";
    /**
     * Destination for saved copies. copyFile creates it with mkdirs when it is missing.
     */
    private static final String outputPath = Environment.getExternalStorageDirectory() + "/StatusDownloader/";

    /**
     * Parallel to fileNames: index k in both lists refers to the same status file. Every add or
     * remove touches both lists, so the indices captured by grid listeners stay aligned.
     */
    private ArrayList<String> fileAbsolutePaths = new ArrayList<>();
    private ArrayList<String> fileNames = new ArrayList<>();
    private ImageAdapter imageAdapter;
    private TextView noItemTextView;
    private InterstitialAd mInterstitialAd;
    private Typeface typeface;
    Context context;
    /**
     * Last directory listing, reordered in place by getFromSdcard. It still holds the non-video
     * files that were filtered out of the two lists.
     */
    private File[] listFile;
    /**
     * Created and initialized in onCreateView. showAd and purchaseMethod query it for the
     * "remove_ads" purchase.
     */
    BillingProcessor bp;

    /**
     * Order matters here: noItemTextView must be looked up before getFromSdcard, which toggles its
     * visibility. Both lists are reversed after loading but before the adapter is built, so the
     * grid shows the sorted listing back to front. An ad is requested up front so that one may
     * already be ready when showAd first runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tab_layout, container, false);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "ubunto_regular.ttf");
        noItemTextView = rootView.findViewById(R.id.textView);
        noItemTextView.setTypeface(typeface);

        context = getActivity();
        // The processor reports back to this fragment through the four IBillingHandler methods
        // near the end.
        bp = new BillingProcessor(context, getResources().getString(R.string.licence_key), this);
        bp.initialize();

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        getFromSdcard();

        Collections.reverse(fileAbsolutePaths);
        Collections.reverse(fileNames);

        // The adapter reads the list fields directly. Any later change to the lists must be
        // followed by notifyDataSetChanged, as delete does.
        GridView imagegrid = rootView.findViewById(R.id.PhoneImageGrid);
        imageAdapter = new ImageAdapter();
        imagegrid.setAdapter(imageAdapter);

        return rootView;
    }

    /**
     * Copies inputPath+inputFileName to outputPath under outputFileName, or under a numbered
     * variant if that name exists. With "clip.mp4" and "clip(2).mp4" both present, the loop tries
     * "clip(2).mp4" and then settles on "clip(3).mp4". Success and failure are reported only by
     * toast, never to the caller.
     */
    private void copyFile(String inputPath, String inputFileName, String outputPath, String outputFileName) {
        try {
            // The name is split at its last dot, so "a.b.mp4" gives base "a.b" and extension
            // ".mp4". A name with no dot makes lastIndexOf return -1, substring then throws, and
            // the generic catch shows the exception text.
            String ActualFileName = outputFileName.substring(0, outputFileName.lastIndexOf("."));
            String ActualFileExt = outputFileName.substring(outputFileName.lastIndexOf("."));
            // i starts at 1 and is incremented before use, so the first numbered name carries
            // "(2)".
            int i = 1;
            File outputFile = new File(outputPath + ActualFileName + ActualFileExt);

            // Append a number until the target name is free
            while (outputFile.exists()) {
                i += 1;
                outputFile = new File(outputPath + ActualFileName + "(" + i + ")" + ActualFileExt);
            }

            // The directory is created only after the name search. While the folder is missing,
            // exists() is false, so the unnumbered name is chosen.
            File dir = new File(outputPath);

            if (!dir.exists()) {
                dir.mkdirs();
            }

            // A FileNotFoundException from either stream lands in the first catch below. This
            // covers both a missing source and an output file that cannot be opened.
            InputStream in = new FileInputStream(inputPath + inputFileName);
            OutputStream out = new FileOutputStream(outputFile.getAbsolutePath());

            // Transfer bytes from in to out
            byte[] buffer = new byte[1024];
            // Each pass reads up to 1024 bytes and writes only the len bytes actually read, so the
            // last partial chunk is not padded.
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();

            out.flush();
            out.close();

            // The new file is announced twice: once by a scan broadcast carrying a FileProvider
            // content URI, and once by a MediaScannerConnection scan by path. Failures of the
            // second scan are swallowed so they cannot stop the success toast.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = FileProvider.getUriForFile(getContext(), "com.scriptorient.status.story.downloader", outputFile);
            mediaScanIntent.setData(uri);
            getActivity().sendBroadcast(mediaScanIntent);

            try {
                MediaScannerConnection.scanFile(getActivity(), new String[]{outputFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
            } catch (Exception ignored) {
            }

            Toast.makeText(getActivity(), "Saved Successfully !", Toast.LENGTH_SHORT).show();

        } catch (FileNotFoundException fnfe1) {
            Toast.makeText(getActivity(), "File Not Fount", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Caches the three child views of one grid cell. getView stores it as the view tag, so a
     * recycled cell skips the findViewById calls.
     */
    class ViewHolder {
        ImageView menuImageView;
        ImageView downloadImageView;
        SquareImageView squareImageView;
    }

    /**
     * Binds each index of fileAbsolutePaths to a grid cell. getItem and getItemId both return the
     * position itself, not the path.
     */
    public class ImageAdapter extends BaseAdapter {

        /**
         * Initialized when the adapter is constructed, which onCreateView does while the fragment
         * has its Activity.
         */
        private LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        @Override
        public int getCount() {
            return fileAbsolutePaths.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;

            // Captured as final so the open listener uses the path of the index bound by this
            // call, even though the cell view may later be reused for another index.
            final String path = fileAbsolutePaths.get(i);

            if (view == null) {
                viewHolder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.grid_view_item, null);
                viewHolder.squareImageView = view.findViewById(R.id.thumbImage);
                viewHolder.downloadImageView = view.findViewById(R.id.download);
                viewHolder.menuImageView = view.findViewById(R.id.menu);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The thumbnail is decoded from the video file on every bind, including when a
            // recycled cell is rebound.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fileAbsolutePaths.get(i), MediaStore.Video.Thumbnails.MINI_KIND);

            // If Glide throws a RuntimeException, the bitmap is set on the view directly instead.
            try {
                Glide.with(getActivity()).load(bitmap).into(viewHolder.squareImageView);
            } catch (RuntimeException ignored) {
                viewHolder.squareImageView.setImageBitmap(bitmap);
            }

            // Listeners are replaced on every bind, so a recycled cell acts on the index and path
            // of its latest bind. Opening a video grants read permission on a content URI so that
            // the viewing app can read the file.
            viewHolder.squareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(getContext(), "com.scriptorient.status.story.downloader", new File(path));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "video/*");
                    startActivity(intent);
                }
            });

            // Offers a rename before saving. The name is split at its last dot into an editable
            // base and a fixed extension label, so "abc.mp4" becomes "abc" and ".mp4".
            viewHolder.downloadImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    View dialogView = getLayoutInflater().inflate(R.layout.dialog_layout, null);
                    typeface = Typeface.createFromAsset(getActivity().getAssets(), "ubunto_regular.ttf");
                    ((TextView) dialogView.findViewById(R.id.dialogTitle)).setTypeface(typeface);
                    ((TextView) dialogView.findViewById(R.id.dialogBodyText)).setTypeface(typeface);
                    ((EditText) dialogView.findViewById(R.id.alertEditText)).setTypeface(typeface);
                    ((TextView) dialogView.findViewById(R.id.dialogEditTextTextView)).setTypeface(typeface);
                    ((Button) dialogView.findViewById(R.id.dialogPositiveButton)).setTypeface(typeface);
                    ((Button) dialogView.findViewById(R.id.dialogNegativeButton)).setTypeface(typeface);
                    ((TextView) dialogView.findViewById(R.id.dialogTitle)).setText("Enter File Name: ");
                    dialogView.findViewById(R.id.dialogBodyText).setVisibility(View.GONE);
                    ((EditText) dialogView.findViewById(R.id.alertEditText)).setText(fileNames.get(i).substring(0, fileNames.get(i).lastIndexOf(".")));
                    ((TextView) dialogView.findViewById(R.id.dialogEditTextTextView)).setText(fileNames.get(i).substring(fileNames.get(i).lastIndexOf("."), fileNames.get(i).length()));
                    ((Button) dialogView.findViewById(R.id.dialogPositiveButton)).setText("Okay");
                    ((Button) dialogView.findViewById(R.id.dialogNegativeButton)).setText("Cancel");

                    dialogView.findViewById(R.id.crossImage).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // Runs showAd first, then closes the dialog and hides the keyboard. It joins
                    // the edited base and the extension, and searches the same "(n)" scheme as
                    // copyFile to get a free name. copyFile checks that name once more, which
                    // finds it free unless a file appeared in the meantime. An empty base yields
                    // just the extension, such as ".mp4".
                    dialogView.findViewById(R.id.dialogPositiveButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showAd();
                            dialog.dismiss();
                            hideKeyboard();
                            // The extension is read from the label, not from the edit box, so the
                            // user cannot change it.
                            String fileName = ((EditText) dialogView.findViewById(R.id.alertEditText)).getText().toString();
                            String fileExt = ((TextView) dialogView.findViewById(R.id.dialogEditTextTextView)).getText().toString();
                            int j = 1;
                            File fileToCopy = new File(outputPath + fileName + fileExt);
                            while (fileToCopy.exists()) {
                                j += 1;
                                fileToCopy = new File(outputPath + fileName + "(" + j + ")" + fileExt);
                            }
                            copyFile(inputPath, fileNames.get(i), outputPath, fileToCopy.getName());
                        }
                    });

                    dialogView.findViewById(R.id.dialogNegativeButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setContentView(dialogView);
                    dialog.show();
                }
            });

            // Menu items are matched by their title text, so only titles equal to "Share" or
            // "Delete" trigger an action. Any item click is reported as handled by returning true.
            viewHolder.menuImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(getContext(), viewHolder.menuImageView);
                    popupMenu.getMenuInflater().inflate(R.menu.manu_item_1, popupMenu.getMenu());

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if (menuItem.getTitle().toString().equals("Share")) {
                                share(i);
                            } else if (menuItem.getTitle().toString().equals("Delete")) {
                                delete(i);
                            }
                            return true;
                        }
                    });
                    popupMenu.show();
                }
            });

            return view;
        }
    }

    /**
     * Rebuilds both lists from scratch: it clears them, lists the status folder, sorts the
     * listing, and keeps only the names whose guessed MIME type is video. The empty-state text is
     * shown when the path is not a directory, when listFiles returns null, or when no video file
     * is found; otherwise it is hidden. noItemTextView must already be set, because every branch
     * touches it.
     */
    public void getFromSdcard() {
        fileAbsolutePaths.clear();
        fileNames.clear();
        File file = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        if (file.isDirectory()) {
            listFile = file.listFiles();
            if (listFile != null) {
                noItemTextView.setVisibility(View.GONE);
                // Each File is wrapped so that Arrays.sort can order the wrappers by their natural
                // ordering. The sorted files are then written back into listFile.
                Pair[] pairs = new Pair[listFile.length];
                for (int i = 0; i < listFile.length; i++) {
                    pairs[i] = new Pair(listFile[i]);
                }
                Arrays.sort(pairs);
                for (int i = 0; i < listFile.length; i++) {
                    listFile[i] = pairs[i].f;

                }
                for (File statusFile : listFile) {
                    String path = statusFile.getAbsolutePath();
                    // Filtering after the sort keeps the video files in sorted order. Other files
                    // remain only in listFile.
                    if (isVideoFile(path)) {
                        fileAbsolutePaths.add(path);
                        fileNames.add(statusFile.getName());
                    }
                }
                if (fileNames.isEmpty()) {
                    noItemTextView.setVisibility(View.VISIBLE);
                }
            } else {
                noItemTextView.setVisibility(View.VISIBLE);
            }
        } else {
            noItemTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Judges by file name alone, through the JDK's guess from the extension. A name whose guessed
     * type is null, such as one without an extension, is rejected.
     */
    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * Does nothing when no view in the Activity has focus or when the input service is
     * unavailable.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Offers a choice between saving a copy before sharing and sharing only. Both buttons run
     * showAd and share the original file from the status folder, not the saved copy.
     */
    @SuppressLint("SetTextI18n")
    private void share(final int i) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_layout, null);

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "ubunto_regular.ttf");
        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setTypeface(typeface);
        ((TextView) dialogView.findViewById(R.id.dialogBodyText)).setTypeface(typeface);
        ((EditText) dialogView.findViewById(R.id.alertEditText)).setTypeface(typeface);
        ((TextView) dialogView.findViewById(R.id.dialogEditTextTextView)).setTypeface(typeface);
        ((Button) dialogView.findViewById(R.id.dialogPositiveButton)).setTypeface(typeface);
        ((Button) dialogView.findViewById(R.id.dialogNegativeButton)).setTypeface(typeface);

        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setText("A Reminder !");
        ((TextView) dialogView.findViewById(R.id.dialogBodyText)).setText("You Can Also Save This File In Your Gallery And Share To Someone At Just On Click !\nChoice Is Yours...");

        // Hides the name-entry row, since this dialog takes no input.
        dialogView.findViewById(R.id.dialogEditTextRelative).setVisibility(View.GONE);
        ((Button) dialogView.findViewById(R.id.dialogPositiveButton)).setText("Save & Share");
        ((Button) dialogView.findViewById(R.id.dialogNegativeButton)).setText("Only Share");
        dialogView.findViewById(R.id.crossImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.dialogPositiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAd();
                dialog.dismiss();
                // Saves under the status file's own name. copyFile numbers the name if it already
                // exists in the output folder.
                copyFile(inputPath, fileNames.get(i), outputPath, fileNames.get(i));

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("video/*");
                // The chooser receives a content URI for the source file, obtained through the
                // FileProvider.
                Uri uri = FileProvider.getUriForFile(getContext(), "com.scriptorient.status.story.downloader", new File(fileAbsolutePaths.get(i)));
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");

                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });
        dialogView.findViewById(R.id.dialogNegativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAd();
                dialog.dismiss();

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("video/*");
                Uri uri = FileProvider.getUriForFile(getContext(), "com.scriptorient.status.story.downloader", new File(fileAbsolutePaths.get(i)));
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");

                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Asks for confirmation, then deletes the status file itself from the WhatsApp folder. On
     * success it removes index i from both lists and refreshes the grid; on failure only a toast
     * appears and the lists stay unchanged. It reuses the typeface field, which onCreateView has
     * already set.
     */
    private void delete(final int i) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_layout, null);
        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setTypeface(typeface);
        ((TextView) dialogView.findViewById(R.id.dialogBodyText)).setTypeface(typeface);
        ((EditText) dialogView.findViewById(R.id.alertEditText)).setTypeface(typeface);
        ((TextView) dialogView.findViewById(R.id.dialogEditTextTextView)).setTypeface(typeface);
        ((Button) dialogView.findViewById(R.id.dialogPositiveButton)).setTypeface(typeface);
        ((Button) dialogView.findViewById(R.id.dialogNegativeButton)).setTypeface(typeface);

        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setText("Are You Sure ?");
        ((TextView) dialogView.findViewById(R.id.dialogBodyText)).setText("By Clicking YES, This File Will Be Deleted Permanently !");
        dialogView.findViewById(R.id.dialogEditTextRelative).setVisibility(View.GONE);
        ((Button) dialogView.findViewById(R.id.dialogPositiveButton)).setText("Yes");
        ((Button) dialogView.findViewById(R.id.dialogNegativeButton)).setText("No");
        dialogView.findViewById(R.id.crossImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.dialogPositiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAd();
                dialog.dismiss();
                File file = new File(fileAbsolutePaths.get(i));
                if (file.delete()) {
                    Toast.makeText(getActivity(), "Deleted Successfully !", Toast.LENGTH_SHORT).show();
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // The broadcast goes out for the path that was just deleted so the media index
                    // drops it. The scanner takes file URIs only.
                    mediaScanIntent.setData(Uri.fromFile(file));
                    getActivity().sendBroadcast(mediaScanIntent);
                    // Both lists drop index i together, which shifts every later item down by one.
                    // notifyDataSetChanged rebinds the cells so their listeners pick up the new
                    // indices.
                    fileAbsolutePaths.remove(i);
                    fileNames.remove(i);
                    if (fileNames.isEmpty()) {
                        noItemTextView.setVisibility(View.VISIBLE);
                    } else {
                        noItemTextView.setVisibility(View.GONE);
                    }
                    imageAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "Deleted Unsuccessfully !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialogView.findViewById(R.id.dialogNegativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Starts the purchase flow for "remove_ads" unless it is already owned, in which case only a
     * toast is shown.
     */
    private void purchaseMethod() {
        if (bp.isPurchased("remove_ads")) {
            Toast.makeText(context, "Already purchased.", Toast.LENGTH_SHORT).show();
        } else {
            bp.purchase(getActivity(), "remove_ads");
        }
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        Toast.makeText(context, "Congratulations.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    /**
     * Any billing error leads to purchaseMethod, so an error can open the purchase flow or show
     * the "Already purchased." toast.
     */
    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        purchaseMethod();
    }

    @Override
    public void onBillingInitialized() {
    }

    /**
     * Skips ads for owners of "remove_ads". Otherwise it requests a new ad and shows the
     * interstitial only if isLoaded reports one ready at that moment; if none is ready, it only
     * logs.
     */
    private void showAd() {
        if (!bp.isPurchased("remove_ads")) {
            Log.e("TAG", "AD_SHOULD_SHOW");
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                Log.e("TAG", "The interstitial wasn't loaded yet.");
            }
        } else {
            Log.e("TAG", "Premium_user");
        }

    }
}
