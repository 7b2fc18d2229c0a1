// Stand-in for the pre-AndroidX support library's ActionBar (see AppCompatActivity here): the
// toolbar set by setSupportActionBar, showing the screen's title or none.
package android.support.v7.app;

import android.support.v7.widget.Toolbar;

public class ActionBar {
    private final Toolbar toolbar;
    private final CharSequence title;

    ActionBar(Toolbar toolbar, CharSequence title) {
        this.toolbar = toolbar;
        this.title = title;
        toolbar.setTitle(title);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        toolbar.setTitle(showTitle ? title : null);
    }
}
