/*
 * STAND-IN for the licence server (not the real service). It exists so that the online
 * authorization (NetAuthorization) can be run on this machine: it answers every request with the
 * download_error header and no content, so every online authentication is refused.
 *
 * Start: java stubs/LicenseServerStub.java [port]   (default port 18080, the one in
 * com.huawei.anykit.licensemgr/cfg/DowloadFileList.properties)
 */

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class LicenseServerStub {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("download_error", "true");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("licence-server stand-in refusing every request on 127.0.0.1:" + port);
    }
}
