/*
 * Lets the user pick images from the device's media store and returns the chosen paths to the
 * caller. The images appear in a sticky-header grid, grouped by a chosen key. onCreate wires the
 * buttons and the grid, then either starts loadImages or asks for storage permission and starts it
 * from onRequestPermissionsResult. loadImages queries on a background thread, and its callback
 * filters rows into images, builds the adapter and applies the saved sort through sortBy. sortBy,
 * the sort dialog and the item click listener all change the shared images list, selectedImages,
 * selectedPaths and selectedCount, and the OK button packs the selection into the result Intent.
 */
package com.cyleto.maxtouch.gif;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlerex.bigbang.util.LangPrefUtil;
import com.cyleto.maxtouch.gif.adapter.ImageGroupAdapter;
import com.cyleto.maxtouch.gif.loader.ImageItem2;
import com.cyleto.maxtouch.gif.loader.ImageLoader;
import com.cyleto.maxtouch.gif.stickyheadergridview.StickyGridHeadersGridView;
import com.cyleto.maxtouch.gif.views.ImageSortDialog;
import com.cyleto.maxtouch.utils.ToastUtils;
import com.zeroapp.maxtouch.R;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

public class ImagePickerActivity extends Activity implements View.OnClickListener, ImageSortDialog.SortListener {
    List<ImageItem2> images = new ArrayList<>();
    com.cyleto.maxtouch.gif.adapter.ImageGroupAdapter adapter;
    /**
     * Kept in step with selectedPaths in multi-choice mode. Both lists are assigned at the end of
     * onCreate and cleared by sortBy, so they must exist before the load callback reaches sortBy.
     */
    List<ImageItem2> selectedImages = null;
    List<String> selectedPaths = null;
    boolean singleChoice = false;
    /**
     * Counts multi-choice picks and is capped at 50 by the item click listener. Single-choice taps
     * never change it, and sortBy resets it to 0.
     */
    int selectedCount = 0;
    Handler handler = new Handler() {
        @Override
        public final void dispatchMessage(Message message) {
            super.dispatchMessage(message);
        }
    };
    /**
     * Sort code understood by sortBy: 0/1 first letter, 2/3 type, 4/5 date, 6/7 folder, each pair
     * ascending then descending. 5 (newest day first) is the default, replaced by the stored
     * IMG_SORT_TYPE once images load.
     */
    int sortType = 5;
    private ImageLoader imageLoader;
    private StickyGridHeadersGridView gridView;
    private ImageView sortButton;
    private TextView okButton;
    private TextView cancelButton;
    private ImageSortDialog sortDialog;
    /**
     * Maps each group key of the current sort (letter, type, day or folder) to its section number,
     * and is rebuilt from scratch on every sort.
     */
    private Map<String, Integer> drawTable = new HashMap<>();
    /**
     * Next section number to hand out. It is static, so every instance shares it, and it is reset
     * to -1 at the start of each sort.
     */
    private static int groupIndex = 1;

    /**
     * Treats the argument as seconds, as the media store's date_added column holds, and multiplies
     * by 1000 before formatting as yyyy-MM-dd in the default time zone. For example, 86400 becomes
     * 86,400,000 ms, which is 1970-01-02 in a UTC zone. The output sorts lexicographically in
     * calendar order, which the date sorts rely on.
     */
    public static String formatDate(long dateMillis) {
        TimeZone.setDefault(TimeZone.getDefault());
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(1000L * dateMillis));
    }

    private void loadImages() {
        ImageLoader imageLoader = new ImageLoader(this);
        this.imageLoader = imageLoader;
        ImageLoader imageLoader2 = this.imageLoader;
        ImageLoader.CursorCallback cursorCallback = new ImageLoader.CursorCallback() {
            @Override
            public final void onCursorLoaded(Cursor cursor) {
                // Each row becomes one ImageItem2 built from the _data path, the date_added
                // seconds formatted as a day, and the _display_name.
                while (cursor != null && cursor.moveToNext()) {
                    String dataPath = cursor.getString(cursor.getColumnIndex("_data"));
                    long dataModifiedMillis = cursor.getLong(cursor.getColumnIndex("date_added"));
                    String name = cursor.getString(cursor.getColumnIndex("_display_name"));
                    ImageItem2 itemBean = new ImageItem2(dataPath, formatDate(dataModifiedMillis), name);
                    // Name of the directory that contains the image
                    String folderName = "";
                    if (dataPath != null && dataPath.length() > 0) {
                        // Takes the second-to-last path segment as the folder. For example,
                        // /storage/DCIM/Camera/a.jpg splits into "", storage, DCIM, Camera, a.jpg,
                        // giving Camera. A bare a.jpg splits into one segment and keeps the empty
                        // folder.
                        String[] names = dataPath.split(File.separator);
                        if (names.length >= 2) {
                            folderName = names[names.length - 2];
                        }
                    }
                    itemBean.folder = folderName;
                    // Rows with an empty display name are dropped, as are rows whose path ends in
                    // none of png, jpg, jpeg or gif in all-lower or all-upper case; a mixed case
                    // such as .Jpg is skipped too. The display name's first character becomes the
                    // key for letter sorting.
                    if (!TextUtils.isEmpty(name) && dataPath != null) {
                        itemBean.firstLetter = String.valueOf(name.charAt(0));
                        if (dataPath.endsWith("png") || dataPath.endsWith("PNG")) {
                            itemBean.type = "png";
                            images.add(itemBean);
                        } else if (dataPath.endsWith("jpg") || dataPath.endsWith("JPG")) {
                            itemBean.type = "jpg";
                            images.add(itemBean);
                        } else if (dataPath.endsWith("jpeg") || dataPath.endsWith("JPEG")) {
                            itemBean.type = "jpeg";
                            images.add(itemBean);
                        } else if (dataPath.endsWith("gif") || dataPath.endsWith("GIF")) {
                            itemBean.type = "gif";
                            images.add(itemBean);
                        }
                    }
                }
                // The adapter is built over images only after the whole cursor has been read, so
                // the grid gets the full list at once.
                cursor.close();
                adapter = new ImageGroupAdapter(ImagePickerActivity.this, images, gridView);
                gridView.setAdapter(adapter);
                // Restores the stored sort code, defaulting to 5, and applies it through sortBy,
                // so every item gets its section number before the grid shows it.
                sortType = LangPrefUtil.getInt(ImagePickerActivity.this, "IMG_SORT_TYPE", 5);
                sortBy(sortType);
            }
        };
        // The query runs on a new thread, and its rows reach onCursorLoaded through ImageLoader's
        // CursorHandler.
        new Thread(new ImageLoader.ImageQueryTask(imageLoader2, new ImageLoader.CursorHandler(imageLoader2, cursorCallback))).start();
    }

    // Sorts the images and assigns each one the section of its group key
    private void sortBy(int sortValue) {
        // every sort clears the ticks, so the selection goes with them
        selectedImages.clear();
        selectedPaths.clear();
        selectedCount = 0;
        // Every case follows three steps: reset drawTable and groupIndex, sort images by the
        // case's key, then walk the sorted list assigning sections. Equal keys end up adjacent, so
        // each run of equal keys shares one section, numbered from -1 in order of appearance. For
        // example, days descending 2020-05-02, 2020-05-02, 2020-05-01 get sections -1, -1, 0.
        // Codes outside 0 to 7 only clear the selection lists and the count.
        switch (sortValue) {
            case 0:
                drawTable.clear();
                groupIndex = -1;
                // Plain String.compareTo, so digits sort before uppercase letters, and uppercase
                // letters before lowercase ones.
                Collections.sort(images, new Comparator() {
                    @Override
                    public final int compare(Object o, Object o2) {
                        String fl1 = ((ImageItem2) o).firstLetter;
                        String fl2 = ((ImageItem2) o2).firstLetter;
                        return fl1.compareTo(fl2);
                    }
                });
                for (ListIterator<ImageItem2> it = images.listIterator(); it.hasNext(); ) {
                    ImageItem2 model = it.next();
                    // Unticks every item to match the selection lists emptied above.
                    model.selected = false;
                    String fL = model.firstLetter;
                    if (!drawTable.containsKey(fL)) {
                        model.section = groupIndex;
                        drawTable.put(fL, groupIndex);
                        groupIndex++;
                    } else {
                        model.section = drawTable.get(fL);
                    }
                }
                adapter.notifyDataSetChanged();
                return;
            case 1:
                drawTable.clear();
                groupIndex = -1;
                // Swapping o and o2 reverses the order of case 0, so the letter groups run from
                // high to low.
                Collections.sort(images, new Comparator() {
                    @Override
                    public final int compare(Object o, Object o2) {
                        String fl1 = ((ImageItem2) o2).firstLetter;
                        String fl2 = ((ImageItem2) o).firstLetter;
                        return fl1.compareTo(fl2);
                    }
                });
                for (ListIterator<ImageItem2> it = images.listIterator(); it.hasNext(); ) {
                    ImageItem2 model = it.next();
                    model.selected = false;
                    String fL = model.firstLetter;
                    if (!drawTable.containsKey(fL)) {
                        model.section = groupIndex;
                        drawTable.put(fL, groupIndex);
                        groupIndex++;
                    } else {
                        model.section = drawTable.get(fL);
                    }
                }
                adapter.notifyDataSetChanged();
                return;
            case 2:
                drawTable.clear();
                groupIndex = -1;
                // Loading sets type only to png, jpg, jpeg or gif, so this sort yields at most
                // four sections.
                Collections.sort(images, new Comparator() {
                    @Override
                    public final int compare(Object o, Object o2) {
                        String type1 = ((ImageItem2) o).type;
                        String type2 = ((ImageItem2) o2).type;
                        return type1.compareTo(type2);
                    }
                });
                for (ListIterator<ImageItem2> it = images.listIterator(); it.hasNext(); ) {
                    ImageItem2 model = it.next();
                    model.selected = false;
                    String fL = model.type;
                    if (!drawTable.containsKey(fL)) {
                        model.section = groupIndex;
                        drawTable.put(fL, groupIndex);
                        groupIndex++;
                    } else {
                        model.section = drawTable.get(fL);
                    }
                }
                adapter.notifyDataSetChanged();
                return;
            case 3:
                drawTable.clear();
                groupIndex = -1;
                Collections.sort(images, new Comparator() {
                    @Override
                    public final int compare(Object o, Object o2) {
                        String type1 = ((ImageItem2) o2).type;
                        String type2 = ((ImageItem2) o).type;
                        return type1.compareTo(type2);
                    }
                });
                for (ListIterator<ImageItem2> it = images.listIterator(); it.hasNext(); ) {
                    ImageItem2 model = it.next();
                    model.selected = false;
                    String fL = model.type;
                    if (!drawTable.containsKey(fL)) {
                        model.section = groupIndex;
                        drawTable.put(fL, groupIndex);
                        groupIndex++;
                    } else {
                        model.section = drawTable.get(fL);
                    }
                }
                adapter.notifyDataSetChanged();
                return;
            case 4:
                drawTable.clear();
                groupIndex = -1;
                // yyyy-MM-dd strings compare in calendar order, so the oldest day comes first with
                // one section per day.
                Collections.sort(images, new Comparator() {
                    @Override
                    public final int compare(Object o, Object o2) {
                        String date1 = ((ImageItem2) o).date;
                        String date2 = ((ImageItem2) o2).date;
                        return date1.compareTo(date2);
                    }
                });
                for (ListIterator<ImageItem2> it = images.listIterator(); it.hasNext(); ) {
                    ImageItem2 model = it.next();
                    model.selected = false;
                    String fL = model.date;
                    if (!drawTable.containsKey(fL)) {
                        model.section = groupIndex;
                        drawTable.put(fL, groupIndex);
                        groupIndex++;
                    } else {
                        model.section = drawTable.get(fL);
                    }
                }
                adapter.notifyDataSetChanged();
                return;
            case 5:
                drawTable.clear();
                groupIndex = -1;
                // Default order: newest day first, one section per day.
                Collections.sort(images, new Comparator() {
                    @Override
                    public final int compare(Object o, Object o2) {
                        String date1 = ((ImageItem2) o2).date;
                        String date2 = ((ImageItem2) o).date;
                        return date1.compareTo(date2);
                    }
                });
                for (ListIterator<ImageItem2> it = images.listIterator(); it.hasNext(); ) {
                    ImageItem2 model = it.next();
                    model.selected = false;
                    String fL = model.date;
                    if (!drawTable.containsKey(fL)) {
                        model.section = groupIndex;
                        drawTable.put(fL, groupIndex);
                        groupIndex++;
                    } else {
                        model.section = drawTable.get(fL);
                    }
                }
                adapter.notifyDataSetChanged();
                return;
            case 6:
                drawTable.clear();
                groupIndex = -1;
                // Folder is never null (at worst empty), so images whose path has fewer than two
                // segments share the empty-string group.
                Collections.sort(images, new Comparator() {
                    @Override
                    public final int compare(Object o, Object o2) {
                        String folder1 = ((ImageItem2) o).folder;
                        String folder2 = ((ImageItem2) o2).folder;
                        return folder1.compareTo(folder2);
                    }
                });
                for (ListIterator<ImageItem2> it = images.listIterator(); it.hasNext(); ) {
                    ImageItem2 model = it.next();
                    model.selected = false;
                    String fL = model.folder;
                    if (!drawTable.containsKey(fL)) {
                        model.section = groupIndex;
                        drawTable.put(fL, groupIndex);
                        groupIndex++;
                    } else {
                        model.section = drawTable.get(fL);
                    }
                }
                adapter.notifyDataSetChanged();
                return;
            case 7:
                drawTable.clear();
                groupIndex = -1;
                Collections.sort(images, new Comparator() {
                    @Override
                    public final int compare(Object o, Object o2) {
                        String folder1 = ((ImageItem2) o2).folder;
                        String folder2 = ((ImageItem2) o).folder;
                        return folder1.compareTo(folder2);
                    }
                });
                for (ListIterator<ImageItem2> it = images.listIterator(); it.hasNext(); ) {
                    ImageItem2 model = it.next();
                    model.selected = false;
                    String fL = model.folder;
                    if (!drawTable.containsKey(fL)) {
                        model.section = groupIndex;
                        drawTable.put(fL, groupIndex);
                        groupIndex++;
                    } else {
                        model.section = drawTable.get(fL);
                    }
                }
                adapter.notifyDataSetChanged();
                return;
            default:
        }
    }

    @Override
    public final void onSortSelected(int i) {
        sortBy(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picker_cancel:
                // Cancel finishes without calling setResult, so the caller gets the default
                // result.
                finish();
                return;
            case R.id.picker_ok:
                // OK does nothing while no path is selected.
                if (selectedPaths != null && selectedPaths.size() != 0) {
                    Intent intent = new Intent();
                    // Multi-choice returns both the items and their paths with result code 2002.
                    // Single-choice returns only the path list, which then holds exactly one path,
                    // with code 2006.
                    if (!singleChoice) {
                        intent.putExtra("result_img_list", (Serializable) selectedImages);
                        intent.putExtra("result_img_path_list", (Serializable) selectedPaths);
                        setResult(2002, intent);
                    } else {
                        intent.putExtra("result_img_path_list", (Serializable) selectedPaths);
                        setResult(2006, intent);
                    }
                    finish();
                    return;
                }
                return;
            case R.id.sort_img:
                sortDialog.show();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        // The single_choice extra switches the item click listener between one-pick mode and
        // up-to-50 mode.
        singleChoice = getIntent().getBooleanExtra("single_choice", false);
        gridView = (StickyGridHeadersGridView) findViewById(R.id.stickygridheadersGridView);
        sortButton = (ImageView) findViewById(R.id.sort_img);
        okButton = (TextView) findViewById(R.id.picker_ok);
        cancelButton = (TextView) findViewById(R.id.picker_cancel);
        sortButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // 0 is PackageManager.PERMISSION_GRANTED. Without the permission, the load waits for
        // onRequestPermissionsResult with request code 1001.
        if (ContextCompat.checkSelfPermission(getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1001);
        }
        gridView.setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(AdapterView<?> parent, View view, long id) {
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // index is used directly as a position in images, the same list the adapter was
                // built over.
                boolean _selected = images.get(index).selected;
                if (singleChoice) {
                    // Single choice marks only the tapped item and replaces selectedPaths with its
                    // path. selectedImages and selectedCount are left untouched.
                    for (int i = 0; i < images.size(); i++) {
                        if (index == i) {
                            images.get(i).selected = true;
                            selectedPaths.clear();
                            selectedPaths.add(images.get(i).path);
                        } else {
                            images.get(i).selected = false;
                        }
                    }
                } else if (_selected) {
                    // Tapping a ticked item in multi-choice unticks it and drops it from both
                    // lists.
                    images.get(index).selected = false;
                    if (selectedImages.contains(images.get(index))) {
                        selectedImages.remove(images.get(index));
                        selectedPaths.remove(images.get(index).path);
                        selectedCount--;
                    }
                } else if (selectedCount >= 50) {
                    // A 51st pick shows a toast and leaves the grid unchanged.
                    ToastUtils.showToast(getString(R.string.picker_less));
                    return;
                } else {
                    images.get(index).selected = true;
                    selectedImages.add(images.get(index));
                    selectedPaths.add(images.get(index).path);
                    selectedCount++;
                }
                adapter.notifyDataSetChanged();
            }
        });
        selectedImages = new ArrayList<>();
        selectedPaths = new ArrayList<>();
        sortDialog = new ImageSortDialog(this);
        // The dialog reports the chosen sort code back through onSortSelected.
        sortDialog.sortListener = this;
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] permissions, int[] grantResults) {
        // Loads only when request 1001 comes back granted; on denial the grid stays empty.
        if (i == 1001 && grantResults.length > 0 && grantResults[0] == 0) {
            loadImages();
        }
    }
}
