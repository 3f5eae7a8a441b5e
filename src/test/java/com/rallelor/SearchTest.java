/*
 * Checks search as the user types, the sections it shows, clearing it, view all for one section,
 * and an artist's screen of albums and audio tracks. rows flattens a RecyclerView into the text
 * each row shows, with header rows prefixed by "# ", so whole result pages compare as one list.
 */
package com.rallelor;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import raagani.com.R;

/** J12: search and view all; J13: an artist's albums and audio tracks. */
public class SearchTest extends AppTest {

    /** Each row as its shown text, headers marked with "#". */
    static List<String> rows(RecyclerView list) {
        // Lays the list out so findViewByPosition finds every row.
        layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            // Ids are tried in this order and the first one present wins; a row with none of them
            // adds nothing, so the result can be shorter than the item count.
            for (int id : new int[] {R.id.headerText, R.id.albumTitle, R.id.trackTitle, R.id.name}) {
                TextView text = row.findViewById(id);
                if (text != null) {
                    rows.add((id == R.id.headerText ? "# " : "") + text.getText());
                    break;
                }
            }
        }
        return rows;
    }

    private SearchActivity search(String text) {
        launchHome();
        SearchActivity search = launch(SearchActivity.class, new android.content.Intent(app, SearchActivity.class));
        ((EditText) search.findViewById(R.id.searchText)).setText(text);
        return search;
    }

    @Test
    public void typingSearchesEverySectionThreeRowsEach() {
        SearchActivity search = search("temple");
        RecyclerView results = search.findViewById(R.id.resultsList_view);
        // Each section shows at most three rows, and sections with no match are left out: "temple"
        // matches no audio tracks or artists.
        assertEquals(List.of("# Albums", "Temple Live", "# Video tracks", "Temple Dawn", "Temple Dusk"), rows(results));

        ((EditText) search.findViewById(R.id.searchText)).setText("ra");
        // "ra" matches more artists than the three shown; view all shows four.
        assertEquals(List.of("# Albums", "Morning Ragas", "# Audio tracks", "Raga Bhairav", "Raga Malkauns", "Raga Todi",
                "# Artists", "Asha Rao", "Meera Devi", "Ravi Kumar"), rows(results));

        ((EditText) search.findViewById(R.id.searchText)).setText("mother's");
        assertEquals(List.of("# Audio tracks", "Mother's Lullaby"), rows(results));

        search.findViewById(R.id.clearSearch).performClick();
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void viewAllOpensTheWholeSection() throws Exception {
        SearchActivity search = search("ra");
        RecyclerView results = search.findViewById(R.id.resultsList_view);
        // The Artists header's position is found from the rows, and its view all control is
        // clicked.
        click(results, rows(results).indexOf("# Artists"), R.id.viewAll);
        SearchViewAllActivity all = (SearchViewAllActivity) followStartedActivity(search);
        assertEquals("Artists", ((TextView) all.findViewById(R.id.headerText)).getText().toString());
        assertEquals(List.of("Asha Rao", "Meera Devi", "Ravi Kumar", "Vikram Joshi"), rows(all.findViewById(R.id.resultsList_view)));
    }

    @Test
    public void artistRowOpensTheArtistsAlbumsAndAudioTracks() throws Exception {
        SearchActivity search = search("asha");
        RecyclerView results = search.findViewById(R.id.resultsList_view);
        results.getLayoutManager().findViewByPosition(rows(results).indexOf("Asha Rao")).performClick();
        ArtistContentActivity artist = (ArtistContentActivity) followStartedActivity(search);

        assertEquals("Asha Rao", ((TextView) artist.findViewById(R.id.artistName)).getText().toString());
        List<String> rows = rows(artist.findViewById(R.id.resultsList_view));
        // Albums are checked in order; the tracks are sorted before comparing, so their order is
        // not asserted.
        assertEquals(List.of("# Albums", "Folk Stories", "Morning Ragas", "# Audio tracks"), rows.subList(0, 4));
        List<String> tracks = new ArrayList<>(rows.subList(4, rows.size()));
        Collections.sort(tracks);
        assertEquals(List.of("Mother's Lullaby", "Raga Bhairav", "Raga Lalit", "River Tale"), tracks);
    }
}
