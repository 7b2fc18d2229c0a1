/*
 * Gives typed access to the clock_style2 layout. bind looks up tvDate, tvTime and tvWeek under a
 * LinearLayout root and fails on the first one it cannot find. inflate expands the layout and
 * calls bind on the result.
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
 * In-app preview of clock style 2 (ClockWidget): time, weekday and date.
 */
public final class ClockStyle2Binding implements ViewBinding {
  /**
   * This is the view passed to bind, cast to LinearLayout, so a root of another class throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvWeek;

  private ClockStyle2Binding(@NonNull LinearLayout rootView, @NonNull TextView tvDate,
      @NonNull TextView tvTime, @NonNull TextView tvWeek) {
    this.rootView = rootView;
    this.tvDate = tvDate;
    this.tvTime = tvTime;
    this.tvWeek = tvWeek;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClockStyle2Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root element's layout_ attributes have no LayoutParams to go into and
    // are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClockStyle2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout root rather than the parent. When attachToParent is
    // true, the parent is required, because addView is called on it.
    View root = inflater.inflate(R.layout.clock_style2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClockStyle2Binding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvTime;
      // The result is cast on assignment, so a view with this id that is not a TextView throws
      // ClassCastException here.
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvWeek;
      TextView tvWeek = ViewBindings.findChildViewById(rootView, id);
      if (tvWeek == null) {
        break missingId;
      }

      // Reached only when tvDate, tvTime and tvWeek have all been found.
      return new ClockStyle2Binding((LinearLayout) rootView, tvDate, tvTime, tvWeek);
    }
    // id still holds the lookup that failed, so if tvTime is the first missing view, the message
    // ends in id/tvTime.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
