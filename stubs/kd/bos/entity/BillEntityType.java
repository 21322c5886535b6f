/*
 * Stand-in for the host platform's bill entity: a main entity with the route key of its database.
 */
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
	private final String dbRouteKey;

	public BillEntityType(String name, String alias, String primaryKeyAlias, String dbRouteKey) {
		super(name, alias, primaryKeyAlias);
		this.dbRouteKey = dbRouteKey;
	}

	public String getDBRouteKey() {
		return dbRouteKey;
	}
}
