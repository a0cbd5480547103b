// Stand-in for gun0912.tedbottompicker.TedBottomPicker (TedBottomPicker, not served by any registry):
// a dialog listing the device's images (MediaStore, else the shared Pictures folder); the tapped
// image's Uri goes to the listener.
package gun0912.tedbottompicker;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class TedBottomPicker {

    private final FragmentActivity activity;
    private String title;
    private String emptySelectionText;

    private TedBottomPicker(FragmentActivity activity) {
        this.activity = activity;
    }

    public static TedBottomPicker with(FragmentActivity activity) {
        return new TedBottomPicker(activity);
    }

    public TedBottomPicker setTitle(String title) {
        this.title = title;
        return this;
    }

    public TedBottomPicker setEmptySelectionText(String emptySelectionText) {
        this.emptySelectionText = emptySelectionText;
        return this;
    }

    public void show(final TedBottomSheetDialogFragment.OnImageSelectedListener listener) {
        final List<Uri> images = images();
        // The picker is a plain AlertDialog holding a three-column grid, not a bottom sheet, and
        // the grid has no camera or gallery tiles, which the library shows at its start by
        // default.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setNegativeButton("취소", null);
        if (images.isEmpty()) {
            // Here the empty-selection text is used only as the message when no image is found at
            // all.
            builder.setMessage(emptySelectionText).show();
            return;
        }
        final int size = (int) (100 * activity.getResources().getDisplayMetrics().density);
        GridView grid = new GridView(activity);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(activity);
                    image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                Glide.with(activity).load(images.get(position)).into(image);
                return image;
            }
        });
        final AlertDialog dialog = builder.setView(grid).show();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                listener.onImageSelected(images.get(position));
            }
        });
    }

    /** The device's images, newest first. */
    private List<Uri> images() {
        List<Uri> uris = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
        } catch (RuntimeException e) {
            // no media provider or no permission to read it: fall back to the Pictures folder
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (uris.isEmpty()) {
            File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
            if (files != null) {
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                for (File f : files) {
                    if (f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                        uris.add(Uri.fromFile(f));
                    }
                }
            }
        }
        return uris;
    }
}
