/*
 * Takes one order line through a Cassandra table accessor: saves it new, reads it back by its key,
 * raises its quantity and saves it as updated, lists the order's lines through a where clause,
 * deletes it and reads the key again. Each write runs without a transaction and at once (execNow),
 * and the finally block closes the cluster even when a step throws.
 */
import java.util.HashMap;
import java.util.Map;

import com.ibm.sterling.afc.cassandra.CassandraSessionManager;
import com.ibm.sterling.afc.cassandra.CassandraStore;
import com.ibm.sterling.afc.cassandra.TableAccessor;
import com.ibm.sterling.afc.cassandra.WhereClause;
import com.ibm.sterling.afc.cassandra.options.Options;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dblayer.dbi.YFS_Order_Line;

/** An order line saved in Cassandra, read back by key and by a where clause, updated and deleted. */
public class CassandraStoreExample {

    public static void main(String[] args) {
        String orderHeaderKey = args.length > 0 ? args[0] : "EXAMPLE-ORDER";
        YCPContext ctx = new YCPContext("admin", "CassandraStoreExample");
        try {
            TableAccessor<YFS_Order_Line> lines = CassandraStore.access(YFS_Order_Line.class);
            YFS_Order_Line line = YFS_Order_Line.newInstance();
            line.setAttrForXMLName("OrderHeaderKey", orderHeaderKey);
            line.setAttrForXMLName("PrimeLineNo", 1L);
            line.setAttrForXMLName("ItemID", "ITEM-1");
            line.setAttrForXMLName("OrderedQty", 2.0);
            lines.saveNoTran(ctx, line, Options.forSaveNew().execNow());

            // The key repeats the order header key and prime line number set above, so the lookup
            // finds the line just saved.
            Map<String, Object> key = new HashMap<>();
            key.put("OrderHeaderKey", orderHeaderKey);
            key.put("PrimeLineNo", 1L);
            YFS_Order_Line read = lines.selectWithKey(ctx, key);
            System.out.println("by key: " + read.getAttrForXMLName("ItemID") + " qty " + read.getAttrForXMLName("OrderedQty"));

            read.setAttrForXMLName("OrderedQty", 5.0);
            lines.saveNoTran(ctx, read, Options.forSaveUpdated().execNow());
            // The where clause names the column order_header_key, not the XML name used elsewhere.
            for (YFS_Order_Line found : lines.selectWithWhere(ctx, new WhereClause<>(lines).andEquals("order_header_key", orderHeaderKey))) {
                System.out.println("by where: line " + found.getAttrForXMLName("PrimeLineNo") + " " + found.getAttrForXMLName("ItemID")
                        + " qty " + found.getAttrForXMLName("OrderedQty") + " modified " + found.getAttrForXMLName("Modifyts"));
            }

            lines.deleteNoTran(ctx, read, Options.forDelete().execNow());
            // Prints whatever the key lookup gives once the row is gone.
            System.out.println("after delete: " + lines.selectWithKey(ctx, key));
        } finally {
            CassandraSessionManager.closeCluster();
        }
    }
}
