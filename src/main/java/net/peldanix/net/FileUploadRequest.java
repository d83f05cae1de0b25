/*
 * Uploads one file as a multipart POST and parses the reply with the inherited Gson handling. The
 * constructor adds a "filename" parameter before the URL is built. getBody then reads the file,
 * wraps it in a multipart entity using the fixed boundary, serializes it and drops the entity.
 * getBodyContentType announces that same boundary.
 */
package net.peldanix.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * POSTs one file as a multipart part named "userfile", its type always reported as image/jpeg
 * unless a subclass overrides getFileMimeType.
 */
public class FileUploadRequest<T> extends FARequest<T> {

    /**
     * Must stay identical in the entity and in getBodyContentType, or the server cannot split the
     * body into parts.
     */
    @NotNull
    private String boundary = "---------------------------14737809831466499882746641449";

    @Nullable
    private MultipartEntity entity;
    private File file;

    /**
     * Reads the whole file into memory in 8 KB chunks; the input stream is closed, also on error.
     */
    static byte[] getFileBytes(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        // Create the byte array to hold the data
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[8192];

        int bytesRead = 0;
        try {
        while ((bytesRead = is.read(b)) != -1) {
            bos.write(b, 0, bytesRead);
        }
        } finally {
            is.close();
        }

        return bos.toByteArray();
    }


    public FileUploadRequest(@NotNull File file, String url, TypeToken<T> token, WebServiceListener<T> listener, HashMap<String, Object> requestParameters) {
        // The file name is added inside the super call because FARequest fills the URL from the
        // parameters in its own constructor, so a filename placeholder needs the value already
        // there.
        super(Request.Method.POST, url, token, listener, null, addFileNameToParams(requestParameters, file));
        this.file = file;
    }

    @Nullable
    private static HashMap<String, Object> addFileNameToParams(@Nullable HashMap<String, Object> requestParameters, @NotNull File file) {
        // A null map is passed through unchanged, and a caller's own "filename" wins over the
        // file's name; otherwise the caller's map is changed in place.
        if (requestParameters == null || requestParameters.containsKey("filename")) return requestParameters;

        requestParameters.put("filename", file.getName());
        return requestParameters;
    }

    private void buildMultipart() throws IOException {
        entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE ,boundary, Charset.forName("UTF-8"));

        byte[] data = getFileBytes(file);

        entity.addPart("userfile", new ByteArrayBody(data, getFileMimeType(file), file.getName()));
    }

    @NotNull
    protected String getFileMimeType(File file) {
        return "image/jpeg";
    }

    @Override
    @NotNull
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // Each getBody call rebuilds the entity and rereads the file; clearing the entity
            // afterwards, on success or failure, keeps the file bytes from staying in memory.
            buildMultipart();
            entity.writeTo(bos);
        } catch (IOException e) {
            entity = null;
            throw new RuntimeException(e);
        }
        entity = null;
        return bos.toByteArray();
    }
}
