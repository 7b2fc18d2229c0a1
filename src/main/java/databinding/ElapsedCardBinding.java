/*
 * Inflates or wraps elapsed_card and exposes its four text views as typed fields. inflate builds
 * the tree and hands it to bind, which resolves tvBetween, tvStartDay, tvTitle and tvUnit in
 * order. It throws, naming the first absent id, unless all are found. The structure is the same as
 * the other card bindings (CountdownCardBinding, CountdownTimeCardBinding, DateCardBinding), so a
 * change to the shared view ids must be made in each.
 */
package databinding;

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
 * In-app preview of the elapsed-days card (AnniversaryWidget style 0x101).
 */
public final class ElapsedCardBinding implements ViewBinding {
  /**
   * Root view, cast to LinearLayout in bind; a layout with another root type throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvBetween;

  @NonNull
  public final TextView tvStartDay;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUnit;

  private ElapsedCardBinding(@NonNull LinearLayout rootView, @NonNull TextView tvBetween,
      @NonNull TextView tvStartDay, @NonNull TextView tvTitle, @NonNull TextView tvUnit) {
    this.rootView = rootView;
    this.tvBetween = tvBetween;
    this.tvStartDay = tvStartDay;
    this.tvTitle = tvTitle;
    this.tvUnit = tvUnit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ElapsedCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ElapsedCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so that adding the view stays under the attachToParent flag below; parent,
    // if given, only supplies layout params.
    View root = inflater.inflate(R.layout.elapsed_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ElapsedCardBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.tvBetween;
      TextView tvBetween = ViewBindings.findChildViewById(rootView, id);
      if (tvBetween == null) {
        break missingId;
      }

      id = R.id.tvStartDay;
      TextView tvStartDay = ViewBindings.findChildViewById(rootView, id);
      if (tvStartDay == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvUnit;
      TextView tvUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvUnit == null) {
        break missingId;
      }

      // Only reached once every lookup returned a view; the root cast happens here, after them.
      return new ElapsedCardBinding((LinearLayout) rootView, tvBetween, tvStartDay, tvTitle,
          tvUnit);
    }
    // Turns the failing id into a resource name such as package:id/tvTitle for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
