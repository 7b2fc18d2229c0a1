/*
 * Binds the item_free_goods layout, exposing its ConstraintLayout root and a single ImageView
 * named iv. Inflation goes through bind, which returns a binding only if iv is found under the
 * root and throws otherwise.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.welsatec.push.R;

public final class FreeGoodsItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView iv;

    private FreeGoodsItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iv) {
        this.rootView = rootView;
        this.iv = iv;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FreeGoodsItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With a null parent no parent layout params are applied and the view stays detached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FreeGoodsItemBinding inflate(@NonNull LayoutInflater layoutInflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the item root itself. A true
        // attachToParent adds it afterwards and then requires a non-null parent.
        View root = layoutInflater.inflate(R.layout.item_free_goods, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FreeGoodsItemBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the missing view.
        int id;
        missingId: {
            id = R.id.iv;
            ImageView iv = ViewBindings.findChildViewById(rootView, id);
            if (iv == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a ConstraintLayout.
            return new FreeGoodsItemBinding((ConstraintLayout) rootView, iv);
        }
        // The int id becomes a readable package:id/iv name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
