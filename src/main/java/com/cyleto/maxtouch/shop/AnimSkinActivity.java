/*
 * Shows one theme passed in through the intent extra "item": a title, description text, a preview
 * image loaded with Glide, and a three-column grid of the theme's images that does not scroll on
 * its own. initTitle finds the views and sets up the grid with its adapter. initViews reads the
 * theme and binds it to those views. The apply button, wired in initData, saves the theme as the
 * float icon and sets it on the application as the selected item. initViews uses the adapter
 * created in initTitle, so initTitle has to run first.
 */
package com.cyleto.maxtouch.shop;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.activity.BaseActivity;
import com.cyleto.maxtouch.bean.ThemeStyle;
import com.cyleto.maxtouch.settings.FloatSettings;
import com.cyleto.maxtouch.shop.adapter.ItemAdapter;
import com.cyleto.maxtouch.shop.utils.GridSpacingItemDecoration;
import com.zeroapp.maxtouch.R;

public class AnimSkinActivity extends BaseActivity {
    private RecyclerView recyclerView;

    /**
     * Theme shown on this screen; set in initViews and read later by the apply button's handler.
     */
    private ThemeStyle item;
    private TextView titleView,descriptionView;
    private ImageView showImage ;
    private RelativeLayout recyclerLayout;
    private ImageView placeholderView;
    private Button applyButton;
    private ItemAdapter adapter;

    @Override
    public final void initLayout() {
        setContentView(R.layout.activity_anim_skin);
    }

    @Override
    public final void initTitle() {
        this.showImage = (ImageView) this.findViewById(R.id.show_image);
        this.titleView = (TextView) this.findViewById(R.id.anim_title);
        this.descriptionView = (TextView) this.findViewById(R.id.anim_des);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.skin_recycler);
        this.recyclerLayout =  (RelativeLayout) this.findViewById(R.id.recycler_layout);
        this.applyButton = (Button) this.findViewById(R.id.anim_apply);
        this.placeholderView = new ImageView(this);
        // Three vertical columns; canScrollVertically returning false, together with nested
        // scrolling being turned off below, keeps the grid from scrolling by itself.
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(this,3,GridLayoutManager.VERTICAL,false){
            @Override
            public boolean canScrollVertically() {
                return false;//禁止RecyclerView滑动
            }
        };
        linearLayoutManager.setSmoothScrollbarEnabled(false);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setNestedScrollingEnabled(false);
        // The gap between cells is the dimen_20dp resource converted to whole pixels for the
        // current screen density.
        this.recyclerView.addItemDecoration(
                new GridSpacingItemDecoration(
                        this.getResources().getDimensionPixelSize(R.dimen.dimen_20dp)
                )
        );
        this.recyclerView.setHasFixedSize(true);
        this.adapter = new ItemAdapter(this);
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public final void initData() {
        this.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same two steps as MySkinActivity.applySkin: it saves the shown theme
                // through FloatSettings and sets it as the application's selected item.
                FloatSettings.saveFloatIcon(AnimSkinActivity.this,item);
                ((ArcherTouchApplication)AnimSkinActivity.this.getApplicationContext()).setSelectedItem(item);
            }
        });
    }

    @Override
    public final void initViews() {
        // The launching intent must carry a serialized ThemeStyle under "item", because the next
        // lines use it directly.
        this.item = (ThemeStyle)this.getIntent().getSerializableExtra("item");
        // Giving the adapter the theme's image list and then calling notifyDataSetChanged refills
        // the grid.
        this.adapter.urls = this.item.getImages();
        this.adapter.notifyDataSetChanged();
        this.setTitleText(this.item.name);
        this.titleView.setText(this.item.name);
        this.descriptionView.setText(this.item.gifUrl);
        // Glide ties this load to the activity's lifecycle and puts the theme's staticPath image
        // into the large preview.
        Glide.with( this )
                .load(this.item.staticPath)
                .into(showImage);
        // A click on a grid cell reads that cell's position in window coordinates and builds "x:"
        // and "y:" labels from it.
        adapter.clickListener = new ItemAdapter.onItemClickListener() {
            @Override
            public void onClick(String path, final View view) {
                int view_location[] = new int[2];
                view.getLocationInWindow(view_location);
                StringBuilder a = new StringBuilder();
                a.append("x:").append(view_location[0]);
                StringBuilder b = new StringBuilder();
                b.append("y:").append(view_location[1]);
            }
        };
    }

    @Override
    public final void bindListeners() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
