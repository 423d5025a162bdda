package ci.gouv.dgbf.extension.core;

import java.util.Collection;

import org.apache.commons.lang3.BooleanUtils;

public class Core {

    private Core(){}

    /**
     * True when any of the values is true.
     */
    public static boolean or(boolean...values) {
        // Commons Lang throws on a null or empty array instead of returning false.
        return BooleanUtils.or(values);
    }

    /**
     * True for null or empty.
     */
    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
