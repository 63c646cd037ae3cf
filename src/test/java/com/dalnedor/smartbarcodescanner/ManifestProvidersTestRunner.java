/*
 * Before each test, this runner reaches through the sandbox's class loader by reflection. It turns
 * on provider install in the test environment and rewinds the androidx singletons. Only then does
 * Robolectric's own setup run and build the test's Application.
 */
package com.dalnedor.smartbarcodescanner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.TestEnvironment;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * RobolectricTestRunner for the app's tests.
 * 1. Installs the manifest's ContentProviders before Application.onCreate, as a device does
 *    (Robolectric 4.18.1 has this in AndroidTestEnvironment but leaves it off and offers no public
 *    switch), so androidx.startup's InitializationProvider starts ProcessLifecycleOwner.
 * 2. Resets the process-wide singletons of androidx.startup (AppInitializer) and lifecycle-process
 *    (ProcessLifecycleOwner counters and registry, LifecycleDispatcher) that would otherwise leak from one test
 *    to the next: Robolectric reuses the sandbox class loader, so statics survive, and a second
 *    test's new Application would never be attached to ProcessLifecycleOwner.
 */
public class ManifestProvidersTestRunner extends RobolectricTestRunner {
    public ManifestProvidersTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod)
            throws Throwable {
        // The setter is looked up by name on the environment's runtime class. If that class has no
        // such public method, getMethod throws and every test fails before it starts.
        TestEnvironment env = ((AndroidSandbox) sandbox).getTestEnvironment();
        env.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(env, true);

        // The app runs on the sandbox loader's copies of these classes, so statics reset on any
        // other loader's copies would never reach it.
        ClassLoader cl = sandbox.getRobolectricClassLoader();
        // With sInstance null, the next lookup builds a new AppInitializer, so the provider
        // install runs its initializers again for this test.
        setStatic(cl.loadClass("androidx.startup.AppInitializer"), "sInstance", null);
        Class<?> dispatcher = cl.loadClass("androidx.lifecycle.LifecycleDispatcher");
        // This flag is an AtomicBoolean that stays true for the loader's life once set. Putting it
        // back to false lets the dispatcher register again with this test's Application.
        Field initialized = dispatcher.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) initialized.get(null)).set(false);
        Class<?> plo = cl.loadClass("androidx.lifecycle.ProcessLifecycleOwner");
        // get() hands back the existing owner, so its fields are reset in place. Counters at zero,
        // with pause and stop marked as sent, describe a process in the background, so this test's
        // first started activity counts as a new start.
        Object owner = plo.getMethod("get").invoke(null);
        set(plo, owner, "startedCounter", 0);
        set(plo, owner, "resumedCounter", 0);
        set(plo, owner, "pauseSent", true);
        set(plo, owner, "stopSent", true);
        // a fresh registry: the observers of earlier tests' Applications would hear this test's events
        set(plo, owner, "registry", cl.loadClass("androidx.lifecycle.LifecycleRegistry")
                .getConstructor(cl.loadClass("androidx.lifecycle.LifecycleOwner")).newInstance(owner));

        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        set(c, null, name, value);
    }

    private static void set(Class<?> c, Object o, String name, Object value) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
