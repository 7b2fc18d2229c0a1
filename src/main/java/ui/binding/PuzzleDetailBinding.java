/*
 * Wraps the puzzle_detail layout in a holder for its LinearLayout root, a back ImageView, two
 * RecyclerViews and a save TextView. The inflate overloads inflate the layout and pass the root to
 * bind. bind looks up the four children in a fixed order and either builds the holder or throws,
 * naming the first id not found. Nothing here links the two lists; any syncing between them
 * belongs to the caller.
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

/**
 * Binds puzzle_detail: the paged template list, its thumbnail strip and the save button.
 */
public final class PuzzleDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final RecyclerView rvMain;

  @NonNull
  public final RecyclerView rvThumb;

  @NonNull
  public final TextView tvSave;

  /**
   * Called only from bind, after every view has passed its null check.
   */
  private PuzzleDetailBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack, @NonNull RecyclerView rvMain, @NonNull RecyclerView rvThumb, @NonNull TextView tvSave) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.rvMain = rvMain;
    this.rvThumb = rvThumb;
    this.tvSave = tvSave;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PuzzleDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PuzzleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true and parent is null, addView below throws NullPointerException.
    View root = inflater.inflate(R.layout.puzzle_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PuzzleDetailBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.btnBack;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      // rvMain and rvThumb have separate ids, so each must exist in the layout on its own; one
      // cannot stand in for the other.
      id = R.id.rvMain;
      RecyclerView rvMain = ViewBindings.findChildViewById(rootView, id);
      if (rvMain == null) {
        break missingId;
      }

      id = R.id.rvThumb;
      RecyclerView rvThumb = ViewBindings.findChildViewById(rootView, id);
      if (rvThumb == null) {
        break missingId;
      }

      id = R.id.tvSave;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new PuzzleDetailBinding((LinearLayout) rootView, btnBack, rvMain, rvThumb, tvSave);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // With btnBack present but rvMain missing, the message ends in the package:id/rvMain resource
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
