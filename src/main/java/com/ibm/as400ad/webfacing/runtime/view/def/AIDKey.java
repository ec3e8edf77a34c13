package com.ibm.as400ad.webfacing.runtime.view.def;

import java.io.Serializable;

/**
 * One command key, with its label and, when overridden, where pressing it goes.
 */
public class AIDKey implements Cloneable, Serializable
{
	private String key;
	private String label;
	private boolean overriden = false;
	private String uri;
	private String target;

	public AIDKey(String key, String label)
	{
		this.key = key;
		this.label = label;
	}

	public void setOverridingInfo(String uri, String target, String label)
	{
		setIsOverriden(true);
		setOverridingURI(uri);
		this.target = target;
		// A null label keeps the key's own label.
		if (label != null)
			this.label = label;
	}

	public void setIsOverriden(boolean overriden)
	{
		this.overriden = overriden;
	}

	public void setOverridingURI(String uri)
	{
		this.uri = uri;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * @return the overriding URI, or null when the key is not overridden
	 */
	public String getURI()
	{
		// Clearing the flag hides the stored URI without erasing it.
		return overriden ? uri : null;
	}

	public String getTarget()
	{
		return target;
	}

	public Object clone()
	{
		try
		{
			// A shallow copy; all fields are strings or a boolean, so setters on the clone leave
			// the original unchanged.
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}
}
