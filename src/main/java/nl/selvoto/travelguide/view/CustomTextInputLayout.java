/*
 * Collapses the error area of a text input field when its error is removed.
 */
package nl.selvoto.travelguide.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

/**
 * A TextInputLayout that gives back the room of its error line when the error is cleared.
 */
public class CustomTextInputLayout extends TextInputLayout {

    public CustomTextInputLayout(Context context) {
        super(context);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setError(@Nullable CharSequence error) {
        super.setError(error);
        // Runs after super.setError so the message is cleared first; only null turns the line off,
        // and an empty text is not null and keeps its room reserved.
        if (error == null)
            setErrorEnabled(false);
    }
}
