/*
 * Shows a title-less, transparent-backed list dialog near the top of the screen and reports the
 * tapped language to a listener. `setLanguages` must run before the list can show anything: it
 * stores the list, attaches an adapter that reads that same list, and sets `loaded`. A tap looks
 * up the language by row position. Only when `listener` is set does it report the language and
 * close the dialog.
 */
package com.cyleto.maxtouch.translate;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.maxtouch.utils.DisplayUtils;
import com.zeroapp.maxtouch.R;

import java.util.List;

public final class LanguageDialog extends Dialog implements AdapterView.OnItemClickListener {
    private final ListView listView;
    private Context context;
    public OnLanguageSelectedListener listener;
    public boolean loaded = false;
    private List<SupportLanguage.Language> languages;

    public LanguageDialog(Context context) {
        super(context);

        // `requestWindowFeature` must be called before `setContentView`, otherwise Android throws
        // when the content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.context = context;
        setContentView(R.layout.dialog_translate_list);
        getWindow().setGravity(Gravity.TOP);
        final Window window = getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();
        // Because gravity is TOP, `y` acts as a downward offset of 70 dp from the top edge,
        // converted to pixels for the current screen density.
        attributes.y = DisplayUtils.dpToPx(this.context, 70.0f);
        window.setAttributes(attributes);
        this.listView = (ListView) findViewById(R.id.language_listview);
        this.listView.setOnItemClickListener(this);
    }

    public final void setLanguages(final List<SupportLanguage.Language> languages) {
        this.languages = languages;
        final LanguageAdapter adapter = new LanguageAdapter();
        this.listView.setAdapter(adapter);
        this.loaded = true;
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long n) {
        // The position maps straight into `languages` because the adapter serves rows from this
        // same list in the same order.
        final SupportLanguage.Language language = this.languages.get(position);
        // With no listener, a tap does nothing and the dialog stays open.
        if (this.listener != null) {
            this.listener.onLanguageSelected(language);
            this.dismiss();
        }
    }

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(SupportLanguage.Language p0);
    }

    /**
     * Keeps no copy of the data: every call reads the outer `languages` field, so the row count
     * and row text always follow that list.
     */
    final class LanguageAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return LanguageDialog.this.languages.size();
        }

        @Override
        public final Object getItem(final int n) {
            return LanguageDialog.this.languages.get(n);
        }

        @Override
        public final long getItemId(final int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View inflate, final ViewGroup viewGroup) {
            ViewHolder tag;
            // A recycled row already holds a `ViewHolder` in its tag, so only new rows pay for
            // inflation and the `findViewById` lookup.
            if (inflate == null) {
                inflate = LayoutInflater.from(LanguageDialog.this.context).inflate(R.layout.item_lan, viewGroup, false);
                tag = new ViewHolder();
                tag.textView = (TextView) inflate.findViewById(R.id.lan_tv);
                inflate.setTag(tag);
            } else {
                tag = (ViewHolder) inflate.getTag();
            }
            tag.textView.setText(LanguageDialog.this.languages.get(position).name);
            return inflate;
        }

        final class ViewHolder {
            TextView textView;
        }
    }
}
