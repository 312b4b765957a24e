/*
 * Shows a dialog built from the layout_menu layout and forwards taps on its two text options to a
 * listener that the caller assigns. The listener field is read only when a tap arrives, so it can
 * be set at any time before the user taps.
 */
package com.cyleto.maxtouch.shop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zeroapp.maxtouch.R;

public class MenuDialog extends Dialog {

    public dialogClickListener clickListener;

    public MenuDialog(Context context) {

        super(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_menu);

        TextView editImage = findViewById(R.id.edit_image);

        TextView gifImage = findViewById(R.id.gif_image);

        editImage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // clickListener must be non-null by the time of a tap, or either click handler
                // throws NullPointerException.
                clickListener.onEditImageClick();

            }

        });

        gifImage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                clickListener.onGifImageClick();

            }

        });

    }

    public interface dialogClickListener {

        void onEditImageClick();

        void onGifImageClick();

    }

}
