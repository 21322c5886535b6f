/*
 * Stand-in for the host platform's main entity: holds itself and every entity under it by name.
 */
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public class MainEntityType extends EntityType {
	private Map<String, EntityType> allEntities;

	public MainEntityType(String name, String alias, String primaryKeyAlias) {
		super(name, alias, primaryKeyAlias, null);
	}

	/**
	 * Made on first use, because EntityType's constructor adds the main entity itself before this
	 * class's field initializers would run.
	 */
	public Map<String, EntityType> getAllEntities() {
		if (allEntities == null) {
			allEntities = new HashMap<>();
		}
		return allEntities;
	}
}
