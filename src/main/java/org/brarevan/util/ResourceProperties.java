/*
 * Loads properties from a classpath resource, or from a file path when no resource is found, and
 * keeps the keys in insertion order. It overrides the put, remove, putAll, clear and key views of
 * Properties so the LinkedHashSet keys stays in step with the table. An optional
 * ResourceKeyValueHandler can rewrite each key and value after loading.
 */
package org.brarevan.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceProperties extends Properties {

	private static final Logger logger = LoggerFactory.getLogger(ResourceProperties.class);
	
	public ResourceProperties() {
	}

	public ResourceProperties(String url) {
		this(url, null);
	}

	/**
	 * Constructor - load the properties from the classpath resource or, if not
	 * found, the file at the given url; each pair is passed through rkv if given.
	 */
	public ResourceProperties(String url, ResourceKeyValueHandler rkv) {
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream(url);
			if (in == null)
				in = new FileInputStream(url);
			load(in);
			
			if (rkv != null) {
				// Rewritten pairs are collected in a separate ordered instance so the key set
				// being iterated is not changed mid-loop; if two keys map to the same new key, the
				// later one wins.
				Properties p = new ResourceProperties();
				Iterator it = keySet().iterator();
				String key, value;
				while (it.hasNext()) {
					key = it.next().toString();
					value = getProperty(key);
					String[] newKV = rkv.handleKeyValue(key, value);
					p.setProperty(newKV[0], newKV[1]);
				}
				// Replacing the contents drops the old keys, so only the handler's output remains.
				clear();
				putAll(p);
			}
			
		} catch (IOException e) {
			// Loading errors are only logged, leaving the object empty or partly loaded.
			logger.error("ERROR loading " + url, e);
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					logger.error("ERROR closing " + url, e);
				}
		}
	}
	
	// keeps the keys in insertion order
	private final LinkedHashSet keys = new LinkedHashSet();

	/**
	 * Returns keys in insertion order, taken from the tracked set rather than the hash table.
	 */
	public Enumeration keys() {
		return Collections.enumeration(keys);
	}

	public Object put(Object key, Object value) {
		keys.add(key);
		return super.put(key, value);
	}

	public Object remove(Object key) {
		keys.remove(key);
		return super.remove(key);
	}

	public void putAll(Map t) {
		keys.addAll(t.keySet());
		super.putAll(t);
	}

	public void clear() {
		keys.clear();
		super.clear();
	}

	/**
	 * Returns the live tracked set, so changes through it alter the ordering but not the
	 * underlying table.
	 */
	public Set keySet() {
		return keys;
	}

	public Set stringPropertyNames() {
		// A fresh copy in insertion order, so callers can modify it freely.
		Set set = new LinkedHashSet();
		Iterator it = keys.iterator();
		while (it.hasNext())
			set.add(it.next());
		return set;
	}

}
