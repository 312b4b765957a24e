/*
 * Lists a fixed LANGUAGES table of display-name and code pairs, with single-choice state in a
 * Boolean list of the same length. Position 0, English, starts selected. select(position) marks
 * only that position and redraws. getView shows each name with a chosen or not-chosen icon.
 */
package com.cyleto.maxtouch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zeroapp.maxtouch.R;

import java.util.ArrayList;
import java.util.List;

public final class LanguageAdapter extends BaseAdapter {
    /**
     * Each entry is {display name, language code}. getItem returns the whole pair, so a caller
     * reads index 1 for the code.
     */
    public static String[][] LANGUAGES = new String[][]{new String[]{"English", "en"}, new String[]{"Arabic", "ar"}, new String[]{"中文简体", "zh"}, new String[]{"Dutch", "nl"}, new String[]{"French", "fr"}, new String[]{"German", "de"}, new String[]{"Italian", "it"}, new String[]{"Spanish", "es"}, new String[]{"Hindi", "hi"}, new String[]{"Japanese", "ja"}, new String[]{"Swedish", "sv"}};

    private Context context;
    private LayoutInflater inflater;

    /**
     * Index-aligned with LANGUAGES, and it holds one true value after construction or after any
     * in-range select.
     */
    private List<Boolean> selections = new ArrayList<Boolean>();

    public LanguageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (i == 0) {
                selections.add(true);
            } else {
                selections.add(false);
            }
        }
    }

    /**
     * select(3) leaves only the Dutch entry true. A position outside the range leaves every entry
     * false.
     */
    public final void select(int position) {
        for (int i = 0; i < selections.size(); i++) {
            if (i == position) {
                selections.set(i, true);
            } else {
                selections.set(i, false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return LANGUAGES.length;
    }

    @Override
    public final Object getItem(int position) {
        return LANGUAGES[position];
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            // Rows are inflated from the stored context, and the holder caches the two child views
            // on the tag for reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.langu_item_setting, parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        holder.text.setText(LANGUAGES[position][0]);
        // ic_choice48 marks the selected language, and every other row shows ic_no_choice48.
        if (selections.get(position)) {
            holder.check.setImageResource(R.drawable.ic_choice48);
        } else {
            holder.check.setImageResource(R.drawable.ic_no_choice48);
        }
        return convertView;
    }

    static final class ItemHolder {
        TextView text;
        ImageView check;

        ItemHolder(View root) {
            text = root.findViewById(R.id.item_text);
            check = root.findViewById(R.id.item_select);
        }
    }
}
