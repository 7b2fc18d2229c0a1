// Stand-in for the pre-AndroidX support library's AppCompatActivity (com.android.support
// appcompat-v7, which cannot sit beside AndroidX here), with only what the served uCrop 2.2.0's
// UCropActivity calls: a FragmentActivity whose support action bar is the given Toolbar. The
// toolbar carries the options menu (its items go to onOptionsItemSelected) and its navigation
// icon goes back.
package android.support.v7.app;

import android.support.v7.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar actionBar;

    public void setSupportActionBar(final Toolbar toolbar) {
        actionBar = new ActionBar(toolbar, getTitle());
        toolbar.getMenu().clear();
        onCreateOptionsMenu(toolbar.getMenu());
        onPrepareOptionsMenu(toolbar.getMenu());
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    public ActionBar getSupportActionBar() {
        return actionBar;
    }
}
