package net.aldaro.baby_games.app;

import android.util.LruCache;

/**
 * Cache that drops the least recently used entries once the summed sizes exceed maxSize. The size
 * of an entry comes from sizeOfDrawable, in the same unit as maxSize.
 */
public class SizeLimitedCache<K, V> extends LruCache<K, V> {
	public SizeLimitedCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected final int sizeOf(K key, V value) {
		return sizeOfDrawable(key, value);
	}

	/**
	 * Each entry counts 1 unless overridden, so maxSize is then a number of entries.
	 */
	protected int sizeOfDrawable(K key, V value) {
		return 1;
	}
}
