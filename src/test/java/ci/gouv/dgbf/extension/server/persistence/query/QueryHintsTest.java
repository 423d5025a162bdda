/*
 * Checks QueryHints.Stringifier, which frames the hints' JSON with one marker on each side and
 * reads it back from between two markers.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class QueryHintsTest {

    @Test
    void stringify_wrapsJsonInMarkersAndGivesNullWithoutAttribute() {
        QueryHints hints = new QueryHints();
        // When no attribute is set, stringify gives null instead of an empty frame.
        assertNull(QueryHints.Stringifier.stringify(hints));
        hints.setFirstRowsCount(10);
        assertEquals("QH@5{\"nombre_premiere_ligne\":10}QH@5", QueryHints.Stringifier.stringify(hints));
    }

    @Test
    void unstringify_readsJsonBetweenMarkersAndGivesNullWithoutTwoMarkers() {
        // Text outside the markers, here comment signs, is ignored.
        assertEquals(25, QueryHints.Stringifier.unstringify("/* QH@5{\"nombre_premiere_ligne\":25}QH@5 */").getFirstRowsCount());
        // With only one marker, no hints are read.
        assertNull(QueryHints.Stringifier.unstringify("QH@5{\"nombre_premiere_ligne\":25}"));
    }
}
