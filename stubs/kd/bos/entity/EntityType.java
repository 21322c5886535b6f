/*
 * Stand-in for the host platform's entity metadata: an entity's name, its table (alias), its
 * primary key column and its parent. A new entity adds itself to its main entity's map.
 */
package kd.bos.entity;

public class EntityType {
	private final String name;
	private final String alias;
	private final PrimaryKey primaryKey;
	private final EntityType parent;

	public EntityType(String name, String alias, String primaryKeyAlias, EntityType parent) {
		this.name = name;
		this.alias = alias;
		this.primaryKey = new PrimaryKey(primaryKeyAlias);
		this.parent = parent;
		EntityType main = this;
		while (main.parent != null) {
			main = main.parent;
		}
		if (main instanceof MainEntityType) {
			((MainEntityType) main).getAllEntities().put(name, this);
		}
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public EntityType getParent() {
		return parent;
	}

	public PrimaryKey getPrimaryKey() {
		return primaryKey;
	}

	/** The primary key property; its alias is the key column. */
	public static class PrimaryKey {
		private final String alias;

		PrimaryKey(String alias) {
			this.alias = alias;
		}

		public String getAlias() {
			return alias;
		}
	}
}
