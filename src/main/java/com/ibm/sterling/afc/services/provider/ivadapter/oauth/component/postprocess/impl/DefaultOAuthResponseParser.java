package com.ibm.sterling.afc.services.provider.ivadapter.oauth.component.postprocess.impl;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.provider.ivadapter.common.time.DateResolver;
import com.ibm.sterling.afc.services.provider.ivadapter.oauth.component.postprocess.OAuthResponse;
import com.ibm.sterling.afc.services.provider.ivadapter.oauth.component.postprocess.OAuthResponseParser;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Parses an incoming Response object for certain body JSON attributes
 * that are known to exist on OAuth generic responses.
 *
 * The JSON parsing is deliberately simple and only handles flat response bodies.
 */
public class DefaultOAuthResponseParser implements OAuthResponseParser<Response, OAuthResponse, DefaultOAuthResponseParser.MalformattedOAuthResponseException> {

    // Simple character-driven JSON parser.
    private final JsonParser parser = new JsonParser();

    // Supplies the current time used to compute the token expiry date.
    private final DateResolver dateResolver;
    
    /**
     * The resolver's current time is the base that expires_in is added to.
     */
    public DefaultOAuthResponseParser(DateResolver dateResolver) {
        this.dateResolver = dateResolver;
    }

    /**
     * Returns a response with a non-null access token and expiry; refresh_token and token_type may
     * be null. An empty body yields no attributes and so fails the access token check.
     */
    @Override
    public DefaultOAuthResponse execute(Response input) {

        // Parse the JSON body of the response.
        ParsingJsonNode jsonNode = parser.parse(input.getBody());

        // Pull out all of the related attributes. Null == JSON attribute wasn't in the input.
        String accessToken = jsonNode.getChild("access_token") == null ? null : jsonNode.getChild("access_token").getNodeValue();
        String refreshToken = jsonNode.getChild("refresh_token") == null ? null : jsonNode.getChild("refresh_token").getNodeValue();
        String tokenType = jsonNode.getChild("token_type") == null ? null : jsonNode.getChild("token_type").getNodeValue();
        // Values come back trimmed with one pair of surrounding quotes removed, so "3600" and 3600
        // both give 3600. Example: now at 1,000,000 ms and expires_in 3600 gives an expiry of
        // 1,000,000 + 3,600,000 = 4,600,000 ms. A non-integer such as 3600.5 throws
        // NumberFormatException, and this happens before the access token check.
        String secondsToExpire = jsonNode.getChild("expires_in") == null ? null : jsonNode.getChild("expires_in").getNodeValue();

        // Maps the seconds-to the equivalent Java Date object at t + X seconds.
        // If invalid integer, standard java error will be thrown.
        Date expirationDate = secondsToExpire == null ? null : new Date(dateResolver.getNow().getTime() + (Long.parseLong(secondsToExpire) * 1000L));

        // Required attribute, the absence of it is an error.
        if (accessToken == null) {
            throw new MalformattedOAuthResponseException("OAuth Response Has Unset Access Token From Response:\n" + input.toString());
        }

        // Required attribute, the absence of it is an error.
        if (expirationDate == null) {
            throw new MalformattedOAuthResponseException("OAuth Response Has Unset Expiry Time From Response:\n" + input.toString());
        }

        // All clear.
        return new DefaultOAuthResponse(accessToken, refreshToken, tokenType, expirationDate);

    }

    @Override
    public String toString() {
        return "OAuth Response Parser";
    }

    /**
     * JSON parser is a very simplistic stack-based parser for flat JSON objects, which is fit for this purpose.
     */
    protected static class JsonParser {

        // Read the JSON text and pull-out attributes using a simple stack machine.
        public ParsingJsonNode parse(String textBlock) {

            // The stack of nodes in the parser.
            Stack<ParsingJsonNode> elements = new Stack<ParsingJsonNode>();

            // Init the stack for the object being parsed.
            elements.push(new ParsingJsonNode());

            // Start by building the key and then build on the value.
            boolean buildingKey = true;

            // The main consumer loop.
            for (int i=0; i<textBlock.length(); i++) {

                // Quotes are not tracked, so a comma, colon or brace inside a string value is
                // treated as structure. Values must not contain them.
                char c = textBlock.charAt(i);

                switch (c) {

                    // The outer brace pushes the node for the first pair, not an object node, so
                    // top-level pairs register directly with the root.
                    case '{':

                        // Push a new node on to the stack, we're parsing that next.
                        elements.push(new ParsingJsonNode());

                        // We're starting building the next key.
                        buildingKey = true;

                        break;

                    case ',':

                        // Pull out the finished node and register it with the node beneath it.
                        ParsingJsonNode node = elements.pop();
                        // A stray comma or closing brace with only the root left pops the root,
                        // and this peek throws EmptyStackException rather than the
                        // malformatted-response exception.
                        elements.peek().registerChild(node);

                        // The next node is on the stack but is not yet registered as a child.
                        elements.push(new ParsingJsonNode());

                        // We're about to start building a new key and thereafter value.
                        buildingKey = true;

                        break;

                    case '}':

                        // Register the last node of the object with the node beneath it.
                        ParsingJsonNode childNode = elements.pop();
                        // Unlike the comma case, no new node is pushed, so after the outer brace
                        // only the root remains. Example: {"a":"b"} pushes the root and one pair
                        // node, and this pop leaves a stack size of 1.
                        elements.peek().registerChild(childNode);

                        break;

                    case ':':

                        // Everything up to the next separator belongs to the value.
                        buildingKey = false;

                        break;

                    default:

                        // Collect the character into the current key or value.
                        if (buildingKey) {
                            // Whitespace and quotes are collected too; normalize strips them when
                            // the name or value is read. Characters after the closing brace land
                            // in the root's own name.
                            elements.peek().getNameBuilder().append(c);
                        } else {
                            elements.peek().getValueBuilder().append(c);
                        }

                        break;
                }

            }

            // Only the root node may remain once the body has been consumed.
            if (elements.size() != 1) {
                // Catches an unclosed brace, which leaves an extra node on the stack.
                throw new MalformattedOAuthResponseException("OAuth Response Body is Malformatted From Response Body:\n" + textBlock);
            }

            return elements.peek();

        }

    }

    /**
     * A node built up during parsing; holds its key, its value and the child nodes registered with it.
     * A node does not know its parent.
     */
    protected static class ParsingJsonNode {

        private final StringBuilder key = new StringBuilder();
        private final StringBuilder value = new StringBuilder();
        private final Map<String, ParsingJsonNode> children = new HashMap<String, ParsingJsonNode>();

        public ParsingJsonNode() {}

        public ParsingJsonNode getChild(String name) {
            return children.get(name);
        }

        public void registerChild(ParsingJsonNode node) {
            // A repeated key replaces the earlier node, so the last occurrence wins.
            children.put(node.getNodeName(), node);
        }

        public String getNodeName() {
            return normalize(getNameBuilder().toString());
        }

        public String getNodeValue() {
            return normalize(getValueBuilder().toString());
        }

        public StringBuilder getNameBuilder() {
            return key;
        }

        public StringBuilder getValueBuilder() {
            return value;
        }

        // Trims whitespace and strips one pair of surrounding double quotes.
        protected String normalize(String original) {
            String normalized = original.trim();
            // Requiring a length over one keeps a lone quote from being stripped, and "" becomes
            // the empty string. Escape sequences are kept as written.
            if ((normalized.length()>1)
                    && (normalized.charAt(0) == '"')
                    && (normalized.charAt(normalized.length()-1) == '"')) {
                return normalized.substring(1, normalized.length()-1);
            }
            return normalized;
        }

    }

    /**
     * Unchecked, and also thrown by the nested parser for an unbalanced body.
     */
    public static class MalformattedOAuthResponseException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        public MalformattedOAuthResponseException(String message) {
            super(message);
        }

    }

}
