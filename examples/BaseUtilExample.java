/*
 * Adds a greeting format to group app of the DEFAULT property manager, fills it with a user and
 * count via SCUtil.fmt, and sends the text to a logger and standard output.
 */
import java.util.Properties;

import com.obbenor.baseutil.ISCPropertyManager;
import com.obbenor.baseutil.SCPropertyManagerFactoryService;
import com.obbenor.baseutil.SCUtil;
import com.obbenor.baseutil.log.SCILogFactoryService;

/** Base utilities as a caller uses them: a property manager, a logger and message formatting. */
public class BaseUtilExample {

    public static void main(String[] args) {
        ISCPropertyManager props = SCPropertyManagerFactoryService.getInstance().getFactory().getPropertyManager("DEFAULT");
        Properties p = new Properties();
        // A first argument replaces the format; it should keep two %s slots, for user and count.
        p.setProperty("app.greeting", args.length > 0 ? args[0] : "Hello %s, you have %s messages");
        props.addProperties("app", p);

        String text = SCUtil.fmt(props.getProperty("app", "greeting", ""), "user1", props.getIntProperty("app", "count", 3));
        SCILogFactoryService.getInstance().getLogFactory().getLogger("Example.BaseUtil").info(text);
        System.out.println(text);
    }
}
