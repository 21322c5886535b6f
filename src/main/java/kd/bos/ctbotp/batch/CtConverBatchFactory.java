/*
 * Picks the batching strategy for a push from its sync type.
 */
package kd.bos.ctbotp.batch;

import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;

public class CtConverBatchFactory {
	public static ICtConvertBatchService getCtConvertBatchService(CtPushArgs ctPushArgs) {
		// Only the FORWARD value selects weight-based batching; any other sync type, null
		// included, gets the fixed-size reverse batching.
		if (SyncTypeEnum.FORWARD.getValue().equals(ctPushArgs.getSyncType())) {
			return new CtConverBatchForForward(ctPushArgs);
		}

		return new CtConverBatchForReverse(ctPushArgs);

	}
}
