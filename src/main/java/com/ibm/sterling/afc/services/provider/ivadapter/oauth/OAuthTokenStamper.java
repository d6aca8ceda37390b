/*
 * Adds an Authorization Bearer header to a Request, taking the token from a static cache keyed by
 * the request URI's authority and path. perform asks resolveToken for an OAuthResponse. A missing
 * or expired entry is fetched from authEndpoint while callers wait on that key's lock. An entry
 * within millisecondCutoff of expiry is renewed by whichever thread wins tryLock, while other
 * threads keep the old one. Any other entry is returned as it is. Cache and locks are static and
 * shared by all instances, while the endpoint, clock and cutoff belong to each instance.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.oauth;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.Endpoint;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.provider.ivadapter.common.strategy.Strategy;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.pair.KVPair;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.property.Property;
import com.ibm.sterling.afc.services.provider.ivadapter.common.time.DateResolver;
import com.ibm.sterling.afc.services.provider.ivadapter.oauth.component.postprocess.OAuthResponse;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class OAuthTokenStamper implements Strategy<Request, OAuthTokenStamper.UnsetAccessTokenException>{
	
	/**
	 * Shared by all instances, so an entry fetched through one stamper's endpoint can serve
	 * another stamper's request with the same key.
	 */
	private static final ConcurrentMap<String, OAuthResponse> TOKEN_CACHE = new ConcurrentHashMap<String, OAuthResponse>();	
	/**
	 * One lock per key, created lazily by getLock and never removed.
	 */
	private static final ConcurrentMap<String, Lock> TOKEN_LOCKS = new ConcurrentHashMap<String, Lock>();

	private final Endpoint<? super Request, ? extends OAuthResponse, ? extends RuntimeException> authEndpoint;
	private final DateResolver dateResolver;
	/**
	 * Milliseconds before expiry at which a refresh is attempted, read through getValue on each
	 * check.
	 */
	private final Property<Long, ? extends RuntimeException> millisecondCutoff;
	
	public OAuthTokenStamper(Endpoint<? super Request, ? extends OAuthResponse, ? extends RuntimeException> authEndpoint, DateResolver dateResolver, Property<Long, ? extends RuntimeException> millisecondCutoff){
		this.authEndpoint = authEndpoint;
		this.dateResolver = dateResolver;
		this.millisecondCutoff = millisecondCutoff;
	}
	@Override
	public void perform(Request input) {
		OAuthResponse oauthResponse = resolveToken(input);
		// By this point the response has already been cached, so later calls that reuse it reach
		// this same check.
		if(oauthResponse.getAccessToken() == null){
			throw new OAuthTokenStamper.UnsetAccessTokenException("Access Token Is Currently Unset For Response:\n" + oauthResponse.toString());
		}

		// Appends to the request's own header collection, so getHeaders must return a mutable
		// collection. An existing Authorization header is not removed.
		input.getHeaders().add(new KVPair<String, String>("Authorization", "Bearer " + oauthResponse.getAccessToken()));
	}
	
	@Override
	public String toString(){
		return "OAuth Token Resolution and Stamping";
	}
	
	protected OAuthResponse resolveToken(Request input){
		// The key is the URI's host, port and path. Requests with different queries but the same
		// host and path share one token.
		String tokenCacheKey = input.getURI().getAuthority() + input.getURI().getPath();
		
		Lock tokenLock = getLock(tokenCacheKey);
		OAuthResponse storedResponse = TOKEN_CACHE.get(tokenCacheKey);

		// Example with a 60000 ms cutoff: an expiry 30 s away gives a difference of 30000, which
		// is not below 0 and so not blocking, but is below 60000, so a refresh is tried. An expiry
		// 5 s in the past gives -5000 and a blocking reload.
		if(isUnloaded(storedResponse)|| isBlockingRefresh(storedResponse)){
			return handleReload(input, tokenCacheKey, tokenLock);
		}
		else if(shouldRefreshResponse(storedResponse)){
			return handleRefresh(storedResponse, input, tokenCacheKey, tokenLock);
		}
		else{
			return storedResponse;
		}
	}
	
	protected OAuthResponse handleReload(Request input, String tokenCacheKey, Lock tokenLock){
		// Blocks, so threads with no usable token wait for a single fetch instead of each calling
		// the endpoint.
		tokenLock.lock();
		try{
			// Rechecked under the lock: if another thread loaded the key while this one waited,
			// that result is returned without a second fetch.
			OAuthResponse storedResponse = TOKEN_CACHE.get(tokenCacheKey);
			if(isUnloaded(storedResponse) || isBlockingRefresh(storedResponse)){
				// If the endpoint throws, nothing is cached and the finally block still releases
				// the lock.
				OAuthResponse newResponse = authEndpoint.execute(input);
				
				TOKEN_CACHE.put(tokenCacheKey, newResponse);
				return newResponse;
			}
			else{
				return storedResponse;
			}
		}
		finally{
			tokenLock.unlock();
		}
	}

	protected OAuthResponse handleRefresh(OAuthResponse existingResponse, Request input, String tokenCacheKey, Lock tokenLock){
		// tryLock returns at once. If another thread holds the lock, the still-valid
		// existingResponse is returned without waiting.
		if(tokenLock.tryLock()){
			try{
				OAuthResponse storedResponse = TOKEN_CACHE.get(tokenCacheKey);
				// Rechecked because a thread that held the lock earlier may already have stored a
				// fresher token.
				if(shouldRefreshResponse(storedResponse)){
					OAuthResponse newResponse = authEndpoint.execute(input);
					TOKEN_CACHE.put(tokenCacheKey, newResponse);
					
					return newResponse;
					
				}
				else{
					return storedResponse;
				}
			}
			finally{
				tokenLock.unlock();
			}
		}
		
		return existingResponse;
	}
	protected boolean isUnloaded(OAuthResponse response){
		// A response with no expiry date counts as unloaded, so it is fetched again on the next
		// call.
		return response == null || response.getExpiryDate() == null;
	}
	
	protected boolean isBlockingRefresh(OAuthResponse response){
		// Reads the expiry date without a null check, so it is only reached after isUnloaded is
		// false, through the short-circuit of ||.
		return response.getExpiryDate().getTime() - this.dateResolver.getNow().getTime() < 0;
	}
	
	protected boolean shouldRefreshResponse(OAuthResponse response){
		// True whenever fewer than millisecondCutoff milliseconds remain, which includes every
		// already expired entry.
		return response.getExpiryDate().getTime() - this.dateResolver.getNow().getTime() < this.millisecondCutoff.getValue();
	}
	
	/**
	 * putIfAbsent keeps only the first lock stored for a key, and the second get returns that
	 * lock, so concurrent callers for one key share the same lock.
	 */
	protected Lock getLock(String key){
		Lock fetchLock = TOKEN_LOCKS.get(key);
		if(fetchLock == null){
			TOKEN_LOCKS.putIfAbsent(key, new ReentrantLock());
			fetchLock = TOKEN_LOCKS.get(key);
		}
		
		return fetchLock;
	}
	
	public static class UnsetAccessTokenException extends RuntimeException{
		private static final long serialVersionUID = 1L;
		
		public UnsetAccessTokenException(String message){
			super(message);
		}
	}
}
