/*
 * Gathers the inputs of a dynamically built JPA query: projection, filter, paging, result mode,
 * hints and a list of predicates. Each predicate holds a name, a parameter name and value, and an
 * expression. projection(), filter(), page() and hints() create their object on first call so
 * callers can fill it in place. The static getters return null for a null holder instead of
 * failing. Predicates are rendered into a WHERE or a HAVING clause joined by AND, and all their
 * values are bound to a TypedQuery by parameter name.
 */
package ci.gouv.dgbf.extension.server.persistence.query;

import ci.gouv.dgbf.extension.core.Constant;
import ci.gouv.dgbf.extension.core.Core;
import ci.gouv.dgbf.extension.server.service.api.AbstractFilter;
import ci.gouv.dgbf.extension.server.service.api.request.FilterDto;
import ci.gouv.dgbf.extension.server.service.api.request.PageDto;
import ci.gouv.dgbf.extension.server.service.api.request.ProjectionDto;

import jakarta.persistence.TypedQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

public class DynamicQueryParameters<T> {

	@Getter @Setter ProjectionDto projection;
	/**
	 * Initialised at construction, so it is never null on an existing holder.
	 * getProcessedProjectionsNames hands out this same set, not a copy.
	 */
	Set<String> processedProjectionsNames = new LinkedHashSet<>();
	@Getter @Setter Supplier<String> projectionsStringSupplier;
	@Getter @Setter FilterDto filter;
	@Getter @Setter PageDto page;
	@Getter @Setter ResultMode resultMode;
	Predicates predicates;
	@Getter @Setter QueryHints hints;

    public ProjectionDto projection() {
    	if(projection == null)
    		projection = new ProjectionDto();
		return projection;
    }

    public FilterDto filter() {
    	if(filter == null)
    		filter = new FilterDto();
    	return filter;
    }

    /**
     * A null argument keeps the current filter rather than clearing it.
     */
    public void useFilter(AbstractFilter filter) {
        if(filter != null)
            this.filter = filter.toDto();
    }

    /**
     * The predicate is kept only if addable. nullable is never set here, so a null value means the
     * predicate is silently dropped.
     */
    public void addPredicate(String name,String parameterName,Object parameterValue,String expression,boolean having) {
    	Predicate predicate = new Predicate();
    	predicate.name = name;
    	predicate.parameterName = parameterName;
    	predicate.parameterValue = parameterValue;
    	predicate.expression = expression;
    	predicate.having = having;
    	predicates().add(predicate);
    }

    public void addPredicate(String name,String parameterName,Object parameterValue,String expression) {
    	addPredicate(name, parameterName, parameterValue, expression, false);
    }

	/**
	 * The parameter name doubles as the predicate name, and the predicate goes to WHERE.
	 */
	public void addPredicate(String parameterName,Object parameterValue,String expression) {
    	addPredicate(parameterName, parameterName, parameterValue, expression, false);
	}

    Predicates predicates() {
    	if(predicates == null)
    		predicates = new Predicates();
    	return predicates;
    }

    public PageDto page() {
    	if(page == null)
    		page = new PageDto();
    	return page;
    }

	public QueryHints hints() {
		if(hints == null)
			hints = new QueryHints();
		return hints;
	}

    /**
     * Lets the static getters read a field through a possibly null holder, yielding null in that
     * case.
     */
    static <T> T get(DynamicQueryParameters<?> parameters,Function<DynamicQueryParameters<?>,T> function) {
    	if(parameters == null)
    		return null;
    	return function.apply(parameters);
    }

    public static ProjectionDto getProjection(DynamicQueryParameters<?> parameters) {
    	return get(parameters,p -> p.projection);
    }

	public static Set<String> getProjectionNames(DynamicQueryParameters<?> parameters) {
		ProjectionDto projection = getProjection(parameters);
		if(projection == null)
			return Collections.emptySet();
		return projection.getNames();
	}

	/**
	 * The result can be null only when the holder itself is null, because the field is
	 * initialised.
	 */
	static Set<String> getProcessedProjectionsNames(DynamicQueryParameters<?> parameters) {
		Set<String> names = get(parameters,p -> p.processedProjectionsNames);
		if(names == null)
			return Collections.emptySet();
		return names;
	}

    public static FilterDto getFilter(DynamicQueryParameters<?> parameters) {
    	return get(parameters,p -> p.filter);
    }

    public static PageDto getPage(DynamicQueryParameters<?> parameters) {
    	return get(parameters,p -> p.page);
    }

    public enum ResultMode {
    	COLLECTION,ONE,COUNT
    }

    public static ResultMode getResultMode(DynamicQueryParameters<?> parameters) {
    	return get(parameters, p -> p.resultMode);
    }

    /**
     * Falls back to COLLECTION when either the holder or its resultMode is null.
     */
    public static ResultMode getResultModeOrDefaultIfNull(DynamicQueryParameters<?> parameters) {
    	return Optional.ofNullable(getResultMode(parameters)).orElseGet(() -> ResultMode.COLLECTION);
    }

    public static boolean hasProjectionsStringSupplier(DynamicQueryParameters<?> parameters) {
    	return Optional.ofNullable(parameters).map(p -> p.projectionsStringSupplier != null).orElseGet(() -> false);
    }
    
    /* Predicates */

    @ToString
    static class Predicates {
    	/**
    	 * Created on the first add, so it stays null while no predicate has been accepted.
    	 */
    	List<Predicate> list;

		void add(Predicate predicate) {
			if(predicate == null || !predicate.addable())
    			return;
    		list().add(predicate);
    	}

    	List<Predicate> list() {
    		if(list == null)
    			list = new ArrayList<>();
    		return list;
    	}

		String buildWhere() {
    		return buildFilter(false);
    	}

		String buildHaving() {
    		return buildFilter(true);
    	}

		/**
		 * Two WHERE predicates "a = :a" and "b = :b" give the keyword followed by "a = :a AND b =
		 * :b". No matching predicate gives "", so the caller can append the result
		 * unconditionally.
		 */
		String buildFilter(boolean having) {
    		Set<String> expressions = getExpressions(having);
    		if(expressions.isEmpty())
    			return "";
    		return (having ? "HAVING" : "WHERE")+ Constant.SPACE+expressions.stream().collect(Collectors.joining(" AND "));
    	}

    	Set<String> getExpressions(boolean having) {
    		if(list == null)
    			return Collections.emptySet();
			// The LinkedHashSet drops repeated expressions while keeping the order in which they
			// were first added.
			return new LinkedHashSet<String>(list.stream().filter(predicate -> predicate.havingEquals(having)).map(predicate -> predicate.expression).toList());
		}

		/**
		 * Every predicate's value is bound here, WHERE and HAVING alike. A null list binds
		 * nothing.
		 */
		void setParameters(TypedQuery<?> query) {
    		getParametersValues().entrySet().forEach(entry -> {
    			query.setParameter(entry.getKey(), entry.getValue());
    		});
    	}

		Map<String,Object> getParametersValues() {
    		// Predicates sharing a parameter name bind it once, with the last value, and a nullable
    		// predicate binds its null value.
    		return Optional.ofNullable(list).orElse(Collections.emptyList()).stream().collect(LinkedHashMap::new,(map,predicate) -> map.put(predicate.parameterName,predicate.parameterValue),Map::putAll);
    	}

		/**
		 * False when either collection is empty. Matching uses the predicate name, not the
		 * parameter name, and the whole list is scanned even after a hit.
		 */
		boolean hasOneOfNames(Collection<String> names) {
			if(Core.or(Core.isCollectionEmpty(names),Core.isCollectionEmpty(list)))
				return false;
			boolean found = false;
			for(Predicate predicate : list) {
				if(names.contains(predicate.name)) {
					found = true;
				}
			}
			return found;
		}

		static boolean hasOneOfNames(Predicates predicates,Collection<String> names) {
			return predicates !=null && predicates.hasOneOfNames(names);
		}
    }

    @Getter @Setter
    @Accessors(chain = true,fluent = true)
    @ToString
    static class Predicate {
    	String name;
    	String parameterName;
    	Object parameterValue;
    	String expression;
		boolean nullable;
    	boolean having;

    	/**
    	 * A value of 10 is always accepted. A null value is accepted only when nullable is true.
    	 */
    	boolean addable() {
    		return (parameterValue == null && nullable) || parameterValue != null;
    	}

    	boolean havingEquals(boolean value) {
    		return having == value;
    	}
    }

}
