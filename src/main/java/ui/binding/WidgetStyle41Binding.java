/*
 * Binds the widget_style_4_1 layout, a RelativeLayout holding three required TextViews named
 * tvDate, tvTime and tvWeek. inflate builds the tree and passes it to bind. bind checks the three
 * in that order and throws for the first one not found, or returns a binding whose fields are all
 * set.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

public final class WidgetStyle41Binding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView tvDate;

    @NonNull
    public final TextView tvTime;

    @NonNull
    public final TextView tvWeek;

    /**
     * bind is the only caller, and it has already found every argument.
     */
    private WidgetStyle41Binding(@NonNull RelativeLayout rootView,
            @NonNull TextView tvDate,
            @NonNull TextView tvTime,
            @NonNull TextView tvWeek) {
        this.rootView = rootView;
        this.tvDate = tvDate;
        this.tvTime = tvTime;
        this.tvWeek = tvWeek;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WidgetStyle41Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WidgetStyle41Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied through addView below, not by the inflater. That way the
        // inflater returns the RelativeLayout root rather than the parent, and the parent still
        // supplies layout params.
        View root = inflater.inflate(R.layout.widget_style_4_1, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WidgetStyle41Binding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one breaks out to the error below.
        int id;
        missingId: {
            id = R.id.tvDate;
            TextView tvDate = ViewBindings.findChildViewById(rootView, id);
            if (tvDate == null) {
                break missingId;
            }

            id = R.id.tvTime;
            TextView tvTime = ViewBindings.findChildViewById(rootView, id);
            if (tvTime == null) {
                break missingId;
            }

            id = R.id.tvWeek;
            TextView tvWeek = ViewBindings.findChildViewById(rootView, id);
            if (tvWeek == null) {
                break missingId;
            }

            // Reached only when all three lookups succeed. The cast then requires the root to be a
            // RelativeLayout.
            return new WidgetStyle41Binding((RelativeLayout) rootView, tvDate, tvTime, tvWeek);
        }
        // The message carries the full resource name of the ID still held in id. For example, if
        // tvDate was found and tvTime was not, it names the tvTime entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
