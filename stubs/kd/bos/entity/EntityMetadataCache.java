/*
 * Stand-in for the host platform's entity metadata cache: returns the entity stored under a number.
 */
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public class EntityMetadataCache {
	private static final Map<String, MainEntityType> TYPES = new HashMap<>();

	public static void putDataEntityType(String number, MainEntityType type) {
		TYPES.put(number, type);
	}

	public static MainEntityType getDataEntityType(String number) {
		return TYPES.get(number);
	}
}
