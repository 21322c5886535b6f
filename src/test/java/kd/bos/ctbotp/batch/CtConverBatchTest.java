/*
 * Tests the batching as the host runs it: through CtConverBatchFactory on an in-memory H2 database
 * built by BatchExample, with the custom parameters set as system properties.
 */
package kd.bos.ctbotp.batch;

import static kd.bos.ctbotp.batch.BatchExample.BILL;
import static kd.bos.ctbotp.batch.BatchExample.RULE;
import static kd.bos.ctbotp.batch.BatchExample.addBill;
import static kd.bos.ctbotp.batch.BatchExample.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CtConverBatchTest {
	private static final String FORWARD = SyncTypeEnum.FORWARD.getValue();

	@Before
	public void setUp() throws SQLException {
		BatchExample.registerMetadata();
		BatchExample.createDatabase();
	}

	@After
	public void clearParams() {
		System.clearProperty("KEY_CTBOTP_CTPUSH_BATCH_F_SIZE");
		System.clearProperty("KEY_CTBOTP_CTPUSH_BATCH_R_SIZE");
		System.clearProperty("KEY_CTBOTP_CTPUSH_BATCH_SQL_ID_SUM");
	}

	private static ICtConvertBatchService service(String syncType, long... billIds) {
		return CtConverBatchFactory
				.getCtConvertBatchService(new CtPushArgs(RULE, BILL, BatchExample.rows(billIds), syncType));
	}

	/** The bill ids of each batch, as sets: row order within a batch is not meant. */
	private static List<Set<Object>> batchSets(ICtConvertBatchService service) {
		return ids(service.batch()).stream().map(HashSet::new).collect(Collectors.toList());
	}

	private static List<Set<Object>> forwardBatches(long... billIds) {
		return batchSets(service(FORWARD, billIds));
	}

	private static Set<Object> set(Object... billIds) {
		return new HashSet<>(Arrays.asList(billIds));
	}

	@Test
	public void factoryPicksStrategyBySyncType() {
		assertTrue(service(FORWARD) instanceof CtConverBatchForForward);
		assertTrue(service(SyncTypeEnum.REVERSE.getValue()) instanceof CtConverBatchForReverse);
		assertTrue(service(null) instanceof CtConverBatchForReverse);
	}

	@Test
	public void forwardWeighsEntryAndSubentryRowsAndPacksBills() throws SQLException {
		addBill(1, 4, 2, 0);
		addBill(2);
		addBill(3, 0, 1);
		AbstractCtConverBatch forward = (AbstractCtConverBatch) service(FORWARD, 1, 2, 3);

		assertEquals(Arrays.asList(set(1L, 2L, 3L)), batchSets(forward));
		assertEquals("{1=9, 2=1, 3=3}", forward.billEntryCountMap.toString());
		// Two selected entry rows of one bill are both pushed, in the bill's batch.
		assertEquals(Arrays.asList(Arrays.asList(1L, 1L)), ids(service(FORWARD, 1, 1).batch()));
	}

	@Test
	public void reverseCutsSelectionInOrder() {
		System.setProperty("KEY_CTBOTP_CTPUSH_BATCH_R_SIZE", "2");
		assertEquals(Arrays.asList(Arrays.asList(5L, 3L), Arrays.asList(1L, 4L), Arrays.asList(2L)),
				ids(service("reverse", 5, 3, 1, 4, 2).batch()));
	}

	@Test
	public void readsEntryIdsByBillAndSubentryIdsByEntry() throws SQLException {
		addBill(1, 2, 0);
		addBill(2, 1);
		Map<String, EntityType> entities = EntityMetadataCache.getDataEntityType(BILL).getAllEntities();
		AbstractCtConverBatch forward = (AbstractCtConverBatch) service(FORWARD);

		Map<Long, Map<String, List<Long>>> entryIds = forward.readEntryIds(new Long[] { 1L, 2L },
				(EntryType) entities.get("entry"), new HashMap<>());
		assertEquals(Arrays.asList(101L, 102L), entryIds.get(1L).get("entry"));
		assertEquals(Arrays.asList(201L), entryIds.get(2L).get("entry"));
		assertEquals(2, entryIds.size());

		Map<Long, List<Long>> subentryIds = forward.readSubEntryIds(new Long[] { 101L, 102L, 201L },
				(SubEntryType) entities.get("subentry"));
		assertEquals(Arrays.asList(10101L, 10102L), subentryIds.get(101L));
		assertEquals(Arrays.asList(20101L), subentryIds.get(201L));
		assertEquals(2, subentryIds.size());
	}

	@Test
	public void packingClosesRunsAndKeepsTheLastOne() throws SQLException {
		System.setProperty("KEY_CTBOTP_CTPUSH_BATCH_F_SIZE", "10");
		// A bill of weight w is one entry row holding w - 1 subentry rows.
		int[] weights = { 0, 6, 5, 3, 4, 12, 6, 15, 3, 6, 5, 6, 3, 15 };
		for (int bill = 1; bill < weights.length; bill++) {
			addBill(bill, weights[bill] - 1);
		}

		// 6 + 5 overflows: {1} closes, 2 starts a run that the last bill ends.
		assertEquals(Arrays.asList(set(1L), set(2L, 3L)), forwardBatches(1, 2, 3));
		// 12 is a batch of its own while {4} stays open; 4 + 6 fills it exactly and closes at once,
		// before the next oversized bill.
		assertEquals(Arrays.asList(set(5L), set(4L, 6L), set(7L), set(8L)), forwardBatches(4, 5, 6, 7, 8));
		// A run that an overflow starts weighs its first bill; the last bill overflows it and
		// starts its own.
		assertEquals(Arrays.asList(set(9L), set(10L), set(11L)), forwardBatches(9, 10, 11));
		// The last bill is oversized, and the run before it is still emitted.
		assertEquals(Arrays.asList(set(13L), set(12L)), forwardBatches(12, 13));
	}

	@Test
	public void sqlIdSumSplitsQueriesWithoutChangingWeights() throws SQLException {
		// 3 bills and 5 entry rows, in chunks of 2: IN lists, and a single bound id for bill 3
		// and for its entry 302, which holds a subentry row.
		System.setProperty("KEY_CTBOTP_CTPUSH_BATCH_SQL_ID_SUM", "2");
		addBill(1, 4, 2, 0);
		addBill(2);
		addBill(3, 0, 1);
		AbstractCtConverBatch forward = (AbstractCtConverBatch) service(FORWARD, 1, 2, 3);
		forward.batch();

		assertEquals("{1=9, 2=1, 3=3}", forward.billEntryCountMap.toString());
	}

	@Test(expected = NumberFormatException.class)
	public void nonNumericBatchSizeThrows() {
		System.setProperty("KEY_CTBOTP_CTPUSH_BATCH_F_SIZE", "ten");
		service(FORWARD, 1).batch();
	}
}
