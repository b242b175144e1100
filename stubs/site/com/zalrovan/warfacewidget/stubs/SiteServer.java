/*
 * Stand-in for the game's web site http://wf.mail.ru, the top-users backend
 * http://rating-backend.example and the image hosts, none of which can be reached here.
 * One small HTTP server on 127.0.0.1 port 80 serves the files of the folder it is given, each
 * named by the request's host, path and query (folder/wf.mail.ru/rss.xml,
 * folder/rating-backend.example/get.php?id=1&server=1); a folder stands for its index.html and
 * a missing file is a 404; while failure is set, every request gets that status. The hosts file
 * beside it (stubs/hosts, given to the JVM with -Djdk.net.hosts.file) points the code's host
 * names at it.
 */
package com.zalrovan.warfacewidget.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class SiteServer {
    private static HttpServer server = null;
    private static volatile File root;
    /** A status that the site answers every request with, as a failing site does; 0 serves the files. */
    public static volatile int failure = 0;

    /** Serves the given folder from now on, the server is started on the first call. */
    public static synchronized void serve(File folder) throws IOException {
        root = folder;
        failure = 0;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
                    URI uri = exchange.getRequestURI();
                    File file = new File(new File(root, host), uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
                    if (file.isDirectory()) {
                        file = new File(file, "index.html");
                    }
                    byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "Not Found".getBytes();
                    exchange.sendResponseHeaders(failure != 0 ? failure : file.isFile() ? 200 : 404, body.length);
                    exchange.getResponseBody().write(body);
                    exchange.close();
                }
            });
            server.start();
        }
    }
}
