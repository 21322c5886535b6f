/*
 * Stand-in for the host platform's metadata of a link entry table under a bill.
 */
package kd.bos.entity;

public class LinkEntryType extends EntryType {
	public LinkEntryType(String name, String alias, String primaryKeyAlias, EntityType parent) {
		super(name, alias, primaryKeyAlias, parent);
	}
}
