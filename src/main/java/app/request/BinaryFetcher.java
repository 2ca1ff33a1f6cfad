/*
 * Downloads files with HTTP GET, either into memory or onto disk. fetchBinary and fetchCdnBinary
 * map a bucket and a file name to a URL, using fixed hosts or CdnConfig fields per bucket, and
 * pass it to getWebBytes. downloadToDir and downloadToDirNamed build the URL from
 * CdnConfig.s3SpUrl and stream to a file through downloadFile, while downloadToFile streams to a
 * temporary file first. getWebBytes and downloadToFile log and rethrow failures, and the other
 * public methods turn them into null or false. Each connection uses 20-second connect and read
 * timeouts and follows redirects.
 */
package app.request;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.buddy.CdnConfig;
import app.buddy.MessageProtocol;
import logging.Logger;

public final class BinaryFetcher {
    /**
     * Takes one combined name and requires an underscore after its first character, so "x" (no
     * underscore) and "_x" (underscore at index 0) both give null before any split.
     * MessageProtocol.splitBucketName then yields the bucket at index 0 and the file at index 1.
     * An unknown bucket also gives null, and so does an empty body, because getWebBytes returns
     * null for it.
     */
    public static byte[] fetchBinary(String str) {
        String str2 = "GetBinaryReq";
        try {
            if (str.indexOf("_") <= 0) {
                Log.e(str2, "ERROR in GetBinaryReq: name parse error");
                return null;
            }
            String[] splitBucketName = MessageProtocol.splitBucketName(str);
            byte[] bArr;
            // On failure this branch only logs and falls through to the return null after the if
            // chain, while the other buckets return null inside their own catch.
            if (splitBucketName[0].equals("moca-icon")) {
                try {
                    String baseUrl = CdnConfig.primaryBaseUrl;
                    bArr = getWebBytes("https://cdn-icons.example/10s/" + splitBucketName[1]);
                    return bArr;
                } catch (Exception e) {
                    Logger.logError(str2, "ERROR using CDN!", e);
                }
            } else if (splitBucketName[0].equals("a-u")) {
                try {
                    bArr = getWebBytes(CdnConfig.cdnHostFive + splitBucketName[1]);
                    return bArr;
                } catch (Exception e) {
                    Logger.logError(str2, "ERROR using CDN for banned!", e);
                    return null;
                }
            } else if (splitBucketName[0].equals("g-st")) {
                try {
                    bArr = getWebBytes(CdnConfig.cdnHostOne + splitBucketName[1]);
                    return bArr;
                } catch (Exception e) {
                    Logger.logError(str2, "ERROR using CDN for banned!", e);
                    return null;
                }
            } else if (splitBucketName[0].equals("hi-plugin")) {
                try {
                    bArr = getWebBytes(CdnConfig.cdnHostThree + splitBucketName[1]);
                    return bArr;
                } catch (Exception e) {
                    Logger.logError(str2, "ERROR using CDN for banned!", e);
                    return null;
                }
            } else if (splitBucketName[0].equals("pluginroid")) {
                // This branch has no catch of its own, so a failed download reaches the outer
                // catch below and is logged with that catch's message.
                bArr = getWebBytes("https://cdn-plugins.example/" + splitBucketName[1]);
                return bArr;
            } else if (splitBucketName[0].equals("hi-icon")) {
                try {
                    bArr = getWebBytes(CdnConfig.cdnHostFive + splitBucketName[1]);
                    return bArr;
                } catch (Exception e) {
                    Logger.logError(str2, "ERROR using CDN!", e);
                    return null;
                }
            } else if (splitBucketName[0].equals("urpo")) {
                try {
                    bArr = getWebBytes(CdnConfig.cdnHostSix + splitBucketName[1]);
                    return bArr;
                } catch (Exception e) {
                    Logger.logError(str2, "ERROR using CDN!", e);
                    return null;
                }
            } else {
                return null;
            }
            return null;
        } catch (Exception e) {
            Logger.logError(str2, "ERROR in saveByteResult()", e);
            return null;
        }
    }

    /**
     * Uses the same bucket-to-URL mapping as fetchBinary, but takes the bucket and the file
     * separately, so no underscore check or split is needed. A null argument gives null at once.
     * For example ("g-st", "a.png") fetches CdnConfig.cdnHostOne + "a.png".
     */
    public static byte[] fetchCdnBinary(String str, String str2) {
        String str3 = "GetBinaryReq";
        if (str == null || str2 == null) {
            Log.e(str3, "ERROR in getBytesResult() bucketName or fileName null");
            return null;
        }
        byte[] bArr;
        try {
            if (str.equals("moca-icon")) {
                try {
                    String baseUrl = CdnConfig.primaryBaseUrl;
                    bArr = getWebBytes("https://cdn-icons.example/10s/" + str2);
                    return bArr;
                } catch (Exception e) {
                    Logger.logError(str3, "ERROR using CDN!", e);
                    return null;
                }
            } else if (str.equals("a-u")) {
                try {
                    bArr = getWebBytes(CdnConfig.cdnHostFive + str2);
                    return bArr;
                } catch (Exception e) {
                    Logger.logError(str3, "ERROR using CDN for banned!", e);
                    return null;
                }
            } else if (str.equals("g-st")) {
                try {
                    bArr = getWebBytes(CdnConfig.cdnHostOne + str2);
                    return bArr;
                } catch (Exception e) {
                    Logger.logError(str3, "ERROR using CDN for banned!", e);
                    return null;
                }
            } else if (str.equals("hi-plugin")) {
                try {
                    bArr = getWebBytes(CdnConfig.cdnHostThree + str2);
                    return bArr;
                } catch (Exception e) {
                    Logger.logError(str3, "ERROR using CDN for banned!", e);
                    return null;
                }
            } else if (str.equals("pluginroid")) {
                bArr = getWebBytes("https://cdn-plugins.example/" + str2);
                return bArr;
            } else if (str.equals("hi-plugin")) {
                bArr = getWebBytes(CdnConfig.cdnHostThree + str2);
                return bArr;
            } else if (str.equals("hi-icon")) {
                try {
                    bArr = getWebBytes(CdnConfig.cdnHostFive + str2);
                    return bArr;
                } catch (Exception e) {
                    Logger.logError(str3, "ERROR using CDN!", e);
                    return null;
                }
            } else if (str.equals("urpo")) {
                try {
                    bArr = getWebBytes(CdnConfig.cdnHostSix + str2);
                    return bArr;
                } catch (Exception e) {
                    Logger.logError(str3, "ERROR using CDN!", e);
                    return null;
                }
            }
            // Reached only when the bucket matches none of the names above.
            return null;
        } catch (Exception e) {
            Log.e(str3, "ERROR in fetch cdn photo small!");
            return null;
        }
    }

    // Returns null when the response body is empty.
    public static byte[] getWebBytes(String str) throws Exception {
        // Reads the whole body into memory, 128 bytes per read through an 8190-byte buffered
        // stream, so the returned array is as large as the response.
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
            httpURLConnection.setConnectTimeout(20000);
            httpURLConnection.setReadTimeout(20000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.setDoInput(true);
            // HttpURLConnection throws an IOException here for an HTTP error status. The catch
            // below logs it and rethrows it.
            inputStream = httpURLConnection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 8190);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[128];
            while (true) {
                int read = bufferedInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byte[] bArr = byteArrayOutputStream.toByteArray();
            // Closing the wrapper also closes inputStream. The finally block closes it again, and
            // errors from either close are ignored.
            try {
                bufferedInputStream.close();
            } catch (Exception e) {
            }
            if (bArr == null || bArr.length <= 0) {
                return null;
            }
            return bArr;
        } catch (Exception e) {
            Logger.logError("GetBinaryReq", "Exception in getWebResponseForBitmapByURL:", e);
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Saves the body of URL str3 as file str2 in directory str. It writes to str2 + ".tmp" first
     * and renames only after the whole body is copied. For example ("/d", "a.bin", url) writes
     * /d/a.bin.tmp, then renames it to /d/a.bin.
     */
    public static void downloadToFile(String str, String str2, String str3) throws Exception {
        File file = new File(str, str2 + ".tmp");
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        FileOutputStream fileOutputStream = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(str3).openConnection();
            httpURLConnection.setConnectTimeout(20000);
            httpURLConnection.setReadTimeout(20000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.setDoInput(true);
            inputStream = httpURLConnection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 4096);
            fileOutputStream = new FileOutputStream(file);
            byte[] bArr = new byte[4096];
            while (true) {
                int read = bufferedInputStream.read(bArr, 0, 4096);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(bArr, 0, read);
            }
            try {
                bufferedInputStream.close();
                fileOutputStream.close();
            } catch (Exception e) {
            }
            file.renameTo(new File(str, str2));
        } catch (Exception exception) {
            Logger.logError("GetBinaryReq", "Exception in getWebResponseForFileByURL:", exception);
            if (file.exists()) {
                file.delete();
            }
            throw exception;
        } finally {
            // Closes the file stream again in case the copy failed before the close above. Any
            // error from this second close is ignored.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches CdnConfig.s3SpUrl + str2 and saves it under the same name str2 inside directory str.
     * Returns true on success and false on an I/O failure.
     */
    public static boolean downloadToDir(String str, String str2) {
        String url = CdnConfig.s3SpUrl + str2;
        return downloadFile(new File(str, str2), url);
    }

    /**
     * Writes straight to the target with no temporary name, so after a failed copy the partly
     * written file stays at that path. Copies in 1024-byte reads until read signals end of stream.
     * Only IOException becomes false; any other exception propagates after the cleanup in finally.
     */
    private static boolean downloadFile(File file, String url) {
        HttpURLConnection conn = null;
        BufferedInputStream inputStream = null;
        BufferedOutputStream fileOutputStream = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(true);
            conn.setDoInput(true);
            inputStream = new BufferedInputStream(conn.getInputStream());
            fileOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[1024];

            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, len);
            }
            // The streams and connection are closed here on success and again in finally, where
            // any IOException from closing is ignored.
            inputStream.close();
            conn.disconnect();
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Fetches the same URL as downloadToDir but saves it under the name str3. For example ("/d",
     * "k/a.png", "a.png") fetches s3SpUrl + "k/a.png" into /d/a.png.
     */
    public static boolean downloadToDirNamed(String str, String str2, String str3) {
        String url = CdnConfig.s3SpUrl + str2;
        return downloadFile(new File(str, str3), url);
    }
}
