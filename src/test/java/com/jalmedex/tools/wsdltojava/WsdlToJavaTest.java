package com.jalmedex.tools.wsdltojava;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** WsdlToJava writes a client proxy that compiles and calls a service on loopback. */
class WsdlToJavaTest {

    @TempDir
    Path out;

    @Test
    void generatedProxyCompilesAndCallsALoopbackService() throws Exception {
        Path wsdl = out.resolve("calc.wsdl");
        try (InputStream in = getClass().getResourceAsStream("/wsdltojava/calc.wsdl")) {
            Files.copy(in, wsdl);
        }
        Path src = out.resolve("src");
        WsdlToJava.main(new String[] {"-d", src.toString(), "-p", "gen.calc", wsdl.toString()});

        List<String> sources;
        try (Stream<Path> files = Files.walk(src)) {
            sources = files.filter(f -> f.toString().endsWith(".java")).map(Path::toString).sorted().collect(Collectors.toList());
        }
        assertEquals(3, sources.size(), sources.toString());
        String impl = Files.readString(src.resolve("gen/calc/calc_serviceClientImpl.java"));
        assertTrue(impl.contains("extends com.jalmedex.capeconnect.soap.proxy.BaseSoapProxy"), impl);

        Path classes = Files.createDirectories(out.resolve("classes"));
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        List<String> args = new ArrayList<>(List.of("-nowarn", "-proc:none", "-d", classes.toString(),
            "-cp", System.getProperty("java.class.path")));
        args.addAll(sources);
        ByteArrayOutputStream diagnostics = new ByteArrayOutputStream();
        assertEquals(0, javac.run(null, null, diagnostics, args.toArray(new String[0])), diagnostics.toString());

        List<String> requests = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/calc", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestHeaders().getFirst("SOAPAction") + "\n" + body);
            String result = body.contains(":add") || body.contains("<add") ? "<return xsi:type=\"xsd:int\">5</return>"
                : "<return xsi:type=\"xsd:string\">hello bob</return>";
            String op = body.contains(":add") || body.contains("<add") ? "add" : "greet";
            byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body>"
                + "<ns1:" + op + "Response xmlns:ns1=\"urn:calc\">" + result + "</ns1:" + op + "Response>"
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes.toUri().toURL()}, getClass().getClassLoader())) {
            Class<?> factory = loader.loadClass("gen.calc.calc_serviceFactory");
            URL endpoint = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/calc");
            Object client = factory.getMethod("create", URL.class).invoke(null, endpoint);
            Class<?> clientIf = loader.loadClass("gen.calc.calc_serviceClient");
            Method add = clientIf.getMethod("add", int.class, int.class);
            assertEquals(5, add.invoke(client, 2, 3));
            Method greet = clientIf.getMethod("greet", String.class);
            assertEquals("hello bob", greet.invoke(client, "bob"));
        } finally {
            server.stop(0);
        }
        assertEquals(2, requests.size());
        assertTrue(requests.get(0).startsWith("urn:calc#add") || requests.get(0).startsWith("\"urn:calc#add"), requests.get(0));
        assertTrue(requests.get(0).contains(">2<") && requests.get(0).contains(">3<"), requests.get(0));
        assertTrue(requests.get(1).contains(">bob<"), requests.get(1));
    }
}
