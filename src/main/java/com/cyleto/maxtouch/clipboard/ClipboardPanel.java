package com.cyleto.maxtouch.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleto.maxtouch.clipboard.headlist.DockingExpandableListView;
import com.cyleto.maxtouch.clipboard.headlist.HeadExpandableAdapter;
import com.cyleto.maxtouch.clipboard.headlist.HeadListAdapter;
import com.cyleto.maxtouch.clipboard.list.ClipAdapter;
import com.cyleto.maxtouch.clipboard.tree.ItemCallbacks;
import com.cyleto.maxtouch.clipboard.tree.OnItemClickListener;
import com.cyleto.maxtouch.clipboard.view.ChangeViewGroup;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.norlerex.bigbang.clipboard.bean.ClipBean;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.norlerex.bigbang.util.DensityUtil;
import com.zeroapp.maxtouch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Floating clip-history panel: the clips grouped by day (today, yesterday, the day before) with a
 * docked header, or as one flat list; tap copies, long press selects for delete, the top-right
 * handle moves the panel and the bottom-right one resizes it. Its web window shows search and
 * translate pages. The lists are filled by the application's SHOW_CLIPBOARD receiver.
 *
 * The listeners the receiver builds with the panel as argument are the static nested classes
 * GroupClickListener to ClipLongClickListener and NewestFirstComparator.
 */
public final class ClipboardPanel extends BaseWindow {

    private static ClipboardPanel instance;

    public ClipAdapter clipListAdapter;
    public ListView clipListView;
    public HeadListAdapter groupData;
    public DockingExpandableListView groupListView;
    public HeadExpandableAdapter groupAdapter;
    public View spacerView;
    public View fadeView;
    public View dragHandle;
    public View resizeHandle;
    public float lastTouchY;

    ChangeViewGroup panelView;
    View deleteBar;
    View webGroup;
    WebView webView;
    TextView webUrl;
    TextView pinButton;
    String copyUrl;
    float panelHeight;

    private ClipboardPanel(Context context) {
        super(context, R.layout.clipboard_panel);
    }

    /**
     * Created once with the application context.
     */
    public static ClipboardPanel getInstance(Context context) {
        if (instance == null) {
            instance = new ClipboardPanel(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public View createView(int layoutId) {
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = DensityUtil.dp2px(300, context);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = DensityUtil.dp2px(30, context);
        layoutParams.y = DensityUtil.dp2px(80, context);
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = PermissionChecker.getOverlayWindowType();
        return inflater.inflate(layoutId, null, false);
    }

    @Override
    public void bindViews() {
        panelView = (ChangeViewGroup) rootView;
        panelView.pinnedMode = true;
        panelHeight = DensityUtil.dp2px(360, context);
        panelView.setHight(panelHeight);
        groupListView = (DockingExpandableListView) rootView.findViewById(R.id.pinne_list);
        clipListView = (ListView) rootView.findViewById(R.id.item_list);
        deleteBar = rootView.findViewById(R.id.delete);
        webGroup = rootView.findViewById(R.id.linear_group);
        webView = (WebView) rootView.findViewById(R.id.web_view);
        webUrl = (TextView) rootView.findViewById(R.id.web_url);
        pinButton = (TextView) rootView.findViewById(R.id.panel_pin);
        fadeView = rootView.findViewById(R.id.panel_fade);
        dragHandle = rootView.findViewById(R.id.location_drag);
        resizeHandle = rootView.findViewById(R.id.window_bottom);
        fadeView.setAlpha(0.0f);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        ButtonListener buttons = new ButtonListener();
        pinButton.setOnClickListener(buttons);
        rootView.findViewById(R.id.panel_close).setOnClickListener(buttons);
        rootView.findViewById(R.id.delete_chosen).setOnClickListener(buttons);
        rootView.findViewById(R.id.delete_cancel).setOnClickListener(buttons);
        rootView.findViewById(R.id.web_back).setOnClickListener(buttons);
        rootView.findViewById(R.id.web_copy).setOnClickListener(buttons);
        dragHandle.setOnTouchListener(new DragTouchListener());
        resizeHandle.setOnTouchListener(new ResizeTouchListener());
    }

    @Override
    public void destroy() {
    }

    /**
     * Brings the panel up on its clip lists. The receiver that calls this then fills the lists
     * from the store, so the new clip shows among them.
     */
    public void showClip(ClipBean bean) {
        if (!rootView.isAttachedToWindow()) {
            attach();
        }
        webGroup.setVisibility(View.GONE);
        setSelectMode(false);
    }

    /**
     * Asks for the web window through the application's OPEN_WEB_WINDOW receiver, which opens it
     * on the main thread with openWebWindow. copyUrl is the same as url at every caller.
     */
    public void loadUrl(String url, String copyUrl) {
        Intent intent = new Intent("OPEN_WEB_WINDOW");
        intent.setPackage(context.getPackageName());
        intent.putExtra("url", url);
        context.sendBroadcast(intent);
    }

    /**
     * Shows the web window over the lists and loads url; copyUrl is what its copy button copies.
     */
    public void openWebWindow(String url, String copyUrl) {
        if (!rootView.isAttachedToWindow()) {
            attach();
        }
        this.copyUrl = copyUrl;
        webUrl.setText(url);
        webGroup.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * Select mode shows the check boxes in both lists and the delete bar.
     */
    void setSelectMode(boolean selectMode) {
        if (groupData != null) {
            groupData.selectionMode = selectMode;
            groupAdapter.notifyDataSetChanged();
        }
        if (clipListAdapter != null) {
            clipListAdapter.setSelectMode(selectMode);
        }
        deleteBar.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        panelView.setDeleteVisity(selectMode);
    }

    boolean isSelectMode() {
        return deleteBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Deletes the chosen clips from the store and from both lists.
     */
    void deleteChosen() {
        List<ClipBean> chosen = new ArrayList<>();
        if (clipListAdapter != null) {
            for (Iterator<ClipBean> it = clipListAdapter.items.iterator(); it.hasNext(); ) {
                ClipBean bean = it.next();
                if (bean.isChose()) {
                    chosen.add(bean);
                    it.remove();
                }
            }
        }
        if (groupData != null) {
            for (int group = 0; group < groupData.getCount(); group++) {
                List<ClipBean> children = groupData.getChildren(group);
                for (Iterator<ClipBean> it = children.iterator(); it.hasNext(); ) {
                    ClipBean bean = it.next();
                    if (bean.isChose()) {
                        if (!chosen.contains(bean)) {
                            chosen.add(bean);
                        }
                        it.remove();
                    }
                }
            }
        }
        for (ClipBean bean : chosen) {
            ClipDbManager.getInstance().delete(bean);
        }
        setSelectMode(false);
    }

    /**
     * A tap copies the clip, or in select mode ticks it.
     */
    void onClipTapped(ClipBean bean) {
        if (isSelectMode()) {
            bean.setChose(!bean.isChose());
            if (groupAdapter != null) {
                groupAdapter.notifyDataSetChanged();
            }
            if (clipListAdapter != null) {
                clipListAdapter.notifyDataSetChanged();
            }
        } else {
            copyText(bean.getText());
        }
    }

    void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("window_", text));
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
    }

    public final class ChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            onClipTapped(groupData.getChildren(groupPosition).get(childPosition));
            return true;
        }
    }

    public final class ClipItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onClipTapped(clipListAdapter.items.get(position));
        }
    }

    /**
     * Moves the panel window with the finger.
     */
    public final class DragTouchListener implements View.OnTouchListener {
        float downX, downY;
        int startX, startY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = layoutParams.x;
                    startY = layoutParams.y;
                    fadeView.setAlpha(1.0f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    layoutParams.x = startX + (int) (event.getRawX() - downX);
                    layoutParams.y = startY + (int) (event.getRawY() - downY);
                    windowManager.updateViewLayout(rootView, layoutParams);
                    break;
                default:
                    fadeView.setAlpha(0.0f);
                    break;
            }
            return true;
        }
    }

    /**
     * Changes the panel height by the finger's vertical moves, never below the header.
     */
    public final class ResizeTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = event.getRawY();
                    fadeView.setAlpha(1.0f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    panelHeight = Math.max(DensityUtil.dp2px(120, context), panelHeight + event.getRawY() - lastTouchY);
                    lastTouchY = event.getRawY();
                    panelView.setHight(panelHeight);
                    panelView.requestLayout();
                    break;
                default:
                    fadeView.setAlpha(0.0f);
                    break;
            }
            return true;
        }
    }

    final class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.panel_close) {
                dismiss();
            } else if (id == R.id.panel_pin) {
                // Switches between the day groups and the flat list.
                panelView.pinnedMode = !panelView.pinnedMode;
                groupListView.setVisibility(panelView.pinnedMode ? View.VISIBLE : View.GONE);
                clipListView.setVisibility(panelView.pinnedMode ? View.GONE : View.VISIBLE);
                pinButton.setText(panelView.pinnedMode ? "List" : "Days");
                panelView.requestLayout();
            } else if (id == R.id.delete_chosen) {
                deleteChosen();
            } else if (id == R.id.delete_cancel) {
                for (ClipBean bean : clipListAdapter.items) {
                    bean.setChose(false);
                }
                setSelectMode(false);
            } else if (id == R.id.web_back) {
                webGroup.setVisibility(View.GONE);
            } else if (id == R.id.web_copy) {
                copyText(copyUrl);
            }
        }
    }

    /**
     * Group-row tap of the panel's day list: expands or collapses the day, except in select mode.
     */
    public static final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
        final ClipboardPanel panel;

        public GroupClickListener(ClipboardPanel panel) {
            this.panel = panel;
        }

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return panel.isSelectMode();
        }
    }

    /**
     * Binds the docked header of the panel's day list to the group docked now: its title with the
     * count, status colour and the arrow for its expanded state.
     */
    public static final class DockedHeaderBinder implements OnItemClickListener {
        final ClipboardPanel panel;

        public DockedHeaderBinder(ClipboardPanel panel) {
            this.panel = panel;
        }

        @Override
        public void onItemClick(View header, int groupPos) {
            panel.groupData.getGroupView(groupPos, panel.groupListView.isGroupExpanded(groupPos), header, panel.groupListView);
        }
    }

    /**
     * Copy button of a row in the panel's day list: pastes the text into the app below.
     */
    public static final class GroupCopyListener implements ItemCallbacks.OnCopyListener {
        final ClipboardPanel panel;

        public GroupCopyListener(ClipboardPanel panel) {
            this.panel = panel;
        }

        @Override
        public void onCopy(String copythis, boolean isImage) {
            ClipCopyListener.paste(panel, copythis, isImage);
        }
    }

    /**
     * Copy button of a row in the panel's flat list: a text goes to the app below through the
     * application's PUT_TEXT_TO_EDITTEXT receiver; an image file is shared.
     */
    public static final class ClipCopyListener implements ItemCallbacks.OnCopyListener {
        final ClipboardPanel panel;

        public ClipCopyListener(ClipboardPanel panel) {
            this.panel = panel;
        }

        @Override
        public void onCopy(String copythis, boolean isImage) {
            paste(panel, copythis, isImage);
        }

        static void paste(ClipboardPanel panel, String text, boolean isImage) {
            if (isImage) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(panel.context, panel.context.getPackageName() + ".fileprovider", new File(text)));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(share, "Share to");
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                panel.context.startActivity(chooser);
            } else {
                Intent intent = new Intent("PUT_TEXT_TO_EDITTEXT");
                intent.setPackage(panel.context.getPackageName());
                intent.putExtra("text", text);
                panel.context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Long press in the panel's day list: enters select mode.
     */
    public static final class GroupLongClickListener implements AdapterView.OnItemLongClickListener {
        final ClipboardPanel panel;

        public GroupLongClickListener(ClipboardPanel panel) {
            this.panel = panel;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            panel.setSelectMode(true);
            return true;
        }
    }

    /**
     * Long press in the panel's flat list: enters select mode.
     */
    public static final class ClipLongClickListener implements AdapterView.OnItemLongClickListener {
        final ClipboardPanel panel;

        public ClipLongClickListener(ClipboardPanel panel) {
            this.panel = panel;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            panel.setSelectMode(true);
            return true;
        }
    }

    /**
     * Orders the panel's clips newest first.
     */
    public static final class NewestFirstComparator implements Comparator<ClipBean> {
        final ClipboardPanel panel;

        public NewestFirstComparator(ClipboardPanel panel) {
            this.panel = panel;
        }

        @Override
        public int compare(ClipBean o1, ClipBean o2) {
            return Long.compare(o2.getTime(), o1.getTime());
        }
    }
}
