package ci.gouv.dgbf.extension.core;

import org.apache.commons.lang3.StringUtils;

public class StringCore {

    /**
     * Static helpers only, so no instances.
     */
    private StringCore(){}

    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(String string) {
        return StringUtils.isBlank(string);
    }
}
