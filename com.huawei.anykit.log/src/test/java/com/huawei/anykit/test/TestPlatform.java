/*
 * Runs once per JVM: it empties the working directory, copies SOURCE/home into it, builds an
 * extension registry from each named folder's plugin.xml and makes it the default registry. Code
 * that asks RegistryFactory for the registry then sees those contributions. Later calls return at
 * once whatever folders they name, so the first test class to call install decides which bundles
 * are registered.
 */
package com.huawei.anykit.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IRegistryProvider;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.core.runtime.spi.RegistryStrategy;

/**
 * Test set-up outside OSGi: the extension registry built from the bundles' own plugin.xml files,
 * and the working directory filled from the shipped home defaults.
 */
public final class TestPlatform {

    private static final String SOURCE = System.getProperty("anykit.source");

    private static boolean installed = false;

    private TestPlatform() {
    }

    /**
     * @param folders the folders below the project (e.g. "com.huawei.anykit.log") whose plugin.xml are
     *            registered; a folder without a bundle manifest is a test's own contribution
     */
    public static synchronized void install(String... folders) throws Exception {
        if (installed) {
            return;
        }
        // Set before the work starts, so an install that fails part way is not tried again.
        installed = true;
        Path home = Paths.get(System.getProperty("user.dir"));
        for (File old : home.toFile().listFiles()) {
            deleteTree(old);
        }
        copyTree(Paths.get(SOURCE, "home"), home);
        // The same token goes to createRegistry and to each addContribution; it is the key the
        // registry checks before taking contributions.
        Object token = new Object();
        final IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), token,
                null);
        for (String folder : folders) {
            File xml = new File(new File(SOURCE, folder), "plugin.xml");
            String bundleId = bundleId(folder);
            InputStream in = new FileInputStream(xml);
            try {
                // false keeps the contribution out of any persisted registry state, and the file
                // path names the contribution in registry messages.
                registry.addContribution(in, new RegistryContributor(bundleId, bundleId, null, null), false,
                        xml.getPath(), null, token);
            } finally {
                in.close();
            }
        }
        // From here on, RegistryFactory.getRegistry returns this registry.
        RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
            public IExtensionRegistry getRegistry() {
                return registry;
            }
        });
    }

    /**
     * Copies a folder's files below the working directory, as the program's start would.
     */
    public static void copyTree(Path from, Path to) throws IOException {
        // Files.walk yields each folder before its contents, and from itself first (relativized to
        // "", which resolves to `to`), so target folders exist before files are copied into them.
        Stream<Path> paths = Files.walk(from);
        try {
            for (Path p : (Iterable<Path>) paths::iterator) {
                // Resolving the relative path as a string lets `to` be on another file system. For
                // example, home/Data/x.sql becomes Data/x.sql below `to`.
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } finally {
            paths.close();
        }
    }

    /**
     * Children are deleted first, because File.delete fails on a folder that is not empty.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    private static String bundleId(String folder) throws IOException {
        Path manifest = Paths.get(SOURCE, folder, "META-INF", "MANIFEST.MF");
        if (!Files.exists(manifest)) {
            // Every folder without a manifest shares this one contributor id.
            return "test.contribution";
        }
        for (String line : Files.readAllLines(manifest)) {
            if (line.startsWith("Bundle-SymbolicName:")) {
                // "Bundle-SymbolicName: com.huawei.anykit.log;singleton:=true" gives
                // "com.huawei.anykit.log"; directives after ';' are dropped.
                return line.substring(line.indexOf(':') + 1).split(";")[0].trim();
            }
        }
        throw new IOException("no Bundle-SymbolicName in " + folder);
    }
}
