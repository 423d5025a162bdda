/*
 * Shared string constants, here one space; the private constructor blocks instances.
 */
package ci.gouv.dgbf.extension.core;

public class Constant {

    public static final String SPACE = " ";

    private Constant(){}
}
