/*
 * Multipart body part that streams an in-memory byte array with a filename, declaring its exact
 * length and a binary transfer encoding.
 */
package org.fenrenex.gamestore.client;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.AbstractContentBody;

/**
 * Content body that writes the content of a byte array.
 * 
 * 
 */
public class ByteArrayContentBody extends AbstractContentBody
{

    private final String filename;

    private final byte[] content;

    public ByteArrayContentBody(final String filename, final byte[] content)
    {
        // Defaults the MIME type to application/octet-stream.
        this("application/octet-stream", filename, content);
    }

    @Override
    public long getContentLength()
    {
        return content.length;
    }

    @Override
    public String getFilename()
    {
        return filename;
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException
    {
        // Writes the whole array in one call and neither flushes nor closes the stream.
        out.write(this.content);
    }

    public ByteArrayContentBody(final String mimeType, final String filename, byte[] content)
    {
        super(mimeType);
        this.filename = filename;
        // Keeps the caller's array reference, so changes made to it later appear in the written
        // content.
        this.content = content;
    }

    @Override
    public String getCharset()
    {
        return null;
    }

    @Override
    public String getTransferEncoding()
    {
        return "binary";
    }

}
