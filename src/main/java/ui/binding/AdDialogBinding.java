package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Holds the views of ad_dialog, the interaction ad dialog: the panel behind the full-screen video
 * ads and the two backup native ad panels (ad_dialog_native, bound by their root like the splash
 * dialog's panels).
 */
public final class AdDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SplashNativeAdBinding vNa1;

  @NonNull
  public final SplashNativeAdBinding vNa2;

  @NonNull
  public final FrameLayout vSp;

  private AdDialogBinding(@NonNull FrameLayout rootView, @NonNull SplashNativeAdBinding vNa1,
      @NonNull SplashNativeAdBinding vNa2, @NonNull FrameLayout vSp) {
    this.rootView = rootView;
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
  public static AdDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ad_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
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

      return new AdDialogBinding((FrameLayout) rootView, binding_vNa1, binding_vNa2, vSp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
