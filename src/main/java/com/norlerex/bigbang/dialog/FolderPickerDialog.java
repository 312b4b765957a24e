package com.norlerex.bigbang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zeroapp.maxtouch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A folder browser: shows the folders under the current one ("..", to go up, first), a tap opens a
 * folder, OK hands the current folder's path (no trailing slash) to the listener.
 */
public class FolderPickerDialog extends Dialog {

    public interface OnPathSelectListener {
        void onPathSelected(String path);
    }

    private static final String PARENT = "..";
    private File current;
    private OnPathSelectListener listener;
    private TextView pathTv;
    private ArrayAdapter<String> adapter;
    private final List<String> names = new ArrayList<>();

    public FolderPickerDialog(Context context, int themeRes, String startPath) {
        super(context, themeRes);
        File start = new File(startPath);
        start.mkdirs();
        // A folder that can't be made opens at its nearest existing parent.
        while (start != null && !start.isDirectory()) {
            start = start.getParentFile();
        }
        current = start != null ? start : new File("/");
    }

    public void setOnPathSelectListener(OnPathSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_folder_picker);
        pathTv = (TextView) findViewById(R.id.folder_path_tv);
        ListView listView = (ListView) findViewById(R.id.folder_list);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = names.get(position);
                open(PARENT.equals(name) ? current.getParentFile() : new File(current, name));
            }
        });
        findViewById(R.id.folder_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPathSelected(current.getAbsolutePath());
                }
                dismiss();
            }
        });
        findViewById(R.id.folder_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        open(current);
    }

    private void open(File folder) {
        if (folder == null || !folder.isDirectory()) {
            return;
        }
        current = folder;
        names.clear();
        if (folder.getParentFile() != null) {
            names.add(PARENT);
        }
        File[] children = folder.listFiles();
        List<String> folders = new ArrayList<>();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !child.isHidden()) {
                    folders.add(child.getName());
                }
            }
        }
        String[] sorted = folders.toArray(new String[0]);
        Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
        names.addAll(Arrays.asList(sorted));
        pathTv.setText(current.getAbsolutePath());
        adapter.notifyDataSetChanged();
    }
}
