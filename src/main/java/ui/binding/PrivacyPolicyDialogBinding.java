/*
 * Wraps the privacy_policy_dialog layout in a holder for its LinearLayout root and four TextViews.
 * The inflate overloads inflate the layout and hand the root to bind. bind fetches exitButton,
 * positiveButton, privacyText and unlockText in that order and builds the holder through the
 * private constructor, or throws with the resource name of the first one absent. No text or
 * listeners are set here; callers fill in and wire the views through the public fields.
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
 * Binding for privacy_policy_dialog.xml: exitButton, positiveButton, privacyText, unlockText are all required.
 */
public final class PrivacyPolicyDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView exitButton;

    @NonNull
    public final TextView positiveButton;

    @NonNull
    public final TextView privacyText;

    @NonNull
    public final TextView unlockText;

    /**
     * Private; bind passes the four views only after each has been found.
     */
    private PrivacyPolicyDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView exitButton, @NonNull TextView positiveButton, @NonNull TextView privacyText, @NonNull TextView unlockText) {
        this.rootView = rootView;
        this.exitButton = exitButton;
        this.positiveButton = positiveButton;
        this.privacyText = privacyText;
        this.unlockText = unlockText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the same instance on every call.
        return rootView;
    }

    @NonNull
    public static PrivacyPolicyDialogBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // No parent and no attach, so the root comes back detached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static PrivacyPolicyDialogBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The false flag stops the inflater from attaching; the manual addView below does it once
        // and needs parent to be non-null.
        View root = layoutInflater.inflate(R.layout.privacy_policy_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PrivacyPolicyDialogBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.exitButton;
            TextView exitButton = ViewBindings.findChildViewById(rootView, id);
            if (exitButton == null) {
                break missingId;
            }

            id = R.id.positiveButton;
            TextView positiveButton = ViewBindings.findChildViewById(rootView, id);
            if (positiveButton == null) {
                break missingId;
            }

            id = R.id.privacyText;
            TextView privacyText = ViewBindings.findChildViewById(rootView, id);
            if (privacyText == null) {
                break missingId;
            }

            // unlockText is checked last, so it is reported only when the other three are all
            // present.
            id = R.id.unlockText;
            TextView unlockText = ViewBindings.findChildViewById(rootView, id);
            if (unlockText == null) {
                break missingId;
            }

            return new PrivacyPolicyDialogBinding((LinearLayout) rootView, exitButton, positiveButton, privacyText, unlockText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // For instance, with only privacyText absent, the message ends in the
        // package:id/privacyText resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
