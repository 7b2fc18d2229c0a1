/*
 * Gives typed access to the views of the activity_search layout. inflate expands the layout and
 * passes its root to bind. bind finds five child views by id, checks that each one exists, and
 * stores them with the root in an instance whose fields never change. Callers read the public
 * fields once inflate or bind has returned.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binds the search screen: the search bar and the container its fragments go in.
 */
public final class ActivitySearchBinding implements ViewBinding {
  /**
   * This is the view given to bind, cast to LinearLayout, so a root of any other class fails with
   * ClassCastException before construction.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView searchButton;

  @NonNull
  public final EditText searchEdit;

  /**
   * The constructor is private, so bind is the only caller, and bind passes only views it has
   * already checked are not null.
   */
  private ActivitySearchBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton, @NonNull ImageView clearButton, @NonNull FrameLayout container, @NonNull TextView searchButton, @NonNull EditText searchEdit) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.clearButton = clearButton;
    this.container = container;
    this.searchButton = searchButton;
    this.searchEdit = searchEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * There is no parent here, so the inflater has nothing to build LayoutParams from, and the
   * layout_ attributes on the layout's root are not applied.
   */
  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout root instead of the parent. Passing
    // parent still gives that root LayoutParams that suit the parent.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    // With attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.clearButton;
      ImageView clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.searchButton;
      TextView searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.searchEdit;
      EditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      return new ActivitySearchBinding((LinearLayout) rootView, backButton, clearButton, container, searchButton, searchEdit);
    }
    // id still holds the failed lookup, so the message names the first missing view as
    // package:id/name, for example id/clearButton when backButton is found but clearButton is not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
