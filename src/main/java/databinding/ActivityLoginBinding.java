/*
 * Binds the login screen's ConstraintLayout root and five children: two login TextViews, the
 * agreement check and text, and a close image. Both inflate overloads pass the inflated root to
 * bind. bind looks up the children by id in a fixed order and fails on the first absent one. The
 * private constructor runs only after every lookup has returned a view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binds the login screen: the two login buttons, the agreement check and text, and close.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Root of the tree; bind casts the given view to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnPhoneLogin;

  @NonNull
  public final TextView btnWechatLogin;

  /**
   * ImageView showing the agreement check; this binding keeps no checked state of its own.
   */
  @NonNull
  public final ImageView ivAgree;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvAgreement;

  /**
   * Only bind calls this; three TextViews and two ImageViews are passed by position, so the
   * argument order must follow the parameter order.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnPhoneLogin, @NonNull TextView btnWechatLogin, @NonNull ImageView ivAgree, @NonNull ImageView ivClose, @NonNull TextView tvAgreement) {
    this.rootView = rootView;
    this.btnPhoneLogin = btnPhoneLogin;
    this.btnWechatLogin = btnWechatLogin;
    this.ivAgree = ivAgree;
    this.ivClose = ivClose;
    this.tvAgreement = tvAgreement;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so that bind always receives the layout's root; parent, if
   * given, only supplies layout params until addView attaches it.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // With attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first absent id, or ClassCastException if rootView is
   * not a ConstraintLayout.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // A failed lookup breaks out of this block while id still holds the id it looked for.
    missingId: {
      id = R.id.btnPhoneLogin;
      TextView btnPhoneLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnPhoneLogin == null) {
        break missingId;
      }

      id = R.id.btnWechatLogin;
      TextView btnWechatLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnWechatLogin == null) {
        break missingId;
      }

      id = R.id.ivAgree;
      ImageView ivAgree = ViewBindings.findChildViewById(rootView, id);
      if (ivAgree == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tvAgreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded.
      return new ActivityLoginBinding((ConstraintLayout) rootView, btnPhoneLogin, btnWechatLogin, ivAgree, ivClose, tvAgreement);
    }
    // Example: if btnPhoneLogin is found but btnWechatLogin is not, the message names
    // btnWechatLogin, and no later id is checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
