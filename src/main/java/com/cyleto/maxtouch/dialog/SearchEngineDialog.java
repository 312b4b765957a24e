/*
 * Dialog that lists SearchEngineAdapter's engines. Tapping a row stores column 0 of that engine
 * under "search_engines", calls the listener and dismisses. Unlike the language dialog, it marks
 * no row from the saved preference itself. listener must be assigned before an item can be tapped,
 * because it is called without a null check.
 */
package com.cyleto.maxtouch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlerex.bigbang.component.SearchEngineAdapter;
import com.norlerex.bigbang.util.LangPrefUtil;
import com.zeroapp.maxtouch.R;

public final class SearchEngineDialog extends Dialog {
    public SearchEngineListener listener;
    private Context context;
    private TextView titleView;

    public SearchEngineDialog(Context ctx) {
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
        this.titleView.setText(this.context.getString(R.string.default_search));
        ListView listView = (ListView) this.findViewById(R.id.lv_items);
        final SearchEngineAdapter adapter = new SearchEngineAdapter(this.context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position,
                                          long id) {
                // reloadSelectedEngine runs before setPref, so it runs ahead of the write below,
                // and the dialog is dismissed right after.
                adapter.reloadSelectedEngine();
                LangPrefUtil.setPref(context, "search_engines",
                        adapter.engines[position][0]);
                // The preference is already saved when onEngineSelected runs, so the listener can
                // read the new engine.
                SearchEngineDialog.this.listener.onEngineSelected();
                SearchEngineDialog.this.dismiss();
            }
        });
    }

    public interface SearchEngineListener {
        void onEngineSelected();
    }
}
