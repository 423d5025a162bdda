/*
 * Holds query hints, here a first-rows count serialized in JSON as "nombre_premiere_ligne", and
 * lets them travel as text. Stringifier wraps the JSON between two copies of a marker, and
 * unstringify parses the text found between them. The shared Jsonifier is created on first use
 * unless one was assigned to the public field beforehand.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import ci.gouv.dgbf.extension.core.Jsonifier;
import ci.gouv.dgbf.extension.core.StringCore;

import jakarta.json.bind.annotation.JsonbProperty;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

@Getter @Setter
public class QueryHints {

    @JsonbProperty("nombre_premiere_ligne")
    private Integer firstRowsCount;

    public static class Stringifier {

        public static Jsonifier JSONIFIER;

        static final String AS_STRING_MARKER = "QH@5";

        private Stringifier(){}

        public static String stringify(QueryHints hints) {
            if(hints == null)
                return null;
            // When the jsonifier returns null, stringify returns null rather than a marker-wrapped
            // empty value.
            String json = jsonifier().jsonifyAndDefaultToIfNoAttribute(hints, null);
            if(json == null)
                return null;
            return format(json);
        }

        static String format(String string) {
            return AS_STRING_MARKER+string+AS_STRING_MARKER;
        }

        public static QueryHints unstringify(String string) {
            if(StringCore.isBlank(string))
                return null;
            string = unformat(string);
            if(StringCore.isBlank(string))
                return null;
            return jsonifier().unjsonify(QueryHints.class, string);
        }

        /**
         * substringBetween yields null unless the marker appears twice. unstringify then returns
         * null, which is how getComment skips ordinary SQL comments.
         */
        static String unformat(String string) {
            return StringUtils.substringBetween(string, AS_STRING_MARKER);
        }

        static Jsonifier jsonifier() {
            if(JSONIFIER == null)
                JSONIFIER = new Jsonifier();
            return JSONIFIER;
        }
    }

}
