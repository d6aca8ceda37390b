/*
 * Checks PLTJSONUtils in both directions. From XML, attributes become string members and repeated
 * or listed children become arrays, with overrides and a callback deciding per slash-separated
 * path and the root left out on request. From JSON text, DOM documents come back with a given or
 * made-up root name, and root arrays become a List element.
 */
package com.ibm.sterling.afc.jsonutil;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

class PLTJSONUtilsTest {

  /**
   * The tests' XML has no whitespace between tags, so getFirstChild gives an element.
   */
  private static Element xml(String text) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(text))).getDocumentElement();
  }

  private static JSONObject toJSON(String text, HashMap<String, String> overrides) throws Exception {
    return PLTJSONUtils.getJSONObjectFromXML(xml(text), null, overrides);
  }

  @Test
  void repeatedChildrenBecomeArraysAndLoneChildrenFollowTheParentName() throws Exception {
    // The two Line children give an array; the single Line inside LineList is an array too, its
    // parent being named after it plus List; the single Note stays an object.
    JSONObject order = toJSON("<Order No=\"1\"><Line Id=\"a\"/><Line Id=\"b\"/>"
        + "<LineList><Line Id=\"c\"/></LineList><Note Text=\"x\"/></Order>", null).getJSONObject("Order");
    assertEquals("1", order.get("No"));
    JSONArray lines = (JSONArray) order.get("Line");
    assertEquals(2, lines.size());
    assertEquals("b", ((JSONObject) lines.get(1)).get("Id"));
    JSONArray listed = (JSONArray) order.getJSONObject("LineList").get("Line");
    assertEquals("c", ((JSONObject) listed.get(0)).get("Id"));
    assertEquals("x", order.getJSONObject("Note").get("Text"));
  }

  @Test
  void overridesDecideArrayOrObject() throws Exception {
    HashMap<String, String> overrides = new HashMap<String, String>();
    // Override keys are paths from the root element, joined with slashes.
    overrides.put("Order/Note", PLTJSONUtils.ALWAYS_ARRAY);
    overrides.put("Order/LineList/Line", PLTJSONUtils.ALWAYS_OBJECT);
    JSONObject order = toJSON("<Order><Note/><LineList><Line Id=\"c\"/></LineList></Order>", overrides).getJSONObject("Order");
    assertTrue(order.get("Note") instanceof JSONArray);
    assertEquals("c", order.getJSONObject("LineList").getJSONObject("Line").get("Id"));
    Element lineList = (Element) xml("<Order><LineList><Line Id=\"c\"/></LineList></Order>").getFirstChild();
    // Converting from LineList still matches the override keyed Order/LineList/Line, so paths
    // count from the document root, not from the element passed in.
    JSONObject alone = PLTJSONUtils.getJSONObjectFromXML(lineList, null, overrides).getJSONObject("LineList");
    assertEquals("c", alone.getJSONObject("Line").get("Id"));
  }

  @Test
  void attributeClashingWithChildGetsSuffixAndTextOnlyElementsGiveText() throws Exception {
    JSONObject order = toJSON("<Order Note=\"attr\"><Note>child text</Note></Order>", null).getJSONObject("Order");
    // The child keeps the name and, holding only text, its value is that text; the clashing
    // attribute is renamed with the _scattr suffix.
    assertEquals("child text", order.get("Note"));
    assertEquals("attr", order.get("Note_scattr"));
    // A text-only root becomes a single member holding its text, with no nested object.
    assertEquals("{\"Name\":\"text\"}", toJSON("<Name>text</Name>", null).toString());
  }

  @Test
  void rootIsLeftOutOnRequestUnlessTheElementHoldsOnlyText() throws Exception {
    // The fourth argument false drops the Order wrapper, leaving its attributes at the top.
    JSONObject noRoot = PLTJSONUtils.getJSONObjectFromXML(xml("<Order No=\"1\"/>"), null, null, false);
    assertEquals("1", noRoot.get("No"));
    JSONObject text = PLTJSONUtils.getJSONObjectFromXML(xml("<Name>t</Name>"), null, null, false);
    // A text-only element is still keyed by its name.
    assertEquals("t", text.get("Name"));
  }

  @Test
  void callbackSeesPathsAndDecidesValuesAndArrays() throws Exception {
    final List<String> seen = new ArrayList<String>();
    PLTJSONUtils.JSONConverterCallback callback = new PLTJSONUtils.JSONConverterCallback() {
      public void applyElementConvertors(String xpath, Element element) {
        seen.add(xpath);
      }
      public void applyAttributeConvertors(String xpath, Attr attr) {
        seen.add(xpath);
      }
      public String processAttrValue(String nodeName, Node attrValNode, Node parentNode, String xpath) {
        return attrValNode.getNodeValue().toUpperCase();
      }
      public Boolean confirmArray(Element parentElement, String newxpath, HashMap<String, String> map) {
        // TRUE forces an array for the single Line; null leaves every other path to the default
        // rules.
        return "Order/Line".equals(newxpath) ? Boolean.TRUE : null;
      }
    };
    JSONObject order = PLTJSONUtils.getJSONObjectFromXML(xml("<Order No=\"a\"><Line Id=\"b\"/></Order>"), callback, null)
        .getJSONObject("Order");
    // processAttrValue's result replaces each attribute value, so a becomes A and b becomes B.
    assertEquals("A", order.get("No"));
    assertEquals("B", ((JSONObject) ((JSONArray) order.get("Line")).get(0)).get("Id"));
    // An element's path is seen before its children's, and Order's own attribute only after the
    // whole Line subtree.
    assertEquals(List.of("Order", "Order/Line", "Order/Line/Id", "Order/No"), seen);
  }

  @Test
  void jsonBecomesXmlWithOrWithoutRootName() throws Exception {
    Document doc = PLTJSONUtils.getXmlFromJSON("{\"Order\":{\"No\":\"1\",\"Qty\":2,\"Line\":[{\"Id\":\"a\"},{\"Id\":\"b\"}],"
        + "\"Note\":{\"Text\":\"x\"},\"Tag\":[\"t1\",\"t2\"]}}", null);
    Element order = doc.getDocumentElement();
    assertEquals("Order", order.getNodeName());
    assertEquals("1", order.getAttribute("No"));
    assertEquals("2", order.getAttribute("Qty"));
    assertEquals(2, order.getElementsByTagName("Line").getLength());
    assertEquals("b", ((Element) order.getElementsByTagName("Line").item(1)).getAttribute("Id"));
    assertEquals("x", ((Element) order.getElementsByTagName("Note").item(0)).getAttribute("Text"));
    // An array of strings becomes repeated Tag elements holding each string as text, while an
    // array of objects gives repeated elements with attributes.
    assertEquals("t2", order.getElementsByTagName("Tag").item(1).getTextContent());

    Element named = PLTJSONUtils.getXmlFromJSON("{\"No\":\"1\"}", "Order").getDocumentElement();
    assertEquals("Order", named.getNodeName());
    assertEquals("1", named.getAttribute("No"));
    // With no root name, a single-key object uses its key as root, as Order did above; with two
    // keys the root is named root-name.
    assertEquals("root-name", PLTJSONUtils.getXmlFromJSON("{\"No\":\"1\",\"Id\":\"2\"}", null).getDocumentElement().getNodeName());
  }

  @Test
  void rootArrayBecomesAListOfRootElements() throws Exception {
    Element list = PLTJSONUtils.getDocFromJSON("[{\"No\":\"1\"},{\"No\":\"2\"},\"skipped\"]", "Order").getDocumentElement();
    assertEquals("OrderList", list.getNodeName());
    // Each object becomes one Order child and the plain string is skipped, leaving two children.
    assertEquals(2, list.getChildNodes().getLength());
    assertEquals("2", ((Element) list.getChildNodes().item(1)).getAttribute("No"));
    assertEquals("Order", PLTJSONUtils.getDocFromJSON("{\"No\":\"1\"}", "Order").getDocumentElement().getNodeName());
    // An array directly inside the root array is rejected.
    assertThrows(JSONException.class, () -> PLTJSONUtils.getDocFromJSON("[[{\"No\":\"1\"}]]", "Order"));
  }
}
