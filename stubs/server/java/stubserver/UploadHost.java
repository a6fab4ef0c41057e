package stubserver;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the Qiniu upload host: a NanoHTTPD listener on 127.0.0.1:80 that answers from the
 * shop server's upload routes. It sends each header in the case it is given, as the SDK reads
 * X-Reqid case-sensitively (the JDK server would send X-reqid).
 */
final class UploadHost extends NanoHTTPD {
    private final ShopServer server;

    UploadHost(ShopServer server) {
        super("127.0.0.1", 80);
        this.server = server;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> headers = session.getHeaders();
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        try {
            new DataInputStream(session.getInputStream()).readFully(body);
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e));
        }
        ShopServer.Raw raw = server.answer(server.uploadRoutes, session.getMethod().name(), session.getUri(),
                session.getQueryParameterString(), headers.get("content-type"), headers.get("authorization"), body);
        Response answer = newFixedLengthResponse(new Status(raw.code), raw.type, new ByteArrayInputStream(raw.body),
                raw.body.length);
        for (Map.Entry<String, String> h : raw.headers.entrySet()) {
            answer.addHeader(h.getKey(), h.getValue());
        }
        return answer;
    }

    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        return false;
    }

    /** Any status code, Qiniu's own 701 among them. */
    private static final class Status implements Response.IStatus {
        private final int code;

        Status(int code) {
            this.code = code;
        }

        @Override
        public String getDescription() {
            return code + " " + (code == 200 ? "OK" : "Error");
        }

        @Override
        public int getRequestStatus() {
            return code;
        }
    }
}
