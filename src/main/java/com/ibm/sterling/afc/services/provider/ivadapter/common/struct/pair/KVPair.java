package com.ibm.sterling.afc.services.provider.ivadapter.common.struct.pair;

/**
 * An immutable key and value, such as one header or one parameter. Either may be null; callers
 * check for that themselves.
 */
public class KVPair<K, V> {

	private final K key;
	private final V value;

	public KVPair(final K key, final V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
