/*
 * Batches reverse pushes by row count alone, without querying entry tables. It still loads the
 * rule and entity metadata, then cuts the selected rows into fixed-size chunks, 2000 unless a
 * custom parameter sets another size.
 */
package kd.bos.ctbotp.batch;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.util.CtCustomParamsUtil;

import org.apache.commons.collections4.ListUtils;

public class CtConverBatchForReverse extends AbstractCtConverBatch {
	
	
	public CtConverBatchForReverse(CtPushArgs ctPushArgs) {
		super(ctPushArgs);
	}

	@Override
	public List<List<ListSelectedRow>> batch() {
		// Sets rule and sourceMainEntity as the parent class does, though no entry counting
		// follows.
		init();
		
		List<ListSelectedRow> listSelectedRows = ctPushArgs.getSelectedRows();

		//分批处理
		int batchSize = 2000;
		//取自定义的分批批次大小
		String cusBatchSize = CtCustomParamsUtil.getCustomParamsParamByKey("KEY_CTBOTP_CTPUSH_BATCH_R_SIZE");
		if(!StringUtils.isBlank(cusBatchSize)) {
			// A non-numeric value throws NumberFormatException, and a value of zero or less makes
			// the partition below throw IllegalArgumentException.
			batchSize = Integer.parseInt(cusBatchSize);
		}
		
		// The chunks are consecutive sublist views in selection order, and the last chunk may be
		// smaller.
		return ListUtils.partition(listSelectedRows, batchSize);
	}

}
