// Stand-in for PhotoPicker's screen (me.iwf.photopicker), not served: a grid of the device's photos
// (MediaStore); a tap selects or unselects one, up to the maximum; "完成" returns the chosen paths.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {

    private final ArrayList<String> photos = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private int maxCount;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        int columns = getIntent().getIntExtra(PhotoPicker.EXTRA_GRID_COLUMN, 3);
        // Every image MediaStore returns is listed here. The library's picker filters by JPEG and
        // PNG type, adds GIFs only when enabled, and groups photos by folder.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
            cursor.close();
        }
        ArrayList<String> original = getIntent().getStringArrayListExtra(PhotoPicker.EXTRA_ORIGINAL_PHOTOS);
        if (original != null) {
            for (String path : original) {
                if (photos.contains(path) && !selected.contains(path)) {
                    selected.add(path);
                }
            }
        }

        final int size = getResources().getDisplayMetrics().widthPixels / Math.max(columns, 1);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 0, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                boolean chosen = selected.contains(getItem(position));
                image.setPadding(chosen ? 8 : 0, chosen ? 8 : 0, chosen ? 8 : 0, chosen ? 8 : 0);
                image.setBackgroundColor(chosen ? 0xFF2196F3 : 0x00000000);
                Picasso.with(getContext()).load(new File(getItem(position))).resize(size, size).centerCrop().into(image);
                return image;
            }
        };
        // The grid holds only photos, with no camera tile, unlike the library, whose grid starts
        // with one by default.
        GridView grid = new GridView(this);
        grid.setNumColumns(columns);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here a tap on a photo toggles its selection. In the library, a tap on the photo
                // opens a preview unless preview is disabled, and only its check box toggles
                // selection.
                String path = photos.get(position);
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < maxCount) {
                    selected.add(path);
                } else {
                    Toast.makeText(PhotoPickerActivity.this, "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
                updateDone();
            }
        });

        doneButton = new Button(this);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        updateDone();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(doneButton);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void updateDone() {
        doneButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }
}
