/*
 * Binds the settings screen's LinearLayout root and its twenty-one child views: the back button,
 * five link TextViews, a copy-id button, two images, eight android.widget.Switch toggles and four
 * text rows. Both inflate overloads hand the inflated root to bind. bind checks each id in a fixed
 * order and stops with an exception at the first absent view. The private constructor is called
 * only after all twenty-one lookups succeed, so every public field of a built instance refers to a
 * view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binds the settings screen: account info, feature switches and the links at the bottom.
 */
public final class ActivitySettingBinding implements ViewBinding {
  /**
   * Root of the tree; bind casts the given view to LinearLayout, and getRoot returns it with that
   * type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnCollectInfo;

  @NonNull
  public final TextView btnCopyId;

  @NonNull
  public final TextView btnFeedback;

  @NonNull
  public final TextView btnPrivacy;

  @NonNull
  public final TextView btnProtocol;

  @NonNull
  public final TextView btnThirdSdk;

  /**
   * ImageView, not a Switch, unlike the eight switch fields below it; any on or off look must come
   * from the image set on it.
   */
  @NonNull
  public final ImageView ivArSwitch;

  @NonNull
  public final ImageView ivAvatar;

  /**
   * The eight Switch fields share one class, so a wrong pairing of view and field would not fail
   * at compile time; each is bound only by its own id.
   */
  @NonNull
  public final Switch switchAutoWp;

  @NonNull
  public final Switch switchChargeAnim;

  @NonNull
  public final Switch switchGlobalFace;

  @NonNull
  public final Switch switchQqCalling;

  @NonNull
  public final Switch switchRecommend;

  @NonNull
  public final Switch switchWechatCalling;

  @NonNull
  public final Switch switchWeface;

  @NonNull
  public final Switch switchWefaceQq;

  @NonNull
  public final TextView tvAppVersion;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvUserId;

  @NonNull
  public final TextView tvVipExpire;

  /**
   * Only bind calls this, passing twenty-two arguments by position; with runs of same-typed
   * TextViews and Switches, swapping two neighbours would compile and bind the wrong views.
   */
  private ActivitySettingBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack, @NonNull TextView btnCollectInfo, @NonNull TextView btnCopyId, @NonNull TextView btnFeedback, @NonNull TextView btnPrivacy, @NonNull TextView btnProtocol, @NonNull TextView btnThirdSdk, @NonNull ImageView ivArSwitch, @NonNull ImageView ivAvatar, @NonNull Switch switchAutoWp, @NonNull Switch switchChargeAnim, @NonNull Switch switchGlobalFace, @NonNull Switch switchQqCalling, @NonNull Switch switchRecommend, @NonNull Switch switchWechatCalling, @NonNull Switch switchWeface, @NonNull Switch switchWefaceQq, @NonNull TextView tvAppVersion, @NonNull TextView tvLogout, @NonNull TextView tvUserId, @NonNull TextView tvVipExpire) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCollectInfo = btnCollectInfo;
    this.btnCopyId = btnCopyId;
    this.btnFeedback = btnFeedback;
    this.btnPrivacy = btnPrivacy;
    this.btnProtocol = btnProtocol;
    this.btnThirdSdk = btnThirdSdk;
    this.ivArSwitch = ivArSwitch;
    this.ivAvatar = ivAvatar;
    this.switchAutoWp = switchAutoWp;
    this.switchChargeAnim = switchChargeAnim;
    this.switchGlobalFace = switchGlobalFace;
    this.switchQqCalling = switchQqCalling;
    this.switchRecommend = switchRecommend;
    this.switchWechatCalling = switchWechatCalling;
    this.switchWeface = switchWeface;
    this.switchWefaceQq = switchWefaceQq;
    this.tvAppVersion = tvAppVersion;
    this.tvLogout = tvLogout;
    this.tvUserId = tvUserId;
    this.tvVipExpire = tvVipExpire;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so that root is the layout's own top view; a non-null parent
   * only lends layout params until addView attaches it.
   */
  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    // With attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException for the first absent id, or ClassCastException if rootView is not
   * a LinearLayout or a child is not of its field's class.
   */
  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // id is reassigned before each lookup so that, when a lookup breaks out, it still names the
    // view that was missing.
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCollectInfo;
      TextView btnCollectInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnCollectInfo == null) {
        break missingId;
      }

      id = R.id.btnCopyId;
      TextView btnCopyId = ViewBindings.findChildViewById(rootView, id);
      if (btnCopyId == null) {
        break missingId;
      }

      id = R.id.btnFeedback;
      TextView btnFeedback = ViewBindings.findChildViewById(rootView, id);
      if (btnFeedback == null) {
        break missingId;
      }

      id = R.id.btnPrivacy;
      TextView btnPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacy == null) {
        break missingId;
      }

      id = R.id.btnProtocol;
      TextView btnProtocol = ViewBindings.findChildViewById(rootView, id);
      if (btnProtocol == null) {
        break missingId;
      }

      id = R.id.btnThirdSdk;
      TextView btnThirdSdk = ViewBindings.findChildViewById(rootView, id);
      if (btnThirdSdk == null) {
        break missingId;
      }

      id = R.id.ivArSwitch;
      ImageView ivArSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivArSwitch == null) {
        break missingId;
      }

      id = R.id.ivAvatar;
      ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      // Each Switch lookup also casts: a view found under the id but not a Switch throws
      // ClassCastException rather than breaking out.
      id = R.id.switchAutoWp;
      Switch switchAutoWp = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoWp == null) {
        break missingId;
      }

      id = R.id.switchChargeAnim;
      Switch switchChargeAnim = ViewBindings.findChildViewById(rootView, id);
      if (switchChargeAnim == null) {
        break missingId;
      }

      id = R.id.switchGlobalFace;
      Switch switchGlobalFace = ViewBindings.findChildViewById(rootView, id);
      if (switchGlobalFace == null) {
        break missingId;
      }

      id = R.id.switchQqCalling;
      Switch switchQqCalling = ViewBindings.findChildViewById(rootView, id);
      if (switchQqCalling == null) {
        break missingId;
      }

      id = R.id.switchRecommend;
      Switch switchRecommend = ViewBindings.findChildViewById(rootView, id);
      if (switchRecommend == null) {
        break missingId;
      }

      id = R.id.switchWechatCalling;
      Switch switchWechatCalling = ViewBindings.findChildViewById(rootView, id);
      if (switchWechatCalling == null) {
        break missingId;
      }

      id = R.id.switchWeface;
      Switch switchWeface = ViewBindings.findChildViewById(rootView, id);
      if (switchWeface == null) {
        break missingId;
      }

      id = R.id.switchWefaceQq;
      Switch switchWefaceQq = ViewBindings.findChildViewById(rootView, id);
      if (switchWefaceQq == null) {
        break missingId;
      }

      id = R.id.tvAppVersion;
      TextView tvAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      id = R.id.tvLogout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tvUserId;
      TextView tvUserId = ViewBindings.findChildViewById(rootView, id);
      if (tvUserId == null) {
        break missingId;
      }

      // Last of twenty-one lookups; example: if the first twenty succeed and this one fails, id is
      // R.id.tvVipExpire and the message names it.
      id = R.id.tvVipExpire;
      TextView tvVipExpire = ViewBindings.findChildViewById(rootView, id);
      if (tvVipExpire == null) {
        break missingId;
      }

      // Reached only when every lookup found its view; the argument order here must match the
      // constructor's parameter order.
      return new ActivitySettingBinding((LinearLayout) rootView, btnBack, btnCollectInfo, btnCopyId, btnFeedback, btnPrivacy, btnProtocol, btnThirdSdk, ivArSwitch, ivAvatar, switchAutoWp, switchChargeAnim, switchGlobalFace, switchQqCalling, switchRecommend, switchWechatCalling, switchWeface, switchWefaceQq, tvAppVersion, tvLogout, tvUserId, tvVipExpire);
    }
    // getResourceName gives the id's full package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
