/*
 * Dialog that lets the user choose a language from LanguageAdapter.LANGUAGES. On create it marks
 * the row whose code matches the saved "lang" preference. A tap selects that row, saves its code
 * under "lang", calls the listener and dismisses. listener must be assigned before an item can be
 * tapped, because it is called without a null check.
 */
package com.cyleto.maxtouch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlerex.bigbang.util.LangPrefUtil;
import com.cyleto.maxtouch.adapter.LanguageAdapter;
import com.zeroapp.maxtouch.R;

public final class LanguageDialog extends Dialog {
    public LanguageListener listener;
    private Context context;
    private TextView titleView;

    public LanguageDialog(Context ctx) {
        super(ctx);
        this.requestWindowFeature(1);
        this.getWindow().setLayout(-2, -2);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.getWindow().setGravity(17);
        this.context = ctx;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_listview);
        this.titleView = (TextView) this.findViewById(R.id.tv_title_dialog);
        this.titleView.setText(this.context.getString(R.string.tran_lan));
        ListView listView = (ListView) this.findViewById(R.id.lv_items);
        final LanguageAdapter adapter = new LanguageAdapter(this.context);
        // The saved value is compared with column 1 of each LANGUAGES row, the same column that is
        // written on tap, so a chosen language is re-marked the next time the dialog opens.
        String savedLang = LangPrefUtil.getPref(context, "lang");

        // Mark the currently saved language as selected
        for (int index = 0; index < LanguageAdapter.LANGUAGES.length; ++index) {
            if (LanguageAdapter.LANGUAGES[index][1].equals(savedLang)) {
                adapter.select(index);
            }
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position,
                                          long id) {
                // The order is select, then save, then notify, so the preference is already
                // written when onLanguageSelected runs.
                adapter.select(position);
                LangPrefUtil.setPref(context,
                        "lang", LanguageAdapter.LANGUAGES[position][1]);
                LanguageDialog.this.listener.onLanguageSelected();
                LanguageDialog.this.dismiss();
            }
        });
    }

    public interface LanguageListener {
        void onLanguageSelected();
    }
}
