/*
 * Holds the process-wide state for two floating overlay panels and turns internal broadcasts into
 * UI actions: the clipboard panel, pasting through the accessibility service, long screenshots,
 * GIF screens, region recording, the real-time translation camera and a web window. onCreate sets
 * the static instance and context holder first, then loads saved settings into the public fields
 * and builds the overlay layout params. It then defers the clipboard and accessibility service
 * starts to the first idle moment, registers the receivers, and seeds the clip database on first
 * launch. Last, it configures the shared HTTP client and caches the launcher activities. Other
 * code reads the fields through getInstance, and setSelectedItem and updatePanelPosition push
 * changes to attached panels by messaging each panel's worker-thread handler.
 */
package com.cyleto.maxtouch;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.multidex.MultiDex;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.norlerex.bigbang.clipboard.bean.ClipBean;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.norlerex.bigbang.component.service.ListenClipboardService;
import com.norlerex.bigbang.util.DialogUtil;
import com.norlerex.bigbang.util.LangPrefUtil;
import com.norlerex.bigbang.util.NetworkUtil;
import com.norlerex.bigbang.util.StartupTasks;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.cyleto.maxtouch.bean.ThemeStyle;
import com.cyleto.maxtouch.clipboard.ClipboardPanel;
import com.cyleto.maxtouch.clipboard.alarm.DateBucketer;
import com.cyleto.maxtouch.clipboard.headlist.HeadListAdapter;
import com.cyleto.maxtouch.clipboard.headlist.DockingExpandableListView;
import com.cyleto.maxtouch.clipboard.headlist.HeadExpandableAdapter;
import com.cyleto.maxtouch.clipboard.list.ClipAdapter;
import com.cyleto.maxtouch.settings.FloatSettings;
import com.cyleto.maxtouch.gif.ImageToGifActivity;
import com.cyleto.maxtouch.longscreen.LongScreenCutWindow;
import com.cyleto.maxtouch.receive.ScreenCloseReciver;
import com.cyleto.maxtouch.screenrecorder.RecordService;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.FloatingProgressWindow;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.RegionScreenRecorder;
import com.cyleto.maxtouch.screenrecorder.RegionRecording.RegionScreenRecorderActivity;
import com.cyleto.maxtouch.service.TouchAccessibilityService;
import com.cyleto.maxtouch.service.keepalivenotificationService;
import com.cyleto.maxtouch.translate.realtime.RealTimeCameraActivity;
import com.cyleto.maxtouch.utils.DisplayUtils;
import com.cyleto.maxtouch.utils.PermissionChecker;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.cyleto.maxtouch.view.TouchFloatView;
import com.daldarel.marketstats.MarketStats;
import com.net.http.HttpClient;
import com.net.http.cache.CacheMode;
import com.net.http.cookie.CookieJarImpl;
import com.net.http.https.HttpsUtils;
import com.net.http.interceptor.HttpLoggingInterceptor;
import com.shang.commonjar.contentProvider.ContextHolder;
import com.zeroapp.maxtouch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class ArcherTouchApplication extends Application {

    /**
     * onCreate replaces this with the running application object, so getInstance returns a usable
     * context only after onCreate has begun.
     */
    private static ArcherTouchApplication instance = new ArcherTouchApplication();
    /**
     * Filled at the end of onCreate with every activity that answers a MAIN/LAUNCHER intent, and
     * null until then.
     */
    public static List<ResolveInfo> launchableActivities;
    public WindowManager windowManager;
    /**
     * Both panels stay null until they are created elsewhere, so every method that touches them
     * checks for null and for attachment first.
     */
    public TouchFloatView leftPanel;
    public TouchFloatView rightPanel;
    /**
     * The defaults on these fields are replaced in onCreate by values from SettingsStore and
     * FloatSettings.
     */
    public float bubbleAlpha = 0.5f;
    /**
     * Set in onCreate to the saved button size times 42 dp in pixels, cast to int; for example, if
     * dp2px turns 42 dp into 84 px, a size of 2 gives 168. updatePanelPosition also changes it.
     */
    public int panelPosition = 100;
    public ThemeStyle selectedItem = null;
    public int panelHeight = 400;
    /**
     * onCreate reloads these from the actionType of action items 300, 301, 303, 304 and 305, so
     * iconResourceA is not reloaded and keeps 198.
     */
    public int widthResourceA = 200;
    public int widthResourceB = 205;
    public int iconResourceA = 198;
    public int iconResourceB = 201;
    public int iconResourceC = 203;
    public int iconResourceD = 202;
    public float dimAlpha = 0.3f;
    /**
     * Both param objects are filled in onCreate and describe where the left and right overlay
     * windows sit.
     */
    public WindowManager.LayoutParams leftLayoutParams = new WindowManager.LayoutParams();
    public WindowManager.LayoutParams rightLayoutParams = new WindowManager.LayoutParams();
    /**
     * onCreate loads statusBarHeight from getDefaultY and navBarHeight from getDefaultX.
     */
    public int statusBarHeight = 0;
    public int navBarHeight = 0;
    public boolean panelsVisible = true;
    public ArrayList<Activity> activityStack = new ArrayList<>(); // activity栈
    OrientationEventListener orientationListener;

    public static ArcherTouchApplication getInstance() {
        return instance;
    }

    /**
     * Stores the item and signals the panel's worker thread, but only while the panel is attached
     * to a window. A null or detached panel receives no message.
     */
    private void updatePanel(ThemeStyle lastSetItem, TouchFloatView panel) {
        if (panel == null) {
            return;
        }
        if (!panel.isAttachedToWindow()) {
            return;
        }
        this.selectedItem = lastSetItem;
        // The message carries only a code and no data, so selectedItem is assigned before it is
        // sent.
        panel.workerThread.handler.sendEmptyMessage(100101);
    }

    /**
     * Calls updatePanel once for the left panel and once for the right panel, and each call
     * applies the attachment check on its own.
     */
    public final void setSelectedItem(ThemeStyle item) {
        // kept even while no button is shown, so a button made later gets it
        this.selectedItem = item;
        updatePanel(item, leftPanel);
        updatePanel(item, rightPanel);
    }

    /**
     * Sends the new position in arg1. panelPosition is updated only when the message was actually
     * sent, so a null or detached panel leaves the stored value unchanged.
     */
    public final void updatePanelPosition(TouchFloatView panel, int position) {
        if (panel != null && panel.isAttachedToWindow()) {
            Message message = new Message();
            message.what = 211101;
            message.arg1 = position;
            panel.workerThread.handler.sendMessage(message);
            panelPosition = position;
        }
    }

    /**
     * Registered in onCreate and dispatches on the intent's action string. The inner handler
     * belongs to the looper of the thread that builds the receiver, which is the main thread
     * during onCreate.
     */
    final class ActionReceiver extends BroadcastReceiver {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Runs one second after SCREEN_START_CLICK and taps the on-screen text "Start now"
                // through the accessibility service. It does nothing if that service is not
                // running.
                if (TouchAccessibilityService.getInstance() != null) {
                    TouchAccessibilityService.getInstance().clickText("Start now");
                }
                return false;
            }
        });

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }

            switch (intent.getAction()) {
                // Shows the incoming clip first, then rebuilds the clipboard panel's flat list and
                // its grouped list from the clip database.
                case "SHOW_CLIPBOARD": {
                    ClipBean clipBean = (ClipBean) intent.getSerializableExtra("clipbean");
                    ClipboardPanel.getInstance(getApplicationContext()).showClip(clipBean);
                    ClipboardPanel panel = ClipboardPanel.getInstance(getApplicationContext());
                    try {
                        HeadListAdapter groupData = new HeadListAdapter(panel.context);
                        List<ClipBean> clips = new ArrayList<>();
                        List<ClipBean> savedClips = ClipDbManager.getInstance().queryAll(ClipBean.class);
                        // A null result from queryAll is treated as an empty store.
                        if (savedClips != null) {
                            clips.addAll(savedClips);
                        }
                        // trim the stored clips down to the configured size
                        int maxSize = LangPrefUtil.getInt(panel.context, "CLIPBOARD_SIZE", 50);
                        // Deletes entries from both the database and the list, starting at index 0
                        // and in query order, before sorting. For example, 53 stored clips with a
                        // limit of 50 leads to three deletions.
                        if (clips.size() > maxSize) {
                            while (clips.size() - maxSize > 0) {
                                ClipDbManager.getInstance().delete(clips.get(0));
                                clips.remove(0);
                            }
                        }
                        // Sorts newest first, so the flat list and the groups built below both
                        // follow that order.
                        Collections.sort(clips, new ClipboardPanel.NewestFirstComparator(panel));
                        // group headers for today, yesterday and the day before
                        for (ClipBean bean : clips) {
                            Integer day = DateBucketer.classify(bean.getTime());
                            if (day.intValue() == 0) {
                                groupData.addGroup(panel.context.getString(R.string.toady));
                            } else if (day.intValue() == 1) {
                                groupData.addGroup(panel.context.getString(R.string.yesterday));
                            } else if (day.intValue() == 2) {
                                groupData.addGroup(panel.context.getString(R.string.the_day_before_yestadoy));
                            }
                        }
                        // addChild receives the bucket number itself as the group index. Clips
                        // outside buckets 0–2 appear only in the flat list.
                        for (ClipBean bean : clips) {
                            Integer day = DateBucketer.classify(bean.getTime());
                            if (day.intValue() == 0 || day.intValue() == 1 || day.intValue() == 2) {
                                groupData.addChild(day.intValue(), bean);
                            }
                        }
                        // The flat list holds every trimmed and sorted clip, not only the grouped
                        // ones.
                        panel.clipListAdapter = new ClipAdapter(panel.context, clips);
                        panel.clipListView.setAdapter(panel.clipListAdapter);
                        panel.groupData = groupData;
                        panel.groupListView.setGroupIndicator(null);
                        panel.groupListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        panel.groupAdapter = new HeadExpandableAdapter(panel.context, panel.groupListView, panel.groupData);
                        panel.groupListView.setAdapter(panel.groupAdapter);
                        panel.groupListView.setOnGroupClickListener(new ClipboardPanel.GroupClickListener(panel));
                        // The inflated group row becomes the docked header of the expandable list,
                        // and DockedHeaderBinder keeps it in step while the list scrolls.
                        View headerView = panel.inflater.inflate(R.layout.group_view_item, panel.groupListView, false);
                        DockingExpandableListView listView = panel.groupListView;
                        ClipboardPanel.DockedHeaderBinder headerUpdater = new ClipboardPanel.DockedHeaderBinder(panel);
                        listView.headerView = headerView;
                        listView.listener = headerUpdater;
                        panel.spacerView = new View(panel.context);
                        panel.fadeView.setAlpha(0.0f);
                        panel.groupListView.setOnChildClickListener(panel.new ChildClickListener());
                        panel.groupData.listener = new ClipboardPanel.GroupCopyListener(panel);
                        panel.clipListAdapter.copyListener = new ClipboardPanel.ClipCopyListener(panel);
                        panel.groupListView.setOnItemLongClickListener(new ClipboardPanel.GroupLongClickListener(panel));
                        panel.clipListView.setOnItemClickListener(panel.new ClipItemClickListener());
                        panel.clipListView.setOnItemLongClickListener(new ClipboardPanel.ClipLongClickListener(panel));
                        panel.dragHandle.setOnTouchListener(panel.new DragTouchListener());
                        // Resets the last touch position before the resize listener is attached,
                        // so the first drag starts from zero.
                        panel.lastTouchY = 0.0f;
                        panel.resizeHandle.setOnTouchListener(panel.new ResizeTouchListener());
                    } catch (Exception e) {
                    }
                    break;
                }
                case "PUT_TEXT_TO_EDITTEXT":
                    String text = intent.getStringExtra("text");
                    // Pastes and shows the toast only when the accessibility service is running;
                    // otherwise the text is dropped.
                    if (TouchAccessibilityService.getInstance() != null) {
                        TouchAccessibilityService.getInstance().pasteText(text);
                        Toast.makeText(context, "Pasted", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "SCREEN_START_CLICK":
                    // The one-second delay gives the screen-capture prompt time to appear before
                    // the handler tries to tap it.
                    handler.sendEmptyMessageDelayed(0, 1000);
                    break;
                case "SHOW_LARGE_IMAGE":
                    Bitmap bitmap = null;
                    Bundle b = intent.getExtras();
                    // The bitmap travels as a Parcelable in the intent extras.
                    bitmap = (Bitmap) b.getParcelable("bitmap");
                    LongScreenCutWindow.getInstance(getApplicationContext()).showLongImage(bitmap);
                    break;
                case "jump_to_gif":
                    String imagePath = intent.getStringExtra("imagePath");
                    Intent intent1 = new Intent(getApplicationContext(), ImageToGifActivity.class);

                    intent1.putExtra("imagePath", imagePath);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context, not from an activity.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                    break;
                case "jump_to_make_gif":
                    // There are three outcomes here. If a recording is in progress, a dialog
                    // appears. If there is no connection and no saved projection intent, the
                    // permission activity opens. If there is no connection but a projection intent
                    // exists, projection starts straight away. A connected recorder that is not
                    // recording gets no action.
                    RecordService recordService = RegionScreenRecorder.getInstance(getApplicationContext()).recordService;
                    boolean isRecording = recordService != null && recordService.recording;

                    if (isRecording) {
                        DialogUtil.show("is recording");
                    } else if (!RegionScreenRecorder.getInstance(getApplicationContext()).connected) {
                        if (RegionScreenRecorder.getInstance(getApplicationContext()).projectionIntent == null) {
                            Intent intent2 = new Intent(getApplicationContext(), RegionScreenRecorderActivity.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);
                            // The progress window is shown at once, while the permission activity
                            // is still open.
                            FloatingProgressWindow.getInstance(getApplicationContext()).show();
                        } else {
                            RegionScreenRecorder.getInstance(getApplicationContext()).startProjection();
                            FloatingProgressWindow.getInstance(getApplicationContext()).projectionReady = true;
                            FloatingProgressWindow.getInstance(getApplicationContext()).reset();
                            FloatingProgressWindow.getInstance(getApplicationContext()).show();
                        }

                    }
                    break;
                case "translate_real_time":
                    Intent intent2 = new Intent(getApplicationContext(), RealTimeCameraActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                    break;
                case "OPEN_WEB_WINDOW":
                    String url = intent.getStringExtra("url");
                    // The URL is passed as both arguments of openWebWindow.
                    ClipboardPanel.getInstance(getApplicationContext()).openWebWindow(url, url);
                    break;
                case "com.cyleto.maxtouch.startrecording":
                    int crop_w = intent.getIntExtra("crop_w", 0);
                    int crop_h = intent.getIntExtra("crop_h", 0);
                    int crop_x = intent.getIntExtra("crop_x", 0);
                    int crop_y = intent.getIntExtra("crop_y", 0);
                    int windowWidth = intent.getIntExtra("windowWidth", 0);
                    int windowHeight = intent.getIntExtra("windowHeight", 0);
                    boolean isGif = intent.getBooleanExtra("gif_state", false);
                    boolean isVertical = intent.getBooleanExtra("vertical", true);
                    boolean mute = intent.getBooleanExtra("mute", false);
                    boolean isRecord = intent.getBooleanExtra("isRecord", true);

                    break;
                case "START_LONG_SCREEN":
                    // With AUTO_SCREEN_WINDOW on (the default is true), the accessibility service
                    // first prepares the long capture from the active window's root node, and the
                    // window is shown 10 ms later. With the setting off, the window is shown at
                    // once.
                    if (LangPrefUtil.getBoolean(getApplicationContext(), "AUTO_SCREEN_WINDOW", true)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (TouchAccessibilityService.getInstance() != null) {
                                    TouchAccessibilityService service = TouchAccessibilityService.getInstance();
                                    AccessibilityNodeInfo rootNode = service.getRootInActiveWindow();
                                    service.prepareLongScreen(rootNode);
                                }

                                LongScreenCutWindow.getInstance(getApplicationContext()).show();
                            }
                        }, 10);
                    } else {
                        LongScreenCutWindow.getInstance(getApplicationContext()).show();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed after super.attachBaseContext and before onCreate, so that
        // classes in secondary dex files can be loaded during startup.
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so that any getInstance call made during the rest of startup returns
        // this object.
        instance = this;
        ContextHolder.context = this;

        MarketStats.getInstance(this);

        FloatSettings.initIconMap();

        bubbleAlpha = SettingsStore.getButtonAlpha(getApplicationContext());
        dimAlpha = SettingsStore.getPadding(getApplicationContext());
        // See panelPosition for a worked example of this calculation.
        panelPosition = (int) (SettingsStore.getButtonSize(getApplicationContext()) * DisplayUtils.dp2px(this, 42));
        selectedItem = FloatSettings.getFloatIcon(getApplicationContext());
        panelHeight = SettingsStore.getFloatMode(getApplicationContext());
        widthResourceA = FloatSettings.getActionItem(getApplicationContext(), 300).actionType;
        widthResourceB = FloatSettings.getActionItem(getApplicationContext(), 301).actionType;
        iconResourceB = FloatSettings.getActionItem(this, 303).actionType;
        iconResourceC = FloatSettings.getActionItem(this, 304).actionType;
        iconResourceD = FloatSettings.getActionItem(this, 305).actionType;

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        statusBarHeight = SettingsStore.getDefaultY(getApplicationContext());
        navBarHeight = SettingsStore.getDefaultX(getApplicationContext());

        int defaultX = SettingsStore.getDefaultX(getApplicationContext());
        int defaultY = SettingsStore.getDefaultY(getApplicationContext());
        // FLAG_NOT_FOCUSABLE lets key input keep going to the app underneath the left overlay.
        leftLayoutParams.type = PermissionChecker.getOverlayWindowType();
        leftLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        leftLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        leftLayoutParams.x = defaultX;
        leftLayoutParams.y = defaultY;
        leftLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        leftLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        rightLayoutParams.type = PermissionChecker.getOverlayWindowType();
        rightLayoutParams.format = PixelFormat.RGBA_8888;
        // Adding FLAG_NOT_TOUCHABLE makes the right overlay pass every touch through to the
        // windows below it.
        rightLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        rightLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Measured from the left edge because the gravity is TOP|LEFT; for example, a 1080 px
        // screen and defaultX 40 give x = 1040.
        rightLayoutParams.x = DisplayUtils.getScreenWidth(getApplicationContext()) - defaultX;
        rightLayoutParams.y = defaultY;
        rightLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        rightLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ContextHolder.context = this;
        // Returning false removes the idle handler after one run. The startup tasks and the
        // service starts therefore happen once, when the main queue first goes idle, and do not
        // delay onCreate.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                //lazy init,在Idle的时候进行初始化操作
                StartupTasks.run();

                //启动剪切板监听服务
                ArcherTouchApplication.this.startService(new Intent(ArcherTouchApplication.this, ListenClipboardService.class));


                startService(new Intent(ArcherTouchApplication.this, TouchAccessibilityService.class));
                return false;
            }
        });

        // Firebase and the anonymous sign-in are set up only if the network is reachable at this
        // moment, and nothing here tries again later.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            FirebaseApp.initializeApp(this);
            FirebaseApp.getInstance();
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            firebaseAuth.signInAnonymously()
                    .addOnSuccessListener(new OnSuccessListener<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            AuthResult authResult = (AuthResult) result;
                            new StringBuilder("authResult:").append(authResult);

                        }


                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
        }

        final ActionReceiver actionReceiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SHOW_CLIPBOARD");
        intentFilter.addAction("PUT_TEXT_TO_EDITTEXT");
        intentFilter.addAction("SCREEN_START_CLICK");
        intentFilter.addAction("SHOW_LARGE_IMAGE");
        intentFilter.addAction("jump_to_gif");
        intentFilter.addAction("jump_to_make_gif");
        intentFilter.addAction("translate_real_time");
        intentFilter.addAction("OPEN_WEB_WINDOW");
        intentFilter.addAction("START_LONG_SCREEN");
        // From API 33 the receiver is registered as not exported. Older versions instead require
        // senders to hold the app-specific INTERNAL_BROADCAST permission.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, intentFilter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);
        }

        if (Build.VERSION.SDK_INT > 21) {
            ComponentName componentName = new ComponentName(this, keepalivenotificationService.class);
            PackageManager packageManager = getPackageManager();
            // The keepalive service component is switched off and then straight back on, so it
            // ends up enabled. DONT_KILL_APP keeps the process alive through each change.
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }

        // The screen receiver is registered for the system's screen-off, screen-on and
        // user-present broadcasts.
        ScreenCloseReciver screenCloseReciver = new ScreenCloseReciver();
        IntentFilter serviceFilter = new IntentFilter();
        serviceFilter.addAction("android.intent.action.SCREEN_OFF");
        serviceFilter.addAction("android.intent.action.SCREEN_ON");
        serviceFilter.addAction("android.intent.action.USER_PRESENT");
        registerReceiver(screenCloseReciver, serviceFilter);

        // First launch only. The database is initialised, two welcome text clips of type 3 are
        // saved, and the flag is cleared before the skin downloads start, so the seeding does not
        // run again.
        if (LangPrefUtil.getFlag(getApplicationContext(), "FIRST_IN_APP")) {
            ClipDbManager.init(this, "clip.db");
            ClipBean clipBean = new ClipBean();
            clipBean.setImage(false);
            clipBean.setType(3);
            clipBean.setText(getString(R.string.first_in_2));
            clipBean.setTime(System.currentTimeMillis());
            ClipDbManager.getInstance().save(clipBean);
            ClipBean clipBean2 = new ClipBean();
            clipBean2.setImage(false);
            clipBean2.setType(3);
            clipBean2.setText(getString(R.string.first_in_1));
            clipBean2.setTime(System.currentTimeMillis());
            ClipDbManager.getInstance().save(clipBean2);

            LangPrefUtil.putBoolean(getApplicationContext(), "FIRST_IN_APP", false);

            String[] skins1 = FloatSettings.getSkinUrls();
            // Expects getSkinUrls to return at least four URLs. The loop index is passed to each
            // task, where it selects the skin's name and colour.
            for (int i = 0; i < 4; i++) {
                new GifDownloadTask(ArcherTouchApplication.this, i, skins1[i]).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, skins1[i]);
            }
        }


        // Builds a client that logs full bodies, uses 60-second connect, read and write timeouts
        // and a cookie jar, and installs the socket factory from HttpsUtils. The HttpClient
        // singleton is initialised and then given this client, with no caching, a cache time of -1
        // and three retries.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(loggingInterceptor);
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);   //全局的读取超时时间
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);   //全局的写入超时时间
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS); //全局的连接超时时间
        builder.cookieJar(new CookieJarImpl(this));
        HttpsUtils.SSLParams sslParams1 = HttpsUtils.getSslSocketFactory();
        builder.sslSocketFactory(sslParams1.sSLSocketFactory, sslParams1.trustManager);

        HttpClient okGo = HttpClient.getInstance();
        okGo.init(this);


        OkHttpClient okhttpClient = builder.build();
        okGo.setOkHttpClient(okhttpClient);
        okGo.setCacheMode(CacheMode.NO_CACHE);

        okGo.setCacheTime(-1);

        okGo.setRetryCount(3);

        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
            }
        };

        PackageManager pm = getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        launchableActivities = pm.queryIntentActivities(mainIntent, 0);
    }


    /**
     * Runs on the thread pool, downloads one skin GIF through Glide, and then, on the main thread,
     * saves a ThemeStyle record describing it into the clip database.
     */
    public final class GifDownloadTask extends AsyncTask<String, Integer, File> {
        private Context context;
        private int index;
        private String imageUrl;

        public GifDownloadTask(Context context, int index, String imageUrl) {
            this.context = context;
            this.index = index;
            this.imageUrl = imageUrl;
        }

        /**
         * The Glide get() call blocks, which is acceptable in doInBackground. Any exception yields
         * null, and onPostExecute then saves nothing.
         */
        private File downloadGif(String... params) {
            String imageUrl = params[0];
            File file = null;
            try {
                file = Glide.with(context).load(imageUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (Exception e) {

            }
            return file;
        }

        @Override
        protected final void onPostExecute(File file) {
            if (file != null) {
                String path = file.getPath();
                ThemeStyle stickerPack = new ThemeStyle();
                stickerPack.version = 5;
                stickerPack.type = "-Gif";
                stickerPack.setGroupName(path);
                stickerPack.groupName = this.imageUrl;
                // Indexes 0 to 3 each set a name and a hex colour. Any other index leaves both
                // fields unset, but the record is still saved.
                if (index == 0) {
                    stickerPack.name = "Bear";
                    stickerPack.staticUrl = "#f2effa";
                } else if (index == 1) {
                    stickerPack.name = "Light";
                    stickerPack.staticUrl = "#ffcdd2";
                } else if (index == 2) {
                    stickerPack.name = "Dog";
                    stickerPack.staticUrl = "#f7f7f8";
                } else if (index == 3) {
                    stickerPack.name = "Rabbit";
                    stickerPack.staticUrl = "#ddbabd";
                }
                ClipDbManager.getInstance().save(stickerPack);
            }
        }

        @Override
        protected final File doInBackground(String... params) {
            return downloadGif(params);
        }

        @Override
        protected final void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
