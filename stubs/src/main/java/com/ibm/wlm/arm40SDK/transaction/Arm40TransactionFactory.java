/*
 * Stand-in for the ARM 4.0 agent that the runtime falls back to when no other transaction factory
 * is named. Its transactions really measure: start to stop, and the time blocked between blocked
 * and unblocked. Each start gets a fresh correlator, and each stop prints one console line.
 */
package com.ibm.wlm.arm40SDK.transaction;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

import org.opengroup.arm40.transaction.ArmApplication;
import org.opengroup.arm40.transaction.ArmApplicationDefinition;
import org.opengroup.arm40.transaction.ArmCorrelator;
import org.opengroup.arm40.transaction.ArmID;
import org.opengroup.arm40.transaction.ArmIdentityProperties;
import org.opengroup.arm40.transaction.ArmIdentityPropertiesTransaction;
import org.opengroup.arm40.transaction.ArmTransaction;
import org.opengroup.arm40.transaction.ArmTransactionDefinition;
import org.opengroup.arm40.transaction.ArmTransactionFactory;

/**
 * Makes ARM objects that measure locally: a transaction times start to stop, sums the time from
 * each blocked to its unblocked call, and on a stop after a start prints one console line with the
 * status, both times in milliseconds and the context values by name. Each start takes the next
 * value of a shared counter as an eight-byte correlator and ignores the parent; identity values,
 * ARM IDs, group, instance and application context values are dropped.
 */
public class Arm40TransactionFactory implements ArmTransactionFactory {

	private static final String[] STATUS = {"GOOD", "ABORT", "FAILED", "UNKNOWN"};
	private static final AtomicLong correlators = new AtomicLong();

	public ArmApplicationDefinition newArmApplicationDefinition(String name, ArmIdentityProperties identityProperties, ArmID id) {
		return new Definition(name, null);
	}

	public ArmApplication newArmApplication(ArmApplicationDefinition definition, String group, String instance, String[] contextValues) {
		return new Application((Definition) definition);
	}

	public ArmIdentityPropertiesTransaction newArmIdentityPropertiesTransaction(String[] identityNames, String[] identityValues,
			String[] contextNames, String uriValue) {
		return new Identity(contextNames);
	}

	public ArmTransactionDefinition newArmTransactionDefinition(ArmApplicationDefinition application, String name,
			ArmIdentityPropertiesTransaction identityProperties, ArmID id) {
		return new Definition(name, (Identity) identityProperties);
	}

	public ArmTransaction newArmTransaction(ArmApplication application, ArmTransactionDefinition definition) {
		return new Transaction((Application) application, (Definition) definition);
	}

	static class Identity implements ArmIdentityPropertiesTransaction {
		final String[] contextNames;

		Identity(String[] contextNames) {
			this.contextNames = contextNames == null ? new String[0] : contextNames;
		}
	}

	static class Definition implements ArmApplicationDefinition, ArmTransactionDefinition {
		final String name;
		final Identity identity;

		Definition(String name, Identity identity) {
			this.name = name;
			this.identity = identity == null ? new Identity(null) : identity;
		}
	}

	static class Application implements ArmApplication {
		final Definition definition;

		Application(Definition definition) {
			this.definition = definition;
		}

		public ArmApplicationDefinition getDefinition() {
			return definition;
		}
	}

	static class Correlator implements ArmCorrelator {
		final byte[] bytes;

		Correlator(long value) {
			bytes = ByteBuffer.allocate(8).putLong(value).array();
		}

		public byte[] getBytes() {
			return bytes;
		}
	}

	static class Transaction implements ArmTransaction {
		final Application application;
		final Definition definition;
		final String[] contextValues;
		Correlator correlator;
		long started = -1;
		long blockedNanos;
		long blockedSince;

		Transaction(Application application, Definition definition) {
			this.application = application;
			this.definition = definition;
			contextValues = new String[definition.identity.contextNames.length];
		}

		public ArmApplication getApplication() {
			return application;
		}

		public ArmCorrelator getCorrelator() {
			return correlator;
		}

		public int setContextValue(int index, String value) {
			if (index < 0 || index >= contextValues.length)
				return -1;
			contextValues[index] = value;
			return 0;
		}

		public int start(byte[] parentCorrelator) {
			correlator = new Correlator(correlators.incrementAndGet());
			blockedNanos = 0;
			started = System.nanoTime();
			return 0;
		}

		public int start(ArmCorrelator parentCorrelator) {
			return start(parentCorrelator == null ? null : parentCorrelator.getBytes());
		}

		public long blocked() {
			blockedSince = System.nanoTime();
			return blockedSince;
		}

		public int unblocked(long blockHandle) {
			blockedNanos += System.nanoTime() - blockHandle;
			return 0;
		}

		public int stop(int status) {
			if (started < 0)
				return -1;
			long nanos = System.nanoTime() - started;
			started = -1;
			StringBuffer line = new StringBuffer("ARM: application=").append(application.definition.name)
				.append(" transaction=").append(definition.name)
				.append(" status=").append(STATUS[status >= 0 && status < 3 ? status : 3])
				.append(" ms=").append(nanos / 1000000)
				.append(" blockedms=").append(blockedNanos / 1000000);
			for (int i = 0; i < contextValues.length; i++)
				line.append(' ').append(definition.identity.contextNames[i]).append('=').append(contextValues[i]);
			System.out.println(line);
			return 0;
		}
	}
}
