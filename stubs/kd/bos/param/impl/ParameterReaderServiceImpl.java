/*
 * Stand-in for the host platform's custom-parameter cache: each searched key is read from the
 * Java system properties, and absent keys are left out.
 */
package kd.bos.param.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.CustomParam;

public class ParameterReaderServiceImpl {
	public Map<String, String> loadCustomParameterFromCache(CustomParam customParam) {
		Map<String, String> values = new HashMap<>();
		for (String key : customParam.getSearchKeySet()) {
			String value = System.getProperty(key);
			if (value != null) {
				values.put(key, value);
			}
		}
		return values;
	}
}
