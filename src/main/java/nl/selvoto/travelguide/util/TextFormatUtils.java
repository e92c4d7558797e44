/*
 * Styles parts of time texts with a TextAppearanceSpan. formatDelay styles a delay suffix.
 * formatMinutes and formatHoursAndMinutes style the unit words of durations through the shared
 * styleUnits scan, each with its own start index.
 */
package nl.selvoto.travelguide.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;

/**
 * Builds time texts in which one part is shown in another text appearance (a style resource).
 */
public class TextFormatUtils {

    /**
     * "10:00 +3 min": everything after the planned time, from the first space on, takes the
     * style. A text without a space is styled as a whole.
     */
    public static CharSequence formatDelay(Context context, String text, int style) {
        // indexOf gives -1 without a space, and max lifts that to 0; in "10:00 +3 min" the span
        // starts at index 5, so the space itself is styled too.
        int start = Math.max(0, text.indexOf(' '));
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new TextAppearanceSpan(context, style), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * "5 min": the number keeps the view's look and the unit letters take the style.
     */
    public static CharSequence formatMinutes(Context context, String text, int style) {
        return styleUnits(context, text, 0, style);
    }

    /**
     * "1 h 05 min": the units after the hour count take the style, the numbers do not.
     */
    public static CharSequence formatHoursAndMinutes(Context context, int hours, String text, int style) {
        // The start index is the digit count of hours, 1 for 1 and 2 for 12, so scanning begins
        // just after the hour number.
        return styleUnits(context, text, String.valueOf(hours).length(), style);
    }

    /**
     * Each run of letters from the index on gets its own span of the style.
     */
    private static CharSequence styleUnits(Context context, String text, int from, int style) {
        SpannableString spannable = new SpannableString(text);
        // Clamping keeps a start beyond the text from reading past its end; the loop then ends at
        // once.
        int i = Math.min(from, text.length());
        while (i < text.length()) {
            if (!Character.isLetter(text.charAt(i))) {
                i++;
                continue;
            }
            int start = i;
            while (i < text.length() && Character.isLetter(text.charAt(i)))
                i++;
            // For "1 h 05 min" this adds spans over "h" (2 to 3) and "min" (7 to 10), while digits
            // and spaces get none.
            spannable.setSpan(new TextAppearanceSpan(context, style), start, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
