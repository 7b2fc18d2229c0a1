/*
 * Binds the dialog_tip_accessibility layout, whose ConstraintLayout root contains eight required
 * views. These are tvTitle, the TextView btnOk, and two numbered sets, each with a LinearLayout
 * (layoutSec), a TextView (tvSecTitle) and an ImageView (ivFinger). The sets are paired only by
 * the suffixes 1 and 2; nothing in the class links a section layout to its title or image. inflate
 * builds the tree and calls bind, which can also be used on a root created elsewhere.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

public final class TipAccessibilityDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final ImageView ivFinger1;

  @NonNull
  public final ImageView ivFinger2;

  @NonNull
  public final LinearLayout layoutSec1;

  @NonNull
  public final LinearLayout layoutSec2;

  @NonNull
  public final TextView tvSecTitle1;

  @NonNull
  public final TextView tvSecTitle2;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only stores references. All checking happens in bind before this is called.
   */
  private TipAccessibilityDialogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnOk,
      @NonNull ImageView ivFinger1, @NonNull ImageView ivFinger2,
      @NonNull LinearLayout layoutSec1, @NonNull LinearLayout layoutSec2,
      @NonNull TextView tvSecTitle1, @NonNull TextView tvSecTitle2, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.ivFinger1 = ivFinger1;
    this.ivFinger2 = ivFinger2;
    this.layoutSec1 = layoutSec1;
    this.layoutSec2 = layoutSec2;
    this.tvSecTitle1 = tvSecTitle1;
    this.tvSecTitle2 = tvSecTitle2;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TipAccessibilityDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent leaves the root without container layout params until it is added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TipAccessibilityDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params can be built for it. Attaching is done below, so
    // the inflater returns the layout root rather than the parent.
    View root = inflater.inflate(R.layout.dialog_tip_accessibility, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TipAccessibilityDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      // The order here decides the error. With both ivFinger2 and tvTitle missing, id is
      // R.id.ivFinger2 at the break, and the message names that one.
      id = R.id.btnOk;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.ivFinger1;
      ImageView ivFinger1 = ViewBindings.findChildViewById(rootView, id);
      if (ivFinger1 == null) {
        break missingId;
      }

      id = R.id.ivFinger2;
      ImageView ivFinger2 = ViewBindings.findChildViewById(rootView, id);
      if (ivFinger2 == null) {
        break missingId;
      }

      id = R.id.layoutSec1;
      LinearLayout layoutSec1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutSec1 == null) {
        break missingId;
      }

      id = R.id.layoutSec2;
      LinearLayout layoutSec2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutSec2 == null) {
        break missingId;
      }

      id = R.id.tvSecTitle1;
      TextView tvSecTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (tvSecTitle1 == null) {
        break missingId;
      }

      id = R.id.tvSecTitle2;
      TextView tvSecTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (tvSecTitle2 == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the bound root to be a ConstraintLayout. Any other class throws
      // ClassCastException after all eight lookups have succeeded.
      return new TipAccessibilityDialogBinding((ConstraintLayout) rootView, btnOk, ivFinger1,
          ivFinger2, layoutSec1, layoutSec2, tvSecTitle1, tvSecTitle2, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
