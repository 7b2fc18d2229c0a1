/*
 * Binds gesture_image's back text, the gestureView frame and the save text to final fields under a
 * LinearLayout root. inflate builds the tree and hands it to bind, which checks btnBack,
 * gestureView and tvSave in that order. bind throws with the first absent id's name; only a
 * complete set reaches the private constructor.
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

/**
 * Binds gesture_image: the frame that holds the puzzle canvas, and the back and save buttons.
 */
public final class GestureImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBack;

  /**
   * Typed only as FrameLayout; bind checks its presence, not what it contains.
   */
  @NonNull
  public final FrameLayout gestureView;

  @NonNull
  public final TextView tvSave;

  private GestureImageBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack, @NonNull FrameLayout gestureView, @NonNull TextView tvSave) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.gestureView = gestureView;
    this.tvSave = tvSave;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GestureImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GestureImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true and parent is null, addView below throws NullPointerException.
    View root = inflater.inflate(R.layout.gesture_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so an absent view throws only once the root is already in
    // parent.
    return bind(root);
  }

  @NonNull
  public static GestureImageBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnBack;
      // findChildViewById is generic, so a btnBack view of another class fails with
      // ClassCastException on this assignment.
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.gestureView;
      FrameLayout gestureView = ViewBindings.findChildViewById(rootView, id);
      if (gestureView == null) {
        break missingId;
      }

      id = R.id.tvSave;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      // Reached only when all three lookups returned non-null views.
      return new GestureImageBinding((LinearLayout) rootView, btnBack, gestureView, tvSave);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
