// Stand-in for me.moop.kit's CustomFontEditText (a text field in the app's font): that library is not served
// to this machine. The stand-in keeps the theme's font.
package me.moop.kit.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomFontEditText extends AppCompatEditText {
    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
