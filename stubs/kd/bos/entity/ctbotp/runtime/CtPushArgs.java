/*
 * Stand-in for the host platform's push arguments: the rule, the source entity and the selected
 * rows of one push, filled by the push's caller.
 */
package kd.bos.entity.ctbotp.runtime;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;

public class CtPushArgs {
	private String ruleId;
	private String sourceEntityNumber;
	private List<ListSelectedRow> selectedRows;
	private String syncType;

	public CtPushArgs(String ruleId, String sourceEntityNumber, List<ListSelectedRow> selectedRows,
			String syncType) {
		this.ruleId = ruleId;
		this.sourceEntityNumber = sourceEntityNumber;
		this.selectedRows = selectedRows;
		this.syncType = syncType;
	}

	public String getRuleId() {
		return ruleId;
	}

	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	public List<ListSelectedRow> getSelectedRows() {
		return selectedRows;
	}

	public String getSyncType() {
		return syncType;
	}
}
