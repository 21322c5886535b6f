/*
 * Stand-in for the host platform's metadata of an entry table under a bill.
 */
package kd.bos.entity;

public class EntryType extends EntityType {
	public EntryType(String name, String alias, String primaryKeyAlias, EntityType parent) {
		super(name, alias, primaryKeyAlias, parent);
	}
}
