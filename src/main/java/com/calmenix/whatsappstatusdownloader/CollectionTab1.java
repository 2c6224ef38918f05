/*
 * Shows the images saved in the StatusDownloader folder of external storage as a grid, with view,
 * share, delete and details actions per item. onCreateView wires an ImageAdapter to the grid, then
 * getFromSdcard lists the folder, sorts it through Pair, keeps only names whose guessed MIME type
 * is an image, and fills two parallel lists of paths and names, which are then reversed together.
 * The adapter reads those lists by position, and its click handlers pass that position to share,
 * delete and showInfo. delete removes the same index from both lists and refreshes the adapter,
 * keeping lists and grid aligned.
 */
package com.calmenix.whatsappstatusdownloader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class CollectionTab1 extends Fragment {

    /**
     * Parallel to fileNames: index i in both lists is the same image file, and every add, remove
     * and reverse is applied to both.
     */
    private ArrayList<String> fileAbsolutePaths = new ArrayList<>();
    private ArrayList<String> fileNames = new ArrayList<>();
    /**
     * Folder listing from the last getFromSdcard call, reordered in place by the Pair sort; stays
     * null if the folder was never a directory.
     */
    private File[] listFile;
    private TextView noItemTextView;
    private Typeface typeface;
    private ImageAdapter imageAdapter;


    public CollectionTab1() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // noItemTextView and typeface must be set before getFromSdcard, which toggles the text's
        // visibility; the delete dialog also reuses typeface. Reversing flips the sorted order, so
        // a sorted [a, b, c] is shown as [c, b, a].
        View rootView = inflater.inflate(R.layout.tab_layout, container, false);
        GridView imagegrid = rootView.findViewById(R.id.PhoneImageGrid);
        imageAdapter = new ImageAdapter();
        imagegrid.setAdapter(imageAdapter);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "ubunto_regular.ttf");
        noItemTextView = rootView.findViewById(R.id.textView);
        noItemTextView.setTypeface(typeface);
        getFromSdcard();
        Collections.reverse(fileAbsolutePaths);
        Collections.reverse(fileNames);
        return rootView;
    }

    /**
     * Shows the empty-state text when the folder is not a directory, listFiles returns null, or no
     * image files remain after filtering, and hides it otherwise. Results are appended to the
     * existing lists.
     */
    public void getFromSdcard() {
        File file = new File(Environment.getExternalStorageDirectory(), "StatusDownloader");
        if (file.isDirectory()) {
            listFile = file.listFiles();
            if (listFile != null) {
                noItemTextView.setVisibility(View.GONE);
                // Arrays.sort needs comparable elements, so each File is wrapped in a Pair, sorted
                // by Pair's ordering, and the files are copied back into listFile in that order.
                Pair[] pairs = new Pair[listFile.length];
                for (int i = 0; i < listFile.length; i++) {
                    pairs[i] = new Pair(listFile[i]);

                }
                Arrays.sort(pairs);
                for (int i = 0; i < listFile.length; i++) {
                    listFile[i] = pairs[i].f;
                }
                for (File aListFile : listFile) {
                    String path = aListFile.getAbsolutePath();
                    // Non-image files are skipped, so list indexes do not match listFile indexes.
                    if (isImageFile(path)) {
                        fileAbsolutePaths.add(path);
                        fileNames.add(aListFile.getName());
                    }
                }
                // The text was hidden as soon as a listing existed; it reappears when the folder
                // held only non-image files.
                if (fileNames.isEmpty()) noItemTextView.setVisibility(View.VISIBLE);
            } else noItemTextView.setVisibility(View.VISIBLE);
        } else {
            noItemTextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Judges by the name's extension alone, not file content: "a.jpg" maps to "image/jpeg" and
     * passes, while an extension with no known MIME type gives null and fails.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }


    /**
     * Backed directly by fileAbsolutePaths, so list changes show after notifyDataSetChanged;
     * getItem and getItemId both return the position itself.
     */
    public class ImageAdapter extends BaseAdapter {

        /**
         * Read from the host activity at construction, so the adapter must be created while the
         * fragment is attached, as onCreateView does.
         */
        private LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        @Override
        public int getCount() {
            return fileAbsolutePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String path = fileAbsolutePaths.get(position);
            ViewHolder viewHolder;
            // A cell is inflated and its child views cached in the ViewHolder tag only when the
            // grid supplies no recycled view; recycled cells still hold the previous position's
            // image and listeners, so all are set again below.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.grid_view_item, null);
                viewHolder.squareImageView = convertView.findViewById(R.id.thumbImage);
                viewHolder.shareImageView = convertView.findViewById(R.id.download);
                viewHolder.menuImageView = convertView.findViewById(R.id.menu);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.shareImageView.setImageResource(R.drawable.ic_delete);
            // The whole file is decoded here and handed to Glide; if Glide throws a
            // RuntimeException the bitmap is set on the view directly.
            Bitmap bitmap = BitmapFactory.decodeFile(fileAbsolutePaths.get(position));
            try {
                Glide.with(getActivity())
                        .load(bitmap)
                        .into(viewHolder.squareImageView);

            } catch (RuntimeException e) {
                viewHolder.squareImageView.setImageBitmap(bitmap);
            }
            // Tapping the thumbnail opens this cell's captured path in an external viewer through
            // a FileProvider content URI, with read permission granted to the receiver.
            viewHolder.squareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(getContext(), "com.scriptorient.status.story.downloader", new File(path));
                    intent.setDataAndType(uri, "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);

                }
            });
            viewHolder.shareImageView.setImageResource(R.drawable.ic_share);
            viewHolder.shareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share(position);
                }
            });
            // Actions are matched by item title text, so menu titles must read exactly Delete or
            // Details; any other item does nothing but still returns handled.
            viewHolder.menuImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(getContext(), view);
                    popupMenu.getMenuInflater().inflate(R.menu.manu_item_2, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public boolean onMenuItemClick(final MenuItem item) {
                            if (item.getTitle().toString().equals("Delete")) {
                                delete(position);
                            } else if (item.getTitle().toString().equals("Details")) {
                                showInfo(position);
                            }
                            return true;
                        }
                    });

                    popupMenu.show();
                }
            });


            return convertView;
        }
    }

    /**
     * Confirms in dialog_layout with its text-input row hidden; the close icon and No only
     * dismiss.
     */
    private void delete(final int position) {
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
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.dialogPositiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                File file = new File(fileAbsolutePaths.get(position));
                // Lists change only when File.delete succeeds; on failure a toast reports it and
                // lists and grid stay as they were.
                if (file.delete()) {
                    Toast.makeText(getActivity(), "Deleted Successfully !", Toast.LENGTH_SHORT).show();
                    // Tells the media scanner about the removed file's URI.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(file));
                    getActivity().sendBroadcast(intent);
                    // The same index leaves both lists so they stay paired, and notifying the
                    // adapter rebinds cells with shifted positions.
                    fileAbsolutePaths.remove(position);
                    fileNames.remove(position);
                    if (fileNames.isEmpty()) {
                        noItemTextView.setVisibility(View.VISIBLE);
                    } else noItemTextView.setVisibility(View.GONE);
                    imageAdapter.notifyDataSetChanged();
                }

                else Toast.makeText(getActivity(), "Deleted Unsuccessfully !", Toast.LENGTH_SHORT).show();
            }
        });
        dialogView.findViewById(R.id.dialogNegativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Sends the file through a chooser as an EXTRA_STREAM content URI from the same FileProvider
     * authority used for viewing; position must still be valid in fileAbsolutePaths.
     */
    private void share(int position){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        Uri uri = FileProvider.getUriForFile(getContext(), "com.scriptorient.status.story.downloader", new File(fileAbsolutePaths.get(position)));
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Shows name, extension and full path for one entry; the format is the substring from the last
     * dot, so "/x/a.jpg" gives ".jpg". Its share and delete icons dismiss this dialog first, then
     * pass the same position on.
     */
    private void showInfo(final int position) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.info_dialog_layout, null);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "ubunto_regular.ttf");
        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setTypeface(typeface);
        ((TextView) dialogView.findViewById(R.id.fileNameTitle)).setTypeface(typeface);
        ((TextView) dialogView.findViewById(R.id.fileFormatTitle)).setTypeface(typeface);
        ((TextView) dialogView.findViewById(R.id.filePathTitle)).setTypeface(typeface);
        ((TextView) dialogView.findViewById(R.id.fileName)).setTypeface(typeface);
        ((TextView) dialogView.findViewById(R.id.fileFormat)).setTypeface(typeface);
        ((TextView) dialogView.findViewById(R.id.filePath)).setTypeface(typeface);
        ((TextView) dialogView.findViewById(R.id.dialogTitle)).setText("Details:");
        ((TextView) dialogView.findViewById(R.id.fileName)).setText(fileNames.get(position));
        ((TextView) dialogView.findViewById(R.id.fileFormat)).setText(fileAbsolutePaths.get(position).substring(fileAbsolutePaths.get(position).lastIndexOf(".")));
        ((TextView) dialogView.findViewById(R.id.filePath)).setText(fileAbsolutePaths.get(position));
        dialogView.findViewById(R.id.crossImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.dialogShareImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                share(position);
            }
        });
        dialogView.findViewById(R.id.dialogDeleteImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                delete(position);
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();
    }


    /**
     * Child views of one grid cell, kept as the cell's tag so recycled cells skip findViewById.
     */
    class ViewHolder {
        SquareImageView squareImageView;
        ImageView shareImageView;
        ImageView menuImageView;
    }


}
