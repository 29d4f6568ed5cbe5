/*
 * Runs each test method with a runner built on the test class as loaded by a new Loader, so every
 * test gets its own copies of the game classes, the test helpers and MicroEmulator, all starting
 * from their initial static state. runChild builds that runner, runs the one test block and then
 * clears the static running flag in that loader's copy of GameCanvas. Failures while loading or
 * building are turned into a statement that rethrows, so JUnit reports them against the test.
 */
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

// Runs each test in a class loader of its own, so that each starts MicroEmulator and the game's static state anew.
public class Fresh extends BlockJUnit4ClassRunner {
	public Fresh(Class<?> c) throws InitializationError {
		super(c);
	}

	@Override
	protected void runChild(FrameworkMethod method, RunNotifier notifier) {
		Description d = describeChild(method);
		Loader loader = new Loader(getTestClass().getJavaClass());
		Statement s;
		try {
			Inner inner = new Inner(loader.loadClass(getTestClass().getName()));
			s = inner.block(method.getName());
		} catch (final Throwable e) {
			// Rethrowing inside a Statement makes runLeaf report the setup failure as this test's
			// failure and not abort the whole run.
			s = new Statement() {
				public void evaluate() throws Throwable {
					throw e;
				}
			};
		}
		runLeaf(s, d, notifier);
		try {
			// Loading GameCanvas through the same loader returns the copy the test used, so the
			// flag cleared belongs to the game that just ran.
			Field running = loader.loadClass("GameCanvas").getDeclaredField("running");
			running.setAccessible(true);
			running.setBoolean(null, false);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * A plain runner over the reloaded class, used only to build one named method's block with its
	 * rules and before and after methods.
	 */
	static final class Inner extends BlockJUnit4ClassRunner {
		Inner(Class<?> c) throws InitializationError {
			super(c);
		}

		Statement block(String name) {
			for (FrameworkMethod m : getTestClass().getAnnotatedMethods(Test.class))
				if (m.getName().equals(name))
					return methodBlock(m);
			throw new IllegalStateException(name);
		}
	}

	/**
	 * A child-first loader: it defines classes from its own URLs before asking Fresh's loader,
	 * which is the parent.
	 */
	static final class Loader extends URLClassLoader {
		Loader(Class<?> test) {
			// The URLs are the code locations of the game classes, the test classes and
			// MicroEmulator.
			super(new URL[] { where(GameCanvas.class), where(test), where(org.microemu.app.Headless.class) },
					Fresh.class.getClassLoader());
		}

		private static URL where(Class<?> c) {
			return c.getProtectionDomain().getCodeSource().getLocation();
		}

		@Override
		protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// JUnit, Hamcrest, java.* and Fresh classes come from the parent, so annotations and
			// assertion errors are the same classes the outer runner knows.
			if (name.startsWith("java.") || name.startsWith("org.junit.") || name.startsWith("junit.")
					|| name.startsWith("org.hamcrest.") || name.startsWith("Fresh"))
				return super.loadClass(name, resolve);
			// A class already defined here is reused, since defining the same name twice in one
			// loader throws a LinkageError.
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				try {
					c = findClass(name);
				} catch (ClassNotFoundException e) {
					// Names not found on these URLs fall back to the parent.
					return super.loadClass(name, resolve);
				}
			}
			if (resolve)
				resolveClass(c);
			return c;
		}
	}
}
