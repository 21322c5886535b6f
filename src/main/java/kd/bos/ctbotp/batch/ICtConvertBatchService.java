/*
 * Defines the single batching call that the factory's implementations override.
 */
package kd.bos.ctbotp.batch;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;

/**
 * 转换结果数据分批次服务（处理默认转换的时候，源单单据过大的情况）
 */
public interface ICtConvertBatchService{

	/**
	 * The default returns no batches at all, so an implementation that does not override it would
	 * push nothing.
	 */
	default List<List<ListSelectedRow>> batch() {
		return new ArrayList<>();
	}
}
