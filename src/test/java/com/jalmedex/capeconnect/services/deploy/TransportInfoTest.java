package com.jalmedex.capeconnect.services.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The transports given with a deployment, as they go through Java serialization.
 */
class TransportInfoTest {

    @Test
    void aTransportInfoKeepsItsTypeThroughSerialization() throws Exception {
        TransportInfo info = new TransportInfo();
        info.setTransportType(TransportType.HTTPS);
        info.setTransportMetaData("port=8443");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(info);
        }
        TransportInfo copy = (TransportInfo)
            new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertSame(TransportType.HTTPS, copy.getTransportType());
        assertEquals("port=8443", copy.getTransportMetaData());
    }
}
