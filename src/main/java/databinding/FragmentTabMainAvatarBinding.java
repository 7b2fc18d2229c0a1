/*
 * Inflates or wraps fragment_tab_main_avatar and exposes, under a LinearLayout root, a search
 * TextView, a settings ImageView, two TextView buttons and a ViewPager. Both inflate overloads
 * pass the inflated root to bind. bind checks the five ids in a fixed order and returns a binding
 * only when all are found; otherwise it throws NullPointerException with the name of the first
 * missing id. The instance holds no other state.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binds fragment_tab_main_avatar: search, settings, the two page buttons and their pager.
 */
public final class FragmentTabMainAvatarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSearch;

  /**
   * Bound from R.id.iv_settings2, not from an id spelled like the field.
   */
  @NonNull
  public final ImageView ivSettings2;

  @NonNull
  public final TextView btnA;

  @NonNull
  public final TextView btnB;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Private; bind is the only caller, so every field is non-null.
   */
  private FragmentTabMainAvatarBinding(@NonNull LinearLayout rootView, @NonNull TextView tvSearch, @NonNull ImageView ivSettings2, @NonNull TextView btnA, @NonNull TextView btnB, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.tvSearch = tvSearch;
    this.ivSettings2 = ivSettings2;
    this.btnA = btnA;
    this.btnB = btnB;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabMainAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabMainAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens through addView, which throws
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.fragment_tab_main_avatar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabMainAvatarBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below.
    int id;
    // The order tvSearch, iv_settings2, btnA, btnB, viewPager decides which id the error names
    // when several are absent.
    missingId: {
      id = R.id.tvSearch;
      TextView tvSearch = ViewBindings.findChildViewById(rootView, id);
      if (tvSearch == null) {
        break missingId;
      }

      id = R.id.iv_settings2;
      ImageView ivSettings2 = ViewBindings.findChildViewById(rootView, id);
      if (ivSettings2 == null) {
        break missingId;
      }

      id = R.id.btnA;
      // Assignment to TextView casts the generic result, so a view with this id of another class
      // throws ClassCastException.
      TextView btnA = ViewBindings.findChildViewById(rootView, id);
      if (btnA == null) {
        break missingId;
      }

      id = R.id.btnB;
      TextView btnB = ViewBindings.findChildViewById(rootView, id);
      if (btnB == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentTabMainAvatarBinding((LinearLayout) rootView, tvSearch, ivSettings2, btnA, btnB, viewPager);
    }
    // Reached only through a break, with id set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
