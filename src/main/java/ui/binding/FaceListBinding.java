/*
 * Binds the face_list layout: a FrameLayout root holding a SmartRefreshLayout, a RecyclerView and
 * an ImageView go-top button. inflate creates the tree and passes it to bind. bind finds
 * refreshLayout, recyclerView and btnGoTop in that order and builds the binding only when all
 * three exist. Otherwise it throws a NullPointerException naming the first missing id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welsatec.push.R;

/**
 * Binds face_list: one skin category's grid under pull-to-refresh, and the go-top button.
 */
public final class FaceListBinding implements ViewBinding {
  /**
   * Typed FrameLayout, so bind casts the supplied root to that class.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView btnGoTop;

  /**
   * Private; bind is the only caller, so all three children are present on every instance.
   */
  private FaceListBinding(@NonNull FrameLayout rootView, @NonNull SmartRefreshLayout refreshLayout, @NonNull RecyclerView recyclerView, @NonNull ImageView btnGoTop) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
    this.btnGoTop = btnGoTop;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured by hand after inflation; with it true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.face_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaceListBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      // The lookup searches each child's whole subtree, so recyclerView is found at any depth
      // below the root, including inside refreshLayout.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.btnGoTop;
      ImageView btnGoTop = ViewBindings.findChildViewById(rootView, id);
      if (btnGoTop == null) {
        break missingId;
      }

      // A root of any class other than FrameLayout throws ClassCastException here.
      return new FaceListBinding((FrameLayout) rootView, refreshLayout, recyclerView, btnGoTop);
    }
    // Converts the failing id to its resource name so the message says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
