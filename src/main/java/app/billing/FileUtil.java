/*
 * Collects files with their form-field names in two parallel lists; upload then writes each file
 * as one multipart part and reads the whole reply as UTF-8 text. Files must be added before upload
 * is called. The lists are never cleared, so a second upload sends every file again. The boundary
 * is made once per process from System.nanoTime.
 */
package app.billing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * A multipart/form-data upload of files to one URL; upload returns the reply's body.
 */
public final class FileUtil {
    /**
     * Static, so every instance in the process shares the same boundary.
     */
    private static final String BOUNDARY = "----10s" + Long.toHexString(System.nanoTime());
    private final URL url;
    private final ArrayList<File> files = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();

    public FileUtil(final URL url) {
        this.url = url;
    }

    public void addFile(final File file, final String name) {
        files.add(file);
        names.add(name);
    }

    public String upload() throws Exception {
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        try (OutputStream out = conn.getOutputStream()) {
            for (int i = 0; i < files.size(); i++) {
                // The part header is the boundary line, then the disposition with the field name
                // and the file's own name, then a blank line before the raw bytes; field img and
                // file a.jpg give name="img"; filename="a.jpg".
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + names.get(i)
                        + "\"; filename=\"" + files.get(i).getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                try (InputStream in = new FileInputStream(files.get(i))) {
                    copy(in, out);
                }
                // A CRLF ends each part's data before the next boundary.
                out.write("\r\n".getBytes("UTF-8"));
            }
            // The boundary with a trailing -- closes the body, and closing the stream sends it.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        }
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws for an HTTP error status, so upload then throws instead of
        // returning a body.
        try (InputStream in = conn.getInputStream()) {
            copy(in, body);
        } finally {
            conn.disconnect();
        }
        return body.toString("UTF-8");
    }

    private static void copy(final InputStream in, final OutputStream out) throws Exception {
        final byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
