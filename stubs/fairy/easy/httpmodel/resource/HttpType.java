// Stand-in for fairy.easy.httpmodel (network diagnosis library, not served here): the checks it can run.
package fairy.easy.httpmodel.resource;

public enum HttpType {
    NET("Net"),
    PING("Ping"),
    HTTP("Http"),
    HOST("Host"),
    PORT_SCAN("PortScan"),
    MTU_SCAN("MtuScan"),
    NSLOOKUP("NsLookup");

    private final String name;

    HttpType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
