/*
 * Gives typed access to the activity_puzzle_main layout, whose root FrameLayout serves as the
 * container itself. inflate creates the view and bind wraps it, with no child lookups and so no
 * missing-view error.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welsatec.push.R;

/**
 * Binds activity_puzzle_main: the container the hosted tab fragment goes into (the root itself).
 */
public final class ActivityPuzzleMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same object as rootView, exposed under its own name.
   */
  @NonNull
  public final FrameLayout container;

  private ActivityPuzzleMainBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPuzzleMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPuzzleMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; parent only provides layout params, and addView throws
    // NullPointerException when parent is null but attachToParent is true.
    View root = inflater.inflate(R.layout.activity_puzzle_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPuzzleMainBinding bind(@NonNull View rootView) {
    // The root is the container itself, so there is nothing to look up.
    FrameLayout container = (FrameLayout) rootView;
    // Both casts are of the same view; a root that is not a FrameLayout throws ClassCastException,
    // the only way bind can fail.
    return new ActivityPuzzleMainBinding((FrameLayout) rootView, container);
  }
}
