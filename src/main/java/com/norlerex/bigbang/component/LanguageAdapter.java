/*
 * Feeds a list view with a fixed table of languages and marks one row with a check icon. The mark
 * lives in a list of booleans kept parallel to the table, one entry per row. The constructor marks
 * the first row, then looks up the code saved under the "lang" preference and moves the mark
 * there. setSelectedCode finds a row by its code and hands the index to setSelectedPosition, which
 * rewrites every flag and asks the list to redraw.
 */
package com.norlerex.bigbang.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlerex.bigbang.R;
import com.norlerex.bigbang.util.LangPrefUtil;

import java.util.ArrayList;
import java.util.List;

public final class LanguageAdapter
        extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<Boolean> selections;

    public LanguageAdapter(Context context) {
        selections = new ArrayList<Boolean>();
        this.context = context;
        inflater = LayoutInflater.from(context);

        // The languages field initializer has already run when the constructor body executes, so
        // its length is known here.
        for (int i = 0; i < languages.length; i++) {
            if (i == 0) {
                selections.add(true);
            } else {
                selections.add(false);
            }
        }

        // When the saved code matches no row, including a null value, the first row (English)
        // stays marked.
        String defaultLang = LangPrefUtil.getString(context, "lang");
        setSelectedCode(defaultLang);
    }

    /*
    Below is the array of available languages this app supports.
    First item is the text that will be displayed in the selection screen,
    second is the language code associated with that language.
     */
    public String languages[][] = {
        {"English", "en"},
        {"Arabic", "ar"},
        {"中文简体", "zh"},
        {"Dutch", "nl"},
        {"French", "fr"},
        {"German", "de"},
        {"Italian", "it"},
        {"Spanish", "es"},
        {"Hindi", "hi"},
        {"Japanese", "ja"},
        {"Swedish", "sv"}
    };

    /*
    Set the selected language item's position on the menu.
     */
    public final void setSelectedPosition(int position) {
        // At most one flag ends up true; a position outside 0 to size minus 1 leaves every row
        // unmarked.
        for (int i = 0; i < selections.size(); i++) {
            if (i == position) {
                selections.set(i, true);
            } else {
                selections.set(i, false);
            }
        }

        notifyDataSetChanged();
    }

    /*
    Set the selected language item's position on the menu using code instead of position.
     */
    public final void setSelectedCode(String code) {
        for (int i = 0; i < languages.length; i++) {
            // The comparison is exact and case-sensitive against the code column; if two rows
            // shared a code, the later one would end up marked.
            if (languages[i][1].equals(code)) {
                setSelectedPosition(i);
            }
        }
    }

    @Override public final int getCount() {
        return languages.length;
    }

    @Override public final Object getItem(int i) {
        // Returns the whole two-element row, label first, then code.
        return languages[i];
    }

    @Override public final long getItemId(int i) {
        return i;
    }

    @Override public final View getView(int i, View view, ViewGroup viewGroup) {
        View view2;
        LanguageAdapter.LanguageViewHolder languageViewHolder;
        // A recycled row keeps its holder in the view tag, so the findViewById lookups run once
        // per inflated row.
        if (view == null) {
            view = this.inflater.inflate(R.layout.langu_item, viewGroup, false);
            languageViewHolder = new LanguageAdapter.LanguageViewHolder(view);
            view.setTag(languageViewHolder);
            view2 = view;
        } else {
            languageViewHolder = (LanguageAdapter.LanguageViewHolder) view.getTag();
            view2 = view;
        }

        languageViewHolder.text.setText(languages[i][0]);
        // Both branches are needed, because a recycled row may still show the check from the row
        // it displayed before.
        if (selections.get(i)) {
            languageViewHolder.check.setVisibility(View.VISIBLE);
        } else {
            languageViewHolder.check.setVisibility(View.GONE);
        }

        return view2;
    }

    final static class LanguageViewHolder {
        TextView text;
        ImageView check;

        LanguageViewHolder(View view) {
            text = (TextView) view.findViewById(R.id.item_text);
            check = (ImageView) view.findViewById(R.id.item_select);
        }
    }
}
