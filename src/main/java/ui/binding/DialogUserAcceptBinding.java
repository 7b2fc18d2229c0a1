/*
 * Binds the dialog_user_accept layout, whose LinearLayout root holds cancel and OK TextViews and
 * an agreement TextView. inflate builds the tree and calls bind. bind checks btnCancel, btnOk and
 * tvAgreement in that order and builds the binding only when all exist. Otherwise it throws a
 * NullPointerException naming the first missing one.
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
 * Binding for dialog_user_accept.xml: btnCancel, btnOk, tvAgreement are all required.
 */
public final class DialogUserAcceptBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnCancel;

    @NonNull
    public final TextView btnOk;

    @NonNull
    public final TextView tvAgreement;

    /**
     * Private, so every instance has passed bind's null checks and its fields are never null.
     */
    private DialogUserAcceptBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel, @NonNull TextView btnOk, @NonNull TextView tvAgreement) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnOk = btnOk;
        this.tvAgreement = tvAgreement;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogUserAcceptBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static DialogUserAcceptBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is false here, so parent only lends layout params; the flag below decides whether
        // root is added, and true with a null parent throws.
        View root = layoutInflater.inflate(R.layout.dialog_user_accept, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogUserAcceptBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // Searches the children's subtrees, not rootView itself; a null result or a
            // non-ViewGroup root breaks out with btnCancel as the reported id.
            id = R.id.btnCancel;
            TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btnOk;
            TextView btnOk = ViewBindings.findChildViewById(rootView, id);
            if (btnOk == null) {
                break missingId;
            }

            id = R.id.tvAgreement;
            TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
            if (tvAgreement == null) {
                break missingId;
            }

            // Fails with ClassCastException if the root is not a LinearLayout.
            return new DialogUserAcceptBinding((LinearLayout) rootView, btnCancel, btnOk, tvAgreement);
        }
        // Builds the exception text from the readable resource name of the failing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
