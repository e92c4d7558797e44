/*
 * Tints an image view's content in the main theme colour from every constructor, so it holds both
 * for views made in code and for views inflated from layouts.
 */
package nl.selvoto.travelguide.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import nl.selvoto.travelguide.R;

/**
 * An ImageView whose image is painted in the app's main theme colour, whatever colours the
 * drawable has.
 */
public class ColoredImageView extends AppCompatImageView {

    public ColoredImageView(Context context) {
        super(context);
        colorize();
    }

    public ColoredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorize();
    }

    public ColoredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        colorize();
    }

    private void colorize() {
        // The filter is set on the view rather than on the drawable, and SRC_IN keeps the image's
        // alpha while replacing its colours.
        setColorFilter(ContextCompat.getColor(getContext(), R.color.theme_color_main), PorterDuff.Mode.SRC_IN);
    }
}
