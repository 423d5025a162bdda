package ci.gouv.dgbf.extension.server.persistence;

import ci.gouv.dgbf.extension.server.persistence.query.DynamicQueryParameters;
import ci.gouv.dgbf.extension.server.persistence.query.QueryHints;

/**
 * The library's start: does the host's part, then prints the SQL the inspector gives.
 * Arguments: the first rows count, then the SQL.
 */
public class OracleHintsExample {

    /**
     * A subclass is needed because the base inspector is abstract.
     */
    static class OracleStatementInspector extends AbstractOracleStatementInspector {

        @Override
        public String inspect(String sql) {
            return super.inspect(sql);
        }
    }

    public static void main(String[] arguments) {
        DynamicQueryParameters<Object> parameters = new DynamicQueryParameters<>();
        // Both arguments are required; a non-numeric first one makes Integer.valueOf throw.
        parameters.hints().setFirstRowsCount(Integer.valueOf(arguments[0]));
        // The hints travel as a leading SQL comment, the form the inspector reads.
        String sql = "/* "+QueryHints.Stringifier.stringify(parameters.getHints())+" */ "+arguments[1];
        System.out.println(new OracleStatementInspector().inspect(sql));
    }
}
