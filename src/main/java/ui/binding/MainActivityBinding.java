/*
 * Binds the activity_main layout: a RelativeLayout root with twenty-two required children. Among
 * them are five tab groups, each a LinearLayout (btnTab0–4), an ImageView (icTab0–4) and a
 * TextView (tvTab0–4). The rest are single views: btn_close, btnCupon, container, iv_pop,
 * layoutPop5, tvDiscount and tvExpireTime. inflate builds the tree and passes it to bind, which
 * fills every field in one pass or throws. All fields are final, so none can be replaced after
 * binding. The tabs are held as separate fields rather than arrays, so callers that pick a tab by
 * number must map the index to the matching suffix themselves.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

public final class MainActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ConstraintLayout btnCupon;

  /**
   * btnTab0–4, icTab0–4 and tvTab0–4 share numeric suffixes. The suffix is the only link in this
   * class between a tab's LinearLayout, ImageView and TextView.
   */
  @NonNull
  public final LinearLayout btnTab0;

  @NonNull
  public final LinearLayout btnTab1;

  @NonNull
  public final LinearLayout btnTab2;

  @NonNull
  public final LinearLayout btnTab3;

  @NonNull
  public final LinearLayout btnTab4;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView icTab0;

  @NonNull
  public final ImageView icTab1;

  @NonNull
  public final ImageView icTab2;

  @NonNull
  public final ImageView icTab3;

  @NonNull
  public final ImageView icTab4;

  @NonNull
  public final ImageView ivPop;

  @NonNull
  public final FrameLayout layoutPop5;

  @NonNull
  public final TextView tvDiscount;

  @NonNull
  public final TextView tvExpireTime;

  @NonNull
  public final TextView tvTab0;

  @NonNull
  public final TextView tvTab1;

  @NonNull
  public final TextView tvTab2;

  @NonNull
  public final TextView tvTab3;

  @NonNull
  public final TextView tvTab4;

  /**
   * Private, so instances come only from bind, which has already found every argument. The
   * parameter order matches both the field order and the lookup order in bind.
   */
  private MainActivityBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnClose,
      @NonNull ConstraintLayout btnCupon, @NonNull LinearLayout btnTab0,
      @NonNull LinearLayout btnTab1, @NonNull LinearLayout btnTab2, @NonNull LinearLayout btnTab3,
      @NonNull LinearLayout btnTab4, @NonNull FrameLayout container, @NonNull ImageView icTab0,
      @NonNull ImageView icTab1, @NonNull ImageView icTab2, @NonNull ImageView icTab3,
      @NonNull ImageView icTab4, @NonNull ImageView ivPop, @NonNull FrameLayout layoutPop5,
      @NonNull TextView tvDiscount, @NonNull TextView tvExpireTime, @NonNull TextView tvTab0,
      @NonNull TextView tvTab1, @NonNull TextView tvTab2, @NonNull TextView tvTab3,
      @NonNull TextView tvTab4) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnCupon = btnCupon;
    this.btnTab0 = btnTab0;
    this.btnTab1 = btnTab1;
    this.btnTab2 = btnTab2;
    this.btnTab3 = btnTab3;
    this.btnTab4 = btnTab4;
    this.container = container;
    this.icTab0 = icTab0;
    this.icTab1 = icTab1;
    this.icTab2 = icTab2;
    this.icTab3 = icTab3;
    this.icTab4 = icTab4;
    this.ivPop = ivPop;
    this.layoutPop5 = layoutPop5;
    this.tvDiscount = tvDiscount;
    this.tvExpireTime = tvExpireTime;
    this.tvTab0 = tvTab0;
    this.tvTab1 = tvTab1;
    this.tvTab2 = tvTab2;
    this.tvTab3 = tvTab3;
    this.tvTab4 = tvTab4;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes produce no container LayoutParams until the
    // view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only to build fitting layout params, and attaching happens below. If
    // the inflater attached the view itself, it would return the parent rather than the layout
    // root that bind expects.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      // Lookups run in field order, so when several views are absent the error reports the
      // earliest one. For example, if both btnTab2 and tvTab4 are missing, only btnTab2 is named.
      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnCupon;
      ConstraintLayout btnCupon = ViewBindings.findChildViewById(rootView, id);
      if (btnCupon == null) {
        break missingId;
      }

      id = R.id.btnTab0;
      LinearLayout btnTab0 = ViewBindings.findChildViewById(rootView, id);
      if (btnTab0 == null) {
        break missingId;
      }

      id = R.id.btnTab1;
      LinearLayout btnTab1 = ViewBindings.findChildViewById(rootView, id);
      if (btnTab1 == null) {
        break missingId;
      }

      id = R.id.btnTab2;
      LinearLayout btnTab2 = ViewBindings.findChildViewById(rootView, id);
      if (btnTab2 == null) {
        break missingId;
      }

      id = R.id.btnTab3;
      LinearLayout btnTab3 = ViewBindings.findChildViewById(rootView, id);
      if (btnTab3 == null) {
        break missingId;
      }

      id = R.id.btnTab4;
      LinearLayout btnTab4 = ViewBindings.findChildViewById(rootView, id);
      if (btnTab4 == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.icTab0;
      ImageView icTab0 = ViewBindings.findChildViewById(rootView, id);
      if (icTab0 == null) {
        break missingId;
      }

      id = R.id.icTab1;
      ImageView icTab1 = ViewBindings.findChildViewById(rootView, id);
      if (icTab1 == null) {
        break missingId;
      }

      id = R.id.icTab2;
      ImageView icTab2 = ViewBindings.findChildViewById(rootView, id);
      if (icTab2 == null) {
        break missingId;
      }

      id = R.id.icTab3;
      ImageView icTab3 = ViewBindings.findChildViewById(rootView, id);
      if (icTab3 == null) {
        break missingId;
      }

      id = R.id.icTab4;
      ImageView icTab4 = ViewBindings.findChildViewById(rootView, id);
      if (icTab4 == null) {
        break missingId;
      }

      id = R.id.iv_pop;
      ImageView ivPop = ViewBindings.findChildViewById(rootView, id);
      if (ivPop == null) {
        break missingId;
      }

      id = R.id.layoutPop5;
      FrameLayout layoutPop5 = ViewBindings.findChildViewById(rootView, id);
      if (layoutPop5 == null) {
        break missingId;
      }

      id = R.id.tvDiscount;
      TextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount == null) {
        break missingId;
      }

      id = R.id.tvExpireTime;
      TextView tvExpireTime = ViewBindings.findChildViewById(rootView, id);
      if (tvExpireTime == null) {
        break missingId;
      }

      id = R.id.tvTab0;
      TextView tvTab0 = ViewBindings.findChildViewById(rootView, id);
      if (tvTab0 == null) {
        break missingId;
      }

      id = R.id.tvTab1;
      TextView tvTab1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTab1 == null) {
        break missingId;
      }

      id = R.id.tvTab2;
      TextView tvTab2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTab2 == null) {
        break missingId;
      }

      id = R.id.tvTab3;
      TextView tvTab3 = ViewBindings.findChildViewById(rootView, id);
      if (tvTab3 == null) {
        break missingId;
      }

      id = R.id.tvTab4;
      TextView tvTab4 = ViewBindings.findChildViewById(rootView, id);
      if (tvTab4 == null) {
        break missingId;
      }

      // The cast ties bind to a RelativeLayout root. A view of any other class throws
      // ClassCastException even after all twenty-two lookups have succeeded.
      return new MainActivityBinding((RelativeLayout) rootView, btnClose, btnCupon, btnTab0, btnTab1,
          btnTab2, btnTab3, btnTab4, container, icTab0, icTab1, icTab2, icTab3, icTab4, ivPop,
          layoutPop5, tvDiscount, tvExpireTime, tvTab0, tvTab1, tvTab2, tvTab3, tvTab4);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so the message shows
    // the name as written in the layout rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
