/*
 * Holds the three views of fragment_theme_apply_paper under a LinearLayout root: two TextViews and
 * a RecyclerView. Either inflate creates the tree and calls bind. bind checks btnApplyWallpaper,
 * btnApplyWithPermission and recyclerView in that order and throws for the first it cannot find. A
 * successful bind leaves every field non-null.
 */
package binding;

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
 * The wallpaper page of a theme: a snapping carousel and the two apply buttons.
 */
public final class FragmentThemeApplyPaperBinding implements ViewBinding {
  /**
   * Set by a cast in bind; a root of another type throws ClassCastException there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnApplyWallpaper;

  @NonNull
  public final TextView btnApplyWithPermission;

  /**
   * calling_list_fragment uses the same id name. Lookups only search under this binding's root, so
   * the two never mix.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private FragmentThemeApplyPaperBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnApplyWallpaper, @NonNull TextView btnApplyWithPermission,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.btnApplyWallpaper = btnApplyWallpaper;
    this.btnApplyWithPermission = btnApplyWithPermission;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThemeApplyPaperBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's layout_* attributes from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThemeApplyPaperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inside a fragment, pass the container with false and leave attaching to the fragment
    // manager; parent here only provides LayoutParams.
    View root = inflater.inflate(R.layout.fragment_theme_apply_paper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThemeApplyPaperBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnApplyWallpaper;
      TextView btnApplyWallpaper = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyWallpaper == null) {
        break missingId;
      }

      id = R.id.btnApplyWithPermission;
      TextView btnApplyWithPermission = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyWithPermission == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only after all three lookups returned non-null.
      return new FragmentThemeApplyPaperBinding((LinearLayout) rootView, btnApplyWallpaper,
          btnApplyWithPermission, recyclerView);
    }
    // With both buttons present and recyclerView absent, id here is R.id.recyclerView and the
    // message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
