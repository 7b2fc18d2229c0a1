/*
 * Wraps the pay_dialog layout in a holder for its LinearLayout root, two TextView buttons and a
 * close ImageView. Both inflate overloads inflate the layout and pass the root to bind. bind
 * fetches the three children in a fixed order and builds the holder through the private
 * constructor, or throws with the missing id's resource name. No listeners are set here; callers
 * wire the views themselves.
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
 * Binding for pay_dialog.xml: btnAlipay, btnWechatPay, ivClose are all required.
 */
public final class PayDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnAlipay;

    @NonNull
    public final TextView btnWechatPay;

    @NonNull
    public final ImageView ivClose;

    /**
     * Private, so bind is the only path in; it passes each view only after that view's null check.
     */
    private PayDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAlipay, @NonNull TextView btnWechatPay, @NonNull ImageView ivClose) {
        this.rootView = rootView;
        this.btnAlipay = btnAlipay;
        this.btnWechatPay = btnWechatPay;
        this.ivClose = ivClose;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PayDialogBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // No parent means the root's layout_width and layout_height are not applied at inflation.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PayDialogBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent, when given, only builds layout params; the attach on the next lines requires it
        // to be non-null.
        View root = layoutInflater.inflate(R.layout.pay_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PayDialogBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // Lookup order follows the field order, so when several views are absent only the
            // earliest is reported.
            id = R.id.btnAlipay;
            TextView btnAlipay = ViewBindings.findChildViewById(rootView, id);
            if (btnAlipay == null) {
                break missingId;
            }

            id = R.id.btnWechatPay;
            TextView btnWechatPay = ViewBindings.findChildViewById(rootView, id);
            if (btnWechatPay == null) {
                break missingId;
            }

            id = R.id.ivClose;
            ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
            if (ivClose == null) {
                break missingId;
            }

            return new PayDialogBinding((LinearLayout) rootView, btnAlipay, btnWechatPay, ivClose);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
