/*
 * Forward batching adds nothing of its own and uses the entry-weighted batching of the abstract
 * class unchanged.
 */
package kd.bos.ctbotp.batch;

import java.util.List;

import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;

public class CtConverBatchForForward extends AbstractCtConverBatch {
	
	
	public CtConverBatchForForward(CtPushArgs ctPushArgs) {
		super(ctPushArgs);
	}

	/**
	 * Delegates to the inherited batch, which packs bills by entry and subentry row counts.
	 */
	@Override
	public List<List<ListSelectedRow>> batch() {
		return super.batch();
	}

}
