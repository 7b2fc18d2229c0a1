/*
 * Gives typed access to the activity_puzzle_succ layout. inflate creates the view tree and passes
 * its root to bind, which finds three required children in order and wraps them with the
 * LinearLayout root. The first missing child stops the lookups and is named in a
 * NullPointerException. Fields are final and set once by the private constructor.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binds activity_puzzle_succ: back, done and "go on" (pick more photos) buttons.
 */
public final class ActivityPuzzleSuccBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final TextView goOnBtn;

  @NonNull
  public final TextView tvGoOn;

  /**
   * Private, so every instance comes from bind with all three views present.
   */
  private ActivityPuzzleSuccBinding(@NonNull LinearLayout rootView, @NonNull ImageView backBtn, @NonNull TextView goOnBtn, @NonNull TextView tvGoOn) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.goOnBtn = goOnBtn;
    this.tvGoOn = tvGoOn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPuzzleSuccBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the view detached and its root layout params unapplied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPuzzleSuccBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true and parent is null, addView below throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_puzzle_succ, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPuzzleSuccBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.backBtn;
      // The generic lookup casts on assignment, so a view with this id that is not an ImageView
      // throws ClassCastException rather than the missing-view error.
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.goOnBtn;
      TextView goOnBtn = ViewBindings.findChildViewById(rootView, id);
      if (goOnBtn == null) {
        break missingId;
      }

      id = R.id.tvGoOn;
      TextView tvGoOn = ViewBindings.findChildViewById(rootView, id);
      if (tvGoOn == null) {
        break missingId;
      }

      // goOnBtn and tvGoOn are both TextViews, so swapping them would compile; a root that is not
      // a LinearLayout throws ClassCastException here.
      return new ActivityPuzzleSuccBinding((LinearLayout) rootView, backBtn, goOnBtn, tvGoOn);
    }
    // For example, if goOnBtn is absent, backBtn was found, tvGoOn was never looked up, and the
    // message names goOnBtn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
