/*
 * Stand-in for MagicIndicator 1.7.0's CommonPagerTitleView (net.lucode.hackware.magicindicator), which
 * no registry serves; not the library's code. A title that shows any content view and hands its
 * selection changes to an OnPagerTitleChangeListener.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Unlike the library's CommonPagerTitleView, which implements IMeasurablePagerTitleView so an
 * indicator can read its content's left, top, right and bottom, this stub implements only
 * IPagerTitleView and offers no such bounds.
 */
public class CommonPagerTitleView extends FrameLayout implements IPagerTitleView {
  private OnPagerTitleChangeListener onPagerTitleChangeListener;

  public CommonPagerTitleView(Context context) {
    super(context);
  }

  @Override
  public void onSelected(int index, int totalCount) {
    if (onPagerTitleChangeListener != null) {
      onPagerTitleChangeListener.onSelected(index, totalCount);
    }
  }

  @Override
  public void onDeselected(int index, int totalCount) {
    if (onPagerTitleChangeListener != null) {
      onPagerTitleChangeListener.onDeselected(index, totalCount);
    }
  }

  @Override
  public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    if (onPagerTitleChangeListener != null) {
      onPagerTitleChangeListener.onLeave(index, totalCount, leavePercent, leftToRight);
    }
  }

  @Override
  public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    if (onPagerTitleChangeListener != null) {
      onPagerTitleChangeListener.onEnter(index, totalCount, enterPercent, leftToRight);
    }
  }

  public View getContentView() {
    return getChildCount() > 0 ? getChildAt(0) : null;
  }

  /** Shows contentView alone, centred. */
  public void setContentView(View contentView) {
    removeAllViews();
    if (contentView != null) {
      LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      addView(contentView, lp);
    }
  }

  public OnPagerTitleChangeListener getOnPagerTitleChangeListener() {
    return onPagerTitleChangeListener;
  }

  public void setOnPagerTitleChangeListener(OnPagerTitleChangeListener listener) {
    this.onPagerTitleChangeListener = listener;
  }

  public interface OnPagerTitleChangeListener {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
  }
}
