package com.cyleto.maxtouch.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyleto.maxtouch.bean.ThemeStyle;
import com.cyleto.maxtouch.settings.FloatSettings;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.SkinStoreStandIn;
import standin.StandInServer;

/** On the first start the Application stores the four default GIF skins from the skin server. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunSkinsTest {

    @BeforeClass
    public static void startStandInBeforeTheApplication() {
        SkinStoreStandIn.start();
    }

    @AfterClass
    public static void stopStandIn() {
        StandInServer.stop();
    }

    static List<ThemeStyle> defaultSkins() {
        List<ThemeStyle> result = new ArrayList<>();
        for (ThemeStyle style : ClipDbManager.getInstance().queryAll(ThemeStyle.class)) {
            if (style.groupName != null && style.groupName.startsWith(FloatSettings.skinBaseUrl)) {
                result.add(style);
            }
        }
        return result;
    }

    @Test
    public void theFourDefaultGifSkinsAreDownloadedAndStored() throws Exception {
        SkinShopActivityTest.waitFor(new SkinShopActivityTest.Condition() {
            @Override
            public boolean met() {
                return defaultSkins().size() == 4;
            }
        });
        String[] names = {"Bear", "Light", "Dog", "Rabbit"};
        List<ThemeStyle> skins = defaultSkins();
        for (int i = 0; i < 4; i++) {
            ThemeStyle skin = skins.get(i);
            assertEquals("-Gif", skin.type);
            assertTrue(new File(skin.staticPath).length() > 0);
        }
        List<String> stored = new ArrayList<>();
        for (ThemeStyle skin : skins) {
            stored.add(skin.name);
        }
        for (String name : names) {
            assertTrue(stored.toString(), stored.contains(name));
        }
    }
}
