/*
 * Wraps the confirm_dialog layout so callers get its root LinearLayout and three required
 * TextViews as final fields, with no findViewById calls of their own. Both inflate overloads end
 * in bind. bind looks up each child by id and builds an instance only when all three are present.
 * Otherwise it throws a NullPointerException naming the first id it could not find, so a layout
 * edit that drops or renames a view fails at bind time.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binding for confirm_dialog.xml: btnCancel, btnConfirm, tvContent are all required.
 */
public final class ConfirmDialogBinding implements ViewBinding {
    /**
     * Private and reachable only through getRoot; typed LinearLayout because bind casts the
     * supplied root to that class.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnCancel;

    @NonNull
    public final TextView btnConfirm;

    @NonNull
    public final TextView tvContent;

    private ConfirmDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel, @NonNull TextView btnConfirm, @NonNull TextView tvContent) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnConfirm = btnConfirm;
        this.tvContent = tvContent;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConfirmDialogBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ConfirmDialogBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is always told not to attach, so parent only lends its layout params to
        // root. Attaching happens by hand below, and a true flag with a null parent throws at
        // addView.
        View root = layoutInflater.inflate(R.layout.confirm_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConfirmDialogBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // id is set before each lookup, so after a break it still holds the view that came back
        // null. If btnConfirm and tvContent are both absent, only btnConfirm is reported, because
        // it is checked first.
        missingId: {
            id = R.id.btnCancel;
            TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnConfirm;
            TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
            if (btnConfirm == null) {
                break missingId;
            }

            id = R.id.tvContent;
            TextView tvContent = ViewBindings.findChildViewById(rootView, id);
            if (tvContent == null) {
                break missingId;
            }

            // Throws ClassCastException if the bound root is not a LinearLayout, even when all
            // three children were found.
            return new ConfirmDialogBinding((LinearLayout) rootView, btnCancel, btnConfirm, tvContent);
        }
        // getResourceName turns the int id into the package:id/entry form used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
