/*
 * Inflates or wraps fragment_tab_main_widget and returns typed references to eight required
 * children: search, settings, two image-and-text entry pairs, a MagicIndicator and a ViewPager.
 * Both inflate overloads inflate detached and may then add the root to a parent before calling
 * bind. bind checks each id in declaration order and stops at the first missing view with a
 * NullPointerException that names it. Only a fully resolved tree yields an instance, so every
 * public field is non-null and fixed for the life of the binding.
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
import androidx.viewpager.widget.ViewPager;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.lucode.hackware.magicindicator.MagicIndicator;
import com.welsatec.push.R;

/**
 * Binds fragment_tab_main_widget: search, settings, widget manage and tutorial entries, the category
 * titles and their pager.
 */
public final class TabMainWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSearch;

  @NonNull
  public final ImageView ivSettings2;

  /**
   * btnWidgetManage and tvWidgetManage, like btnTutorial and tvTutorial, are an image and a text
   * found by separate ids; bind requires both views of each pair to exist.
   */
  @NonNull
  public final ImageView btnWidgetManage;

  @NonNull
  public final TextView tvWidgetManage;

  @NonNull
  public final ImageView btnTutorial;

  @NonNull
  public final TextView tvTutorial;

  @NonNull
  public final MagicIndicator magicIndicator;

  @NonNull
  public final ViewPager viewPager;

  private TabMainWidgetBinding(@NonNull LinearLayout rootView, @NonNull TextView tvSearch, @NonNull ImageView ivSettings2, @NonNull ImageView btnWidgetManage, @NonNull TextView tvWidgetManage, @NonNull ImageView btnTutorial, @NonNull TextView tvTutorial, @NonNull MagicIndicator magicIndicator, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.tvSearch = tvSearch;
    this.ivSettings2 = ivSettings2;
    this.btnWidgetManage = btnWidgetManage;
    this.tvWidgetManage = tvWidgetManage;
    this.btnTutorial = btnTutorial;
    this.tvTutorial = tvTutorial;
    this.magicIndicator = magicIndicator;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent means the root is left unattached and without parent-derived layout parameters,
   * so the caller must place getRoot() in a container.
   */
  @NonNull
  public static TabMainWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabMainWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the return value the new root rather than the
    // parent; addView then does the attaching when it was asked for.
    View root = inflater.inflate(R.layout.fragment_tab_main_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabMainWidgetBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below.
    int id;
    // Views are checked in the order listed, and the first null ends the search: if tvSearch is
    // found but ivSettings2 is not, the error names R.id.iv_settings2 and the six later views are
    // never looked up.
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

      id = R.id.btnWidgetManage;
      ImageView btnWidgetManage = ViewBindings.findChildViewById(rootView, id);
      if (btnWidgetManage == null) {
        break missingId;
      }

      id = R.id.tvWidgetManage;
      TextView tvWidgetManage = ViewBindings.findChildViewById(rootView, id);
      if (tvWidgetManage == null) {
        break missingId;
      }

      id = R.id.btnTutorial;
      ImageView btnTutorial = ViewBindings.findChildViewById(rootView, id);
      if (btnTutorial == null) {
        break missingId;
      }

      id = R.id.tvTutorial;
      TextView tvTutorial = ViewBindings.findChildViewById(rootView, id);
      if (tvTutorial == null) {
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

      // The root must be a LinearLayout, or this cast throws ClassCastException after all eight
      // lookups have passed.
      return new TabMainWidgetBinding((LinearLayout) rootView, tvSearch, ivSettings2, btnWidgetManage, tvWidgetManage, btnTutorial, tvTutorial, magicIndicator, viewPager);
    }
    // getResourceName turns the last tried id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
