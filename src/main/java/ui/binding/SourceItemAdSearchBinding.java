/*
 * Inflates or wraps the source_item_ad_search layout and exposes its two FrameLayout containers.
 * Both inflate overloads end in bind, which requires gdtContainer and then ttContainer and throws
 * naming the first one absent. A binding exists only when both were found.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binds the two express-ad containers of the search-result ad row.
 */
public final class SourceItemAdSearchBinding implements ViewBinding {
  /**
   * bind casts the given view to FrameLayout; another root type fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout gdtContainer;

  @NonNull
  public final FrameLayout ttContainer;

  private SourceItemAdSearchBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout gdtContainer, @NonNull FrameLayout ttContainer) {
    this.rootView = rootView;
    this.gdtContainer = gdtContainer;
    this.ttContainer = ttContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SourceItemAdSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SourceItemAdSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params; attachToRoot is false so the layout root is
    // returned and can be bound.
    View root = inflater.inflate(R.layout.source_item_ad_search, parent, false);
    // With attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SourceItemAdSearchBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // If gdtContainer is present and ttContainer is not, id is R.id.ttContainer at the break, so
    // the message names ttContainer.
    missingId: {
      id = R.id.gdtContainer;
      FrameLayout gdtContainer = ViewBindings.findChildViewById(rootView, id);
      if (gdtContainer == null) {
        break missingId;
      }

      id = R.id.ttContainer;
      FrameLayout ttContainer = ViewBindings.findChildViewById(rootView, id);
      if (ttContainer == null) {
        break missingId;
      }

      // Both containers were found to reach this point.
      return new SourceItemAdSearchBinding((FrameLayout) rootView, gdtContainer, ttContainer);
    }
    // id names whichever of the two lookups failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
