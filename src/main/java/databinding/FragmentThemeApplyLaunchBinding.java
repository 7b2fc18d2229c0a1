/*
 * Inflates or wraps fragment_theme_apply_launch and exposes its LinearLayout root, an apply
 * TextView and a RecyclerView, both required. Both inflate overloads pass the inflated root to
 * bind. bind checks btnApply and then recyclerView, and either builds the binding or throws,
 * naming the id that was not found.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * The icon page of a theme: one row per icon, and apply.
 */
public final class FragmentThemeApplyLaunchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnApply;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private; only bind creates instances, after both lookups have succeeded.
   */
  private FragmentThemeApplyLaunchBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnApply, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThemeApplyLaunchBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThemeApplyLaunchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent with attachToParent true makes addView below throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_theme_apply_launch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThemeApplyLaunchBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnApply;
      // The apply control is a TextView; a view with this id of another class throws
      // ClassCastException on assignment.
      TextView btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, or the cast throws ClassCastException.
      return new FragmentThemeApplyLaunchBinding((LinearLayout) rootView, btnApply, recyclerView);
    }
    // If btnApply was found but recyclerView was not, id is R.id.recyclerView and the message
    // names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
