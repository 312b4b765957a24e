/*
 * Shows a rating prompt and opens the app's store page. In the dialog, tapping the main area opens
 * the store through the configured UriProvider and closes the dialog. The close image only closes
 * it, and tapping outside also cancels it. A missing store app is caught in openStore, so tapping
 * the prompt then just closes the dialog.
 */
package com.cyleto.rater;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyleto.apprater.R;

public class AppRater {
    private static int minLaunchCount = 3;
    private static int minDaysUntilPrompt = 5;
    private static boolean ratingEnabled = true;
    private static UriProvider uriProvider = new MarketUriProvider();

    public static void showRater(Context context) {
        new RaterDialog(context).show();
    }

    public static void openStore(Context context) {
        try {
            // The URI comes from uriProvider, which by default is a market details link for this
            // package.
            context.startActivity(new Intent("android.intent.action.VIEW", uriProvider.getUri(context)));
        } catch (ActivityNotFoundException e) {
            AppRater.class.getSimpleName();
        }
    }

    public static final class RaterDialog extends Dialog {
        private Context context;

        public RaterDialog(Context context) {
            super(context, R.style.DialogRater);
            this.context = context;
        }

        @Override
        protected final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_rater);

            ((RelativeLayout) findViewById(R.id.rater_rl)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    openStore(context);
                    dismiss();
                }
            });
            findViewById(R.id.apprater_close_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    dismiss();
                }
            });
            // Touching outside cancels the dialog. The body text is parsed as HTML, so tags in the
            // string resource render as styling.
            setCanceledOnTouchOutside(true);
            ((TextView) findViewById(R.id.rater_content)).setText(Html.fromHtml(context.getString(R.string.result_like_us_desc)));
        }
    }
}
