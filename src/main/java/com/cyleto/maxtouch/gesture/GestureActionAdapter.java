/*
 * Lists gesture actions, each row with an icon, a name and a checkbox. A row is checked when its
 * action type matches selected. Rows reuse recycled views through a ViewHolder stored as the
 * view's tag.
 */
package com.cyleto.maxtouch.gesture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.maxtouch.pojo.GestureAction;
import com.zeroapp.maxtouch.R;

import java.util.List;

public final class GestureActionAdapter extends BaseAdapter
{
    private Context context;

    /**
     * Public, so a caller can change the choice and refresh the list. It must be non-null, since
     * getView reads its actionType for every row.
     */
    public GestureAction selected;

    private List<GestureAction> items;

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    private static final class ViewHolder
    {
        ImageView icon;

        TextView label;

        CheckBox checkBox;
    }

    /**
     * 构造方法
     */
    public GestureActionAdapter(Context paramContext,
            List<GestureAction> paramList, GestureAction paramGestureAction)
    {
        this.context = paramContext;
        this.items = paramList;
        this.selected = paramGestureAction;
    }

    /**
     * Throws for a position outside the list, as does getItem, which calls it.
     */
    public GestureAction getAction(int paramInt)
    {
        return this.items.get(paramInt);
    }

    @Override
    public int getCount()
    {
        return this.items.size();
    }

    @Override
    public Object getItem(int paramInt)
    {
        return getAction(paramInt);
    }

    @Override
    public long getItemId(int paramInt)
    {
        return paramInt;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        ViewHolder localViewHolder;
        // A new row is inflated with the parent for its layout params but not attached. Recycled
        // rows bring their holder in the tag.
        if (paramView == null)
        {
            paramView = LayoutInflater.from(this.context).inflate(
                    R.layout.item_gesture_action, paramViewGroup, false);
            localViewHolder = new ViewHolder();
            localViewHolder.label = ((TextView) paramView
                    .findViewById(R.id.action_tv));
            localViewHolder.checkBox = ((CheckBox) paramView
                    .findViewById(R.id.cbBox));
            localViewHolder.icon = ((ImageView) paramView
                    .findViewById(R.id.gesture_img));
            paramView.setTag(localViewHolder);
        }
        else
        {
            localViewHolder = (ViewHolder) paramView.getTag();
        }
        GestureAction localGestureAction = getAction(paramInt);
        localViewHolder.icon.setImageResource(localGestureAction.iconRes);
        // Both branches set the checkbox, so a recycled row never keeps the checked state of the
        // row it showed before.
        if (this.selected.actionType == localGestureAction.actionType)
        {
            localViewHolder.checkBox.setChecked(true);
        }
        else
        {
            localViewHolder.checkBox.setChecked(false);
        }
        localViewHolder.label.setText(localGestureAction.name);
        return paramView;
    }
}
