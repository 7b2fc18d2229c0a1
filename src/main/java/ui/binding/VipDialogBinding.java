/*
 * Binds the vip_dialog layout, exposing its FrameLayout root, the root again as frame, and six
 * views found by id: two LinearLayouts, two plain Views, a TextView and a FrameLayout. Both
 * inflate overloads end in bind. bind looks the views up in a fixed order and throws on the first
 * one missing. Otherwise it passes the root twice to the private constructor, once as rootView and
 * once as frame.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

public final class VipDialogBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LinearLayout btnBuySingle;

    @NonNull
    public final LinearLayout btnVideoAd;

    /**
     * Refers to the same object that getRoot returns, not to a child found by id.
     */
    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final View tLeft;

    @NonNull
    public final View tRight;

    @NonNull
    public final TextView tTitle;

    @NonNull
    public final FrameLayout vipContainer;

    private VipDialogBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout btnBuySingle,
                             @NonNull LinearLayout btnVideoAd, @NonNull FrameLayout frame,
                             @NonNull View tLeft, @NonNull View tRight, @NonNull TextView tTitle,
                             @NonNull FrameLayout vipContainer) {
        this.rootView = rootView;
        this.btnBuySingle = btnBuySingle;
        this.btnVideoAd = btnVideoAd;
        this.frame = frame;
        this.tLeft = tLeft;
        this.tRight = tRight;
        this.tTitle = tTitle;
        this.vipContainer = vipContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VipDialogBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With no parent, the root is inflated without parent layout params and is not attached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static VipDialogBinding inflate(@NonNull LayoutInflater layoutInflater,
                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so inflate returns the dialog root itself. The addView below needs
        // a non-null parent when attachToParent is true.
        View root = layoutInflater.inflate(R.layout.vip_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VipDialogBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.btnBuySingle;
            LinearLayout btnBuySingle = ViewBindings.findChildViewById(rootView, id);
            if (btnBuySingle == null) {
                break missingId;
            }

            id = R.id.btnVideoAd;
            LinearLayout btnVideoAd = ViewBindings.findChildViewById(rootView, id);
            if (btnVideoAd == null) {
                break missingId;
            }

            // The root view itself is also exposed as a field.
            FrameLayout frame = (FrameLayout) rootView;

            // The cast to frame just above runs after the first two lookups. A root that is not a
            // FrameLayout therefore throws ClassCastException only once btnBuySingle and
            // btnVideoAd are found; if either of those is missing, that is reported first.
            id = R.id.t_left;
            // tLeft and tRight are typed as plain View, so the lookup accepts any widget with
            // these ids.
            View tLeft = ViewBindings.findChildViewById(rootView, id);
            if (tLeft == null) {
                break missingId;
            }

            id = R.id.t_right;
            View tRight = ViewBindings.findChildViewById(rootView, id);
            if (tRight == null) {
                break missingId;
            }

            id = R.id.t_title;
            TextView tTitle = ViewBindings.findChildViewById(rootView, id);
            if (tTitle == null) {
                break missingId;
            }

            id = R.id.vipContainer;
            FrameLayout vipContainer = ViewBindings.findChildViewById(rootView, id);
            if (vipContainer == null) {
                break missingId;
            }

            return new VipDialogBinding((FrameLayout) rootView, btnBuySingle, btnVideoAd, frame,
                    tLeft, tRight, tTitle, vipContainer);
        }
        // For a missing vipContainer the message ends with :id/vipContainer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
