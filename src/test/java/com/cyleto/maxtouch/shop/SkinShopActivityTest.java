package com.cyleto.maxtouch.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.request.Request;
import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.activity.HomePageActivity;
import com.cyleto.maxtouch.bean.ThemeStyle;
import com.cyleto.maxtouch.screenrecorder.RecorderTestSupport;
import com.cyleto.maxtouch.settings.FloatSettings;
import com.cyleto.maxtouch.service.ArcherTouchService;
import com.cyleto.maxtouch.shop.adapter.MySkinAdapter;
import com.cyleto.maxtouch.view.TouchFloatView;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.zeroapp.maxtouch.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.SkinStoreStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SkinShopActivityTest {

    @BeforeClass
    public static void startStandInBeforeTheApplication() {
        SkinStoreStandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        StandInServer.stop();
    }

    /** The first start stores the four default skins (FirstRunSkinsTest): My skins' fixed entries. */
    @Before
    public void firstStart() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return FirstRunSkinsTest.defaultSkins().size() == 4;
            }
        });
    }

    interface Condition {
        boolean met();
    }

    /**
     * Runs the results the background work posts to the main thread, as they come, until the
     * condition holds. The two minutes only end a test whose work never completes.
     */
    static void waitFor(Condition condition) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(2);
        main.idle();
        while (!condition.met()) {
            assertTrue("not done in two minutes", System.nanoTime() < end);
            main.poll(1000);
            main.idle();
        }
    }

    /** Home's skin shop row opens the shop; returns it once the stand-in's list shows. */
    static SkinShopActivity openShop() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        home.findViewById(R.id.appbilling_tv).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SkinShopActivity.class.getName(), intent.getComponent().getClassName());
        final SkinShopActivity shop = Robolectric.buildActivity(SkinShopActivity.class, intent).setup().get();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return shop.findViewById(R.id.loading_parent).getVisibility() == View.GONE;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return shop;
    }

    static View row(SkinShopActivity shop, int position) {
        RecyclerView list = shop.findViewById(R.id.skin_recycler);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The skins stored from the shop (the default skins of a first start are not counted). */
    static List<ThemeStyle> stored() {
        List<ThemeStyle> result = new ArrayList<>();
        for (ThemeStyle style : ClipDbManager.getInstance().queryAll(ThemeStyle.class)) {
            if (style.groupName != null && style.groupName.startsWith("http://cdn.skins.example/store/")) {
                result.add(style);
            }
        }
        return result;
    }

    static int position(MySkinAdapter adapter, ThemeStyle skin) {
        for (int i = 0; i < adapter.skins.size(); i++) {
            if (skin.groupName.equals(adapter.skins.get(i).groupName)) {
                return i;
            }
        }
        return -1;
    }

    /** Downloads the first GIF skin and the animated skin from the shop. */
    static void downloadGifAndAnim(final SkinShopActivity shop) {
        RecyclerView gifGrid = row(shop, 2).findViewById(R.id.skin_recycler);
        assertEquals(2, gifGrid.getAdapter().getItemCount());
        gifGrid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_image).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return stored().size() == 1;
            }
        });
        row(shop, 0).findViewById(R.id.down_anim).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return stored().size() == 2 && shop.animDownList.get(0).getStatus() == 2;
            }
        });
    }

    /** The floating button running: boot starts the overlay service, which shows it. */
    static ArcherTouchApplication startButton() throws Exception {
        RecorderTestSupport.growWorkerPool();
        ArcherTouchApplication app = (ArcherTouchApplication) RuntimeEnvironment.getApplication();
        for (int i = 1; i <= 8; i++) {
            ComponentName main = new ComponentName("com.example.app" + i, "com.example.app" + i + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        ArcherTouchApplication.launchableActivities = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(ArcherTouchService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // the button's worker publishes its looper, then adds the button's window and loops
        TouchFloatView.WorkerThread worker = app.leftPanel.workerThread;
        synchronized (worker) {
            while (ReflectionHelpers.getField(worker, "looper") == null) {
                worker.wait();
            }
        }
        shadowOf((Looper) ReflectionHelpers.getField(worker, "looper")).idle();
        assertTrue(app.leftPanel.isAttachedToWindow());
        return app;
    }

    @Test
    public void gifAndAnimatedSkinsFromTheStandInDownloadAndApply() throws Exception {
        ArcherTouchApplication app = startButton();
        SkinShopActivity shop = openShop();
        assertEquals(1, shop.animList.size());
        RecyclerView imageGrid = row(shop, 1).findViewById(R.id.skin_recycler);
        assertEquals(2, imageGrid.getAdapter().getItemCount());
        // the list is refreshed three times as the data comes in: one gap decoration stays
        assertEquals(1, imageGrid.getItemDecorationCount());

        downloadGifAndAnim(shop);
        ThemeStyle gif = stored().get(0);
        assertEquals("-Gif", gif.type);
        assertEquals("Orange", gif.name);
        assertTrue(new File(gif.staticPath).isFile());

        ThemeStyle anim = stored().get(1);
        assertEquals("-Group Gif", anim.type);
        List<String> frames = anim.getImages();
        assertEquals(5, frames.size());
        String[] order = {"hide", "show", "idle", "play", "wait"};
        for (int i = 0; i < 5; i++) {
            assertTrue(frames.get(i), frames.get(i).endsWith("cat-" + order[i] + ".gif"));
            assertTrue(new File(frames.get(i)).isFile());
        }
        // the last one applied is the button's skin
        ThemeStyle applied = FloatSettings.getFloatIcon(shop);
        assertEquals("-Group Gif", applied.type);
        assertEquals(anim.groupName, applied.groupName);
        assertEquals(anim.groupName, app.selectedItem.groupName);
    }

    @Test
    public void animatedSkinDetailAndMySkinsApplyAndDelete() throws Exception {
        SkinShopActivity shop = openShop();
        downloadGifAndAnim(shop);

        // a downloaded animated skin opens its detail screen, whose apply button applies it
        row(shop, 0).findViewById(R.id.down_anim).performClick();
        Intent detail = shadowOf(shop).getNextStartedActivity();
        AnimSkinActivity animSkin = Robolectric.buildActivity(AnimSkinActivity.class, detail).setup().get();
        RecyclerView frames = animSkin.findViewById(R.id.skin_recycler);
        assertEquals(5, frames.getAdapter().getItemCount());
        FloatSettings.saveFloatIcon(animSkin, stored().get(0));
        animSkin.findViewById(R.id.anim_apply).performClick();
        assertEquals("-Group Gif", FloatSettings.getFloatIcon(animSkin).type);

        // my skins: the add tile, two built-ins, the four default skins, then the stored skins
        ThemeStyle gif = stored().get(0);
        ThemeStyle anim = stored().get(1);
        shop.findViewById(R.id.right_button).performClick();
        Intent mine = shadowOf(shop).getNextStartedActivity();
        MySkinActivity mySkin = Robolectric.buildActivity(MySkinActivity.class, mine).setup().get();
        RecyclerView list = mySkin.findViewById(R.id.skin_recycler);
        MySkinAdapter adapter = (MySkinAdapter) list.getAdapter();
        int gifPos = position(adapter, gif);
        int animPos = position(adapter, anim);
        assertTrue(gifPos >= 7 && animPos >= 7);
        tapSkin(list, gifPos);
        // a stored skin's thumbnail is its file (its id is its row key, not a drawable)
        final Request thumbnail = (Request) list.findViewHolderForAdapterPosition(gifPos).itemView.findViewById(R.id.item_image).getTag();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return thumbnail.isComplete() || thumbnail.isFailed();
            }
        });
        assertTrue(thumbnail.isComplete());
        assertEquals("-Gif", FloatSettings.getFloatIcon(mySkin).type);

        View delete = mySkin.findViewById(R.id.right_button);
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapSkin(list, gifPos);
        tapSkin(list, animPos);
        assertEquals(2, adapter.selectedSkins.size());
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, stored().size());
        assertEquals(-1, position(adapter, gif));
        assertEquals(-1, position(adapter, anim));
    }

    private static void tapSkin(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_image).performClick();
    }
}
