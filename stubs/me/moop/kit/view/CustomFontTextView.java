// Stand-in for me.moop.kit's CustomFontTextView (a text view in the app's font, that can strike its text through): that library is not served
// to this machine. The stand-in keeps the theme's font.
package me.moop.kit.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomFontTextView extends AppCompatTextView {
    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Draws a line through the text, or takes it off. */
    public void setStrikeThrough(boolean strikeThrough) {
        setPaintFlags(strikeThrough ? getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG : getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
