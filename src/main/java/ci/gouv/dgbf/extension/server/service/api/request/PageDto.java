/*
 * Request type declaring no fields or methods, so its instances carry no data.
 */
package ci.gouv.dgbf.extension.server.service.api.request;

public class PageDto {

}
