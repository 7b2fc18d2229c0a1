/*
 * Maps the activity_permission layout onto seventeen typed fields under a LinearLayout root.
 * inflate turns the layout into views and passes the root to bind. bind looks up each id in a
 * fixed order. It either returns a fully populated binding or throws, naming the first id it could
 * not find. Callers then read the public fields directly.
 */
package binding;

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

import com.welsatec.push.R;

/**
 * Binds the views of activity_permission that PermissionActivity uses: one status text per
 * permission item, the optional hint layouts and the buttons.
 */
public final class ActivityPermissionBinding implements ViewBinding {
  /**
   * Comes from the view handed to bind by a cast, so bind must receive the layout's LinearLayout
   * root.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView although named as a button. If the view carrying this id is of an unrelated
   * class, the assignment in bind throws ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final TextView btnPermissionGuide;

  @NonNull
  public final TextView btnPreview;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout layoutAutoStart;

  @NonNull
  public final LinearLayout layoutBattery;

  @NonNull
  public final LinearLayout layoutNewPermissionIcon;

  @NonNull
  public final LinearLayout layoutScreenFlashHint;

  @NonNull
  public final LinearLayout layoutScreenOnHint;

  @NonNull
  public final LinearLayout layoutWechatSkinHint;

  @NonNull
  public final TextView tvIgnoreBattery;

  @NonNull
  public final TextView tvKeepAlive;

  @NonNull
  public final TextView tvOpenAccessibility;

  @NonNull
  public final TextView tvOpenBackground;

  @NonNull
  public final TextView tvOpenFloating;

  @NonNull
  public final TextView tvOpenLockScreen;

  @NonNull
  public final TextView tvTitle;

  /**
   * Many parameters share the type TextView or LinearLayout, so the compiler would not catch two
   * of them swapped here or in the call from bind; the order must match the fields.
   */
  private ActivityPermissionBinding(@NonNull LinearLayout rootView, @NonNull TextView btnConfirm,
      @NonNull TextView btnPermissionGuide, @NonNull TextView btnPreview, @NonNull ImageView ivBack,
      @NonNull LinearLayout layoutAutoStart, @NonNull LinearLayout layoutBattery,
      @NonNull LinearLayout layoutNewPermissionIcon, @NonNull LinearLayout layoutScreenFlashHint,
      @NonNull LinearLayout layoutScreenOnHint, @NonNull LinearLayout layoutWechatSkinHint,
      @NonNull TextView tvIgnoreBattery, @NonNull TextView tvKeepAlive,
      @NonNull TextView tvOpenAccessibility, @NonNull TextView tvOpenBackground,
      @NonNull TextView tvOpenFloating, @NonNull TextView tvOpenLockScreen,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnPermissionGuide = btnPermissionGuide;
    this.btnPreview = btnPreview;
    this.ivBack = ivBack;
    this.layoutAutoStart = layoutAutoStart;
    this.layoutBattery = layoutBattery;
    this.layoutNewPermissionIcon = layoutNewPermissionIcon;
    this.layoutScreenFlashHint = layoutScreenFlashHint;
    this.layoutScreenOnHint = layoutScreenOnHint;
    this.layoutWechatSkinHint = layoutWechatSkinHint;
    this.tvIgnoreBattery = tvIgnoreBattery;
    this.tvKeepAlive = tvKeepAlive;
    this.tvOpenAccessibility = tvOpenAccessibility;
    this.tvOpenBackground = tvOpenBackground;
    this.tvOpenFloating = tvOpenFloating;
    this.tvOpenLockScreen = tvOpenLockScreen;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns LinearLayout rather than View, a covariant override of ViewBinding.getRoot, so callers
   * need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching, so the root's layout_* attributes from the XML get no
   * LayoutParams.
   */
  @NonNull
  public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false even when attaching lets parent supply LayoutParams without adding the
    // view yet; the explicit addView below does that.
    View root = inflater.inflate(R.layout.activity_permission, parent, false);
    // addView is called on parent directly, so this branch throws NullPointerException when parent
    // is null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already-inflated tree whose root is this layout's LinearLayout.
   * ViewBindings.findChildViewById searches below rootView and skips rootView itself.
   */
  @NonNull
  public static ActivityPermissionBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the code after it can still read the id whose lookup
    // failed.
    int id;
    // break missingId skips the return and lands on the throw at the first null; ids after it are
    // not checked.
    missingId: {
      // Lookups run in field order. When several views are absent, the first in this order is
      // named; with ivBack and tvTitle both missing, ivBack is reported.
      id = R.id.btnConfirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnPermissionGuide;
      TextView btnPermissionGuide = ViewBindings.findChildViewById(rootView, id);
      if (btnPermissionGuide == null) {
        break missingId;
      }

      id = R.id.btnPreview;
      TextView btnPreview = ViewBindings.findChildViewById(rootView, id);
      if (btnPreview == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.layoutAutoStart;
      LinearLayout layoutAutoStart = ViewBindings.findChildViewById(rootView, id);
      if (layoutAutoStart == null) {
        break missingId;
      }

      id = R.id.layoutBattery;
      LinearLayout layoutBattery = ViewBindings.findChildViewById(rootView, id);
      if (layoutBattery == null) {
        break missingId;
      }

      id = R.id.layoutNewPermissionIcon;
      LinearLayout layoutNewPermissionIcon = ViewBindings.findChildViewById(rootView, id);
      if (layoutNewPermissionIcon == null) {
        break missingId;
      }

      id = R.id.layoutScreenFlashHint;
      LinearLayout layoutScreenFlashHint = ViewBindings.findChildViewById(rootView, id);
      if (layoutScreenFlashHint == null) {
        break missingId;
      }

      id = R.id.layoutScreenOnHint;
      LinearLayout layoutScreenOnHint = ViewBindings.findChildViewById(rootView, id);
      if (layoutScreenOnHint == null) {
        break missingId;
      }

      id = R.id.layoutWechatSkinHint;
      LinearLayout layoutWechatSkinHint = ViewBindings.findChildViewById(rootView, id);
      if (layoutWechatSkinHint == null) {
        break missingId;
      }

      id = R.id.tvIgnoreBattery;
      TextView tvIgnoreBattery = ViewBindings.findChildViewById(rootView, id);
      if (tvIgnoreBattery == null) {
        break missingId;
      }

      id = R.id.tvKeepAlive;
      TextView tvKeepAlive = ViewBindings.findChildViewById(rootView, id);
      if (tvKeepAlive == null) {
        break missingId;
      }

      id = R.id.tvOpenAccessibility;
      TextView tvOpenAccessibility = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenAccessibility == null) {
        break missingId;
      }

      id = R.id.tvOpenBackground;
      TextView tvOpenBackground = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenBackground == null) {
        break missingId;
      }

      id = R.id.tvOpenFloating;
      TextView tvOpenFloating = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenFloating == null) {
        break missingId;
      }

      id = R.id.tvOpenLockScreen;
      TextView tvOpenLockScreen = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenLockScreen == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned non-null.
      return new ActivityPermissionBinding((LinearLayout) rootView, btnConfirm, btnPermissionGuide,
          btnPreview, ivBack, layoutAutoStart, layoutBattery, layoutNewPermissionIcon,
          layoutScreenFlashHint, layoutScreenOnHint, layoutWechatSkinHint, tvIgnoreBattery,
          tvKeepAlive, tvOpenAccessibility, tvOpenBackground, tvOpenFloating, tvOpenLockScreen,
          tvTitle);
    }
    // getResourceName turns the int id back into its resource name, so the message shows a
    // readable name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
