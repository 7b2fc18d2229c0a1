/*
 * Inflates or wraps the source_item_ad layout and exposes its ad container, title and description
 * texts, action text, image and media view as typed fields. Both inflate overloads funnel into
 * bind, which checks six child ids in a fixed order, adContainer, btnAd, ivAdImage, mediaView,
 * tvDesc, tvTitle, and throws on the first that is absent, naming it by resource name. A binding
 * is built only once all six are found, so none of its fields is null.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binds the native ad card of the feed: texts, image or media view, and the click target.
 */
public final class SourceItemAdBinding implements ViewBinding {
  /**
   * bind casts the root view to FrameLayout; a root of another type fails there with
   * ClassCastException after all child lookups have passed.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NativeAdContainer adContainer;

  @NonNull
  public final TextView btnAd;

  @NonNull
  public final ImageView ivAdImage;

  @NonNull
  public final MediaView mediaView;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind after every required child was found.
   */
  private SourceItemAdBinding(@NonNull FrameLayout rootView, @NonNull NativeAdContainer adContainer, @NonNull TextView btnAd, @NonNull ImageView ivAdImage, @NonNull MediaView mediaView, @NonNull TextView tvDesc, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.btnAd = btnAd;
    this.ivAdImage = ivAdImage;
    this.mediaView = mediaView;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SourceItemAdBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's XML layout params are not applied; use the three-argument form
    // with a parent when those params matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SourceItemAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params that fit parent
    // without adding the view; the addView below does the attaching.
    View root = inflater.inflate(R.layout.source_item_ad, parent, false);
    // With attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SourceItemAdBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // The order of checks decides which id is reported when several are absent: with both
    // mediaView and tvTitle missing, the block breaks at mediaView and only that name appears.
    missingId: {
      id = R.id.adContainer;
      NativeAdContainer adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.btnAd;
      TextView btnAd = ViewBindings.findChildViewById(rootView, id);
      if (btnAd == null) {
        break missingId;
      }

      id = R.id.ivAdImage;
      ImageView ivAdImage = ViewBindings.findChildViewById(rootView, id);
      if (ivAdImage == null) {
        break missingId;
      }

      id = R.id.mediaView;
      MediaView mediaView = ViewBindings.findChildViewById(rootView, id);
      if (mediaView == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only after all six lookups returned non-null views.
      return new SourceItemAdBinding((FrameLayout) rootView, adContainer, btnAd, ivAdImage, mediaView, tvDesc, tvTitle);
    }
    // id still holds the value set just before the failed lookup, because each assignment precedes
    // its lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
