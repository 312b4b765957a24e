/*
 * Shows a store of floating-icon skins and lets the user download an animated frame pack, a GIF or
 * a still image, saving each as a ThemeStyle in ClipDbManager and applying it at once. initLayout
 * wires the RecyclerView adapter and its click listener, initViews drops stored skins whose files
 * are gone and then requests the JSON catalogue, and LoadImageList fills the adapter and adds one
 * AnimDownBean per animated entry. Animated-pack download state lives in animDownList, indexed by
 * the pager's current position; download callbacks update that state and send downloadMessage so
 * the handler redraws adapter.downButton. Before downloading, findItemByUrl and tryApplyCached
 * look for a stored skin whose groupName equals the remote URL and use that instead, and applyItem
 * makes a skin the float icon and the application's selected item.
 */
package com.cyleto.maxtouch.shop;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.google.gson.Gson;
import com.net.http.HttpClient;
import com.net.http.cache.CacheMode;
import com.net.http.callback.FileCallback;
import com.net.http.callback.StringCallback;
import com.net.http.model.Progress;
import com.net.http.model.Response;
import com.net.http.request.HttpRequest;
import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.activity.BaseActivity;
import com.cyleto.maxtouch.bean.ThemeStyle;
import com.cyleto.maxtouch.gif.ImagePickerActivity;
import com.cyleto.maxtouch.settings.FloatSettings;
import com.cyleto.maxtouch.shop.adapter.CardAdapter;
import com.cyleto.maxtouch.shop.adapter.HomepagerRecycleAdapter;
import com.cyleto.maxtouch.shop.bean.AnimDownBean;
import com.cyleto.maxtouch.shop.bean.ImageItem;
import com.cyleto.maxtouch.shop.dialog.MenuDialog;
import com.cyleto.maxtouch.shop.view.ItemDownView;
import com.cyleto.maxtouch.utils.ThemeManager;
import com.cyleto.maxtouch.utils.ZipUtils;
import com.wang.avi.AVLoadingIndicatorView;
import com.zeroapp.maxtouch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkinShopActivity extends BaseActivity {

    private ImageView rightButton;
    private RecyclerView skinRecycler;
    /**
     * Catalogue address, requested in initViews with CacheMode.DEFAULT and parsed by
     * LoadImageList.
     */
    private String dataUrl = "http://api.skinstore.example/store/store_data.json";
    /**
     * Stored skins; filled in initViews and replaced with a fresh database query on every
     * findItemByUrl call.
     */
    private List<ThemeStyle> localItems = new ArrayList<>();
    HomepagerRecycleAdapter adapter;
    private AVLoadingIndicatorView loadingView;
    private RelativeLayout loadingParent;
    /**
     * One download state per animated catalogue entry, appended in LoadImageList and read by pager
     * position, so it must be filled before a page click or page change reaches the handler.
     */
    List<AnimDownBean> animDownList = new ArrayList<>();
    private final int downloadMessage = 10000;
    /**
     * Download callbacks only change AnimDownBean state and send an empty message here, so every
     * change to the download button is made in this one place.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case downloadMessage:
                    // Reads the state of the page shown now, not of the download that sent the
                    // message, so the button always reflects the current page.
                    final AnimDownBean animDown = animDownList.get(adapter.pagerHelper.getCurrentItemPos());
                    // Status values as set by onAnimClick: 0 means not downloaded or failed, 1
                    // downloading, 2 unpacked and saved; 0 hides the progress overlay.
                    if (animDown.getStatus() == 0) {
                        if (adapter.downButton != null) {
                            adapter.downButton.alpha = 0;
                            adapter.downButton.progressWidth = 0;
                            adapter.downButton.invalidate();
                        }
                    } else if (animDown.getStatus() == 1) {
                        // Fraction last stored by the pack's downloadProgress callback.
                        float progress = animDown.getProgress();
                        if (adapter.downButton != null) {
                            adapter.downButton.alpha = 255;
                            adapter.downButton.setPorgrass(progress);
                        }
                    } else if (animDown.getStatus() == 2) {
                        // Finished pack: overlay hidden and the button turns into an open button,
                        // since a later tap finds the stored skin and opens it.
                        if (adapter.downButton != null) {
                            adapter.downButton.alpha = 0;
                            adapter.downButton.progressWidth = 0;
                            adapter.downButton.setText(adapter.downButton.getResources().getString(R.string.open));
                            adapter.downButton.setBackgroundResource(R.drawable.shap_corners_blue);
                            adapter.downButton.invalidate();
                            adapter.downButton.setText(R.string.open);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage as well.
            return false;
        }
    });
    /**
     * Animated catalogue entries; null until LoadImageList succeeds, and indexed by the same pager
     * position as animDownList.
     */
    List<ImageItem.DataBean.AnimBean> animList;
    private MenuDialog menuDialog;

    @Override
    public final void initLayout() {

        setContentView(R.layout.activity_skin_shop);
        rightButton = findViewById(R.id.right_button);
        skinRecycler = findViewById(R.id.skin_recycler);
        loadingView = findViewById(R.id.av_loadling);
        loadingParent = findViewById(R.id.loading_parent);
        // onRequestPermissionsResult closes the activity if write access to external storage is
        // not granted.
        PermissionChecker.requestStoragePermission(this);

        adapter = new HomepagerRecycleAdapter(this);
        // Rows built with default params fill the list width and wrap their height.
        LinearLayoutManager manager = new LinearLayoutManager(this) {
            @Override
            public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        skinRecycler.setLayoutManager(manager);
        skinRecycler.setAdapter(adapter);
        adapter.clickListener = new HomepagerRecycleAdapter.onItemClickListener() {
            @Override
            public void onAnimClick(final ImageItem.DataBean.AnimBean animBean) {
                // Only acts when the entry at the current pager position exists.
                if (animList.get(adapter.pagerHelper.getCurrentItemPos()) != null) {
                    // A skin already stored under this anim URL is opened in AnimSkinActivity
                    // instead of being downloaded again.
                    ThemeStyle itemByUrl = findItemByUrl(animBean.getUrl());
                    boolean exits = itemByUrl != null;
                    if (exits) {
                        Intent intent = new Intent(SkinShopActivity.this, AnimSkinActivity.class);
                        intent.putExtra("item", findItemByUrl(animBean.getUrl()));
                        startActivity(intent);
                    } else {
                        final AnimDownBean animDownBean = animDownList.get(adapter.pagerHelper.getCurrentItemPos());
                        // Only status 0 starts a download; the status is set to 1 first, so a
                        // second tap during the download or after it finishes starts nothing.
                        if (animDownBean.getStatus() == 0) {
                            animDownBean.setStatus(1);
                            handler.sendEmptyMessage(downloadMessage);
                            String resources = animBean.getResources();
                            // The name keeps its leading slash: for ".../packs/cat.zip" the last
                            // "/" gives "/cat.zip", which FileCallback saves under
                            // ThemeManager.appDir.
                            int index = resources.lastIndexOf("/");
                            String name = resources.substring(index);
                            FileCallback callback = new FileCallback(ThemeManager.appDir, name) {
                                @Override
                                public void downloadProgress(Progress progress) {
                                    super.downloadProgress(progress);
                                    float downProgress = progress.fraction;
                                    animDownBean.setStatus(1);
                                    animDownBean.setProgress(downProgress);
                                    handler.sendEmptyMessage(downloadMessage);
                                }

                                @Override
                                public void onSuccess(Response<File> response) {
                                    File file = response.body;
                                    // Base name before the first dot, e.g. "cat.zip" gives "cat";
                                    // that folder is made, the zip is unpacked into the parent,
                                    // and the frame list is then read from parent/cat.
                                    String fileName = file.getName().split("\\.")[0];
                                    File file1 = new File(file.getParent(), fileName);
                                    if (!file1.exists()) {
                                        file1.mkdirs();
                                    }
                                    boolean b = ZipUtils.unzip(file, file.getParent());
                                    if (b) {
                                        String filePath = file.getParent() + File.separator + fileName;
                                        ArrayList<String> strings = ZipUtils.listFilePaths(filePath);
                                        List<String> stringList = new ArrayList<>();
                                        // Catalogue fields are stored in these ThemeStyle fields:
                                        // description into gifUrl, bgcolor into staticUrl, icon
                                        // into gifPath; groupName holds the anim URL, the key
                                        // findItemByUrl matches.
                                        ThemeStyle themeStyle = new ThemeStyle();
                                        themeStyle.gifUrl = animBean.getDes();
                                        themeStyle.name = animBean.getTitle();
                                        themeStyle.setGroupName(animBean.getUrl());
                                        themeStyle.staticUrl = animBean.getBgcolor();
                                        themeStyle.gifPath = animBean.getIcon();
                                        themeStyle.groupName = animBean.getUrl();
                                        // This type makes initViews check every frame path rather
                                        // than staticPath.
                                        themeStyle.type = "-Group Gif";
                                        // frames are ordered by state: hide, show, idle, play, wait
                                        for (int i = 0; i < strings.size(); i++) {
                                            // A path is split on "-" and added once for each part
                                            // that contains the keyword, e.g. "x/hide-1.png" gives
                                            // "x/hide" and "1.png" and is added once; paths with
                                            // no keyword are left out.
                                            String[] strings1 = strings.get(i).split("-");
                                            for (int i1 = 0; i1 < strings1.length; i1++) {
                                                if (strings1[i1].contains("hide")) {
                                                    stringList.add(strings.get(i));
                                                }
                                            }
                                        }

                                        // Same pass for "show"; a path matching several keywords
                                        // appears once per matching pass.
                                        for (int i = 0; i < strings.size(); i++) {
                                            String[] strings1 = strings.get(i).split("-");
                                            for (int i1 = 0; i1 < strings1.length; i1++) {
                                                if (strings1[i1].contains("show")) {
                                                    stringList.add(strings.get(i));
                                                }
                                            }
                                        }
                                        for (int i = 0; i < strings.size(); i++) {
                                            String[] strings1 = strings.get(i).split("-");
                                            for (int i1 = 0; i1 < strings1.length; i1++) {
                                                if (strings1[i1].contains("idle")) {
                                                    stringList.add(strings.get(i));
                                                }
                                            }
                                        }
                                        for (int i = 0; i < strings.size(); i++) {
                                            String[] strings1 = strings.get(i).split("-");
                                            for (int i1 = 0; i1 < strings1.length; i1++) {
                                                if (strings1[i1].contains("play")) {
                                                    stringList.add(strings.get(i));
                                                }
                                            }
                                        }
                                        // Last pass; the order of the five passes is the order of
                                        // frames in the saved list.
                                        for (int i = 0; i < strings.size(); i++) {
                                            String[] strings1 = strings.get(i).split("-");
                                            for (int i1 = 0; i1 < strings1.length; i1++) {
                                                if (strings1[i1].contains("wait")) {
                                                    stringList.add(strings.get(i));
                                                }
                                            }
                                        }
                                        themeStyle.images = stringList;
                                        Gson gson = new Gson();
                                        // The frame list is kept both as a list and as JSON text
                                        // on the same ThemeStyle.
                                        themeStyle.imagesJson = gson.toJson(stringList);
                                        ClipDbManager.getInstance().save(themeStyle);
                                        applyItem(themeStyle);
                                        // Status 2 is set only after the skin is saved and
                                        // applied, so the open button never appears for an unsaved
                                        // pack.
                                        animDownBean.setStatus(2);
                                        handler.sendEmptyMessage(downloadMessage);
                                    } else {
                                        // A failed unzip resets the state to 0 so that a later tap
                                        // retries the download.
                                        animDownBean.setStatus(0);
                                        handler.sendEmptyMessage(downloadMessage);
                                    }
                                }

                                @Override
                                public void onError(Response<File> response) {
                                    super.onError(response);
                                    // A network error also resets to 0, hiding the progress
                                    // overlay and allowing a retry.
                                    animDownBean.setStatus(0);
                                    handler.sendEmptyMessage(downloadMessage);
                                }
                            };
                            ((HttpRequest) HttpClient.request(animBean.getResources()).tag(SkinShopActivity.this)).execute(callback);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected() {
                // Redraws the button for the newly shown page from that page's own state.
                handler.sendEmptyMessage(downloadMessage);
            }

            @Override
            public void onGifClick(final ImageItem.DataBean.GifBean gif, final ItemDownView view) {
                // A GIF already stored under this URL is applied straight away with no download.
                if (tryApplyCached(gif.getGif())) {
                    return;
                }
                // Saved under appDir + "/GIf" with a name made from the "HiTouch" prefix and the
                // current time in milliseconds, so each download gets a new file.
                FileCallback callback = new FileCallback(ThemeManager.appDir + "/GIf", "HiTouch" + System.currentTimeMillis()) {
                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        view.setProgress(progress.fraction);
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        File file = response.body;
                        ThemeStyle themeStyle = new ThemeStyle();
                        // version 5 and type "-Gif"; groupName is assigned after setGroupName, so
                        // it ends as the remote URL that tryApplyCached matches on.
                        themeStyle.version = 5;
                        themeStyle.type = "-Gif";
                        themeStyle.setGroupName(file.getAbsolutePath());
                        themeStyle.name = gif.getTitle();
                        themeStyle.staticUrl = gif.getBgcolor();
                        themeStyle.groupName = gif.getGif();
                        ClipDbManager.getInstance().save(themeStyle);
                        applyItem(themeStyle);
                        // The item view is marked complete only after the skin is saved and
                        // applied.
                        view.markComplete();
                    }
                };
                ((HttpRequest) HttpClient.request(gif.getGif()).tag(SkinShopActivity.this)).execute(callback);
            }

            @Override
            public void onImageClick(final ImageItem.DataBean.ImageBean image, final ItemDownView view) {
                if (tryApplyCached(image.getUrl())) {
                    return;
                }
                // Same as the GIF path but saved under appDir + "/Image".
                FileCallback callback = new FileCallback(ThemeManager.appDir + "/Image", "HiTouch" + System.currentTimeMillis()) {
                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        view.setProgress(progress.fraction);
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        File file = response.body;
                        ThemeStyle themeStyle = new ThemeStyle();
                        themeStyle.version = 5;
                        // "-Static" marks a still image; groupName again ends as the remote URL.
                        themeStyle.type = "-Static";
                        themeStyle.setGroupName(file.getAbsolutePath());
                        themeStyle.name = image.getTitle();
                        themeStyle.staticUrl = image.getBgcolor();
                        themeStyle.groupName = image.getUrl();
                        ClipDbManager.getInstance().save(themeStyle);
                        applyItem(themeStyle);
                        view.markComplete();
                    }
                };
                ((HttpRequest) HttpClient.request(image.getUrl()).tag(SkinShopActivity.this)).execute(callback);
            }
        };
    }

    /**
     * Makes the skin the float icon and the application's selected item; called after each save
     * and for cached hits.
     */
    private void applyItem(ThemeStyle themeStyle) {
        FloatSettings.saveFloatIcon(SkinShopActivity.this, themeStyle);
        ((ArcherTouchApplication) getApplicationContext()).setSelectedItem(themeStyle);
    }

    /**
     * Queries the database on every call, so skins saved since the last call are found; returns
     * null when the query gives null or nothing matches.
     */
    final ThemeStyle findItemByUrl(String url) {
        ThemeStyle desiredItem = null;
        localItems = ClipDbManager.getInstance().queryAll(ThemeStyle.class);
        if (localItems != null) {
            int size = localItems.size();
            for (int i = 0; i < size; i++) {
                // The loop runs to the end, so if several entries share the URL the last one wins;
                // url must not be null.
                desiredItem = url.equals(localItems.get(i).groupName) ? localItems.get(i) : desiredItem;
            }
        }
        return desiredItem;
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initViews() {
        // Pruning runs before the catalogue request, so the first lookups see the database without
        // skins whose files are gone.
        List<ThemeStyle> items = ClipDbManager.getInstance().queryAll(ThemeStyle.class);
        if (items != null) {
            // drop stored skins whose files no longer exist
            for (ThemeStyle item : items) {
                // Non-group skins are kept only if their single staticPath file exists.
                if (!item.type.equals("-Group Gif")) {
                    String st = item.staticPath;
                    boolean exists = new File(st).exists();
                    if (!exists) {
                        ClipDbManager.getInstance().delete(item);
                    }
                } else {
                    boolean is_not_exits = false;
                    // A group skin is deleted as soon as any one of its frame files is missing.
                    for (String url : item.getImages()) {
                        if (!new File(url).exists()) {
                            is_not_exits = true;
                            break;
                        }
                    }
                    if (is_not_exits) {
                        ClipDbManager.getInstance().delete(item);
                    }
                }
            }
            localItems.addAll(items);
        }
        ((HttpRequest) ((HttpRequest) HttpClient.request(dataUrl).tag(this)).cacheMode(CacheMode.DEFAULT)).execute(new LoadImageList());
    }

    @Override
    public final void initTitle() {
        // The toolbar button opens MySkinActivity directly; the menu dialog is placed at the top
        // right of the window.
        rightButton.setImageResource(R.mipmap.store_download);
        menuDialog = new MenuDialog(this);
        Window window = menuDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        window.setAttributes(params);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SkinShopActivity.this, MySkinActivity.class));
            }
        });
        menuDialog.clickListener = new MenuDialog.dialogClickListener() {
            @Override
            public void onEditImageClick() {
                startActivity(new Intent(SkinShopActivity.this, MySkinActivity.class));

            }

            @Override
            public void onGifImageClick() {
                Intent intent = new Intent(SkinShopActivity.this, ImagePickerActivity.class);
                intent.putExtra("single_choice", true);
                // Request code 2005; onActivityResult accepts it only with result code 2006.
                startActivityForResult(intent, 2005);
            }
        };
        setTitleText(getResources().getString(R.string.theme_store));
    }

    @Override
    public final void bindListeners() {

    }

    /**
     * Returns true and applies the stored skin when one matches url, so callers can skip the
     * download; returns false and changes nothing otherwise.
     */
    public final boolean tryApplyCached(String url) {
        ThemeStyle item = findItemByUrl(url);
        boolean exists = item != null;
        if (exists) {
            applyItem(item);
        }
        return exists;
    }

    @Override
    public void onClick(View v) {

    }


    public class LoadImageList extends StringCallback {  //得到数据的回调方法
        @Override
        public final void onSuccess(Response<String> response) {
            Gson gson = new Gson();
            // The response body is parsed into ImageItem, whose data holds three lists: anim,
            // image and gif.
            ImageItem bean = gson.fromJson(response.body.toString(), ImageItem.class);
            ImageItem.DataBean dataBean = bean.getData();
            List<ImageItem.DataBean.ImageBean> imageBeanList = dataBean.getImage();
            List<ImageItem.DataBean.GifBean> gifBeanList = dataBean.getGif();
            // animList and adapter.animBeans point to the same list.
            animList = dataBean.getAnim();
            adapter.animBeans = animList;
            // the card row may not be made yet; it then takes the cards when it is bound
            CardAdapter cardAdapter = adapter.cardAdapter;
            if (cardAdapter != null) {
                cardAdapter.animBeans = animList;
                cardAdapter.notifyDataSetChanged();
            }
            // The adapter is notified after each list assignment so each row group redraws with
            // its new data.
            adapter.notifyDataSetChanged();
            // One fresh download state per anim entry, at the same index as animList.
            for (Object animBean : animList) {
                animDownList.add(new AnimDownBean());
            }
            adapter.imageBeans = imageBeanList;
            adapter.notifyDataSetChanged();
            adapter.gifBeans = gifBeanList;
            adapter.notifyDataSetChanged();
            // The loading overlay is hidden only when the catalogue loads.
            loadingParent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first picked path is used; it becomes a still-image skin with a white
        // background colour.
        if (requestCode == 2005 && resultCode == 2006) {
            List<String> imgpaths = (List<String>) data.getSerializableExtra("result_img_path_list");
            String imgUrl = imgpaths.get(0);
            ThemeStyle themeStyle = new ThemeStyle();
            themeStyle.version = 5;
            themeStyle.type = "-Static";
            themeStyle.setGroupName(imgUrl);
            // No title is given, as the picked image has no catalogue entry.
            themeStyle.name = "";
            themeStyle.staticUrl = "#ffffff";
            // Saved and applied in the same way as a downloaded still image.
            ClipDbManager.getInstance().save(themeStyle);
            applyItem(themeStyle);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission is checked again whatever the request code, and the activity closes if
        // write access is denied.
        int permissionCheck50 = ContextCompat.checkSelfPermission(getApplication(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck50 != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Glide's in-memory cache is cleared before the activity is destroyed to release the
        // bitmaps the store loaded.
        Glide.get((Context) this).clearMemory();
        System.gc();
        super.onDestroy();
    }

}
