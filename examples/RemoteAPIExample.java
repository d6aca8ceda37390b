/*
 * Builds a RemoteAPI request document, with the URL, the method (GET by default), a JSON Accept,
 * one fixed header, parameters and an optional body, and invokes RemoteAPI with an admin context,
 * printing the response document.
 */
import org.w3c.dom.Document;

import com.ibm.sterling.afc.services.utils.RemoteAPI;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * The platform's part for the RemoteAPI custom API: builds the request document and invokes it.
 * Arguments: URL [method [body [name=value ...]]], the name=value pairs becoming request parameters.
 */
public class RemoteAPIExample {

    public static void main(String[] args) throws Exception {
        YFCDocument request = YFCDocument.createDocument("RemoteAPI");
        YFCElement root = request.getDocumentElement();
        root.setAttribute("URL", args[0]);
        root.setAttribute("HTTPMethod", args.length > 1 ? args[1] : "GET");
        root.setAttribute("Accept", "application/json");
        YFCElement header = root.createChild("RequestHeaders").createChild("Header");
        header.setAttribute("Name", "X-Caller");
        header.setAttribute("Value", "RemoteAPIExample");
        YFCElement parameters = root.createChild("RequestParameters");
        // Starts at index 3 because the first three arguments are URL, method and body.
        for (int i = 3; i < args.length; i++) {
            YFCElement parameter = parameters.createChild("Parameter");
            // Splits at the first '=', so a=b=c gives name a and value b=c; an argument without
            // '=' throws StringIndexOutOfBoundsException.
            parameter.setAttribute("Name", args[i].substring(0, args[i].indexOf('=')));
            parameter.setAttribute("Value", args[i].substring(args[i].indexOf('=') + 1));
        }
        if (args.length > 2) {
            // The body goes in as the text of an Input element.
            root.createChild("Input").setNodeValue(args[2]);
        }

        Document response = new RemoteAPI().invoke(new YCPContext("admin", "RemoteAPIExample"), request.getDocument());
        System.out.println(YFCDocument.getDocumentFor(response));
    }
}
