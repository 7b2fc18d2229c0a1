/*
 * Binds the face_main layout: a LinearLayout root with a TextView button, a MagicIndicator and a
 * ViewPager. inflate builds the tree and calls bind. bind requires all three children, checked in
 * that order, and throws a NullPointerException naming the first absent one. The private
 * constructor is reached only after every lookup has succeeded.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.lucode.hackware.magicindicator.MagicIndicator;
import com.welsatec.push.R;

/**
 * Binds face_main: the use-own-photo button, the category titles and their pager.
 */
public final class FaceMainBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it by casting the bound root to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnUseLocal;

  @NonNull
  public final MagicIndicator magicIndicator;

  @NonNull
  public final ViewPager viewPager;

  private FaceMainBinding(@NonNull LinearLayout rootView, @NonNull TextView btnUseLocal, @NonNull MagicIndicator magicIndicator, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.btnUseLocal = btnUseLocal;
    this.magicIndicator = magicIndicator;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FaceMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FaceMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, so root takes parent's layout params; attaching happens below
    // only when the flag is true.
    View root = inflater.inflate(R.layout.face_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FaceMainBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnUseLocal;
      // Searches the subtrees of rootView's children, not rootView itself; a miss, or a root that
      // is not a ViewGroup, reports btnUseLocal.
      TextView btnUseLocal = ViewBindings.findChildViewById(rootView, id);
      if (btnUseLocal == null) {
        break missingId;
      }

      id = R.id.magicIndicator;
      // The inferred type is MagicIndicator, so a view with this id of another class throws
      // ClassCastException rather than breaking out.
      MagicIndicator magicIndicator = ViewBindings.findChildViewById(rootView, id);
      if (magicIndicator == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // All three locals are non-null here; only the root cast can still fail.
      return new FaceMainBinding((LinearLayout) rootView, btnUseLocal, magicIndicator, viewPager);
    }
    // id is whichever lookup broke out. With btnUseLocal found and magicIndicator missing, it is
    // magicIndicator, and viewPager is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
