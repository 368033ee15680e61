package com.alveTro.dondeHacerlo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the tests under Robolectric with httpclient's org.apache.http (not android-all's older,
 * partial copy) and with one server stand-in for the whole JVM.
 */
public class AppRunner extends RobolectricTestRunner {
	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Packages that Robolectric doesn't acquire load from the test classpath. org.apache.http
		// then comes from httpclient, and stubserver is loaded once, so AppServer's state is
		// shared by every test's sandbox.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
				.doNotAcquirePackage("stubserver")
				.build();
	}
}
