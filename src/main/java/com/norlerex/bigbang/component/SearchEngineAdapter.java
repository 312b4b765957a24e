/*
 * Lists the search engines from SearchEngines.ENGINES, each with its logo from
 * SearchEngines.ICONS, and marks the chosen one with a checked image. The choice is read from the
 * "search_engines" preference in reloadSelectedEngine, which the constructor calls and which
 * redraws the list. getView then compares each row's first column against that choice.
 */
package com.norlerex.bigbang.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlerex.bigbang.R;
import com.norlerex.bigbang.util.LangPrefUtil;
import com.norlerex.bigbang.util.SearchEngines;

public final class SearchEngineAdapter
        extends BaseAdapter {
    private Context context;
    public String[][] engines;
    private final int[][] icons;
    private String selectedEngine;

    public SearchEngineAdapter(Context context) {
        // Overwritten at once by reloadSelectedEngine below.
        selectedEngine="";
        this.context = context;
        this.engines = SearchEngines.ENGINES;
        this.icons = SearchEngines.ICONS;
        reloadSelectedEngine();
    }

    /*
    Reads the saved engine; google is used when none is saved.
     */
    public final void reloadSelectedEngine(){
        selectedEngine= LangPrefUtil.getString(context, "search_engines");
        if(TextUtils.isEmpty(selectedEngine)){
            selectedEngine="google";
        }
        // Must be called again after the preference changes, since selectedEngine is read from it
        // only here.
        notifyDataSetChanged();
    }
    /*
    Return how many search engines are in the list of available engines.
     */
    @Override public final int getCount() {
        return this.engines.length;
    }

    @Override public final Object getItem(int position) {
        return this.engines[position];
    }

    @Override public final long getItemId(int position) {
        return position;
    }

    @Override public final View getView(int position, View convertView, ViewGroup parent) {
        SearchEngineAdapter.SearchEngineViewHolder searchEngineViewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout_ attributes on the XML root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.langu_item, null);
            searchEngineViewHolder=new SearchEngineViewHolder(convertView);
            convertView.setTag(searchEngineViewHolder);
        } else {
            searchEngineViewHolder = (SearchEngineViewHolder) convertView.getTag();
        }
        searchEngineViewHolder.text.setText(engines[position][0]);

        // The match is an exact, case-sensitive comparison with column 0, the same text shown as
        // the label, so the saved value must equal that label exactly for the row to be checked.
        if (engines[position][0].equals(selectedEngine)) {
            searchEngineViewHolder.check.setImageResource(R.mipmap.ic_choice48);
        } else {
            searchEngineViewHolder.check.setImageResource(R.mipmap.ic_no_choice48);
        }
        searchEngineViewHolder.logo.setVisibility(View.VISIBLE);
        // Takes the first entry of the icon row at the same index, so ICONS needs a row for every
        // engine, in the same order.
        searchEngineViewHolder.logo.setImageResource(icons[position][0]);
        return convertView;
    }

    final static class SearchEngineViewHolder {
        TextView text;
        ImageView check;
        ImageView logo;

        SearchEngineViewHolder(View view) {
            text = (TextView) view.findViewById(R.id.item_text);
            check = (ImageView) view.findViewById(R.id.item_select);
            logo = (ImageView) view.findViewById(R.id.logo_search_img);
        }
    }
}
