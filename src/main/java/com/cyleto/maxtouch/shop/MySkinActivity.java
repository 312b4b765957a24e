/*
 * Lists the user's float-icon themes in a three-column grid and lets the user apply, add or delete
 * them. loadSkinList always puts an add tile and two built-in themes first, followed by every
 * ThemeStyle row returned by ClipDbManager. Picking an image through ImagePickerActivity creates a
 * customized theme, which is stored, applied and then shown after a reload. The right-hand button
 * first switches the adapter into select mode; a second press deletes the selected themes.
 * Applying a theme saves it with FloatSettings and sets it on the application.
 */
package com.cyleto.maxtouch.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norlerex.bigbang.clipboard.db.ClipDbManager;
import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.activity.BaseActivity;
import com.cyleto.maxtouch.bean.ThemeStyle;
import com.cyleto.maxtouch.gif.ImagePickerActivity;
import com.cyleto.maxtouch.settings.FloatSettings;
import com.cyleto.maxtouch.shop.adapter.MySkinAdapter;
import com.cyleto.maxtouch.shop.utils.GridSpacingItemDecoration;
import com.zeroapp.maxtouch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MySkinActivity extends BaseActivity {
    private RecyclerView skinRecycler;
    private ImageView rightButton;
    private ImageView customButton;
    /**
     * Created in initData; initViews, loadSkinList and onBackPressed all read it, so initData must
     * run before any of them.
     */
    MySkinAdapter adapter = null;

    /**
     * Used both for tiles the user taps and for newly picked custom images.
     */
    private void applySkin(ThemeStyle item){
        FloatSettings.saveFloatIcon(MySkinActivity.this,item);
        ((ArcherTouchApplication)MySkinActivity.this.getApplicationContext()).setSelectedItem(item);
    }

    @Override
    public final void initLayout() {
        this.setContentView(R.layout.activity_my_skin);
    }

    @Override
    public final void initTitle() {
        this.skinRecycler = (RecyclerView) this.findViewById(R.id.skin_recycler);
        this.setTitleText(this.getString(R.string.my_theme));
        ((ImageView)this.findViewById(R.id.right_button)).setImageResource(R.mipmap.store_delete);
        this.rightButton = (ImageView)this.findViewById(R.id.right_button);
        this.customButton = (ImageView)this.findViewById(R.id.git_custom);
        this.customButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySkinActivity.this, ImagePickerActivity.class);
                // single_choice asks the picker for one image; onActivityResult reads only the
                // first returned path.
                intent.putExtra("single_choice",true);
                // Request code 2005 is the one onActivityResult checks for.
                startActivityForResult(intent,2005);
            }
        });
    }

    @Override
    public final void initData() {
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this,3,GridLayoutManager.VERTICAL,false);
        this.skinRecycler.setLayoutManager(linearLayoutManager);
        this.skinRecycler.addItemDecoration(
                new GridSpacingItemDecoration(
                        this.getResources().getDimensionPixelSize(R.dimen.dimen_20dp)
                )
        );
        this.skinRecycler.setHasFixedSize(true);
        adapter = new MySkinAdapter(this);
        this.skinRecycler.setAdapter(adapter);
        // onAddClick opens the same single-image picker as the custom button, and tapping any
        // other tile applies its theme at once.
        adapter.itemClickListener = new MySkinAdapter.onItemClickListener() {
            @Override
            public void onAddClick() {
                Intent intent = new Intent(MySkinActivity.this, ImagePickerActivity.class);
                intent.putExtra("single_choice",true);
                startActivityForResult(intent,2005);
            }

            @Override
            public void onClick(ThemeStyle item) {
                applySkin(item);
            }
        };
    }

    @Override
    public final void bindListeners() {

    }

    @Override
    public final void initViews() {
        // This must run before any ClipDbManager.getInstance() call in loadSkinList or the delete
        // handler. initViews runs again after every custom pick, so init is repeated.
        ClipDbManager.init(MySkinActivity.this,"clip.db");
        this.loadSkinList();
        this.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-step delete. Outside select mode a tap only enters it. Inside select mode,
                // each selected theme's image file at staticPath is removed if it exists and its
                // database row is deleted by "themeIconUrl"; loadSkinList then rebuilds the grid
                // and leaves select mode.
                if(adapter.selectMode){
                    if(adapter.selectMode){
                        for(ThemeStyle item:adapter.selectedSkins){
                            String path = item.staticPath;
                            File file = new File(path);
                            if(file.exists()){
                                file.delete();
                            }
                            ClipDbManager.getInstance().delete(item,"themeIconUrl");
                        }

                    }
                    loadSkinList();
                }else{
                    adapter.enterSelectMode();
                }
            }
        });
    }

    /**
     * Rebuilds the grid's data from scratch on every call, so inserts and deletions show up.
     * Position 0 is the add tile and the two built-ins follow it; if queryAll returns null, only
     * these three entries appear.
     */
    public final void loadSkinList(){
        List<ThemeStyle> list = new ArrayList<>();
        List<ThemeStyle> list2 = ClipDbManager.getInstance().queryAll(ThemeStyle.class);
        // The add tile and the built-ins are created fresh on each call; they store a drawable
        // resource id in id and a colour string in staticUrl, and only the add tile sets version.
        ThemeStyle addButton = new ThemeStyle();
        addButton.version = 5;
        addButton.type = "-Static";
        addButton.id = R.mipmap.store_add;
        addButton.name = "";
        addButton.staticUrl = "#f6f6f6";
        ThemeStyle sItem1 = new ThemeStyle();
        sItem1.type = "-Static";
        sItem1.name = "Light Blue";
        sItem1.id = R.drawable.ic_logo;
        sItem1.staticUrl = "#ffffff";
        ThemeStyle sItem2 = new ThemeStyle();
        sItem2.type = "-Static";
        sItem2.name = "Light Red";
        sItem2.id = R.drawable.ic_logo_3;
        sItem2.staticUrl = "#ffffff";

        list.add(addButton);
        list.add(sItem1);
        list.add(sItem2);
        if(null != list2){
            list.addAll(list2);
        }
        adapter.skins = list;
        adapter.notifyDataSetChanged();
        // Runs after the refresh, so any selection left over from a delete is cleared.
        adapter.exitSelectMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2006 for request 2005 is handled; any other result leaves the list
        // unchanged.
        if (requestCode == 2005 && resultCode == 2006) {
            List<String> pickedImagePaths = (List<String>) data.getSerializableExtra("result_img_path_list");
            String iconPath = pickedImagePaths.get(0);

            ThemeStyle item = new ThemeStyle();
            item.version = 0;
            item.type = "-Customize";
            // The picked file path is stored as the group name of a "-Customize" theme with
            // version 0.
            item.setGroupName(iconPath);
            item.name = "";
            item.staticUrl = "#ffffff";

            ClipDbManager.getInstance().insert(item);
            this.applySkin(item);
            // Running initViews again reinitialises the database, reloads the list so the new
            // theme appears, and attaches the right-button listener again.
            initViews();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode; only a press made outside select mode closes the screen.
        if(adapter.selectMode){
            adapter.exitSelectMode();
        }else{
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Glide's memory cache is cleared and a garbage collection is requested before the base
        // class tears down the activity.
        Glide.get((Context) this).clearMemory();
        System.gc();
        super.onDestroy();
    }
}
