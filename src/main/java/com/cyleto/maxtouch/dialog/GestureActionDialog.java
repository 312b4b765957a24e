/*
 * Dialog that lists the gesture actions from FloatSettings. Tapping a row passes that action to
 * the optional ActionSelectedListener and closes the dialog, and fork_iv closes it without a
 * choice. The caller sets currentAction and titleText before the dialog is first shown, because
 * onCreate reads them when it builds the adapter and the title. onCreate creates the adapter over
 * the empty actions list, then fills that list and notifies the adapter.
 */
package com.cyleto.maxtouch.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.maxtouch.gesture.GestureActionAdapter;
import com.cyleto.maxtouch.pojo.GestureAction;
import com.cyleto.maxtouch.settings.FloatSettings;
import com.zeroapp.maxtouch.R;

import java.util.ArrayList;
import java.util.List;

public final class GestureActionDialog extends Dialog implements View.OnClickListener {

    private ListView actionListView;
    public GestureActionAdapter adapter;
    /**
     * onCreate refills this list in place rather than assigning a new one, and then calls
     * notifyDataSetChanged on the adapter that was given it.
     */
    private List<GestureAction> actions = new ArrayList<>();
    public GestureAction currentAction;
    public TextView titleView;
    public String titleText;
    private Context context;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position,
                                      long id) {

            // The action is looked up from the adapter by the clicked position. The dialog closes
            // whether or not a listener was supplied.
            GestureAction action = adapter.getAction(position);

            if (GestureActionDialog.this.listener != null) {
                GestureActionDialog.this.listener.onActionSelected(action);
            }
            GestureActionDialog.this.dismiss();
        }
    };
    private ActionSelectedListener listener;

    public GestureActionDialog(Context context, ActionSelectedListener listener) {

        super(context, R.style.dialogstyle);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.fork_iv:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_gesture_action, null);
        actionListView = (ListView) contentView.findViewById(R.id.gesture_action_lv);
        titleView = (TextView) contentView.findViewById(R.id.gesture_action_tv);
        setContentView(contentView);
        // currentAction and titleText are read only here and at setText below. Changing them after
        // the dialog has been created does not update this adapter or the title.
        adapter = new GestureActionAdapter(context, actions, currentAction);
        actionListView.setAdapter(adapter);
        actionListView.setOnItemClickListener(itemClickListener);
        findViewById(R.id.fork_iv).setOnClickListener(this);
        titleView.setText(titleText);

        List<GestureAction> actionItems = FloatSettings.getActionItems(context);
        actions.clear();
        actions.addAll(actionItems);
        adapter.notifyDataSetChanged();
    }

    public interface ActionSelectedListener {
        void onActionSelected(GestureAction action);
    }
}
