package com.ibm.as400ad.code400.dom.constants;

/**
 * Basic interface of types.
 */
public interface IType {

	/**
	 * Returns the string representation of this type.
	 * 
	 * @return	the string representation of this type.
	 */
	String toString();

	/**
	 * Returns the integer value which identifies this type. 
	 * 
	 * @return	the type id.
	 */
	int typeId();

	/**
	 * Checks whether this instance is of a specific type.
	 * @param type
	 * @return true if this instance is of the passed type, or false otherwise
	 */
	boolean isOfType(int type);
}
