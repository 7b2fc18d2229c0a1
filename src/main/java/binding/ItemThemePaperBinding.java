/*
 * Wraps item_theme_paper, a FrameLayout holding one ImageView. An instance comes either from
 * inflating the layout or from binding an already-inflated item view. Either way ivPaper is found
 * once and kept in the field.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * One wallpaper of the carousel, 220dp wide.
 */
public final class ItemThemePaperBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Resolved once in bind, so repeated use avoids a fresh findViewById each time.
   */
  @NonNull
  public final ImageView ivPaper;

  private ItemThemePaperBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivPaper) {
    this.rootView = rootView;
    this.ivPaper = ivPaper;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThemePaperBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_width from the XML gets no LayoutParams, so that width
    // does not apply; inside a RecyclerView use the overload taking the parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThemePaperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps RecyclerView in charge of adding the item; parent only supplies LayoutParams.
    View root = inflater.inflate(R.layout.item_theme_paper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThemePaperBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.ivPaper;
      ImageView ivPaper = ViewBindings.findChildViewById(rootView, id);
      if (ivPaper == null) {
        break missingId;
      }

      // The only lookup has succeeded; the cast throws ClassCastException if the root is not a
      // FrameLayout.
      return new ItemThemePaperBinding((FrameLayout) rootView, ivPaper);
    }
    // id is R.id.ivPaper here, since that is the only lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
