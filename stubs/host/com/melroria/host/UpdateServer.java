/*
 * Stand-in for the maker's update server, which can't be had: it serves the release XML and the
 * APK that the update check (cn.com.valrerix.opdatools.main.Update) asks for. The request path maps
 * onto the given folder: /AndroidApp/netCounter/netCounter.xml -> folder/AndroidApp/netCounter/netCounter.xml;
 * 404 when no such file. The app's URLs stay as written: point the JVM's HTTP proxy at the server.
 */
package com.melroria.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class UpdateServer {

	public static void mount(HttpServer server, final File folder) {
		server.createContext("/AndroidApp/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(folder, exchange.getRequestURI().getPath());
				if (!file.isFile() || exchange.getRequestURI().getPath().contains("..")) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
	}
}
