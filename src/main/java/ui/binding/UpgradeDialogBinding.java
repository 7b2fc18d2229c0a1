/*
 * Inflates or wraps upgrade_dialog and returns its upgrade button text and its progress bar.
 * inflate builds the tree detached, may add it to a parent, then calls bind. bind throws a
 * NullPointerException naming the first missing id; otherwise both fields are non-null.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

/**
 * Binding for the upgrade dialog: its progress bar and upgrade button.
 */
public final class UpgradeDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnUpgrade;

    /**
     * bind only finds the ProgressBar; it sets no range or progress on it.
     */
    @NonNull
    public final ProgressBar progressBar;

    private UpgradeDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView btnUpgrade,
            @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.btnUpgrade = btnUpgrade;
        this.progressBar = progressBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UpgradeDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true, parent must be non-null or addView throws NullPointerException.
     */
    @NonNull
    public static UpgradeDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.upgrade_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UpgradeDialogBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so a break leaves it naming the missing view.
        missingId: {
            id = R.id.btn_upgrade;
            TextView btnUpgrade = ViewBindings.findChildViewById(rootView, id);
            if (btnUpgrade == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            return new UpgradeDialogBinding((LinearLayout) rootView, btnUpgrade, progressBar);
        }
        // If btn_upgrade is present but progress_bar is not, the message names R.id.progress_bar.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
