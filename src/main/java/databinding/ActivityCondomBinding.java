package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binds activity_condom: the suit screen with its author, collect state, badges, the grid of the
 * suit's pictures and the buttons that apply it.
 */
public final class ActivityCondomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnCollect;

  @NonNull
  public final TextView btnSetFace;

  @NonNull
  public final TextView btnSetPaper;

  @NonNull
  public final ImageView ivHead;

  @NonNull
  public final ImageView picVip;

  @NonNull
  public final RecyclerView rvWallpapers;

  @NonNull
  public final TextView tvBought;

  @NonNull
  public final TextView tvComboCount;

  @NonNull
  public final TextView tvLikeCount;

  private ActivityCondomBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack, @NonNull ImageView btnCollect, @NonNull TextView btnSetFace, @NonNull TextView btnSetPaper, @NonNull ImageView ivHead, @NonNull ImageView picVip, @NonNull RecyclerView rvWallpapers, @NonNull TextView tvBought, @NonNull TextView tvComboCount, @NonNull TextView tvLikeCount) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCollect = btnCollect;
    this.btnSetFace = btnSetFace;
    this.btnSetPaper = btnSetPaper;
    this.ivHead = ivHead;
    this.picVip = picVip;
    this.rvWallpapers = rvWallpapers;
    this.tvBought = tvBought;
    this.tvComboCount = tvComboCount;
    this.tvLikeCount = tvLikeCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCondomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCondomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true and parent is null, addView below throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_condom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCondomBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnCollect;
      ImageView btnCollect = ViewBindings.findChildViewById(rootView, id);
      if (btnCollect == null) {
        break missingId;
      }

      id = R.id.btnSetFace;
      TextView btnSetFace = ViewBindings.findChildViewById(rootView, id);
      if (btnSetFace == null) {
        break missingId;
      }

      id = R.id.btnSetPaper;
      TextView btnSetPaper = ViewBindings.findChildViewById(rootView, id);
      if (btnSetPaper == null) {
        break missingId;
      }

      id = R.id.ivHead;
      ImageView ivHead = ViewBindings.findChildViewById(rootView, id);
      if (ivHead == null) {
        break missingId;
      }

      id = R.id.pic_vip;
      ImageView picVip = ViewBindings.findChildViewById(rootView, id);
      if (picVip == null) {
        break missingId;
      }

      id = R.id.rvWallpapers;
      RecyclerView rvWallpapers = ViewBindings.findChildViewById(rootView, id);
      if (rvWallpapers == null) {
        break missingId;
      }

      id = R.id.tv_bought;
      TextView tvBought = ViewBindings.findChildViewById(rootView, id);
      if (tvBought == null) {
        break missingId;
      }

      id = R.id.tvComboCount;
      TextView tvComboCount = ViewBindings.findChildViewById(rootView, id);
      if (tvComboCount == null) {
        break missingId;
      }

      id = R.id.tvLikeCount;
      TextView tvLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (tvLikeCount == null) {
        break missingId;
      }

      return new ActivityCondomBinding((LinearLayout) rootView, btnBack, btnCollect, btnSetFace, btnSetPaper, ivHead, picVip, rvWallpapers, tvBought, tvComboCount, tvLikeCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
