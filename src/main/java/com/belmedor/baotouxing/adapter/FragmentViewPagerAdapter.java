/*
 * Serves the given fragments as pages in list order. instantiateItem adds a fragment without a
 * container on its first use and then attaches the fragment's view to the pager directly.
 * destroyItem only detaches that view, and isViewFromObject matches a page to its fragment's
 * current view.
 */
package com.belmedor.baotouxing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager的Fragment适配器。每个Fragment只添加一次（不放进容器），
 * 翻页时只把它的视图放进或移出ViewPager，Fragment本身和它的状态一直保留。
 */
public class FragmentViewPagerAdapter extends PagerAdapter {
	private FragmentManager fragmentManager;
	private ViewPager viewPager;
	private ArrayList<Fragment> fragments;

	public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager,
			ArrayList<Fragment> fragments) {
		this.fragmentManager = fragmentManager;
		this.viewPager = viewPager;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (!fragment.isAdded()) {
			// The tag is the class's simple name plus the position, for example BusWaitFragment2
			// for a BusWaitFragment on the third page.
			fragmentManager.beginTransaction().add(fragment, fragment.getClass().getSimpleName() + position).commit();
			// 立即执行，使onCreateView在这里就创建出视图
			fragmentManager.executePendingTransactions();
		}
		View view = fragment.getView();
		// The parent check skips a view that is still attached, which addView would reject.
		if (view != null && view.getParent() == null) {
			viewPager.addView(view);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = ((Fragment) object).getView();
		if (view != null) {
			viewPager.removeView(view);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
