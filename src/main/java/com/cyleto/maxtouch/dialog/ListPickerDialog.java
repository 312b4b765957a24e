/*
 * Shows a titled list dialog whose rows and click handling depend on a mode number: 3 picks the
 * floating position, 4 the button style, 5 a resolution, 6 a stop value and 7 an FTP number. The
 * inner adapter draws each row and checks the one matching the stored setting. onItemClick stores
 * the choice for modes 3, 4, 5 and 6, reports a text through listener and closes the dialog. Mode
 * 4 rows come from the style list in FloatSettings; the other modes show the int array passed in.
 */
package com.cyleto.maxtouch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norlerex.bigbang.util.LangPrefUtil;
import com.cyleto.maxtouch.ArcherTouchApplication;
import com.cyleto.maxtouch.bean.ThemeStyle;
import com.cyleto.maxtouch.settings.FloatSettings;
import com.cyleto.maxtouch.utils.SettingsStore;
import com.zeroapp.maxtouch.R;

import java.util.ArrayList;
import java.util.List;

public final class ListPickerDialog extends Dialog implements
        AdapterView.OnItemClickListener
{
    /**
     * Kept for onItemClick; the adapter holds its own copy of the same mode.
     */
    private int mode;

    private final OptionListAdapter adapter;

    /**
     * Style list used by onItemClick in mode 4. The adapter reads a separate list from the same
     * source, so a click relies on both lists having the same order.
     */
    private ArrayList<ThemeStyle> themes = null;

    private TextView titleView;

    private Context context;

    /**
     * Values behind the rows in modes 3, 5, 6 and 7; it stays null with the one-argument
     * constructor.
     */
    private int[] values;

    public OnValueSelectedListener listener;

    /**
     * Row labels for mode 3 only; the adapter and onItemClick both read them by position.
     */
    private String[] labels;

    /**
     * 构造方法
     */
    public ListPickerDialog(Context paramContext)
    {
        // This constructor always opens in style mode. Values stay null because mode 4 rows come
        // from the style list.
        super(paramContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // -2 is WRAP_CONTENT for both width and height, and the window background is made
        // transparent.
        getWindow().setLayout(-2, -2);
        getWindow().setBackgroundDrawableResource(
                com.zeroapp.maxtouch.R.color.transparent);
        this.context = paramContext;
        setContentView(R.layout.dialog_listview);
        // 17 is Gravity.CENTER.
        getWindow().setGravity(17);
        this.titleView = ((TextView) findViewById(R.id.tv_title_dialog));
        this.mode = 4;
        ListView localListView = (ListView) findViewById(R.id.lv_items);
        this.themes = FloatSettings.getIconList();
        this.adapter = new OptionListAdapter(paramContext, this.values, 4);
        localListView.setAdapter(this.adapter);
        localListView.setOnItemClickListener(this);
        setTitleForMode(4);
    }

    /**
     * 构造方法
     */
    public ListPickerDialog(Context paramContext, int[] paramArrayOfInt,
            int paramInt)
    {
        // paramArrayOfInt gives the row values and paramInt the mode. In mode 3 the three labels
        // built below are matched to these values by position.
        super(paramContext);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setLayout(-2, -2);
        getWindow().setBackgroundDrawableResource(
                com.zeroapp.maxtouch.R.color.transparent);
        this.context = paramContext;
        setContentView(R.layout.dialog_listview);
        getWindow().setGravity(17);
        this.titleView = ((TextView) findViewById(R.id.tv_title_dialog));
        this.mode = paramInt;
        ListView localListView = (ListView) findViewById(R.id.lv_items);
        if (paramInt == 3)
        {
            this.labels = new String[3];
            this.labels[0] = paramContext.getString(R.string.mode_left);
            this.labels[1] = paramContext.getString(R.string.mode_right);
            this.labels[2] = paramContext.getString(R.string.mode_left_right);
        }
        else if (paramInt == 4)
        {
            this.themes = FloatSettings.getIconList();
        }
        // Set before the adapter is built, because the adapter keeps the array it is given.
        this.values = paramArrayOfInt;
        this.adapter = new OptionListAdapter(paramContext, this.values,
                paramInt);
        localListView.setAdapter(this.adapter);
        localListView.setOnItemClickListener(this);
        setTitleForMode(paramInt);
    }

    /**
     * Modes 5 and 6, and any other mode, keep the title from the layout.
     */
    private void setTitleForMode(int paramInt)
    {
        switch (paramInt)
        {
            case 3:
                this.titleView.setText(R.string.floating_position);
                break;
            case 4:
                this.titleView.setText(R.string.floating_style);
                break;
            case 7:
                this.titleView.setText("FTP");
                break;
            default:
                break;
        }
    }

    /**
     * Acts on the clicked position for the current mode, notifies listener if one is set, and
     * closes the dialog in every mode, including unknown ones.
     */
    public final void onItemClick(AdapterView<?> paramAdapterView,
            View paramView, int paramInt, long paramLong)
    {
        switch (mode)
        {
        case 4:
            // A non-customize style is saved as the current icon, its position is kept under
            // theme_position, it is set on the application, and the listener gets an empty string.
            // The customize row stores nothing and only reports the customize text.
            if (!this.themes.get(paramInt).type.equals("-Customize"))
            {
                LangPrefUtil.putInt(this.context, "theme_position", paramInt);
                FloatSettings.saveFloatIcon(this.context, this.themes.get(paramInt));
                ((ArcherTouchApplication) this.context.getApplicationContext()).setSelectedItem(this.themes.get(paramInt));
                if (this.listener != null)
                {
                    this.listener.onValueSelected("");
                }
            }
            else if (this.listener != null)
            {
                this.listener.onValueSelected(this.context
                        .getString(R.string.style_customize));
            }
            break;
        // FTP mode only reports the chosen number; nothing is stored.
        case 7:
            if (this.listener != null)
            {
                this.listener.onValueSelected("" + this.values[paramInt]);
            }
            break;
        // The stop value goes to the key_first_pan preferences. For example, choosing 0 stores 0
        // under key_to_stop and reports "0".
        case 6:
        {
            Context localContext = this.context;
            int stopValue = this.values[paramInt];
            if (localContext != null)
            {
                SharedPreferences.Editor localEditor = localContext
                        .getSharedPreferences("key_first_pan", 0).edit();
                localEditor.putInt("key_to_stop", stopValue);
                // commit writes synchronously, so the stored value is in place before the listener
                // runs.
                localEditor.commit();
            }
            if (this.listener != null)
            {
                this.listener.onValueSelected("" + this.values[paramInt]);
            }
            break;
        }
        // The resolution is stored under key_resolution in pref_name_setting_data and reported as
        // its number.
        case 5:
        {
            Context localContext = this.context;
            int resolution = this.values[paramInt];
            if (localContext != null)
            {
                SharedPreferences.Editor localEditor = localContext
                        .getSharedPreferences("pref_name_setting_data", 0).edit();
                localEditor.putInt("key_resolution", resolution);
                localEditor.commit();
            }
            if (this.listener != null)
            {
                this.listener.onValueSelected("" + this.values[paramInt]);
            }
            break;
        }
        // The float mode is stored and then announced by broadcast with the floatmode extra. The
        // listener gets the row label rather than the number.
        case 3:
        {
            Context localContext = this.context;
            int floatMode = this.values[paramInt];
            if (localContext != null)
            {
                SharedPreferences.Editor localEditor = localContext
                        .getSharedPreferences("pref_name_setting_data", 0).edit();
                localEditor.putInt("key_setting_float_mode", floatMode);
                localEditor.commit();
            }
            Intent localIntent = new Intent("com.cyleto.maxtouch.change.floating.mode");
            localIntent.putExtra("floatmode", this.values[paramInt]);
            this.context.sendBroadcast(localIntent);
            if (this.listener != null)
            {
                this.listener.onValueSelected(this.labels[paramInt]);
            }
        }
        }
        dismiss();
    }

    /**
     * 列表选项适配器类
     */
    public final class OptionListAdapter extends BaseAdapter
    {

        /**
         * Row data kept from construction; mode 3 labels are read from the outer dialog instead.
         */
        private Context context;

        private int[] values;

        private int mode;

        /**
         * Loaded only in mode 4, where getCount and getItem use it instead of values.
         */
        private List<ThemeStyle> themes;

        /**
         * 构造方法
         */
        public OptionListAdapter(Context paramContext, int[] paramArrayOfInt,
                int paramInt)
        {
            this.context = paramContext;
            this.values = paramArrayOfInt;
            this.mode = paramInt;
            if (paramInt == 4)
            {
                this.themes = FloatSettings.getIconList();
            }
        }

        /**
         * In any mode other than 4 the count comes from values, so values must be non-null there.
         */
        public final int getCount()
        {
            if (mode == 4)
            {
                return this.themes.size();
            }
            return this.values.length;
        }

        /**
         * Mode 4 returns a ThemeStyle; the other modes return a boxed int.
         */
        public final Object getItem(int paramInt)
        {
            if (mode == 4)
            {
                return this.themes.get(paramInt);
            }
            return Integer.valueOf(this.values[paramInt]);
        }

        public final long getItemId(int paramInt)
        {
            return paramInt;
        }

        /**
         * Inflates a fresh row on each call and ignores paramView, so rows are not recycled.
         */
        public final View getView(int paramInt, View paramView,
                ViewGroup paramViewGroup)
        {
            ThemeStyle localThemeStyle;
            View localView = LayoutInflater.from(this.context).inflate(
                    R.layout.item_listview, null);
            TextView localTextView = (TextView) localView
                    .findViewById(R.id.name_option);
            CheckBox localCheckBox = (CheckBox) localView
                    .findViewById(R.id.cbBox);
            ImageView localImageView = (ImageView) localView
                    .findViewById(R.id.icon_choice_img);
            switch (this.mode)
            {
                // Checks the row whose value equals the stored float mode.
                case 3:
                    localImageView.setVisibility(View.GONE);
                    localTextView.setText(ListPickerDialog.this.labels[paramInt]);
                    if (SettingsStore.getSettingFloatMode(ListPickerDialog.this.context) == this.values[paramInt])
                    {
                        localCheckBox.setChecked(true);
                    }
                    else
                    {
                        localCheckBox.setChecked(false);
                    }
                    break;
                // The row text and image depend on this row's style type; the checkbox depends on
                // the type of the saved style.
                case 4:
                    localThemeStyle = this.themes.get(paramInt);
                    // Customize rows show only the name, with no image.
                    if ("-Customize".equals(localThemeStyle.type))
                    {
                        localTextView.setText(localThemeStyle.name);
                        localImageView.setVisibility(View.GONE);
                    }
                    else if ("-Static".equals(localThemeStyle.type)
                            || "-Gif".equals(localThemeStyle.type))
                    {
                        // For example, a style named "Ball" of type "-Gif" shows "Ball -Gif".
                        localTextView.setText(localThemeStyle.name + " "
                                + localThemeStyle.type);
                        localImageView.setVisibility(View.VISIBLE);
                        RequestManager localJ = Glide.with(this.context);
                        // Loads either the style's id or its staticPath through Glide, caching the
                        // source and showing ic_logo until the image arrives.
                        Object obj = localThemeStyle.type == "-Static" ? localThemeStyle.id
                                : localThemeStyle.staticPath;
                        DrawableTypeRequest<Object> localB = localJ.load(obj);
                        localB.diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.ic_logo)
                                .into(localImageView);
                    }
                    else if ("-Group Gif".equals(localThemeStyle.type))
                    {
                        localTextView.setText(localThemeStyle.name + " "
                                + localThemeStyle.type);
                        // getImages parses the JSON list on first use. Only the first image is
                        // shown, as a still bitmap with no fade.
                        if ((localThemeStyle.getImages() != null)
                                && (localThemeStyle.images.size() != 0))
                        {
                            Glide.with(this.context)
                                    .load(localThemeStyle.images.get(0)).asBitmap()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate()
                                    .into(localImageView);
                        }
                    }
                    // The type of the currently saved style decides which field marks this row as
                    // checked.
                    ThemeStyle localThemeStyle2 = FloatSettings
                            .getFloatIcon(this.context);
                    if ("-Static".equals(localThemeStyle2.type))
                    {
                        // Static styles match by id.
                        if (localThemeStyle.id == localThemeStyle2.id)
                        {
                            localCheckBox.setChecked(true);
                        }
                        else
                        {
                            localCheckBox.setChecked(false);
                        }
                    }
                    else if ("-Gif".contains(localThemeStyle2.type))
                    {
                        // Matches by staticPath.
                        if (localThemeStyle2.staticPath
                                .equals(localThemeStyle.staticPath))
                        {
                            localCheckBox.setChecked(true);
                        }
                        else
                        {
                            localCheckBox.setChecked(false);
                        }
                    }
                    else if ("-Customize".equals(localThemeStyle2.type))
                    {
                        // A custom style matches only when its path is non-empty and equal to this
                        // row's path.
                        if ((!TextUtils.isEmpty(localThemeStyle2.customPath))
                                && (localThemeStyle2.customPath
                                        .equals(localThemeStyle.customPath)))
                        {
                            localCheckBox.setChecked(true);
                        }
                        else
                        {
                            localCheckBox.setChecked(false);
                        }
                    }
                    else
                    {
                        "-Group Gif".equals(localThemeStyle2.type);
                    }
                    // When the saved style is "-Group Gif" or any other type, the checkbox keeps
                    // its inflated state.
                    break;
                case 5:
                    localImageView.setVisibility(View.GONE);
                    // For example, a value of 720 is shown as "720p".
                    localTextView.setText(this.values[paramInt] + "p");
                    if (SettingsStore.getResolution(this.context) == this.values[paramInt])
                    {
                        localCheckBox.setChecked(true);
                    }
                    else
                    {
                        localCheckBox.setChecked(false);
                    }
                    break;
                case 6:
                    localImageView.setVisibility(View.GONE);
                    int i = SettingsStore.getStopValue(this.context);
                    // Only 0 and -1 get text labels; any other value leaves the row text as
                    // inflated.
                    if (this.values[paramInt] == 0)
                    {
                        localTextView.setText(this.context
                                .getString(R.string.recorder_stop));
                    }
                    else if (this.values[paramInt] == -1)
                    {
                        localTextView.setText(this.context
                                .getString(R.string.recorder_none));
                    }
                    // Checked when the value equals the stored stop value.
                    if (i == this.values[paramInt])
                    {
                        localCheckBox.setChecked(true);
                    }
                    else
                    {
                        localCheckBox.setChecked(false);
                    }
                    break;
                case 7:
                    localImageView.setVisibility(View.GONE);
                    // The last value is always checked; no stored value is read in this mode.
                    if (paramInt == this.values.length - 1)
                    {
                        localCheckBox.setChecked(true);
                    }
                    else
                    {
                        localCheckBox.setChecked(false);
                    }
                    localTextView.setText("" + this.values[paramInt]);
            }
            return localView;
        }
    }

    public interface OnValueSelectedListener
    {
        void onValueSelected(String paramString);
    }
}
