/*
 * A TextView that sets FontLoader's shared semi-bold typeface in all three constructors.
 */
package brasalia.videocollage.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import brasalia.videocollage.util.FontLoader;

@SuppressLint("AppCompatCustomView")
public class TextViewMedium extends TextView {
    public TextViewMedium(Context context) {
        super(context);
        applyFont();
    }

    public TextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public TextViewMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        // The static typeface is read once, at construction, so FontLoader must have loaded it
        // before any of these views is created or inflated.
        setTypeface(FontLoader.semiBoldFont);
    }
}
