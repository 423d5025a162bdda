/*
 * Carries a set of projection names, with a Lombok-generated getter and setter.
 */
package ci.gouv.dgbf.extension.server.service.api.request;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class ProjectionDto {

    private Set<String> names;
}
