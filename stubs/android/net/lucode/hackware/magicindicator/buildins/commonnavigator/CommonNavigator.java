/*
 * Stand-in for MagicIndicator 1.7.0's CommonNavigator (net.lucode.hackware.magicindicator), which no
 * registry serves; not the library's code. A horizontally scrolling row of the adapter's title views
 * (and its indicator, if that is a View, laid over them). The pager's events select, deselect, enter
 * and leave the titles; the selected title is scrolled into view.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Lays the adapter's title views in a horizontal scroll row, with the indicator over them, and
 * rebuilds all of it when the adapter changes.
 */
public class CommonNavigator extends FrameLayout implements IPagerNavigator {
  private CommonNavigatorAdapter adapter;
  private LinearLayout titleContainer;
  private IPagerIndicator indicator;
  private int selectedIndex;
  private final DataSetObserver observer = new DataSetObserver() {
    @Override
    public void onChanged() {
      init();
    }
  };

  public CommonNavigator(Context context) {
    super(context);
  }

  public CommonNavigatorAdapter getAdapter() {
    return adapter;
  }

  public void setAdapter(CommonNavigatorAdapter adapter) {
    if (this.adapter == adapter) {
      return;
    }
    if (this.adapter != null) {
      this.adapter.unregisterDataSetObserver(observer);
    }
    this.adapter = adapter;
    if (adapter != null) {
      adapter.registerDataSetObserver(observer);
    }
    init();
  }

  public IPagerTitleView getPagerTitleView(int index) {
    if (titleContainer == null || index < 0 || index >= titleContainer.getChildCount()) {
      return null;
    }
    return (IPagerTitleView) titleContainer.getChildAt(index);
  }

  private void init() {
    removeAllViews();
    titleContainer = null;
    indicator = null;
    if (adapter == null) {
      return;
    }
    HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
    scrollView.setHorizontalScrollBarEnabled(false);
    titleContainer = new LinearLayout(getContext());
    titleContainer.setOrientation(LinearLayout.HORIZONTAL);
    int count = adapter.getCount();
    for (int i = 0; i < count; i++) {
      IPagerTitleView title = adapter.getTitleView(getContext(), i);
      if (title instanceof View) {
        titleContainer.addView((View) title, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
      }
    }
    scrollView.addView(titleContainer, new HorizontalScrollView.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    // The indicator is never given the titles' positions here, unlike the library, which hands
    // them over through onPositionDataProvide.
    indicator = adapter.getIndicator(getContext());
    if (indicator instanceof View) {
      addView((View) indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
    }
    if (selectedIndex >= count) {
      selectedIndex = 0;
    }
    select(selectedIndex);
  }

  private void select(int index) {
    if (titleContainer == null) {
      return;
    }
    int count = titleContainer.getChildCount();
    for (int i = 0; i < count; i++) {
      IPagerTitleView title = (IPagerTitleView) titleContainer.getChildAt(i);
      if (i == index) {
        title.onSelected(i, count);
      } else {
        title.onDeselected(i, count);
      }
    }
    if (index >= 0 && index < count) {
      final View view = titleContainer.getChildAt(index);
      final View scrollView = (View) titleContainer.getParent();
      // The title is centred at once with scrollTo; the library scrolls smoothly by default.
      scrollView.post(() -> scrollView.scrollTo(
          Math.max(0, view.getLeft() - (getWidth() - view.getWidth()) / 2), 0));
    }
  }

  @Override
  public void onAttachToMagicIndicator() {
    init();
  }

  @Override
  public void onDetachFromMagicIndicator() {
  }

  @Override
  public void notifyDataSetChanged() {
    init();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    if (titleContainer != null) {
      int count = titleContainer.getChildCount();
      // Each leave and enter is reported as left to right, with the raw page offset; the library
      // works out the direction and the percentages from the scroll.
      if (position >= 0 && position < count) {
        ((IPagerTitleView) titleContainer.getChildAt(position))
            .onLeave(position, count, positionOffset, true);
      }
      if (position + 1 < count) {
        ((IPagerTitleView) titleContainer.getChildAt(position + 1))
            .onEnter(position + 1, count, positionOffset, true);
      }
    }
    if (indicator != null) {
      indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
  }

  @Override
  public void onPageSelected(int position) {
    selectedIndex = position;
    select(position);
    if (indicator != null) {
      indicator.onPageSelected(position);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    if (indicator != null) {
      indicator.onPageScrollStateChanged(state);
    }
  }
}
