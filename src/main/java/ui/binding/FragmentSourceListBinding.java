/*
 * Gives typed access to the fragment_source_list views: the refresh container, its list and the
 * fEmpty frame. inflate builds the tree and calls bind, which checks the three required children
 * in a fixed order. bind builds the binding only when all are present; otherwise it throws naming
 * the first absent id. Fields are final and set once in the private constructor.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Holds the views of fragment_source_list: the paged list in its refresh layout, and fEmpty, where the empty-list placeholder goes.
 */
public final class FragmentSourceListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Required like the others, so bind fails if the layout lacks f_empty even when the list itself
   * is present.
   */
  @NonNull
  public final FrameLayout fEmpty;

  private FragmentSourceListBinding(@NonNull FrameLayout rootView, @NonNull SmartRefreshLayout refreshLayout, @NonNull RecyclerView recyclerView, @NonNull FrameLayout fEmpty) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
    this.fEmpty = fEmpty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSourceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSourceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_source_list, parent, false);
    // Requires a non-null parent when true. Adding the root here keeps the inflated root, not
    // parent, as the view passed to bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSourceListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.refresh_layout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Checked last: a missing f_empty is only reported once refresh_layout and recycler_view
      // have both been found.
      id = R.id.f_empty;
      FrameLayout fEmpty = ViewBindings.findChildViewById(rootView, id);
      if (fEmpty == null) {
        break missingId;
      }

      // Casting to FrameLayout requires the layout's root to be a FrameLayout.
      return new FragmentSourceListBinding((FrameLayout) rootView, refreshLayout, recyclerView, fEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
