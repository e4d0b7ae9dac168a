package scr7;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.server.ServerConfig;
import com.jalmedex.capeconnect.transport.manager.*;
import java.nio.file.*;
import org.junit.jupiter.api.Test;
class ScrTest {
  @Test void t() throws Exception {
    String E=" xmlns:enc='http://schemas.xmlsoap.org/soap/encoding/' ";
    String[] variants = {
      "<nativeTransport><name>http</name><type>HTTP</type><location>http://x/1</location></nativeTransport>",
      "<nativeTransport><name>http</name><type>HTTP</type><location>http://x/1</location></nativeTransport><nativeTransport><name>h</name><type>HTTPS</type><location>http://x/2</location></nativeTransport>",
      "<nativeTransport"+E+"enc:arrayType='anyType[1]'><item><name>http</name><type>HTTP</type><location>http://x/1</location></item></nativeTransport>",
    };
    for (String v : variants) {
      Path f = Files.createTempFile("cfg", ".xml");
      Files.writeString(f, "<CapeConnect xmlns='" + ServerConfig.STORE_ROOT.getNamespaceURI() + "'><ServerConfig><tempDir>w</tempDir></ServerConfig><TransportManager>" + v + "</TransportManager></CapeConnect>");
      ConfigStore cs = ConfigStore.getConfigStore(f.toUri().toURL());
      NativeDeployTransportManagerParams p = (NativeDeployTransportManagerParams) cs.getObject("TransportManager", NativeDeployTransportManagerParams.class);
      System.out.println("VARIANT " + (p.getTransports()==null? "null" : p.getTransports().length + (p.getTransports().length>0? " "+p.getTransports()[0].getType()+" "+p.getTransports()[0].getLocation():"")));
    }
  }
}
