import com.ibm.sterling.afc.services.provider.success360.MetricSender;

/** Usage metrics as the platform sends them: one metric (date, name, value) to success360.baseURI. */
public class MetricSenderExample {

    public static void main(String[] args) {
        MetricSender.sendMetric(args[0], args[1], args[2]);
    }
}
