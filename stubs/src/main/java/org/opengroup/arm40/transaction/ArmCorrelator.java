/* Stand-in for the ARM 4.0 Java interfaces of The Open Group: only the members that WFArmTransaction calls. */
package org.opengroup.arm40.transaction;

public interface ArmCorrelator {
	byte[] getBytes();
}
