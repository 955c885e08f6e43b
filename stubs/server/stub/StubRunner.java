package stub;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the replacement server's classes kept out of the sandboxes, so that
 * one server and one store serve every test and the start. Apache HttpClient is kept out too:
 * android-all holds a few old org.apache.http classes (SSLSocketFactory among them) that would
 * otherwise mix with the served HttpClient's, and DefaultHttpClient fails on the mix.
 */
public class StubRunner extends RobolectricTestRunner {

	public StubRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return com.sohu.sonmi.FreshBusLifecycle.class;
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stub.").doNotAcquirePackage("org.apache.http.").build();
	}
}
