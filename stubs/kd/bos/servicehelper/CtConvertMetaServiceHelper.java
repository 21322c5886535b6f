/*
 * Stand-in for the host platform's rule metadata service: returns the rule stored under an id.
 */
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.ctbotp.CtConvertRuleElement;

public class CtConvertMetaServiceHelper {
	private static final Map<String, CtConvertRuleElement> RULES = new HashMap<>();

	public static void putRule(String ruleId, CtConvertRuleElement rule) {
		RULES.put(ruleId, rule);
	}

	public static CtConvertRuleElement loadRule(String ruleId) {
		return RULES.get(ruleId);
	}
}
