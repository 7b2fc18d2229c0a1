package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Holds the views of splash2, the splash ad dialog: the splash panel with its ad container and
 * skip label, and the two backup native ad panels. Instances come only from bind, which throws
 * rather than return a partial binding, so every field is non-null.
 */
public final class SplashBinding2 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final TextView skipView;

  @NonNull
  public final SplashNativeAdBinding vNa1;

  @NonNull
  public final SplashNativeAdBinding vNa2;

  @NonNull
  public final FrameLayout vSp;

  private SplashBinding2(@NonNull FrameLayout rootView, @NonNull FrameLayout adContainer,
      @NonNull TextView skipView, @NonNull SplashNativeAdBinding vNa1,
      @NonNull SplashNativeAdBinding vNa2, @NonNull FrameLayout vSp) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.skipView = skipView;
    this.vNa1 = vNa1;
    this.vNa2 = vNa2;
    this.vSp = vSp;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.splash2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding2 bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      // The splash panel comes first in the layout, so its skip label is the one found here.
      id = R.id.skip_view;
      TextView skipView = ViewBindings.findChildViewById(rootView, id);
      if (skipView == null) {
        break missingId;
      }

      id = R.id.v_na1;
      View vNa1 = ViewBindings.findChildViewById(rootView, id);
      if (vNa1 == null) {
        break missingId;
      }
      SplashNativeAdBinding binding_vNa1 = SplashNativeAdBinding.bind(vNa1);

      id = R.id.v_na2;
      View vNa2 = ViewBindings.findChildViewById(rootView, id);
      if (vNa2 == null) {
        break missingId;
      }
      SplashNativeAdBinding binding_vNa2 = SplashNativeAdBinding.bind(vNa2);

      id = R.id.v_sp;
      FrameLayout vSp = ViewBindings.findChildViewById(rootView, id);
      if (vSp == null) {
        break missingId;
      }

      return new SplashBinding2((FrameLayout) rootView, adContainer, skipView, binding_vNa1,
          binding_vNa2, vSp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
