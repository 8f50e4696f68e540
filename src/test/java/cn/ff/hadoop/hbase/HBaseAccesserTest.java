/*
 * Tests HBaseAccesser's static table and row helpers against one mini ZooKeeper and HBase cluster,
 * started once before all tests and shut down after them. Because every test shares that cluster,
 * each one uses its own table name, so their tables and rows never collide. Results are checked
 * partly through the accesser itself and partly through the testing utility's admin, so creation
 * and deletion are not verified only by the code under test.
 */
package cn.ff.hadoop.hbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs HBaseAccesser against an in-process HBase that listens on the port in the tests'
 * hbase-site.xml.
 */
public class HBaseAccesserTest {
	/**
	 * Shared by every test; it holds the running cluster between startCluster and stopCluster.
	 */
	private static final HBaseTestingUtility util = new HBaseTestingUtility();
	private static final String[] FAMILYS = { "f" };

	@BeforeClass
	public static void startCluster() throws Exception {
		// ZooKeeper comes up first, then one master and one region server join it.
		util.startMiniZKCluster();
		util.startMiniHBaseCluster(1, 1);
	}

	@AfterClass
	public static void stopCluster() throws Exception {
		util.shutdownMiniCluster();
	}

	/**
	 * Asks the cluster's admin directly, so table existence is checked without going through
	 * HBaseAccesser.
	 */
	private static boolean exists(String tableName) throws Exception {
		return util.getHBaseAdmin().tableExists(TableName.valueOf(tableName));
	}

	/**
	 * The list keeps the order that getAllRows yields, so callers can assert on key order.
	 */
	private static List<String> rowKeys(String tableName) {
		List<String> keys = new ArrayList<String>();
		for (Result r : HBaseAccesser.getAllRows(tableName)) {
			keys.add(Bytes.toString(r.getRow()));
		}
		return keys;
	}

	@Test
	public void creatTableIsFalseForAnExistingNameOrNullFamilys() throws Exception {
		assertTrue(HBaseAccesser.creatTable("create", FAMILYS));
		assertTrue(exists("create"));
		// A second create with the same name must report false rather than succeed again.
		assertFalse(HBaseAccesser.creatTable("create", FAMILYS));
		assertFalse(HBaseAccesser.creatTable("nullFamilys", null));
		assertFalse(exists("nullFamilys"));
	}

	@Test
	public void deleteTableRemovesIt() throws Exception {
		HBaseAccesser.creatTable("delete", FAMILYS);
		assertTrue(HBaseAccesser.deleteTable("delete"));
		assertFalse(exists("delete"));
	}

	@Test
	public void addRowIsReadBackByGetOneRow() throws Exception {
		HBaseAccesser.creatTable("add", FAMILYS);
		assertTrue(HBaseAccesser.addRow("add", "r1", "f", "q", "v"));
		Result rs = HBaseAccesser.getOneRow("add", "r1");
		assertEquals("v", Bytes.toString(rs.getValue(Bytes.toBytes("f"), Bytes.toBytes("q"))));
	}

	@Test
	public void delRowRemovesOnlyThatRow() throws Exception {
		HBaseAccesser.creatTable("del", FAMILYS);
		HBaseAccesser.addRow("del", "r1", "f", "q", "v");
		HBaseAccesser.addRow("del", "r2", "f", "q", "v");
		assertTrue(HBaseAccesser.delRow("del", "r1"));
		// A deleted row reads back as an empty Result, whereas a missing table gives null.
		assertTrue(HBaseAccesser.getOneRow("del", "r1").isEmpty());
		assertFalse(HBaseAccesser.getOneRow("del", "r2").isEmpty());
	}

	@Test
	public void addRowAndDelRowCloseTheirTable() throws Exception {
		HBaseAccesser.creatTable("close", FAMILYS);
		// Threads alive before the calls are excluded, so only the htable-named threads started by
		// addRow or delRow are waited on, for up to five seconds each.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		HBaseAccesser.addRow("close", "r1", "f", "q", "v");
		HBaseAccesser.delRow("close", "r1");
		// An open table keeps its pool's threads alive for a minute after the call.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("htable")) {
				t.join(5000);
				assertFalse(t.getName(), t.isAlive());
			}
		}
	}

	@Test
	public void getAllRowsGivesEveryRow() throws Exception {
		HBaseAccesser.creatTable("scan", FAMILYS);
		HBaseAccesser.addRow("scan", "r2", "f", "q", "v");
		HBaseAccesser.addRow("scan", "r1", "f", "q", "v");
		// r2 is written before r1, and r3 uses another qualifier, so the expected list shows that
		// every row comes back, sorted by key.
		HBaseAccesser.addRow("scan", "r3", "f", "other", "v");
		assertEquals(Arrays.asList("r1", "r2", "r3"), rowKeys("scan"));
	}

	@Test
	public void missingTableGivesNullOrFalse() throws Exception {
		assertNull(HBaseAccesser.getOneRow("missing", "r1"));
		assertFalse(HBaseAccesser.addRow("missing", "r1", "f", "q", "v"));
		assertFalse(HBaseAccesser.delRow("missing", "r1"));
	}

	@Test
	public void mainWritesTheDemoRowsAndDeletesRow002() throws Exception {
		HBaseAccesser.main(new String[0]);
		assertEquals(Arrays.asList("001", "003", "004", "005"), rowKeys("TestTable5"));
		// Row 005 must hold six cells.
		assertEquals(6, HBaseAccesser.getOneRow("TestTable5", "005").size());
	}
}
