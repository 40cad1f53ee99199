/*
 * Tests licence handling outside OSGi: the licence-file authorization's refusals, online
 * authorization against a local stub server, the exported system-information file, and permission
 * when no licence exists. install sets up the platform, copies the licence configuration where it
 * would be at first start, and fakes bundle lookup so code that reads bundle entries finds the
 * project folder's files. Each refusal is checked by the exact message the authorization reports,
 * looked up through Messages, so the test follows the resource text rather than fixed strings.
 */
package com.huawei.anykit.licensemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.anykit.authorization.AbstractAuthorization;
import com.huawei.anykit.authorization.AuthorizationFactory;
import com.huawei.anykit.core.fileoperation.FileOperation;
import com.huawei.anykit.licensemgr.common.LicenseOperation;
import com.huawei.anykit.licensemgr.exportinfo.DesEncrypter;
import com.huawei.anykit.licensemgr.exportinfo.ESNManager;
import com.huawei.anykit.licensemgr.ui.Messages;
import com.huawei.anykit.test.TestPlatform;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.Map;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.packageadmin.PackageAdmin;
import org.osgi.util.tracker.ServiceTracker;

public class LicenseTest {

    /**
     * The source tree root, which holds the bundle folders, their cfg folders and the stub server.
     */
    private static final String SOURCE = System.getProperty("anykit.source");

    private static final String HOME = System.getProperty("user.dir");

    /**
     * An ESN that is not this machine's, so licences made for it fail the machine match.
     */
    private static final String OTHER_ESN = "another-machine";

    @BeforeClass
    public static void install() throws Exception {
        TestPlatform.install("com.huawei.anykit.log", "com.huawei.anykit.core", "com.huawei.anykit.licensemgr");
        // as LicenseConfigReader.cfgInit copies it on the first start
        TestPlatform.copyTree(Paths.get(SOURCE, "com.huawei.anykit.licensemgr", "cfg"),
                Paths.get(HOME, "configuration", "anykit_config", "license"));
        // Run after TestPlatform.install, whose reset of the working directory comes first.
        findBundleOutsideOsgi(new File(SOURCE, "com.huawei.anykit.licensemgr"));
    }

    @Test
    public void licenceFileAuthorizationRefusesEachWithItsMessage() throws Exception {
        // The checks are in order: an empty path, a missing file, and then a file whose content is
        // not a licence, each with its own message.
        assertRefused("", "LICENSE_FILE_AUTHENTICATE_FILEPATH");
        assertRefused(HOME + "/missing.lic", "LICENSE_FILE_AUTHENTICATE_FILEUNEXIST");
        FileOperation.save("not a licence", HOME + "/text.lic");
        assertRefused(HOME + "/text.lic", "LICENSE_FILE_AUTHENTICATE_NOT_LICENSE");

        String used = licence(OTHER_ESN, "2026-01-02 03:04:05.0", "2099-12-31 23:59:59.0");
        String timeFile = HOME + "/configuration/anykit_config/license/license_time.properties";
        // The time file lists used first times as encrypted keys. Entering the first time of
        // `used` makes that licence count as already used, and because it still gets FILEISUSED
        // despite the foreign ESN, this check must come before the ESN match.
        FileOperation.save(new DesEncrypter(null).encrypt("2026-01-02 03:04:05.0") + "=\n", timeFile);
        assertRefused(used, "LICENSE_FILE_AUTHENTICATE_FILEISUSED");

        // Its first time is not in the time file, so the check reaches the ESN comparison and
        // fails there.
        assertRefused(licence(OTHER_ESN, "2026-02-03 04:05:06.0", "2099-12-31 23:59:59.0"),
                "LICENSE_FILE_AUTHENTICATE_FILEMATCHFAILED");

        // for this machine, but over, or first used later than the clock says
        String thisEsn = ESNManager.getInstance().getESNMessage();
        // These two cases hold only while the system clock lies after 2020 and before 2098.
        assertRefused(licence(thisEsn, "2020-01-01 00:00:00.0", "2020-12-31 23:59:59.0"),
                "LICENSE_FILE_AUTHENTICATE_FILEOUTDATE");
        assertRefused(licence(thisEsn, "2098-01-01 00:00:00.0", "2099-12-31 23:59:59.0"),
                "LICENSE_FILE_AUTHENTICATE_TIMEMATCHFAILED");
    }

    @Test
    public void onlineAuthorizationNeedsANameAndIsRefusedByTheServer() throws Exception {
        // Tab 0 is online authorization. An empty user name gives -1 and the no-name tip before
        // any network call.
        AbstractAuthorization noName = new AuthorizationFactory("", "secret", "").creatAuthorization(0);
        assertEquals(-1, noName.authorization());
        assertEquals(Messages.getString("TEXT_LICENSEMANAGE_NOUSERNAMEPASSWORDTIP"), noName.getLastError());

        // Starts the stub as a separate JVM in the java launcher's single-file source mode, with
        // its output shared with the test's.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                SOURCE + "/stubs/LicenseServerStub.java").inheritIO().start();
        try {
            // Waits at most 100 × 200 ms = 20 s. It returns silently on timeout, so the assertions
            // then fail instead.
            waitForPort(18080);
            AbstractAuthorization auth = new AuthorizationFactory("user", "secret", "").creatAuthorization(0);
            assertTrue(auth.authorization() < 0);
            assertEquals(Messages.getString("TEXT_LICENSEMANAGE_AUTENTICATEFAILTIP"), auth.getLastError());
        } finally {
            // Destroyed in finally so that the server process does not outlive a failed assertion.
            server.destroy();
        }
    }

    @Test
    public void exportedSystemInformationDecodesToThisMachinesEsn() {
        String file = HOME + "/export/information.sys";
        assertTrue(ESNManager.getInstance().exportSysFile(file));
        // The exported file holds "esn=" plus this machine's ESN, encrypted so that DesEncrypter
        // decrypts it.
        assertEquals("esn=" + ESNManager.getInstance().getESNMessage(),
                new DesEncrypter(null).decrypt(FileOperation.loadContent(file)));
    }

    @Test
    public void noLicenceFileHasNoPermission() {
        LicenseManager manager = LicenseManager.getInstance();
        // The fresh working directory holds no saved licence, so hasPermission gives -1 for
        // whatever getCurrentLicense returns.
        assertEquals(-1, manager.hasPermission(manager.getCurrentLicense()));
    }

    private static void assertRefused(String path, String messageKey) {
        // Tab 1 is the licence-file authorization; only the path matters, and the user and
        // password are left empty.
        AbstractAuthorization auth = new AuthorizationFactory("", "", path).creatAuthorization(1);
        assertTrue(path, auth.authorization() < 0);
        assertEquals(Messages.getString(messageKey), auth.getLastError());
    }

    /**
     * A licence file first used at firstTime that ends at endTime; each one made here fails the check.
     */
    private static String licence(String esn, String firstTime, String endTime) {
        License licence = new License("30", License.PRIVILEGE.SENIORUSER, esn);
        licence.setFirstTime(firstTime);
        licence.setActiveTime(firstTime);
        licence.setEndTime(endTime);
        // The file name comes from the first time's hash code, so licences with different first
        // times get separate files, while a repeated first time overwrites the earlier file.
        String path = HOME + "/licence-" + firstTime.hashCode() + ".lic";
        assertTrue(LicenseOperation.save(licence, path));
        return path;
    }

    private static void waitForPort(int port) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(200);
            }
        }
    }

    /**
     * Lets Platform.getBundle find the bundle outside OSGi, its entries being the project folder's
     * files, and FileLocator take file URLs as they are.
     */
    @SuppressWarnings("unchecked")
    private static void findBundleOutsideOsgi(final File folder) throws Exception {
        // getEntry maps an entry path into the folder; for example "cfg" becomes the cfg folder as
        // a file URL. getState reports ACTIVE, and every other call returns null.
        final Bundle bundle = proxy(Bundle.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                if (method.getName().equals("getEntry")) {
                    return new File(folder, (String) args[0]).toURI().toURL();
                }
                return method.getName().equals("getState") ? Integer.valueOf(Bundle.ACTIVE) : null;
            }
        });
        // Every call returns the one fake bundle, so a bundle lookup under any name finds it.
        PackageAdmin admin = proxy(PackageAdmin.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return new Bundle[] { bundle };
            }
        });
        // Replacing the platform's private tracker through reflection makes Platform.getBundle ask
        // the fake PackageAdmin.
        Field bundleTracker = InternalPlatform.class.getDeclaredField("bundleTracker");
        bundleTracker.setAccessible(true);
        bundleTracker.set(InternalPlatform.getDefault(), tracker(admin));
        Field urlTrackers = org.eclipse.core.internal.runtime.Activator.class.getDeclaredField("urlTrackers");
        urlTrackers.setAccessible(true);
        ((Map<String, ServiceTracker>) urlTrackers.get(null)).put("file", tracker(null));
    }

    private static ServiceTracker tracker(final Object service) {
        BundleContext context = proxy(BundleContext.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return null;
            }
        });
        // getService is overridden to return the given object directly, so the tracker is never
        // opened and the context proxy, which answers every call with null, is never really used.
        return new ServiceTracker(context, Object.class.getName(), null) {
            public Object getService() {
                return service;
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(LicenseTest.class.getClassLoader(), new Class[] { type }, handler);
    }
}
