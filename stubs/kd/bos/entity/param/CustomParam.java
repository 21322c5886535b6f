/*
 * Stand-in for the host platform's custom-parameter query: the keys to look up.
 */
package kd.bos.entity.param;

import java.util.Set;

public class CustomParam {
	private Set<String> searchKeySet;

	public void setSearchKeySet(Set<String> searchKeySet) {
		this.searchKeySet = searchKeySet;
	}

	public Set<String> getSearchKeySet() {
		return searchKeySet;
	}
}
