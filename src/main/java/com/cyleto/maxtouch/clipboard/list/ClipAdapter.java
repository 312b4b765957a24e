/*
 * Backs a list of clips for an AdapterView. It holds the caller's list itself rather than a copy,
 * so changes to that list appear after notifyDataSetChanged. Each row shows the clip text, plus a
 * decoded thumbnail when an image clip's text names an existing file. In select mode a checkbox
 * mirrors the clip's chosen flag, and each row's copy button passes the clip text and its image
 * flag to copyListener.
 */
package com.cyleto.maxtouch.clipboard.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlerex.bigbang.clipboard.bean.ClipBean;
import com.cyleto.maxtouch.clipboard.tree.ItemCallbacks;
import com.zeroapp.maxtouch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ClipAdapter extends BaseAdapter {

    private Context context;
    /**
     * This empty list is replaced by the constructor's argument.
     */
    public List<ClipBean> items = new ArrayList<>();
    public boolean selectMode = false;
    public ItemCallbacks.OnCopyListener copyListener;

    public ClipAdapter(Context context, List<ClipBean> itemslist) {
        this.context = context;
        this.items = itemslist;
    }

    /**
     * Redraws the rows so every checkbox shows or hides at once.
     */
    public void setSelectMode(boolean mode) {
        selectMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes whenever items shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reuses a recycled row and its ViewHolder from the tag. That is why every view state
        // below is set again on each bind: otherwise a row would keep the previous row's image,
        // visibility and check state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.child_view_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An image clip's text is a file path. If that file is gone, only the path is shown and
        // the image is hidden.
        if (items.get(position).isImage()) {
            String path = items.get(position).getText();
            File imageFile = new File(path);
            if (imageFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                holder.image.setImageBitmap(bitmap);
                holder.title.setText(items.get(position).getText());
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.title.setText(items.get(position).getText());
                holder.image.setVisibility(View.GONE);
            }
        } else {
            holder.title.setText(items.get(position).getText());
            holder.image.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
        }
        if (selectMode) {
            holder.chooseBox.setVisibility(View.VISIBLE);
        } else {
            holder.chooseBox.setVisibility(View.GONE);
        }
        if (items.get(position).isChose()) {
            holder.chooseBox.setChecked(true);
        } else {
            holder.chooseBox.setChecked(false);
        }
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // copyListener is read at click time, so it may be set after the rows are drawn.
                // While it is null, taps do nothing.
                if (copyListener == null) {
                    return;
                }
                if (copyListener != null) {
                    boolean isImage = items.get(position).isImage();
                    // Uses the position captured at this bind and looks up the item again when
                    // clicked.
                    copyListener.onCopy(items.get(position).getText(), isImage);
                }
            }
        });
        convertView.setBackgroundResource(R.drawable.selector_item_press_effect);
        return convertView;
    }
    /**
     * Caches the four child view lookups for each row view.
     */
    static final class ViewHolder {
        TextView title;
        ImageView image, copyButton;
        CheckBox chooseBox;
        ViewHolder(View rootView) {
            title = (TextView) rootView.findViewById(R.id.child_view_title);
            image = (ImageView) rootView.findViewById(R.id.item_image);
            copyButton = (ImageView) rootView.findViewById(R.id.item_copy);
            chooseBox = (CheckBox) rootView.findViewById(R.id.item_chose);
        }
    }
}
