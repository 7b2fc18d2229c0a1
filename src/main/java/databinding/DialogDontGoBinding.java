/*
 * Inflates or wraps dialog_dont_go and keeps typed references to a close image, two text buttons
 * and a FrameLayout ad slot. Both inflate paths end in bind, which looks up closeButton,
 * confirmButton, quitButton and adContainer in that order and constructs the binding only if all
 * exist. The first absent view produces a NullPointerException carrying its resource name. Click
 * handling and filling the ad slot are left to whoever holds the binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binding for dialog_dont_go.xml: closeButton, confirmButton, quitButton, adContainer are all required.
 */
public final class DialogDontGoBinding implements ViewBinding {
    /**
     * Typed LinearLayout because bind casts the passed view to it; a different root type throws
     * ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * An ImageView, while confirmButton and quitButton are TextViews, so only those two accept
     * setText.
     */
    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final TextView confirmButton;

    @NonNull
    public final TextView quitButton;

    /**
     * A FrameLayout container; the binding adds nothing to it.
     */
    @NonNull
    public final FrameLayout adContainer;

    private DialogDontGoBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeButton, @NonNull TextView confirmButton, @NonNull TextView quitButton, @NonNull FrameLayout adContainer) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.confirmButton = confirmButton;
        this.quitButton = quitButton;
        this.adContainer = adContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogDontGoBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // No parent: the dialog view is built detached and without container layout params.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static DialogDontGoBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only shapes layout params here. The view is attached below, on request, and a
        // null parent with attachToParent true fails at addView.
        View root = layoutInflater.inflate(R.layout.dialog_dont_go, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogDontGoBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.closeButton;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.confirmButton;
            TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.quitButton;
            TextView quitButton = ViewBindings.findChildViewById(rootView, id);
            if (quitButton == null) {
                break missingId;
            }

            id = R.id.adContainer;
            FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }

            // Reached only when all four lookups succeeded; the root cast is the last step that
            // can fail.
            return new DialogDontGoBinding((LinearLayout) rootView, closeButton, confirmButton, quitButton, adContainer);
        }
        // Names the first missing id in the form package:id/adContainer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
