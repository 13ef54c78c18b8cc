/*
 * The gateway stand-in: one small JDK-only program that answers, on 127.0.0.1, the calls the
 * payment-aggregation server makes to outside hosts (payment channels, banks, the push service for
 * SMS / e-mail / captcha). None of those hosts can be reached here; this program is not a rebuild
 * of them, it answers just enough, from each request's own values, for the project's code to run.
 *
 * Started by bin/services.sh: javac -d target/gateway stubs/gateway/*.java, then
 * java -cp target/gateway gateway.Gateway [port] (default 18080). GET /health answers 200 "ok".
 * Each outside service is one file with a static register(HttpServer) method, registered below.
 */
package gateway;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class Gateway {

    private Gateway() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        Http.route(server, "/health", ex -> Http.sendText(ex, 200, "ok"));

        // One line per outside service.
        PushService.register(server);
        AlipayGateway.register(server);
        AlipayTransfer.register(server);
        UnionPayGateway.register(server);
        WxPayV2.register(server);
        WxPayV3.register(server);
        WxTransfer.register(server);
        WxTransferV3.register(server);
        WxProfitSharing.register(server);
        WeChatOAuth.register(server);
        HeePayGateway.register(server);
        IcbcGateway.register(server);
        MybankGateway.register(server);

        server.start();
        Http.log("gateway stand-in listening on 127.0.0.1:" + port);
    }
}
