/*
 * Wraps the root FrameLayout of splash_native_ad, either inflated here or found inside a dialog
 * layout that binds it, with no child lookups of its own.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.welsatec.push.R;

/**
 * Holds the root of splash_native_ad, the backup native ad panel of the splash dialog. Its views
 * are looked up by the dialog itself.
 */
public final class SplashNativeAdBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private SplashNativeAdBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashNativeAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashNativeAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.splash_native_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashNativeAdBinding bind(@NonNull View rootView) {
    // A cast of null to FrameLayout would succeed, so this check is what keeps a null root out of
    // the non-null field.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Any root that is not a FrameLayout, including a wrong view handed over by a containing
    // binding, fails here with a ClassCastException.
    return new SplashNativeAdBinding((FrameLayout) rootView);
  }
}
