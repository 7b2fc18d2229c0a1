/*
 * Inflates or wraps theme_apply and returns its manage button, back image, MagicIndicator and
 * ViewPager. inflate builds the tree detached, attaches it to a parent only when asked, and then
 * calls bind. bind resolves the four children by id in a fixed order and throws a
 * NullPointerException naming the first one absent. Every instance comes from a successful bind,
 * so all fields are non-null and final.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.welsatec.push.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Applying a theme: one page each for its wallpapers, widgets and icons, with title tabs.
 */
public final class ThemeApplyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * btnManage is a TextView and ivBack an ImageView; the layout must provide these types, or the
   * typed assignment after findChildViewById throws ClassCastException.
   */
  @NonNull
  public final TextView btnManage;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final MagicIndicator magicIndicator;

  @NonNull
  public final ViewPager viewPager;

  private ThemeApplyBinding(@NonNull LinearLayout rootView, @NonNull TextView btnManage,
      @NonNull ImageView ivBack, @NonNull MagicIndicator magicIndicator,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.btnManage = btnManage;
    this.ivBack = ivBack;
    this.magicIndicator = magicIndicator;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThemeApplyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent with attachToParent false only lends the root its layout parameters; true
   * also adds it, and then parent must not be null.
   */
  @NonNull
  public static ThemeApplyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.theme_apply, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ThemeApplyBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnManage;
      TextView btnManage = ViewBindings.findChildViewById(rootView, id);
      if (btnManage == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.magicIndicator;
      MagicIndicator magicIndicator = ViewBindings.findChildViewById(rootView, id);
      if (magicIndicator == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the LinearLayout cast on the root can still
      // throw ClassCastException.
      return new ThemeApplyBinding((LinearLayout) rootView, btnManage, ivBack, magicIndicator,
          viewPager);
    }
    // If btnManage is missing, id is R.id.btnManage, ivBack and the rest are never looked up, and
    // the message names btnManage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
