/*
 * Inflates or wraps fragment_tab_main_bz and exposes fourteen required children of its
 * CoordinatorLayout root as final fields. These are the AppBarLayout, nine TextViews used as
 * buttons or labels, two ImageViews, a plain View and a ViewPager. Both inflate overloads pass the
 * inflated root to bind. bind looks the ids up one by one and builds the binding only if none is
 * missing. Otherwise it throws NullPointerException naming the first absent id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.appbar.AppBarLayout;

import com.welsatec.push.R;

/**
 * Binds the wallpaper tab (fragment_tab_main_bz): the header with search, settings and the entry buttons, the dynamic/static switch and its pager.
 */
public final class FragmentTabMainBzBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The AppBarLayout that heads the CoordinatorLayout; it must be present for bind to succeed.
   */
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final TextView btnA;

  @NonNull
  public final TextView btnB;

  @NonNull
  public final TextView btnBzMain1;

  @NonNull
  public final TextView btnBzMain2;

  @NonNull
  public final TextView btnBzMain3;

  @NonNull
  public final TextView btnBzMain4;

  @NonNull
  public final TextView btnBzMain5;

  /**
   * An ImageView despite the btn prefix, so the id must point to an ImageView or its lookup throws
   * ClassCastException.
   */
  @NonNull
  public final ImageView btnCondom;

  @NonNull
  public final TextView btnScrollTop;

  /**
   * Typed as plain View, so any kind of view with this id satisfies the lookup; only its absence
   * fails.
   */
  @NonNull
  public final View guideAnchor;

  /**
   * Bound from R.id.ivSettings2, unlike the avatar tab, which binds a field of the same name from
   * iv_settings2.
   */
  @NonNull
  public final ImageView ivSettings2;

  @NonNull
  public final TextView tvSearch;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Private; bind calls it only after all fourteen lookups have returned non-null, so no field is
   * null.
   */
  private FragmentTabMainBzBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBarLayout, @NonNull TextView btnA, @NonNull TextView btnB, @NonNull TextView btnBzMain1, @NonNull TextView btnBzMain2, @NonNull TextView btnBzMain3, @NonNull TextView btnBzMain4, @NonNull TextView btnBzMain5, @NonNull ImageView btnCondom, @NonNull TextView btnScrollTop, @NonNull View guideAnchor, @NonNull ImageView ivSettings2, @NonNull TextView tvSearch, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.btnA = btnA;
    this.btnB = btnB;
    this.btnBzMain1 = btnBzMain1;
    this.btnBzMain2 = btnBzMain2;
    this.btnBzMain3 = btnBzMain3;
    this.btnBzMain4 = btnBzMain4;
    this.btnBzMain5 = btnBzMain5;
    this.btnCondom = btnCondom;
    this.btnScrollTop = btnScrollTop;
    this.guideAnchor = guideAnchor;
    this.ivSettings2 = ivSettings2;
    this.tvSearch = tvSearch;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabMainBzBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root's layout_* attributes produce no layout params; pass a parent to
    // the three-argument form when it will be placed in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabMainBzBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so the parent only provides layout params and
    // addView does the attaching.
    View root = inflater.inflate(R.layout.fragment_tab_main_bz, parent, false);
    // With attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabMainBzBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // Lookups run in alphabetical order of field name, from appBarLayout to viewPager, and the
    // first null ends the block; if btnBzMain3 and tvSearch were both missing, only btnBzMain3
    // would be reported.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btnA;
      TextView btnA = ViewBindings.findChildViewById(rootView, id);
      if (btnA == null) {
        break missingId;
      }

      id = R.id.btnB;
      TextView btnB = ViewBindings.findChildViewById(rootView, id);
      if (btnB == null) {
        break missingId;
      }

      id = R.id.btnBzMain1;
      // The five btnBzMain ids are checked one after another; each must be a TextView.
      TextView btnBzMain1 = ViewBindings.findChildViewById(rootView, id);
      if (btnBzMain1 == null) {
        break missingId;
      }

      id = R.id.btnBzMain2;
      TextView btnBzMain2 = ViewBindings.findChildViewById(rootView, id);
      if (btnBzMain2 == null) {
        break missingId;
      }

      id = R.id.btnBzMain3;
      TextView btnBzMain3 = ViewBindings.findChildViewById(rootView, id);
      if (btnBzMain3 == null) {
        break missingId;
      }

      id = R.id.btnBzMain4;
      TextView btnBzMain4 = ViewBindings.findChildViewById(rootView, id);
      if (btnBzMain4 == null) {
        break missingId;
      }

      id = R.id.btnBzMain5;
      TextView btnBzMain5 = ViewBindings.findChildViewById(rootView, id);
      if (btnBzMain5 == null) {
        break missingId;
      }

      id = R.id.btnCondom;
      ImageView btnCondom = ViewBindings.findChildViewById(rootView, id);
      if (btnCondom == null) {
        break missingId;
      }

      id = R.id.btnScrollTop;
      TextView btnScrollTop = ViewBindings.findChildViewById(rootView, id);
      if (btnScrollTop == null) {
        break missingId;
      }

      id = R.id.guideAnchor;
      // The View type accepts any view class, so this lookup can fail only when the id is absent.
      View guideAnchor = ViewBindings.findChildViewById(rootView, id);
      if (guideAnchor == null) {
        break missingId;
      }

      id = R.id.ivSettings2;
      ImageView ivSettings2 = ViewBindings.findChildViewById(rootView, id);
      if (ivSettings2 == null) {
        break missingId;
      }

      id = R.id.tvSearch;
      TextView tvSearch = ViewBindings.findChildViewById(rootView, id);
      if (tvSearch == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout or this cast throws ClassCastException.
      return new FragmentTabMainBzBinding((CoordinatorLayout) rootView, appBarLayout, btnA, btnB, btnBzMain1, btnBzMain2, btnBzMain3, btnBzMain4, btnBzMain5, btnCondom, btnScrollTop, guideAnchor, ivSettings2, tvSearch, viewPager);
    }
    // id is the id of the lookup that broke out, turned into its package:id/name resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
