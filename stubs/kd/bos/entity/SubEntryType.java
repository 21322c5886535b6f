/*
 * Stand-in for the host platform's metadata of a subentry table under an entry.
 */
package kd.bos.entity;

public class SubEntryType extends EntryType {
	public SubEntryType(String name, String alias, String primaryKeyAlias, EntityType parent) {
		super(name, alias, primaryKeyAlias, parent);
	}
}
