import com.pelmevel.tools.entityguru.generator.Attribute;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.tools.entityguru.generator.YFCDBSizeUtil;
import com.pelmevel.yfc.dblayer.dbi.YFCEntityRepositoryImpl;

/** An entity's column types and sizes for one database, with multibyte growth, as a DDL writer asks for them. */
public class ColumnSizeExample {

    public static void main(String[] args) {
        String file = "/database/datatypes.xml";
        String dbType = args.length > 1 ? args[1] : "DB2";
        Entity entity = YFCEntityRepositoryImpl.getInstance().getEntity(args.length > 0 ? args[0] : "OrderHeader");
        for (Attribute attribute : entity.allAttributes()) {
            int size = YFCDBSizeUtil.getDBSize(file, attribute, dbType, "Y");
            System.out.println(attribute.getColumnName() + " " + YFCDBSizeUtil.getDBType(file, attribute, dbType) + (size > 0 ? "(" + size + ")" : ""));
        }
    }
}
