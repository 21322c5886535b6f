/*
 * Splits the rows selected for a push into batches whose combined entry weight stays near a
 * configurable size. batch() loads the rule and source entity metadata and gives every selected
 * bill a default weight of 1. It then queries the ids of each mapped entry table per bill, and the
 * ids of each subentry table grouped by parent entry id. Entry and subentry counts are summed per
 * bill into billEntryCountMap. batchData packs those weights greedily into id sets, which
 * batchSelData maps back to the selected rows. Every query uses IN lists cut into chunks so that
 * no single statement grows too long.
 */
package kd.bos.ctbotp.batch;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import kd.bos.util.CtCustomParamsUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.ListUtils;

public class AbstractCtConverBatch implements ICtConvertBatchService {
	/**
	 * Supplies the rule id, the source entity number and the selected rows; subclasses read it
	 * directly.
	 */
	protected CtPushArgs ctPushArgs;
	// 每单分录行数
	protected Map<Long, Integer> billEntryCountMap = new HashMap<>(16);
	// 转换规则定义接口
	protected CtConvertRuleElement rule;
	// 源单实体元数据对象
	protected MainEntityType sourceMainEntity;
	// 源单id集合
	protected Set<Long> idSet = new HashSet<>(16);

	protected List<Long> overSizeBillIds = new ArrayList<>(16);

	// 一个sql语句处理的数据
	private int sqlBatchCount = 2000;

	public AbstractCtConverBatch(CtPushArgs ctPushArgs) {
		this.ctPushArgs = ctPushArgs;
	}

	/**
	 * The custom parameter overrides the default of 2000 ids per IN list; an empty value keeps the
	 * default.
	 */
	private int getSqlBatchCount() {
		String sqlBatchCountCus = CtCustomParamsUtil
				.getCustomParamsParamByKey("KEY_CTBOTP_CTPUSH_BATCH_SQL_ID_SUM");
		if (StringUtils.isEmpty(sqlBatchCountCus)) {
			return sqlBatchCount;
		}

		// A non-numeric value throws NumberFormatException, and zero or a negative value later
		// makes ListUtils.partition throw IllegalArgumentException.
		return Integer.parseInt(sqlBatchCountCus);
	}

	/**
	 * Must run before the queries, because readEntryIds reads sourceMainEntity's entity map.
	 */
	public void init() {
		this.rule = CtConvertMetaServiceHelper.loadRule(ctPushArgs.getRuleId());
		sourceMainEntity = EntityMetadataCache.getDataEntityType(ctPushArgs.getSourceEntityNumber());
	}

	@Override
	public List<List<ListSelectedRow>> batch() {
		init();

		// id与源单map
		Map<Long, List<ListSelectedRow>> selRowsMap = new HashMap<>();
		// Must run before readEntryIds, because idSet, which it fills, is what the entry queries
		// are keyed on.
		initData(selRowsMap);

		Map<String, EntityType> entityTypeMap = this.sourceMainEntity.getAllEntities();

		// 单据id，分录id
		Map<Long, Map<String, List<Long>>> billEntryIdMap = new HashMap<>();
		// 查询所有分录的id
		readEntryIds(entityTypeMap, billEntryIdMap);

		Map<String, List<Long>> entryIdMap = new HashMap<>(16);

		collectEntry(billEntryIdMap, entryIdMap);

		// Keyed by parent entry name, then parent entry id, holding the number of subentry rows
		// under that entry.
		Map<String, Map<Long, Integer>> subCountMap = new HashMap<>(16);
		calcSubCount(entityTypeMap, entryIdMap, subCountMap);
		// 根据billEntryIdMap 和 subCountMap计算 billEntryCountMap
		calcBillCount(billEntryIdMap, subCountMap);
		// 批次数据
		List<Set<Long>> batchIdData = new ArrayList<>(16);
		// Consumes only billEntryCountMap, so every earlier step must have finished writing it.
		batchData(batchIdData);
		// 源单批次数据
		return batchSelData(batchIdData, selRowsMap);
	}

	/**
	 * Rows with the same primary key, such as entry rows of one bill, share one id in idSet and
	 * are all kept under it in selRowsMap.
	 */
	private void initData(Map<Long, List<ListSelectedRow>> selRowsMap) {
		List<ListSelectedRow> selectedRows = ctPushArgs.getSelectedRows();
		for (ListSelectedRow listSelectedRow : selectedRows) {
			// Throws ClassCastException if a row's primary key is not a Long.
			Long id = (Long) listSelectedRow.getPrimaryKeyValue();
			idSet.add(id);
			selRowsMap.computeIfAbsent(id, key -> new ArrayList<>()).add(listSelectedRow);
			// 默认值
			billEntryCountMap.put(id, 1);
		}
	}

	/**
	 * Each id in a batch maps back to its rows, so row order within a batch follows HashSet
	 * iteration, not selection order.
	 */
	private List<List<ListSelectedRow>> batchSelData(List<Set<Long>> batchIdData,
			Map<Long, List<ListSelectedRow>> selRowsMap) {

		List<List<ListSelectedRow>> batchData = new ArrayList<>(16);
		batchIdData.forEach(batchIds -> {
			List<ListSelectedRow> selectedRowList = new ArrayList<>(16);
			batchIds.forEach(id -> {
				selectedRowList.addAll(selRowsMap.get(id));
			});
			batchData.add(selectedRowList);
		});

		return batchData;
	}

	/**
	 * 将单据id 分批， 每批尽可能保持为batchSize
	 * 
	 * @param batchIdData
	 */
	private void batchData(List<Set<Long>> batchIdData) {
		Set<Long> currBillIds = new HashSet<>(16);
		// Default weight limit per batch; the custom parameter below replaces it when it is not
		// blank.
		int batchSize = 10000;
		String cusBatchSize = CtCustomParamsUtil
				.getCustomParamsParamByKey("KEY_CTBOTP_CTPUSH_BATCH_F_SIZE");
		if (!StringUtils.isBlank(cusBatchSize)) {
			batchSize = Integer.parseInt(cusBatchSize);
		}

		int currbatchSize = 0;
		int i = 1;
		for (Map.Entry<Long, Integer> entry : billEntryCountMap.entrySet()) {
			Long billId = entry.getKey();
			// A weight equal to or above batchSize goes to the else branch and becomes a batch of
			// its own.
			if (entry.getValue().compareTo(batchSize) < 0) {
				currbatchSize += entry.getValue();
				// Worked example with batchSize 10000 and weights A=6000, B=5000, C=3000: A gives
				// 6000; B raises it to 11000, so {A} is emitted and B starts a new run at 5000; C
				// brings it to 8000 and, being last, emits {B,C}.
				if (currbatchSize > batchSize) {
					batchIdData.add(new HashSet(currBillIds));
					currBillIds.clear();
					currbatchSize = entry.getValue();
					currBillIds.add(billId);

					// The last bill can trigger the flush above, so the run it starts must be
					// emitted here or it would be lost when the loop ends.
					if (i == billEntryCountMap.size() && CollectionUtils.isNotEmpty(currBillIds)) {
						batchIdData.add(new HashSet(currBillIds));
						break;
					}
				} else {
					currBillIds.add(billId);

					if (i == billEntryCountMap.size() && CollectionUtils.isNotEmpty(currBillIds)) {
						batchIdData.add(new HashSet(currBillIds));
						break;
					}
					
					// An exact fill is emitted at once so the next bill starts from an empty run.
					if (currbatchSize == batchSize) {
						batchIdData.add(new HashSet(currBillIds));
						currBillIds.clear();
						currbatchSize = 0;
					}
				}
			} else {
				// A bill at or above the limit is never split; it becomes a single-bill batch, and
				// the current run stays open.
				Set<Long> billIdList = new HashSet<>(1);
				billIdList.add(billId);
				batchIdData.add(billIdList);

				// When the oversized bill is the last one, any run still pending must be emitted
				// before the loop ends.
				if (i == billEntryCountMap.size() && CollectionUtils.isNotEmpty(currBillIds)) {
					batchIdData.add(new HashSet(currBillIds));
					break;
				}
				
			}
			i++;
		}

	}

	/**
	 * 计算每张单据的分录+明细之和
	 * 
	 * @param billEntryIdMap
	 */
	private void calcBillCount(Map<Long, Map<String, List<Long>>> billEntryIdMap,
			Map<String, Map<Long, Integer>> subCountMap) {

		// Only bills that returned entry rows appear in billEntryIdMap; all others keep the
		// default weight.
		for (Map.Entry<Long, Map<String, List<Long>>> entry : billEntryIdMap.entrySet()) {
			Map<String, List<Long>> entryMap = entry.getValue();
			Long billId = entry.getKey();

			int count = 0;

			for (Map.Entry<String, List<Long>> item : entryMap.entrySet()) {
				String entryKey = item.getKey();
				count += item.getValue().size();

				Map<Long, Integer> subMap = subCountMap.get(entryKey);
				for (Long entryId : item.getValue()) {
					// subMap is null when that entry table has no subentry table with data, and
					// the check covers that case.
					if (!MapUtils.isEmpty(subMap) && subMap.containsKey(entryId)) {
						count += subMap.get(entryId);
					}
				}
			}

			// Example: 3 entry rows, one with 4 subentry rows and one with 2, give a weight of 3 +
			// 4 + 2 = 9.
			billEntryCountMap.put(billId, count);
		}

	}

	/**
	 * Counts the rows of every mapped subentry table per parent entry id, querying in chunks of
	 * parent entry ids.
	 */
	private void calcSubCount(Map<String, EntityType> entityTypeMap, Map<String, List<Long>> entryIdMap,
			Map<String, Map<Long, Integer>> subCountMap) {
		// 计算subentry数量
		for (Map.Entry<String, EntityType> subEntry : entityTypeMap.entrySet()) {
			EntityType entityType = subEntry.getValue();
			if (!(entityType instanceof EntryType)) {
				continue;
			}

			// Only subentry tables with a mapped table alias are counted; plain entries were
			// handled by readEntryIds.
			if (!(entityType instanceof SubEntryType) || StringUtils.isEmpty(entityType.getAlias())) {
				continue;
			}

			// The parent name matches the keys of entryIdMap, which readEntryIds fills from each
			// entry type's name.
			String parentKey = entityType.getParent().getName();
			if (!entryIdMap.containsKey(parentKey)) {
				// 上一层都没有数据， 下一层肯定也没有数据
				continue;
			}

			// 到这里 上一层，肯定是有数据的
			List<Long> entryIds = entryIdMap.get(parentKey);

			// A copy is partitioned so the sublists do not share a backing list with entryIdMap.
			List<List<Long>> batchList = ListUtils.partition(new ArrayList<>(entryIds), getSqlBatchCount());
			if (CollectionUtils.isEmpty(batchList)) {
				continue;
			}

			for (List<Long> batch : batchList) {
				// sql长度超长 进行分批
				Map<Long, List<Long>> subentryIdMap = readSubEntryIds(batch.toArray(new Long[0]),
						(SubEntryType) entityType);

				if (MapUtils.isEmpty(subentryIdMap)) {
					continue;
				}

				for (Map.Entry<Long, List<Long>> subIdEntry : subentryIdMap.entrySet()) {
					int itemCount = subIdEntry.getValue().size();
					// Counts for the same parent entry id are added together, so two subentry
					// tables under one entry both add to its weight.
					if (subCountMap.containsKey(parentKey)) {
						Map<Long, Integer> entryIdCountMap = subCountMap.get(parentKey);

						if (entryIdCountMap.containsKey(subIdEntry.getKey())) {
							Integer count = entryIdCountMap.get(subIdEntry.getKey());
							count += itemCount;
							entryIdCountMap.put(subIdEntry.getKey(), count);
						} else {
							entryIdCountMap.put(subIdEntry.getKey(), itemCount);
						}
					} else {
						Map<Long, Integer> entryCountMap = new HashMap<>();
						entryCountMap.put(subIdEntry.getKey(), itemCount);
						subCountMap.put(parentKey, entryCountMap);
					}
				}

			}

		}
	}

	/**
	 * Queries, per mapped entry table, the entry ids of all selected bills, in IN-list chunks of
	 * getSqlBatchCount ids.
	 */
	@SuppressWarnings("rawtypes")
	private void readEntryIds(Map<String, EntityType> entityTypeMap, Map<Long, Map<String, List<Long>>> billEntryIdMap) {
		// 先取所有发现的分录的id
		for (Map.Entry<String, EntityType> entry : entityTypeMap.entrySet()) {
			EntityType entityType = entry.getValue();
			// 是否分录
			if (!(entityType instanceof EntryType)) {
				continue;
			}

			// Subentries are counted separately in calcSubCount, because their ids are keyed by
			// parent entry rather than by bill.
			if (entityType instanceof SubEntryType) {
				// 排除明细
				continue;
			}

			if (entityType instanceof LinkEntryType) {
				// 关联子单不进行处理
				continue;
			}

			// 是否有映射
			if (StringUtils.isEmpty(entityType.getAlias())) {
				continue;
			}

			// Partition returns an empty list when idSet is empty, so no query is issued.
			List<List<Long>> batchList = ListUtils.partition(new ArrayList<>(idSet), getSqlBatchCount());
			if (CollectionUtils.isEmpty(batchList)) {
				continue;
			}

			for (List<Long> ids : batchList) {
				// sql长度超长 进行分批
				readEntryIds(ids.toArray(new Long[0]), (EntryType) entityType, billEntryIdMap);
			}

		}
	}

	/**
	 * Flattens the per-bill entry ids into one list per entry name, which is the input
	 * calcSubCount needs for its parent-id queries.
	 */
	private void collectEntry(Map<Long, Map<String, List<Long>>> billEntryIdMap, Map<String, List<Long>> entryIdMap) {
		for (Map.Entry<Long, Map<String, List<Long>>> entry : billEntryIdMap.entrySet()) {
			// 一张单据的分录信息
			Map<String, List<Long>> entryMap = entry.getValue();
			for (Map.Entry<String, List<Long>> entryItem : entryMap.entrySet()) {
				if (entryIdMap.containsKey(entryItem.getKey())) {
					entryIdMap.get(entryItem.getKey()).addAll(entryItem.getValue());
				} else {
					// A new list is created so that later addAll calls do not modify the list
					// stored in billEntryIdMap.
					List<Long> entryIds = new ArrayList<>(entryItem.getValue());
					entryIdMap.put(entryItem.getKey(), entryIds);
				}
			}
		}
	}

	/**
	 * 查询单据的分录id，按单据id和分录标识存入billEntryIdMap
	 */
	public Map<Long, Map<String, List<Long>>> readEntryIds(Long[] billIds, EntryType entryType,
			Map<Long, Map<String, List<Long>>> billEntryIdMap) {
		// Assumes the entry type's direct parent is the bill type; its primary key column links
		// the entry rows to the bill.
		BillEntityType mainType = (BillEntityType) entryType.getParent();
		String entryKey = entryType.getName();

		// The handler writes straight into the caller's billEntryIdMap, so results build up across
		// every call and chunk.
		ResultSetHandler<Map<Long, Map<String, List<Long>>>> action = new ResultSetHandler<Map<Long, Map<String, List<Long>>>>() {
			@Override
			public Map<Long, Map<String, List<Long>>> handle(ResultSet rs) throws Exception {
				while (rs.next()) {
					// 分录id
					Long entryId = rs.getLong(1);
					Long fid = rs.getLong(2);

					// Column 1 is the entry id and column 2 the bill id, matching the order of the
					// SELECT built below.
					if (billEntryIdMap.containsKey(fid)) {

						// 一个分录内存入的分录id
						if (billEntryIdMap.get(fid).containsKey(entryKey)) {
							billEntryIdMap.get(fid).get(entryKey).add(entryId);
						} else {
							List<Long> entryIds = new ArrayList<>(16);
							entryIds.add(entryId);
							billEntryIdMap.get(fid).put(entryKey, entryIds);
						}
					} else {
						// 新的单据
						List<Long> entryIds = new ArrayList<>(16);
						entryIds.add(entryId);

						Map<String, List<Long>> entryKeyMaps = new HashMap<>();
						entryKeyMaps.put(entryKey, entryIds);
						billEntryIdMap.put(fid, entryKeyMaps);

					}
				}
				return billEntryIdMap;
			}
		};

		SqlBuilder sql_readEntryIds = new SqlBuilder();
		List<SqlParameter> params = new ArrayList<>(10);

		sql_readEntryIds.append("SELECT ").append(entryType.getPrimaryKey().getAlias()).append(" entryid, ");
		sql_readEntryIds.append(mainType.getPrimaryKey().getAlias()).append(" fid ");
		sql_readEntryIds.append("  FROM ").append(entryType.getAlias());

		sql_readEntryIds.append(" WHERE ");

		// A single id uses an equality test with a bound parameter; more ids go into an inline IN
		// list.
		if (billIds.length == 1) {
			sql_readEntryIds.append(mainType.getPrimaryKey().getAlias()).append(" = ? ");
			params.add(new SqlParameter(":FId", Types.BIGINT, billIds[0]));
		} else {
			sql_readEntryIds.appendIn(mainType.getPrimaryKey().getAlias(), billIds);
		}

		// Binds the collected parameters; the list is empty in the IN-list case.
		sql_readEntryIds.append(" ", params.toArray(new Object[params.size()]));
		// The query runs on the bill's database route; its result is the same map the caller
		// passed in.
		return DB.query(new DBRoute(mainType.getDBRouteKey()), sql_readEntryIds, action);
	}

	/**
	 * 查询明细id，按分录id分组
	 */
	@SuppressWarnings("rawtypes")
	public Map<Long, List<Long>> readSubEntryIds(Long[] entryIds, SubEntryType entryType) {
		// Assumes a subentry sits under an entry that sits directly under the bill; the bill type
		// supplies the database route.
		EntryType parentType = (EntryType) entryType.getParent();
		BillEntityType mainType = (BillEntityType) parentType.getParent();

		SqlBuilder sql_readSubEntryIds = new SqlBuilder();
		List<SqlParameter> params = new ArrayList<>(10);

		// Column 1 is the subentry id and column 2 its parent entry id, which the handler uses as
		// the grouping key.
		sql_readSubEntryIds.append("SELECT ").append(entryType.getPrimaryKey().getAlias()).append(" detailid, ");
		sql_readSubEntryIds.append(parentType.getPrimaryKey().getAlias()).append(" fentryid ");
		sql_readSubEntryIds.append("  FROM ").append(entryType.getAlias());

		sql_readSubEntryIds.append(" WHERE ");

		// As in readEntryIds, one id is bound as a BIGINT parameter and more ids go into an IN
		// list.
		if (entryIds.length == 1) {
			sql_readSubEntryIds.append(parentType.getPrimaryKey().getAlias()).append(" = ? ");
			params.add(new SqlParameter(":FEntryId", Types.BIGINT, entryIds[0]));
		} else {
			sql_readSubEntryIds.appendIn(parentType.getPrimaryKey().getAlias(), entryIds);
		}

		sql_readSubEntryIds.append(" ", params.toArray(new Object[params.size()]));
		// Unlike readEntryIds, this handler builds a new map for each chunk, and calcSubCount
		// merges those maps.
		ResultSetHandler<Map<Long, List<Long>>> subAction = new ResultSetHandler<Map<Long, List<Long>>>() {
			@Override
			public Map<Long, List<Long>> handle(ResultSet rs) throws Exception {
				Map<Long, List<Long>> idMap = new HashMap<>(16);
				while (rs.next()) {
					Long detailid = rs.getLong(1);
					Long entryid = rs.getLong(2);

					if (idMap.containsKey(entryid)) {
						idMap.get(entryid).add(detailid);
					} else {
						List<Long> detailIds = new ArrayList<>(16);
						detailIds.add(detailid);
						idMap.put(entryid, detailIds);
					}
				}
				return idMap;
			}
		};

		// Parent entries with no subentry rows are absent from the result rather than mapped to an
		// empty list.
		return DB.query(new DBRoute(mainType.getDBRouteKey()), sql_readSubEntryIds, subAction);
	}

}
