package ci.gouv.dgbf.extension.core;

import jakarta.json.bind.Jsonb;
import jakarta.json.bind.JsonbBuilder;

/**
 * Turns objects into JSON and back through JSON-B.
 */
public class Jsonifier {

    /**
     * JSON-B leaves null attributes out, so an object with none set gives this.
     */
    static final String NO_ATTRIBUTE_JSON = "{}";

    /**
     * One JSON-B instance per Jsonifier, reused by both methods.
     */
    private final Jsonb jsonb = JsonbBuilder.create();

    public String jsonifyAndDefaultToIfNoAttribute(Object object,String defaultValue) {
        String json = jsonb.toJson(object);
        // Exact string match, so an object with any attribute set never gets the default.
        return NO_ATTRIBUTE_JSON.equals(json) ? defaultValue : json;
    }

    public <T> T unjsonify(Class<T> klass,String json) {
        return jsonb.fromJson(json, klass);
    }
}
