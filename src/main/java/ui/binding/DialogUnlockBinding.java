/*
 * Gives typed access to the dialog_unlock layout: a LinearLayout root, an ImageView close button,
 * four TextViews and two nested LinearLayouts named videoUnlock and vipUnlock. inflate creates the
 * tree and passes it to bind. bind requires all seven children and checks them in a fixed order,
 * so the first absent one is the one reported by the NullPointerException. Only a complete set
 * reaches the private constructor.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binding for dialog_unlock.xml: btnClose, tvVideoCount, tvVideoUnlock, tvVipPrice, tvVipTitle, videoUnlock, vipUnlock are all required.
 */
public final class DialogUnlockBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * An ImageView rather than a TextView, so the view with this id must be an ImageView or bind
     * throws ClassCastException.
     */
    @NonNull
    public final ImageView btnClose;

    @NonNull
    public final TextView tvVideoCount;

    @NonNull
    public final TextView tvVideoUnlock;

    @NonNull
    public final TextView tvVipPrice;

    @NonNull
    public final TextView tvVipTitle;

    /**
     * Typed LinearLayout, like vipUnlock below, so these are container views rather than text.
     * bind requires the views with these ids to be LinearLayouts.
     */
    @NonNull
    public final LinearLayout videoUnlock;

    @NonNull
    public final LinearLayout vipUnlock;

    /**
     * The eight parameters follow bind's lookup order; a reordering here must match the call at
     * the end of bind.
     */
    private DialogUnlockBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnClose, @NonNull TextView tvVideoCount, @NonNull TextView tvVideoUnlock, @NonNull TextView tvVipPrice, @NonNull TextView tvVipTitle, @NonNull LinearLayout videoUnlock, @NonNull LinearLayout vipUnlock) {
        this.rootView = rootView;
        this.btnClose = btnClose;
        this.tvVideoCount = tvVideoCount;
        this.tvVideoUnlock = tvVideoUnlock;
        this.tvVipPrice = tvVipPrice;
        this.tvVipTitle = tvVipTitle;
        this.videoUnlock = videoUnlock;
        this.vipUnlock = vipUnlock;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogUnlockBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static DialogUnlockBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; attaching is done below only when requested, and that path
        // needs a non-null parent.
        View root = layoutInflater.inflate(R.layout.dialog_unlock, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogUnlockBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // id is reassigned before each of the seven lookups. With btnClose and tvVideoCount found
        // but tvVideoUnlock missing, the break leaves id as tvVideoUnlock, and no later ids are
        // tried.
        missingId: {
            id = R.id.btnClose;
            ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.tvVideoCount;
            TextView tvVideoCount = ViewBindings.findChildViewById(rootView, id);
            if (tvVideoCount == null) {
                break missingId;
            }

            id = R.id.tvVideoUnlock;
            TextView tvVideoUnlock = ViewBindings.findChildViewById(rootView, id);
            if (tvVideoUnlock == null) {
                break missingId;
            }

            id = R.id.tvVipPrice;
            TextView tvVipPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvVipPrice == null) {
                break missingId;
            }

            id = R.id.tvVipTitle;
            TextView tvVipTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvVipTitle == null) {
                break missingId;
            }

            id = R.id.videoUnlock;
            // Here the inferred type is LinearLayout, so a view with this id of another class
            // throws ClassCastException instead of breaking out.
            LinearLayout videoUnlock = ViewBindings.findChildViewById(rootView, id);
            if (videoUnlock == null) {
                break missingId;
            }

            id = R.id.vipUnlock;
            LinearLayout vipUnlock = ViewBindings.findChildViewById(rootView, id);
            if (vipUnlock == null) {
                break missingId;
            }

            // Every local is non-null at this point, since each null result already broke out of
            // the block.
            return new DialogUnlockBinding((LinearLayout) rootView, btnClose, tvVideoCount, tvVideoUnlock, tvVipPrice, tvVipTitle, videoUnlock, vipUnlock);
        }
        // Only reachable by a break, so id names the first missing view in lookup order.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
