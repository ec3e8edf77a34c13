/* Stand-in for the ARM 4.0 Java interfaces of The Open Group: only the members that WFArmTransaction calls. */
package org.opengroup.arm40.transaction;

public interface ArmTransaction {
	ArmApplication getApplication();

	ArmCorrelator getCorrelator();

	int setContextValue(int index, String value);

	int start(byte[] parentCorrelator);

	int start(ArmCorrelator parentCorrelator);

	long blocked();

	int unblocked(long blockHandle);

	int stop(int status);
}
