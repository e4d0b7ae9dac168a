package com.jalmedex.capeconnect.security.tomcat.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jalmedex.security.ccauthenticate.CCAuthenticate;
import com.jalmedex.security.ccauthenticate.CCPassword;
import com.jalmedex.security.ccauthenticate.UserDetails;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;

import org.apache.tomcat.core.Context;
import org.apache.tomcat.core.Request;
import org.apache.tomcat.core.Response;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Tomcat 3 interceptor lets only requests with valid credentials through as a user. */
class CCAuthRequestInterceptorTest {

    @TempDir
    Path dir;

    private final CCAuthRequestInterceptor interceptor = new CCAuthRequestInterceptor();

    @BeforeEach
    void usersFile() throws Exception {
        String users = dir.resolve("users.xml").toString();
        UserDetails details = CCPassword.loadUserDetails(users, true);
        CCPassword.addUserEntry(details, users, "alice", "secret");
        // the interceptor uses the process's CCAuthenticate; make it the one of this users file
        Field instance = CCAuthenticate.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Properties p = new Properties();
        p.setProperty("com.jalmedex.security.authentication.data.path", users);
        new CCAuthenticate(p);
    }

    private Request request(String authorization) {
        Request request = new Request();
        request.setRemoteAddr("127.0.0.1");
        Context context = new Context();
        context.setAuthMethod("BASIC");
        request.setContext(context);
        if (authorization != null) {
            request.setHeader("Authorization", authorization);
        }
        return request;
    }

    private static String basic(String user, String password) {
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    void validCredentialsMakeTheUserTheCaller() {
        Request request = request(basic("alice", "secret"));
        assertEquals(0, interceptor.authenticate(request, new Response()));
        assertEquals("alice", request.getRemoteUser());
        assertEquals("alice", request.getUserPrincipal().getName());
        assertEquals("BASIC", request.getAuthType());
    }

    @Test
    void requestsWithoutValidCredentialsStayAnonymous() {
        Request none = request(null);
        interceptor.authenticate(none, new Response());
        assertNull(none.getUserPrincipal());

        Request wrong = request(basic("alice", "guess"));
        interceptor.authenticate(wrong, new Response());
        assertNull(wrong.getUserPrincipal());
        assertNull(wrong.getRemoteUser());

        Request unknown = request(basic("mallory", "secret"));
        interceptor.authenticate(unknown, new Response());
        assertNull(unknown.getUserPrincipal());
    }
}
