/*
 * Tests the toolbar place search. Typed text fills a suggestion list of addresses, choosing one or
 * submitting a query moves the map and loads that area's venues, and the last query returns when
 * search reopens. openSearch expands the search action and returns its text field, and line
 * renders one suggestion row and reads a TextView from it. Suggestions arrive later, so each test
 * waits for the adapter count before reading rows.
 */
package org.lanvavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.lanvavik.android.utils.WMUtils;
import org.lanvavik.android.utils.geocoder.Address;
import org.robolectric.RuntimeEnvironment;

public class SearchTest extends AppTestBase {

    private MenuItem searchItem() {
        return activity.getToolbar().getMenu().findItem(R.id.menu_map_search);
    }

    /**
     * performIdentifierAction expands the action view, and the field can only be found after idle
     * lets it appear.
     */
    private SearchView.SearchAutoComplete openSearch() {
        activity.getToolbar().getMenu().performIdentifierAction(R.id.menu_map_search, 0);
        idle();
        return searchItem().getActionView().findViewById(R.id.search_src_text);
    }

    /**
     * Renders a fresh row with no recycled view, so the text reflects only that position's data.
     */
    private static String line(ListAdapter adapter, int position, int id) {
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void typingListsPlacesNearestFirstAndChoosingOneMovesTheMapThere() throws InterruptedException {
        // The device position is set before start so suggestions can be ranked by distance from
        // it, nearest first.
        deviceAt(59.9125, 10.7480);
        start(true);
        final SearchView.SearchAutoComplete field = openSearch();
        field.setText("oslo");
        waitFor(() -> field.getAdapter().getCount() == 3);

        ListAdapter suggestions = field.getAdapter();
        assertEquals("Karl Johans gate", line(suggestions, 0, R.id.mainAddressLineTextView));
        // A row splits the formatted address at its first comma. For example, "Karl Johans gate,
        // 0154 Oslo, Norway" gives the main line "Karl Johans gate" and the second line "0154
        // Oslo, Norway".
        assertEquals("0154 Oslo, Norway", line(suggestions, 0, R.id.addressTextView));
        assertEquals("Oslo", line(suggestions, 1, R.id.mainAddressLineTextView));
        assertEquals("Aker Brygge, 0250 Oslo, Norway", ((Address) suggestions.getItem(2)).getFormattedAddress());

        field.showDropDown();
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        // performItemClick looks up the row among the list's child views, which exist only after
        // measure and layout, so the list is sized to 320 by 480 first.
        popup.getListView().measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        popup.getListView().layout(0, 0, 320, 480);
        popup.performItemClick(2);
        // Choosing the third entry moves the map there, and the venue map ends up holding ids 3
        // and 4. The toolbar title takes the part before the first comma.
        waitFor(() -> WMUtils.getCurrentVenueMap().size() == 2);
        assertEquals("Aker Brygge", activity.getToolbar().getTitle().toString());
        assertTrue(WMUtils.getCurrentVenueMap().containsKey("3"));
        assertTrue(WMUtils.getCurrentVenueMap().containsKey("4"));

        // The last query comes back when search reopens
        assertEquals("oslo", openSearch().getText().toString());
    }

    @Test
    public void submittingAQueryMovesToItsFirstPlaceAndNoMatchStaysPut() throws InterruptedException {
        start(true);
        openSearch();
        SearchView searchView = (SearchView) searchItem().getActionView();
        // true submits the query, which moves to the first match without picking from the list.
        searchView.setQuery("bryggen", true);
        waitFor(() -> WMUtils.getCurrentVenueMap().size() == 1);
        assertEquals("Bryggen", activity.getToolbar().getTitle().toString());
        assertTrue(WMUtils.getCurrentVenueMap().containsKey("5"));

        // The zoom is saved so the test can show that the next, unmatched query leaves the camera
        // where it was.
        float zoom = map().getCameraPosition().zoom;
        searchView.setQuery("atlantis", true);
        // Nothing signals when a query finds no match, so the test sleeps briefly and runs pending
        // work before checking that nothing changed.
        Thread.sleep(500);
        idle();
        assertEquals("Bryggen", activity.getToolbar().getTitle().toString());
        assertEquals(zoom, map().getCameraPosition().zoom, 0);
        assertTrue(WMUtils.getCurrentVenueMap().containsKey("5"));
        searchItem().collapseActionView();
        // Collapsing and reopening restores even the query that found nothing.
        assertEquals("atlantis", openSearch().getText().toString());
    }

    @Test
    public void anAddressWithoutCommaHasNoSecondLine() throws InterruptedException {
        start(true);
        final SearchView.SearchAutoComplete field = openSearch();
        field.setText("bergen");
        waitFor(() -> field.getAdapter().getCount() == 2);
        // The two Bergen results may come in either order, so the row index is picked by the
        // formatted address.
        int bergen = "Bergen".equals(((Address) field.getAdapter().getItem(0)).getFormattedAddress()) ? 0 : 1;
        View row = field.getAdapter().getView(bergen, null, null);
        assertEquals("Bergen", ((TextView) row.findViewById(R.id.mainAddressLineTextView)).getText().toString());
        // An address with no comma gets no second line; that line is GONE.
        assertEquals(View.GONE, row.findViewById(R.id.addressTextView).getVisibility());
    }
}
