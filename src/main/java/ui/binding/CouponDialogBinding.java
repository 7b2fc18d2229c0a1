/*
 * Gives typed access to the FrameLayout root of the cupon_dialog layout and to eight TextViews
 * inside it, three of them named as buttons. The inflate overloads inflate the layout and hand the
 * root to bind. bind looks up each view by id, stops at the first one not found and throws. Only
 * when all eight are found does it build the binding through the private constructor.
 */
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

public final class CouponDialogBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView btnCancel;

    @NonNull
    public final TextView btnJump;

    @NonNull
    public final TextView btnOK;

    @NonNull
    public final TextView tvDesc;

    @NonNull
    public final TextView tvDiscountPrice;

    @NonNull
    public final TextView tvExpireTime;

    @NonNull
    public final TextView tvOriginPrice;

    @NonNull
    public final TextView tvTitle;

    private CouponDialogBinding(@NonNull FrameLayout rootView, @NonNull TextView btnCancel,
                                @NonNull TextView btnJump, @NonNull TextView btnOK,
                                @NonNull TextView tvDesc, @NonNull TextView tvDiscountPrice,
                                @NonNull TextView tvExpireTime, @NonNull TextView tvOriginPrice,
                                @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnJump = btnJump;
        this.btnOK = btnOK;
        this.tvDesc = tvDesc;
        this.tvDiscountPrice = tvDiscountPrice;
        this.tvExpireTime = tvExpireTime;
        this.tvOriginPrice = tvOriginPrice;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CouponDialogBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflates with no parent, so the root gets no parent layout params and is not attached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static CouponDialogBinding inflate(@NonNull LayoutInflater layoutInflater,
                                              @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here so inflate returns the inflated root, not the parent,
        // and the parent only contributes layout params. The attachToParent flag is honoured by
        // the addView below.
        View root = layoutInflater.inflate(R.layout.cupon_dialog, parent, false);
        if (attachToParent) {
            // Needs a non-null parent; calling with attachToParent true and a null parent fails
            // here with a NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CouponDialogBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // Lookups run in field order, so when several views are absent only the earliest is
            // reported. If both btnJump and tvTitle are missing, the exception names btnJump.
            id = R.id.btnCancel;
            TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnJump;
            TextView btnJump = ViewBindings.findChildViewById(rootView, id);
            if (btnJump == null) {
                break missingId;
            }

            id = R.id.btnOK;
            TextView btnOK = ViewBindings.findChildViewById(rootView, id);
            if (btnOK == null) {
                break missingId;
            }

            id = R.id.tvDesc;
            TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvDesc == null) {
                break missingId;
            }

            id = R.id.tvDiscountPrice;
            TextView tvDiscountPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvDiscountPrice == null) {
                break missingId;
            }

            id = R.id.tvExpireTime;
            TextView tvExpireTime = ViewBindings.findChildViewById(rootView, id);
            if (tvExpireTime == null) {
                break missingId;
            }

            id = R.id.tvOriginPrice;
            TextView tvOriginPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvOriginPrice == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The root cast requires the layout's top element to be a FrameLayout.
            return new CouponDialogBinding((FrameLayout) rootView, btnCancel, btnJump, btnOK,
                    tvDesc, tvDiscountPrice, tvExpireTime, tvOriginPrice, tvTitle);
        }
        // getResourceName expands the int id to package:id/name, for example a name ending in
        // :id/tvExpireTime when that view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
