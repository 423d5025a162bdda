/*
 * Rewrites an Oracle SQL statement by finding the block comment that carries serialized query
 * hints, cutting that comment out of the text and turning its content into an optimizer hint.
 * inspect hands the statement to processHints, which runs getComment, removeComment, QueryHints
 * unstringify and applyHints in that order. The marker comment is removed before the hint is
 * inserted, so it never reaches the database. FIRST_ROWS is the only hint built, using
 * hintFirstRowsFormat, which subclasses may replace.
 */
package ci.gouv.dgbf.extension.server.persistence;

import ci.gouv.dgbf.extension.core.StringCore;
import ci.gouv.dgbf.extension.server.persistence.query.QueryHints;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public abstract class AbstractOracleStatementInspector {

    protected String hintFirstRowsFormat = "FIRST_ROWS(%s)";

    protected AbstractOracleStatementInspector() {

    }

    protected String inspect(String sql) {
        return processHints(sql);
    }

    private String processHints(String sql) {
        String comment = getComment(sql);
        sql = removeComment(sql,comment);
        QueryHints hints = QueryHints.Stringifier.unstringify(comment);
        sql = applyHints(sql,hints);
        return sql;
    }

    /**
     * A blank input is returned as is rather than as null; removeComment and unstringify both
     * treat that blank result as "no hints".
     */
    String getComment(String string) {
        if(StringCore.isBlank(string))
            return string;
        Matcher matcher = COMMENT_PATTERN.matcher(string);
        // Only a comment holding hints is taken; other comments, such as optimizer hints, stay.
        while(matcher.find())
            if(QueryHints.Stringifier.unstringify(matcher.group(1)) != null)
                return matcher.group(1).trim();
        return null;
    }

    String removeComment(String sql,String comment) {
        if(StringCore.isBlank(comment))
            return sql;
        // replace drops every occurrence of the comment text, not only the first.
        return sql.replace(comment,"").trim();
    }

    String applyHints(String sql,QueryHints hints) {
        if(hints == null)
            return sql;
        String hintsAsString = buildHintsAsString(hints);
        if(StringCore.isBlank(hintsAsString))
            return sql;
        // Inserts the hints right after the first "(" followed by SELECT
        return sql.replaceFirst("\\(\\s*(?i)select","(SELECT /*+ "+hintsAsString+" */");
    }

    /**
     * The LinkedHashSet keeps insertion order and drops duplicates. Without a count the result is
     * "", which applyHints treats as nothing to apply.
     */
    String buildHintsAsString(QueryHints hints) {
        Set<String> strings = new LinkedHashSet<>();
        if(hints.getFirstRowsCount() != null)
            strings.add(hintFirstRowsFormat.formatted(hints.getFirstRowsCount()));
        return strings.stream().collect(Collectors.joining(" "));
    }

    private static final Pattern COMMENT_PATTERN = Pattern.compile("(/\\*.*?\\*/)", Pattern.DOTALL);
}
