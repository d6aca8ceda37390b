import com.pelmevel.yfc.statistics.YFCStatisticsContext;
import com.pelmevel.yfc.statistics.YFCStatisticsContextData;
import com.pelmevel.yfc.statistics.YFCStatisticsContextData.YFCStatisticsObject;
import com.pelmevel.yfc.statistics.YFCStatisticsContextFactory;

/**
 * Statistics as the host runs them: export on, a collector on the thread's context, values added as
 * name=value arguments, then notifyCollector hands the figures to the collector and the exported
 * records to the consumers that the settings name.
 */
public class StatisticsExample {

    public static void main(String[] args) {
        YFCStatisticsContextData.setExportStatEnabled(true);
        YFCStatisticsContext ctx = YFCStatisticsContextFactory.getContext();
        ctx.setServiceName("CocDataExtractAgent");
        ctx.setType("AGENT");
        ctx.setStatisticsCollector(data -> {
            for (YFCStatisticsObject stat : data.getStatisticsMap().keySet()) {
                System.out.println(stat.getName() + ": total=" + data.getStatistic(stat) + " count=" + data.getStatCount(stat)
                        + " min=" + data.getStatMinimum(stat) + " max=" + data.getStatMaximum(stat) + " average=" + data.getStatAverage(stat));
            }
        });
        for (String arg : args) {
            String[] pair = arg.split("=");
            ctx.addToStatistic(pair[0], Double.parseDouble(pair[1]));
        }
        ctx.notifyCollector();
    }
}
