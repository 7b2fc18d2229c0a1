// Stand-in for the pre-AndroidX support library's Toolbar (see AppCompatActivity here): uCrop's
// layouts name it; it is AndroidX's Toolbar.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends androidx.appcompat.widget.Toolbar {
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
