/*
 * Starts a SearchService on loopback from the catalogue.tsv resource, puts the address it returns
 * into the cmcg.piranha.endpoint system property, then builds the Piranha window on the Swing
 * event thread and checks the albums it keeps for a typed artist. The service is shared by the
 * whole class: it is started once before any test and stopped once after all of them.
 */
package cmcg.piranha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import piranha.searchservice.SearchService;

/**
 * The window (run under Xvfb; skipped without a display), its client reaching the search-service
 * stand-in on loopback (its catalogue.tsv) through the endpoint setting.
 */
class PiranhaTest {

    private static SearchService service;

    @BeforeAll
    static void start() throws Exception {
        service = new SearchService(SearchService.class.getResourceAsStream("catalogue.tsv"));
        // The property is set here, before the test constructs the window, so the window's client
        // already sees it; its value is the string start returns.
        System.setProperty("cmcg.piranha.endpoint", service.start(0));
    }

    @AfterAll
    static void stop() {
        service.stop();
    }

    @Test
    void windowOpensAndListsTheAlbumsOfATypedArtist() throws Exception {
        // An assumption rather than an assertion, so a headless run reports the test as skipped
        // instead of failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        AtomicReference<Piranha> window = new AtomicReference<Piranha>();
        // Swing components are built on the event thread; the AtomicReference carries the window
        // out of the lambda, which cannot assign a local variable.
        SwingUtilities.invokeAndWait(() -> window.set(new Piranha()));
        Piranha piranha = window.get();
        try {
            assertTrue(piranha.isVisible());
            SwingUtilities.invokeAndWait(() -> {
                piranha.artistField.setText("Yes");
                // Fires the event the artist button would fire, with command "getartist", inside
                // invokeAndWait so the assertions below run only after the handler has returned.
                piranha.actionPerformed(new ActionEvent(piranha.artistButton, ActionEvent.ACTION_PERFORMED, "getartist"));
            });
            assertEquals(2, piranha._storedAlbums.length);
            assertEquals("View albums by Yes", piranha.getAlbumInfo.getText());
        } finally {
            // Disposed in finally so that a failed assertion still closes the window.
            SwingUtilities.invokeAndWait(piranha::dispose);
        }
    }
}
