/*
 * Binds a dialog layout rooted in a FrameLayout to nine child views, and exposes the root itself a
 * second time as rootFrame. inflate creates the tree, optionally adds it to a parent, and then
 * calls bind. bind checks the children in a fixed order and throws a NullPointerException naming
 * the first absent id, so a binding exists only when every field is set.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

public final class VipOrBuyDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout btnBuySingle;

  /**
   * This holds the same object as rootView, because bind assigns the cast root to both.
   */
  @NonNull
  public final FrameLayout rootFrame;

  /**
   * tLeft and tRight are typed as plain View, so callers get only View methods on them.
   */
  @NonNull
  public final View tLeft;

  @NonNull
  public final View tRight;

  @NonNull
  public final TextView tTitle;

  @NonNull
  public final TextView tvBuySingle;

  @NonNull
  public final TextView tvVideoCount;

  @NonNull
  public final TextView tvVideoUnlock;

  @NonNull
  public final LinearLayout videoUnlock;

  @NonNull
  public final FrameLayout vipContainer;

  /**
   * Private, so instances come only from bind, after all nine lookups have succeeded.
   */
  private VipOrBuyDialogBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout btnBuySingle, @NonNull FrameLayout rootFrame, @NonNull View tLeft,
      @NonNull View tRight, @NonNull TextView tTitle, @NonNull TextView tvBuySingle,
      @NonNull TextView tvVideoCount, @NonNull TextView tvVideoUnlock,
      @NonNull LinearLayout videoUnlock, @NonNull FrameLayout vipContainer) {
    this.rootView = rootView;
    this.btnBuySingle = btnBuySingle;
    this.rootFrame = rootFrame;
    this.tLeft = tLeft;
    this.tRight = tRight;
    this.tTitle = tTitle;
    this.tvBuySingle = tvBuySingle;
    this.tvVideoCount = tvVideoCount;
    this.tvVideoUnlock = tvVideoUnlock;
    this.videoUnlock = videoUnlock;
    this.vipContainer = vipContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VipOrBuyDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VipOrBuyDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the layout params fit it. With attach false, the inflater
    // returns the item root itself, which is what bind needs.
    View root = inflater.inflate(R.layout.vip_or_buy_dialog, parent, false);
    // A null parent together with attachToParent true throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VipOrBuyDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnBuySingle;
      LinearLayout btnBuySingle = ViewBindings.findChildViewById(rootView, id);
      if (btnBuySingle == null) {
        break missingId;
      }

      // The root frame needs no lookup. Because this cast comes after the btnBuySingle lookup, a
      // missing btnBuySingle is reported by id before the cast can fail with a ClassCastException.
      FrameLayout rootFrame = (FrameLayout) rootView;

      id = R.id.t_left;
      // Because the target type is View, a view of any class carrying t_left is accepted, so only
      // its absence makes this step fail.
      View tLeft = ViewBindings.findChildViewById(rootView, id);
      if (tLeft == null) {
        break missingId;
      }

      id = R.id.t_right;
      View tRight = ViewBindings.findChildViewById(rootView, id);
      if (tRight == null) {
        break missingId;
      }

      id = R.id.t_title;
      TextView tTitle = ViewBindings.findChildViewById(rootView, id);
      if (tTitle == null) {
        break missingId;
      }

      id = R.id.tvBuySingle;
      TextView tvBuySingle = ViewBindings.findChildViewById(rootView, id);
      if (tvBuySingle == null) {
        break missingId;
      }

      id = R.id.tv_video_count;
      TextView tvVideoCount = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoCount == null) {
        break missingId;
      }

      id = R.id.tv_video_unlock;
      TextView tvVideoUnlock = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoUnlock == null) {
        break missingId;
      }

      id = R.id.video_unlock;
      LinearLayout videoUnlock = ViewBindings.findChildViewById(rootView, id);
      if (videoUnlock == null) {
        break missingId;
      }

      id = R.id.vipContainer;
      // vipContainer is the last lookup, so reaching the return below means all nine children were
      // found.
      FrameLayout vipContainer = ViewBindings.findChildViewById(rootView, id);
      if (vipContainer == null) {
        break missingId;
      }

      return new VipOrBuyDialogBinding((FrameLayout) rootView, btnBuySingle, rootFrame, tLeft,
          tRight, tTitle, tvBuySingle, tvVideoCount, tvVideoUnlock, videoUnlock, vipContainer);
    }
    // Example: if everything up to tvBuySingle is found but tv_video_count is absent, id equals
    // R.id.tv_video_count. getResourceName then supplies its full package, type and entry name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
