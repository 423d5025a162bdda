/*
 * Checks that the inspector turns a leading comment holding stringified QueryHints into an Oracle
 * hint, and returns other SQL unchanged.
 */
package ci.gouv.dgbf.extension.server.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ci.gouv.dgbf.extension.server.persistence.query.QueryHints;

import org.junit.jupiter.api.Test;

class AbstractOracleStatementInspectorTest {

    static final String SQL = "select * from (select t.id from T t) where rownum <= 10";

    AbstractOracleStatementInspector inspector = new AbstractOracleStatementInspector() {};

    @Test
    void inspect_turnsHintsCommentIntoOracleHints() {
        QueryHints hints = new QueryHints();
        hints.setFirstRowsCount(10);
        // A first rows count of 10 becomes FIRST_ROWS(10) after the inner SELECT, which comes out
        // upper-cased; the outer select stays lower-case and the leading comment is dropped.
        assertEquals("select * from (SELECT /*+ FIRST_ROWS(10) */ t.id from T t) where rownum <= 10"
                , inspector.inspect("/* "+QueryHints.Stringifier.stringify(hints)+" */ "+SQL));
    }

    @Test
    void inspect_keepsCommentWithoutMarkersAndSqlWithoutComment() {
        // A comment without markers is kept, and SQL with no comment comes back as given.
        assertEquals("/* any comment */ "+SQL, inspector.inspect("/* any comment */ "+SQL));
        assertEquals(SQL, inspector.inspect(SQL));
    }
}
