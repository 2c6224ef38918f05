/*
 * Shows the video files found in the StatusDownloader folder on external storage as a grid of
 * thumbnails, and lets the user open, share, delete or inspect each one. onCreateView builds the
 * grid and its adapter, then getFromSdcard fills two parallel lists, one of full paths and one of
 * file names, which every other method reads by the same position. The adapter draws one cell per
 * path and wires the cell's buttons to share, delete and showInfo. delete asks for confirmation
 * and, on success, removes the entry from both lists and refreshes the grid. The two lists must
 * change together so that a position names the same file in each.
 */
package com.calmenix.whatsappstatusdownloader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

public class CollectionTab2 extends Fragment {
    private ImageAdapter imageAdapter;
    private TextView noItemTextView;
    /**
     * Holds the last directory listing, rearranged into Pair's sort order; the grid reads the
     * filtered path list, not this array.
     */
    private File[] listFile;
    Typeface typeface;
    /**
     * Full paths of the shown videos. Index i here and index i in fileNames describe the same
     * file, and adapter positions index both lists.
     */
    private ArrayList<String> fileAbsolutePaths = new ArrayList<String>();
    private ArrayList<String> fileNames = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_layout, container, false);
        GridView imagegrid = rootView.findViewById(R.id.PhoneImageGrid);
        imageAdapter = new ImageAdapter();
        imagegrid.setAdapter(imageAdapter);
        // The typeface is loaded once from the app's assets and kept in a field so the delete
        // dialog can reuse it.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "ubunto_regular.ttf");
        noItemTextView = rootView.findViewById(R.id.textView);
        noItemTextView.setTypeface(typeface);
        // The lists are filled before the reversal, so the grid shows them in the opposite of
        // Pair's order: a sorted a, b, c appears as c, b, a. Calling getFromSdcard by itself does
        // not reverse them.
        getFromSdcard();
        Collections.reverse(fileAbsolutePaths);
        Collections.reverse(fileNames);
        return rootView;
    }

    /**
     * Fills the two path lists afresh with the video files only, and shows the empty-state text
     * when none is found.
     */
    public void getFromSdcard() {
        // Clearing first makes repeated calls replace the lists instead of appending duplicates.
        fileAbsolutePaths.clear();
        fileNames.clear();
        File file = new File(Environment.getExternalStorageDirectory(), "StatusDownloader");
        if (file.isDirectory()) {
            // listFiles() returns null if the directory cannot be read.
            listFile = file.listFiles();
            if (listFile != null) {
                // The empty-state text is hidden here and shown again below if the video filter
                // leaves nothing.
                noItemTextView.setVisibility(View.GONE);
                // Each file is wrapped so that Arrays.sort can order the files by the comparison
                // Pair defines. The files are then copied back into listFile in that order.
                Pair[] pairs = new Pair[listFile.length];
                for (int i = 0; i < listFile.length; i++)
                    pairs[i] = new Pair(listFile[i]);

                Arrays.sort(pairs);

                for (int i = 0; i < listFile.length; i++)
                    listFile[i] = pairs[i].f;

                for (File f : listFile) {
                    String absolutePath = f.getAbsolutePath();
                    // Files whose names don't map to a video type, such as images or files with
                    // unknown extensions, are skipped. The grid can therefore be empty even when
                    // the folder is not.
                    if (isVideoFile(absolutePath)) {
                        fileAbsolutePaths.add(absolutePath);
                        fileNames.add(f.getName());
                    }
                }
                if (fileNames.isEmpty())
                    noItemTextView.setVisibility(View.VISIBLE);
            } else
                noItemTextView.setVisibility(View.VISIBLE);
        } else
            noItemTextView.setVisibility(View.VISIBLE);

    }

    /**
     * Judges by the name's extension only, not the contents. For clip.mp4 the platform's name map
     * gives a type starting with video, so the result is true; an unknown extension yields null
     * and false.
     */
    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * Adapter over fileAbsolutePaths: the count is that list's size, and getItem returns the
     * position itself rather than the path.
     */
    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        public ImageAdapter() {
            layoutInflater = getActivity().getLayoutInflater();
        }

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
            // A new cell is inflated only when no recycled one is offered. The holder stored in
            // the tag saves repeating the view lookups when a cell is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.grid_view_item, null);
                viewHolder.squareImageView = convertView.findViewById(R.id.thumbImage);
                viewHolder.shareImageView = convertView.findViewById(R.id.download);
                viewHolder.menuImageView = convertView.findViewById(R.id.menu);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.shareImageView.setImageResource(R.drawable.ic_share);

            // The thumbnail is built from the video file on every call, including for recycled
            // cells. If Glide throws a runtime exception, the bitmap is set on the view directly.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fileAbsolutePaths.get(position), MediaStore.Video.Thumbnails.MINI_KIND);
            try {
                Glide.with(getActivity()).load(bitmap).into(viewHolder.squareImageView);
            }
            catch (RuntimeException e) {
                viewHolder.squareImageView.setImageBitmap(bitmap);
            }

            // Listeners are set anew on every call, so a recycled cell acts on its current
            // position and path rather than the ones it was first built for.
            viewHolder.squareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = FileProvider.getUriForFile(
                                getContext(), "com.scriptorient.status.story.downloader",
                                new File(path));
                        intent.setDataAndType(uri, "video/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            viewHolder.shareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share(position);
                }
            });

            viewHolder.menuImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(getContext(), view);
                    popupMenu.getMenuInflater().inflate(R.menu.manu_item_2, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // The choice is matched by the item's title text, so only items titled
                            // exactly Delete or Details act. Any other item is still consumed,
                            // because the method returns true.
                            if (menuItem.getTitle().toString().equals("Delete"))
                                delete(position);
                            else if (menuItem.getTitle().toString().equals("Details"))
                                showInfo(position);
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
     * Holds the three child views of one grid cell so that recycled cells skip findViewById.
     */
    class ViewHolder {
        SquareImageView squareImageView;
        ImageView shareImageView, menuImageView;
    }

    /**
     * Opens a confirmation dialog. The file is removed only when the positive button is pressed;
     * the cross and the negative button just close the dialog.
     */
    private void delete(final int position) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);
        ((TextView) view.findViewById(R.id.dialogTitle)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.dialogBodyText)).setTypeface(typeface);
        ((EditText) view.findViewById(R.id.alertEditText)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.dialogEditTextTextView)).setTypeface(typeface);
        ((Button) view.findViewById(R.id.dialogPositiveButton)).setTypeface(typeface);
        ((Button) view.findViewById(R.id.dialogNegativeButton)).setTypeface(typeface);

        ((TextView) view.findViewById(R.id.dialogTitle)).setText("Are You Sure ?");
        ((TextView) view.findViewById(R.id.dialogBodyText)).setText("By Clicking YES, This File Will Be Deleted Permanently !");
        // The shared dialog layout has a text-entry section that this confirmation does not use,
        // so it is hidden.
        view.findViewById(R.id.dialogEditTextRelative).setVisibility(View.GONE);

        ((Button) view.findViewById(R.id.dialogPositiveButton)).setText("Yes");
        ((Button) view.findViewById(R.id.dialogNegativeButton)).setText("No");

        view.findViewById(R.id.crossImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.dialogPositiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The path is looked up when Yes is pressed, using the position captured when the
                // cell's listeners were last set.
                File file = new File(fileAbsolutePaths.get(position));
                if (file.delete()) {
                    Toast.makeText(getActivity(), "Deleted Successfully !", Toast.LENGTH_SHORT).show();
                    // After a successful delete, the media scanner is told about the path so its
                    // index can drop the file.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // The scanner takes file URIs only, so the deleted path goes out as one.
                    mediaScanIntent.setData(Uri.fromFile(file));
                    getActivity().sendBroadcast(mediaScanIntent);
                    // Both lists lose the same index so they stay aligned: removing position 1
                    // from a, b, c leaves a, c in each. The refresh below rebinds the cells, so
                    // later positions shift down by one.
                    fileAbsolutePaths.remove(position);
                    fileNames.remove(position);
                    if (fileNames.isEmpty())
                        noItemTextView.setVisibility(View.VISIBLE);
                    else
                        noItemTextView.setVisibility(View.GONE);
                    imageAdapter.notifyDataSetChanged();
                } else
                    Toast.makeText(getActivity(), "Deleted Unsuccessfully !", Toast.LENGTH_SHORT).show();
            }
        });

        view.findViewById(R.id.dialogNegativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Sends one video through the system chooser as a content URI in EXTRA_STREAM, built with the
     * same FileProvider authority the viewer uses.
     */
    private void share(int position) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("video/*");
        Uri uri = FileProvider.getUriForFile(
                getContext(), "com.scriptorient.status.story.downloader",
                new File(fileAbsolutePaths.get(position)));
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }


    /**
     * Shows the name, extension and full path of the file at position. The format is the text from
     * the last dot onward, so a path ending in clip.mp4 shows .mp4. The dialog's share and delete
     * shortcuts close it first.
     */
    private void showInfo(final int position) {
        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = getActivity().getLayoutInflater().inflate(R.layout.info_dialog_layout, null);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "ubunto_regular.ttf");
        ((TextView) view.findViewById(R.id.dialogTitle)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.fileNameTitle)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.fileFormatTitle)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.filePathTitle)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.fileName)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.fileFormat)).setTypeface(typeface);
        ((TextView) view.findViewById(R.id.filePath)).setTypeface(typeface);


        ((TextView) view.findViewById(R.id.dialogTitle)).setText("Details:");
        ((TextView) view.findViewById(R.id.fileName)).setText(fileNames.get(position));
        ((TextView) view.findViewById(R.id.fileFormat)).setText(fileAbsolutePaths.get(position).substring(fileAbsolutePaths.get(position).lastIndexOf(".")));
        ((TextView) view.findViewById(R.id.filePath)).setText(fileAbsolutePaths.get(position));

        view.findViewById(R.id.crossImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.dialogShareImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                share(position);
            }
        });

        view.findViewById(R.id.dialogDeleteImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Deletion still goes through the Yes/No confirmation in delete rather than
                // removing the file at once.
                delete(position);
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }
}
