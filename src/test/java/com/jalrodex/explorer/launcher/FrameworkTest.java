package com.jalrodex.explorer.launcher;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

/**
 * Boots Equinox with the runtime's bundles and this plug-in from target/classes, on a fresh instance area,
 * so that each test runs again inside it, loaded through the plug-in as the platform loads its classes.
 */
public abstract class FrameworkTest {

    /** The plug-in; null in the copy of this class that the plug-in loads. */
    private static Bundle launcher;

    @BeforeClass
    public static void boot() throws Exception {
        File target = new File("target").getAbsoluteFile();
        Map<String, String> properties = new HashMap<>();
        // Fresh temporary areas for each class, so stored preferences and bundle state from
        // earlier runs never leak in.
        properties.put("osgi.configuration.area", Files.createTempDirectory(target.toPath(), "configuration").toUri().toString());
        properties.put("osgi.instance.area", Files.createTempDirectory(target.toPath(), "instance").toUri().toString());
        // Adds ../test-classes to the bundle at target/classes, so the plug-in loads the tests
        // too.
        properties.put("osgi.dev", "../test-classes");
        // The app parent loader and boot delegation give JUnit, Hamcrest and the HTTP server one
        // shared copy, so their types and errors cross between both sides.
        properties.put("osgi.parentClassloader", "app");
        properties.put("org.osgi.framework.bootdelegation", "org.junit.*,org.hamcrest.*,com.sun.net.httpserver.*");
        EclipseStarter.setInitialProperties(properties);
        BundleContext context = EclipseStarter.startup(new String[0], null);
        List<Bundle> bundles = new ArrayList<>();
        for (File jar : new File(target, "plugins").listFiles()) {
            // The framework already runs, and this plug-in comes from target/classes instead of a
            // jar.
            if (!jar.getName().startsWith("org.eclipse.osgi-") && !jar.getName().startsWith("com.jalrodex.")) {
                bundles.add(context.installBundle("reference:" + jar.toURI()));
            }
        }
        bundles.add(launcher = context.installBundle("reference:" + new File(target, "classes").toURI()));
        for (Bundle bundle : bundles) {
            // Fragments can't be started; they attach to their host.
            if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) {
                bundle.start(Bundle.START_ACTIVATION_POLICY);
            }
        }
    }

    @AfterClass
    public static void shutdown() throws Exception {
        EclipseStarter.shutdown();
    }

    /**
     * Outside the framework, runs the calling test inside it and returns true; inside, returns false.
     */
    protected boolean ranInFramework() throws Throwable {
        if (launcher == null) {
            return false;
        }
        // skip(1) drops this method, leaving the test method that called it.
        String test = StackWalker.getInstance().walk(frames -> frames.skip(1).findFirst().get().getMethodName());
        // In this copy launcher is null, so the inner call runs the test body.
        Class<?> inside = launcher.loadClass(getClass().getName());
        try {
            inside.getMethod(test).invoke(inside.getConstructor().newInstance());
        } catch (InvocationTargetException e) {
            // Unwrapped so the inner assertion, not a reflection wrapper, fails the test.
            throw e.getCause();
        }
        return true;
    }
}
