/*
 * Binds the activity_order layout: a LinearLayout root holding an ImageView, a RecyclerView and a
 * TextView, bound from the ids iv_back, order_rv and tvTitle. Both inflate overloads end in bind.
 * bind resolves the three views in that order and builds the binding only when all are present.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

public final class OrderActivityBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final RecyclerView orderRv;

    @NonNull
    public final TextView tvTitle;

    private OrderActivityBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
                                 @NonNull RecyclerView orderRv, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.orderRv = orderRv;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OrderActivityBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflates with no parent, leaving the root detached and without parent layout params.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static OrderActivityBinding inflate(@NonNull LayoutInflater layoutInflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed at false so inflate returns this layout's root, which bind needs.
        // Attaching happens below and needs a non-null parent when attachToParent is true.
        View root = layoutInflater.inflate(R.layout.activity_order, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OrderActivityBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // If both iv_back and order_rv are missing, only iv_back is reported, because the
            // block exits at the first null.
            id = R.id.iv_back;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.order_rv;
            RecyclerView orderRv = ViewBindings.findChildViewById(rootView, id);
            if (orderRv == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            return new OrderActivityBinding((LinearLayout) rootView, ivBack, orderRv, tvTitle);
        }
        // The message carries the full resource name, such as one ending in :id/order_rv.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
