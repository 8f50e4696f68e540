/*
 * Wraps the HBase client for table creation and deletion, single-cell inserts, row deletes,
 * single-row reads and full-table scans, with main running them in sequence. Every method builds
 * its client from the one shared static Configuration. Most failures are printed and turned into
 * false or null rather than thrown. main creates the table, writes thirty cells across rows 001 to
 * 005, reads row 002, scans, deletes 002 and scans again.
 */
package cn.ff.hadoop.hbase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.KeyValue;
import org.apache.hadoop.hbase.MasterNotRunningException;
import org.apache.hadoop.hbase.ZooKeeperConnectionException;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.util.Bytes;

public class HBaseAccesser {
	/**
	 * Built once in the static block; HBaseConfiguration.create reads the HBase settings found on
	 * the classpath, and every method reuses that result.
	 */
	private static Configuration conf = null;

	static {
		conf = HBaseConfiguration.create();// 声明配置
	}
	
	/**
	 * 建表
	 * 
	 * @param tableName
	 *            表名
	 * @param familys
	 *            列族
	 */
	public static boolean creatTable(String tableName, String[] familys)
			throws Exception {
		// try-with-resources closes the admin on every path, including both early returns.
		try (HBaseAdmin admin = new HBaseAdmin(conf)) {// 创建操作HBase数据库的对象admin
			// An existing table is left untouched, so rerunning main writes into the old table and
			// keeps its earlier cells.
			if (admin.tableExists(tableName)) {// 检查是否已经存在此表
				System.err.println("table already exists!");
				return false;
			} else {
				HTableDescriptor tableDesc = new HTableDescriptor(tableName);//创建表结构的描述
				// Each name becomes one column family; puts to any other family name cannot
				// succeed on this table.
				for (int i = 0; i < familys.length; i++) {//创建family表列族
					tableDesc.addFamily(new HColumnDescriptor(familys[i]));
				}
				admin.createTable(tableDesc);//创建表
				System.out.println("create table " + tableName + " ok.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	/**
	 * 删除
	 * 
	 * @param tableName
	 *            表名
	 */
	public static boolean deleteTable(String tableName) throws Exception {
		try (HBaseAdmin admin = new HBaseAdmin(conf)) {// 创建操作HBase数据库的对象admin
			// HBase refuses to delete an enabled table, so the disable must come first.
			admin.disableTable(tableName);// 使表无效
			admin.deleteTable(tableName);// 删除一个表
			System.out.println("delete table " + tableName + " ok.");
		} catch (MasterNotRunningException e) {
			e.printStackTrace();
			return false;
		} catch (ZooKeeperConnectionException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 插入一行记录
	 * 
	 * @param tableName
	 *            表名
	 * @param rowKey
	 *            rowKey
	 * @param family
	 *            列族名
	 * @param qualifier
	 *            列
	 * @param value
	 *            值
	 * */
	public static boolean addRow(String tableName, String rowKey,
			String family, String qualifier, String value) throws Exception {
		try (HTable table = new HTable(conf, tableName)) {
			// Bytes.toBytes encodes the string as UTF-8, matching the keys built by getOneRow and
			// delRow.
			Put put = new Put(Bytes.toBytes(rowKey));
			put.add(Bytes.toBytes(family), Bytes.toBytes(qualifier), Bytes
					.toBytes(value));// put.add(列族名，列名，值)
			// Each call writes one cell, so row 001 in main is built from six separate puts.
			table.put(put);
			System.out.println("insert recored " + rowKey + " to table "
					+ tableName + " ok.");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	// 删除一行记录
	public static boolean delRow(String tableName, String rowKey)
			throws IOException {
		try (HTable table = new HTable(conf, tableName)) {
			// A Delete holding only the row key removes every cell in all families of that row.
			List<Delete> list = new ArrayList<Delete>();
			// The key is encoded as UTF-8, the same as addRow's keys.
			Delete del = new Delete(Bytes.toBytes(rowKey));
			list.add(del);
			table.delete(list);
			System.out.println("del recored " + rowKey + " ok.");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 查找一行记录
	public static Result getOneRow(String tableName, String rowKey)
			throws IOException {
		// rs stays null when the get throws, which is why printRow checks for null.
		Result rs = null;
		try (HTable table = new HTable(conf, tableName)) {
			Get get = new Get(Bytes.toBytes(rowKey));
			rs = table.get(get);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	// 查找所有记录
	public static ResultScanner getAllRows(String tableName) {
		try {
			// The table is not in a try-with-resources block because the returned scanner still
			// reads through it; the caller closes only the scanner.
			HTable table = new HTable(conf, tableName);
			// A Scan with no start or stop row covers every row and family.
			Scan s = new Scan();
			return table.getScanner(s);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 打印一行记录的每个单元格：rowKey 列族:列 值
	private static void printRow(Result rs) {
		if (rs == null) {
			return;
		}
		// Each KeyValue is one cell, printed as for example "002 Courses:Math 77".
		for (KeyValue kv : rs.raw()) {
			System.out.println(Bytes.toString(kv.getRow()) + " "
					+ Bytes.toString(kv.getFamily()) + ":"
					+ Bytes.toString(kv.getQualifier()) + " "
					+ Bytes.toString(kv.getValue()));
		}
	}

	public static void main(String[] args) {
		try {
			String tablename = "TestTable5";
			String[] familys = { "ID", "Description", "Home", "Courses" };
			// The boolean is ignored, so inserts run even when the table already existed.
			creatTable(tablename, familys);

			// add record
			addRow(tablename, "001", "Description", "Name", "Li Lei");
			addRow(tablename, "001", "Description", "Height", "176");
			addRow(tablename, "001", "Home", "Province", "Zhe Jiang");
			addRow(tablename, "001", "Courses", "Chinese", "80");
			addRow(tablename, "001", "Courses", "Math", "90");
			addRow(tablename, "001", "Courses", "Physics", "95");

			addRow(tablename, "002", "Description", "Name", "Han Meimei");
			addRow(tablename, "002", "Description", "Height", "183");
			addRow(tablename, "002", "Home", "Province", "Bei Jing");
			addRow(tablename, "002", "Courses", "Chinese", "88");
			addRow(tablename, "002", "Courses", "Math", "77");
			addRow(tablename, "002", "Courses", "Physics", "66");

			addRow(tablename, "003", "Description", "Name", "Xiao Ming");
			addRow(tablename, "003", "Description", "Height", "162");
			addRow(tablename, "003", "Home", "Province", "Shang Hai");
			addRow(tablename, "003", "Courses", "Chinese", "90");
			addRow(tablename, "003", "Courses", "Math", "90");
			addRow(tablename, "003", "Courses", "Physics", "90");

			addRow(tablename, "004", "Description", "Name", "Meng Zhe");
			addRow(tablename, "004", "Description", "Height", "192");
			addRow(tablename, "004", "Home", "Province", "An Hui");
			addRow(tablename, "004", "Courses", "Chinese", "90");
			addRow(tablename, "004", "Courses", "Math", "70");
			addRow(tablename, "004", "Courses", "Maths", "80");

			addRow(tablename, "005", "Description", "Name", "Lu Yu");
			addRow(tablename, "005", "Description", "Height", "162");
			addRow(tablename, "005", "Home", "Province", "Tian Jin");
			addRow(tablename, "005", "Courses", "Chinese", "95");
			addRow(tablename, "005", "Courses", "Math", "78");
			addRow(tablename, "005", "Courses", "Maths", "88");

			// get one row
			System.out.println("===========get one row========");
			// Row 002 holds six cells, so six lines should follow.
			Result rs1 = getOneRow(tablename, "002");
			printRow(rs1);
			
			// show all record
			System.out.println("===========show all rows========");
			ResultScanner rs2 = getAllRows(tablename);
			// Null means the scanner could not be opened, and that step is skipped.
			if (rs2 != null) {
				for (Result r : rs2) {
					printRow(r);
				}
				// Closing releases the scanner's server-side resources.
				rs2.close();
			}
			
			System.out.println("===========del one row========");
			// The next scan should list only 001, 003, 004 and 005, in row-key order.
			delRow(tablename, "002");

			// show all record
			System.out.println("===========show all rows========");
			rs2 = getAllRows(tablename);
			if (rs2 != null) {
				for (Result r : rs2) {
					printRow(r);
				}
				rs2.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
