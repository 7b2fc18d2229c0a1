/*
 * Binds calling_list_fragment's FrameLayout root and its two children. Only the three-argument
 * inflate exists, so a caller always says which parent to use. bind finds refreshLayout first,
 * then recyclerView, and throws for the first one absent.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.welsatec.push.R;

/**
 * Binds calling_list_fragment: the call-show grid under pull-to-refresh.
 */
public final class CallingListFragmentBinding implements ViewBinding {
  /**
   * Filled by casting the view passed to bind, so that view must be the layout's FrameLayout root.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private CallingListFragmentBinding(@NonNull FrameLayout rootView, @NonNull SmartRefreshLayout refreshLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallingListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Fragments should pass false. The fragment manager adds the returned view itself, and
    // attaching it here as well would leave it with a parent already, so adding it again throws
    // IllegalStateException.
    View root = inflater.inflate(R.layout.calling_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallingListFragmentBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded. A root that is not a FrameLayout throws
      // ClassCastException here.
      return new CallingListFragmentBinding((FrameLayout) rootView, refreshLayout, recyclerView);
    }
    // id holds whichever lookup failed; with both views absent it is R.id.refreshLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
