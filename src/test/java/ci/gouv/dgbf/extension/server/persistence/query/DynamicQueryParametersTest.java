/*
 * Exercises DynamicQueryParameters. Predicates carry a name, an optional bound name, a value and
 * an expression; they are joined into WHERE or HAVING text and bound onto a query. Other tests
 * cover repeated and nullable predicates, lookup by name, the static getters given null
 * parameters, and storing a filter's DTO.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ci.gouv.dgbf.extension.server.persistence.query.DynamicQueryParameters.ResultMode;
import ci.gouv.dgbf.extension.server.service.api.AbstractFilter;
import ci.gouv.dgbf.extension.server.service.api.request.FilterDto;

import jakarta.persistence.TypedQuery;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DynamicQueryParametersTest {

    @Test
    void predicates_buildWhereAndHavingAndBindParameters() {
        DynamicQueryParameters<Object> parameters = new DynamicQueryParameters<>();
        parameters.addPredicate("code", "C1", "t.code = :code");
        // With four arguments the value N1 is bound under the second name, nameValue, which
        // matches the placeholder, not under name.
        parameters.addPredicate("name", "nameValue", "N1", "t.name = :nameValue");
        // A null value without the nullable flag leaves this predicate out of both the clause and
        // the bindings.
        parameters.addPredicate("other", null, "t.other = :other");
        // The WHERE text shows the shared expression only once, yet code2 is still bound to C2, as
        // the map below shows.
        parameters.addPredicate("code2", "C2", "t.code = :code");
        // The trailing true sends this predicate to HAVING instead of WHERE, and 5 is bound under
        // total.
        parameters.addPredicate("total", "total", 5, "SUM(t.amount) > :total", true);
        DynamicQueryParameters.Predicates predicates = parameters.predicates();
        assertEquals("WHERE t.code = :code AND t.name = :nameValue", predicates.buildWhere());
        assertEquals("HAVING SUM(t.amount) > :total", predicates.buildHaving());

        Map<String,Object> bound = new LinkedHashMap<>();
        // The proxy records each call's first argument as a name and its second as a value, so the
        // map holds what setParameters binds.
        TypedQuery<?> query = (TypedQuery<?>) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {TypedQuery.class}
                , (proxy, method, arguments) -> bound.put((String) arguments[0], arguments[1]));
        predicates.setParameters(query);
        // Map equality ignores order, so this checks which pairs are bound, not the order of
        // binding.
        assertEquals(Map.of("code", "C1", "nameValue", "N1", "code2", "C2", "total", 5), bound);
    }

    @Test
    void predicates_addedTwiceOrNullableBindOnce() {
        DynamicQueryParameters<Object> parameters = new DynamicQueryParameters<>();
        parameters.addPredicate("code", "C1", "t.code = :code");
        // Adding the same predicate twice still gives one WHERE term and one value.
        parameters.addPredicate("code", "C1", "t.code = :code");
        // nullable(true) keeps a predicate that has no value, so it enters WHERE and its name maps
        // to null.
        parameters.predicates().add(new DynamicQueryParameters.Predicate().parameterName("none").expression("t.none = :none").nullable(true));
        assertEquals("WHERE t.code = :code AND t.none = :none", parameters.predicates().buildWhere());
        Map<String,Object> values = new LinkedHashMap<>(Map.of("code", "C1"));
        // Map.of rejects null values, hence the separate put.
        values.put("none", null);
        assertEquals(values, parameters.predicates().getParametersValues());
    }

    @Test
    void predicates_hasOneOfNames() {
        DynamicQueryParameters<Object> parameters = new DynamicQueryParameters<>();
        parameters.addPredicate("code", "C1", "t.code = :code");
        // True when any listed name matches a predicate name; false when nothing matches or the
        // list is empty.
        assertTrue(DynamicQueryParameters.Predicates.hasOneOfNames(parameters.predicates(), List.of("x", "code")));
        assertFalse(DynamicQueryParameters.Predicates.hasOneOfNames(parameters.predicates(), List.of("x")));
        assertFalse(DynamicQueryParameters.Predicates.hasOneOfNames(parameters.predicates(), List.of()));
    }

    @Test
    void staticGetters_defaultForNullParameters() {
        // With null parameters the getters fall back to an empty set, COLLECTION mode and false.
        assertEquals(Set.of(), DynamicQueryParameters.getProjectionNames(null));
        assertEquals(ResultMode.COLLECTION, DynamicQueryParameters.getResultModeOrDefaultIfNull(null));
        assertFalse(DynamicQueryParameters.hasProjectionsStringSupplier(null));
    }

    @Test
    void useFilter_storesDtoAndIgnoresNull() {
        DynamicQueryParameters<Object> parameters = new DynamicQueryParameters<>();
        FilterDto dto = new FilterDto();
        parameters.useFilter(new AbstractFilter() {
            @Override
            public FilterDto toDto() {
                return dto;
            }
        });
        // A null filter is ignored, so the DTO stored before it remains.
        parameters.useFilter(null);
        assertSame(dto, parameters.getFilter());
    }
}
