/*
 * Finds the list row around a text for tests that tap list items, waiting for the list to settle
 * first.
 */
package nl.selvoto.travelguide;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

/**
 * The list row (RecyclerView item) holding the index-th shown text view with the given text, taken once the
 * list has laid out its latest data: a row tapped before that has no adapter position and ignores the tap.
 */
public final class ListRow {
    private ListRow() {
    }

    public static View of(View root, String text, int index) {
        RecyclerView list = (RecyclerView) row(AppTestBase.texts(root, text).get(index)).getParent();
        // The first lookup only serves to find the list; after the wait the row is looked up
        // again, since layout may have rebound or replaced the earlier views.
        AppTestBase.waitFor("the list laid out", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // runs the pending frame
            return !list.isLayoutRequested() && !list.hasPendingAdapterUpdates();
        });
        return row(AppTestBase.texts(root, text).get(index));
    }

    private static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }
}
