/*
 * Inflates or wraps fragment_pic_main and exposes six required children under a RelativeLayout
 * root: two ImageViews and a FrameLayout for the home pop, a TextView refresh button, a
 * MagicIndicator and a ViewPager. Both inflate overloads hand the inflated root to bind. bind
 * tries the six ids in a fixed order and builds the binding only when every lookup succeeds.
 * Otherwise it throws, naming the first missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;
import net.lucode.hackware.magicindicator.MagicIndicator;

import com.welsatec.push.R;

/**
 * Binds the static wallpaper page of the wallpaper tab (fragment_pic_main): category titles, their pager, the refresh button and the home pop.
 */
public final class FragmentPicMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound from R.id.btnHomePop; an ImageView, not a Button, despite the btn prefix.
   */
  @NonNull
  public final ImageView btnHomePop;

  @NonNull
  public final ImageView btnHomePopClose;

  /**
   * A TextView is used as the refresh button, so it is bound as a TextView.
   */
  @NonNull
  public final TextView btnRefresh;

  /**
   * A FrameLayout, which the bind lookup requires to be present even when the pop is not shown.
   */
  @NonNull
  public final FrameLayout layoutHomePop;

  @NonNull
  public final MagicIndicator magicIndicator;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Private; reached only from bind once all six children are non-null.
   */
  private FragmentPicMainBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnHomePop, @NonNull ImageView btnHomePopClose, @NonNull TextView btnRefresh, @NonNull FrameLayout layoutHomePop, @NonNull MagicIndicator magicIndicator, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.btnHomePop = btnHomePop;
    this.btnHomePopClose = btnHomePopClose;
    this.btnRefresh = btnRefresh;
    this.layoutHomePop = layoutHomePop;
    this.magicIndicator = magicIndicator;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPicMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the layout root's layout_* attributes produce no layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPicMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pic_main, parent, false);
    // With attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPicMainBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // The lookup order decides which id is reported when several are absent: btnHomePop is checked
    // first and viewPager last.
    missingId: {
      id = R.id.btnHomePop;
      ImageView btnHomePop = ViewBindings.findChildViewById(rootView, id);
      if (btnHomePop == null) {
        break missingId;
      }

      id = R.id.btnHomePopClose;
      ImageView btnHomePopClose = ViewBindings.findChildViewById(rootView, id);
      if (btnHomePopClose == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      TextView btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.layoutHomePop;
      FrameLayout layoutHomePop = ViewBindings.findChildViewById(rootView, id);
      if (layoutHomePop == null) {
        break missingId;
      }

      id = R.id.magicIndicator;
      // The declared type drives the generic lookup, so a view with this id of another class
      // throws ClassCastException.
      MagicIndicator magicIndicator = ViewBindings.findChildViewById(rootView, id);
      if (magicIndicator == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or the cast throws ClassCastException.
      return new FragmentPicMainBinding((RelativeLayout) rootView, btnHomePop, btnHomePopClose, btnRefresh, layoutHomePop, magicIndicator, viewPager);
    }
    // id holds the failing lookup's id, e.g. layoutHomePop when the first three were found but
    // that one was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
