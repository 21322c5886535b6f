/*
 * Stand-in for the host platform's conversion rule; the batching reads none of its members.
 */
package kd.bos.entity.ctbotp;

public class CtConvertRuleElement {
}
