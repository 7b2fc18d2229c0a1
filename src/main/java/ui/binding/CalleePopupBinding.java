/*
 * Gives typed access to the seven child views of the callee_popup layout under a FrameLayout root.
 * inflate expands the layout and passes its root to bind. bind checks each child by id in a fixed
 * order and builds the instance only when all seven are present. The fields are final and are set
 * once by the private constructor.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.fz.widget.SlideView;
import com.welsatec.push.R;

/**
 * Binds callee_popup, the call screen of CalleePopup: background, avatar, caller name, the
 * slide track with its lock thumb, its hint and the reject button.
 */
public final class CalleePopupBinding implements ViewBinding {
  /**
   * This is the view passed to bind, cast to FrameLayout, so a root of another class makes binding
   * fail with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnReject;

  @NonNull
  public final ImageView ivAvatar;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final ImageView ivLock;

  @NonNull
  public final SlideView slideView;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvSlideHint;

  /**
   * The constructor is called only from bind, after every lookup has returned a view.
   */
  private CalleePopupBinding(@NonNull FrameLayout rootView, @NonNull TextView btnReject,
      @NonNull ImageView ivAvatar, @NonNull ImageView ivBg, @NonNull ImageView ivLock,
      @NonNull SlideView slideView, @NonNull TextView tvName, @NonNull TextView tvSlideHint) {
    this.rootView = rootView;
    this.btnReject = btnReject;
    this.ivAvatar = ivAvatar;
    this.ivBg = ivBg;
    this.ivLock = ivLock;
    this.slideView = slideView;
    this.tvName = tvName;
    this.tvSlideHint = tvSlideHint;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalleePopupBinding inflate(@NonNull LayoutInflater inflater) {
    // There is no parent, so the root element's layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalleePopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached so that the layout root is returned. The parent is
    // passed only to size its LayoutParams, and when attachToParent is true it must not be null.
    View root = inflater.inflate(R.layout.callee_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalleePopupBinding bind(@NonNull View rootView) {
    // id is overwritten before each lookup. When any lookup returns null, the break skips the rest
    // and leaves id naming that view.
    int id;
    missingId: {
      id = R.id.btnReject;
      TextView btnReject = ViewBindings.findChildViewById(rootView, id);
      if (btnReject == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.ivBg;
      ImageView ivBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.ivLock;
      ImageView ivLock = ViewBindings.findChildViewById(rootView, id);
      if (ivLock == null) {
        break missingId;
      }

      id = R.id.slideView;
      // The found view is cast to SlideView on assignment, so a view with this id of another class
      // throws ClassCastException instead of reaching the null check.
      SlideView slideView = ViewBindings.findChildViewById(rootView, id);
      if (slideView == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvSlideHint;
      TextView tvSlideHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSlideHint == null) {
        break missingId;
      }

      // The return happens only when all seven lookups succeed. Otherwise control reaches the
      // error below.
      return new CalleePopupBinding((FrameLayout) rootView, btnReject, ivAvatar, ivBg, ivLock,
          slideView, tvName, tvSlideHint);
    }
    // The message gives the full resource name, for example one ending in id/ivLock when
    // btnReject, ivAvatar and ivBg are found but ivLock is not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
