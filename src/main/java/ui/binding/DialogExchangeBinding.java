/*
 * Binds the dialog_exchange layout, giving callers a LinearLayout root and six required TextViews:
 * three hold text and three act as buttons. inflate produces the tree and passes it to bind. bind
 * walks the six ids in a fixed order and stops at the first absent one, throwing a
 * NullPointerException with its resource name. Only when every lookup succeeds does it call the
 * private constructor.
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
 * Binding for the exchange-code dialog: goods name, code, expiry and its three buttons.
 */
public final class DialogExchangeBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind fills it by casting the supplied root view.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView closeButton;

    @NonNull
    public final TextView codeText;

    @NonNull
    public final TextView copyButton;

    @NonNull
    public final TextView courseLinkButton;

    @NonNull
    public final TextView expiryText;

    @NonNull
    public final TextView goodsNameText;

    /**
     * The arguments come in the same order as bind's checks, which is alphabetical by id name.
     */
    private DialogExchangeBinding(@NonNull LinearLayout rootView, @NonNull TextView closeButton,
            @NonNull TextView codeText, @NonNull TextView copyButton,
            @NonNull TextView courseLinkButton, @NonNull TextView expiryText,
            @NonNull TextView goodsNameText) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.codeText = codeText;
        this.copyButton = copyButton;
        this.courseLinkButton = courseLinkButton;
        this.expiryText = expiryText;
        this.goodsNameText = goodsNameText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogExchangeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogExchangeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach false means root takes parent's layout params without being added
        // yet; the flag below decides the add, and a null parent with a true flag throws.
        View root = inflater.inflate(R.layout.dialog_exchange, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogExchangeBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block lets any of the six checks jump straight to the error code. id always
        // holds the last id tried, so if expiry_text is missing, the four ids before it were found
        // and expiry_text is reported.
        missingId: {
            id = R.id.close_button;
            TextView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.code_text;
            TextView codeText = ViewBindings.findChildViewById(rootView, id);
            if (codeText == null) {
                break missingId;
            }

            id = R.id.copy_button;
            TextView copyButton = ViewBindings.findChildViewById(rootView, id);
            if (copyButton == null) {
                break missingId;
            }

            id = R.id.course_link_button;
            TextView courseLinkButton = ViewBindings.findChildViewById(rootView, id);
            if (courseLinkButton == null) {
                break missingId;
            }

            id = R.id.expiry_text;
            TextView expiryText = ViewBindings.findChildViewById(rootView, id);
            if (expiryText == null) {
                break missingId;
            }

            id = R.id.goods_name_text;
            TextView goodsNameText = ViewBindings.findChildViewById(rootView, id);
            if (goodsNameText == null) {
                break missingId;
            }

            // Reached only after all six lookups returned non-null, so every field of the new
            // instance is set.
            return new DialogExchangeBinding((LinearLayout) rootView, closeButton, codeText,
                    copyButton, courseLinkButton, expiryText, goodsNameText);
        }
        // Looks up the readable name of whichever id stopped the walk. The NullPointerException
        // then carries it in package:id/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
