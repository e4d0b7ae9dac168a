package cmcg.piranha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import piranha.searchservice.SearchService;

/**
 * The client against the search-service stand-in on loopback (its catalogue.tsv), reached through
 * the endpoint setting, and the window (run under Xvfb; skipped without a display).
 */
class PiranhaTest {

    private static SearchService service;

    @BeforeAll
    static void start() throws Exception {
        service = new SearchService(SearchService.class.getResourceAsStream("catalogue.tsv"));
        System.setProperty("cmcg.piranha.endpoint", service.start(0));
    }

    @AfterAll
    static void stop() {
        service.stop();
    }

    private static ArtistRequest artist(String name, int page) {
        return new ArtistRequest(name, String.valueOf(page), "", "YOUR-ASSOCIATE-TAG", "lite", "YOUR-DEVELOPER-TOKEN", "");
    }

    @Test
    void artistSearchReturnsTheArtistsAlbumsAndNoneForAnUnknownArtist() throws Exception {
        AmazonSearchBindingClient client = AmazonSearchBindingClientFactory.create();
        Details[] details = client.ArtistSearchRequest(artist("king crimson", 1)).getDetails();

        String[] titles = new String[details.length];
        for (int i = 0; i < details.length; i++) {
            titles[i] = details[i].getProductName();
            assertEquals("King Crimson", details[i].getArtists()[0]);
        }
        assertEquals(Arrays.asList("In the Court of the Crimson King", "Red", "Discipline"), Arrays.asList(titles));
        assertEquals("A landmark debut.", details[0].getReviews().getCustomerReviews()[0].getSummary());
        // the client pages until the service faults
        assertThrows(RemoteException.class, () -> client.ArtistSearchRequest(artist("king crimson", 2)));
        assertThrows(RemoteException.class, () -> client.ArtistSearchRequest(artist("Nobody Known", 1)));
    }

    @Test
    void similarityAndAsinSearchesFollowTheCatalogue() throws Exception {
        AmazonSearchBindingClient client = AmazonSearchBindingClientFactory.create();
        Details[] similar = client.SimilaritySearchRequest(
                new SimilarityRequest("B000003TA4", "", "YOUR-ASSOCIATE-TAG", "lite", "YOUR-DEVELOPER-TOKEN", "")).getDetails();
        assertEquals(2, similar.length);
        assertEquals("In the Court of the Crimson King", similar[0].getProductName());
        assertEquals("Fragile", similar[1].getProductName());

        Details[] item = client.AsinSearchRequest(
                new AsinRequest("B000002UJR", "YOUR-ASSOCIATE-TAG", "lite", "YOUR-DEVELOPER-TOKEN", "")).getDetails();
        assertEquals("Red", item[0].getProductName());
    }

    @Test
    void windowOpensAndListsTheAlbumsOfATypedArtist() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        AtomicReference<Piranha> window = new AtomicReference<Piranha>();
        SwingUtilities.invokeAndWait(() -> window.set(new Piranha()));
        Piranha piranha = window.get();
        try {
            assertTrue(piranha.isVisible());
            SwingUtilities.invokeAndWait(() -> {
                piranha.artistField.setText("Yes");
                piranha.actionPerformed(new ActionEvent(piranha.artistButton, ActionEvent.ACTION_PERFORMED, "getartist"));
            });
            assertEquals(2, piranha._storedAlbums.length);
            assertEquals("View albums by Yes", piranha.getAlbumInfo.getText());
        } finally {
            SwingUtilities.invokeAndWait(piranha::dispose);
        }
    }
}
