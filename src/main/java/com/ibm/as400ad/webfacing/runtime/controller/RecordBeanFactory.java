package com.ibm.as400ad.webfacing.runtime.controller;

import java.io.Serializable;

/**
 * Keeps the record bean cache size and the web root path of the application.
 */
public class RecordBeanFactory implements Serializable
{
	private int cacheSize;
	private String webRoot;

	/**
	 * Both values are kept as given; the cache size is not checked.
	 */
	public RecordBeanFactory(int cacheSize, String webRoot)
	{
		this.cacheSize = cacheSize;
		this.webRoot = webRoot;
	}
}
