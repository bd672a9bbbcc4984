/*
 * onCreate reads the extras and loads every image path synchronously. It then builds a grid whose
 * positions map to images, shifted by one when a camera cell is shown. The selected list is the
 * one state that toggle changes and that the commit label, the checkmarks, the preview and the
 * returned result all read. A photo taken from the camera cell is saved into a cache file and
 * returned at once, together with the selection.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The app's image picker: a grid of the device's pictures (MediaStore), single or multi choice.
 * "完成" returns EXTRA_RESULT (ArrayList of file paths) with RESULT_OK; "预览" shows the chosen
 * pictures in ImagesDeatil. With EXTRA_SHOW_CAMERA the first cell takes a photo and returns it.
 */
public class MultiImageSelectorActivity extends Activity {

    // Values fixed by FeedBackActivity, which uses the literal keys.
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_RESULT = "select_result";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    /**
     * The only request code onActivityResult acts on.
     */
    private static final int REQUEST_CAMERA = 100;

    private int maxCount;
    private int mode;
    private boolean showCamera;
    private final ArrayList<String> images = new ArrayList<>();
    /**
     * Starts with the default list as given; those paths need not be in images, yet they count
     * toward maxCount and are returned.
     */
    private ArrayList<String> selected = new ArrayList<>();

    private Button commit;
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selector);

        Intent intent = getIntent();
        // Missing extras mean up to 9 pictures, multi choice and a camera cell.
        maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (defaults != null) {
            selected.addAll(defaults);
        }

        // Must finish before the adapter exists, since getCount reads images; the query runs on
        // the main thread.
        loadImages();

        ((TextView) findViewById(R.id.title)).setText("选择图片");
        commit = (Button) findViewById(R.id.commit);
        GridView grid = (GridView) findViewById(R.id.grid);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        // Needs commit assigned above to set the initial label.
        updateCommit();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.isEmpty()) {
                    Toast.makeText(MultiImageSelectorActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
                } else {
                    finishWithResult();
                }
            }
        });
        findViewById(R.id.preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.isEmpty()) {
                    Toast.makeText(MultiImageSelectorActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
                } else {
                    // A copy is passed, so the preview gets the current selection under the key
                    // "path".
                    startActivity(new Intent(MultiImageSelectorActivity.this, ImagesDeatil.class)
                            .putStringArrayListExtra("path", new ArrayList<>(selected)));
                }
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the camera cell only when showCamera is set; getItem returns null
                // there, so this branch keeps null away from toggle.
                if (showCamera && position == 0) {
                    openCamera();
                } else {
                    toggle((String) adapter.getItem(position));
                }
            }
        });
    }

    /** Paths of all local images, newest first. */
    private void loadImages() {
        // Only the file path column is read, newest first by DATE_ADDED; a null cursor leaves the
        // grid with at most the camera cell.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Rows without a path, or whose file is gone, are skipped.
            if (path != null && new File(path).exists()) {
                images.add(path);
            }
        }
        cursor.close();
    }

    private void toggle(String path) {
        // There are three cases. A chosen path is removed. In single mode the new path replaces
        // the old one. In multi mode with maxCount 9 and 9 already chosen, the tap only shows a
        // toast and nothing changes.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (mode == MODE_SINGLE) {
            selected.clear();
            selected.add(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        updateCommit();
        // Redraws the grid so the checkboxes follow the new selection.
        adapter.notifyDataSetChanged();
    }

    private void updateCommit() {
        // Multi mode shows the count, for example 完成(3/9) with three chosen of nine.
        commit.setText(mode == MODE_SINGLE ? "完成" : "完成(" + selected.size() + "/" + maxCount + ")");
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private void openCamera() {
        // Single mode always allows a photo, since it replaces the selection; multi mode refuses
        // one that would go past maxCount.
        if (mode == MODE_MULTI && selected.size() >= maxCount) {
            Toast.makeText(this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app to handle the capture intent, starting it would throw, so a toast is shown
        // instead.
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled capture and a result without an Intent.
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Without an output Uri the camera returns a small bitmap in "data"; it is saved to a file
        // so the caller gets a path like any other picture.
        Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
        if (bitmap == null) {
            return;
        }
        // The external cache is preferred; when it is unavailable and returns null, the internal
        // cache is used.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            // A failed save keeps the activity open with the selection unchanged.
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mode == MODE_SINGLE) {
            selected.clear();
        }
        selected.add(file.getAbsolutePath());
        // The photo is returned at once; in multi mode it is appended after the earlier choices,
        // which openCamera already checked against maxCount.
        finishWithResult();
    }

    private class ImageAdapter extends BaseAdapter {

        /**
         * Each cell is a square a third of the screen width, for example 360 px on a screen 1080
         * px wide, and Glide loads images at that size.
         */
        private final int size = getResources().getDisplayMetrics().widthPixels / 3;

        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the camera TextView from being recycled into an image cell, and
            // the reverse.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return showCamera && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    TextView camera = new TextView(MultiImageSelectorActivity.this);
                    camera.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    camera.setGravity(Gravity.CENTER);
                    camera.setBackgroundColor(0xFF444444);
                    camera.setTextColor(0xFFFFFFFF);
                    camera.setText("拍照");
                    convertView = camera;
                }
                // The camera cell never changes, so a recycled one is returned as is.
                return convertView;
            }
            if (convertView == null) {
                convertView = LayoutInflater.from(MultiImageSelectorActivity.this).inflate(R.layout.item_select_image, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
            String path = (String) getItem(position);
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.checkmark);
            // centerCrop fills the square, and dontAnimate drops Glide's fade so a recycled cell
            // shows its new picture directly.
            Glide.with(MultiImageSelectorActivity.this).load(new File(path)).centerCrop().override(size, size).dontAnimate().into(image);
            // Set on every bind, because a recycled cell carries the previous picture's checked
            // state.
            check.setChecked(selected.contains(path));
            return convertView;
        }
    }
}
