package ci.gouv.dgbf.extension.server.service.api;

import ci.gouv.dgbf.extension.server.service.api.request.FilterDto;

/**
 * A filter of the service layer, subclassed by the library's caller.
 */
public abstract class AbstractFilter {

    /**
     * The returned DTO is what useFilter stores, as the tests check.
     */
    public abstract FilterDto toDto();
}
