/*
 * Inflates or wraps the source_item_banner layout and exposes its single Banner child. Both
 * inflate overloads end in bind, which throws a NullPointerException naming the banner id if that
 * view is absent, so a returned binding always holds a non-null banner.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.youth.banner.Banner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binds the banner row of the feed.
 */
public final class SourceItemBannerBinding implements ViewBinding {
  /**
   * bind casts the given view to FrameLayout; another root type fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Banner banner;

  private SourceItemBannerBinding(@NonNull FrameLayout rootView, @NonNull Banner banner) {
    this.rootView = rootView;
    this.banner = banner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SourceItemBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root's XML layout params are not applied here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SourceItemBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params; the addView below does any attaching.
    View root = inflater.inflate(R.layout.source_item_banner, parent, false);
    // With attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SourceItemBannerBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // Only one id is checked, so whenever the block breaks, id is R.id.banner.
    missingId: {
      id = R.id.banner;
      Banner banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      // Reached only when the banner was found.
      return new SourceItemBannerBinding((FrameLayout) rootView, banner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
