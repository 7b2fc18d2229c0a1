/*
 * Binds the source_item_face layout, whose root is a CardView, and exposes nine child views: six
 * ImageViews and three TextViews. Both inflate overloads end in bind. bind resolves the views one
 * by one by id and constructs the binding only after the ninth, tv_used_count, is found. The first
 * missing id ends the block and is reported in a NullPointerException.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

public final class SourceFaceItemBinding implements ViewBinding {
    @NonNull
    private final CardView rootView;

    @NonNull
    public final ImageView btnCollect;

    @NonNull
    public final ImageView icXf;

    @NonNull
    public final ImageView ivAvatar;

    @NonNull
    public final ImageView ivWechatMask;

    @NonNull
    public final ImageView pic;

    @NonNull
    public final ImageView picVip;

    @NonNull
    public final TextView tvBought;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvUsedCount;

    private SourceFaceItemBinding(@NonNull CardView rootView, @NonNull ImageView btnCollect,
                                  @NonNull ImageView icXf, @NonNull ImageView ivAvatar,
                                  @NonNull ImageView ivWechatMask, @NonNull ImageView pic,
                                  @NonNull ImageView picVip, @NonNull TextView tvBought,
                                  @NonNull TextView tvTitle, @NonNull TextView tvUsedCount) {
        this.rootView = rootView;
        this.btnCollect = btnCollect;
        this.icXf = icXf;
        this.ivAvatar = ivAvatar;
        this.ivWechatMask = ivWechatMask;
        this.pic = pic;
        this.picVip = picVip;
        this.tvBought = tvBought;
        this.tvTitle = tvTitle;
        this.tvUsedCount = tvUsedCount;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static SourceFaceItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflates without a parent, so no parent layout params are applied and the card is not
        // attached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static SourceFaceItemBinding inflate(@NonNull LayoutInflater layoutInflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so inflate returns the CardView itself rather than the parent.
        // When attachToParent is true the card is added below, which needs a non-null parent.
        View root = layoutInflater.inflate(R.layout.source_item_face, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SourceFaceItemBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // Order matters for reporting: with btnCollect present but both icXf and pic missing,
            // the error names icXf.
            id = R.id.btnCollect;
            ImageView btnCollect = ViewBindings.findChildViewById(rootView, id);
            if (btnCollect == null) {
                break missingId;
            }

            id = R.id.icXf;
            ImageView icXf = ViewBindings.findChildViewById(rootView, id);
            if (icXf == null) {
                break missingId;
            }

            id = R.id.ivAvatar;
            ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivAvatar == null) {
                break missingId;
            }

            id = R.id.ivWechatMask;
            ImageView ivWechatMask = ViewBindings.findChildViewById(rootView, id);
            if (ivWechatMask == null) {
                break missingId;
            }

            id = R.id.pic;
            ImageView pic = ViewBindings.findChildViewById(rootView, id);
            if (pic == null) {
                break missingId;
            }

            // Several ids use underscores, such as pic_vip, tv_bought and tv_used_count, while the
            // fields are camelCase; a missing-view message shows the underscore form.
            id = R.id.pic_vip;
            ImageView picVip = ViewBindings.findChildViewById(rootView, id);
            if (picVip == null) {
                break missingId;
            }

            id = R.id.tv_bought;
            TextView tvBought = ViewBindings.findChildViewById(rootView, id);
            if (tvBought == null) {
                break missingId;
            }

            // tvTitle is checked after tv_bought, so a missing tv_bought is reported even if
            // tvTitle is also absent.
            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tv_used_count;
            TextView tvUsedCount = ViewBindings.findChildViewById(rootView, id);
            if (tvUsedCount == null) {
                break missingId;
            }

            // The cast requires the layout's root element to be a CardView.
            return new SourceFaceItemBinding((CardView) rootView, btnCollect, icXf, ivAvatar,
                    ivWechatMask, pic, picVip, tvBought, tvTitle, tvUsedCount);
        }
        // getResourceName gives package:id/name, for example a name ending in :id/tv_bought when
        // that view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
