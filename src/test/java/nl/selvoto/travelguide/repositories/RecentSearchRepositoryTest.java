/*
 * Checks that the recent-search list survives unreadable stored JSON, keeps at most ten places,
 * and keeps each main text only once, with the latest store winning. It runs under Robolectric and
 * gets the repository from the app's dagger component.
 */
package nl.selvoto.travelguide.repositories;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.selvoto.travelguide.TravelguideApplication;
import nl.selvoto.travelguide.model.GooglePlace;

@RunWith(RobolectricTestRunner.class)
public class RecentSearchRepositoryTest {

    private static GooglePlace place(String mainText, String description) {
        GooglePlace place = new GooglePlace();
        place.mMainText = mainText;
        place.mDescription = description;
        return place;
    }

    @Test
    public void keepsTheTenLatestPlacesOnceEachByName() {
        RecentSearchRepository repository = TravelguideApplication.daggerComponent.recentSearchRepository();
        // Stored text that is not JSON loads as an empty list instead of failing. It also gives
        // the test a known, empty starting point.
        repository.getSharedPreferences().edit().putString("recent_search", "not json").commit();
        assertEquals(0, repository.load().getItems().size());

        for (int i = 1; i <= 12; i++) repository.store(place("Place " + i, null));
        // After twelve stores, Places 3 to 12 remain. Storing Place 5 again drops its older entry,
        // which leaves nine, and appends the new one with its description "again", so Place 3
        // stays.
        repository.store(place("Place 5", "again")); // moves to the end, the older one goes
        List<GooglePlace> items = repository.load().getItems();
        assertEquals(List.of("Place 3", "Place 4", "Place 6", "Place 7", "Place 8", "Place 9", "Place 10", "Place 11", "Place 12", "Place 5"),
                items.stream().map(GooglePlace::getMainText).collect(Collectors.toList()));
        assertEquals("again", items.get(9).mDescription);

        // The list is full at ten, so Place 13 pushes out Place 3.
        repository.store(place("Place 13", null)); // a new one drops the oldest
        items = repository.load().getItems();
        assertEquals(10, items.size());
        assertEquals("Place 4", items.get(0).mMainText);
        assertEquals("Place 13", items.get(9).mMainText);
    }
}
