/*
 * Shows a two-tab home screen: a ViewPager holding two child fragments, plus two tab labels kept
 * in step with it. Tapping a label moves the pager, and a page change calls selectTab, so the
 * labels' selected state follows the current page. On each view creation, fragments left behind
 * under the pager's tags are removed before a new adapter is attached.
 */
package org.ixrelia.jkxy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.ixrelia.jkxy.R;

/**
 * 首页：学院公告、校园活动两个标签页
 */
public class MainFragmentIndex extends Fragment implements View.OnClickListener {

	private ViewPager index_viewpager;
	private TextView index_tab_tip;
	private TextView index_tab_act;
	/**
	 * Created once per fragment instance and returned by getItem; index 0 belongs to the first tab
	 * label, index 1 to the second.
	 */
	private final Fragment[] pages = { new IndexFragmentTip(), new IndexFragmentAct() };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jkxy_index, container, false);
		index_tab_tip = (TextView) view.findViewById(R.id.index_tab_tip);
		index_tab_act = (TextView) view.findViewById(R.id.index_tab_act);
		index_tab_tip.setOnClickListener(this);
		index_tab_act.setOnClickListener(this);
		index_viewpager = (ViewPager) view.findViewById(R.id.index_viewpager);
		// 两个标签页由Activity的FragmentManager管理，上一个首页（切换标签前或界面重建前）留下的先移除，
		// 移除完成后再设置适配器，重新加载
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (int i = 0; i < pages.length; i++) {
			// This tag matches the name FragmentPagerAdapter gives the pages it adds; if the old
			// ones stayed, the adapter would find and reattach them instead of calling getItem.
			Fragment old = fragmentManager.findFragmentByTag("android:switcher:" + R.id.index_viewpager + ":" + i);
			if (old != null) {
				transaction.remove(old);
			}
		}
		transaction.commitAllowingStateLoss();
		// setAdapter runs later from the view's queue rather than inside onCreateView.
		index_viewpager.post(new Runnable() {
			@Override
			public void run() {
				index_viewpager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
					@Override
					public Fragment getItem(int position) {
						return pages[position];
					}

					@Override
					public int getCount() {
						return pages.length;
					}
				});
			}
		});
		index_viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Highlights the first tab at once, since onPageSelected does not fire for the initial
		// page.
		selectTab(0);
		return view;
	}

	private void selectTab(int position) {
		// Any position other than 0 or 1 leaves both labels unselected.
		index_tab_tip.setSelected(position == 0);
		index_tab_act.setSelected(position == 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.index_tab_tip:
			// setCurrentItem triggers onPageSelected, which updates the labels.
			index_viewpager.setCurrentItem(0);
			break;
		case R.id.index_tab_act:
			index_viewpager.setCurrentItem(1);
			break;
		}
	}
}
