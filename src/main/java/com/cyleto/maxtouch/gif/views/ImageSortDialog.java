/*
 * Lets the user pick one of eight sort orders, shown as four pairs of up and down arrows, and
 * keeps the choice in a preference under IMG_SORT_TYPE. onCreate looks up the arrows, registers
 * them in the two maps, highlights the stored choice and gives each arrow a click handler. A click
 * highlights that arrow, stores its code, reports the code through sortListener and dismisses the
 * dialog, so sortListener must be set before the user can click. Pair n, counted from 1, has code
 * 2(n-1) for its up arrow and 2(n-1)+1 for its down arrow.
 */
package com.cyleto.maxtouch.gif.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.norlerex.bigbang.util.LangPrefUtil;
import com.zeroapp.maxtouch.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 列表弹出窗
 */

public final class ImageSortDialog extends Dialog {
    /**
     * Receives the chosen code, 0 to 7, on each arrow click.
     */
    public SortListener sortListener;
    Context context;

    public ImageSortDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setGravity(Gravity.CENTER);
        this.context = context;
    }

    ImageView upImage1;
    ImageView downImage1;
    ImageView upImage2;
    ImageView downImage2;
    ImageView upImage3;
    ImageView downImage3;
    ImageView upImage4;
    ImageView downImage4;

    /**
     * Replaced in onCreate by the stored code; 5 is also the default used when nothing is stored.
     */
    private int sortType = 5;

    /**
     * Only the key sets are read, by the two select methods; the Boolean values are put as false
     * and never consulted.
     */
    private Map<ImageView, Boolean> upSelection = new HashMap<>();
    private Map<ImageView, Boolean> downSelection = new HashMap<>();

    /**
     * Highlights the given up arrow, resets the other three up arrows, then resets all four down
     * arrows, so one arrow is left highlighted when the image is one of the up arrows.
     */
    final void selectUpSort(ImageView image) {
        for (ImageView key : upSelection.keySet()) {
            if (image.equals(key)) {
                key.setImageResource(R.mipmap.ic_cl_paixu_up);
            } else {
                key.setImageResource(R.mipmap.ic_paixu_up);
            }
        }
        for (ImageView key : downSelection.keySet()) {
            key.setImageResource(R.mipmap.ic_paixu_down);
        }
    }

    /**
     * Mirror of selectUpSort for the down side: the given down arrow is highlighted, and the other
     * down arrows and every up arrow are reset.
     */
    final void selectDownSort(ImageView image) {
        for (ImageView key : downSelection.keySet()) {
            if (image.equals(key)) {
                key.setImageResource(R.mipmap.ic_cl_paixu_down);
            } else {
                key.setImageResource(R.mipmap.ic_paixu_down);
            }
        }
        for (ImageView key : upSelection.keySet()) {
            key.setImageResource(R.mipmap.ic_paixu_up);
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_picker_popwindow);
        upImage1 = (ImageView) findViewById(R.id.image_up1);
        downImage1 = (ImageView) findViewById(R.id.image_down1);
        upImage2 = (ImageView) findViewById(R.id.image_up2);
        downImage2 = (ImageView) findViewById(R.id.image_down2);
        upImage3 = (ImageView) findViewById(R.id.image_up3);
        downImage3 = (ImageView) findViewById(R.id.image_down3);
        upImage4 = (ImageView) findViewById(R.id.image_up4);
        downImage4 = (ImageView) findViewById(R.id.image_down4);

        // The maps must be filled before the switch below, because the select methods only change
        // arrows present in them.
        upSelection.put(upImage1, false);
        upSelection.put(upImage2, false);
        upSelection.put(upImage3, false);
        upSelection.put(upImage4, false);

        downSelection.put(downImage1, false);
        downSelection.put(downImage2, false);
        downSelection.put(downImage3, false);
        downSelection.put(downImage4, false);

        // Example: a stored 3 is pair 2's down arrow, so downImage2 is highlighted. With nothing
        // stored, 5 highlights downImage3. A value outside 0 to 7 matches no case and leaves the
        // layout's own images.
        sortType = LangPrefUtil.getInt(context, "IMG_SORT_TYPE", 5);
        switch (sortType) {
            case 0:
                selectUpSort(upImage1);
                break;
            case 1:
                selectDownSort(downImage1);
                break;
            case 2:
                selectUpSort(upImage2);
                break;
            case 3:
                selectDownSort(downImage2);
                break;
            case 4:
                selectUpSort(upImage3);
                break;
            case 5:
                selectDownSort(downImage3);
                break;
            case 6:
                selectUpSort(upImage4);
                break;
            case 7:
                selectDownSort(downImage4);
                break;
        }

        upImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                selectUpSort(upImage1);
                // Every handler keeps the same order (highlight, store the code, notify, dismiss);
                // only the arrow and the code differ among the eight handlers.
                LangPrefUtil.putInt(context, "IMG_SORT_TYPE", 0);
                sortListener.onSortSelected(0);
                dismiss();
            }
        });

        downImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                selectDownSort(downImage1);
                LangPrefUtil.putInt(context, "IMG_SORT_TYPE", 1);
                sortListener.onSortSelected(1);
                dismiss();
            }
        });

        upImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                selectUpSort(upImage2);
                LangPrefUtil.putInt(context, "IMG_SORT_TYPE", 2);
                sortListener.onSortSelected(2);
                dismiss();
            }
        });

        downImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                selectDownSort(downImage2);
                LangPrefUtil.putInt(context, "IMG_SORT_TYPE", 3);
                sortListener.onSortSelected(3);
                dismiss();
            }
        });

        upImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                selectUpSort(upImage3);
                LangPrefUtil.putInt(context, "IMG_SORT_TYPE", 4);
                sortListener.onSortSelected(4);
                dismiss();

            }
        });

        downImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                selectDownSort(downImage3);
                LangPrefUtil.putInt(context, "IMG_SORT_TYPE", 5);
                sortListener.onSortSelected(5);
                dismiss();
            }
        });

        upImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                selectUpSort(upImage4);
                LangPrefUtil.putInt(context, "IMG_SORT_TYPE", 6);
                sortListener.onSortSelected(6);
                dismiss();
            }
        });

        // The last pair carries codes 6 and 7, the highest values the switch above restores.
        downImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                selectDownSort(downImage4);
                LangPrefUtil.putInt(context, "IMG_SORT_TYPE", 7);
                sortListener.onSortSelected(7);
                dismiss();
            }
        });
    }

    public interface SortListener {
        void onSortSelected(int sortType);
    }

}
