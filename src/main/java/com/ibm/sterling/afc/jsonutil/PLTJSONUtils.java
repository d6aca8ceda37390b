/*
 * Converts between DOM XML and JSON in both directions. For XML to JSON, getJSONObjectFromXML
 * builds the ancestors' path and hands it to convertElementToJSON. That method recurses over child
 * elements, turns attributes into string values and turns text-only elements into plain strings,
 * and asks confirmArray whether a lone child should still become an array. For JSON to XML,
 * getDocFromJSON handles a top-level array, getXmlFromJSON picks the root element, and
 * getXmlFromJSONObject and getXmlFromJSONArray recurse to build child elements for objects and
 * arrays and attributes for scalars. An optional callback sees each element and attribute by its
 * slash-separated path.
 */
package com.ibm.sterling.afc.jsonutil;

import com.obbenor.baseutil.SCXmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class PLTJSONUtils {
  
  /**
   * Override-map value that makes a lone child a one-element array; it has no effect on repeated
   * children, which are always arrays.
   */
  public static final String ALWAYS_ARRAY = "ALWAYS_ARRAY";
  /**
   * Override-map value that keeps a lone child as a plain value; any other map value falls through
   * to the callback.
   */
  public static final String ALWAYS_OBJECT = "ALWAYS_OBJECT";
  
  /**
   * Appended to an attribute name whose key is already taken by a child element, e.g. attribute
   * Status beside a Status child becomes "Status_scattr".
   */
  private static final String ATTR_ELEMENT_NAME_CONFLICT_INDICTOR_SUFFIX = "_scattr";

  // Virtual, non real root name used when no usable root name is given.
  private static final String JSON_TO_DOCUMENT_ROOT_NAME = "root-name";

  /**
   * Hooks for the XML to JSON direction; a null return from confirmArray defers to the default
   * name-prefix rule.
   */
  public interface JSONConverterCallback {
    void applyElementConvertors(String xpath, Element element);
    void applyAttributeConvertors(String xpath, Attr attr);
    String processAttrValue(String nodeName, Node attrValNode, Node parentNode, String xpath);
    Boolean confirmArray(Element parentElement, String newxpath, HashMap<String, String> overrideXpathTransformationDirectivesMap); 
  }

  public static JSONObject getJSONObjectFromXML(Element element, JSONConverterCallback callback, HashMap<String, String> overrideXpathTransformationDirectivesMap) throws JSONException {
    return getJSONObjectFromXML(element, callback, overrideXpathTransformationDirectivesMap, true);
  }

  /**
   * The result is unwrapped only when addRoot is false and the element converted to a JSONObject;
   * a text-only element gives a String, which is still wrapped under its name.
   */
  public static JSONObject getJSONObjectFromXML(Element element, JSONConverterCallback callback, HashMap<String, String> overrideXpathTransformationDirectivesMap, boolean addRoot) throws JSONException {
    String xpath = "";
    
    // The ancestors' path, such as "Order/LineList", without a trailing "/": convertElementToJSON
    // appends "/" and the current element's name to it.
    Node el = element;
    // Stops below the Document node, so for a Line element under the document root Order the path
    // is "Order".
    while ((el.getParentNode() != null) && (!(el.getParentNode() instanceof Document))) {
      el = el.getParentNode();
      xpath = "".equals(xpath) ? el.getNodeName() : el.getNodeName() + "/" + xpath;
    }
    
    Object obj = convertElementToJSON(element, callback, xpath, overrideXpathTransformationDirectivesMap);
    
    if (!addRoot && (obj instanceof JSONObject)) {
      return (JSONObject) obj;
    }

    JSONObject jsonObj = new JSONObject();
    jsonObj.put(element.getNodeName(), obj);

    return jsonObj;
  }

  /**
   * Returns a JSONObject, or a String for an element with no child elements or attributes whose
   * first child is text; an element with neither gives an empty JSONObject.
   */
  private static Object convertElementToJSON(Element el, JSONConverterCallback callback, String xpath, HashMap<String, String> overrideXpathTransformationDirectivesMap) throws JSONException {
    
    JSONObject jsonObj = new JSONObject();
    boolean ignoreTextNode = false;

    // From here xpath includes this element, and every child and attribute path extends it.
    xpath = "".equals(xpath) ? el.getNodeName() : xpath + "/" + el.getNodeName();
    if (callback != null) {
      callback.applyElementConvertors(xpath, el);
    }

    // Childs.
    Element childEl;
    Iterator<Element> it = SCXmlUtil.getChildren(el);
    Object retObj;
    String childName;
    // Groups converted children by tag name before any key is written, so that repeated names can
    // be turned into one array.
    HashMap<String, ArrayList<Object>> tempMap = new HashMap<String, ArrayList<Object>>();
    ArrayList<Object> namedList;

    while (it.hasNext()) {
      // Any element child marks this element as non-leaf, so its text content is never returned.
      ignoreTextNode = true;

      childEl = it.next();
      retObj = convertElementToJSON(childEl, callback, xpath, overrideXpathTransformationDirectivesMap);
      // @todo Maybe can just use .getLocalName();
      childName = childEl.getNodeName();

      if (tempMap.containsKey(childName) ) {
        namedList = tempMap.get(childName);
        namedList.add(retObj);
      } else {
        namedList = new ArrayList<Object>();
        namedList.add(retObj);
        tempMap.put(childName, namedList);
      }
    }

    Iterator<String> mapIt = tempMap.keySet().iterator();
    while (mapIt.hasNext()) {
      childName = mapIt.next();
      namedList = tempMap.get(childName);
      // Two or more same-named siblings always become an array; neither the override map nor the
      // callback is consulted.
      if (namedList.size() > 1 ) {
        JSONArray jsonArray = new JSONArray();
        ListIterator<Object> li = namedList.listIterator(); 
        while (li.hasNext()) {
          jsonArray.add(li.next());
        }
        
        jsonObj.put(childName, jsonArray);
      } else {
        
        // A lone child is wrapped in an array only if confirmArray says so.
        boolean isArray = confirmArray(callback, childName, el, xpath, overrideXpathTransformationDirectivesMap);
        
        if (isArray) {
          JSONArray jsonArray = new JSONArray();
          jsonArray.add(namedList.get(0));
          jsonObj.put(childName, jsonArray);
        } else {
          jsonObj.put(childName, namedList.get(0));
        }
      }
    }

    NamedNodeMap map = el.getAttributes();
    Node attrNode;
    String attrName;
    // Attributes come after the children, so jsonObj.has can only report a clash with a child
    // element key.
    for (int i = 0; i < map.getLength(); i++) {
      attrNode = map.item(i);
      attrName = attrNode.getNodeName();
      
      // There is possibility that attribute has same name as childs. So give a special suffix.
      if (jsonObj.has(attrName)) {
        attrName += ATTR_ELEMENT_NAME_CONFLICT_INDICTOR_SUFFIX;
      }
      
      // Uses the suffixed name, so overrides and callbacks address a clashing attribute as
      // ".../Status_scattr".
      String attrXpath = xpath + "/" + attrName;
      if (callback != null) {
        callback.applyAttributeConvertors(attrXpath, (Attr)attrNode);
      }
      
      if (callback == null) {
        jsonObj.put(attrName, attrNode.getTextContent());
      } else {
        // The callback's return value replaces the raw attribute text as the JSON value.
        jsonObj.put(attrName, callback.processAttrValue(attrName, attrNode, el, attrXpath));
      }
      ignoreTextNode = true;
    }

    // No child elements and no attributes: just return the text value.
    if (!ignoreTextNode) {
      // Only the first child node is checked: <Note>hi</Note> gives "hi", but a leading comment
      // node gives an empty object.
      Node node = el.getFirstChild();
      if (node != null) {
        if (Node.TEXT_NODE == node.getNodeType()) {
          if (callback == null) {
            return node.getTextContent();
          }
          // A DOM text node is named "#text", so this path ends in "/#text".
          return callback.processAttrValue(node.getNodeName(), node, el, (xpath + "/" + node.getNodeName()));
        }
      }
    }

    return jsonObj;
  }

  /**
   * Precedence is override map first, then callback, then the default rule.
   */
  private static boolean confirmArray(JSONConverterCallback callback, String childName,
      Element parentEl, String xpath, HashMap<String, String> overrideXpathTransformationDirectivesMap) {
    
    String newxpath = xpath + "/" + childName;
    
    if (overrideXpathTransformationDirectivesMap != null && overrideXpathTransformationDirectivesMap.containsKey(newxpath)) {
      // Override it to final result. No other convertor applies.
      String override = overrideXpathTransformationDirectivesMap.get(newxpath);
      if (ALWAYS_OBJECT.equals(override)) {
        return false;
      } else if (ALWAYS_ARRAY.equals(override)) {
        return true;
      }
    }

    
    if (callback != null) {
      Boolean ret = callback.confirmArray(parentEl, newxpath, overrideXpathTransformationDirectivesMap);
      if (ret != null) {
        return ret;
      }
    }

    String parentName = parentEl.getNodeName();
    // Default rule: a parent named OrderLineList with a lone OrderLine child gives true, while a
    // parent named Order gives false.
    return parentName.startsWith(childName);
  }

  /**
   * A top-level array becomes a root named rootName plus "List", holding one rootName child per
   * object, e.g. rootName Order gives OrderList with Order children.
   */
  public static Document getDocFromJSON(String json, String rootName) throws JSONException {
    
    // rootName is never null past this point, so getXmlFromJSON's single-key unwrapping never runs
    // when called from here.
    if ((rootName == null) || (rootName.trim().equals(""))) {
      rootName = JSON_TO_DOCUMENT_ROOT_NAME;
    }
    
    if ( !( (json != null) && (json.trim().startsWith("[")) ) ) {
      return getXmlFromJSON(json, rootName);
    }

    Document doc = SCXmlUtil.createDocument(rootName + "List");
    JSONArray jsonArray = new JSONArray(json);
    Element childEl;
    
    Iterator<?> itr = jsonArray.iterator();
    while(itr.hasNext()){
      Object obj = itr.next();
      // Array elements that are scalars match neither branch and add no child.
      if( obj instanceof JSONArray ) {
        throw new JSONException("Can only handle root array of child objects, not child arrays.");
      } else if (obj instanceof JSONObject) {
        childEl = SCXmlUtil.createChild(doc.getDocumentElement(), rootName);
        getXmlFromJSONObject((JSONObject) obj, childEl);
      }
    }
    
    return doc;
  }

  /**
   * With a null rootName, a single key whose value is an object becomes the root:
   * {"Order":{"No":"1"}} gives <Order No="1"/>.
   */
  public static Document getXmlFromJSON(String json, String rootName) throws JSONException {
    
    JSONObject jsonObj = new JSONObject(json);
    Document doc = null;

    if (rootName == null) {
      if (jsonObj.entrySet().size() == 1) {
        // Only one key. This key should be the root name.
        @SuppressWarnings("rawtypes")
        Iterator itr = jsonObj.keys();
        String aloneKey = (String) itr.next();
        Object aloneChild = jsonObj.opt(aloneKey);
        if (aloneChild instanceof JSONObject) {
          doc = SCXmlUtil.createDocument(aloneKey);
          getXmlFromJSONObject((JSONObject) aloneChild, doc.getDocumentElement());
          return doc;
        }
        // If  alone child is not json object but json array or simple object, it's not regarded as root, as it's a hierarchy.
      }
      // Reached when there are several keys or when the lone value is an array or a scalar, which
      // is kept as content under the default root.
      doc = SCXmlUtil.createDocument(JSON_TO_DOCUMENT_ROOT_NAME);
    } else {
      doc = SCXmlUtil.createDocument(rootName);
    }

    getXmlFromJSONObject(jsonObj, doc.getDocumentElement());

    return doc;
  }
  
  /**
   * Each array item becomes its own sibling element named key; "Tag":["a","b"] gives two Tag
   * elements with texts a and b.
   */
  private static void getXmlFromJSONArray(JSONArray jsonArray, Element element, String key) throws JSONException {
    for (int i = 0; i < jsonArray.size(); i++) {
      Element childEl = SCXmlUtil.createChild(element, key);
      Object child = jsonArray.get(i);
      
      if (child instanceof JSONArray) {
        // Nested arrays are not supported; the created child element stays empty.
        continue;
      }
      if (child instanceof JSONObject) {
        getXmlFromJSONObject((JSONObject) child, childEl);
      } else {
        childEl.setTextContent(child.toString());
      }
    }
  }
  
  /**
   * Scalars become attributes and not text, so a text-only element that converted to {"Note":"hi"}
   * comes back as attribute Note="hi".
   */
  private static void getXmlFromJSONObject(JSONObject jsonObject, Element element) throws JSONException {
    Iterator<?> iterator = jsonObject.keys();

    while (iterator.hasNext()) {
      String key = (String) iterator.next();
      Object child = jsonObject.opt(key);
      if (child instanceof JSONArray) {
        getXmlFromJSONArray((JSONArray) child, element, key);
      } else if (child instanceof JSONObject) {
        // Internal node.
        Element childEl = SCXmlUtil.getChildElement(element, key, true);
        getXmlFromJSONObject((JSONObject) child, childEl);
      } else {
        // Leaf.
        element.setAttribute(key, jsonObject.optString(key, ""));
      }
    }
  }

}
