/*
 * Inflates or wraps template_pic_crop_succ and returns its three TextView buttons. inflate
 * produces a detached root, attaches it only on request, and passes it to bind. bind finds each
 * button by id and throws a NullPointerException naming the first one missing.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binds template_pic_crop_succ: back, done and "go on" (pick another photo) buttons.
 */
public final class TemplatePicCropSuccBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind supplies it by casting the inflated root to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvBack;

  @NonNull
  public final TextView tvCommit;

  @NonNull
  public final TextView tvGoOn;

  /**
   * Only bind calls this, after all three lookups succeeded, so none of the final fields can hold
   * null.
   */
  private TemplatePicCropSuccBinding(@NonNull LinearLayout rootView, @NonNull TextView tvBack, @NonNull TextView tvCommit, @NonNull TextView tvGoOn) {
    this.rootView = rootView;
    this.tvBack = tvBack;
    this.tvCommit = tvCommit;
    this.tvGoOn = tvGoOn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent the root is neither attached nor given a container's layout parameters.
   */
  @NonNull
  public static TemplatePicCropSuccBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplatePicCropSuccBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true and parent is null, addView below throws NullPointerException.
    View root = inflater.inflate(R.layout.template_pic_crop_succ, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplatePicCropSuccBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.tvBack;
      TextView tvBack = ViewBindings.findChildViewById(rootView, id);
      if (tvBack == null) {
        break missingId;
      }

      id = R.id.tvCommit;
      TextView tvCommit = ViewBindings.findChildViewById(rootView, id);
      if (tvCommit == null) {
        break missingId;
      }

      id = R.id.tvGoOn;
      TextView tvGoOn = ViewBindings.findChildViewById(rootView, id);
      if (tvGoOn == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new TemplatePicCropSuccBinding((LinearLayout) rootView, tvBack, tvCommit, tvGoOn);
    }
    // If tvBack and tvCommit are found but tvGoOn is not, id is R.id.tvGoOn here and the message
    // carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
