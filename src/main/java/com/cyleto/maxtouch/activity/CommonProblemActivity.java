/*
 * Shows the common-problems screen as an expandable list, with questions as groups and answers as
 * their children. All of the setup happens in initTitle, and the other hooks are empty. The groups
 * and children arrays are parallel: children[i] holds the answers for groups[i].
 */
package com.cyleto.maxtouch.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyleto.maxtouch.adapter.GroupIndicatorAdapter;
import com.zeroapp.maxtouch.R;

public class CommonProblemActivity extends BaseActivity {

	@Override
	public final void initLayout() {
		setContentView(R.layout.activity_common_problem_new);
	}

	@Override
	public final void initTitle() {
		ExpandableListView expandableListView=(ExpandableListView)findViewById(R.id.expandable_list);

		String [] groups=new String[]{
                getString(R.string.pro_uninstall_failed),
                getString(R.string.pro_kill),
                getString(R.string.pro_show),
                getString(R.string.pro_change_po),
                getString(R.string.pro_screen),
                getString(R.string.pro_use),
                getString(R.string.pro_setting)
		};
		// There must be one row per group, in the same order, because the adapter indexes both
		// arrays by group position. The last group has an empty row, so it has no children and the
		// adapter hides its arrow.
		String[][] children = new String[][]{
				new String[]{getString(R.string.pro_uninstall_1),getString(R.string.pro_uninstall_2)},
				new String[]{getString(R.string.pro_kill_1),getString(R.string.pro_kill_2)},
				new String[]{getString(R.string.pro_show_1)},
				new String[]{getString(R.string.pro_change_po_1) },
				new String[]{getString(R.string.pro_screen_1)},
				new String[]{getString(R.string.pro_use_1)},
				new String[]{}
		};

		final GroupIndicatorAdapter adapter = new GroupIndicatorAdapter(groups,children);
		expandableListView.setAdapter(adapter);

		// The built-in indicator is removed because the adapter draws its own arrow ImageView.
		expandableListView.setGroupIndicator(null);
		// The first question starts opened.
		expandableListView.expandGroup(0);

		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The listener runs before the list toggles the group, so isExpand is the state
				// before the click. Returning false lets the list perform the expand or collapse
				// itself.
				boolean isExpand = parent.isGroupExpanded(groupPosition);
				adapter.updateGroupIndicator(groupPosition,isExpand);
				return false;
			}
		});
		((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.common_pro));
	}

	@Override
	public final void initData() {
	}

	@Override
	public final void bindListeners() {

	}

	@Override
	public final void initViews() {
	}

	@Override
	public void onClick(View v) {

	}
}
