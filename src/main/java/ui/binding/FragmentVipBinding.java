/*
 * Binds the 41 child views of the fragment_vip layout, rooted at a FrameLayout, to public final
 * fields typed as FrameLayout, LinearLayout, ConstraintLayout, ImageView, TextView,
 * NestedScrollView or RecyclerView. inflate wraps LayoutInflater and hands the inflated root to
 * bind; bind searches the tree for each id in a fixed order, breaks out of a labeled block at the
 * first id it cannot find, and turns that id into a resource name for the NullPointerException it
 * throws. Only when all 41 are found does it call the private constructor, so every field of a
 * returned instance refers to a view in that tree.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Holding an instance keeps a reference to every bound view and to the root for as long as the
 * instance itself is reachable.
 */
public final class FragmentVipBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it as a FrameLayout rather than a
   * plain View.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each field's declared type must match the class of the view the layout puts under that id:
   * bind assigns the lookup result to a local of this type, and a mismatch fails there with
   * ClassCastException instead of being reported as a missing view.
   */
  @NonNull
  public final FrameLayout btnAliPay;

  @NonNull
  public final TextView btnBuy;

  @NonNull
  public final TextView btnMemberUrl;

  @NonNull
  public final FrameLayout btnWxPay;

  /**
   * R.id.card is the same constant that another layout uses for a CardView; here the view under it
   * is bound as an ImageView, because the class is decided per layout, not per id.
   */
  @NonNull
  public final ImageView card;

  /**
   * forDialog, forPage1 and forPage2 must all exist in the same tree for bind to succeed,
   * whichever of them a caller goes on to use.
   */
  @NonNull
  public final ConstraintLayout forDialog;

  @NonNull
  public final LinearLayout forPage1;

  @NonNull
  public final ConstraintLayout forPage2;

  @NonNull
  public final ImageView icAliPay;

  @NonNull
  public final ImageView icWxPay;

  @NonNull
  public final ImageView ivLeft;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final ImageView ivVipFlag;

  @NonNull
  public final LinearLayout layoutNotVip;

  @NonNull
  public final LinearLayout layoutPayMethod;

  @NonNull
  public final ConstraintLayout layoutVip;

  @NonNull
  public final LinearLayout llOpenVipSucc;

  @NonNull
  public final NestedScrollView nestedScrollView;

  /**
   * Bound as found; the binding sets no adapter or layout manager on this RecyclerView.
   */
  @NonNull
  public final RecyclerView rvProducts;

  @NonNull
  public final TextView tvAvatar;

  /**
   * Each field ending in D is bound from an id ending in _d, such as tvAvatarD from tv_avatar_d,
   * and is a separate view from its unsuffixed partner.
   */
  @NonNull
  public final TextView tvAvatarD;

  @NonNull
  public final TextView tvChargeAnim;

  @NonNull
  public final TextView tvChargeAnimD;

  @NonNull
  public final TextView tvDueDate;

  @NonNull
  public final TextView tvDynamicWp;

  @NonNull
  public final TextView tvDynamicWpD;

  /**
   * Its id is spelled tvExpireAt, unlike the snake_case tv_due_date, so both spellings appear in
   * failure messages.
   */
  @NonNull
  public final TextView tvExpireAt;

  @NonNull
  public final TextView tvNewWp;

  @NonNull
  public final TextView tvNewWpD;

  @NonNull
  public final TextView tvNoAd;

  @NonNull
  public final TextView tvNoAdD;

  @NonNull
  public final TextView tvQqSkin;

  @NonNull
  public final TextView tvQqSkinD;

  @NonNull
  public final TextView tvStaticWp;

  @NonNull
  public final TextView tvStaticWpD;

  @NonNull
  public final TextView tvSuperVipTitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVipName;

  @NonNull
  public final TextView tvVipTip;

  @NonNull
  public final TextView tvWechatSkin;

  @NonNull
  public final TextView tvWechatSkinD;

  /**
   * Private and without null checks, since only bind calls it after finding every argument
   * non-null. Arguments are positional and many share a type, so swapping two TextViews in this
   * list or in bind's call would still compile but bind each field to the other's view.
   */
  private FragmentVipBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout btnAliPay,
      @NonNull TextView btnBuy, @NonNull TextView btnMemberUrl, @NonNull FrameLayout btnWxPay,
      @NonNull ImageView card, @NonNull ConstraintLayout forDialog,
      @NonNull LinearLayout forPage1, @NonNull ConstraintLayout forPage2,
      @NonNull ImageView icAliPay, @NonNull ImageView icWxPay, @NonNull ImageView ivLeft,
      @NonNull ImageView ivRight, @NonNull ImageView ivVipFlag,
      @NonNull LinearLayout layoutNotVip, @NonNull LinearLayout layoutPayMethod,
      @NonNull ConstraintLayout layoutVip, @NonNull LinearLayout llOpenVipSucc,
      @NonNull NestedScrollView nestedScrollView, @NonNull RecyclerView rvProducts,
      @NonNull TextView tvAvatar, @NonNull TextView tvAvatarD, @NonNull TextView tvChargeAnim,
      @NonNull TextView tvChargeAnimD, @NonNull TextView tvDueDate,
      @NonNull TextView tvDynamicWp, @NonNull TextView tvDynamicWpD,
      @NonNull TextView tvExpireAt, @NonNull TextView tvNewWp, @NonNull TextView tvNewWpD,
      @NonNull TextView tvNoAd, @NonNull TextView tvNoAdD, @NonNull TextView tvQqSkin,
      @NonNull TextView tvQqSkinD, @NonNull TextView tvStaticWp, @NonNull TextView tvStaticWpD,
      @NonNull TextView tvSuperVipTitle, @NonNull TextView tvTitle, @NonNull TextView tvVipName,
      @NonNull TextView tvVipTip, @NonNull TextView tvWechatSkin,
      @NonNull TextView tvWechatSkinD) {
    this.rootView = rootView;
    this.btnAliPay = btnAliPay;
    this.btnBuy = btnBuy;
    this.btnMemberUrl = btnMemberUrl;
    this.btnWxPay = btnWxPay;
    this.card = card;
    this.forDialog = forDialog;
    this.forPage1 = forPage1;
    this.forPage2 = forPage2;
    this.icAliPay = icAliPay;
    this.icWxPay = icWxPay;
    this.ivLeft = ivLeft;
    this.ivRight = ivRight;
    this.ivVipFlag = ivVipFlag;
    this.layoutNotVip = layoutNotVip;
    this.layoutPayMethod = layoutPayMethod;
    this.layoutVip = layoutVip;
    this.llOpenVipSucc = llOpenVipSucc;
    this.nestedScrollView = nestedScrollView;
    this.rvProducts = rvProducts;
    this.tvAvatar = tvAvatar;
    this.tvAvatarD = tvAvatarD;
    this.tvChargeAnim = tvChargeAnim;
    this.tvChargeAnimD = tvChargeAnimD;
    this.tvDueDate = tvDueDate;
    this.tvDynamicWp = tvDynamicWp;
    this.tvDynamicWpD = tvDynamicWpD;
    this.tvExpireAt = tvExpireAt;
    this.tvNewWp = tvNewWp;
    this.tvNewWpD = tvNewWpD;
    this.tvNoAd = tvNoAd;
    this.tvNoAdD = tvNoAdD;
    this.tvQqSkin = tvQqSkin;
    this.tvQqSkinD = tvQqSkinD;
    this.tvStaticWp = tvStaticWp;
    this.tvStaticWpD = tvStaticWpD;
    this.tvSuperVipTitle = tvSuperVipTitle;
    this.tvTitle = tvTitle;
    this.tvVipName = tvVipName;
    this.tvVipTip = tvVipTip;
    this.tvWechatSkin = tvWechatSkin;
    this.tvWechatSkinD = tvWechatSkinD;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower FrameLayout return type, so callers can use
   * the root as a ViewGroup without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVipBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach: the root gets no LayoutParams from a parent, and the caller must
    // add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always false here: with true the inflater would return parent instead of the new root, and
    // bind would search parent. A non-null parent is still used to build the root's LayoutParams.
    View root = inflater.inflate(R.layout.fragment_vip, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null whenever attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can also bind a tree inflated elsewhere, as long as its root is a FrameLayout holding every id
   * below; it does no inflating and keeps no state between calls.
   */
  @NonNull
  public static FragmentVipBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of the labeled block skips the constructor call and falls through to the throw,
    // with id still holding the lookup that failed; if several views are missing, only the first
    // in this order is reported.
    missingId: {
      // findChildViewById searches only below rootView, so the root's own id is never matched;
      // with a duplicate id under the root, the first view found is the one bound.
      id = R.id.btnAliPay;
      FrameLayout btnAliPay = ViewBindings.findChildViewById(rootView, id);
      if (btnAliPay == null) {
        break missingId;
      }

      id = R.id.btnBuy;
      TextView btnBuy = ViewBindings.findChildViewById(rootView, id);
      if (btnBuy == null) {
        break missingId;
      }

      id = R.id.btnMemberUrl;
      TextView btnMemberUrl = ViewBindings.findChildViewById(rootView, id);
      if (btnMemberUrl == null) {
        break missingId;
      }

      id = R.id.btnWxPay;
      FrameLayout btnWxPay = ViewBindings.findChildViewById(rootView, id);
      if (btnWxPay == null) {
        break missingId;
      }

      id = R.id.card;
      ImageView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.forDialog;
      ConstraintLayout forDialog = ViewBindings.findChildViewById(rootView, id);
      if (forDialog == null) {
        break missingId;
      }

      id = R.id.forPage1;
      LinearLayout forPage1 = ViewBindings.findChildViewById(rootView, id);
      if (forPage1 == null) {
        break missingId;
      }

      id = R.id.forPage2;
      ConstraintLayout forPage2 = ViewBindings.findChildViewById(rootView, id);
      if (forPage2 == null) {
        break missingId;
      }

      id = R.id.icAliPay;
      ImageView icAliPay = ViewBindings.findChildViewById(rootView, id);
      if (icAliPay == null) {
        break missingId;
      }

      id = R.id.icWxPay;
      ImageView icWxPay = ViewBindings.findChildViewById(rootView, id);
      if (icWxPay == null) {
        break missingId;
      }

      id = R.id.iv_left;
      ImageView ivLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivLeft == null) {
        break missingId;
      }

      id = R.id.iv_right;
      ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.iv_vip_flag;
      ImageView ivVipFlag = ViewBindings.findChildViewById(rootView, id);
      if (ivVipFlag == null) {
        break missingId;
      }

      id = R.id.layoutNotVip;
      LinearLayout layoutNotVip = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotVip == null) {
        break missingId;
      }

      id = R.id.layoutPayMethod;
      LinearLayout layoutPayMethod = ViewBindings.findChildViewById(rootView, id);
      if (layoutPayMethod == null) {
        break missingId;
      }

      id = R.id.layoutVip;
      ConstraintLayout layoutVip = ViewBindings.findChildViewById(rootView, id);
      if (layoutVip == null) {
        break missingId;
      }

      // If ll_open_vip_succ is missing after the 16 lookups before it succeed, the message ends in
      // id/ll_open_vip_succ, not in the field name llOpenVipSucc.
      id = R.id.ll_open_vip_succ;
      LinearLayout llOpenVipSucc = ViewBindings.findChildViewById(rootView, id);
      if (llOpenVipSucc == null) {
        break missingId;
      }

      // Views inside this scroll view are found too, since the search covers the whole subtree
      // below the root, not just its direct children.
      id = R.id.nested_scroll_view;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.rvProducts;
      RecyclerView rvProducts = ViewBindings.findChildViewById(rootView, id);
      if (rvProducts == null) {
        break missingId;
      }

      id = R.id.tv_avatar;
      TextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) {
        break missingId;
      }

      id = R.id.tv_avatar_d;
      TextView tvAvatarD = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatarD == null) {
        break missingId;
      }

      id = R.id.tv_charge_anim;
      TextView tvChargeAnim = ViewBindings.findChildViewById(rootView, id);
      if (tvChargeAnim == null) {
        break missingId;
      }

      id = R.id.tv_charge_anim_d;
      TextView tvChargeAnimD = ViewBindings.findChildViewById(rootView, id);
      if (tvChargeAnimD == null) {
        break missingId;
      }

      id = R.id.tv_due_date;
      TextView tvDueDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDueDate == null) {
        break missingId;
      }

      id = R.id.tv_dynamic_wp;
      TextView tvDynamicWp = ViewBindings.findChildViewById(rootView, id);
      if (tvDynamicWp == null) {
        break missingId;
      }

      id = R.id.tv_dynamic_wp_d;
      TextView tvDynamicWpD = ViewBindings.findChildViewById(rootView, id);
      if (tvDynamicWpD == null) {
        break missingId;
      }

      id = R.id.tvExpireAt;
      TextView tvExpireAt = ViewBindings.findChildViewById(rootView, id);
      if (tvExpireAt == null) {
        break missingId;
      }

      id = R.id.tv_new_wp;
      TextView tvNewWp = ViewBindings.findChildViewById(rootView, id);
      if (tvNewWp == null) {
        break missingId;
      }

      id = R.id.tv_new_wp_d;
      TextView tvNewWpD = ViewBindings.findChildViewById(rootView, id);
      if (tvNewWpD == null) {
        break missingId;
      }

      id = R.id.tv_no_ad;
      TextView tvNoAd = ViewBindings.findChildViewById(rootView, id);
      if (tvNoAd == null) {
        break missingId;
      }

      id = R.id.tv_no_ad_d;
      TextView tvNoAdD = ViewBindings.findChildViewById(rootView, id);
      if (tvNoAdD == null) {
        break missingId;
      }

      id = R.id.tv_qq_skin;
      TextView tvQqSkin = ViewBindings.findChildViewById(rootView, id);
      if (tvQqSkin == null) {
        break missingId;
      }

      id = R.id.tv_qq_skin_d;
      TextView tvQqSkinD = ViewBindings.findChildViewById(rootView, id);
      if (tvQqSkinD == null) {
        break missingId;
      }

      id = R.id.tv_static_wp;
      TextView tvStaticWp = ViewBindings.findChildViewById(rootView, id);
      if (tvStaticWp == null) {
        break missingId;
      }

      id = R.id.tv_static_wp_d;
      TextView tvStaticWpD = ViewBindings.findChildViewById(rootView, id);
      if (tvStaticWpD == null) {
        break missingId;
      }

      id = R.id.tv_super_vip_title;
      TextView tvSuperVipTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSuperVipTitle == null) {
        break missingId;
      }

      // R.id.tvTitle is shared with another layout's tvTitle; each binding searches only its own
      // root, so the two never cross.
      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvVipName;
      TextView tvVipName = ViewBindings.findChildViewById(rootView, id);
      if (tvVipName == null) {
        break missingId;
      }

      id = R.id.tv_vip_tip;
      TextView tvVipTip = ViewBindings.findChildViewById(rootView, id);
      if (tvVipTip == null) {
        break missingId;
      }

      id = R.id.tv_wechat_skin;
      TextView tvWechatSkin = ViewBindings.findChildViewById(rootView, id);
      if (tvWechatSkin == null) {
        break missingId;
      }

      id = R.id.tv_wechat_skin_d;
      TextView tvWechatSkinD = ViewBindings.findChildViewById(rootView, id);
      if (tvWechatSkinD == null) {
        break missingId;
      }

      // The root is cast only here, after all 41 lookups; a root of another class passes every
      // lookup and then fails with ClassCastException.
      return new FragmentVipBinding((FrameLayout) rootView, btnAliPay, btnBuy, btnMemberUrl,
          btnWxPay, card, forDialog, forPage1, forPage2, icAliPay, icWxPay, ivLeft, ivRight,
          ivVipFlag, layoutNotVip, layoutPayMethod, layoutVip, llOpenVipSucc, nestedScrollView,
          rvProducts, tvAvatar, tvAvatarD, tvChargeAnim, tvChargeAnimD, tvDueDate, tvDynamicWp,
          tvDynamicWpD, tvExpireAt, tvNewWp, tvNewWpD, tvNoAd, tvNoAdD, tvQqSkin, tvQqSkinD,
          tvStaticWp, tvStaticWpD, tvSuperVipTitle, tvTitle, tvVipName, tvVipTip, tvWechatSkin,
          tvWechatSkinD);
    }
    // getResourceName returns the full package:type/entry form, so the message reads as "Missing
    // required view with ID: " followed by the package, then id/ and the id's own spelling.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
