/*
 * Binds the four child views of the item_meta layout, rooted at a FrameLayout, to final fields
 * through the same inflate-then-bind path: bind finds each id below the root, stops at the first
 * missing one and throws a NullPointerException naming it, and otherwise builds the instance.
 */
package ui.binding;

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

public final class ItemMetaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView mask;

  @NonNull
  public final FrameLayout nest;

  @NonNull
  public final ImageView picFull;

  @NonNull
  public final ImageView stroke;

  private ItemMetaBinding(@NonNull FrameLayout rootView, @NonNull ImageView mask,
      @NonNull FrameLayout nest, @NonNull ImageView picFull, @NonNull ImageView stroke) {
    this.rootView = rootView;
    this.mask = mask;
    this.nest = nest;
    this.picFull = picFull;
    this.stroke = stroke;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMetaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMetaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_meta, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMetaBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.mask;
      ImageView mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.nest;
      // nest is itself a FrameLayout; the search covers the whole tree below the root, so the
      // other views are found whether they sit inside nest or beside it.
      FrameLayout nest = ViewBindings.findChildViewById(rootView, id);
      if (nest == null) {
        break missingId;
      }

      id = R.id.picFull;
      ImageView picFull = ViewBindings.findChildViewById(rootView, id);
      if (picFull == null) {
        break missingId;
      }

      id = R.id.stroke;
      ImageView stroke = ViewBindings.findChildViewById(rootView, id);
      if (stroke == null) {
        break missingId;
      }

      // With mask, nest and picFull present but stroke missing, control skips this line and the
      // message names stroke, since id was last set to R.id.stroke.
      return new ItemMetaBinding((FrameLayout) rootView, mask, nest, picFull, stroke);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
