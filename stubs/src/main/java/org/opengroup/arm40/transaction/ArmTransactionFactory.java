/* Stand-in for the ARM 4.0 Java interfaces of The Open Group: only the members that WFArmTransaction calls. */
package org.opengroup.arm40.transaction;

public interface ArmTransactionFactory {
	ArmApplicationDefinition newArmApplicationDefinition(String name, ArmIdentityProperties identityProperties, ArmID id);

	ArmApplication newArmApplication(ArmApplicationDefinition definition, String group, String instance, String[] contextValues);

	ArmIdentityPropertiesTransaction newArmIdentityPropertiesTransaction(String[] identityNames, String[] identityValues,
			String[] contextNames, String uriValue);

	ArmTransactionDefinition newArmTransactionDefinition(ArmApplicationDefinition application, String name,
			ArmIdentityPropertiesTransaction identityProperties, ArmID id);

	ArmTransaction newArmTransaction(ArmApplication application, ArmTransactionDefinition definition);
}
