// Stand-in for the app's update, download and submission servers (updates.example,
// downloads.example, submit.example; stubs/hosts points them at this machine). It serves the files
// of a folder to GET and POST alike, and takes POST /index.php submissions, appending the form
// field "text" to submissions.txt in that folder.
// Run: java stubs/server/stubs/StubServer.java <folder> [port, 80 by default]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StubServer {
  public static HttpServer start(File folder, int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      try {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/index.php") && exchange.getRequestMethod().equals("POST"))
          submit(folder, exchange);
        else
          serve(new File(folder, path), exchange);
      } finally {
        exchange.close();
      }
    });
    server.start();
    return server;
  }

  private static void serve(File file, HttpExchange exchange) throws IOException {
    if (!file.isFile()) {
      exchange.sendResponseHeaders(404, -1);
      return;
    }
    byte[] body = Files.readAllBytes(file.toPath());
    exchange.sendResponseHeaders(200, body.length);
    exchange.getResponseBody().write(body);
  }

  private static void submit(File folder, HttpExchange exchange) throws IOException {
    String text = null;
    String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    for (String pair : form.split("&"))
      if (pair.startsWith("text="))
        text = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
    String answer = "0";
    if (text != null && !text.isEmpty()) {
      try (OutputStream out = new FileOutputStream(new File(folder, "submissions.txt"), true)) {
        out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
      }
      answer = "1";
    }
    exchange.sendResponseHeaders(200, answer.length());
    exchange.getResponseBody().write(answer.getBytes(StandardCharsets.UTF_8));
  }

  public static void main(String[] args) throws IOException {
    start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
  }
}
