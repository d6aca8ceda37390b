/*
 * Wires a token endpoint and an API endpoint to a loopback server. The token endpoint stamps
 * client credentials, formats a request to /oauth/token and parses the reply on a clock the test
 * controls. The API endpoint stamps GET requests with OAuthTokenStamper. The server hands out
 * numbered tokens and echoes the Authorization header back as the body, so each reply shows which
 * token was used. The clock is moved forward to show reuse, refresh inside the cutoff, and a
 * separate token per host.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.oauth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

import com.ibm.sterling.afc.services.LoopbackHttpServer;
import com.ibm.sterling.afc.services.LoopbackHttpServer.Reply;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.Endpoint;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.RestEndpointBuilder;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.impl.DefaultRequest;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.type.REST_ACTION;
import com.ibm.sterling.afc.services.provider.ivadapter.common.strategy.Strategy.FunctionalStrategy;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property.impl.FixedProperty;
import com.ibm.sterling.afc.services.provider.ivadapter.common.time.DateResolver;
import com.ibm.sterling.afc.services.provider.ivadapter.conn.man.RestClientManager;
import com.ibm.sterling.afc.services.provider.ivadapter.oauth.component.postprocess.OAuthResponse;
import com.ibm.sterling.afc.services.provider.ivadapter.oauth.component.postprocess.impl.DefaultOAuthResponseParser;
import com.ibm.sterling.afc.services.provider.ivadapter.oauth.component.preprocess.impl.ApplicationOAuthRequestStamper;
import com.ibm.sterling.afc.services.provider.ivadapter.oauth.component.preprocess.impl.OAuthRequestFormatter;

class OAuthTokenStamperTest {

	@Test
	void tokenIsFetchedOnceReusedAndRefreshedInsideTheCutoff() throws Exception {
		// Counts the tokens handed out; each token is named tok followed by its number.
		AtomicInteger issued = new AtomicInteger();
		try (LoopbackHttpServer server = new LoopbackHttpServer(ex -> ex.uri().getPath().equals("/oauth/token")
				? new Reply(200, "{\"access_token\":\"tok" + issued.incrementAndGet() + "\",\"token_type\":\"bearer\",\"expires_in\":3600}", Map.of())
				: new Reply(200, String.valueOf(ex.headers().getFirst("Authorization")), Map.of()))) {
			// A fixed starting instant in milliseconds that only the test moves, so expiry checks
			// do not depend on real time.
			AtomicLong now = new AtomicLong(1_700_000_000_000L);
			DateResolver clock = () -> new Date(now.get());

			Endpoint<Request, OAuthResponse, RuntimeException> auth = RestEndpointBuilder.getCoreEndpointBuilder(RestClientManager.DEFAULT.getClient())
					.prepend(new FunctionalStrategy<Request, RuntimeException>(new ApplicationOAuthRequestStamper(
							new FixedProperty<>("client-1"), new FixedProperty<>("secret-1"), new FixedProperty<>(true))))
					.prepend(new OAuthRequestFormatter(new FixedProperty<>(URI.create("/oauth/token"))))
					.postpend(new DefaultOAuthResponseParser(clock))
					.build();
			// Tokens are renewed once less than 60,000 ms of their lifetime remain.
			OAuthTokenStamper stamper = new OAuthTokenStamper(auth, clock, new FixedProperty<>(60_000L));
			Endpoint<Request, Response, RuntimeException> api = RestEndpointBuilder.getCoreEndpointBuilder(RestClientManager.DEFAULT.getClient())
					.prepend(REST_ACTION.GET, new FunctionalStrategy<Request, RuntimeException>(stamper))
					.build();
			URI orders = URI.create(server.url("/api/orders"));

			assertEquals("Bearer tok1", api.execute(new DefaultRequest("GET", orders, new ArrayList<>(), new ArrayList<>(), null)).getBody());
			LoopbackHttpServer.Exchange tokenCall = server.received.get(0);
			assertEquals("POST", tokenCall.method());
			// The token request is a POST with a Basic Authorization header and a
			// client_credentials form body.
			assertEquals("Basic Y2xpZW50LTE6c2VjcmV0LTE=", tokenCall.headers().getFirst("Authorization"));
			assertEquals("grant_type=client_credentials", tokenCall.body());

			// 3,000 s into the 3,600 s lifetime leaves 600 s, well outside the 60 s cutoff, so
			// tok1 is reused and only one token has been issued.
			now.addAndGet(3_000_000L);
			assertEquals("Bearer tok1", api.execute(new DefaultRequest("GET", orders, new ArrayList<>(), new ArrayList<>(), null)).getBody());
			assertEquals(1, issued.get());

			// 30 s before expiry, inside the 60 s cutoff
			now.addAndGet(570_000L);
			// 3,000 s plus 570 s is 3,570 s, leaving 30 s, so the stamper fetches tok2.
			assertEquals("Bearer tok2", api.execute(new DefaultRequest("GET", orders, new ArrayList<>(), new ArrayList<>(), null)).getBody());
			assertEquals(2, issued.get());

			// another host with the same path gets a token from its own auth endpoint
			try (LoopbackHttpServer other = new LoopbackHttpServer(ex -> ex.uri().getPath().equals("/oauth/token")
					? new Reply(200, "{\"access_token\":\"other\",\"token_type\":\"bearer\",\"expires_in\":3600}", Map.of())
					: new Reply(200, String.valueOf(ex.headers().getFirst("Authorization")), Map.of()))) {
				URI otherOrders = URI.create(other.url("/api/orders"));
				assertEquals("Bearer other", api.execute(new DefaultRequest("GET", otherOrders, new ArrayList<>(), new ArrayList<>(), null)).getBody());
			}
		}
	}
}
