/*
 * The README's example, doing the host's part of one push: it fills an in-memory H2 database with
 * a bill table, an entry table and a subentry table, stores their metadata in the stand-ins, and
 * prints each bill's weight and the batches of the forward and of the reverse sync type. The tests
 * build their data with the same methods.
 */
package kd.bos.ctbotp.batch;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;

public class BatchExample {
	/** The rule id of the example's push. */
	static final String RULE = "demo_rule";
	/** The number under which the bill's metadata is stored. */
	static final String BILL = "demo_bill";

	/**
	 * Stores the rule and the bill's metadata: its entry and subentry tables, plus a link entry
	 * whose table does not exist and an entry with no table, which the batching must not read.
	 */
	static void registerMetadata() {
		CtConvertMetaServiceHelper.putRule(RULE, new CtConvertRuleElement());
		BillEntityType bill = new BillEntityType("bill", "t_bill", "fid", "demo");
		EntryType entry = new EntryType("entry", "t_entry", "fentryid", bill);
		new SubEntryType("subentry", "t_subentry", "fdetailid", entry);
		new LinkEntryType("link", "t_link", "fentryid", bill);
		new EntryType("notable", "", "fentryid", bill);
		EntityMetadataCache.putDataEntityType(BILL, bill);
	}

	/**
	 * Points the route "demo" at an in-memory database and creates its three tables anew, empty.
	 */
	static void createDatabase() throws SQLException {
		System.setProperty("db.url.demo", "jdbc:h2:mem:demo;DB_CLOSE_DELAY=-1");
		try (Connection conn = DriverManager.getConnection(System.getProperty("db.url.demo"));
				Statement stmt = conn.createStatement()) {
			stmt.execute("DROP ALL OBJECTS");
			stmt.execute("CREATE TABLE t_bill (fid BIGINT PRIMARY KEY)");
			stmt.execute("CREATE TABLE t_entry (fentryid BIGINT PRIMARY KEY, fid BIGINT)");
			stmt.execute("CREATE TABLE t_subentry (fdetailid BIGINT PRIMARY KEY, fentryid BIGINT)");
		}
	}

	/**
	 * Adds a bill with one entry row for each count given, holding that many subentry rows. Entry
	 * ids are the bill id times 100 plus 1, 2, ...; subentry ids likewise under their entry id.
	 */
	static void addBill(long billId, int... subentryRows) throws SQLException {
		try (Connection conn = DriverManager.getConnection(System.getProperty("db.url.demo"));
				Statement stmt = conn.createStatement()) {
			stmt.execute("INSERT INTO t_bill VALUES (" + billId + ")");
			for (int i = 1; i <= subentryRows.length; i++) {
				long entryId = billId * 100 + i;
				stmt.execute("INSERT INTO t_entry VALUES (" + entryId + ", " + billId + ")");
				for (int j = 1; j <= subentryRows[i - 1]; j++) {
					stmt.execute("INSERT INTO t_subentry VALUES (" + (entryId * 100 + j) + ", " + entryId + ")");
				}
			}
		}
	}

	/** The selected rows of the given bills, in that order. */
	static List<ListSelectedRow> rows(long... billIds) {
		List<ListSelectedRow> rows = new ArrayList<>();
		for (long billId : billIds) {
			rows.add(new ListSelectedRow(billId));
		}
		return rows;
	}

	/** The bill ids of each batch. */
	static List<List<Object>> ids(List<List<ListSelectedRow>> batches) {
		return batches.stream().map(batch -> batch.stream().map(ListSelectedRow::getPrimaryKeyValue)
				.collect(Collectors.toList())).collect(Collectors.toList());
	}

	public static void main(String[] args) throws SQLException {
		registerMetadata();
		createDatabase();
		addBill(1, 4, 2, 0);
		addBill(2);
		addBill(3, 1);
		addBill(4, 5, 5);
		addBill(5, 2);
		List<ListSelectedRow> rows = rows(1, 2, 3, 4, 5);

		ICtConvertBatchService forward = CtConverBatchFactory
				.getCtConvertBatchService(new CtPushArgs(RULE, BILL, rows, SyncTypeEnum.FORWARD.getValue()));
		List<List<ListSelectedRow>> forwardBatches = forward.batch();
		System.out.println("weights: " + ((AbstractCtConverBatch) forward).billEntryCountMap);
		System.out.println("forward: " + ids(forwardBatches));
		ICtConvertBatchService reverse = CtConverBatchFactory
				.getCtConvertBatchService(new CtPushArgs(RULE, BILL, rows, SyncTypeEnum.REVERSE.getValue()));
		System.out.println("reverse: " + ids(reverse.batch()));
	}
}
