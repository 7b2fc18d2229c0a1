/*
 * Inflates or wraps tip_float and returns its OK button, description text and title text. inflate
 * builds the tree detached, attaches it only on request, and then calls bind. bind throws a
 * NullPointerException naming the first of the three ids it cannot find.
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
 * Binds tip_float: the title, the steps text and the OK button of TipFloat.
 */
public final class TipFloatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final TextView descText;

  @NonNull
  public final TextView titleText;

  private TipFloatBinding(@NonNull LinearLayout rootView, @NonNull TextView btnOk,
      @NonNull TextView descText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.descText = descText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent means no attachment and no layout parameters from a container for the root.
   */
  @NonNull
  public static TipFloatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TipFloatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tip_float, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TipFloatBinding bind(@NonNull View rootView) {
    // The lookups run btnOk, descText, titleText; when more than one is missing, only the first in
    // that order is reported.
    int id;
    missingId: {
      id = R.id.btnOk;
      TextView btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.descText;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // All three views exist here; a root other than LinearLayout still fails this cast.
      return new TipFloatBinding((LinearLayout) rootView, btnOk, descText, titleText);
    }
    // id keeps the id of the failed lookup, which getResourceName turns into its full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
