/*
 * Stand-in for the host platform's sync types of a push: forward or reverse.
 */
package kd.bos.entity.ctbotp.constants;

public enum SyncTypeEnum {
	FORWARD("forward"), REVERSE("reverse");

	private final String value;

	SyncTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
